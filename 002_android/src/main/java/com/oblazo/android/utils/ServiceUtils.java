/*
 * Registers the library's background work and push plumbing. registerServices asks an Activity for
 * notification and location permissions, then starts location updates and a one-shot Wi-Fi alarm
 * when configuration and stored preferences allow. Location updates go to a reflectively loaded
 * Harmony helper or to the fused provider, which delivers to LocationReceiver through a
 * PendingIntent that unregisterLocationService rebuilds with the same action and request code
 * 50012. registerNightService schedules NightService at a random moment in the maintenance window
 * and keeps it in a static field; the push methods fetch the Firebase token, upload it with the
 * device record and announce results by package-scoped broadcasts.
 */
package com.oblazo.android.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.oblazo.android.Configuration;
import com.oblazo.android.api.Client;
import com.oblazo.android.api.requests.DeviceRequest;
import com.oblazo.android.callbacks.DeviceCallback;
import com.oblazo.android.callbacks.PushTokenCallback;
import com.oblazo.android.commons.models.Push;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.IntentUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.commons.utils.Utils;
import com.oblazo.android.commons.utils.Validations;
import com.oblazo.android.models.Device;
import com.oblazo.android.receivers.LocationReceiver;
import com.oblazo.android.receivers.WifiWakeLockReceiver;
import com.oblazo.android.services.NightService;
import com.oblazo.android.services.StatisticService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * Utility class that registers oblazo services (Push update, Location, Network timer...)
 */
public class ServiceUtils {

    private static final String TAG = "[IND]service";

    private static ArrayList<Geofence> mGeofenceList = new ArrayList<>();

    /**
     * Last scheduled execution time of the night service
     */
    private static Calendar cal_nightService = null;

    /**
     * Register all services
     *
     * @param context       Context
     * @param configuration configuration object
     */
    public static void registerServices(Context context, Configuration configuration, Configuration oblazoConfiguration) {

        Log log = new Log(TAG, context);

        Intent serviceIntent = new Intent(context, NightService.class);
        // Request code 50011 and the NightService intent match registerNightService, so this
        // refers to the same PendingIntent; FLAG_NO_CREATE is the base flag, asking for a lookup
        // without creating one.
        PendingIntent pendingIntent = PendingIntent.getService(context, 50011, serviceIntent, IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_NO_CREATE));

        //Android >= 13 (Tiramisu)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //needs POST_NOTIFICATIONS
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                    && context instanceof Activity) {
                //request the permission
                ArrayList<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.POST_NOTIFICATIONS);
                // Request code 50002 lets the Activity tell this notification permission result
                // apart from the location request, which uses 50001; without an Activity no prompt
                // is shown.
                ActivityCompat.requestPermissions((Activity) context, permissions.toArray(new String[permissions.size()]), 50002);
            }
        }

        //start location service
        if (oblazoConfiguration.isLocationEnabled()) {
            //check if we have permission to access location
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                //enable Location Receiver
                ServiceUtils.registerLocationService(context);
            } else {
                // Permissions can only be requested from an Activity, so with any other Context
                // location stays unregistered until this runs again with permission granted.
                if (context instanceof Activity) {
                    if (configuration != null) {
                        //request permissions
                        ArrayList<String> permissions = new ArrayList<>();
                        if (configuration.isAutoRequestPermissionLocation()) {
                            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        }
                        if (configuration.isAutoRequestPermissionTelephony()) {
                            permissions.add(Manifest.permission.CALL_PHONE);
                        }
                        // CALL_PHONE rides along with the location request when its flag is set;
                        // if neither configuration flag is set the list stays empty and nothing is
                        // requested.
                        if (permissions.size() > 0) {
                            ActivityCompat.requestPermissions((Activity) context, permissions.toArray(new String[permissions.size()]), 50001);
                        }
                    }

                }
            }
        }

        //set network events
        if (oblazoConfiguration.isNetworkEventsEnabled()) {
            // A Wi-Fi alarm is scheduled only if all four hold: a positive network update
            // interval, an available WifiManager, the Wi-Fi filter preference and the stored
            // network events flag.
            if (PreferenceUtils.getNetworkUpdateMinutes(context) > 0) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    if (PreferenceUtils.getWifiFilterEnabled(context)) {
                        if (PreferenceUtils.getNetworkEventsEnabled(context)) {
                            //wifi detection is enabled
                            registerWifiAlarmService(context);
                        }
                    }
                }
            }
        } else {
            // This branch only sets the stored preference to false; no alarm is cancelled here.
            PreferenceUtils.setNetworkEventsEnabled(context, false);
        }
    }

    /**
     * Register a timer for Wi-Fi detection
     *
     * @param context Context
     */
    private static void registerWifiAlarmService(Context context) {
        Log log = new Log(TAG, context);
        String action = WifiWakeLockReceiver.ACTION_NETWORK_ALARM;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, WifiWakeLockReceiver.class);
        intent.setAction(action);
        // Receiver and request code 0 match registerAlarmService, so for the same action both
        // produce an equal PendingIntent and each new alarm replaces the other.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        try {
            log.d("Service Utils->registerWifiAlarmService");
            // A trigger time of now makes the one-shot alarm fire right away, waking the device if
            // it is asleep.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pendingIntent);
        } catch (NullPointerException e) {
            log.e(e.toString());
        }
    }

    /**
     * Register LocationService
     *
     * @param context Context
     */
    @SuppressLint("MissingPermission")
    public static void registerLocationService(Context context) {

        Log log = new Log(TAG, context);

        // Stored minutes become milliseconds in long arithmetic, so 15 gives 900000.
        long nextUpdate = PreferenceUtils.getLocationUpdateMinutes(context) * 60000L;

        // The Harmony path is taken only when Play Services is unavailable and the Harmony
        // preference is on; in every other case, including no Play Services with Harmony off, the
        // fused provider is used.
        if (!ServiceUtils.isGoogleServicesEnabled(context) && PreferenceUtils.getHarmonyEnabled(context)) {
            try {
                // Loading the helper by name through reflection avoids a compile-time reference to
                // the Harmony class; a null class is logged instead of invoked.
                Class hmsServiceUtils = Utils.INSTANCE.isImplementedClass("com.oblazo.android.hms.utils.HMSServiceUtils");
                if (hmsServiceUtils != null) {
                    Method hmsServiceUtilsMethod = hmsServiceUtils.getDeclaredMethod("registerLocationHarmonyService", Context.class);
                    hmsServiceUtilsMethod.invoke(hmsServiceUtils, context);
                } else {
                    log.e("HMS is not implemented correctly: hmsServiceUtils is not found").writeLog();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                log.e("HMS location service could not be registered: " + e).writeLog();
                // Returning here skips the registered log line below.
                return;
            } catch (InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
                log.e("HMS location service could not be registered: " + e).writeLog();
                return;
            }
        } else {

            FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
            LocationRequest mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(nextUpdate);
            mLocationRequest.setFastestInterval(nextUpdate);
            mLocationRequest.setMaxWaitTime(nextUpdate);
            // Interval, fastest interval and maximum wait all equal nextUpdate, so updates arrive
            // about once per period, and a max wait equal to the interval means no batching.
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            Intent intent = new Intent(context, LocationReceiver.class);
            // This action and request code 50012 must match unregisterLocationService, since
            // PendingIntent equality compares component, action and request code, not extras or
            // flags.
            intent.setAction("LocationReceiver.Action.LOCATION_UPDATE");
            //create pending intent
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From Android 12 every PendingIntent must declare its mutability, so
                // FLAG_IMMUTABLE is added on S and later.
                flags = flags | PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pendingLocationIntent = PendingIntent.getBroadcast(context, 50012, intent, flags);
            //call locationServiceClient

            mFusedLocationClient.requestLocationUpdates(mLocationRequest, pendingLocationIntent);

        }
        // Dividing by 60000 turns milliseconds back into minutes, 900000 giving 15.
        log.d("LocationService registered to " + nextUpdate / (1000 * 60) + " minutes").writeLog();
    }

    /**
     * Unregister LocationService
     *
     * @param context Context
     */
    public static void unregisterLocationService(Context context) {
        FusedLocationProviderClient mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);

        Intent intent = new Intent(context, LocationReceiver.class);
        intent.setAction("LocationReceiver.Action.LOCATION_UPDATE");
        // Rebuilding the same receiver, action and request code 50012 yields a PendingIntent equal
        // to the registered one, which is what removeLocationUpdates needs to find it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 50012, intent, IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));


        mFusedLocationProviderClient.removeLocationUpdates(pendingIntent);
    }

    /**
     * Register night service
     *
     * @param context Context
     */
    public static void registerNightService(Context context, Configuration configuration) {
        Log log = new Log(TAG, context);

        // days moves the window that many days ahead, so 0 targets today's window and 1
        // tomorrow's; an instant already past makes the alarm fire at once.
        int days = configuration.getServiceSyncTime();
        String maintenanceStart = configuration.getMaintenanceStart();
        String maintenanceEnd = configuration.getMaintenanceEnd();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent serviceIntent = new Intent(context, NightService.class);

        PendingIntent pendingIntent = null;
        // Below Android 8 a plain service PendingIntent is used; from 8 on, background service
        // starts are limited, so a foreground-service PendingIntent is used. Both use request code
        // 50011, so rescheduling targets the same PendingIntent and the new alarm replaces the
        // earlier one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            pendingIntent = PendingIntent.getService(context, 50011, serviceIntent, IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        } else    //Foreground services
        {
            pendingIntent = PendingIntent.getForegroundService(context, 50011, serviceIntent, IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        }
        //parse dates
        String[] split_start = maintenanceStart.split(":");
        // Times are split into hours and minutes; an entry without a colon or with non-numeric
        // parts throws from the parsing below, which nothing here catches.
        String[] split_end = maintenanceEnd.split(":");

        //init calendar objects
        Calendar cal_start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal_start.setTimeInMillis(System.currentTimeMillis());
        cal_start.add(Calendar.DAY_OF_MONTH, days);
        cal_start.set(Calendar.HOUR_OF_DAY, Integer.valueOf(split_start[0]));
        // Seconds and milliseconds keep their current values: at 10:30:15 UTC with days 1 and
        // start 02:00, the start becomes 02:00:15 UTC tomorrow.
        cal_start.set(Calendar.MINUTE, Integer.valueOf(split_start[1]));

        Calendar cal_end = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal_end.setTimeInMillis(System.currentTimeMillis());
        cal_end.add(Calendar.DAY_OF_MONTH, days);
        cal_end.set(Calendar.HOUR_OF_DAY, Integer.valueOf(split_end[0]));
        cal_end.set(Calendar.MINUTE, Integer.valueOf(split_end[1]));

        //get timestamps
        long timestamp_start = cal_start.getTimeInMillis();
        long timestamp_end = cal_end.getTimeInMillis();

        //create random time
        Random rand = new Random(System.currentTimeMillis());
        // The random value reduced modulo the window length places the run in [start, end): for
        // 02:00 to 04:00 the length is 7200000 ms, and an offset of 1800000 gives 02:30. The end
        // must fall after the start on the same day; equal times make the modulo divide by zero.
        long timestamp_random = timestamp_start + (Math.abs(rand.nextLong()) % (timestamp_end - timestamp_start));

        //get calendar from timestamp
        Calendar calendar_execution = Calendar.getInstance();
        // The extra millisecond only nudges the instant; the default-zone calendar changes how the
        // time is shown in the log, not the UTC moment.
        calendar_execution.setTimeInMillis(timestamp_random + 1);

        // Stored in the shared static field so the last scheduled instant is kept after this
        // returns.
        cal_nightService = calendar_execution;

        if (alarmManager != null) {
            //set the timer
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // From KitKat set() may be deferred, so setExact is used there to hit the chosen
                // instant.
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar_execution.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar_execution.getTimeInMillis(), pendingIntent);
            }
            // The log shows the time in the device's default zone, formatted with US locale names.
            log.d("NightService registered to " + new SimpleDateFormat("EE MMM dd HH:mm:ss zzz yyyy", Locale.US).format(calendar_execution.getTime())).writeLog();
        }
    }

    /**
     * Send broadcast Intent with push message
     *
     * @param context Context
     */
    public static void newPush(Context context, Push push) {
        Intent sendIntent = new Intent();
        // setPackage limits delivery to this app's own receivers; the action is prefixed with the
        // package name and the push travels as its toString text.
        sendIntent.setAction(context.getPackageName() + ".action.PUSH_RECEIVED");
        sendIntent.setPackage(context.getPackageName());
        sendIntent.putExtra("com.oblazo.android.EXTRA_PUSH", push.toString());
        context.sendBroadcast(sendIntent);
    }

    /**
     * Register push token
     *
     * @param context Context
     */
    public static void registerPushToken(final Context context, final String pushToken, int platformId) {
        final Log log = new Log(TAG, context);
        if (pushToken != null) {
            try {
                // The token is only saved and sent when a stored device id exists and is neither
                // the text null nor empty; otherwise the call does nothing.
                if (PreferenceUtils.getDeviceId(context) != null && !PreferenceUtils.getDeviceId(context).equals("null") && !PreferenceUtils.getDeviceId(context).equals("")) {
                    // Saved before the upload, so the token stays stored even if putDevice later
                    // fails.
                    PreferenceUtils.setPushToken(context, pushToken);
                    DeviceRequest request = new DeviceRequest(context);
                    // A device id in the wrong format is logged as a warning and nothing is sent.
                    if (request.getDevice() != null && Validations.isDeviceIdFormat(request.getDevice().getDeviceId())) {
                        // putDevice runs asynchronously; on success the token is rebroadcast to
                        // this app in EXTRA_TEXT, on failure the error is logged.
                        Client.putDevice(request, platformId, new DeviceCallback(context) {
                            @Override
                            public void onSuccess(Device device) {
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(context.getPackageName() + ".action.REGISTER_PUSH_TOKEN");
                                sendIntent.setPackage(context.getPackageName());
                                sendIntent.putExtra(Intent.EXTRA_TEXT, pushToken);
                                context.sendBroadcast(sendIntent);
                            }

                            @Override
                            public void onFail(com.oblazo.android.commons.models.Error error) {
                                log.e(error).writeLog();
                            }
                        });
                    } else {
                        log.w("deviceId has not correct format: " + ((request.getDevice() != null) ? request.getDevice().getDeviceId() : "")).writeLog();
                    }
                }
            } catch (Exception e) {
                // Any exception here is printed and swallowed; callers get no failure signal.
                e.printStackTrace();
            }
        }
    }

    /**
     * Only ConnectionResult.SUCCESS counts; any other status, such as a required update, and any
     * exception give false.
     */
    public static boolean isGoogleServicesEnabled(Context context) {
        try {
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            int result = googleAPI.isGooglePlayServicesAvailable(context);
            if (result == ConnectionResult.SUCCESS) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Get push token
     *
     * @param context  Context
     * @param callback PushTokenCallback
     */
    @Nullable
    public static void getPushToken(Context context, PushTokenCallback callback) {
        Log log = new Log(TAG, context);
        try {
            PreferenceUtils.getSenderId(context);
            // The token arrives asynchronously, so callback is invoked from the task listeners
            // rather than from this call.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            if (!task.isSuccessful()) {
                                log.w("Fetching FCM registration token failed" + task.getException());
                                // A failed task reaches both this listener and the failure
                                // listener, so one failure can produce onError with 1701 and again
                                // with 1702; 1703 covers exceptions thrown synchronously.
                                callback.onError(ErrorUtils.INSTANCE.pushError(1701, "Fetching FCM registration token failed" + task.getException()));
                            } else {
                                // A successful task with a null token calls neither callback
                                // method.
                                if (task.getResult() != null)
                                    callback.onSuccess(task.getResult());
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    callback.onError(ErrorUtils.INSTANCE.pushError(1702, e.getLocalizedMessage()));
                }
            });
        } catch (Exception error) {
            callback.onError(ErrorUtils.INSTANCE.pushError(1703, error.getLocalizedMessage()));
        }
    }

    /**
     * Register a repeating timer that broadcasts the given action
     *
     * @param context Context
     */
    public static void registerAlarmService(Context context, String action, long miliseconds) {
        Log log = new Log(TAG, context);


        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, WifiWakeLockReceiver.class);
        intent.setAction(action);
        // Same receiver and request code 0 as registerWifiAlarmService, so a matching action
        // replaces that one-shot alarm with this repeating one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        try {
            log.d("Service Utils->registerAlarmService");
            // The first firing is now, then every miliseconds; from KitKat repeating alarms are
            // inexact, so firings may drift. A null AlarmManager is caught and logged below.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), miliseconds, pendingIntent);
        } catch (NullPointerException e) {
            log.e(e.toString());
        }
    }


    public static void registerStatistics(Context context, Intent intent) {
        Intent statisticIntent = new Intent(context, StatisticService.class);
        // Each listed extra is copied from the incoming intent; missing string extras pass on as
        // null and missing int extras as 0.
        statisticIntent.putExtra("StatisticService.EXTRA_APP_KEY", intent.getStringExtra("StatisticService.EXTRA_APP_KEY"));
        statisticIntent.putExtra("StatisticService.EXTRA_PUSH_ID", intent.getIntExtra("StatisticService.EXTRA_PUSH_ID", 0));
        statisticIntent.putExtra("StatisticService.EXTRA_SENDING_ID", intent.getStringExtra("StatisticService.EXTRA_SENDING_ID"));
        statisticIntent.putExtra("StatisticService.EXTRA_CAMPAIGN_ID", intent.getStringExtra("StatisticService.EXTRA_CAMPAIGN_ID"));
        statisticIntent.putExtra("StatisticService.EXTRA_JOURNEY_STATE_ID", intent.getIntExtra("StatisticService.EXTRA_JOURNEY_STATE_ID", 0));
        statisticIntent.putExtra("StatisticService.EXTRA_CLICKED_BUTTON", intent.getIntExtra("StatisticService.EXTRA_CLICKED_BUTTON", 0));
        statisticIntent.putExtra("StatisticService.EXTRA_ACTION_TOPICS", intent.getStringExtra("StatisticService.EXTRA_ACTION_TOPICS"));
        context.startService(statisticIntent);
    }
}
