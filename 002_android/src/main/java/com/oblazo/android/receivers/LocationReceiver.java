/*
 * Handles location-update broadcasts by sending a location event to the backend when the device
 * has moved far enough. It acts only when the intent is present, the stored app key validates and
 * a device id is stored. When Harmony is enabled, the intent goes to an HMS helper class looked up
 * by reflection. Otherwise the last location in the Play services result is compared with the
 * coordinates stored in preferences. A location event is posted only when the distance reaches the
 * threshold, and that location then becomes the new stored baseline.
 */
package com.oblazo.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;
import com.oblazo.android.api.Client;
import com.oblazo.android.api.requests.EventRequest;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.commons.utils.Utils;
import com.oblazo.android.utils.ParamsUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LocationReceiver extends BroadcastReceiver {

    /**
     * The constant TAG.
     */
    private static final String TAG = "LocationReceiver";

    /**
     * The constant ACTION_LOCATION_UPDATE.
     */
    public static final String ACTION_LOCATION_UPDATE = "LocationReceiver.Action.LOCATION_UPDATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log log = new Log(TAG, context);
        // If any of these three guards fails, the broadcast is dropped without a log entry.
        if (intent != null && ParamsUtils.INSTANCE.isValidated(PreferenceUtils.getAppKey(context)) && PreferenceUtils.getDeviceId(context) != null) {
            if (ACTION_LOCATION_UPDATE.equals(intent.getAction())) {
                if (PreferenceUtils.getHarmonyEnabled(context)) {
                    try {
                        Context finalContext = context;
                        Intent finalIntent = intent;
                        // HMS support is optional, so it is looked up by reflection
                        Class hmsServiceUtils = Utils.INSTANCE.isImplementedClass("com.oblazo.android.hms.utils.HMSServiceUtils");
                        if (hmsServiceUtils != null) {
                            Method locationHarmony = hmsServiceUtils.getDeclaredMethod("locationHarmony", Context.class, Intent.class);
                            // Any exception thrown inside locationHarmony arrives wrapped in
                            // InvocationTargetException and only produces a stack trace.
                            locationHarmony.invoke(hmsServiceUtils, finalContext, finalIntent);
                        } else {
                            log.e("HMS is not implemented correctly: hmsServiceUtils is not found").writeLog();
                        }
                    } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                        e.printStackTrace();
                    }
                } else {
                    LocationResult result;
                    // extractResult returns null when the intent carries no location result, and
                    // then nothing is sent or stored.
                    if ((result = LocationResult.extractResult(intent)) != null) {
                        // A stored distance of 0 means none is configured, so the threshold falls
                        // back to 100 metres; a stored 250 gives a threshold of 250.
                        int distance = 100;
                        if (PreferenceUtils.getLocationDistance(context) != 0) {
                            distance = PreferenceUtils.getLocationDistance(context);
                        }
                        // Only latitude and longitude are set on this location, so distanceTo
                        // measures the horizontal distance from the baseline.
                        Location savedLocation = new Location("");
                        savedLocation.setLatitude((double) PreferenceUtils.getLocationLatitude(context));
                        savedLocation.setLongitude((double) PreferenceUtils.getLocationLongitude(context));
                        Location location;
                        // With a threshold of 100, a move of 80 metres is logged as not
                        // significant and the baseline stays where it was.
                        if ((location = result.getLastLocation()).distanceTo(savedLocation) >= distance) {
                            log.d("Latitude: " + location.getLatitude() + " Longitude: " + location.getLongitude()).writeLog();
                            EventRequest eventRequest = new EventRequest(context);
                            eventRequest.setLocation(location.getLatitude(), location.getLongitude());
                            Client.postEventLocation(eventRequest);
                            // The baseline moves only when an event is sent, so steps that each
                            // stay below the threshold add up to an event.
                            PreferenceUtils.setLocationLatitude(context, (float) location.getLatitude());
                            // The baseline is stored as float, so the saved coordinates are
                            // rounded to float precision.
                            PreferenceUtils.setLocationLongitude(context, (float) location.getLongitude());
                        } else {
                            log.d("Location change is not significant").writeLog();
                        }
                    }
                }
                PreferenceUtils.getLocationEnabled(context);
            }
        }
    }
}
