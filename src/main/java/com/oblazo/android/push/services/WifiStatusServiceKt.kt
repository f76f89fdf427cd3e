/*
 * Shared string constants for the Wi-Fi status service, compiled into WifiStatusServiceKt.
 */
@file:JvmName("WifiStatusServiceKt")

package com.oblazo.android.push.services

    const val TAG = "WifiStatusService"
    const val ACTION_WIFI_STATUS = "action.WIFI_STATUS"
    const val UNKNOWNSSID = "<unknown ssid>"
