/*
 * Holds the SDK settings with their defaults: keys, product data, location options, a maintenance
 * window, the log level and the device API endpoint. Subclasses decide how to refresh them.
 */
package com.oblazo.android.commons

import android.content.Context

import com.oblazo.android.commons.models.LogLevel

abstract class CoreConfiguration {
        var appKey: String? = null
        var productName: String? = null
        var productVersion: String? = null
        var defaultActivity: String? = null
        var autoRequestPermissionLocation = false
        var autoRequestPermissionTelephony = false
        var enabled = 0
        var locationEnabled = false
        var locationAccuracy = 0
        var locationDistance = 0
        var locationUpdateMinutes = 0
        /**
         * Defaults to 1.
         */
        var serviceSyncTime = 1
        /**
         * Window bounds are kept as "HH:mm" text.
         */
        var maintenanceStart = "01:00"
        var maintenanceEnd = "05:00"
        var logLevel = LogLevel.DEBUG
        var urlDeviceApi = Constants.DEVICE_API
        var avoidCypher = false

        /**
         * Each subclass chooses how to reload these fields from the given context.
         */
        abstract fun updateConfiguration(context: Context)
}
