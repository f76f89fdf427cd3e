/*
 * Wraps Huawei Mobile Services for push tokens and location updates. getHMSPushToken fetches a
 * token on a worker thread and reports through the BaseCallback. registerLocationHarmonyService
 * asks the fused location client to deliver updates as broadcasts to a receiver class resolved by
 * name. locationHarmony then handles those broadcast intents, keeping only moves far enough from
 * the coordinates stored in CorePreferenceUtils. Those stored coordinates are the state carried
 * between calls. For the main module, it forwards the location through sendLocationRequest, which
 * reaches the push module's classes by reflection.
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

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Helper methods for pushing services
 */

public class HMSServiceUtils {

    private static final String TAG = "[IND]HMSServiceUtils";

    /**
     * Gets the harmony registration token
     * @param context Context to use
     * @param callback Callback with the response of the operation
     */
    public static void getHMSPushToken(final Context context, final BaseCallback callback) {
        // The token is fetched on a new thread, so every callback, success or error, runs on that
        // worker thread rather than the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AGConnectOptions options = new AGConnectOptionsBuilder().build(context);
                    if (options != null) {
                        // The app id comes from the AGConnect configuration. A missing key leaves
                        // appId null and leads to the PUSH_FCM_REGISTRATION error below.
                        String appId = options.getString("client/app_id");
                        HmsInstanceId huaweiInstance = HmsInstanceId.getInstance(context);
                        if (huaweiInstance != null && appId != null) {
                            String token = huaweiInstance.getToken(appId, "HCM");
                            // A null or empty token still counts as success, so callers must
                            // handle onSuccess(null) as "no token yet".
                            if (!TextUtils.isEmpty(token)) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("token", token);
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
                } catch (Exception e) {
                    callback.onError(HMSErrorCode.PUSH_FCM_GET_INSTANCE.getErrorId(), "getHMSPushToken not huawei context ", e.getLocalizedMessage());
                }
            }
        }).start();
    }


    /**
     * Register intent to huawei api to receive location updates
     * @param context Context to use
     * @param isInApp In app module flag
     */
    public static void registerLocationHarmonyService(Context context, boolean isInApp){
        try {
            new Log(TAG, context);
            // The stored value is in minutes and is converted to milliseconds; for example, 15
            // minutes gives 900000 ms.
            long intervalSeconds = CorePreferenceUtils.getLocationUpdateMinutes(context) * 60000L;
            FusedLocationProviderClient mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
            LocationRequest mLocationRequest = new LocationRequest();
            // Interval, fastest interval and max wait are all set to the same value, so updates
            // are neither delivered faster nor batched beyond one period.
            mLocationRequest.setInterval(intervalSeconds);
            mLocationRequest.setFastestInterval(intervalSeconds);
            mLocationRequest.setMaxWaitTime(intervalSeconds);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            Intent intent;
            if(isInApp){
                // The receiver is looked up by name at runtime, so this module compiles without
                // depending on the in-app or push modules.
                Class<?> clazz = Utils.INSTANCE.isImplementedClass("com.oblazo.android.inapp.receivers.InAppLocationReceiver");
                intent = new Intent(context, clazz);
                intent.setAction("InAppLocationReceiver.Action.LOCATION_UPDATE");
            }else{
                Class<?> clazz = Utils.INSTANCE.isImplementedClass("com.oblazo.android.push.receivers.LocationReceiver");
                intent = new Intent(context, clazz);
                intent.setAction("LocationReceiver.Action.LOCATION_UPDATE");
            }
            // FLAG_UPDATE_CURRENT makes a repeated registration reuse the existing PendingIntent.
            // From Android 12, mutability must be declared, and mutable lets the location service
            // attach its result extras.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) flags |= PendingIntent.FLAG_MUTABLE;
            // Both modules use request code 50012, but their intents differ in component and
            // action, so each gets its own PendingIntent.
            PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 50012, intent, flags);
            mFusedLocationProviderClient.requestLocationUpdates(mLocationRequest, mPendingIntent);
        } catch (Exception e){
            // A failed registration is only printed; callers get no signal that updates will not
            // arrive.
            e.printStackTrace();
        }
    }

    /**
     * Analyze intent received to get location updates
     * @param context Context to use
     * @param intent Intent to analyze
     * @param isInApp In app module flag
     */
    public static void locationHarmony(Context context, Intent intent, boolean isInApp) {
        Location lastLocation;
        // extractResult gives null for intents without location data, and those intents are
        // silently ignored.
        LocationResult locationResult = LocationResult.extractResult(intent);
        Log log = new Log(TAG, context);
        if (locationResult != null) {
            // A stored distance of 0 is treated as unset and replaced by 100 metres.
            int minDistanceToUpdate = (CorePreferenceUtils.getLocationDistance(context) != 0) ? CorePreferenceUtils.getLocationDistance(context) : 100;
            // The provider name is irrelevant here; this Location only serves as the reference
            // point for distanceTo.
            Location oldLocation = new Location("");
            oldLocation.setLatitude(CorePreferenceUtils.getLocationLatitude(context));
            oldLocation.setLongitude(CorePreferenceUtils.getLocationLongitude(context));
            lastLocation = locationResult.getLastLocation();
            // For example, with a 100 m threshold, a fix 80 m from the stored point is logged as
            // not significant and the stored point is left unchanged.
            if (lastLocation.distanceTo(oldLocation) >= minDistanceToUpdate) {
                log.d("Latitude: " + lastLocation.getLatitude() + " Longitude: " + lastLocation.getLongitude()).writeLog();
                // The in-app module only updates the stored position and never sends it.
                if(!isInApp) {
                    HMSServiceUtils.sendLocationRequest(context, lastLocation);
                }
                // The stored position is updated only after a significant change, so distance is
                // measured from the last sent location. Casting to float also drops coordinate
                // precision.
                CorePreferenceUtils.setLocationLatitude(context, (float) lastLocation.getLatitude());
                CorePreferenceUtils.setLocationLongitude(context, (float) lastLocation.getLongitude());
            } else {
                log.d("Location change is not significant").writeLog();
            }
        }
    }

    /**
     * Method to send location to middleware. Main module only
     * @param context Context to use
     * @param location New location to send
     */
    private static void sendLocationRequest(Context context, Location location){
        Utils utils = Utils.INSTANCE;
        // EventRequest and Client belong to the push module and are reached by reflection; if the
        // request class is not available, nothing is sent.
        Class<?> clazzEventRequest = utils.isImplementedClass("com.oblazo.android.push.api.requests.EventRequest");
        if(clazzEventRequest != null) {
            try {
                Constructor<?> constructor = clazzEventRequest.getConstructor(Context.class);
                Object eventRequest = constructor.newInstance(context);

                // getDeclaredMethod only finds setLocation when it is declared on the runtime
                // class itself, not when it is inherited.
                Method method = eventRequest.getClass().getDeclaredMethod("setLocation", double.class, double.class);
                method.invoke(eventRequest, location.getLatitude(), location.getLongitude());

                Class<?> clazzClient = utils.isImplementedClass("com.oblazo.android.push.api.Client");
                if(clazzClient != null) {
                    method = clazzClient.getDeclaredMethod("postEventLocation", clazzEventRequest);
                    // The Class object is passed as the receiver, which only works because invoke
                    // ignores the receiver for static methods.
                    method.invoke(clazzClient, eventRequest);
                }
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
                // Any listed reflection failure switches the Harmony flag off in preferences.
                CorePreferenceUtils.setHarmonyEnabled(context, false);
            }
        }
    }

}
