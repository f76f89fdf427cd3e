/*
 * Reads the in-app section of a configuration JSON into fields and then applies it to the local
 * in-app store. The constructor takes enabled, clearCacheAll and clearCacheList from the nested
 * "inapp" object, and takes the sync time from the top level, saving that time to preferences at
 * once. updateCache must be called afterwards to act on the cache settings. It opens the database,
 * deletes entries and closes the database again.
 */
package com.oblazo.android.inapp.models

import android.content.Context
import com.oblazo.android.commons.models.CoreApplication
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils
import com.oblazo.android.inapp.dao.InAppDatabase
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class InAppApplication(private val context: Context, json: JSONObject?, fromCache: Boolean) : CoreApplication(context, json, fromCache) {
    var enabled = false
    var clearCacheList: JSONArray? = null
    var clearCacheAll: Boolean = false
    var inAppServiceSyncTime = 0

    companion object {
        const val JSON_ENABLED = "enabled"
        const val JSON_CLEAR_CACHE_LIST = "clearCacheList"
        const val JSON_CLEAR_CACHE_ALL = "clearCacheAll"
        const val JSON_SERVICE_SYNC_TIME = "serviceSyncTime"
        const val JSON_INAPP = "inapp"
    }

    init {

        if (json != null) {
            // One try block covers every read. A wrong-typed value, such as a string under
            // "enabled", stops parsing there and leaves the later fields, including the sync time,
            // at their defaults.
            try {
                if (json.has(JSON_INAPP)) {
                    val jsonInApp = json.getJSONObject(JSON_INAPP)
                    if (jsonInApp.has(JSON_ENABLED)) {
                        enabled = jsonInApp.getBoolean(JSON_ENABLED)
                    }
                    if (jsonInApp.has(JSON_CLEAR_CACHE_ALL)) {
                        clearCacheAll = jsonInApp.getBoolean(JSON_CLEAR_CACHE_ALL)
                    }
                    if (jsonInApp.has(JSON_CLEAR_CACHE_LIST)) {
                        clearCacheList = jsonInApp.getJSONArray(JSON_CLEAR_CACHE_LIST)
                    }
                }
                // The sync time is read from the outer object, not from "inapp": for
                // {"inapp":{"enabled":true},"serviceSyncTime":30} the value is 30.
                if (json.has(JSON_SERVICE_SYNC_TIME)) {
                    inAppServiceSyncTime = json.getInt(JSON_SERVICE_SYNC_TIME)
                    InAppPreferenceUtils.setConfigInAppV2ServiceSyncTime(context, inAppServiceSyncTime)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }


    /**
     *  metodo que purga la caché
     */
    fun updateCache(): Int {
        val database = InAppDatabase(this.context).open()
        var numRemoved = 0
        // Clearing everything wins over the list: with clearCacheAll true the list is ignored.
        // Only this branch sets the returned count, so the list branch returns 0.
        if (this.clearCacheAll) {
            if (database.mInAppDao != null) {
                numRemoved = database.mInAppDao!!.deleteInAppDatabase()
            }
        } else {
            if (clearCacheList != null && clearCacheList!!.length() > 0) {
                val jsonArray = clearCacheList
                for (i in 0 until jsonArray!!.length()) {
                    // Entries that are not objects are skipped. Each object is rebuilt as an InApp
                    // from its JSON text, and an id of 0 is skipped too.
                    if (jsonArray[i] is JSONObject) {
                        val clearCacheInApp = InApp(jsonArray[i].toString())
                        if (clearCacheInApp.inAppId != 0) {
                            if (clearCacheInApp.inAppVersion != 0) {
                                if (database.mInAppDao != null) {
                                    database.mInAppDao!!.deleteInAppIfOldVersion(clearCacheInApp)
                                }
                            } else {
                                if (database.mInAppDao != null) {
                                    database.mInAppDao!!.deleteInApp(clearCacheInApp)
                                }
                            }
                        }
                    }
                }
            }
        }
        database.close()
        return numRemoved
    }


}
