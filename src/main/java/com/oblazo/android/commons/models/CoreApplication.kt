/*
 * Turns the application configuration JSON into in-memory settings and writes several of them to
 * preferences. The constructor saves the whole JSON first, then reads each known key only if it is
 * present, so absent keys keep their defaults of false, zero or an empty string. A null JSON
 * leaves every default and writes nothing. Unless the object is built from cache, it also works
 * out the next service sync time and saves it.
 */
package com.oblazo.android.commons.models

import android.content.Context
import android.util.Log
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.DateUtils
import java.util.Date
import org.json.JSONObject

/**
 * Devuelve el objeto coreApplication
 * @param context Contexto de la aplicación
 * @param applicationJson Json con la respuesta de la aplicación
 * @param fromCache ¿Se carga desde la caché?
 *
 */

open class CoreApplication {
    private val context: Context

    var locationEnabled = false
    var locationDistance = 0
    var locationUpdateMinutes = 0
    var networkUpdateMinutes = 0
    var networkEventsEnabled = false
    var locationAccuracy = 0
    var contentAvailable = false

    /**
     * Hours until the next service sync as read from the JSON; zero when absent.
     */
    var serviceSyncTime = 0
    var maintenanceWindowStart: String
    var maintenanceWindowEnd: String

    constructor(
        context: Context,
        applicationJson: JSONObject?,
        fromCache: Boolean
    ) {
        this.context = context

        // Time en caso de que no esté definido: una hora por defecto
        maintenanceWindowStart = ""
        maintenanceWindowEnd = ""
        var serviceSyncDate: Date = Date(DateUtils.getDateNow().time + (60 * 60 * 1000))

        applicationJson?.let {
            /*
                Guardo la configuración del coreApplication
             */

            CorePreferenceUtils.setConfigV2(context, applicationJson.toString())

            if (applicationJson.has(JSON_CONTENT_AVAILABLE)) {
                contentAvailable = applicationJson.getBoolean(JSON_CONTENT_AVAILABLE)
                CorePreferenceUtils.setConfigV2ContentAvailable(context, applicationJson.getBoolean(JSON_CONTENT_AVAILABLE))
            }
            // The four location settings are kept only on this object; in preferences they exist
            // solely inside the full JSON saved above.
            if (applicationJson.has(JSON_LOCATION_ACCURACY)) {
                locationAccuracy = applicationJson.getInt(JSON_LOCATION_ACCURACY)
            }
            if (applicationJson.has(JSON_LOCATION_DISTANCE)) {
                locationDistance = applicationJson.getInt(JSON_LOCATION_DISTANCE)
            }
            if (applicationJson.has(JSON_LOCATION_ENABLED)) {
                locationEnabled = applicationJson.getBoolean(JSON_LOCATION_ENABLED)
            }
            if (applicationJson.has(JSON_LOCATION_UPDATE_MINUTES)) {
                locationUpdateMinutes = applicationJson.getInt(JSON_LOCATION_UPDATE_MINUTES)
            }
            if (applicationJson.has(JSON_SERVICE_SYNC_TIME)) {
                serviceSyncTime = applicationJson.getInt(JSON_SERVICE_SYNC_TIME)

                // The 60L makes the product a Long: 1000 hours is 3,600,000,000 ms, which would
                // overflow Int arithmetic. A value of 2 sets the date two hours from now.
                serviceSyncDate = Date(System.currentTimeMillis() + (serviceSyncTime * 60L * 60 * 1000))

            }
            // Only a fresh response reschedules the sync; rebuilding from cache keeps the time
            // already saved. When the key is absent, the saved time is the one-hour default.
            if(!fromCache) {
                val serviceSyncTimeDate = DateUtils.getDateString(serviceSyncDate)
                Log.d("[IND]", "ServiceSyncTime defined on $serviceSyncTimeDate")
                CorePreferenceUtils.setConfigV2ServiceSyncTime(context, serviceSyncTimeDate)
            }

            // Once maintenanceWindow is present, it must contain both start and end as strings. A
            // missing end throws after start has already been saved.
            if (applicationJson.has(JSON_MAINTENANCE_WINDOW)) {
                val maintenanceWindow: JSONObject = applicationJson.getJSONObject(JSON_MAINTENANCE_WINDOW)
                val start = maintenanceWindow.getString(JSON_MAINTENANCE_WINDOW_START)
                maintenanceWindowStart = start
                CorePreferenceUtils.setMaintenanceStart(context, start)
                val end = maintenanceWindow.getString(JSON_MAINTENANCE_WINDOW_END)
                maintenanceWindowEnd = end
                CorePreferenceUtils.setMaintenanceEnd(context, end)
            }
            if (applicationJson.has(JSON_NETWORK_EVENTS_ENABLED)) {
                val enabled: Boolean = applicationJson.getBoolean(JSON_NETWORK_EVENTS_ENABLED)
                networkEventsEnabled = enabled
                CorePreferenceUtils.setNetworkEventsEnabled(context, enabled)
            }
            if (applicationJson.has(JSON_NETWORK_UPDATE_MINUTES)) {
                val networkUpdateMinutes: Int = applicationJson.getInt(JSON_NETWORK_UPDATE_MINUTES)
                this.networkUpdateMinutes = networkUpdateMinutes
                CorePreferenceUtils.setNetworkUpdateMinutes(context, networkUpdateMinutes)
            }
        }
    }

    companion object {
        const val JSON_LOCATION_ENABLED = "locationEnabled"
        const val JSON_LOCATION_DISTANCE = "locationDistance"
        const val JSON_LOCATION_UPDATE_MINUTES = "locationUpdateMinutes"
        const val JSON_SERVICE_SYNC_TIME = "serviceSyncTime"
        const val JSON_NETWORK_EVENTS_ENABLED = "networkEventsEnabled"
        const val JSON_NETWORK_UPDATE_MINUTES = "networkUpdateMinutes"
        const val JSON_LOCATION_ACCURACY = "locationAccuracy"
        const val JSON_CONTENT_AVAILABLE = "contentAvailable"
        const val JSON_MAINTENANCE_WINDOW = "maintenanceWindow"
        const val JSON_MAINTENANCE_WINDOW_START = "start"
        const val JSON_MAINTENANCE_WINDOW_END = "end"
    }
}
