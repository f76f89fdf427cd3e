/*
 * Shared constants: platform names, service endpoints, manifest metadata keys, an HMAC algorithm
 * name, request and service codes, and geofence and timing durations.
 */
package com.oblazo.android.commons

object Constants {
    const val PLATFORM_ANDROID = "android"
    const val PLATFORM_HARMONY = "harmony"
    const val PLATFORM_DEFAULT = PLATFORM_ANDROID
    const val DEVICE_API = "https://device-api.push-service.example/v1"
    const val DEVICE_API_V2 = "https://device-api.push-service.example/v2"
    const val DEV_DEVICE_API_V2 = "https://dev-device-api.push-service.example/v2"
    const val INAPP_API = "https://inapp-api.push-service.example/v1"
    const val INBOX_API = "https://inbox-api.push-service.example/v1"
    const val PROPERTY_COLOR = "oblazo.color"
    const val PROPERTY_ICON = "oblazo.icon"
    const val PROPERTY_ACTIVITY = "oblazo.activity"
    /**
     * Standard javax.crypto Mac algorithm name.
     */
    const val ALGORITHM_SHA_256 = "HmacSHA256"
    const val REQUEST_PERMISSION_CODE = 50001
    const val REQUEST_PUSH_PERMISSION_CODE = 50002
    const val SERVICE_STATISTIC_CODE = 50010
    const val SERVICE_NIGHT_CODE = 50011
    const val SERVICE_LOCATION_CODE = 50012
    const val GEOFENCE_RADIUS_IN_METERS = 150f
    /**
     * 24 h = 86,400,000 ms; the L suffix makes this a Long.
     */
    const val GEOFENCE_EXPIRATION_IN_MILLISECONDS = 24 * 60 * 60 * 1000L
    /**
     * 10 min = 600,000 ms, and 2 min = 120,000 ms on the next line.
     */
    const val GEOFENCE_DWELL_IN_MILLISECONDS = 10 * 60 * 1000
    const val GEOFENCE_RESPONSIVE_IN_MILISECONDS = 2 * 60 * 1000
    /**
     * 7 days = 604,800,000 ms, which still fits in an Int.
     */
    const val PUSH_REQUEST_TIMESTAMP = 7 * 24 * 60 * 60 * 1000
    const val TIMESTAMP = 10 * 60 * 1000
    const val SHARED_PREFERENCES_GOOGLE = "com.google.android.gms.appid"
    const val TOKEN = "token"
}
