/*
 * Starts the in-app statistics service with extras copied from an incoming intent, and sets up
 * periodic location updates when the configuration allows. registerServices checks location
 * permission first. If it is granted, it calls registerLocationService; otherwise, from an
 * Activity, it only asks for permissions. registerLocationService uses isGoogleServicesEnabled to
 * choose between a Harmony helper loaded by reflection and the fused location client, which
 * delivers fixes to InAppLocationReceiver.
 */
package com.oblazo.android.inapp.Utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.commons.utils.Utils
import com.oblazo.android.inapp.InAppConfiguration
import com.oblazo.android.inapp.receivers.InAppLocationReceiver
import com.oblazo.android.inapp.services.StatisticInAppService
import java.lang.reflect.InvocationTargetException

/**
 * Utility class to register the differents services of InApp functionality.
 */
object ServiceUtils {

    private const val TAG = "[IND]InAppServiceUtils"


    /**
     * Forwards the statistic extras of the intent to StatisticInAppService.
     */
    fun registerInAppStatistics(context: Context, intent: Intent) {
        // Missing ID or version extras are passed on as 0, and EXTRA_INAPP may be null. The action
        // is copied only when present, so the service sees no key rather than a null one.
        val intentInAppStatistics = Intent(context, StatisticInAppService::class.java)
        intentInAppStatistics.putExtra(
            "StatisticInAppService.EXTRA_INAPP_ID",
            intent.getIntExtra("StatisticInAppService.EXTRA_INAPP_ID", 0)
        )
        if (intent.hasExtra("StatisticInAppService.EXTRA_ACTION")) {
            intentInAppStatistics.putExtra(
                "StatisticInAppService.EXTRA_ACTION",
                intent.getStringExtra("StatisticInAppService.EXTRA_ACTION")
            )
        }
        intentInAppStatistics.putExtra(
            "StatisticInAppService.EXTRA_INTENT_VERSION",
            intent.getIntExtra("StatisticInAppService.EXTRA_INTENT_VERSION", 0)
        )
        intentInAppStatistics.putExtra(
            "com.oblazo.android.EXTRA_INAPP",
            intent.getStringExtra("com.oblazo.android.EXTRA_INAPP")
        )
        context.startService(intentInAppStatistics)
    }


    /**
     * This method register the different services of InApps
     *
     * @param context
     * @param configuration
     */
    fun registerServices(context: Context, configuration: InAppConfiguration) {
        // Nothing is registered or requested when location is off in the configuration.
        if (configuration.locationEnabled) {
            //Check required Location permissions, else check if app is activity and can call to request permissions to app manifest
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                registerLocationService(context)
            } else if (context is Activity) {
                val permisos = ArrayList<String>()
                if (configuration.autoRequestPermissionLocation) {
                    permisos.add(Manifest.permission.ACCESS_FINE_LOCATION)
                }
                if (configuration.autoRequestPermissionTelephony) {
                    permisos.add(Manifest.permission.CALL_PHONE)
                }
                if (permisos.size > 0) {
                    ActivityCompat.requestPermissions(
                        context,
                        permisos.toTypedArray(),
                        50001
                    )
                }
            }
        }
    }

    /**
     * Method for register the LocationService
     *
     * @param context
     */
    @SuppressLint("MissingPermission")
    fun registerLocationService(context: Context?) {
        val log = Log(TAG, context)
        // Milliseconds from the stored minute setting; 15 minutes gives 900000.
        val interval = 60000L * CorePreferenceUtils.getLocationUpdateMinutes(context)
        // Harmony is used only when Play services are unavailable and Harmony is enabled in
        // preferences; every other case takes the fused branch.
        if (!isGoogleServicesEnabled(context) && CorePreferenceUtils.getHarmonyEnabled(context)) {
            try {
                val hmsServiceUtils =
                    Utils.isImplementedClass("com.oblazo.android.hms.utils.HMSServiceUtils")
                if (hmsServiceUtils != null) {
                    val registerLocationHarmonyService =
                        hmsServiceUtils.getDeclaredMethod("registerLocationHarmonyService", Context::class.java, Boolean::class.java)
                    // The method is looked up with (Context, Boolean) parameters and invoked with
                    // the Class object as receiver. Reflection failures are printed and not
                    // rethrown.
                    registerLocationHarmonyService.invoke(hmsServiceUtils, context, true)
                }else{
                    log.e("HMS is not implemented correctly: hmsServiceUtils is not found").writeLog()
                }
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        } else {
            var location: FusedLocationProviderClient? = null
            if (context != null) {
                location = LocationServices.getFusedLocationProviderClient(context)
            }
            // Interval, fastest interval and maximum wait share one value, so updates come no
            // faster than, and are batched no longer than, one interval.
            val locationRequest = LocationRequest()
            locationRequest.interval = interval
            locationRequest.fastestInterval = interval
            locationRequest.maxWaitTime = interval
            locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            val intent =
                Intent(context, InAppLocationReceiver::class.java).setAction("InAppLocationReceiver.Action.LOCATION_UPDATE")
            // From Android 12 a PendingIntent must declare mutability; mutable lets the location
            // service add the fix to the broadcast.
            var flags = PendingIntent.FLAG_UPDATE_CURRENT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags = flags or PendingIntent.FLAG_MUTABLE
            }
            // A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent each
            // call, so a new request replaces the earlier one rather than adding another.
            val backgroundReceiverLocationPI =
                PendingIntent.getBroadcast(
                    context,
                    50012,
                    intent,
                    flags
                )
            // A null context leaves no client, so no updates are requested.
            if (location != null) {
                location.requestLocationUpdates(locationRequest, backgroundReceiverLocationPI)
            }
        }
        log.d("LocationService registered to " + interval / 60000L + " minutes").writeLog()
    }

    fun isGoogleServicesEnabled(context: Context?): Boolean {
        // A null context, any exception, or any status other than SUCCESS counts as unavailable.
        if (context == null) return false
        return try {
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

}
