/*
 * Runs as a JobService that acts only when network events and the Wi-Fi filter are enabled and the
 * update interval is positive. It then reports the current SSID and supplicant state through
 * WifiUtils.setWifiRequest and arms a one-shot alarm that fires WifiWakeLockReceiver after that
 * interval. On Android 12 and later it listens through a ConnectivityManager callback kept in the
 * companion object, so each run replaces the callback left by the previous one. Earlier versions
 * read WifiManager.connectionInfo once per run, and the job itself finishes synchronously.
 */
package com.oblazo.android.services

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import androidx.annotation.RequiresApi
import com.oblazo.android.commons.utils.IntentUtils
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.commons.utils.PreferenceUtils
import com.oblazo.android.receivers.WifiWakeLockReceiver
import com.oblazo.android.utils.WifiUtils

/**
 * Service to handle Wifi Status
 */
@RequiresApi(21)
class WifiStatusService : JobService() {

    private lateinit var wifiManager: WifiManager

    companion object {
        /**
         * Static so it outlives this service instance, letting the next run unregister it before
         * registering a new one.
         */
        private var networkCallback: ConnectivityManager.NetworkCallback? = null
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        // Returning true asks JobScheduler to reschedule the job if it is stopped early.
        return true
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        applicationContext.let { context ->
            if (PreferenceUtils.getNetworkEventsEnabled(context) && PreferenceUtils.getWifiFilterEnabled(
                    context
                ) &&
                PreferenceUtils.getNetworkUpdateMinutes(context) > 0
            ) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val request = with(NetworkRequest.Builder()) {
                        addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        build()
                    }
                    val connectivityManager = context.getSystemService(ConnectivityManager::class.java)!!
                    networkCallback?.let { connectivityManager.unregisterNetworkCallback(it) }
                    connectivityManager
                        .registerNetworkCallback(
                            request,
                            object : ConnectivityManager.NetworkCallback(ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO) {
                                override fun onCapabilitiesChanged(
                                    network: Network,
                                    networkCapabilities: NetworkCapabilities
                                ) {
                                    super.onCapabilitiesChanged(network, networkCapabilities)
                                    val wifiInformation = networkCapabilities.transportInfo as WifiInfo
                                    val ssid = wifiInformation.ssid
                                    if (ssid != null) {
                                        // Strips the quotes Android puts around UTF-8 SSIDs, so
                                        // "Home" in quotes becomes Home, the same form the older
                                        // branch produces.
                                        val cleanssid = ssid.replace("\"", "")
                                        WifiUtils.setWifiRequest(
                                            context,
                                            cleanssid,
                                            wifiInformation.supplicantState
                                        )
                                    }
                                }
                            }.also { networkCallback = it })
                    // The alarm is armed right after registering rather than inside the callback,
                    // so it fires even if capabilities never change.
                    registerWifiAlarmService(context)
                } else {
                    wifiManager =
                        context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    if (wifiManager.connectionInfo.ssid != null) {
                        val ssid = wifiManager.connectionInfo.ssid
                        val cleanssid = ssid.replace("\"", "")
                        val supplicantState = wifiManager.connectionInfo.supplicantState
                        WifiUtils.setWifiRequest(context, cleanssid, supplicantState)
                    }
                    registerWifiAlarmService(context)
                }
            }
        }
        // false marks the job finished at once; the registered callback and the alarm keep working
        // without it.
        return false
    }


    /**
     * Method to register the Alarm Service for the Wifi Periodic Task
     * @param context [Context]
     */
    private fun registerWifiAlarmService(context: Context) {
        val logs = Log(TAG, context)
        // Set the alarm here.
        val alarmManager = context.getSystemService(ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, WifiWakeLockReceiver::class.java)
            .setAction(WifiWakeLockReceiver.ACTION_NETWORK_ALARM)
        // A fixed request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every
        // call, so a new alarm replaces the pending one instead of adding another.
        val pIntent: PendingIntent = PendingIntent.getBroadcast(
            context, 0, intent,
            IntentUtils.getPendingIntentFlags(
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        )
        try {
            logs.d("WiFi Status Service->registerWifiAlarmService")
            val time = PreferenceUtils.getNetworkUpdateMinutes(context)

            // Minutes become milliseconds from now, for example 15 gives 900000 ms; set is
            // inexact, so the system may deliver it somewhat later.
            alarmManager.set(
                AlarmManager.RTC_WAKEUP,
                (System.currentTimeMillis() + time * 60 * 1000),
                pIntent
            )
        } catch (e: NullPointerException) {
            logs.e(e.toString())
        }
    }
}
