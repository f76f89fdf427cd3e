/*
 * Handles Wi-Fi scan-result broadcasts. It fetches the WifiManager, reads EXTRA_RESULTS_UPDATED
 * and routes to a success or a failure handler, each of which reads the manager's current
 * scanResults.
 */
package com.oblazo.android.push.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager

internal class WifiReceiver: BroadcastReceiver() {

    private var wifiManager: WifiManager? = null


    override fun onReceive(context: Context?, intent: Intent?) {
        val applicationContext = context?.applicationContext
        val applicationSystemService = applicationContext?.getSystemService(Context.WIFI_SERVICE)
        // With a null context or no WIFI_SERVICE, this throws out of onReceive.
        applicationSystemService?.let { systemService ->
            wifiManager = systemService as WifiManager
            val success = intent?.getBooleanExtra(
                WifiManager.EXTRA_RESULTS_UPDATED,
                false
            )
            // A null intent gives a null flag and a missing extra gives false; both take the
            // failure path.
            if (intent == null || success == null || !success) {
                scanFailure()
            } else {
                scanSuccess()
            }
        } ?: throw NullPointerException("null cannot be cast to non-null type android.net.wifi.WifiManager")
    }

    private fun scanSuccess() {
        wifiManager?.scanResults
    }

    private fun scanFailure() {
        wifiManager?.let {manager ->
            manager.scanResults
        }
    }
}
