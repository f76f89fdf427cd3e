/*
 * Handles location broadcasts once the app key and device id are in place. It either passes the
 * intent to the optional HMS helper or reads a fused location result itself. In the second path it
 * compares the newest fix with the stored latitude and longitude, logs whether the move reached
 * the distance threshold, and writes the new coordinates back either way.
 */
package com.oblazo.android.inapp.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import com.google.android.gms.location.LocationResult
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.CoreValidations
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.commons.utils.Utils
import java.lang.reflect.InvocationTargetException

/**
 * Receives location updates and stores the last known location.
 */
class InAppLocationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val log = Log(TAG, context)
        // Returns without doing anything when there is no intent, the stored app key fails
        // validation or no device id is stored.
        if (intent == null || !CoreValidations.isValidated(CorePreferenceUtils.getAppKey(context)) || CorePreferenceUtils.getDeviceId(context)==null) {
            return
        }
        val action = intent.action
        if (ACTION_LOCATION_UPDATE == action) {
            // With Harmony enabled, the intent goes to locationHarmony on the HMS helper with true
            // as the third argument, and the Google result path below is skipped.
            if (CorePreferenceUtils.getHarmonyEnabled(context)) {
                try {
                    // HMS support is optional, so it is looked up by reflection
                    val hmsServiceUtils =
                        Utils.isImplementedClass("com.oblazo.android.hms.utils.HMSServiceUtils")
                    if (hmsServiceUtils != null) {
                        hmsServiceUtils.getDeclaredMethod(
                            "locationHarmony",
                            Context::class.java,
                            Intent::class.java,
                            Boolean::class.java
                        ).invoke(hmsServiceUtils, context, intent, true)
                    } else {
                        log.e("HMS is not implemented correctly: hmsServiceUtils is not found")
                            .writeLog()
                    }
                } catch (e: NoSuchMethodException) {
                    // Only these three reflection exceptions are caught; each is printed and
                    // handling of this update ends there, while any other exception leaves
                    // onReceive.
                    e.printStackTrace()
                } catch (e: InvocationTargetException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
            } else {
                val result = LocationResult.extractResult(intent)
                if (result != null) {
                    // A stored distance of 0 selects 100; distanceTo measures in meters, so with 0
                    // stored, a fix 150 m from the saved point is logged with its coordinates,
                    // while one 40 m away logs that the change is not significant.
                    var distance = if (CorePreferenceUtils.getLocationDistance(context) == 0) 100 else CorePreferenceUtils.getLocationDistance(context)
                    val oldLocation = Location("")
                    oldLocation.latitude = CorePreferenceUtils.getLocationLatitude(context).toDouble()
                    oldLocation.longitude = CorePreferenceUtils.getLocationLongitude(context).toDouble()
                    val currentLocation = result.lastLocation
                    if (currentLocation != null) {
                        if (currentLocation.distanceTo(oldLocation) >= distance) {
                            log.d("Latitude: ${currentLocation.latitude} Longitude: ${currentLocation.longitude}").writeLog()
                        } else {
                            log.d("Location change is not significant").writeLog()
                        }
                        // Saved whether or not the move reached the threshold, so the next
                        // comparison is always against the latest fix.
                        CorePreferenceUtils.setLocationLatitude(context, currentLocation.latitude.toFloat())
                        CorePreferenceUtils.setLocationLongitude(context, currentLocation.longitude.toFloat())
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "InAppLocationReceiver"
        /**
         * Only intents with exactly this action do any work; any other action falls through
         * untouched.
         */
        const val ACTION_LOCATION_UPDATE = "InAppLocationReceiver.Action.LOCATION_UPDATE"

    }

}
