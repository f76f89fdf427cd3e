/*
 * Turns an optional configuration JSON object into mutable settings and copies some of them into
 * persistent preferences through CorePreferenceUtils. All the work happens in the constructor.
 * With a null JSON every field keeps its default and nothing is stored. Each key is read only when
 * present, so a missing key keeps its default. The fromCache flag decides whether a new service
 * sync deadline is written.
 */
package com.oblazo.android.commons.models

import android.content.Context
import android.util.Log
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.DateUtils
import java.util.Date
import org.json.JSONObject

/**
 * Application class definition
 */
open class CoreApplication(private val context: Context, applicationJson: JSONObject?, fromCache: Boolean) {

    //Version 2
    var contentAvailable: Boolean = false
    /**
     * The four location fields are kept only on this object and are never written to preferences
     * here.
     */
    var locationAccuracy: Int = 0
    var locationDistance: Int = 0
    var locationEnabled: Boolean = false
    var locationUpdateMinutes: Int = 0
    var serviceSyncTime: Int = 0
    var maintenanceWindowStart: String = ""
    var maintenanceWindowEnd: String = ""
    var networkEventsEnabled: Boolean = false
    var networkUpdateMinutes: Int = 0


    init {
        applicationJson?.run {
            // The raw JSON is saved before any field is read, so if a later typed getter throws a
            // JSONException, the full configuration is already stored.
            CorePreferenceUtils.setConfigV2(context, toString())
            if (has(JSON_CONTENT_AVAILABLE)) {
                this@CoreApplication.contentAvailable = getBoolean(JSON_CONTENT_AVAILABLE)
                CorePreferenceUtils.setConfigV2ContentAvailable(context, getBoolean(JSON_CONTENT_AVAILABLE))
            }
            if (has(JSON_LOCATION_ACCURACY)) {
                this@CoreApplication.locationAccuracy = getInt(JSON_LOCATION_ACCURACY)
            }
            if (has(JSON_LOCATION_DISTANCE)) {
                this@CoreApplication.locationDistance = getInt(JSON_LOCATION_DISTANCE)
            }
            if (has(JSON_LOCATION_ENABLED)) {
                this@CoreApplication.locationEnabled = getBoolean(JSON_LOCATION_ENABLED)
            }
            if (has(JSON_LOCATION_UPDATE_MINUTES)) {
                this@CoreApplication.locationUpdateMinutes = getInt(JSON_LOCATION_UPDATE_MINUTES)
            }
            val dateSyncTime: Date
            if (has(JSON_SERVICE_SYNC_TIME)) {
                this@CoreApplication.serviceSyncTime = getInt(JSON_SERVICE_SYNC_TIME)
                // serviceSyncTime is counted in hours: a value of 6 gives now plus 6 × 3,600,000 =
                // 21,600,000 ms. The 60L keeps the product in Long and avoids Int overflow.
                dateSyncTime = Date(System.currentTimeMillis() + (this@CoreApplication.serviceSyncTime * 60L * 60 * 1000))
            } else {
                // Without the key, the deadline falls back to one hour after DateUtils.dateNow.
                dateSyncTime = Date(DateUtils.dateNow.time + (60 * 60 * 1000))
            }
            // A cached reload keeps the stored deadline unchanged; only freshly received
            // configuration moves it forward.
            if (!fromCache) {
                val dateSyncTimeEndAsString = DateUtils.getDateString(dateSyncTime)
                Log.d("[IND]", "ServiceSyncTime defined on $dateSyncTimeEndAsString")
                CorePreferenceUtils.setConfigV2ServiceSyncTime(context, dateSyncTimeEndAsString)
            }
            if (has(JSON_MAINTENANCE_WINDOW)) {
                val maintenanceWindow = getJSONObject(JSON_MAINTENANCE_WINDOW)
                // Once maintenanceWindow is present, both start and end are required. The start is
                // persisted before the end is read, so a missing end throws after the start is
                // already saved.
                this@CoreApplication.maintenanceWindowStart = maintenanceWindow.getString(JSON_MAINTENANCE_WINDOW_START)
                CorePreferenceUtils.setMaintenanceStart(context, maintenanceWindowStart)
                this@CoreApplication.maintenanceWindowEnd = maintenanceWindow.getString(JSON_MAINTENANCE_WINDOW_END)
                CorePreferenceUtils.setMaintenanceEnd(context, maintenanceWindowEnd)
            }
            if (has(JSON_NETWORK_EVENTS_ENABLED)) {
                this@CoreApplication.networkEventsEnabled = getBoolean(JSON_NETWORK_EVENTS_ENABLED)
                CorePreferenceUtils.setNetworkEventsEnabled(context, networkEventsEnabled)
            }
            if (has(JSON_NETWORK_UPDATE_MINUTES)) {
                this@CoreApplication.networkUpdateMinutes = getInt(JSON_NETWORK_UPDATE_MINUTES)
                CorePreferenceUtils.setNetworkUpdateMinutes(context, networkUpdateMinutes)
            }
        }
    }

    companion object {
        const val JSON_CONTENT_AVAILABLE = "contentAvailable"
        const val JSON_LOCATION_ACCURACY = "locationAccuracy"
        const val JSON_LOCATION_DISTANCE = "locationDistance"
        const val JSON_LOCATION_ENABLED = "locationEnabled"
        const val JSON_LOCATION_UPDATE_MINUTES = "locationUpdateMinutes"
        const val JSON_SERVICE_SYNC_TIME = "serviceSyncTime"
        const val JSON_MAINTENANCE_WINDOW = "maintenanceWindow"
        const val JSON_MAINTENANCE_WINDOW_START = "start"
        const val JSON_MAINTENANCE_WINDOW_END = "end"
        const val JSON_NETWORK_EVENTS_ENABLED = "networkEventsEnabled"
        const val JSON_NETWORK_UPDATE_MINUTES = "networkUpdateMinutes"
    }

}
