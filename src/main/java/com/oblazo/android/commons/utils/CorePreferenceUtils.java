package com.oblazo.android.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.oblazo.android.commons.models.ExecutorType;
import com.oblazo.android.commons.models.LogLevel;

/**
 * Class for manage preferences
 */
public class CorePreferenceUtils {

    /**
     * Every key below is stored in this one private preferences file. Renaming this string or any
     * key string cuts off values already stored on devices.
     */
    private static final String PREFS_NAME = "com.oblazo.prefs";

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

    /**
     * Stored values are found by this exact spelling. If the string changes, existing installs
     * read null here.
     */
    private static final String PREFS_INBOX_API_URL = PREFS_NAME + ".InboxAPpiURL";
    private static final String PREFS_AUTH_TOKEN = PREFS_NAME + ".authToken";
    private static final String PREFS_INBOX_AUTH_MODE = PREFS_NAME + ".inboxAuthMode";
    private static final String PREFS_EXECUTOR_TYPE = PREFS_NAME + ".executorType";

    private static final String PREFS_APPLICATION_ID = PREFS_NAME + ".applicationId";
    private static final String PREFS_SERVICE_TIME_STAMP = PREFS_NAME + ".serviceTimeStamp";
    private static final String PREFS_DEVICE_ID = PREFS_NAME + ".deviceId";
    private static final String PREFS_HARMONY_ENABLED = PREFS_NAME + ".harmonyEnabled";
    private static final String PREFS_PLATFORM_TOKEN = PREFS_NAME + ".platformToken";
    private static final String PREFS_STORAGE_URL = PREFS_NAME + ".storageUrl";

    /**
     * Use to avoid cypher
     */
    private static final String PREFS_AVOID_CYPHER = ".avoidCypher";

    /**
     * This key and the ones below carry no PREFS_NAME prefix, unlike the keys above. They still
     * live in the same file, and clearPreferences removes them too.
     */
    private static final String PREFS_CONFIG_V2_SERVICE_SYNC_TIME = ".configV2ServiceSyncTime";
    private static final String PREFS_CONFIG_V2_CONTENT_AVAILABLE = ".configV2ContentAvailable";
    private static final String PREFS_CONFIG_V2_LOCATION_ACCURACY = ".configV2LocationAccuracy";
    private static final String PREFS_CONFIG_V2_LOCATION_DISTANCE = ".configV2LocationDistance";
    /**
     * Stored values are found by this exact spelling. Changing it makes the stored flag read as
     * false.
     */
    private static final String PREFS_CONFIG_V2_LOCATION_ENABLED = ".configV2LocationEnabbled";
    private static final String PREFS_CONFIG_V2_LOCATION_UPDATE_MINUTES = ".configV2LocationUpdateMinutes";
    private static final String PREFS_CONFIG_V2_MAINTENANCE_WINDOW_START_KEY = ".configV2MaintenanceWindowStartKey";
    private static final String PREFS_CONFIG_V2_MAINTENANCE_WINDOW_END_KEY = ".configV2MaintenanceWindowEndKey";
    private static final String PREFS_CONFIG_V2_NETWORK_EVENTS_ENABLE = ".configV2NetworkEventsEnable";
    private static final String PREFS_CONFIG_V2_NETWORK_UPDATE_MINUTES = ".configV2NetworkUpdateMinutes";
    private static final String PREFS_CONFIG_V2 = ".configV2";


    /****************************************
     * Base preferences getters and setters
     *******************************************/

    /**
     * Get preferences
     *
     * @param context context
     * @return instance of SharedPreferences
     */
    private static SharedPreferences getPreferences(Context context) {
        // A null context gives null here. Every getter then returns its default, and every setter
        // returns false.
        if (context != null) {
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        } else {
            return null;
        }
    }

    /**
     * Get editor
     *
     * @param context context
     * @return Editor instance
     */
    protected static Editor getEditor(Context context) {
        SharedPreferences prefs = CorePreferenceUtils.getPreferences(context);
        if (prefs != null) {
            return prefs.edit();
        } else {
            return null;
        }
    }

    /**
     * Get Boolean from prefs
     *
     * @param context context
     * @param key     key to find
     * @return value of preference
     */
    protected static boolean getBoolean(Context context, String key) {
        SharedPreferences prefs = CorePreferenceUtils.getPreferences(context);
        if (prefs != null) {
            // A missing key reads false, the same as a stored false.
            return prefs.getBoolean(key, false);
        }
        return false;
    }

    /**
     * Set Boolean in prefs
     *
     * @param context context
     * @param key     key to find
     * @param value   value to set
     * @return result of operation
     */
    protected static boolean setBoolean(Context context, String key, boolean value) {
        Editor editor = CorePreferenceUtils.getEditor(context);
        if (editor != null) {
            editor.putBoolean(key, value);
            // commit() writes synchronously and returns whether the write was stored. Callers
            // receive that result.
            return editor.commit();
        }
        return false;
    }

    /**
     * Get float from prefs
     *
     * @param context context
     * @param key     key to find
     * @return value of preference
     */
    protected static float getFloat(Context context, String key) {
        SharedPreferences prefs = CorePreferenceUtils.getPreferences(context);
        if (prefs != null) {
            // A missing key reads 0, the same as a stored 0.
            return prefs.getFloat(key, 0);
        }
        return 0;
    }

    /**
     * Set Float in prefs
     *
     * @param context context
     * @param key     key to find
     * @param value   value to set
     * @return result of operation
     */
    protected static boolean setFloat(Context context, String key, float value) {
        Editor editor = CorePreferenceUtils.getEditor(context);
        if (editor != null) {
            editor.putFloat(key, value);
            return editor.commit();
        }
        return false;
    }

    /**
     * Get int from prefs
     *
     * @param context context
     * @param key     key to find
     * @return value of preference
     */
    protected static int getInt(Context context, String key) {
        SharedPreferences prefs = CorePreferenceUtils.getPreferences(context);
        if (prefs != null) {
            // A missing key reads 0. Use getIntStatus when a stored 0 must be told apart from a
            // key that was never written.
            return prefs.getInt(key, 0);
        }
        return 0;
    }

    /**
     * Get int from prefs, -1 when not found
     *
     * @param context context
     * @param key     key to find
     * @return value of preference
     */
    protected static int getIntStatus(Context context, String key) {
        SharedPreferences prefs = CorePreferenceUtils.getPreferences(context);
        if (prefs != null) {
            // -1 marks an absent key. Nothing stored reads -1, while a stored 0 reads 0.
            return prefs.getInt(key, -1);
        }
        return -1;
    }


    /**
     * Set Int in prefs
     *
     * @param context context
     * @param key     key to find
     * @param value   value to set
     * @return result of operation
     */
    protected static boolean setInt(Context context, String key, int value) {
        Editor editor = CorePreferenceUtils.getEditor(context);
        if (editor != null) {
            editor.putInt(key, value);
            return editor.commit();
        }
        return false;
    }

    /**
     * Get Long from prefs
     *
     * @param context context
     * @param key     key to find
     * @return value of preference
     */
    protected static long getLong(Context context, String key) {
        SharedPreferences prefs = CorePreferenceUtils.getPreferences(context);
        if (prefs != null) {
            // A missing key reads 0.
            return prefs.getLong(key, 0);
        }
        return 0;
    }

    /**
     * Set Long in prefs
     *
     * @param context context
     * @param key     key to find
     * @param value   value to set
     * @return result of operation
     */
    protected static boolean setLong(Context context, String key, long value) {
        Editor editor = CorePreferenceUtils.getEditor(context);
        if (editor != null) {
            editor.putLong(key, value);
            return editor.commit();
        }
        return false;
    }


    /**
     * Get String from prefs
     *
     * @param context context
     * @param key     key to find
     * @return value of preference
     */
    protected static String getString(Context context, String key) {
        SharedPreferences prefs = CorePreferenceUtils.getPreferences(context);
        if (prefs != null) {
            // A missing key and a null context both read null.
            return prefs.getString(key, null);
        }
        return null;
    }

    /**
     * Set String in prefs
     *
     * @param context context
     * @param key     key to find
     * @param value   value to set
     * @return result of operation
     */
    protected static boolean setString(Context context, String key, String value) {
        Editor editor = CorePreferenceUtils.getEditor(context);
        if (editor != null) {
            // Per SharedPreferences, a null value removes the key, so the next read returns null.
            editor.putString(key, value);
            return editor.commit();
        }
        return false;
    }

    /**
     * Clear preferences
     *
     * @param context context
     */
    public static void clearPreferences(Context context) {
        // This removes every key in the file, prefixed or not. The commit result is not reported
        // to the caller.
        Editor editor = getEditor(context);
        if (editor != null) {
            editor.clear();
            editor.commit();
        }
    }

    /****************************************
     * Specific preferences getters and setters
     *******************************************/

    /**
     * get APIURL
     *
     * @param context Context
     * @return String
     */
    public static String getApiURL(Context context) {
        // Null until a value has been stored.
        return CorePreferenceUtils.getString(context, PREFS_API_URL);
    }

    /**
     * set APIURL to preferences
     *
     * @param context Context
     * @param value   String
     * @return boolean
     */
    public static boolean setApiURL(Context context, String value) {
        return setString(context, PREFS_API_URL, value);
    }

    /**
     * getAppKey
     *
     * @param context Context
     * @return String
     */
    public static String getAppKey(Context context) {
        return getString(context, PREFS_APP_KEY);
    }

    /**
     * set APP_KEY to preferences
     *
     * @param context Context
     * @param value   String
     * @return boolean
     */
    public static boolean setAppKey(Context context, String value) {
        return setString(context, PREFS_APP_KEY, value);
    }

    /**
     * get productName
     *
     * @param context Context
     * @return String
     */
    public static String getProductName(Context context) {
        return getString(context, PREFS_PRODUCT_NAME);
    }

    /**
     * set Product Name
     *
     * @param context Context
     * @param value   String
     * @return boolean
     */
    public static boolean setProductName(Context context, String value) {
        return setString(context, PREFS_PRODUCT_NAME, value);
    }

    /**
     * get Product Version
     *
     * @param context Context
     * @return String productVersion
     */
    public static String getProductVersion(Context context) {
        return getString(context, PREFS_PRODUCT_VERSION);
    }

    /**
     * set Product Version
     *
     * @param context Context
     * @param value   String
     * @return boolean
     */
    public static boolean setProductVersion(Context context, String value) {
        return setString(context, PREFS_PRODUCT_VERSION, value);
    }

    /**
     * get Service Sync Time
     *
     * @param context Context
     * @return int
     */
    public static int getServiceSyncTime(Context context) {
        // Reads 0 when unset. The ConfigV2 sync time further down is stored as a string under a
        // separate key.
        return getInt(context, PREFS_SERVICE_SYNC_TIME);
    }

    /**
     * set Service Sync Time
     *
     * @param context Context
     * @param value   int
     * @return boolean
     */
    public static boolean setServiceSyncTime(Context context, int value) {
        return setInt(context, PREFS_SERVICE_SYNC_TIME, value);
    }

    /**
     * get default Activity
     *
     * @param context Context
     * @return String
     */
    public static String getDefaultActivity(Context context) {
        return getString(context, PREFS_DEFAULT_ACTIVITY);
    }

    /**
     * set Default Activity
     *
     * @param context Context
     * @param value   String
     * @return boolean
     */
    public static boolean setDefaultActivity(Context context, String value) {
        return setString(context, PREFS_DEFAULT_ACTIVITY, value);
    }

    /**
     * get maintenance Start time
     *
     * @param context Context
     * @return String maintenance start time
     */
    public static String getMaintenanceStart(Context context) {
        return getString(context, PREFS_MAINTENANCE_START);
    }


    /**
     * set maintenance Start time
     *
     * @param context Context
     * @param value   String
     * @return boolean
     */
    public static boolean setMaintenanceStart(Context context, String value) {
        return setString(context, PREFS_MAINTENANCE_START, value);
    }

    /**
     * get maintenance End time
     *
     * @param context Context
     * @return String maintenance End time
     */
    public static String getMaintenanceEnd(Context context) {
        return getString(context, PREFS_MAINTENANCE_END);
    }

    /**
     * set maintenance End time
     *
     * @param context Context
     * @param value   String
     * @return boolean
     */
    public static boolean setMaintenanceEnd(Context context, String value) {
        return setString(context, PREFS_MAINTENANCE_END, value);
    }

    /**
     * get ApiEnabled
     *
     * @param context Context
     * @return boolean enable or disable
     */
    public static boolean getApiEnabled(Context context) {
        // The read uses default 0, so an unset key counts as enabled. Only a stored -1 reports
        // disabled.
        return getInt(context, PREFS_API_ENABLED) != -1;
    }

    /**
     * set Api enabled
     *
     * @param context Context
     * @param value   int
     * @return boolean
     */
    public static boolean setApiEnabled(Context context, int value) {
        // The int is stored as given. getApiEnabled treats -1 as disabled and every other value as
        // enabled.
        return setInt(context, PREFS_API_ENABLED, value);
    }

    /**
     * get Location Enabled
     *
     * @param context Context
     * @return boolean
     */
    public static boolean getLocationEnabled(Context context) {
        // Reads false when unset.
        return getBoolean(context, PREFS_LOCATION_ENABLED);
    }

    /**
     * set Location Enabled
     *
     * @param context Context
     * @param value   boolean
     * @return boolean
     */
    public static boolean setLocationEnabled(Context context, boolean value) {
        return setBoolean(context, PREFS_LOCATION_ENABLED, value);
    }

    /**
     * get Location Accuracy
     *
     * @param context Context
     * @return int
     */
    public static int getLocationAccuracy(Context context) {
        // Reads 0 when unset.
        return getInt(context, PREFS_LOCATION_ACCURACY);
    }

    /**
     * set Location Accuracy
     *
     * @param context Context
     * @param value   int
     * @return boolean
     */
    public static boolean setLocationAccuracy(Context context, int value) {
        return setInt(context, PREFS_LOCATION_ACCURACY, value);
    }

    /**
     * get Location Distance
     *
     * @param context Context
     * @return int distance
     */
    public static int getLocationDistance(Context context) {
        return getInt(context, PREFS_LOCATION_DISTANCE);
    }

    /**
     * set Location Distance
     *
     * @param context Context
     * @param value   int
     * @return boolean
     */
    public static boolean setLocationDistance(Context context, int value) {
        return setInt(context, PREFS_LOCATION_DISTANCE, value);
    }

    /**
     * get Location Update minutes
     *
     * @param context Context
     * @return int
     */
    public static int getLocationUpdateMinutes(Context context) {
        // Reads 0 when unset, the same as a stored 0 minutes.
        return getInt(context, PREFS_LOCATION_UPDATE_MINUTES);
    }

    /**
     * set Location Update Minutes
     *
     * @param context Context
     * @param value   int
     * @return boolean
     */
    public static boolean setLocationUpdateMinutes(Context context, int value) {
        return setInt(context, PREFS_LOCATION_UPDATE_MINUTES, value);
    }

    /**
     * get Location Latitude
     *
     * @param context Context
     * @return latitude
     */
    public static float getLocationLatitude(Context context) {
        // Reads 0.0 when unset, which cannot be told apart from a stored latitude of 0.
        return getFloat(context, PREFS_LOCATION_LATITUDE);
    }

    /**
     * set Location Latitude
     *
     * @param context  Context
     * @param latitude float
     * @return boolean
     */
    public static boolean setLocationLatitude(Context context, float latitude) {
        return setFloat(context, PREFS_LOCATION_LATITUDE, latitude);
    }

    /**
     * get Location Longitude
     *
     * @param context Context
     * @return longitude
     */
    public static float getLocationLongitude(Context context) {
        // Reads 0.0 when unset, which cannot be told apart from a stored longitude of 0.
        return getFloat(context, PREFS_LOCATION_LONGITUDE);
    }

    /**
     * set Location Longitude
     *
     * @param context   Context
     * @param longitude float
     * @return boolean
     */
    public static boolean setLocationLongitude(Context context, float longitude) {
        return setFloat(context, PREFS_LOCATION_LONGITUDE, longitude);
    }

    /**
     * Set debug
     *
     * @param context Context
     * @param value   boolean
     * @return boolean
     */
    public static boolean setLogDebug(Context context, boolean value) {
        return setBoolean(context, PREFS_DEBUG, value);
    }

    /**
     * Get debug Boolean
     *
     * @param context Context
     * @return boolean
     */
    public static boolean getLogDebug(Context context) {
        // Reads false when unset.
        return getBoolean(context, PREFS_DEBUG);
    }

    /**
     * Set log level
     *
     * @param context Context
     * @param value   LogLevel
     * @return boolean
     */
    public static boolean setLogLevel(Context context, LogLevel value) {
        // value must be non-null. The number stored is whatever getLevel() returns.
        return setInt(context, PREFS_LOG_LEVEL, value.getLevel());
    }

    /**
     * Get log level
     *
     * @param context Context
     * @return LogLevel
     */
    public static LogLevel getLogLevel(Context context) {
        // An unset key reads 0, and that 0 is passed to Log.getLogLevel as-is.
        return Log.getLogLevel(getInt(context, PREFS_LOG_LEVEL));
    }

    /**
     * get Location Permission enabled
     *
     * @param context Context
     * @return boolean
     */
    public static boolean getLocationPermissionEnabled(Context context) {
        // Reads false when unset.
        return getBoolean(context, PREFS_LOCATION_PERMISSION_ENABLED);
    }

    /**
     * set Location Permission Enabled
     *
     * @param context Context
     * @param value   boolean
     * @return boolean
     */
    public static boolean setLocationPermissionEnabled(Context context, boolean value) {
        return setBoolean(context, PREFS_LOCATION_PERMISSION_ENABLED, value);
    }

    /**
     * set InBoxApi URL
     *
     * @param context Context
     * @param value   String
     * @return boolean
     */
    public static boolean setInBoxApiURL(Context context, String value) {
        return setString(context, PREFS_INBOX_API_URL, value);
    }

    /**
     * get InBoxApi URL
     *
     * @param context Context
     * @return String
     */
    public static String getInBoxApiURL(Context context) {
        return getString(context, PREFS_INBOX_API_URL);
    }

    /**
     * get External id
     *
     * @param context Context
     * @return String
     */
    public static String getExternalId(Context context) {
        return getString(context, PREFS_EXTERNAL_ID);
    }

    /**
     * save External id
     *
     * @param context    Context
     * @param externalId String
     * @return boolean
     */
    public static boolean setExternalId(Context context, String externalId) {
        return setString(context, PREFS_EXTERNAL_ID, externalId);
    }

    /**
     * get Auth Token
     *
     * @param context Context
     * @return String
     */
    public static String getAuthToken(Context context) {
        // Null until a token has been stored. Storing null removes it.
        return getString(context, PREFS_AUTH_TOKEN);
    }

    /**
     * save Auth Token
     *
     * @param context   Context
     * @param authToken String
     * @return boolean
     */
    public static boolean setAuthToken(Context context, String authToken) {
        return setString(context, PREFS_AUTH_TOKEN, authToken);
    }

    /**
     * get Inbox Auth Mode
     *
     * @param context Context
     * @return String
     */
    public static String getInboxAuthMode(Context context) {
        return getString(context, PREFS_INBOX_AUTH_MODE);
    }

    /**
     * set Inbox Auth Mode
     *
     * @param context       Context
     * @param inboxAuthMode String
     * @return boolean
     */
    public static boolean setInboxAuthMode(Context context, String inboxAuthMode) {
        return setString(context, PREFS_INBOX_AUTH_MODE, inboxAuthMode);
    }

    /**
     * get Executor Type
     *
     * @param context Context
     * @return ExecutorType
     */
    public static ExecutorType getExecutorType(Context context) {
        ExecutorType executorType;
        // An unset key reads 0 and falls through to EXECUTOR_THREAD. Cases 1 to 5 must match the
        // numbers setExecutorType stores through getValue(); otherwise a saved type comes back as
        // a different one.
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
            default:
                executorType = ExecutorType.EXECUTOR_THREAD;
                break;
        }
        return executorType;
    }

    /**
     * set Executor Type
     *
     * @param context      Context
     * @param executorType ExecutorType
     * @return boolean
     */
    public static boolean setExecutorType(Context context, ExecutorType executorType) {
        // executorType must be non-null. getExecutorType's switch reads this number back.
        return setInt(context, PREFS_EXECUTOR_TYPE, executorType.getValue());
    }

    /**
     * get ApplicationId
     *
     * @param context Context
     * @return String
     */
    public static String getApplicationId(Context context) {
        return getString(context, PREFS_APPLICATION_ID);
    }

    /**
     * set setApplicationId
     *
     * @param context       Context
     * @param applicationId String
     * @return boolean
     */
    public static boolean setApplicationId(Context context, String applicationId) {
        return setString(context, PREFS_APPLICATION_ID, applicationId);
    }

    /**
     * get Service Time Stamp
     *
     * @param context Context
     * @return long Service Time Stamp
     */
    public static long getServiceTimeStamp(Context context) {
        // Reads 0 when unset, the same as a stored timestamp of 0.
        return getLong(context, PREFS_SERVICE_TIME_STAMP);
    }

    /**
     * set Service Time Stamp
     *
     * @param context   Context
     * @param timeStamp long
     * @return boolean
     */
    public static boolean setServiceTimeStamp(Context context, long timeStamp) {
        return setLong(context, PREFS_SERVICE_TIME_STAMP, timeStamp);
    }


    /**
     * getSecuredDataEnabled
     *
     * @param context Context
     * @return boolean
     */
    public static boolean getSecuredDataEnabled(Context context) {
        // Reads false when unset.
        return getBoolean(context, PREFS_PRIVATE_SECURED_DATA);
    }

    /**
     * setSecuredDataEnabled
     *
     * @param context Context
     * @param value   boolean
     * @return boolean
     */
    public static boolean setSecuredDataEnabled(Context context, boolean value) {
        return setBoolean(context, PREFS_PRIVATE_SECURED_DATA, value);
    }

    /**
     * get Secure Sending App Public Key
     *
     * @param context Context
     * @return String publicKey
     */
    public static String getSecureSendingAppPublicKey(Context context) {
        return getString(context, PREFS_SECURE_SENDING_APP_PUBLIC_KEY);
    }

    /**
     * set Secure Sending App Public Key
     *
     * @param context              Context
     * @param publicAppServerValue String
     * @return boolean
     */
    public static boolean setSecureSendingAppPublicKey(Context context, String publicAppServerValue) {
        return setString(context, PREFS_SECURE_SENDING_APP_PUBLIC_KEY, publicAppServerValue);
    }

    /**
     * getPrivateKey
     *
     * @param context Context
     * @return String privateKey
     */
    public static String getPrivateKey(Context context) {
        // Returns the string exactly as stored, or null when unset. No encoding or decoding
        // happens here.
        return getString(context, PREFS_PRIVATE_KEY);
    }

    /**
     * Set the private key
     *
     * @param context    Context
     * @param privateKey String
     * @return boolean
     */
    public static boolean setPrivateKey(Context context, String privateKey) {
        return setString(context, PREFS_PRIVATE_KEY, privateKey);
    }

    /**
     * get Public Key
     *
     * @param context Context
     * @return String publicKey
     */
    public static String getPublicKey(Context context) {
        return getString(context, PREFS_PUBLIC_KEY);
    }


    /**
     * Set the public key
     *
     * @param context   Context
     * @param publicKey String
     * @return boolean
     */
    public static boolean setPublicKey(Context context, String publicKey) {
        return setString(context, PREFS_PUBLIC_KEY, publicKey);
    }

    /**
     * Get device id in preferences
     *
     * @param context Context
     * @return String device id
     */
    public static String getDeviceId(Context context) {
        return getString(context, PREFS_DEVICE_ID);
    }

    /**
     * Set the device id in preferences
     *
     * @param context Context
     * @param value   String
     */
    public static void setDeviceId(Context context, String value) {
        // Rejects null, "", the literal "null" and anything shorter than 8 characters. For
        // example, "abc1234" (7 characters) is ignored and the previously stored id stays.
        if ((value == null) || (value.equals("") || (value.equals("null")) || (value.length() < 8)))
            return;

        // This is a local editor, separate from the shared static field.
        Editor editor = getEditor(context);
        if (editor != null) {
            // Unlike the commit-based setters, apply() writes asynchronously and reports nothing,
            // so callers get no success flag.
            editor.putString(PREFS_DEVICE_ID, value).apply();
        }
    }

    /**
     * get preference harmony enable
     *
     * @param context Context
     * @return boolean
     */
    public static boolean getHarmonyEnabled(Context context) {
        // Reads false when unset.
        return getBoolean(context, PREFS_HARMONY_ENABLED);
    }

    /**
     * set the preference harmony enable
     *
     * @param context Context
     * @param value   boolean
     * @return boolean
     */
    public static boolean setHarmonyEnabled(Context context, boolean value) {
        return setBoolean(context, PREFS_HARMONY_ENABLED, value);
    }

    /**
     * set the platform token of the application
     *
     * @param context Context
     * @param value   String
     * @return boolean
     */
    public static boolean setPlatformToken(Context context, String value) {
        return setString(context, PREFS_PLATFORM_TOKEN, value);
    }

    /**
     * set the storage url of the application
     *
     * @param context Context
     * @param value   String
     * @return boolean
     */
    public static boolean setStorageUrl(Context context, String value) {
        return setString(context, PREFS_STORAGE_URL, value);
    }

    /**
     * get Avoid Cypher
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isAvoidCypher(Context context) {
        // Reads false when unset.
        return CorePreferenceUtils.getBoolean(context, PREFS_AVOID_CYPHER);
    }

    /**
     * set Avoid Cypher
     *
     * @param context  Context
     * @param channels boolean
     * @return boolean
     */
    public static boolean setAvoidCypher(Context context, boolean channels) {
        return CorePreferenceUtils.setBoolean(context, PREFS_AVOID_CYPHER, channels);
    }

    /**
     * get ConfigV2.serviceSyncTime
     * @param context Context
     * @return String
     */
    public static String getConfigV2ServiceSyncTime(Context context) {
        // Stored as a string, unlike the int sync time under PREFS_SERVICE_SYNC_TIME. Reads null
        // when unset.
        return getString(context, PREFS_CONFIG_V2_SERVICE_SYNC_TIME);
    }

    /**
     * set ConfigV2.serviceSyncTime
     * @param context Context
     * @param serviceSyncTime String
     * @return boolean
     */
    public static boolean setConfigV2ServiceSyncTime(Context context, String serviceSyncTime) {
        return setString(context, PREFS_CONFIG_V2_SERVICE_SYNC_TIME, serviceSyncTime);
    }

    /**
     * get ConfigV2.contentAvailable
     * @param context Context
     * @return boolean
     */
    public static boolean getConfigV2ContentAvailable(Context context) {
        // Reads false when unset.
        return getBoolean(context, PREFS_CONFIG_V2_CONTENT_AVAILABLE);
    }

    /**
     * set ConfigV2.contentAvailable
     * @param context Context
     * @param contentAvailable boolean
     * @return boolean
     */
    public static boolean setConfigV2ContentAvailable(Context context, boolean contentAvailable) {
        return setBoolean(context, PREFS_CONFIG_V2_CONTENT_AVAILABLE, contentAvailable);
    }

    /**
     * get ConfigV2.locationAccuracy
     * @param context Context
     * @return int
     */
    public static int getConfigV2LocationAccuracy(Context context) {
        // Reads 0 when unset.
        return getInt(context, PREFS_CONFIG_V2_LOCATION_ACCURACY);
    }

    /**
     * set ConfigV2.locationAccuracy
     * @param context Context
     * @param value int
     * @return boolean
     */
    public static boolean setConfigV2LocationAccuracy(Context context, int value) {
        return setInt(context, PREFS_CONFIG_V2_LOCATION_ACCURACY, value);
    }

    /**
     * get ConfigV2.locationDistance
     * @param context Context
     * @return int
     */
    public static int getConfigV2LocationDistance(Context context) {
        return getInt(context, PREFS_CONFIG_V2_LOCATION_DISTANCE);
    }

    /**
     * set ConfigV2.locationDistance
     * @param context Context
     * @param value int
     * @return boolean
     */
    public static boolean setConfigV2LocationDistance(Context context, int value) {
        return setInt(context, PREFS_CONFIG_V2_LOCATION_DISTANCE, value);
    }

    /**
     * get ConfigV2.locationEnabled
     * @param context Context
     * @return boolean
     */
    public static boolean getConfigV2LocationEnabled(Context context) {
        // Reads false when unset. The key string keeps the spelling it was written with.
        return getBoolean(context, PREFS_CONFIG_V2_LOCATION_ENABLED);
    }

    /**
     * set ConfigV2.locationEnabled
     * @param context Context
     * @param value boolean
     * @return boolean
     */
    public static boolean setConfigV2LocationEnabled(Context context, boolean value) {
        return setBoolean(context, PREFS_CONFIG_V2_LOCATION_ENABLED, value);
    }

    /**
     * get ConfigV2.locationUpdateMinutes
     * @param context Context
     * @return int
     */
    public static int getConfigV2LocationUpdateMinutes(Context context) {
        // Reads 0 when unset.
        return getInt(context, PREFS_CONFIG_V2_LOCATION_UPDATE_MINUTES);
    }

    /**
     * set ConfigV2.locationUpdateMinutes
     * @param context Context
     * @param value int
     * @return boolean
     */
    public static boolean setConfigV2LocationUpdateMinutes(Context context, int value) {
        return setInt(context, PREFS_CONFIG_V2_LOCATION_UPDATE_MINUTES, value);
    }

    /**
     * get ConfigV2.maintenanceWindowStartKey
     * @param context Context
     * @return String
     */
    public static String getConfigV2MaintenanceWindowStart(Context context) {
        // Returns the raw string with no parsing. Reads null when unset.
        return getString(context, PREFS_CONFIG_V2_MAINTENANCE_WINDOW_START_KEY);
    }

    /**
     * set ConfigV2.maintenanceWindowStartKey
     * @param context Context
     * @param value String
     * @return boolean
     */
    public static boolean setConfigV2MaintenanceWindowStart(Context context, String value) {
        return setString(context, PREFS_CONFIG_V2_MAINTENANCE_WINDOW_START_KEY, value);
    }

    /**
     * get ConfigV2.maintenanceWindowEndKey
     * @param context Context
     * @return String
     */
    public static String getConfigV2MaintenanceWindowEnd(Context context) {
        return getString(context, PREFS_CONFIG_V2_MAINTENANCE_WINDOW_END_KEY);
    }

    /**
     * set ConfigV2.maintenanceWindowEndKey
     * @param context Context
     * @param value String
     * @return boolean
     */
    public static boolean setConfigV2MaintenanceWindowEnd(Context context, String value) {
        return setString(context, PREFS_CONFIG_V2_MAINTENANCE_WINDOW_END_KEY, value);
    }

    /**
     * get ConfigV2.networkEventsEnable
     * @param context Context
     * @return boolean
     */
    public static boolean getNetworkEventsEnabled(Context context) {
        // Reads false when unset.
        return getBoolean(context, PREFS_CONFIG_V2_NETWORK_EVENTS_ENABLE);
    }

    /**
     * set ConfigV2.networkEventsEnable
     * @param context Context
     * @param value boolean
     * @return boolean
     */
    public static boolean setNetworkEventsEnabled(Context context, boolean value) {
        return setBoolean(context, PREFS_CONFIG_V2_NETWORK_EVENTS_ENABLE, value);
    }

    /**
     * get ConfigV2.networkUpdateMinutes
     * @param context Context
     * @return int
     */
    public static int getNetworkUpdateMinutes(Context context) {
        // Reads 0 when unset.
        return getInt(context, PREFS_CONFIG_V2_NETWORK_UPDATE_MINUTES);
    }

    /**
     * set ConfigV2.networkUpdateMinutes
     * @param context Context
     * @param value int
     * @return boolean
     */
    public static boolean setNetworkUpdateMinutes(Context context, int value) {
        return setInt(context, PREFS_CONFIG_V2_NETWORK_UPDATE_MINUTES, value);
    }

    /**
     * get ConfigV2.configv2
     * @param context Context
     * @return String
     */
    public static String getConfigV2(Context context) {
        // Returns the raw stored string with no parsing. Reads null when unset.
        return getString(context, PREFS_CONFIG_V2);
    }
    /**
     * set ConfigV2.configv2
     * @param context Context
     * @param value String
     * @return boolean
     */
    public static boolean setConfigV2(Context context, String value) {
        return setString(context, PREFS_CONFIG_V2, value);
    }
}
