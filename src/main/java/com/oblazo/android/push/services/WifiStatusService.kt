/*
 * Reports the current WiFi network as a scheduled job and then sets a one-shot wake-up alarm. The
 * work runs only when network events and the WiFi filter are enabled and the update interval is
 * above zero. From Android S on, it registers a WiFi network callback that passes each SSID and
 * supplicant state to WifiUtils.setWifiRequest; on older versions it reads
 * WifiManager.connectionInfo once. In both branches, RTC_WAKEUP alarm broadcasts
 * WifiWakeLockReceiver.ACTION_NETWORK_ALARM after the configured number of minutes.
 */
package com.oblazo.android.push.services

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
import com.oblazo.android.push.receivers.WifiWakeLockReceiver
import com.oblazo.android.push.utils.PushPreferenceUtils
import com.oblazo.android.push.utils.WifiUtils

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class WifiStatusService : JobService() {

    private var wifiManager: WifiManager? = null

    companion object {
        /**
         * Kept in the companion so it outlives a single service instance, which lets the next job
         * run unregister the callback the previous run left active instead of stacking another
         * one.
         */
        private var networkCallback: ConnectivityManager.NetworkCallback? = null
    }

    private fun registerWifiAlarmService(context: Context) {
        val log = Log("WifiStatusService", context)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, WifiWakeLockReceiver::class.java)
            .setAction(WifiWakeLockReceiver.ACTION_NETWORK_ALARM)
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
        // each set replaces the pending alarm instead of adding a second one.
        val alarmIntent = PendingIntent.getBroadcast(context, 0, intent, IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT))
        try {
            log.d("WiFi Status Service->registerWifiAlarmService")
            // For example, an interval of 15 minutes gives now + 15 * 60 * 1000 = now + 900000 ms.
            val triggerTime = System.currentTimeMillis() + PushPreferenceUtils.getNetworkUpdateMinutes(context) * 60 * 1000
            alarmManager.set(
                AlarmManager.RTC_WAKEUP,
                triggerTime, alarmIntent
            )
        } catch (npe: NullPointerException) {
            log.e(npe.toString())
        }

    }

    /**
     * Returning true asks the system to reschedule the job if it is stopped early.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        return true
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        val context = this.applicationContext
        // An interval of zero or less skips all work, so no callback is registered and no alarm is
        // set.
        if (PushPreferenceUtils.getNetworkEventsEnabled(context) && PushPreferenceUtils.getWifiFilterEnabled(
                context
            ) && PushPreferenceUtils.getNetworkUpdateMinutes(
                context
            ) > 0
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    val networkRequest = NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .build()

                    val connectivityManager = context.getSystemService(ConnectivityManager::class.java) as ConnectivityManager
                    // The field is cleared before unregistering, so a failure in unregister does
                    // not leave a stale reference to be unregistered again.
                    networkCallback?.let {
                        networkCallback = null
                        connectivityManager.unregisterNetworkCallback(it)
                    }
                    connectivityManager.registerNetworkCallback(
                        networkRequest,
                        object : ConnectivityManager.NetworkCallback(ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO) {
                            override fun onCapabilitiesChanged(
                                network: Network,
                                networkCapabilities: NetworkCapabilities
                            ) {
                                try {
                                    super.onCapabilitiesChanged(network, networkCapabilities)
                                    // The cast throws if transportInfo is not a WifiInfo; the
                                    // catch below swallows it for that one update.
                                    val wifiInfo = networkCapabilities.transportInfo as WifiInfo
                                    val ssid = wifiInfo.ssid

                                    if (ssid != null) {
                                        // The platform reports the SSID wrapped in quotes, so
                                        // "\"Home\"" becomes Home; every quote character is
                                        // removed, including any inside the name.
                                        val newSsid = ssid.replace("\"", "")
                                        WifiUtils.setWifiRequest(
                                            context,
                                            newSsid,
                                            wifiInfo.supplicantState
                                        )
                                    }
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                            }
                        }.also { networkCallback = it }
                    )
                    registerWifiAlarmService(context)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                try {
                    this.wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    if (wifiManager!!.connectionInfo.ssid != null) {
                        val ssid = wifiManager!!.connectionInfo.ssid
                        val newSsid = ssid.replace("\"", "")
                        WifiUtils.setWifiRequest(
                            context,
                            newSsid,
                            wifiManager!!.connectionInfo.supplicantState
                        )
                    }
                    registerWifiAlarmService(context)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
        // Returning false marks the job finished at once, while the registered callback keeps
        // delivering updates.
        return false
    }
}
