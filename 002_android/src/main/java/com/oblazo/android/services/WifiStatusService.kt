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
 * Service to get WiFi parameters and verifies when the WIFI status change.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class WifiStatusService : JobService() {
    private var wifiManager: WifiManager? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Sets an alarm to execute the WifiWakeLockReceiver
     * This alarm can trigger the send of a network event even if the device is on lock mode
     *
     * @param context Context of the application
     */
    private fun registerWifiAlarmService(context: Context) {
        val logger = Log("WifiStatusService", context)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, WifiWakeLockReceiver::class.java).setAction(
                WifiWakeLockReceiver.ACTION_NETWORK_ALARM)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each call to set
        // replaces the pending alarm instead of adding another.
        val pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, IntentUtils.getPendingIntentFlags(
            PendingIntent.FLAG_UPDATE_CURRENT))
        try {
            logger.d("WiFi Status Service->registerWifiAlarmService")
            // The interval is in minutes. For example, 15 gives 15 * 60 * 1000 = 900000 ms from
            // now.
            val alarmTime = PreferenceUtils.getNetworkUpdateMinutes(context)
            // alarmTime is in minutes
            alarmManager.set(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + alarmTime * 60 * 1000,
                    pendingIntent
            )
        } catch (e: NullPointerException) {
            logger.e(e.toString())
        }

    }

    /**
     * Called when the system stops the job
     *
     * @param params
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        networkCallback?.let {
            networkCallback = null
            (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                    .unregisterNetworkCallback(it)
        }
        // Returning true asks JobScheduler to reschedule the job when the system stops it.
        return true
    }

    /**
     * When the service starts get the WiFi data and pass it to WifiUtils
     *
     * @param params
     */
    override fun onStartJob(params: JobParameters?): Boolean {
        val context = applicationContext

        // Nothing is collected unless network events and the WiFi filter are both enabled and the
        // interval is positive. A zero interval would make the alarm fire at once.
        if (PreferenceUtils.getNetworkEventsEnabled(context) &&
                PreferenceUtils.getWifiFilterEnabled(context) &&
                PreferenceUtils.getNetworkUpdateMinutes(context) > 0) {

            //The logic is very different if the app have Android S or upper
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    //Create the NetworkRequest and set the callback
                    val networkRequest = NetworkRequest.Builder()
                            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                            .build()
                    val connectivityManager: ConnectivityManager =
                            context.getSystemService(ConnectivityManager::class.java) as ConnectivityManager
                    connectivityManager
                            .registerNetworkCallback(
                                    networkRequest,
                                    object : ConnectivityManager.NetworkCallback(
                                            FLAG_INCLUDE_LOCATION_INFO
                                    ) {
                                        override fun onCapabilitiesChanged(
                                                network: Network,
                                                networkCapabilities: NetworkCapabilities
                                        ) {
                                            try {
                                                super.onCapabilitiesChanged(
                                                    network, networkCapabilities
                                                )
                                                // A transportInfo that is not a WifiInfo throws
                                                // ClassCastException here. It is caught below and
                                                // only printed.
                                                val wifiInfo =
                                                        networkCapabilities.transportInfo as WifiInfo

                                                var ssid = wifiInfo.ssid
                                                if (ssid != null) {
                                                    // The platform wraps UTF-8 SSIDs in double quotes,
                                                    // so "Home" becomes Home before it is stored.
                                                    ssid = ssid.replace("\"", "")
                                                    val networkState = wifiInfo.supplicantState
                                                    WifiUtils.setWifiRequest(
                                                            context, ssid, networkState)
                                                }
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                            if (networkCallback === this) {
                                                networkCallback = null
                                                connectivityManager.unregisterNetworkCallback(this)
                                                jobFinished(params, false)
                                            }
                                        }
                                    }.also { networkCallback = it }
                            )
                    //Register the alarm to wake up the SO in case it's on lock
                    registerWifiAlarmService(context)
                } catch (e: Exception) {
                    networkCallback = null
                    e.printStackTrace()
                }
            } else {
                try {
                    val manager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    wifiManager = manager

                    //Get the info of the current WIFI conection
                    if (manager != null) {
                        if (manager.connectionInfo.ssid != null) {
                            var ssid = manager.connectionInfo.ssid
                            ssid = ssid.replace("\"", "")
                            val networkState = manager.connectionInfo.supplicantState

                            WifiUtils.setWifiRequest(context, ssid, networkState)

                        }
                        //Register the alarm to wake up the SO in case it's on lock
                        registerWifiAlarmService(context)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Returning true tells JobScheduler the work is still in progress, and the job holds until
        // jobFinished is called or the system stops it. That is only the case while the network
        // callback is waiting for a result.
        return networkCallback != null
    }
}
