/*
 * Static helpers that set up the push SDK's background work and token handling. registerServices
 * reads the caller's configuration, the merged app configuration and stored push preferences to
 * decide three things: which runtime permissions to request in one batch, whether to start
 * location updates or a Wi-Fi alarm, and whether a night-sync alarm must be scheduled. Location
 * updates go through the fused provider, or through an HMS helper found by reflection.
 * registerNightService picks a random moment inside the configured UTC maintenance window and
 * keeps it in cal_nightService. Other methods fetch the Firebase token, register it with the
 * backend, broadcast push events inside the app's own package and start the statistics service.
 */
package com.oblazo.android.push.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.IntentUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.Utils;
import com.oblazo.android.push.Configuration;
import com.oblazo.android.push.api.Client;
import com.oblazo.android.push.api.requests.DeviceRequest;
import com.oblazo.android.push.callbacks.DeviceCallback;
import com.oblazo.android.push.callbacks.PushTokenCallback;
import com.oblazo.android.push.models.Device;
import com.oblazo.android.push.models.Push;
import com.oblazo.android.push.models.PushErrorCode;
import com.oblazo.android.push.receivers.LocationReceiver;
import com.oblazo.android.push.receivers.WifiWakeLockReceiver;
import com.oblazo.android.push.services.NightService;
import com.oblazo.android.push.services.StatisticService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * Service registration
 */
public class ServiceUtils {

    /**
     * Tag passed to every Log instance created in this class.
     */
    private static final String TAG = "[IND]service";
    /// ArrayList to save the geofences
    private static ArrayList<Geofence> mGeofenceList = new ArrayList<>();
    /// Time the night service was last scheduled for
    private static Calendar cal_nightService = null;

    /**
     * Services initializing
     *
     * @param context                   context of Application
     * @param extConfiguration          Configuration of the user inside the app
     * @param mergedAppConfiguration    Configuration of the app configuration merged with the user configuration
     */
    public static void registerServices(Context context, Configuration extConfiguration, Configuration mergedAppConfiguration) {
        Log log = new Log(TAG, context);

        /// Looks up the night service pending intent without creating it
        Intent nightService = new Intent(context, NightService.class);
        // FLAG_NO_CREATE makes this return null when no matching PendingIntent exists yet. It is
        // only a lookup, so request code 50011 and the NightService intent are the same ones
        // registerNightService uses to arm the alarm.
        PendingIntent pendingIntent = PendingIntent.getService(context, 50011, nightService, IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_NO_CREATE));
        // Permissions gathered by the push and location branches below are requested together in a
        // single dialog call further down.
        ArrayList<String> permissions = new ArrayList<>();
        // && binds tighter than ||, so this asks for the notification permission when auto-request
        // is on and either the stored push state is -1, or it is 0 while system notifications are
        // enabled. The else branch lowers a stored 1 to 0 once the system has notifications turned
        // off, so the preference follows the system setting.
        if (extConfiguration != null && extConfiguration.getAutoRequestPushPermission()
                && (PushPreferenceUtils.Companion.getPushEnabled(context) == -1
                    || PushPreferenceUtils.Companion.getPushEnabled(context) == 0
                        && NotificationManagerCompat.from(context).areNotificationsEnabled())) {
            // POST_NOTIFICATIONS is a runtime permission only from API 33, so nothing is added on
            // older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                int result = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS);
                if (result != PackageManager.PERMISSION_GRANTED)
                    permissions.add(Manifest.permission.POST_NOTIFICATIONS);
            }
        } else {
            if(PushPreferenceUtils.Companion.getPushEnabled(context) == 1 && !NotificationManagerCompat.from(context).areNotificationsEnabled())
                PushPreferenceUtils.Companion.setPushEnabled(context, 0);
        }
        // If fine location is already granted, updates start at once. Otherwise permissions are
        // only queued when the context is an Activity and a caller configuration exists.
        // CALL_PHONE is queued only in that same case, so it is never asked for while location is
        // disabled or already granted.
        if (mergedAppConfiguration.isLocationEnabled()) {
            int result = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            if (result == PackageManager.PERMISSION_GRANTED)
                registerLocationService(context);
            else if (context instanceof Activity && extConfiguration != null) {
                if (extConfiguration.getAutoRequestPermissionLocation()) {
                    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                if (extConfiguration.getAutoRequestPermissionTelephony()) {
                    permissions.add(Manifest.permission.CALL_PHONE);
                }
            }
        }
        // Request code 50001 is shared with checkPushPermission. The result is delivered to the
        // Activity's onRequestPermissionsResult, not back to this class.
        if (permissions.size() > 0 && context instanceof Activity)
            ActivityCompat.requestPermissions((Activity) context, permissions.toArray(new String[permissions.size()]), 50001);
        if (mergedAppConfiguration.isNetworkEventsEnabled()) {
            // The Wi-Fi alarm starts only when the update interval is positive, a Wi-Fi service
            // exists, and both the filter and network-event preferences are on.
            if (PushPreferenceUtils.Companion.getNetworkUpdateMinutes(context) > 0
                    && context.getApplicationContext().getSystemService(Context.WIFI_SERVICE) != null
                    && PushPreferenceUtils.Companion.getWifiFilterEnabled(context)
                    && PushPreferenceUtils.Companion.getNetworkEventsEnabled(context)) {
                // Register wifi intent service to wifi wake lock receiver.
                registerWifiAlarmService(context);
            }
        }else{
            // A merged configuration with network events off also turns the stored preference off,
            // so later reads of that preference see false.
            PushPreferenceUtils.Companion.setNetworkEventsEnabled(context, false);
        }
        // The night sync is scheduled when no NightService alarm exists yet.
        if (pendingIntent == null) {
            registerNightService(context, mergedAppConfiguration);
        }
    }

    /**
     * Does nothing below API 33, where no notification permission has to be requested.
     */
    public static void checkPushPermission(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS, 50001);
    }

    public static void checkSelfPermission(Context context, String permission, int requestCode) {
        Log log = new Log(TAG, context);
        try {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                ArrayList<String> permissions = new ArrayList<>();
                permissions.add(permission);
                // The cast needs an Activity. Any other context throws ClassCastException, which
                // the catch below only logs.
                ActivityCompat.requestPermissions((Activity) context, permissions.toArray(new String[permissions.size()]), requestCode);
            } else {
                log.d(permission+" is granted").writeLog();
            }
        } catch (Exception e) {
            log.e(e.getLocalizedMessage()).writeLog();
        }
    }

    /**
     * Arms a one-shot RTC_WAKEUP alarm for the current time, so the receiver fires almost at once.
     * It shares request code 0 and the WifiWakeLockReceiver class with registerAlarmService. A
     * PendingIntent with the same action therefore matches, and the newer alarm replaces the
     * earlier one.
     */
    private static void registerWifiAlarmService(Context context) {
        Log log = new Log(TAG, context);
        AlarmManager alarmManager;
        Intent intentWifi;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        intentWifi = new Intent(context, WifiWakeLockReceiver.class);
        intentWifi.setAction(WifiWakeLockReceiver.ACTION_NETWORK_ALARM);

        PendingIntent pendingIntentWifi = PendingIntent.getBroadcast(context, 0, intentWifi, IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));

        try {
            log.d("Service Utils->registerWifiAlarmService").writeLog();
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                    pendingIntentWifi);
        } catch (NullPointerException e) {
            log.e(e.toString());
        }
    }

    /**
     * Lint's permission check is suppressed here. Callers must hold ACCESS_FINE_LOCATION first, as
     * registerServices checks before it calls.
     */
    @SuppressLint("MissingPermission")
    public static void registerLocationService(Context context){
        Log log = new Log(TAG, context);
        long ms60seconds = 60 * 1000;
        // The stored interval in minutes becomes milliseconds, e.g. 15 minutes gives 15 * 60000 =
        // 900000 ms. The log line at the end divides it back to minutes.
        long interval = (ms60seconds) * CorePreferenceUtils.getLocationUpdateMinutes(context);
        // The HMS path runs only when Play services report unavailable and the Harmony preference
        // is on. Every other case uses the fused provider.
        if(!ServiceUtils.isGoogleServicesEnabled(context)
                && CorePreferenceUtils.getHarmonyEnabled(context)){
            try {
                // The HMS helper is looked up by name at run time, so this module needs no
                // compile-time dependency on it. If the class is absent, only an error is logged.
                Class hmsServiceUtils = Utils.INSTANCE.isImplementedClass("com.oblazo.android.hms.utils.HMSServiceUtils");
                if(hmsServiceUtils!=null){
                    Method initial_location = hmsServiceUtils.getDeclaredMethod("registerLocationHarmonyService", Context.class, boolean.class);
                    initial_location.invoke(hmsServiceUtils, context, false);
                }else{
                    log.e("HMS is not implemented correctly: hmsServiceUtils is not found").writeLog();
                }
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                // A reflection failure returns early, so the "registered" message below is not
                // logged.
                e.printStackTrace();
                return;
            }
        }else{
            FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
            LocationRequest locationRequest = getLocationRequest(interval);
            fusedLocationProviderClient.requestLocationUpdates(locationRequest, getLocationPendingIntent(context));
        }

        log.d("LocationService registered to " + (interval/ms60seconds) + " minutes").writeLog();
    }

    private static LocationRequest getLocationRequest(long interval){
        // The interval serves both as the desired update rate and as the maximum batching delay. A
        // minimum distance of 0 delivers updates even when the device has not moved.
        LocationRequest.Builder locationRequestBuilder = new LocationRequest.Builder(interval);
        locationRequestBuilder.setMinUpdateDistanceMeters(0);
        locationRequestBuilder.setMaxUpdateDelayMillis(interval);
        locationRequestBuilder.setPriority(Priority.PRIORITY_HIGH_ACCURACY);
        return locationRequestBuilder.build();
    }

    /**
     * The broadcast that location updates are delivered to. Registration and removal both use it,
     * since removal matches the PendingIntent by request code and intent.
     */
    private static PendingIntent getLocationPendingIntent(Context context) {
        Intent locationReceiver = new Intent(context, LocationReceiver.class);
        locationReceiver.setAction("LocationReceiver.Action.LOCATION_UPDATE");

        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From API 31 a PendingIntent must declare its mutability. Location services add the
        // location results to this intent, so it is made mutable.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingIntentFlags = pendingIntentFlags | PendingIntent.FLAG_MUTABLE;
        return PendingIntent.getBroadcast(context, 50012, locationReceiver, pendingIntentFlags);
    }

    /**
     * Acts only on the fused provider client, using the same request code and intent as
     * registration so the updates match.
     */
    public static void unregisterLocationService(Context context) {
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        fusedLocationProviderClient.removeLocationUpdates(getLocationPendingIntent(context));
    }

    /**
     * Arms the NightService alarm at a random moment inside the maintenance window,
     * mServiceSyncTime days from now.
     */
    public static void registerNightService(Context context, Configuration configuration){
        final int mServiceSyncTime = configuration.getServiceSyncTime();
        final String mMaintenanceStart = configuration.getMaintenanceStart();
        final String mMaintenanceEnd = configuration.getMaintenanceEnd();
        final Log log = new Log(TAG, context);
        AlarmManager alarmManager;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent nightService = new Intent(context, NightService.class);
        PendingIntent pendingIntent = null;
        // From API 26 a background app cannot start a plain service from an alarm, so a
        // foreground-service PendingIntent is used there. Request code 50011 matches the lookup in
        // registerServices.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O){
            pendingIntent = PendingIntent.getService(context, 50011, nightService, IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        }else{
            pendingIntent = PendingIntent.getForegroundService(context, 50011, nightService, IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        }
        /// Pick a random time inside the maintenance window, mServiceSyncTime days from now (UTC).
        ///  Get start and end values.
        final String startString = mMaintenanceStart;
        // The maintenance times are expected as "HH:mm". A missing minute part throws
        // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
        // Neither is caught in this method.
        final String[] starttime = startString.split(":");
        final String endString = mMaintenanceEnd;
        final String[] endtime = endString.split(":");
        // Hours and minutes are read as UTC. Only hour and minute are set, so seconds and
        // milliseconds keep the current clock's values.
        Calendar cal_init = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal_init.setTimeInMillis(System.currentTimeMillis());
        ///  Moving forward by the sync time in days
        cal_init.add(Calendar.DATE, mServiceSyncTime);
        /// Setting hour of the start
        cal_init.set(Calendar.HOUR_OF_DAY, (Integer.valueOf(starttime[0])));
        /// Setting minute of the start
        cal_init.set(Calendar.MINUTE, (Integer.valueOf(starttime[1])));
        Calendar cal_end = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal_end.setTimeInMillis(System.currentTimeMillis());
        ///  Moving forward by the sync time in days
        cal_end.add(Calendar.DATE, mServiceSyncTime);
        /// Setting hour of the end
        cal_end.set(Calendar.HOUR_OF_DAY, (Integer.valueOf(endtime[0])));
        /// Setting minute of the end
        cal_end.set(Calendar.MINUTE, (Integer.valueOf(endtime[1])));
        // A window whose end lies before its start runs past midnight into the next day.
        if (cal_end.before(cal_init))
            cal_end.add(Calendar.DATE, 1);
        // Example: sync time 1, window 23:00 to 02:00. The start becomes tomorrow at 23:00, and
        // the end moves from tomorrow at 02:00 to the day after, giving a range of 10800000 ms.
        final long startTime = cal_init.getTimeInMillis();
        final long endTime = cal_end.getTimeInMillis();
        // The remainder of nextLong lies in -(range-1)..range-1, and abs never overflows on it.
        // The result is therefore start+1 through end inclusive. An empty or inverted window falls
        // back to the start time.
        long rangeFinal = endTime > startTime ? Math.abs(new Random(System.currentTimeMillis()).nextLong()%(endTime - startTime)) + startTime + 1 : startTime;
        // The chosen time is kept in the shared static field and then used as the alarm trigger.
        cal_nightService = Calendar.getInstance();
        cal_nightService.setTimeInMillis(rangeFinal);
        // From API 19, set() is inexact, so setExact is used to fire at the chosen moment. If no
        // AlarmManager is available, nothing is scheduled and nothing is logged.
        if (alarmManager != null) {
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT)
                alarmManager.set(AlarmManager.RTC_WAKEUP, cal_nightService.getTimeInMillis(), pendingIntent);
            else
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal_nightService.getTimeInMillis(), pendingIntent);
            // The log prints the trigger time in the device's default time zone, not UTC.
            log.d("NightService registered to " +new SimpleDateFormat("EE MMM dd HH:mm:ss zzz yyyy", Locale.US).format(cal_nightService.getTime())).writeLog();
        }

    }

    /**
     * setPackage restricts delivery to receivers in this app. The push travels as the string from
     * toString, so receivers must parse that form.
     */
    public static void sendPushToBroadcast(Context context, Push push){
        Intent intent = new Intent();
        intent.setAction(context.getPackageName()+".action.PUSH_RECEIVED");
        intent.setPackage(context.getPackageName());
        intent.putExtra("com.oblazo.android.EXTRA_PUSH", push.toString());
        context.sendBroadcast(intent);
    }

    public static void sendPushAckToBroadcast(Context context, Push push){
        Intent intent = new Intent();
        // This action omits the ".action" segment that the PUSH_RECEIVED action has, so receivers
        // must register the exact string.
        intent.setAction(context.getPackageName()+".PUSH_ACK_RECEIVED");
        intent.setPackage(context.getPackageName());
        intent.putExtra("com.oblazo.android.EXTRA_PUSH", push.toString());
        context.sendBroadcast(intent);
    }

    /**
     * Does nothing when the token is null or the stored device id is null, the literal "null" or
     * empty. The token is saved before the network call, so it stays stored even if the backend
     * request fails. The flag is passed unchanged to Client.putDevice.
     */
    public static void registerPushToken(final Context context, final String pushToken, int flag) {
        final Log log = new Log(TAG, context);
        try {
            if (pushToken != null && CorePreferenceUtils.getDeviceId(context) != null && !CorePreferenceUtils.getDeviceId(context).equals("null") && !CorePreferenceUtils.getDeviceId(context).equals("")) {
                PushPreferenceUtils.Companion.setPushToken(context, pushToken);
                final DeviceRequest request = new DeviceRequest(context);
                // The device id in the request must pass PushValidations.isDeviceIdFormat.
                // Otherwise only a warning with that id is logged.
                if(request!=null && request.getDevice()!=null && PushValidations.isDeviceIdFormat(request.getDevice().getDeviceId())){
                    Client.putDevice(request, flag, new DeviceCallback(context) {

                        @Override
                        public void onSuccess(Device device) {
                            // On success, the token is broadcast inside this app's own package in
                            // EXTRA_TEXT.
                            Intent intent = new Intent();
                            intent.setAction(context.getPackageName()+".action.REGISTER_PUSH_TOKEN");
                            intent.setPackage(context.getPackageName());
                            intent.putExtra(Intent.EXTRA_TEXT, pushToken);
                            context.sendBroadcast(intent);
                        }

                        @Override
                        public void onFail(ErrorModel error) {
                            log.e(error).writeLog();
                        }
                    });
                }else{
                    log.w("deviceId has not correct format: "+(request!=null && request.getDevice()!=null ? request.getDevice().getDeviceId() : "")).writeLog();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     *
     * @param context
     * @return true if Google Play services are available
     */
    public static boolean isGoogleServicesEnabled(Context context){
        // Holds the ConnectionResult status code. Only SUCCESS counts as available, and any
        // exception from the check also yields false.
        int versionCode = 0;
        try {
            versionCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        } catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return versionCode == ConnectionResult.SUCCESS;
    }

    @Nullable
    public static void getPushToken(Context context, final PushTokenCallback callback) {
        final Log log = new Log(TAG, context);
        try {
            PushPreferenceUtils.Companion.getSenderId(context);
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(@NonNull Task<String> task) {
                                if (!task.isSuccessful()) {
                                    String message = "";
                                    if(task.getException()!=null){
                                        message = task.getException().getLocalizedMessage();
                                    }
                                    log.w("Fetching FCM registration token failed" +message).writeLog();
                                    // A failed task also reaches the failure listener, which reports
                                    // it; only a cancelled one is reported here.
                                    if (task.isCanceled())
                                        callback.onError(PushErrorUtils.INSTANCE.showError(PushErrorCode.PUSH_FCM_REGISTRATION, message));
                                } else {
                                    // Get new FCM registration token
                                    if(task.getResult()!=null)
                                        callback.onSuccess(task.getResult());
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Failed tasks are reported here with PUSH_FCM_GET_INSTANCE,
                                // carrying the exception message.
                                callback.onError(PushErrorUtils.INSTANCE.showError(PushErrorCode.PUSH_FCM_GET_INSTANCE, e.getLocalizedMessage()));
                            }
                        });

        } catch (Exception e){
            // Only exceptions thrown while setting up the request land here, reported as
            // PUSH_TOKEN_ERROR.
            callback.onError(PushErrorUtils.INSTANCE.showError(PushErrorCode.PUSH_TOKEN_ERROR, "getPushToken: "+e.getLocalizedMessage()));
        }
    }

    /**
     * Arms a repeating RTC_WAKEUP alarm that first fires now and then every timeUpdateInterval
     * milliseconds. Calling it again with the same action replaces the previous schedule, since
     * the PendingIntent matches.
     */
    public static void registerAlarmService(Context context, String action, long timeUpdateInterval){
        Log log = new Log(TAG, context);
        AlarmManager alarmManager;
        Intent intent;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        intent = new Intent(context, WifiWakeLockReceiver.class);
        intent.setAction(action);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));

        try {
            log.d("Service Utils->registerAlarmService");

            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                    timeUpdateInterval, pendingIntent);
        } catch (NullPointerException e) {
            log.e(e.toString());
        }
    }

    /**
     * Copies the statistic extras from the incoming intent onto a StatisticService intent. Missing
     * int extras arrive as 0 and missing string extras as null.
     */
    public static void registerStatistics(Context context, Intent intent){
        Intent statisticsService = new Intent(context, StatisticService.class);
        statisticsService.putExtra("StatisticService.EXTRA_APP_KEY", intent.getStringExtra("StatisticService.EXTRA_APP_KEY"));
        statisticsService.putExtra("StatisticService.EXTRA_PUSH_ID", intent.getIntExtra("StatisticService.EXTRA_PUSH_ID", 0));
        statisticsService.putExtra("StatisticService.EXTRA_SENDING_ID", intent.getStringExtra("StatisticService.EXTRA_SENDING_ID"));
        statisticsService.putExtra("StatisticService.EXTRA_CAMPAIGN_ID", intent.getStringExtra("StatisticService.EXTRA_CAMPAIGN_ID"));
        statisticsService.putExtra("StatisticService.EXTRA_JOURNEY_STATE_ID", intent.getIntExtra("StatisticService.EXTRA_JOURNEY_STATE_ID", 0));
        statisticsService.putExtra("StatisticService.EXTRA_CJ_CURRENT_STATE_ID", intent.getIntExtra("StatisticService.EXTRA_CJ_CURRENT_STATE_ID", 0));
        statisticsService.putExtra("StatisticService.EXTRA_CLICKED_BUTTON", intent.getIntExtra("StatisticService.EXTRA_CLICKED_BUTTON", 0));
        statisticsService.putExtra("StatisticService.EXTRA_ACTION_TOPICS", intent.getStringExtra("StatisticService.EXTRA_ACTION_TOPICS"));
        context.startService(statisticsService);
    }
}
