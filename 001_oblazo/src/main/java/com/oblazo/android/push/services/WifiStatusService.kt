/*
 * Keeps the stored Wi-Fi connection state up to date and arms a wake-up alarm. The job only acts
 * when three push preferences allow it. On Android 12 and later it registers a Wi-Fi network
 * callback that passes the SSID and supplicant state from each capability change to
 * WifiUtils.setWifiRequest. Older versions read the current connection once and report it the same
 * way. Either path then sets a one-shot alarm that broadcasts to WifiWakeLockReceiver after the
 * configured number of minutes. The callback is kept in a companion field, so a later run
 * unregisters the previous callback before registering a new one.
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
internal class WifiStatusService : JobService() {
    /**
     * Set only on the pre-Android 12 path; the callback path never reads it.
     */
    private var wifiManager : WifiManager? = null

    companion object {
        /**
         * Static so it outlives this service instance; holds the last registered callback, or null
         * when none is registered.
         */
        private var wifiNetworkCallback: ConnectivityManager.NetworkCallback? = null
    }

    override fun onStartJob(js: JobParameters?): Boolean {

        val applicationContext = this.applicationContext

        // All three must hold or the job finishes doing nothing; a minute count of zero or less
        // disables both the Wi-Fi report and the alarm.
        if (PushPreferenceUtils.getNetworkEventsEnabled(applicationContext)
            && PushPreferenceUtils.getWifiFilterEnabled(applicationContext)
            && PushPreferenceUtils.getNetworkUpdateMinutes(applicationContext) > 0
        ) {
            // The NetworkCallback constructor that takes flags exists only from Android 12, which
            // is why this branch is gated on S.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    val networkRequestBuilder = NetworkRequest.Builder()
                    networkRequestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    val networkRequest = networkRequestBuilder.build()
                    val connectivityManager =
                        applicationContext.getSystemService(ConnectivityManager::class.java) as ConnectivityManager
                    // The field is cleared before unregistering, so a throw here leaves no stale
                    // reference; without this step each job run would stack another callback.
                    wifiNetworkCallback?.let {
                        wifiNetworkCallback = null
                        connectivityManager.unregisterNetworkCallback(it)
                    }
                    val networkCallback =
                        object : ConnectivityManager.NetworkCallback(
                            ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO
                        ) {
                            override fun onCapabilitiesChanged(
                                network: Network,
                                networkCapabilities: NetworkCapabilities
                            ) {
                                try {
                                    super.onCapabilitiesChanged(network, networkCapabilities)
                                    // A transportInfo that is null or not a WifiInfo makes this
                                    // cast throw; the catch below prints it and skips the update.
                                    val transportInfoImpl: WifiInfo =
                                        networkCapabilities.transportInfo as WifiInfo
                                    // Strips the quotes around the SSID, e.g. "Office" with quotes
                                    // becomes Office; a null SSID skips the update.
                                    val ssid =
                                        transportInfoImpl.ssid?.replace("\"", "")
                                    if (ssid != null) {
                                        WifiUtils.setWifiRequest(
                                            applicationContext, ssid,
                                            transportInfoImpl.supplicantState
                                        )
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    // The field is assigned only after registration succeeds, so a failed
                    // registration leaves it null.
                    connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
                    wifiNetworkCallback = networkCallback
                    // The alarm is armed only once the callback is registered; a failure in any
                    // earlier step skips it.
                    registerWifiAlarmService(applicationContext)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                try {
                    val applicationSystemService = applicationContext.getSystemService(WIFI_SERVICE)
                    applicationSystemService?.let { systemService ->
                        wifiManager = systemService as WifiManager
                        // Reads the connection once, at job time; later changes are not seen until
                        // the job runs again.
                        val ssid = wifiManager!!.connectionInfo.ssid?.replace("\"", "")
                        if (ssid != null) {
                            WifiUtils.setWifiRequest(
                                applicationContext, ssid,
                                wifiManager!!.connectionInfo.supplicantState
                            )
                        }
                        registerWifiAlarmService(applicationContext)
                    } ?: throw NullPointerException("null cannot be cast to non-null type android.net.wifi.WifiManager")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // False marks the job as finished; all work above runs synchronously.
        return false
    }

    /**
     * Returning true asks the scheduler to reschedule the job if the system stops it early.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        return true
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so each
     * call replaces the pending alarm instead of adding one. A missing AlarmManager throws outside
     * the try below; both callers sit inside onStartJob's catch blocks, which print it.
     */
    private fun registerWifiAlarmService(context: Context) {
        val log = Log(TAG, context)
        val applicationContext = context
        val applicationSystemService = applicationContext.getSystemService(Context.ALARM_SERVICE)

        applicationSystemService?.let { systemService ->
            val alarmMgr: AlarmManager = systemService as AlarmManager
            val intent = Intent(applicationContext, WifiWakeLockReceiver::class.java)
            intent.action = WifiWakeLockReceiver.ACTION_NETWORK_ALARM
            val pendingIntent = PendingIntent.getBroadcast(
                applicationContext, 0,
                intent, IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)
            )
            try {
                log.d("WiFi Status Service->registerWifiAlarmService")
                val networkUpdateMinutes =
                    PushPreferenceUtils.getNetworkUpdateMinutes(applicationContext)
                // Converts minutes to milliseconds against wall-clock time, e.g. 15 minutes gives
                // now + 900000 ms; RTC_WAKEUP wakes the device when it fires.
                alarmMgr.set(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + (networkUpdateMinutes * 60 * 1000), pendingIntent
                )
            } catch (exception: NullPointerException) {
                log.e(exception.toString())
            }
        } ?: throw NullPointerException("null cannot be cast to non-null type android.app.AlarmManager")
    }
}
