/*
 * Schedules and cancels the SDK's background work: fused location updates sent to
 * LocationReceiver, alarms that wake WifiWakeLockReceiver, and a randomly timed NightService alarm
 * inside a daily maintenance window. registerServices is the entry point. It checks the parent
 * configuration, the runtime permission and stored preferences before calling the specific
 * registration methods. Location work goes to the Harmony variant only when Google Play services
 * are missing and Huawei Mobile Services are present. It also fetches push tokens from Firebase or
 * Huawei, reports each through a PushTokenCallback, and sends stored tokens to the backend via
 * Client.putDevice. Register and unregister calls must build matching PendingIntents (same
 * receiver, action and request code) so the platform treats them as one.
 */
package com.oblazo.android.utils;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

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
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.oblazo.android.Configuration;
import com.oblazo.android.api.Client;
import com.oblazo.android.api.requests.DeviceRequest;
import com.oblazo.android.callbacks.PushTokenCallback;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.Push;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.IntentUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.commons.utils.Validations;
import com.oblazo.android.receivers.LocationReceiver;
import com.oblazo.android.receivers.WifiWakeLockReceiver;
import com.oblazo.android.services.NightService;
import com.oblazo.android.services.StatisticService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Utils register and unregister own SDK services.
 */

public class ServiceUtils {


    private static final String TAG = "[IND]service";

    private static ArrayList<Geofence> mGeofenceList = new ArrayList<>();

    /**
     * Register all active needed services
     *
     * @param context Context
     */
    public static void registerServices(Context context, Configuration config, Configuration configParentProject) {
        Log log = new Log(TAG, context);
        //Night Service
        Intent repeatIntent = new Intent(context, NightService.class);
        @SuppressLint("WrongConstant")
        PendingIntent sender = PendingIntent.getService(context, 50011, repeatIntent, IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_NO_CREATE));
        // The parent project's configuration decides whether location runs at all; the caller's
        // own config only decides which permissions are requested automatically.
        if (configParentProject.isLocationEnabled()) {
            if (ContextCompat.checkSelfPermission(context, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                registerLocationService(context);
            } else {
                //Only for foreground context
                if (context instanceof Activity && config != null) {
                    List<String> permissions = new ArrayList<>();
                    if (config.isAutoRequestPermissionLocation())
                        permissions.add(permission.ACCESS_FINE_LOCATION);
                    if (config.isAutoRequestPermissionTelephony())
                        permissions.add(permission.CALL_PHONE);
                    // The Activity gets request code 50001 back in its permission result; no
                    // dialog is shown when neither auto-request flag is set.
                    if (permissions.size() > 0)
                        ActivityCompat.requestPermissions((Activity) context,
                                permissions.toArray(new String[permissions.size()]),
                                50001);
                }
            }
        }


        // Wi-Fi alarms are scheduled only when all of these hold: the parent config enables
        // network events, the update period is positive, a WifiManager exists, and both the stored
        // Wi-Fi filter flag and the network-events flag are true.
        if (configParentProject.isNetworkEventsEnabled()) {
            if (PreferenceUtils.getNetworkUpdateMinutes(context) > 0) {
                WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (mWifiManager != null) {
                    if (PreferenceUtils.getWifiFilterEnabled(context)) {
                        if (PreferenceUtils.getNetworkEventsEnabled(context)) {
                            registerWifiAlarmService(context);
                        }
                    }
                }
            }
        } else {
            // When the parent config disables network events, the stored flag is cleared too, so
            // later preference checks also see them as off.
            PreferenceUtils.setNetworkEventsEnabled(context, false);
        }
    }

    /**
     * Schedules a one-shot wake-up alarm for the current time, so WifiWakeLockReceiver gets
     * ACTION_NETWORK_ALARM almost at once. It uses request code 0 with FLAG_UPDATE_CURRENT, so a
     * repeated call replaces the pending alarm instead of adding a second one.
     */
    private static void registerWifiAlarmService(Context context) {
        Log log = new Log(TAG, context);
        AlarmManager alarmManager;
        PendingIntent pendingIntent;

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, WifiWakeLockReceiver.class);
        intent.setAction(WifiWakeLockReceiver.ACTION_NETWORK_ALARM);
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        try {
            log.d("Service Utils->registerWifiAlarmService");
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pendingIntent);
        } catch (NullPointerException npe) {
            log.e(npe.toString());
        }
    }

    /**
     * Starts periodic location updates at the stored period, delivered as broadcasts to
     * LocationReceiver, and logs that period.
     */
    @SuppressLint("MissingPermission")
    public static void registerLocationService(Context context) {

        Log log = new Log(TAG, context);
        // Converts stored minutes to milliseconds: 15 minutes gives 15 * 60 * 1000 = 900000 ms.
        final long time = PreferenceUtils.getLocationUpdateMinutes(context) * 60L * 1000;
        // The Harmony path runs only when Google Play services are unavailable and Huawei Mobile
        // Services are available; every other case, including when neither is available, uses the
        // Google client.
        if(!ServiceUtils.isGoogleServicesEnabled(context) && ServiceUtils.isHarmonyEnabled(context))
        {
            ServiceUtilsHarmony.registerLocationHarmonyService(context);
        }else{

            FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
            com.google.android.gms.location.LocationRequest request = new  com.google.android.gms.location.LocationRequest();

            // Interval, fastest interval and max wait all equal the period, so updates are neither
            // delivered faster than it nor batched beyond it.
            request.setInterval(time);
            request.setFastestInterval(time);
            request.setMaxWaitTime(time);
            request.setPriority(com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY);

            Intent intent = new Intent(context, LocationReceiver.class);
            intent.setAction("LocationReceiver.Action.LOCATION_UPDATE");

            // On Android 12 and later a PendingIntent needs an explicit mutability flag; it is
            // made mutable so the location result can be added to the broadcast intent. Request
            // code 50012 and the action must match those in unregisterLocationService.
            fusedLocationProviderClient.requestLocationUpdates(request,
                    PendingIntent.getBroadcast(context, 50012, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Converts back to minutes for the log: 900000 / 60 / 1000 = 15.
        log.d("LocationService registered to " + time / 60 / 1000 + " minutes").writeLog();
    }

    /**
     * Rebuilds the same PendingIntent as registerLocationService (receiver, action, request code
     * 50012) so the provider recognises that registration and removes it. Only the Google client
     * is used here.
     */
    public static void unregisterLocationService(Context context) {
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);

        Intent intent = new Intent(context, LocationReceiver.class);
        intent.setAction("LocationReceiver.Action.LOCATION_UPDATE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 50012, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

        fusedLocationProviderClient.removeLocationUpdates(pendingIntent);
    }

    /**
     * Holds the Calendar of the most recently scheduled NightService run; each
     * registerNightService call overwrites it.
     */
    private static Calendar cal_nightService = null;

    /**
     * Schedules one exact wake-up alarm that starts NightService at a random moment inside the
     * configured maintenance window, syncTime days from now. Start and end are split on ':' into
     * hour and minute, in UTC.
     */
    public static void registerNightService(Context context, Configuration config) {
        Log log = new Log(TAG, context);
        Intent repeatIntent;
        int syncTime = config.getServiceSyncTime();
        String msStart = config.getMaintenanceStart();
        String msEnd = config.getMaintenanceEnd();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        repeatIntent = new Intent(context, NightService.class);
        PendingIntent sender = null;
        // From API 26 background service starts are restricted, so there the alarm starts
        // NightService as a foreground service. Request code 50011 with FLAG_UPDATE_CURRENT
        // replaces any earlier night alarm.
        if (Build.VERSION.SDK_INT < 26) {
            sender = PendingIntent.getService(context, 50011, repeatIntent, IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            sender = PendingIntent.getForegroundService(context, 50011, repeatIntent, IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Pick a random moment inside the maintenance window, syncTime days ahead
        String[] maintenanceStart = msStart.split(":");
        String[] maintenanceEnd = msEnd.split(":");
        // Only hour and minute are set, so seconds and milliseconds keep their current values;
        // begin and end fall on the same date.
        Calendar cal_begin = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal_begin.setTimeInMillis(System.currentTimeMillis());
        cal_begin.add(Calendar.DATE, syncTime);
        cal_begin.set(Calendar.HOUR_OF_DAY, Integer.valueOf(maintenanceStart[0]));
        cal_begin.set(Calendar.MINUTE, Integer.valueOf(maintenanceStart[1]));
        Calendar cal_end = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal_end.setTimeInMillis(System.currentTimeMillis());
        cal_end.add(Calendar.DATE, syncTime);
        cal_end.set(Calendar.HOUR_OF_DAY, Integer.valueOf(maintenanceEnd[0]));
        cal_end.set(Calendar.MINUTE, Integer.valueOf(maintenanceEnd[1]));
        long time_begin = cal_begin.getTimeInMillis();
        long time_end = cal_end.getTimeInMillis();
        // Example: start "23:00" and end "02:00" give a span of -21 h, which the midnight rule
        // below turns into 3 h.
        long time_end_begin = time_end - time_begin;
        // A window that crosses midnight ends on the following day.
        if (time_end_begin < 0)
            time_end_begin += 24L * 60 * 60 * 1000;
        Random random = new Random(System.currentTimeMillis());
        // The remainder lies strictly between -span and span, so its absolute value is in [0,
        // span), and adding begin + 1 puts the alarm in (begin, begin + span]. With begin at 23:00
        // and a 3 h span, the alarm falls from just after 23:00 up to 02:00.
        long time_random = Math.abs(random.nextLong() % time_end_begin);
        time_random += time_begin + 1;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time_random);
        cal_nightService = calendar;

        if (alarmManager != null) {
            // From API 19 set is inexact, so setExact keeps the alarm inside the window.
            if (Build.VERSION.SDK_INT < 19) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
            }
            // A fixed US locale keeps day and month names in the log independent of the device
            // language.
            log.d("NightService registered to " + new SimpleDateFormat("EE MMM dd HH:mm:ss zzz yyyy", Locale.US).format(calendar.getTime())).writeLog();
        }
    }

    /**
     * Build the broadcast new push intent and send it
     *
     * @param context Context
     * @param push    Push
     */
    public static void newPush(Context context, Push push) {
        // Announces a received push to this app's own components only: setPackage limits delivery
        // to this package, and the action is prefixed with the package name. The push travels in
        // its toString form under EXTRA_PUSH.
        Intent intent = new Intent();
        intent.setAction(context.getPackageName() + ".action.PUSH_RECEIVED");
        intent.setPackage(context.getPackageName());
        intent.putExtra("com.oblazo.android.EXTRA_PUSH", push.toString());
        context.sendBroadcast(intent);
    }

    /**
     * Store push token and update the device with it
     *
     * @param context   Context
     * @param pushToken String
     */
    public static void registerPushToken(final Context context, final String pushToken) {
        final Log log = new Log(TAG, context);
        // Nothing happens for a null token, or for a stored device id that is null, empty or the
        // literal string "null".
        if (pushToken != null && PreferenceUtils.getDeviceId(context) != null
                && !(PreferenceUtils.getDeviceId(context).equals("null"))
                && !(PreferenceUtils.getDeviceId(context).equals(""))) {
            // The token is stored before validation, so it is kept even when the device id format
            // check below fails and no request is sent.
            PreferenceUtils.setPushToken(context, pushToken);
            DeviceRequest request = new DeviceRequest(context);
            if (request.getDevice() != null && Validations.isDeviceIdFormat(request.getDevice().getDeviceId())) {
                // On success this app's receivers get REGISTER_PUSH_TOKEN with the token as
                // EXTRA_TEXT; on failure the error is only logged.
                Client.putDevice(request, new BaseCallback() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        Intent intent = new Intent();
                        intent.setAction(context.getPackageName() + ".action.REGISTER_PUSH_TOKEN");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra(Intent.EXTRA_TEXT, pushToken);
                        context.sendBroadcast(intent);
                    }

                    @Override
                    public void onFail(com.oblazo.android.commons.models.Error error) {
                        log.e(error).writeLog();
                    }
                });
            } else {
                log.w("deviceId has not correct format: " + (request.getDevice() != null ? request.getDevice().getDeviceId() : "")).writeLog();
            }
        }
    }

    /**
     * Only a SUCCESS status counts. Any other status, such as an update being required, and any
     * exception give false.
     */
    public static boolean isGoogleServicesEnabled(Context _context) {
        try {
            int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(_context);
            if (result == ConnectionResult.SUCCESS)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Nullable
    public static  void  getPushToken(Context context, PushTokenCallback callback)
    {
        Log log = new Log(TAG, context);
        try {
            PreferenceUtils.getSenderId(context);
            // A failed task reaches both listeners; only the failure listener reports it, as 1702,
            // while a cancelled task is reported as 1701.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (!task.isSuccessful()) {
                        log.w("Fetching FCM registration token failed" + task.getException());
                        if (task.isCanceled())
                            callback.onError(ErrorUtils.INSTANCE.pushError(1701, "Fetching FCM registration token failed" + task.getException()));
                        return;
                    }
                    // Reached only for a successful task, so getResult does not throw here.
                    callback.onSuccess(task.getResult());
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    callback.onError(ErrorUtils.INSTANCE.pushError(1702, e.getLocalizedMessage()));

                }
            });
        } catch (Exception ex) {
            // Only exceptions raised while setting up the task, not failures of the task itself,
            // arrive here, synchronously, as 1703.
            callback.onError(ErrorUtils.INSTANCE.pushError(1703, ex.getLocalizedMessage()));
        }
    }

    /**
     * Same rule as isGoogleServicesEnabled, for Huawei Mobile Services: only SUCCESS gives true,
     * and exceptions give false.
     */
    public static boolean isHarmonyEnabled(Context context)
    {
        try {
            int result = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context);
            if (result == com.huawei.hms.api.ConnectionResult.SUCCESS)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * HmsInstanceId.getToken is a blocking call, so it runs on a new thread, and the callback is
     * invoked on that worker thread rather than the caller's. The app id is read from the
     * AGConnect configuration under client/app_id.
     */
    public static void getHMSPushToken(Context context, PushTokenCallback callback)
    {
        new Thread() {
            @Override
            public void run() {
                try {

                    AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(context);
                    if (config != null) {
                        String appId = config.getString("client/app_id");
                        HmsInstanceId instance = HmsInstanceId.getInstance(context);
                        if (instance != null) {
                            String token = instance.getToken(appId, "HCM");
                            // An empty token is reported as a successful null rather than as an
                            // error, so callers must handle onSuccess(null).
                            if (!TextUtils.isEmpty(token)) {
                                callback.onSuccess(token);
                            } else {
                                callback.onSuccess(null);
                            }
                        } else {
                            callback.onError(ErrorUtils.INSTANCE.pushError(17101, "getHMSPushToken not huawei HmsInstanceId"));
                        }
                    } else {
                        callback.onError(ErrorUtils.INSTANCE.pushError(17102, "getHMSPushToken not huawei context"));
                    }

                } catch (Exception ex) {
                    // Error codes: 17101 for a missing instance, 17102 for a missing config, and
                    // 17103 for any exception, including one thrown by getToken.
                    callback.onError(ErrorUtils.INSTANCE.pushError(17103, ex.getLocalizedMessage()));
                }
            }
        }.start();
    }

    /**
     * Schedules a repeating wake-up alarm to WifiWakeLockReceiver with the given action, first
     * firing now and then every triggerTime milliseconds. It shares request code 0 with
     * registerWifiAlarmService; because PendingIntents also differ by action, the two replace each
     * other only when action is ACTION_NETWORK_ALARM.
     */
    public static void registerAlarmService(Context context, String action, long triggerTime) {
        Log log = new Log(TAG, context);
        AlarmManager alarmManager;
        PendingIntent pendingIntent;

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, WifiWakeLockReceiver.class);
        intent.setAction(action);
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        try {
            log.d("Service Utils->registerAlarmService");
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), triggerTime, pendingIntent);
        } catch (NullPointerException npe) {
            log.e(npe.toString());
        }
    }

    /**
     * Copies the six statistic extras from the incoming intent into an explicit StatisticService
     * intent and starts that service. Missing int extras become 0 and missing string extras become
     * null.
     */
    public static void registerStatistics(Context context, Intent statisticIntent) {
        Intent statistic = new Intent(context, StatisticService.class);
        statistic.putExtra("StatisticService.EXTRA_APP_KEY", statisticIntent.getStringExtra("StatisticService.EXTRA_APP_KEY"));
        statistic.putExtra("StatisticService.EXTRA_PUSH_ID", statisticIntent.getIntExtra("StatisticService.EXTRA_PUSH_ID", 0));
        statistic.putExtra("StatisticService.EXTRA_SENDING_ID", statisticIntent.getStringExtra("StatisticService.EXTRA_SENDING_ID"));
        statistic.putExtra("StatisticService.EXTRA_JOURNEY_STATE_ID", statisticIntent.getIntExtra("StatisticService.EXTRA_JOURNEY_STATE_ID", 0));
        statistic.putExtra("StatisticService.EXTRA_CLICKED_BUTTON", statisticIntent.getIntExtra("StatisticService.EXTRA_CLICKED_BUTTON", 0));
        statistic.putExtra("StatisticService.EXTRA_ACTION_TOPICS", statisticIntent.getStringExtra("StatisticService.EXTRA_ACTION_TOPICS"));

        context.startService(statistic);
    }
}
