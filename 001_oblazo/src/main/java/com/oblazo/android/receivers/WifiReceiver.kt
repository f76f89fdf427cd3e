/*
 * Reacts to a Wi-Fi scan-results broadcast by looking up WifiManager from the application context
 * and choosing scanSuccess or scanFailure by the EXTRA_RESULTS_UPDATED flag.
 */
package com.oblazo.android.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager

class WifiReceiver : BroadcastReceiver() {

    private lateinit var wifiManager: WifiManager

    override fun onReceive(context: Context?, intent: Intent?) {
        wifiManager =
            context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val success = intent?.getBooleanExtra(
            WifiManager.EXTRA_RESULTS_UPDATED, false
        )

        // success is nullable, so a null intent or an absent extra falls through to scanFailure.
        if (success == true) {
            scanSuccess()
        } else {
            scanFailure()
        }
    }

    private fun scanSuccess() {
        wifiManager.scanResults
    }

    private fun scanFailure() {
        wifiManager.scanResults
    }
}
