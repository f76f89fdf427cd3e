/*
 * Saves the library's settings as typed key-value pairs in one private SharedPreferences file and
 * reads them back. Each public accessor pairs a fixed key with one of the protected typed helpers.
 * Those helpers open the file from the given Context on every call, so there is no setup step and
 * no required call order. Reads fall back to a type default (false, 0, 0f, 0L or null) when the
 * key is absent or the Context is null. The typed setters commit synchronously and return whether
 * the write succeeded, or false for a null Context. The v2 keys and the device id share the same
 * file, so clearPreferences erases them along with everything else.
 */
package com.oblazo.android.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblazo.android.commons.models.ExecutorType;
import com.oblazo.android.commons.models.LogLevel;

/**
 * All members are static and no instance state exists; the protected typed helpers are reachable
 * from subclasses and from other classes in this package, not only through the named accessors
 * below.
 */
public class CorePreferenceUtils {
    //Constants keys
    private static final String PREFS_NAME = "com.oblazo.prefs";
    /**
     * Legacy keys are built by appending a suffix to the file name, so PREFS_API_URL is the string
     * "com.oblazo.prefs.apiURL"; changing any of these strings leaves values already saved under
     * the old key unreachable.
     */
    private static final String PREFS_API_URL = PREFS_NAME + ".apiURL";
    private static final String PREFS_APP_KEY = PREFS_NAME + ".appKey";
    private static final String PREFS_PRODUCT_NAME = PREFS_NAME + ".productName";
    private static final String PREFS_PRODUCT_VERSION = PREFS_NAME + ".productVersion";
    private static final String PREFS_DEFAULT_ACTIVITY = PREFS_NAME + ".defaultActivity";
    private static final String PREFS_SERVICE_SYNC_TIME = PREFS_NAME + ".serviceSyncTime";
    private static final String PREFS_MAINTENANCE_START = PREFS_NAME + ".maintenanceStart";
    private static final String PREFS_MAINTENANCE_END = PREFS_NAME + ".maintenanceEnd";
    private static final String PREFS_API_ENABLED = PREFS_NAME + ".apiEnabled";
    private static final String PREFS_DEBUG = PREFS_NAME + ".debug";
    private static final String PREFS_LOG_LEVEL = PREFS_NAME + ".logLevel";
    private static final String PREFS_LOCATION_ENABLED = PREFS_NAME + ".locationEnabled";
    private static final String PREFS_LOCATION_ACCURACY = PREFS_NAME + ".locationAccuracy";
    private static final String PREFS_LOCATION_DISTANCE = PREFS_NAME + ".locationDistance";
    private static final String PREFS_LOCATION_UPDATE_MINUTES = PREFS_NAME + ".locationUpdateMinutes";
    private static final String PREFS_LOCATION_LATITUDE = PREFS_NAME + ".locationLatitude";
    private static final String PREFS_LOCATION_LONGITUDE = PREFS_NAME + ".locationLongitude";
    private static final String PREFS_LOCATION_PERMISSION_ENABLED = PREFS_NAME + ".locationPermissionEnabled";
    private static final String PREFS_EXTERNAL_ID = PREFS_NAME + ".externalId";
    private static final String PREFS_PRIVATE_SECURED_DATA = PREFS_NAME + ".privateSecuredData";
    private static final String PREFS_PRIVATE_KEY = PREFS_NAME + ".privateKey";
    private static final String PREFS_PUBLIC_KEY = PREFS_NAME + ".publicKey";
    private static final String PREFS_SECURE_SENDING_APP_PUBLIC_KEY = PREFS_NAME + ".secureSendingAppPublicKey";
    private static final String PREFS_INBOX_API_URL = PREFS_NAME + ".InboxAPpiURL";
    private static final String PREFS_AUTH_TOKEN = PREFS_NAME + ".authToken";
    private static final String PREFS_INBOX_AUTH_MODE = PREFS_NAME + ".inboxAuthMode";
    private static final String PREFS_EXECUTOR_TYPE = PREFS_NAME + ".executorType";
    private static final String PREFS_APPLICATION_ID = PREFS_NAME + ".applicationId";
    private static final String PREFS_SERVICE_TIME_STAMP = PREFS_NAME + ".serviceTimeStamp";
    private static final String PREFS_DEVICE_ID = PREFS_NAME + ".deviceId";
    private static final String PREFS_HARMONY_ENABLED = PREFS_NAME + ".harmonyEnabled";
    //v2
    private static final String PREFS_AVOID_CYPHER = ".avoidCypher";
    /**
     * Unlike the legacy keys, these v2 keys and PREFS_AVOID_CYPHER carry no PREFS_NAME prefix, so
     * they are stored under bare names such as ".configV2". They still land in the same file,
     * because getSharedPreferences picks the file by PREFS_NAME, not by the key.
     */
    private static final String PREFS_CONFIG_V2_SERVICE_SYNC_TIME = ".configV2ServiceSyncTime";
    private static final String PREFS_CONFIG_V2_CONTENT_AVAILABLE = ".configV2ContentAvailable";
    private static final String PREFS_CONFIG_V2_LOCATION_ACCURACY = ".configV2LocationAccuracy";
    private static final String PREFS_CONFIG_V2_LOCATION_DISTANCE = ".configV2LocationDistance";
    private static final String PREFS_CONFIG_V2_LOCATION_ENABLED = ".configV2LocationEnabbled";
    private static final String PREFS_CONFIG_V2_LOCATION_UPDATE_MINUTES = ".configV2LocationUpdateMinutes";
    private static final String PREFS_CONFIG_V2_MAINTENANCE_WINDOW_START_KEY = ".configV2MaintenanceWindowStartKey";
    private static final String PREFS_CONFIG_V2_MAINTENANCE_WINDOW_END_KEY = ".configV2MaintenanceWindowEndKey";
    private static final String PREFS_CONFIG_V2_NETWORK_EVENTS_ENABLE = ".configV2NetworkEventsEnable";
    private static final String PREFS_CONFIG_V2_NETWORK_UPDATE_MINUTES = ".configV2NetworkUpdateMinutes";
    private static final String PREFS_CONFIG_V2 = ".configV2";

    /**
     * prefs is overwritten on every get or set, and setters keep their editor in a local variable.
     * The fields hold only the most recent instance and must not be relied on as a cache between calls.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    /**
     * A null Context gives null, and every caller checks for it. Reads then return their default
     * and writes return false instead of throwing. The platform caches the SharedPreferences
     * object per file name within a process, so opening it on each access does not reread the disk
     * each time.
     */
    private static SharedPreferences getPreferences(Context context) {
        SharedPreferences sp = null;
        if (context != null) {
            sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return sp;
    }

    /**
     * Returns a new editor, or null for a null Context, and replaces the static prefs field as a
     * side effect. Changes made on the editor are discarded unless the caller commits or applies
     * it.
     */
    protected static SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences.Editor ed = null;
        prefs = getPreferences(context);
        if (prefs != null) {
            ed = prefs.edit();
        }
        return ed;
    }

    /**
     * An absent key reads as false, so callers cannot tell an unset flag from one stored as false.
     * If the key holds a value of another type, SharedPreferences throws ClassCastException
     * instead of returning the default.
     */
    protected static boolean getBoolean(Context context, String name) {
        boolean booleanValue = false;
        prefs = getPreferences(context);
        if (prefs != null) {
            booleanValue = prefs.getBoolean(name, false);
        }
        return booleanValue;
    }

    /**
     * commit() writes to disk synchronously on the calling thread and returns false if the write
     * fails; a null Context also yields false with nothing written.
     */
    protected static boolean setBoolean(Context context, String name, boolean value) {
        boolean done = false;
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putBoolean(name, value);
            done = editor.commit();
        }
        return done;
    }

    /**
     * Defaults to 0f, so an unset latitude or longitude is indistinguishable from a stored
     * coordinate of exactly 0.
     */
    protected static float getFloat(Context context, String name) {
        float floatValue = 0;
        prefs = getPreferences(context);
        if (prefs != null) {
            floatValue = prefs.getFloat(name, 0);
        }
        return floatValue;
    }

    protected static boolean setFloat(Context context, String name, float value) {
        boolean done = false;
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putFloat(name, value);
            done = editor.commit();
        }
        return done;
    }

    /**
     * The 0 default is significant: getApiEnabled and getExecutorType both interpret an unset key
     * through this value.
     */
    protected static int getInt(Context context, String name) {
        int integer = 0;
        prefs = getPreferences(context);
        if (prefs != null) {
            integer = prefs.getInt(name, 0);
        }
        return integer;
    }

    /**
     * Obtiene un entero de las preferencias, el default es -1
     *
     * @param context
     * @param name
     * @return
     */
    protected static int getIntStatus(Context context, String name) {
        // Unlike getInt, the -1 default lets a caller tell an absent key from a stored 0. An unset
        // key returns -1, while a key saved as 0 returns 0.
        int integer = -1;
        prefs = getPreferences(context);
        if (prefs != null) {
            integer = prefs.getInt(name, -1);
        }
        return integer;
    }

    protected static boolean setInt(Context context, String name, int value) {
        boolean done = false;
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putInt(name, value);
            done = editor.commit();
        }
        return done;
    }

    /**
     * An unset timestamp reads as 0L.
     */
    protected static long getLong(Context context, String name) {
        long longValue = 0;
        prefs = getPreferences(context);
        if (prefs != null) {
            longValue = prefs.getLong(name, 0);
        }
        return longValue;
    }

    protected static boolean setLong(Context context, String name, long value) {
        boolean done = false;
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putLong(name, value);
            done = editor.commit();
        }
        return done;
    }

    /**
     * An absent key and a null Context both give null, so every string getter in this class can
     * return null.
     */
    protected static String getString(Context context, String name) {
        String value = null;
        prefs = getPreferences(context);
        if (prefs != null) {
            value = prefs.getString(name, null);
        }
        return value;
    }

    /**
     * Passing null as value makes putString remove the key, so a later getString returns null
     * rather than a stored empty value.
     */
    protected static boolean setString(Context context, String name, String value) {
        boolean done = false;
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putString(name, value);
            done = editor.commit();
        }
        return done;
    }

    /**
     * Borra todas las preferencias guardadas
     *
     * @param context
     */
    public static void clearPreferences(Context context) {
        // Removes every key in the file, including credentials, the device id and all v2 settings.
        // The commit result is discarded, so the caller gets no signal if the write fails.
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.clear();
            editor.commit();
        }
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

    /**
     * An unset sync time reads as 0; this class attaches no unit to the number.
     */
    public static int getServiceSyncTime(Context context) {
        return getInt(context, PREFS_SERVICE_SYNC_TIME);
    }

    public static boolean setServiceSyncTime(Context context, int serviceSyncTime) {
        return setInt(context, PREFS_SERVICE_SYNC_TIME, serviceSyncTime);
    }

    public static String getDefaultActivity(Context context) {
        return getString(context, PREFS_DEFAULT_ACTIVITY);
    }

    public static boolean setDefaultActivity(Context context, String defaultActivity) {
        return setString(context, PREFS_DEFAULT_ACTIVITY, defaultActivity);
    }

    /**
     * Maintenance window bounds are stored as free strings; no format is checked on write or read.
     */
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
     * Reports enabled for any stored int other than -1. Because getInt defaults to 0, a key that
     * was never written also reads as true. Only an explicit setApiEnabled(context, -1) makes this
     * return false.
     */
    public static boolean getApiEnabled(Context context) {
        return getInt(context, PREFS_API_ENABLED) != -1;
    }

    /**
     * Takes a raw int rather than a boolean: -1 means disabled and every other number reads back
     * as enabled.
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

    public static boolean setLocationAccuracy(Context context, int accuracy) {
        return setInt(context, PREFS_LOCATION_ACCURACY, accuracy);
    }

    public static int getLocationDistance(Context context) {
        return getInt(context, PREFS_LOCATION_DISTANCE);
    }

    public static boolean setLocationDistance(Context context, int distance) {
        return setInt(context, PREFS_LOCATION_DISTANCE, distance);
    }

    /**
     * Unset reads as 0 minutes, so code scheduling on this value receives 0 until something is
     * saved.
     */
    public static int getLocationUpdateMinutes(Context context) {
        return getInt(context, PREFS_LOCATION_UPDATE_MINUTES);
    }

    public static boolean setLocationUpdateMinutes(Context context, int locationUpdateMinutes) {
        return setInt(context, PREFS_LOCATION_UPDATE_MINUTES, locationUpdateMinutes);
    }

    public static float getLocationLatitude(Context context) {
        return getFloat(context, PREFS_LOCATION_LATITUDE);
    }

    /**
     * Coordinates are stored as 32-bit floats, so a double such as 19.43260812 must be narrowed
     * before saving and comes back with its trailing digits rounded.
     */
    public static boolean setLocationLatitude(Context context, float locationLatitude) {
        return setFloat(context, PREFS_LOCATION_LATITUDE, locationLatitude);
    }

    public static float getLocationLongitude(Context context) {
        return getFloat(context, PREFS_LOCATION_LONGITUDE);
    }

    public static boolean setLocationLongitude(Context context, float locationLongitude) {
        return setFloat(context, PREFS_LOCATION_LONGITUDE, locationLongitude);
    }

    public static boolean setLogDebug(Context context, boolean debug) {
        return setBoolean(context, PREFS_DEBUG, debug);
    }

    public static boolean getLogDebug(Context context) {
        return getBoolean(context, PREFS_DEBUG);
    }

    /**
     * Stores the number from logLevel.getLevel(); a null logLevel throws NullPointerException
     * before anything is written.
     */
    public static boolean setLogLevel(Context context, LogLevel logLevel) {
        return setInt(context, PREFS_LOG_LEVEL, logLevel.getLevel());
    }

    /**
     * The int-to-level mapping is left to Log.getLogLevel. When no level was ever saved, that call
     * receives 0.
     */
    public static LogLevel getLogLevel(Context context) {
        return Log.getLogLevel(getInt(context, PREFS_LOG_LEVEL));
    }

    public static boolean getLocationPermissionEnabled(Context context) {
        return getBoolean(context, PREFS_LOCATION_PERMISSION_ENABLED);
    }

    public static boolean setLocationPermissionEnabled(Context context, boolean locationPermissionEnabled) {
        return setBoolean(context, PREFS_LOCATION_PERMISSION_ENABLED, locationPermissionEnabled);
    }

    public static boolean setInBoxApiURL(Context context, String apiURL) {
        return setString(context, PREFS_INBOX_API_URL, apiURL);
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

    public static boolean setAuthToken(Context context, String authToken) {
        return setString(context, PREFS_AUTH_TOKEN, authToken);
    }

    public static String getInboxAuthMode(Context context) {
        return getString(context, PREFS_INBOX_AUTH_MODE);
    }

    public static boolean setInboxAuthMode(Context context, String authMode) {
        return setString(context, PREFS_INBOX_AUTH_MODE, authMode);
    }

    // Executor

    public static ExecutorType getExecutorType(Context context) {
        ExecutorType executorType;
        // Maps the stored code back to a constant: 1 THREAD, 2 ASYNC_RUNNABLE, 3 ASYNC_BACKGROUND,
        // 4 ASYNC_EXECUTOR, 5 EXECUTOR_RUNNABLE. A stored 6, the 0 returned for an unset key, and
        // any other number all fall through to EXECUTOR_THREAD.
        switch (getInt(context, PREFS_EXECUTOR_TYPE)) {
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
            case 6:
            default:
                executorType = ExecutorType.EXECUTOR_THREAD;
                break;
        }
        return executorType;
    }

    /**
     * Stores executorType.getValue(). The constant reads back unchanged only if that value is one
     * of the codes handled by the switch in getExecutorType; any other code reads back as
     * EXECUTOR_THREAD. A null argument throws NullPointerException.
     */
    public static boolean setExecutorType(Context context, ExecutorType executorType) {
        return setInt(context, PREFS_EXECUTOR_TYPE, executorType.getValue());
    }

    /**
     * Guarda el Application Identifier de la app
     *
     * @param context
     * @return true or false
     */
    public static boolean setApplicationId(Context context, String applicationId) {
        return setString(context, PREFS_APPLICATION_ID, applicationId);
    }

    /**
     * Obtiene el Application Identifier de la app
     *
     * @param context
     * @return applicationId of app
     */
    public static String getApplicationId(Context context) {
        return getString(context, PREFS_APPLICATION_ID);
    }

    /**
     * Guarda el TimeStamp del servicio.
     *
     * @param context
     * @param timeStamp
     * @return true or false
     */
    public static boolean setServiceTimeStamp(Context context, long timeStamp) {
        return setLong(context, PREFS_SERVICE_TIME_STAMP, timeStamp);
    }

    /**
     * Obtiene el TimeStamp del servicio.
     *
     * @param context
     * @return timestamp of service
     */
    public static long getServiceTimeStamp(Context context) {
        return getLong(context, PREFS_SERVICE_TIME_STAMP);
    }

    public static boolean getSecuredDataEnabled(Context context) {
        return getBoolean(context, PREFS_PRIVATE_SECURED_DATA);
    }

    public static boolean setSecuredDataEnabled(Context context, boolean securedDataEnabled) {
        return setBoolean(context, PREFS_PRIVATE_SECURED_DATA, securedDataEnabled);
    }

    public static String getSecureSendingAppPublicKey(Context context) {
        return getString(context, PREFS_SECURE_SENDING_APP_PUBLIC_KEY);
    }

    public static boolean setSecureSendingAppPublicKey(Context context, String secureSendingAppPublicKey) {
        return setString(context, PREFS_SECURE_SENDING_APP_PUBLIC_KEY, secureSendingAppPublicKey);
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
     * Devuelve el DeviceID almacenado
     *
     * @param context
     * @return String code of the device
     */
    public static String getDeviceId(Context context) {
        return getString(context, PREFS_DEVICE_ID);
    }

    /**
     * Guarda el DeviceID si no es vacío, no es "null" y tiene al menos 8 caracteres
     *
     * @param context
     * @param code:   DeviceID a guardar
     */
    public static void setDeviceId(Context context, String code) {
        SharedPreferences.Editor editor;
        // Nothing is written for unusable ids, and the previously saved id is kept. For example,
        // "abc1234" (7 characters) and the literal text "null" are ignored, while "abc12345" is
        // saved.
        if (code == null || code.equals("") || code.equals("null") || code.length() < 8) {
            return;
        }
        editor = getEditor(context);
        if (editor != null) {
            // apply() queues the disk write asynchronously and reports no result, unlike the
            // commit() used by the typed setters. The new value is visible to getDeviceId in this
            // process at once.
            editor.putString(PREFS_DEVICE_ID, code).apply();
        }
    }

    public static boolean getHarmonyEnabled(Context context) {
        return getBoolean(context, PREFS_HARMONY_ENABLED);
    }

    public static boolean setHarmonyEnabled(Context context, boolean harmonyEnabled) {
        return setBoolean(context, PREFS_HARMONY_ENABLED, harmonyEnabled);
    }


    //v2
    public static boolean isAvoidCypher(Context context) {
        // Read by DeviceUtils.hMac, which returns identifiers unhashed when this is true. It
        // defaults to false, so hashing stays on until this flag is explicitly set.
        return getBoolean(context, PREFS_AVOID_CYPHER);
    }

    public static boolean setAvoidCypher(Context context, boolean avoidCypher) {
        return setBoolean(context, PREFS_AVOID_CYPHER, avoidCypher);
    }

    /**
     * Kept as a String under its own key, separate from the int written by setServiceSyncTime;
     * this class does not keep the two in step.
     */
    public static String getConfigV2ServiceSyncTime(Context context) {
        return getString(context, PREFS_CONFIG_V2_SERVICE_SYNC_TIME);
    }

    public static boolean setConfigV2ServiceSyncTime(Context context, String configV2ServiceSyncTime) {
        return setString(context, PREFS_CONFIG_V2_SERVICE_SYNC_TIME, configV2ServiceSyncTime);
    }

    /**
     * An unset flag reads as false.
     */
    public static boolean getConfigV2ContentAvailable(Context context) {
        return getBoolean(context, PREFS_CONFIG_V2_CONTENT_AVAILABLE);
    }

    public static boolean setConfigV2ContentAvailable(Context context, boolean configV2ContentAvailable) {
        return setBoolean(context, PREFS_CONFIG_V2_CONTENT_AVAILABLE, configV2ContentAvailable);
    }

    /**
     * The v2 location values are independent of the legacy location keys; writing one set leaves
     * the other unchanged.
     */
    public static int getConfigV2LocationAccuracy(Context context) {
        return getInt(context, PREFS_CONFIG_V2_LOCATION_ACCURACY);
    }

    public static boolean setConfigV2LocationAccuracy(Context context, int configV2LocationAccuracy) {
        return setInt(context, PREFS_CONFIG_V2_LOCATION_ACCURACY, configV2LocationAccuracy);
    }

    public static int getConfigV2LocationDistance(Context context) {
        return getInt(context, PREFS_CONFIG_V2_LOCATION_DISTANCE);
    }

    public static boolean setConfigV2LocationDistance(Context context, int configV2LocationDistance) {
        return setInt(context, PREFS_CONFIG_V2_LOCATION_DISTANCE, configV2LocationDistance);
    }

    public static boolean getConfigV2LocationEnabled(Context context) {
        return getBoolean(context, PREFS_CONFIG_V2_LOCATION_ENABLED);
    }

    public static boolean setConfigV2LocationEnabled(Context context, boolean configV2LocationEnabled) {
        return setBoolean(context, PREFS_CONFIG_V2_LOCATION_ENABLED, configV2LocationEnabled);
    }

    public static int getConfigV2LocationUpdateMinutes(Context context) {
        return getInt(context, PREFS_CONFIG_V2_LOCATION_UPDATE_MINUTES);
    }

    public static boolean setConfigV2LocationUpdateMinutes(Context context, int configV2LocationUpdateMinutes) {
        return setInt(context, PREFS_CONFIG_V2_LOCATION_UPDATE_MINUTES, configV2LocationUpdateMinutes);
    }

    public static String getConfigV2MaintenanceWindowStart(Context context) {
        return getString(context, PREFS_CONFIG_V2_MAINTENANCE_WINDOW_START_KEY);
    }

    public static boolean setConfigV2MaintenanceWindowStart(Context context, String configV2MaintenanceWindowStart) {
        return setString(context, PREFS_CONFIG_V2_MAINTENANCE_WINDOW_START_KEY, configV2MaintenanceWindowStart);
    }

    public static String getConfigV2MaintenanceWindowEnd(Context context) {
        return getString(context, PREFS_CONFIG_V2_MAINTENANCE_WINDOW_END_KEY);
    }

    public static boolean setConfigV2MaintenanceWindowEnd(Context context, String configV2MaintenanceWindowEnd) {
        return setString(context, PREFS_CONFIG_V2_MAINTENANCE_WINDOW_END_KEY, configV2MaintenanceWindowEnd);
    }

    public static boolean getNetworkEventsEnabled(Context context) {
        return getBoolean(context, PREFS_CONFIG_V2_NETWORK_EVENTS_ENABLE);
    }

    public static boolean setNetworkEventsEnabled(Context context, boolean networkEventsEnabled) {
        return setBoolean(context, PREFS_CONFIG_V2_NETWORK_EVENTS_ENABLE, networkEventsEnabled);
    }

    /**
     * An unset interval reads as 0.
     */
    public static int getNetworkUpdateMinutes(Context context) {
        return getInt(context, PREFS_CONFIG_V2_NETWORK_UPDATE_MINUTES);
    }

    public static boolean setNetworkUpdateMinutes(Context context, int networkUpdateMinutes) {
        return setInt(context, PREFS_CONFIG_V2_NETWORK_UPDATE_MINUTES, networkUpdateMinutes);
    }

    /**
     * Holds a whole v2 configuration as one string under the bare key ".configV2". This class
     * stores it verbatim and does not parse it or fill the individual v2 fields from it.
     */
    public static String getConfigV2(Context context) {
        return getString(context, PREFS_CONFIG_V2);
    }

    public static boolean setConfigV2(Context context, String configV2) {
        return setString(context, PREFS_CONFIG_V2, configV2);
    }
}
