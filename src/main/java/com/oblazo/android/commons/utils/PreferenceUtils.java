/*
 * Keeps the library's persisted settings in one private SharedPreferences file and exposes a typed
 * getter and setter for each key. Each public accessor delegates to one of five pairs of private
 * typed helpers (boolean, float, int, long, string), which resolve the file from the given Context
 * on each call. The class therefore holds no state of its own, and any caller with a Context sees
 * the same values. Reads fall back to false, 0, 0f or null when the key is absent or the Context
 * is null. Most writes commit synchronously and report success, while the device id and push token
 * writes are queued with apply and report nothing.
 */
package com.oblazo.android.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblazo.android.commons.models.ExecutorType;
import com.oblazo.android.commons.models.LayoutBasic;

import org.json.JSONObject;

/**
 * Static-only holder with no instance fields; every value lives in the preferences file, so
 * callers share settings through SharedPreferences rather than through this class.
 */
public class PreferenceUtils {

    /**
     * Serves both as the preferences file name and as the prefix of every key below, so each
     * stored key is this name followed by a suffix such as ".apiURL".
     */
    private static final String PREFS_NAME = "com.oblazo.prefs";
    /**
     * These key strings are what persist on the device, so changing a suffix leaves values written
     * under the old key unreachable by the accessors.
     */
    private static final String PREFS_API_URL = PREFS_NAME + ".apiURL";
    private static final String PREFS_APP_KEY = PREFS_NAME + ".appKey";
    private static final String PREFS_SENDER_ID = PREFS_NAME + ".senderId";
    private static final String PREFS_DEVICE_ID = PREFS_NAME + ".deviceId";
    private static final String PREFS_PUSH_TOKEN = PREFS_NAME + ".pushToken";
    private static final String PREFS_PRODUCT_NAME = PREFS_NAME + ".productName";
    private static final String PREFS_PRODUCT_VERSION = PREFS_NAME + ".productVersion";
    private static final String PREFS_DEFAULT_ACTIVITY = PREFS_NAME + ".defaultActivity";
    private static final String PREFS_SERVICE_SYNC_TIME = PREFS_NAME + ".serviceSyncTime";
    private static final String PREFS_MAINTENANCE_START = PREFS_NAME + ".maintenanceStart";
    private static final String PREFS_MAINTENANCE_END = PREFS_NAME + ".maintenanceEnd";
    /**
     * Holds an int code rather than a boolean; getApiEnabled shows how it is read back.
     */
    private static final String PREFS_API_ENABLED = PREFS_NAME + ".apiEnabled";
    private static final String PREFS_LOCATION_ENABLED = PREFS_NAME + ".locationEnabled";
    private static final String PREFS_LOCATION_ACCURACY = PREFS_NAME + ".locationAccuracy";
    private static final String PREFS_LOCATION_DISTANCE = PREFS_NAME + ".locationDistance";
    private static final String PREFS_LOCATION_UPDATE_MINUTES = PREFS_NAME + ".locationUpdateMinutes";
    private static final String PREFS_LOCATION_LATITUDE = PREFS_NAME + ".locationLatitude";
    private static final String PREFS_LOCATION_LONGITUDE = PREFS_NAME + ".locationLongitude";
    private static final String PREFS_DEBUG = PREFS_NAME + ".debug";
    private static final String PREFS_PUSH_PERMISSION_ENABLED = PREFS_NAME + ".pushPermissionEnabled";
    private static final String PREFS_LOCATION_PERMISSION_ENABLED = PREFS_NAME + ".locationPermissionEnabled";
    private static final String PREFS_INAPP_API_URL = PREFS_NAME + ".InAppApiURL";
    private static final String PREFS_INAPP_ENABLED = PREFS_NAME + ".inAppEnabled";
    private static final String PREFS_NETWORK_EVENTS_ENABLED = PREFS_NAME + ".networkEventsEnabled";
    private static final String PREFS_NETWORK_UPDATE_MINUTES = PREFS_NAME + ".networkUpdateMinutes";
    private static final String PREFS_NETWORK_SSID = PREFS_NAME + ".networkSSID";
    private static final String PREFS_WIFI_FILTER_ENABLED = PREFS_NAME + ".wifiFilterEnabled";
    private static final String PREFS_HARMONY_ENABLED = PREFS_NAME + ".harmonyEnabled";
    private static final String PREFS_INBOX_API_URL = PREFS_NAME + ".InboxAPpiURL";
    private static final String PREFS_EXTERNAL_ID = PREFS_NAME + ".externalId";
    private static final String PREFS_AUTH_TOKEN = PREFS_NAME + ".authToken";
    private static final String PREFS_INBOX_AUTH_MODE = PREFS_NAME + ".inboxAuthMode";
    private static final String PREFS_PRIVATED_SECURED_DATA = PREFS_NAME + ".privateSecuredData";
    private static final String PREFS_SECURE_SENDING_APP_PUBLICKEY = PREFS_NAME + ".secureSendingAppPublicKey";
    /**
     * Holds the int code of a LayoutBasic constant, not a boolean, despite the key name.
     */
    private static final String PREFS_LAYOUT_CUSTOM = PREFS_NAME + ".layoutCustom";
    /**
     * Holds an int code that getExecutorType maps back to an ExecutorType constant.
     */
    private static final String PREFS_EXECUTOR_TYPE = PREFS_NAME + ".executorType";
    private static final String PREFS_PRIVATE_KEY = PREFS_NAME + ".privateKey";
    private static final String PREFS_PUBLIC_KEY = PREFS_NAME + ".publicKey";
    private static final String PREFS_INAPP_SHOW_ONCE = PREFS_NAME + ".inAppShowOnce";
    private static final String PREFS_INAPP_TIMES_CLICKED = PREFS_NAME + ".inAppTimesClicked";
    /**
     * Holds the JSON text produced by setDeviceJson, not a parsed object.
     */
    private static final String PREFS_DEVICE_JSON = PREFS_NAME + ".deviceJson";
    private static final String PREFS_DEVICE_EXTERNAL_APPS_JSON = PREFS_NAME + ".externalApps";
    private static final String PREFS_DEVICE_ENABLED = PREFS_NAME + ".deviceEnabled";
    private static final String PREFS_APPLICATION_ID = PREFS_NAME + ".applicationId";
    private static final String PREFS_SERVICE_TIME_STAMP = PREFS_NAME + ".serviceTimeStamp";


    /**
     * Looks the file up again on every call; the result is null when the context is null.
     */
    private static SharedPreferences getPreferences(Context context) {
        SharedPreferences result = null;
        if (context != null) {
            result = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return result;
    }

    /**
     * Gives null when getPreferences does, so every setter treats a missing Context as a failed
     * write. Each call opens a fresh editor, so edits from separate setters are never batched into
     * one commit.
     */
    private static SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor result = null;
        if (prefs != null) {
            result = prefs.edit();
        }
        return result;
    }

    /**
     * Returns false both when the key was never written and when the Context is null, so callers
     * cannot tell an explicit false from an absent value. As with the other typed getters,
     * SharedPreferences throws ClassCastException if the key holds a value of another type.
     */
    private static boolean getBoolean(Context context, String name) {
        boolean result = false;
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            result = prefs.getBoolean(name, false);
        }
        return result;
    }

    /**
     * Uses commit, which writes on the calling thread and returns whether the write reached
     * storage. The result is also false for a null Context, so it means the value was persisted,
     * not that the value was true.
     */
    private static boolean setBoolean(Context context, String name, boolean value) {
        boolean result = false;
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putBoolean(name, value);
            result = editor.commit();
        }
        return result;
    }

    /**
     * An absent key and a null Context both read as 0f.
     */
    private static float getFloat(Context context, String name) {
        float result = 0f;
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            result = prefs.getFloat(name, 0f);
        }
        return result;
    }

    private static boolean setFloat(Context context, String name, float value) {
        boolean result = false;
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putFloat(name, value);
            result = editor.commit();
        }
        return result;
    }

    /**
     * An absent key and a null Context both read as 0, which some getters below interpret as a
     * code (getApiEnabled, getLayoutBasic, getExecutorType).
     */
    private static int getInt(Context context, String name) {
        int result = 0;
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            result = prefs.getInt(name, 0);
        }
        return result;
    }

    private static boolean setInt(Context context, String name, int value) {
        boolean result = false;
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putInt(name, value);
            result = editor.commit();
        }
        return result;
    }


    /**
     * Backs only the service time stamp; an absent key or a null Context reads as 0.
     */
    private static long getLong(Context context, String name) {
        long result = 0;
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            result = prefs.getLong(name, 0);
        }
        return result;
    }

    private static boolean setLong(Context context, String name, long value) {
        boolean result = false;
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putLong(name, value);
            result = editor.commit();
        }
        return result;
    }


    /**
     * Unlike the numeric getters, this one falls back to null, so every string setting returned
     * through it needs a null check.
     */
    private static String getString(Context context, String name) {
        String result = null;
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            result = prefs.getString(name, null);
        }
        return result;
    }

    /**
     * In SharedPreferences, passing a null value to putString removes the key, so setting null
     * makes the matching getter return null again. Like the other setters, it commits
     * synchronously.
     */
    private static boolean setString(Context context, String name, String value) {
        boolean result = false;
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putString(name, value);
            result = editor.commit();
        }
        return result;
    }

    public static String getApiURL(Context context) {
        return getString(context, PREFS_API_URL);
    }

    public static boolean setApiURL(Context context, String apiURL) {
        return setString(context, PREFS_API_URL, apiURL);
    }

    public static String getAppKey(Context context) {
        return getString(context, PREFS_APP_KEY);
    }

    public static boolean setAppKey(Context context, String appKey) {
        return setString(context, PREFS_APP_KEY, appKey);
    }

    public static String getSenderId(Context context) {
        return getString(context, PREFS_SENDER_ID);
    }

    public static boolean setSenderId(Context context, String senderId) {
        return setString(context, PREFS_SENDER_ID, senderId);
    }

    public static String getDeviceId(Context context) {
        return getString(context, PREFS_DEVICE_ID);
    }

    /**
     * Ignores, without any signal to the caller, any id that Validations.isDeviceIdFormat rejects,
     * and leaves a previously stored id in place.
     */
    public static void setDeviceId(Context context, String deviceId) {
        SharedPreferences.Editor editor;
        if (Validations.isDeviceIdFormat(deviceId)) {
            editor = getEditor(context);
            if (editor != null) {
                // apply updates the in-memory value at once and writes to disk asynchronously, so
                // an immediate getDeviceId sees the new id, but a failed disk write is not
                // reported, unlike the commit-based setters.
                editor
                        .putString(PREFS_DEVICE_ID, deviceId)
                        .apply();
            }
        }
    }

    public static String getPushToken(Context context) {
        return getString(context, PREFS_PUSH_TOKEN);
    }

    /**
     * No format check is made here, so any token is stored; a null token removes the key, and
     * getPushToken then returns null.
     */
    public static void setPushToken(Context context, String pushToken) {
        SharedPreferences.Editor editor;
        editor = getEditor(context);
        if (editor != null) {
            // Written with apply like the device id, so the write is asynchronous and has no
            // success result.
            editor
                    .putString(PREFS_PUSH_TOKEN, pushToken)
                    .apply();
        }
    }

    public static String getProductName(Context context) {
        return getString(context, PREFS_PRODUCT_NAME);
    }

    public static boolean setProductName(Context context, String productName) {
        return setString(context, PREFS_PRODUCT_NAME, productName);
    }

    public static String getProductVersion(Context context) {
        return getString(context, PREFS_PRODUCT_VERSION);
    }

    public static boolean setProductVersion(Context context, String productVersion) {
        return setString(context, PREFS_PRODUCT_VERSION, productVersion);
    }

    public static String getDefaultActivity(Context context) {
        return getString(context, PREFS_DEFAULT_ACTIVITY);
    }

    public static boolean setDefaultActivity(Context context, String defaultActivity) {
        return setString(context, PREFS_DEFAULT_ACTIVITY, defaultActivity);
    }

    public static int getServiceSyncTime(Context context) {
        return getInt(context, PREFS_SERVICE_SYNC_TIME);
    }

    public static boolean setServiceSyncTime(Context context, int syncTime) {
        return setInt(context, PREFS_SERVICE_SYNC_TIME, syncTime);
    }

    public static String getMaintenanceStart(Context context) {
        return getString(context, PREFS_MAINTENANCE_START);
    }

    public static boolean setMaintenanceStart(Context context, String maintenanceStart) {
        return setString(context, PREFS_MAINTENANCE_START, maintenanceStart);
    }

    public static String getMaintenanceEnd(Context context) {
        return getString(context, PREFS_MAINTENANCE_END);
    }

    public static boolean setMaintenanceEnd(Context context, String maintenanceEnd) {
        return setString(context, PREFS_MAINTENANCE_END, maintenanceEnd);
    }

    /**
     * An absent key reads as 0, so the API counts as enabled until -1 is stored; any other stored
     * int, for example 0 or 1, also reads as enabled.
     */
    public static boolean getApiEnabled(Context context) {
        return getInt(context, PREFS_API_ENABLED) != -1;
    }

    /**
     * Takes the raw int instead of a boolean: -1 disables, and any other value enables, to match
     * the test in getApiEnabled.
     */
    public static boolean setApiEnabled(Context context, int apiEnabled) {
        return setInt(context, PREFS_API_ENABLED, apiEnabled);
    }

    public static boolean getLocationEnabled(Context context) {
        return getBoolean(context, PREFS_LOCATION_ENABLED);
    }

    public static boolean setLocationEnabled(Context context, boolean locationEnabled) {
        return setBoolean(context, PREFS_LOCATION_ENABLED, locationEnabled);
    }

    public static int getLocationAccuracy(Context context) {
        return getInt(context, PREFS_LOCATION_ACCURACY);
    }

    public static boolean setLocationAccuracy(Context context, int locationAccuracy) {
        return setInt(context, PREFS_LOCATION_ACCURACY, locationAccuracy);
    }

    public static int getLocationDistance(Context context) {
        return getInt(context, PREFS_LOCATION_DISTANCE);
    }

    public static boolean setLocationDistance(Context context, int locationDistance) {
        return setInt(context, PREFS_LOCATION_DISTANCE, locationDistance);
    }

    public static int getLocationUpdateMinutes(Context context) {
        return getInt(context, PREFS_LOCATION_UPDATE_MINUTES);
    }

    public static boolean setLocationUpdateMinutes(Context context, int locationUpdateMinutes) {
        return setInt(context, PREFS_LOCATION_UPDATE_MINUTES, locationUpdateMinutes);
    }

    /**
     * Coordinates are kept as float, with about seven significant digits, so a value read back can
     * differ slightly from a double the caller started with.
     */
    public static float getLocationLatitude(Context context) {
        return getFloat(context, PREFS_LOCATION_LATITUDE);
    }

    public static boolean setLocationLatitude(Context context, float locationLatitude) {
        return setFloat(context, PREFS_LOCATION_LATITUDE, locationLatitude);
    }

    public static float getLocationLongitude(Context context) {
        return getFloat(context, PREFS_LOCATION_LONGITUDE);
    }

    public static boolean setLocationLongitude(Context context, float locationLongitude) {
        return setFloat(context, PREFS_LOCATION_LONGITUDE, locationLongitude);
    }

    public static boolean setLogDebug(Context context, boolean logDebug) {
        return setBoolean(context, PREFS_DEBUG, logDebug);
    }

    public static boolean getLogDebug(Context context) {
        return getBoolean(context, PREFS_DEBUG);
    }

    public static boolean getPushEnabled(Context context) {
        return getBoolean(context, PREFS_PUSH_PERMISSION_ENABLED);
    }

    public static boolean setPushEnabled(Context context, boolean pushEnabled) {
        return setBoolean(context, PREFS_PUSH_PERMISSION_ENABLED, pushEnabled);
    }

    public static boolean getLocationPermissionEnabled(Context context) {
        return getBoolean(context, PREFS_LOCATION_PERMISSION_ENABLED);
    }

    public static boolean setLocationPermissionEnabled(Context context, boolean locationPermissionEnabled) {
        return setBoolean(context, PREFS_LOCATION_PERMISSION_ENABLED, locationPermissionEnabled);
    }

    public static boolean setInAppApiURL(Context context, String inAppApiURL) {
        return setString(context, PREFS_INAPP_API_URL, inAppApiURL);
    }

    public static String getInAppApiURL(Context context) {
        return getString(context, PREFS_INAPP_API_URL);
    }

    public static boolean setInBoxApiURL(Context context, String inBoxApiURL) {
        return setString(context, PREFS_INBOX_API_URL, inBoxApiURL);
    }

    public static String getInBoxApiURL(Context context) {
        return getString(context, PREFS_INBOX_API_URL);
    }

    public static String getExternalId(Context context) {
        return getString(context, PREFS_EXTERNAL_ID);
    }

    public static boolean setExternalId(Context context, String externalId) {
        return setString(context, PREFS_EXTERNAL_ID, externalId);
    }

    public static String getAuthToken(Context context) {
        return getString(context, PREFS_AUTH_TOKEN);
    }

    public static boolean setAuthToken(Context context, String getAuthToken) {
        return setString(context, PREFS_AUTH_TOKEN, getAuthToken);
    }

    public static boolean getNetworkEventsEnabled(Context context) {
        return getBoolean(context, PREFS_NETWORK_EVENTS_ENABLED);
    }

    public static boolean setNetworkEventsEnabled(Context context, boolean networkEventsEnabled) {
        return setBoolean(context, PREFS_NETWORK_EVENTS_ENABLED, networkEventsEnabled);
    }

    public static int getNetworkUpdateMinutes(Context context) {
        return getInt(context, PREFS_NETWORK_UPDATE_MINUTES);
    }

    public static boolean setNetworkUpdateMinutes(Context context, int networkUpdateMinutes) {
        return setInt(context, PREFS_NETWORK_UPDATE_MINUTES, networkUpdateMinutes);
    }

    public static String getNetworkSSID(Context context) {
        return getString(context, PREFS_NETWORK_SSID);
    }

    public static boolean setNetworkSSID(Context context, String networkSSID) {
        return setString(context, PREFS_NETWORK_SSID, networkSSID);
    }

    public static String getInboxAuthMode(Context context) {
        return getString(context, PREFS_INBOX_AUTH_MODE);
    }

    public static boolean setInboxAuthMode(Context context, String inboxAuthMode) {
        return setString(context, PREFS_INBOX_AUTH_MODE, inboxAuthMode);
    }

    public static boolean getInappEnabled(Context context) {
        return getBoolean(context, PREFS_INAPP_ENABLED);
    }

    public static boolean setInappEnabled(Context context, boolean inappEnable) {
        return setBoolean(context, PREFS_INAPP_ENABLED, inappEnable);
    }

    public static boolean getWifiFilterEnabled(Context context) {
        return getBoolean(context, PREFS_WIFI_FILTER_ENABLED);
    }

    public static boolean setWifiFilterEnabled(Context context, boolean wifiFilterEnabled) {
        return setBoolean(context, PREFS_WIFI_FILTER_ENABLED, wifiFilterEnabled);
    }

    public static boolean getHarmonyEnabled(Context context) {
        return getBoolean(context, PREFS_HARMONY_ENABLED);
    }


    public static boolean setHarmonyEnabled(Context context, boolean harmonyEnabled) {
        return setBoolean(context, PREFS_HARMONY_ENABLED, harmonyEnabled);
    }


    public static boolean getSecuredDataEnabled(Context context) {
        return getBoolean(context, PREFS_PRIVATED_SECURED_DATA);
    }

    public static boolean setSecuredDataEnabled(Context context, boolean securedDataEnabled) {
        return setBoolean(context, PREFS_PRIVATED_SECURED_DATA, securedDataEnabled);
    }

    public static String getSecureSendingAppPublicKey(Context context) {
        return getString(context, PREFS_SECURE_SENDING_APP_PUBLICKEY);

    }

    public static boolean setSecureSendingAppPublicKey(Context context, String secureSendingAppPublicKey) {
        return setString(context, PREFS_SECURE_SENDING_APP_PUBLICKEY, secureSendingAppPublicKey);
    }

    /**
     * Any stored int that does not equal LayoutBasic.custom's value maps to basic_native. That
     * includes the 0 read for an absent key or a null Context, unless custom's value is itself 0.
     */
    public static LayoutBasic getLayoutBasic(Context context) {
        int value = getInt(context, PREFS_LAYOUT_CUSTOM);
        LayoutBasic layout;
        if (value == LayoutBasic.custom.getValue()) {
            layout = LayoutBasic.custom;
        } else {
            layout = LayoutBasic.basic_native;
        }
        return layout;
    }

    /**
     * Calls getValue on the argument, so a null layoutBasic throws NullPointerException.
     */
    public static boolean setLayoutBasic(Context context, LayoutBasic layoutBasic) {

        return setInt(context, PREFS_LAYOUT_CUSTOM, layoutBasic.getValue());
    }


    /**
     * Maps the fixed codes 1 to 5 to specific executor types, and every other value falls back to
     * EXECUTOR_THREAD, including the 0 read for an absent key or a null Context. For example, a
     * stored 3 returns ASYNC_BACKGROUND and a stored 9 returns EXECUTOR_THREAD.
     */
    public static ExecutorType getExecutorType(Context context) {
        int value = getInt(context, PREFS_EXECUTOR_TYPE);
        ExecutorType executorType;
        switch (value) {
            case 1:
                executorType = ExecutorType.THREAD;
                break;
            case 2:
                executorType = ExecutorType.ASYNC_RUNNABLE;
                break;
            case 3:
                executorType = ExecutorType.ASYNC_BACKGROUND;
                break;
            case 4:
                executorType = ExecutorType.ASYNC_EXECUTOR;
                break;
            case 5:
                executorType = ExecutorType.EXECUTOR_RUNNABLE;
                break;
            default:
                executorType = ExecutorType.EXECUTOR_THREAD;
        }
        return executorType;
    }

    /**
     * Stores executorType.getValue(), so a round trip returns the same constant only when those
     * values match the codes in getExecutorType's switch. A null argument throws
     * NullPointerException.
     */
    public static boolean setExecutorType(Context context, ExecutorType executorType) {

        return setInt(context, PREFS_EXECUTOR_TYPE, executorType.getValue());

    }


    public static String getPrivateKey(Context context) {
        return getString(context, PREFS_PRIVATE_KEY);
    }

    public static boolean setPrivateKey(Context context, String privateKey) {
        return setString(context, PREFS_PRIVATE_KEY, privateKey);
    }

    public static String getPublicKey(Context context) {
        return getString(context, PREFS_PUBLIC_KEY);
    }

    public static boolean setPublicKey(Context context, String publicKey) {
        return setString(context, PREFS_PUBLIC_KEY, publicKey);
    }

    /**
     * Stored as an opaque string; nothing here parses it, so callers alone decide its format.
     */
    public static String getInAppShowOnce(Context context) {
        return getString(context, PREFS_INAPP_SHOW_ONCE);
    }

    public static boolean setInAppShowOnce(Context context, String inAppShowsOnce) {
        return setString(context, PREFS_INAPP_SHOW_ONCE, inAppShowsOnce);
    }

    /**
     * Although the name suggests a count, it is kept as a string and is never converted to a
     * number here.
     */
    public static String getInAppTimesClicked(Context context) {
        return getString(context, PREFS_INAPP_TIMES_CLICKED);
    }

    public static boolean setInAppTimesClicked(Context context, String InAppTimesClicked) {
        return setString(context, PREFS_INAPP_TIMES_CLICKED, InAppTimesClicked);
    }

    public static String getDeviceJson(Context context) {
        return getString(context, PREFS_DEVICE_JSON);
    }

    /**
     * Stores the text from json.toString(); getDeviceJson returns that text rather than a parsed
     * object, and a null json throws NullPointerException.
     */
    public static boolean setDeviceJson(Context context, JSONObject json){
        return setString(context, PREFS_DEVICE_JSON, json.toString());
    }

    /**
     * The primitive result of getBoolean is boxed, so this Boolean is never null; an absent key
     * reads as false.
     */
    public static Boolean getDeviceEnabled(Context context) {
        return getBoolean(context, PREFS_DEVICE_ENABLED);
    }

    public static boolean setDeviceEnabled(Context context, boolean PREFS) {
        return setBoolean(context, PREFS_DEVICE_ENABLED, PREFS);
    }

    /**
     * Returns whatever string setExternalApps last stored, or null when none was stored.
     */
    public static String getExternalApps(Context context) {
        return getString(context, PREFS_DEVICE_EXTERNAL_APPS_JSON);
    }

    public static boolean setExternalApps(Context context, String externalApp) {
        return setString(context, PREFS_DEVICE_EXTERNAL_APPS_JSON, externalApp);
    }

    public static String getApplicationId(Context context) {
        return getString(context, PREFS_APPLICATION_ID);
    }

    public static boolean setApplicationId(Context context, String externalApp) {
        return setString(context, PREFS_APPLICATION_ID, externalApp);
    }

    /**
     * An absent key or a null Context reads as 0, which cannot be told apart from a stored 0.
     */
    public static long getServiceTimeStamp(Context context) {
        return getLong(context, PREFS_SERVICE_TIME_STAMP);
    }

    public static boolean setServiceTimeStamp(Context context, long value) {
        return setLong(context, PREFS_SERVICE_TIME_STAMP, value);
    }


}
