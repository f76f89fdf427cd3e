/*
 * Maps InApp objects to and from rows of the "inApp" SQLite table. Writes go through
 * setContentValue, which rebuilds the shared initialValues field that insert or update then read
 * via getContentValue, so those two steps belong together. Reads store their query in the shared
 * cursor field and turn rows into InApp objects with cursorToEntity. That method copies only the
 * columns present and returns null on any exception. Layout, action, custom data and filters are
 * stored as JSON text and parsed back on read.
 */
package com.oblazo.android.inapp.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppAction
import com.oblazo.android.inapp.models.InAppFilters
import com.oblazo.android.inapp.models.InAppLayout

import java.text.SimpleDateFormat
import java.util.Locale

import org.json.JSONObject

class InAppDao(val context: Context, mDb: SQLiteDatabase) : DbContentProvider<InApp>(mDb), IInAppDao,
    InAppSchema {

    /**
     * Holds the most recent query's cursor. Each read method reassigns it and closes it when done.
     */
    private var cursor: Cursor? = null
    /**
     * Replaced by a fresh ContentValues on every setContentValue call, so it only ever holds the
     * last InApp prepared.
     */
    var initialValues = ContentValues()

    /**
     * needsCreatedAt is true for inserts and false for updates, so an update leaves the stored
     * created_at as it was. Timestamps are formatted to the second in the device's default time
     * zone, with no zone suffix.
     */
    private fun setContentValue(inApp: InApp, needsCreatedAt: Boolean) {
        initialValues = ContentValues()
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        if (needsCreatedAt) {
            initialValues.put("created_at", sdf.format(System.currentTimeMillis()))
        }
        initialValues.put("updated_at", sdf.format(System.currentTimeMillis()))

        initialValues.put("inAppId", inApp.getInAppId())
        inApp.creationDate?.let { initialValues.put("createdTime", it) }
        inApp.expiredDate?.let { initialValues.put("expiredTime", it) }
        initialValues.put("lastVersionId", inApp.lastVersionId)
        initialValues.put("showOnce", if (inApp.isShowOnce()) 1 else 0)
        inApp.getCacheTtl()?.let { initialValues.put("renewalTime", it) }
        if (inApp.getInAppShow()?.timesShowed != null) {
            // A stored show count of zero or less counts the current show
            if (inApp.getInAppShow()?.timesShowed!! <= 0 && inApp.getInAppShow() != null) {
                // This also changes the InApp object itself: a count of 0 becomes 1 and -1 becomes
                // 0.
                inApp.getInAppShow()?.timesShowed = inApp.getInAppShow()?.timesShowed!! + 1
            }
            initialValues.put("timesShowed", inApp.getInAppShow()?.timesShowed)
        } else {
            // With no show count available, the row records one show.
            initialValues.put("timesShowed", 1)
        }
        inApp.getInAppShow()?.let {
            initialValues.put("timesClicked", it.timesClicked)
        }
        inApp.properties.contentUrl?.let { initialValues.put("contentUrl", it) }
        initialValues.put("showTime", inApp.properties.showTime)
        initialValues.put("numberOfShows", inApp.properties.numberOfShows)
        initialValues.put("numberOfClicks", inApp.properties.numberOfClicks)
        initialValues.put("version", inApp.version)
        inApp.schema.code?.let { initialValues.put("code", it) }
        initialValues.put("width", inApp.schema.width)
        initialValues.put("height", inApp.schema.height)
        initialValues.put("dismissForever", if (inApp.properties.dismissForever) 1 else 0)
        initialValues.put("wasDismissed", if (inApp.inAppShow.wasDismissed) 1 else 0)
        // The layout and action objects are written with toString and re-parsed as JSONObject in
        // cursorToEntity, so both sides must keep valid JSON text.
        inApp.properties.layout?.let { initialValues.put("layout", it.toString()) }
        inApp.properties.action?.let { initialValues.put("action", it.toString()) }
        inApp.getJsonCustomData()?.let { initialValues.put("customData", it.toString()) }
        inApp.filters?.let { initialValues.put("filters", it.toString()) }
        inApp.name?.let { initialValues.put("name", it) }
    }

    /**
     * Only the first row of the table is used.
     */
    override fun fetchInApp(): InApp? {
        var inAppResult: InApp? = null
        cursor = super.query("inApp", InAppSchema.INAPP_COLUMNS)
        cursor?.let { c ->
            c.moveToFirst()
            inAppResult = cursorToEntity(c)
            c.close()
        }
        return inAppResult
    }

    /**
     * Rows that cursorToEntity cannot convert are skipped rather than failing the whole list, and
     * an empty table gives an empty list.
     */
    override fun fetchAllInApp(): List<InApp> {
        return mutableListOf<InApp>().apply {
            cursor = super.query("inApp", InAppSchema.INAPP_COLUMNS)
            cursor?.let { c ->
                if (c.moveToFirst()) {
                    do {
                        cursorToEntity(c)?.let {
                            this.add(it)
                        }
                    } while (c.moveToNext())
                }
                c.close()
            }
        }
    }

    override fun addNewInApp(inApp: InApp): Boolean {
        setContentValue(inApp, true)
        // Succeeds only when insert returns a positive value.
        return insert("inApp", getContentValue()) > 0
    }

    override fun deleteInApp(inApp: InApp?): Boolean {
        // The id is concatenated into the where clause. A null InApp produces "inAppId=null",
        // which matches no row in SQL, so the result is false.
        return delete("inApp", "inAppId=" + inApp?.getInAppId(), null) > 0
    }

    override fun deleteInAppIfOldVersion(inApp: InApp?): Boolean {
        // Deletes only when the stored version is at most the given one. For example, if the
        // stored version is 3 and getInAppVersion gives 4, the row is removed. If the stored
        // version is 5, it is kept and the result is false.
        return delete("inApp", "inAppId=" + inApp?.getInAppId() + " AND version <= " + inApp?.getInAppVersion(), null) > 0
    }

    override fun deleteInAppDatabase(): Int {
        // No where clause is passed, so every row in the table is targeted.
        return delete("inApp", null, null)
    }

    override fun updateInAppField(inApp: InApp): Int {
        setContentValue(inApp, false)
        // Rows are matched by code, not by inAppId. A null code becomes the text "null" through
        // toString.
        return update("inApp", getContentValue(), "code=?", arrayOf(inApp.schema.code.toString()))
    }

    override fun searchInApp(code: String): InApp? {
        // The code is bound as a parameter. If there is no match, count is 0 and null is returned,
        // and use closes the cursor even on the early return.
        cursor = super.query("inApp", InAppSchema.INAPP_COLUMNS, "code=?", arrayOf(code), null, null, null)
        cursor?.use { c ->
            c.moveToFirst()
            if (c.count > 0) {
                return cursorToEntity(c)
            }
        }
        return null
    }

    override fun searchInAppWithInAppId(id: Int): InApp? {
        // Unlike searchInApp, the id is placed in the clause as a quoted literal rather than
        // bound.
        cursor = super.query("inApp", InAppSchema.INAPP_COLUMNS, "inAppId='" + id + "'", null, null, null, null)
        cursor?.use { c ->
            c.moveToFirst()
            if (c.count > 0) {
                return cursorToEntity(c)
            }
        }
        return null
    }

    /**
     * Starts from InApp.initialization() and sets each field only if its column exists in the
     * cursor, so a narrower projection keeps the defaults. Any exception, such as malformed stored
     * JSON, is printed and yields null.
     */
    override fun cursorToEntity(cursor: Cursor): InApp? {
        return try {
            InApp.initialization()?.apply {
                if (cursor.getColumnIndex("inAppId") != -1) {
                    this.setInAppId(cursor.getInt(cursor.getColumnIndexOrThrow("inAppId")))
                }

                if (cursor.getColumnIndex("createdTime") != -1) {
                    creationDate = cursor.getString(cursor.getColumnIndexOrThrow("createdTime"))
                }

                if (cursor.getColumnIndex("expiredTime") != -1) {
                    expiredDate = cursor.getString(cursor.getColumnIndexOrThrow("expiredTime"))
                }

                if (cursor.getColumnIndex("lastVersionId") != -1) {
                    lastVersionId = cursor.getInt(cursor.getColumnIndexOrThrow("lastVersionId"))
                }

                if (cursor.getColumnIndex("showOnce") != -1) {
                    // Booleans are stored as integers, and any nonzero value reads as true,
                    // matching the 1 or 0 written in setContentValue.
                    isShowOnce = cursor.getInt(cursor.getColumnIndexOrThrow("showOnce")) != 0
                }

                if (cursor.getColumnIndex("renewalTime") != -1) {
                     this.setCacheTtl(cursor.getString(cursor.getColumnIndexOrThrow("renewalTime")))
                }

                if (cursor.getColumnIndex("timesShowed") != -1) {
                    // Show and click counts are applied only when getInAppShow returns a show
                    // object.
                    this.getInAppShow()?.timesShowed = cursor.getInt(cursor.getColumnIndexOrThrow("timesShowed"))
                }

                if (cursor.getColumnIndex("timesClicked") != -1) {
                    this.getInAppShow()?.timesClicked = cursor.getInt(cursor.getColumnIndexOrThrow("timesClicked"))
                }

                if (cursor.getColumnIndex("contentUrl") != -1) {
                    properties.contentUrl = cursor.getString(cursor.getColumnIndexOrThrow("contentUrl"))
                }

                if (cursor.getColumnIndex("showTime") != -1) {
                    properties.showTime = cursor.getInt(cursor.getColumnIndexOrThrow("showTime"))
                }

                if (cursor.getColumnIndex("numberOfShows") != -1) {
                    properties.numberOfShows = cursor.getInt(cursor.getColumnIndexOrThrow("numberOfShows"))
                }

                if (cursor.getColumnIndex("numberOfClicks") != -1) {
                    properties.numberOfClicks = cursor.getInt(cursor.getColumnIndexOrThrow("numberOfClicks"))
                }

                if (cursor.getColumnIndex("dismissForever") != -1) {
                    properties.dismissForever = cursor.getInt(cursor.getColumnIndexOrThrow("dismissForever")) != 0
                }

                if (cursor.getColumnIndex("version") != -1) {
                    this.setVersion(cursor.getInt(cursor.getColumnIndexOrThrow("version")))
                }

                if (cursor.getColumnIndex("wasDismissed") != -1) {
                    this.getInAppShow().wasDismissed = cursor.getInt(cursor.getColumnIndexOrThrow("wasDismissed")) != 0
                }

                if (cursor.getColumnIndex("layout") != -1) {
                    val layoutString = cursor.getString(cursor.getColumnIndexOrThrow("layout"))
                    // A null text value leaves the layout that initialization provided.
                    if (layoutString != null) {
                        this.properties.layout = InAppLayout(JSONObject(layoutString))
                    }
                }

                if (cursor.getColumnIndex("action") != -1) {
                    val actionString = cursor.getString(cursor.getColumnIndexOrThrow("action"))
                    if (actionString != null) {
                        this.properties.action = InAppAction(JSONObject(actionString))
                    }
                }

                if (cursor.getColumnIndex("customData") != -1) {
                    val customDataString = cursor.getString(cursor.getColumnIndexOrThrow("customData"))
                    if (customDataString != null) {
                        setJsonCustomData(JSONObject(customDataString))
                        // Each top-level custom data key is also copied into the customData map as
                        // a string value.
                        val keys = jsonCustomData.keys()
                        while (keys.hasNext()) {
                            val key = keys.next()
                            customData[key] = jsonCustomData.getString(key)
                        }
                    }
                }

                if (cursor.getColumnIndex("code") != -1) {
                    this.schema.code = cursor.getString(cursor.getColumnIndexOrThrow("code"))
                }

                if (cursor.getColumnIndex("width") != -1) {
                    this.schema.width = cursor.getInt(cursor.getColumnIndexOrThrow("width"))
                }

                if (cursor.getColumnIndex("height") != -1) {
                    this.schema.height = cursor.getInt(cursor.getColumnIndexOrThrow("height"))
                }

                if (cursor.getColumnIndex("filters") != -1) {
                    val filtersString = cursor.getString(cursor.getColumnIndexOrThrow("filters"))
                    if (filtersString != null) {
                        // Filters need the DAO's context to be rebuilt.
                        this.filters = InAppFilters(context, JSONObject(filtersString))
                    }
                }

                if (cursor.getColumnIndex("name") != -1) {
                    val aName = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                    if (aName != null) {
                        this.name = aName
                    }
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Returns the values built by the most recent setContentValue call.
     */
    fun getContentValue(): ContentValues {
        return initialValues
    }


}
