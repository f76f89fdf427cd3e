/*
 * Holds package-level constants; TAG labels the logs of WifiStatusService.
 */
@file:JvmName("WifiStatusServiceKt")

package com.oblazo.android.services

const val TAG = "WifiStatusService"
const val ACTION_WIFI_STATUS = "action.WIFI_STATUS"
const val UNKNOWNSSID = "<unknown ssid>"
