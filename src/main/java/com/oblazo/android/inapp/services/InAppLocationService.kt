/*
 * Runs the same distance check as the location receiver, but as queued JobIntentService work on a
 * background thread using the application context. A fix becomes the new reference point only when
 * it lies at least the threshold distance from the stored one. Smaller moves are therefore
 * measured against an older point and can add up until together they pass the threshold.
 */
package com.oblazo.android.inapp.services

import android.content.Context
import android.content.Intent
import android.location.Location
import androidx.core.app.JobIntentService
import com.google.android.gms.location.LocationResult
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.Log

/**
 * Handles location updates and stores significant location changes.
 */
class InAppLocationService : JobIntentService() {

    /**
     * Any exception from extracting or storing the location is caught at the end and only printed.
     */
    override fun onHandleWork(intent: Intent) {
        try {
            val context: Context = applicationContext
            val log = Log(TAG, context)
            val action = intent.action
            if (ACTION_LOCATION_UPDATE == action) {
                val result = LocationResult.extractResult(intent)
                if (result != null) {
                    // A stored distance of 0 means 100 meters; with 0 stored, a 90 m move keeps
                    // the old point and a 120 m move replaces it.
                    val distance = if (CorePreferenceUtils.getLocationDistance(context) == 0) 100 else CorePreferenceUtils.getLocationDistance(context)
                    val oldLocation = Location("")
                    oldLocation.latitude = CorePreferenceUtils.getLocationLatitude(context).toDouble()
                    oldLocation.longitude = CorePreferenceUtils.getLocationLongitude(context).toDouble()
                    val currentLocation = result.lastLocation
                    if (currentLocation != null) {
                        if (currentLocation.distanceTo(oldLocation) >= distance) {
                            log.d("Latitude: ${currentLocation.latitude} Longitude: ${currentLocation.longitude}").writeLog()
                            CorePreferenceUtils.setLocationLatitude(context, currentLocation.latitude.toFloat())
                            CorePreferenceUtils.setLocationLongitude(context, currentLocation.longitude.toFloat())
                        } else {
                            log.d("Location change is not significant")
                        }
                    }
                }
            }
            CorePreferenceUtils.getLocationEnabled(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val TAG = "LocationService"
        const val ACTION_LOCATION_UPDATE = "LocationService.Action.LOCATION_UPDATE"
    }
}
