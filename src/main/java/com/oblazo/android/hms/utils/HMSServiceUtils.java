/*
 * Wraps Huawei Mobile Services calls for push tokens and location updates. getHMSPushToken fetches
 * the push token on a new thread and reports to the callback. registerLocationHarmonyService asks
 * the fused location client to broadcast periodic fixes to a receiver class that it finds by name.
 * locationHarmony extracts a result from such an intent and keeps only fixes far enough from the
 * last stored position. In push mode it posts them through sendLocationRequest, which reaches the
 * push module's request and client classes by reflection; both location methods share the stored
 * latitude, longitude and distance preferences.
 */
package com.oblazo.android.hms.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.agconnect.AGConnectOptions;
import com.huawei.agconnect.AGConnectOptionsBuilder;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.location.FusedLocationProviderClient;
import com.huawei.hms.location.LocationRequest;
import com.huawei.hms.location.LocationResult;
import com.huawei.hms.location.LocationServices;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.Utils;
import com.oblazo.android.hms.models.HMSErrorCode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class HMSServiceUtils {

    private static final String TAG = "[IND]HMSServiceUtils";


    /**
     * The callback is invoked on the new worker thread, not the caller's. It gets a JSON object
     * with a "token" key, or null when the token is empty. It gets an error when the config or
     * instance is missing, or when any exception occurs.
     */
    public static void getHMSPushToken(final Context context, final BaseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    AGConnectOptions options;
                    if ((options = new AGConnectOptionsBuilder().build(context)) != null) {

                        // A null app id takes the same error branch as a missing HmsInstanceId.
                        String appId = options.getString("client/app_id");

                        HmsInstanceId instance;
                        if ((instance = HmsInstanceId.getInstance(context)) != null && appId != null) {

                            String token;
                            // getToken runs on the worker thread so the caller is not blocked
                            // while the token is requested with the "HCM" scope.
                            if (!TextUtils.isEmpty((token = instance.getToken(appId, "HCM")))) {
                                JSONObject jsonObject;
                                (jsonObject = new JSONObject()).put("token", token);
                                callback.onSuccess(jsonObject);
                            } else {
                                callback.onSuccess(null);
                            }
                        } else {
                            callback.onError(HMSErrorCode.PUSH_FCM_REGISTRATION.getErrorId(), "getHMSPushToken not huawei HmsInstanceId", null);
                        }
                    } else {

                        callback.onError(HMSErrorCode.PUSH_FCM_GET_INSTANCE.getErrorId(), "getHMSPushToken not huawei context", null);
                    }
                } catch (Exception ex) {
                    callback.onError(HMSErrorCode.PUSH_FCM_GET_INSTANCE.getErrorId(), "getHMSPushToken not huawei context ", ex.getLocalizedMessage());
                }
            }
        }).start();
    }

    /**
     * Registra el servicio de huawei harmony
     *
     * @param context context del sdk
     */
    public static void registerLocationHarmonyService(Context context, boolean isInApp) {
        try {
            Log log = new Log(TAG, context);

            //Convertimos los minutos en milisegundos
            long interval = CorePreferenceUtils.getLocationUpdateMinutes(context) * 60000L;
            // The stored value is in minutes, so 15 minutes becomes 900000 ms.
            FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
            LocationRequest locationRequest = new LocationRequest();
            // Interval, fastest interval and max wait time share one value, so fixes neither
            // arrive faster than it nor wait longer than one interval in a batch.
            locationRequest.setInterval(interval);
            locationRequest.setFastestInterval(interval);
            locationRequest.setMaxWaitTime(interval);
            locationRequest.setPriority(100);
            Intent intent;
            if (isInApp) {
                // The receiver class is resolved by name at run time, and the action string tells
                // the in-app receiver apart from the push receiver.
                intent = new Intent(context, Utils.INSTANCE.isImplementedClass("com.oblazo.android.inapp.receivers.InAppLocationReceiver"));
                intent.setAction("InAppLocationReceiver.Action.LOCATION_UPDATE");
            } else {
                intent = new Intent(context, Utils.INSTANCE.isImplementedClass("com.oblazo.android.push.receivers.LocationReceiver"));
                intent.setAction("LocationReceiver.Action.LOCATION_UPDATE");
            }
            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            // From Android 12, a PendingIntent must state its mutability. It is mutable here so
            // the location service can add the result extras to the broadcast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flag |= PendingIntent.FLAG_MUTABLE;
            }
            // With a fixed request code and FLAG_UPDATE_CURRENT, calling again for the same
            // receiver updates the existing PendingIntent instead of adding another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 50012, intent, flag);
            fusedLocationProviderClient.requestLocationUpdates(
                    locationRequest,
                    pendingIntent);

        } catch (Exception e) {
            // Failures are only printed; the caller gets no signal that registration failed.
            e.printStackTrace();
        }
    }

    public static void locationHarmony(Context context, Intent intent, boolean isInApp) {
        Log log = new Log(TAG, context);

        LocationResult result = LocationResult.extractResult(intent);
        // An intent without a location result is ignored.
        if (result != null) {

            // Example: a stored distance of 0 gives the 100 m default; a stored 250 gives 250 m.
            int distance = 100;
            //Obtenemos la distancia minima a la que se puede enviar la localizacion
            if (CorePreferenceUtils.getLocationDistance(context) != 0) {
                distance = CorePreferenceUtils.getLocationDistance(context);
            }
            Location lastLocation = new Location("");
            lastLocation.setLatitude(CorePreferenceUtils.getLocationLatitude(context));
            lastLocation.setLongitude(CorePreferenceUtils.getLocationLongitude(context));

            // Example with a 100 m threshold: a fix 120 m from the stored point is logged, sent
            // and stored. A fix 80 m away changes nothing, so the next fix is still measured from
            // the old point.
            Location location = result.getLastLocation();

            //Comprobamos la distancia  con la ultima posicion cogida
            if (location.distanceTo(lastLocation) >= distance) {
                log.d("Latitude: " + location.getLatitude() + " Longitude: " + location.getLongitude()).writeLog();
                // In in-app mode the fix is only stored, never posted.
                if (!isInApp) {
                    sendLocationRequest(context, location);
                }
                // The position is stored only after a significant fix, so small moves add up. It
                // is kept as floats, which loses some precision.
                CorePreferenceUtils.setLocationLatitude(context, (float) location.getLatitude());
                CorePreferenceUtils.setLocationLongitude(context, (float) location.getLongitude());
            } else {
                log.d("Location change is not significant").writeLog();
            }

        }
    }

    /**
     * Envio de la petición al servidor
     *
     * @param context
     * @param location location obtenida
     */
    private static void sendLocationRequest(Context context, Location location) {
        Class<?> classEventRequest;

        // If EventRequest cannot be found, nothing is sent and nothing is reported.
        if ((classEventRequest = Utils.INSTANCE.isImplementedClass("com.oblazo.android.push.api.requests.EventRequest")) != null) {
            try {
                Object requestEventLocation;
                // EventRequest needs a constructor that takes a Context and a setLocation(double,
                // double) method declared on that class.
                Method methodSetLocation = (requestEventLocation = classEventRequest.getConstructor(Context.class).newInstance(context)).getClass().getDeclaredMethod("setLocation", double.class, double.class);
                methodSetLocation.invoke(requestEventLocation, location.getLatitude(), location.getLongitude());

                Class<?> client;
                if ((client = Utils.INSTANCE.isImplementedClass("com.oblazo.android.push.api.Client")) != null) {
                    Method methodEventLocation = client.getDeclaredMethod("postEventLocation", classEventRequest);
                    // Method.invoke ignores the receiver argument only for static methods, so this
                    // call expects postEventLocation to be static.
                    methodEventLocation.invoke(client, requestEventLocation);
                }
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | InstantiationException e) {
                // A reflection failure of these kinds also turns the Harmony preference off.
                e.printStackTrace();
                //Desactivamos Harmony
                CorePreferenceUtils.setHarmonyEnabled(context, false);
            }

        }


    }
}
