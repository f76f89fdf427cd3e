/*
 * Huawei Mobile Services counterpart of the Google location registration: it requests periodic
 * high-accuracy updates at the stored period, delivered as broadcasts to LocationReceiver.
 */
package com.oblazo.android.utils;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.huawei.hms.location.FusedLocationProviderClient;
import com.huawei.hms.location.LocationRequest;
import com.huawei.hms.location.LocationServices;
import com.oblazo.android.commons.utils.IntentUtils;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.receivers.LocationReceiver;

public class ServiceUtilsHarmony {


    private static final String TAG = "[IND]ServiceUtilsHarmony";
    @SuppressLint("MissingPermission")
    public static void registerLocationHarmonyService(Context context)
    {

        // Any failure is printed and swallowed, so the caller gets no signal that updates did not
        // start.
        try {
            // Period in milliseconds, as in the Google path: minutes * 60 * 1000.
            final long time = PreferenceUtils.getLocationUpdateMinutes(context) * 60L * 1000;
            FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
            com.huawei.hms.location.LocationRequest request = new com.huawei.hms.location.LocationRequest();


            request.setInterval(time);
            request.setFastestInterval(time);
            request.setMaxWaitTime(time);
            request.setPriority(com.huawei.hms.location.LocationRequest.PRIORITY_HIGH_ACCURACY);

            Intent intent = new Intent(context, LocationReceiver.class);
            intent.setAction("LocationReceiver.Action.LOCATION_UPDATE");

            // Uses the same receiver, action and request code 50012 as the Google path, so
            // LocationReceiver gets both kinds of update alike; here the flags come from
            // IntentUtils.
            fusedLocationProviderClient.requestLocationUpdates(request,
                    PendingIntent.getBroadcast(context, 50012, intent, IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)));

        }catch (Exception ex)
        {
            ex.printStackTrace();

        }

    }
}
