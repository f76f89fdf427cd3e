/*
 * Maps in-app message rows between an SQLite table and InApp objects. Reads run a query through
 * DbContentProvider and pass the cursor to cursorToEntity, which copies each column present into a
 * fresh InApp. Writes call setContentValue to rebuild the shared initialValues field, then
 * getContentValue hands that field to insert or update, so the two calls must run back to back.
 * Booleans are stored as 1 or 0, and layout, action and custom data are stored as JSON text that
 * is parsed again on read. Because the cursor and initialValues are instance fields, every caller
 * of one instance shares them.
 */
package com.oblazo.android.inapp.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppAction
import com.oblazo.android.inapp.models.InAppLayout

import java.text.SimpleDateFormat
import java.util.Locale

import org.json.JSONObject

/**
 * Constructor
 *
 * @param context Context
 * @param mDb Database
 */
internal class InAppDao constructor(context: Context, mDb: SQLiteDatabase) :
        DbContentProvider<InApp>(mDb), IInAppDao, InAppSchema {
    //Context
    val context: Context = context

    //Cursor
    private var cursor: Cursor? = null

    /**
     * Global variable for insert or update
     */
    var initialValues: ContentValues = ContentValues()

    /**
     * Method that gets an InApp row
     *
     * @return InApp
     */
    override fun fetchInApp(): InApp? {
        // Only the first row of the unfiltered table is mapped and any further rows are ignored;
        // the use block closes the cursor once the entity has been built.
        var inApp: InApp? = null
        cursor = super.query(
                InAppSchema.INAPP_TABLE,
                InAppSchema.INAPP_COLUMNS)
        cursor?.use {
            it.moveToFirst()
            inApp = cursorToEntity(it)
        }
        return inApp
    }

    /**
     * Method that adds a row of InApp
     *
     * @param inApp InApp
     * @return true if the row is added and false otherwise
     */
    override fun addNewInApp(inApp: InApp): Boolean {
        // Passing true adds the created-at timestamp, which only inserts set; this must come right
        // before getContentValue, which returns the field it rebuilds.
        setContentValue(inApp, true)
        // The value returned by insert counts as success only when it is above zero.
        return super.insert(InAppSchema.INAPP_TABLE, getContentValue()) > 0
    }

    /**
     * Method that deletes a InApp from the data base
     *
     * @param inApp InApp
     * @return true if the row is deleted and false otherwise
     */
    override fun deleteInApp(inApp: InApp?): Boolean {
        // The id is joined into the where clause as text; with a null inApp the clause ends in
        // "=null", which SQL never treats as true, so no row is removed and the result is false.
        return super.delete(InAppSchema.INAPP_TABLE, InAppSchema.COLUMN_INAPP_ID + "=" + inApp?.inAppId, null) > 0
    }

    /**
     * Method that deletes that table
     *
     * @return true if the row is deleted and false otherwise
     */
    override fun deleteInApp(): Boolean {
        // A null where clause removes every row; on a table that is already empty the count is 0
        // and the result is false.
        return super.delete(InAppSchema.INAPP_TABLE, null, null) > 0
    }

    /**
     *  Method that updates a InApp
     *
     * @param inApp InApp
     * @return the number of rows updated
     */
    override fun updateInAppField(inApp: InApp): Int {
        // Passing false leaves the stored created-at column as it is and refreshes only
        // updated-at; the result is 0 when no row has this id.
        setContentValue(inApp, false)
        return super.update(InAppSchema.INAPP_TABLE, getContentValue(),
                InAppSchema.COLUMN_INAPP_ID + "=" + inApp.inAppId, null)
    }

    /**
     * Method that search a InApp by its code
     *
     * @param code code
     * @return InApp
     */
    override fun searchInApp(code: String): InApp? {
        // The code is bound through the "?" placeholder rather than joined into the clause text.
        cursor = super.query(
            InAppSchema.INAPP_TABLE,
            InAppSchema.INAPP_COLUMNS,
            InAppSchema.COLUMN_SCHEMA_CODE + "=?",
            arrayOf(code),
            null,
            null,
            null
        )
        cursor?.use {
            it.moveToFirst()
            // A query with no match gives null here rather than a default entity; returning from
            // inside use still closes the cursor.
            if (it.count > 0) {
                return cursorToEntity(it)
            }
        }
        return null
    }

    /**
     * Method that gets a InApp row from a cursor
     *
     * @param cursor Cursor
     * @return InApp
     */
    override fun cursorToEntity(cursor: Cursor): InApp? {
        // Each field keeps the default from InApp.initialization() unless its column is in the
        // cursor, so a query that selects fewer columns yields a partly default entity.
        val entity = InApp.initialization()
        try {
            // getColumnIndex returns -1 for a column absent from the result, so each
            // getColumnIndexOrThrow that follows has already been checked.
            if (cursor.getColumnIndex(InAppSchema.COLUMN_INAPP_ID) != -1) {
                val columnIndex = cursor.getColumnIndexOrThrow(InAppSchema.COLUMN_INAPP_ID)
                entity.inAppId = cursor.getInt(columnIndex)
            }
            if (cursor.getColumnIndex(InAppSchema.COLUMN_CREATED_TIME) != -1) {
                val columnIndex = cursor.getColumnIndexOrThrow(InAppSchema.COLUMN_CREATED_TIME)
                entity.creationDate = cursor.getString(columnIndex)
            }
            if (cursor.getColumnIndex(InAppSchema.COLUMN_EXPIRED_TIME) != -1) {
                val columnIndex = cursor.getColumnIndexOrThrow(InAppSchema.COLUMN_EXPIRED_TIME)
                entity.expiredDate = cursor.getString(columnIndex)
            }
            if (cursor.getColumnIndex(InAppSchema.COLUMN_LAST_VERSION_ID) != -1) {
                val columnIndex = cursor.getColumnIndexOrThrow(InAppSchema.COLUMN_LAST_VERSION_ID)
                entity.lastVersionId = cursor.getInt(columnIndex)
            }
            // The show-once column is read into isShowOnce.
            if (cursor.getColumnIndex(InAppSchema.COLUMN_SHOW_ONCE) != -1) {
                val columnIndex = cursor.getColumnIndexOrThrow(InAppSchema.COLUMN_SHOW_ONCE)
                val integerShowOnce = cursor.getInt(columnIndex)
                // Any nonzero value reads as true, matching the 1 or 0 that setContentValue
                // writes.
                entity.isShowOnce = integerShowOnce != 0
            }
            if (cursor.getColumnIndex(InAppSchema.COLUMN_RENEWAL_TIME) != -1) {
                val columnIndex = cursor.getColumnIndexOrThrow(InAppSchema.COLUMN_RENEWAL_TIME)
                entity.cacheTtl = cursor.getString(columnIndex)
            }
            if (cursor.getColumnIndex(InAppSchema.COLUMN_INAPP_SHOW_TIMES_SHOWED) != -1) {
                val columnIndex = cursor.getColumnIndexOrThrow(InAppSchema.COLUMN_INAPP_SHOW_TIMES_SHOWED)
                entity.inAppShow?.timesShowed = cursor.getInt(columnIndex)
            }
            if (cursor.getColumnIndex(InAppSchema.COLUMN_INAPP_SHOW_TIMES_CLICKED) != -1) {
                val columnIndex = cursor.getColumnIndexOrThrow(InAppSchema.COLUMN_INAPP_SHOW_TIMES_CLICKED)
                entity.inAppShow?.timesClicked = cursor.getInt(columnIndex)
            }
            if (cursor.getColumnIndex(InAppSchema.COLUMN_PROPERTIES_CONTENT_URL) != -1) {
                val columnIndex = cursor.getColumnIndexOrThrow(InAppSchema.COLUMN_PROPERTIES_CONTENT_URL)
                entity.properties.contentUrl = cursor.getString(columnIndex)
            }
            if (cursor.getColumnIndex(InAppSchema.COLUMN_PROPERTIES_SHOWTIME) != -1) {
                val columnIndex = cursor.getColumnIndexOrThrow(InAppSchema.COLUMN_PROPERTIES_SHOWTIME)
                entity.properties.showTime = cursor.getInt(columnIndex)
            }
            if (cursor.getColumnIndex(InAppSchema.COLUMN_PROPERTIES_NUMBER_OF_SHOWS) != -1) {
                val columnIndex = cursor.getColumnIndexOrThrow(InAppSchema.COLUMN_PROPERTIES_NUMBER_OF_SHOWS)
                entity.properties.numberOfShows = cursor.getInt(columnIndex)
            }
            if (cursor.getColumnIndex(InAppSchema.COLUMN_PROPERTIES_NUMBER_OF_CLICKS) != -1) {
                val columnIndex = cursor.getColumnIndexOrThrow(InAppSchema.COLUMN_PROPERTIES_NUMBER_OF_CLICKS)
                entity.properties.numberOfClicks = cursor.getInt(columnIndex)
            }
            if (cursor.getColumnIndex(InAppSchema.COLUMN_PROPERTIES_DISMISS_FOREVER) != -1) {
                val columnIndex = cursor.getColumnIndexOrThrow(InAppSchema.COLUMN_PROPERTIES_DISMISS_FOREVER)
                val integerDismiss = cursor.getInt(columnIndex)
                entity.properties.dismissForever = integerDismiss != 0
            }
            if (cursor.getColumnIndex(InAppSchema.COLUMN_VERSION) != -1) {
                val columnIndex = cursor.getColumnIndexOrThrow(InAppSchema.COLUMN_VERSION)
                entity.version = cursor.getInt(columnIndex)
            }
            // setContentValue stores this flag as 1 or 0.
            if (cursor.getColumnIndex(InAppSchema.COLUMN_WAS_DISMISSED) != -1) {
                val columnIndex = cursor.getColumnIndexOrThrow(InAppSchema.COLUMN_WAS_DISMISSED)
                val integerDismiss = cursor.getInt(columnIndex)
                entity.inAppShow.wasDismissed = integerDismiss != 0
            }
            if (cursor.getColumnIndex(InAppSchema.COLUMN_INAPP_LAYOUT) != -1) {
                val columnIndex = cursor.getColumnIndexOrThrow(InAppSchema.COLUMN_INAPP_LAYOUT)
                val layoutData = cursor.getString(columnIndex)
                if (layoutData != null) {
                    // Stored layout text is parsed back into an InAppLayout; malformed JSON
                    // throws, and the catch below then discards the whole row.
                    entity.properties.layout = InAppLayout(JSONObject(layoutData))
                }
            }
            if (cursor.getColumnIndex(InAppSchema.COLUMN_INAPP_ACTION) != -1) {
                val columnIndex = cursor.getColumnIndexOrThrow(InAppSchema.COLUMN_INAPP_ACTION)
                val actionData = cursor.getString(columnIndex)
                if (actionData != null) {
                    entity.properties.action = InAppAction(JSONObject(actionData))
                }
            }


            if (cursor.getColumnIndex(InAppSchema.COLUMN_INAPP_CUSTOM_DATA) != -1) {
                val columnIndex = cursor.getColumnIndexOrThrow(InAppSchema.COLUMN_INAPP_CUSTOM_DATA)
                val customData = cursor.getString(columnIndex)
                if (customData != null) {
                    entity.jsonCustomData = JSONObject(customData)
                    // Custom data is also flattened: every top-level key is copied into customData
                    // through getString, which turns non-string values into text, so {"level":3}
                    // gives customData["level"] = "3".
                    val keys = entity.jsonCustomData.keys()
                    while (keys.hasNext()) {
                        val item = keys.next()
                        entity.customData[item] = entity.jsonCustomData.getString(item)
                    }
                }
            }
            if (cursor.getColumnIndex(InAppSchema.COLUMN_SCHEMA_CODE) != -1) {
                val columnIndex = cursor.getColumnIndexOrThrow(InAppSchema.COLUMN_SCHEMA_CODE)
                entity.schema.code = cursor.getString(columnIndex)
            }
            if (cursor.getColumnIndex(InAppSchema.COLUMN_SCHEMA_WIDTH) != -1) {
                val columnIndex = cursor.getColumnIndexOrThrow(InAppSchema.COLUMN_SCHEMA_WIDTH)
                entity.schema.width = cursor.getInt(columnIndex)
            }
            if (cursor.getColumnIndex(InAppSchema.COLUMN_SCHEMA_HEIGHT) != -1) {
                val columnIndex = cursor.getColumnIndexOrThrow(InAppSchema.COLUMN_SCHEMA_HEIGHT)
                entity.schema.height = cursor.getInt(columnIndex)
            }
            return entity
        } catch (exception: Exception) {
            exception.printStackTrace()
            return null
        }
    }

    /**
     * Method to create the ContentValues
     *
     * @param entity InApp
     * @param create Indicate if it is an insert or update
     */
    private fun setContentValue(entity: InApp, create: Boolean) {
        // A new ContentValues is made so that keys from an earlier call are not carried over; an
        // update after an insert would otherwise resend the old created-at value.
        initialValues = ContentValues()
        // Timestamps take the form yyyy-MM-ddTHH:mm:ss in the device's default time zone, with no
        // zone suffix.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        // Only inserts stamp created-at; updates keep the stored value.
        if (create) {
            initialValues.put(
                    InAppSchema.COLUMN_CREATED_AT,
                    dateFormat.format(System.currentTimeMillis()))
        }
        initialValues.put(InAppSchema.COLUMN_UPDATED_AT, dateFormat.format(System.currentTimeMillis()))
        // The id is always written, so an update also sets the id column, to the same value it
        // matched on.
        entity.inAppId.let { initialValues.put(InAppSchema.COLUMN_INAPP_ID, it) }
        // Nullable fields are put only when they are non-null; on an update a missing key leaves
        // that column as stored, so a field cannot be cleared to null this way.
        entity.creationDate?.let { initialValues.put(InAppSchema.COLUMN_CREATED_TIME, it) }
        entity.expiredDate?.let { initialValues.put(InAppSchema.COLUMN_EXPIRED_TIME, it) }
        initialValues.put(InAppSchema.COLUMN_LAST_VERSION_ID, entity.lastVersionId)
        // Flags are stored as 1 or 0 because cursorToEntity reads them back with "!= 0".
        val integerShowOnce = if (entity.isShowOnce) 1 else 0
        initialValues.put(InAppSchema.COLUMN_SHOW_ONCE, integerShowOnce)
        entity.cacheTtl?.let { initialValues.put(InAppSchema.COLUMN_RENEWAL_TIME, it) }
        // When inAppShow or a counter is null the key is skipped, and the column keeps its stored
        // value or the table default.
        entity.inAppShow?.timesShowed?.let { initialValues.put(InAppSchema.COLUMN_INAPP_SHOW_TIMES_SHOWED, it) }
        entity.inAppShow?.timesClicked?.let { initialValues.put(InAppSchema.COLUMN_INAPP_SHOW_TIMES_CLICKED, it) }
        entity.properties.contentUrl?.let { initialValues.put(InAppSchema.COLUMN_PROPERTIES_CONTENT_URL, it) }
        initialValues.put(InAppSchema.COLUMN_PROPERTIES_SHOWTIME, entity.properties.showTime)
        initialValues.put(InAppSchema.COLUMN_PROPERTIES_NUMBER_OF_SHOWS, entity.properties.numberOfShows)
        initialValues.put(InAppSchema.COLUMN_PROPERTIES_NUMBER_OF_CLICKS, entity.properties.numberOfClicks)
        initialValues.put(InAppSchema.COLUMN_VERSION, entity.version)
        entity.schema.code?.let { initialValues.put(InAppSchema.COLUMN_SCHEMA_CODE, it) }
        initialValues.put(InAppSchema.COLUMN_SCHEMA_WIDTH, entity.schema.width)
        initialValues.put(InAppSchema.COLUMN_SCHEMA_HEIGHT, entity.schema.height)
        val integerDismissForever = if (entity.properties.dismissForever) 1 else 0
        initialValues.put(InAppSchema.COLUMN_PROPERTIES_DISMISS_FOREVER, integerDismissForever)
        // A null inAppShow is written as 0, not dismissed.
        val integerWasDismissed = if (entity.inAppShow?.wasDismissed == true) 1 else 0
        initialValues.put(InAppSchema.COLUMN_WAS_DISMISSED, integerWasDismissed)
        // Layout and action are stored as their toString text, and cursorToEntity rebuilds them
        // with JSONObject, so that text must be a JSON object for the row to read back.
        entity.properties.layout?.let { initialValues.put(InAppSchema.COLUMN_INAPP_LAYOUT, it.toString()) }

        entity.properties.action?.let { initialValues.put(InAppSchema.COLUMN_INAPP_ACTION, it.toString()) }

        // The whole custom JSON object is stored as one string; the map of single keys is rebuilt
        // from it on read.
        entity.jsonCustomData?.let { initialValues.put(InAppSchema.COLUMN_INAPP_CUSTOM_DATA, it.toString()) }
    }

    /**
     * Get the object with the data for the insert o update
     *
     * @return ContentValues
     */
    fun getContentValue(): ContentValues {
        // Returns whatever the latest setContentValue call built; calling it before any
        // setContentValue gives the empty values made when the object was created.
        return initialValues
    }
}
