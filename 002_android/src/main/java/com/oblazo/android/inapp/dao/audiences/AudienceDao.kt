/*
 * Stores the audience list and its last sync time in one row of the Audience SQLite table.
 * saveAudiences fills initialValues through setContentValue, then updates row id 1 when
 * fetchAudience finds a row and inserts otherwise. cursorToEntity turns a row back into an
 * InAppAudience, with the list kept as JSON array text.
 */
package com.oblazo.android.inapp.dao.audiences

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.oblazo.android.inapp.Utils.InAppAudienceUtils
import com.oblazo.android.inapp.dao.DbContentProvider
import com.oblazo.android.inapp.models.InAppAudience

internal class AudienceDao(val context: Context, mDb: SQLiteDatabase) : DbContentProvider<InAppAudience>(mDb), IAudienceDao,
        AudienceSchema {

    /**
     * Shared by fetchAudience and getAudiences; each query replaces it.
     */
    private var cursor: Cursor? = null
    var initialValues: ContentValues = ContentValues()

    /**
     * Asigna los valores a insertat en la base de datos
     *
     * @param audience Objeto a guardar
     */
    private fun setContentValue(audience: InAppAudience) {
        // Rebuilt on each call so earlier values are dropped; a null field is left out, so an
        // update keeps that column unchanged.
        initialValues = ContentValues()
        audience.lastUpdate?.let {
            initialValues.put(AudienceSchema.COLUMN_LAST_SYNC, it)
        }
        audience.audiences?.let {
            initialValues.put(AudienceSchema.COLUMN_AUDIENCES, InAppAudienceUtils.audiencesToString(it))
        }
    }

    fun getContentValue(): ContentValues {
        return initialValues
    }

    override fun fetchAudience(): InAppAudience? {
        var audience: InAppAudience? = null
        cursor = super.query(AudienceSchema.AUDIENCE_TABLE, AudienceSchema.AUDIENCE_COLUMNS)
        cursor?.let { cursor ->
            cursor.moveToFirst()
            // On an empty table moveToFirst fails, the read in cursorToEntity throws and is
            // caught, and null comes back.
            audience = cursorToEntity(cursor)
            cursor.close()
        }
        return audience
    }

    override fun saveAudiences(audience: InAppAudience): Boolean {
        setContentValue(audience)
        if (fetchAudience() != null) {
            // Only the row with id 1 is updated; in a new table the first insert gets that id
            // through AUTOINCREMENT. Returns true when rows changed or the insert gave a positive
            // result.
            if (super.update(AudienceSchema.AUDIENCE_TABLE, getContentValue(), AudienceSchema.COLUMN_ID + "=1", null) > 0) {
                return true
            }
        } else {
            if (super.insert(AudienceSchema.AUDIENCE_TABLE, getContentValue()) > 0) {
                return true
            }
        }
        return false
    }

    override fun getAudiences(): InAppAudience? {
        cursor = super.query(AudienceSchema.AUDIENCE_TABLE, AudienceSchema.AUDIENCE_COLUMNS)
        // use closes the cursor on every path, and an empty result gives null without going
        // through the exception path.
        cursor?.use { cursor ->
            return if (cursor.moveToFirst()) {
                if (cursor.count > 0) {
                    cursorToEntity(cursor)
                } else {
                    null
                }
            } else {
                null
            }
        }
        return null
    }

    override fun cursorToEntity(cursor: Cursor): InAppAudience? {
        val audience = InAppAudience(json = null)
        // Each column is read only if the cursor has it; bad JSON text or a read error is printed
        // and gives null.
        try {
            if (cursor.getColumnIndex(AudienceSchema.COLUMN_AUDIENCES) != -1) {
                val audiences = cursor.getString(
                        cursor.getColumnIndexOrThrow(AudienceSchema.COLUMN_AUDIENCES))
                if (audiences != null) {
                    audience.audiences = InAppAudienceUtils.audiencesStringToArrayList(audiences)
                }
            }
            if (cursor.getColumnIndex(AudienceSchema.COLUMN_LAST_SYNC) != -1) {
                val lastSync = cursor.getString(
                        cursor.getColumnIndexOrThrow(
                                AudienceSchema.COLUMN_LAST_SYNC))
                if (lastSync != null) {
                    audience.lastUpdate = lastSync
                }
            }
            return audience
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }


}
