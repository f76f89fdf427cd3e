package com.oblazo.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Clase que contiene un conjunto de métodos estáticos para la obtención, actualización de valores, y manejo de configuraciones para el correcto envío a la API
 */
public class PreferenceUtils {
    /**
     * Nombre del manager de las preferencias
     */
    private static final String PREFS_NAME = "com.oblazo.prefs";

    /**
     * Preferencia de url del API
     */
    private static final String KEY_API_URL = PREFS_NAME + ".apiURL";

    /**
     * Preferencia de appkey
     */
    private static final String KEY_APP_KEY = PREFS_NAME + ".appKey";

    /**
     * Preferencia de senderId
     */
    private static final String KEY_SENDER_ID = PREFS_NAME + ".senderId";

    /**
     * Preferencia de Device_id
     */
    private static final String KEY_DEVICE_ID = PREFS_NAME + ".deviceId";

    /**
     * Preferencia de pushToken
     */
    private static final String KEY_PUSH_TOKEN = PREFS_NAME + ".pushToken";

    /**
     * Preferencia de productName
     */
    private static final String KEY_PRODUCT_NAME = PREFS_NAME + ".productName";

    /**
     * Preferencia de productVersion
     */
    private static final String KEY_PRODUCT_VERSION = PREFS_NAME + ".productVersion";

    /**
     * Preferencia de la actividad por defecto
     */
    private static final String KEY_DEFAULT_ACTIVITY = PREFS_NAME + ".defaultActivity";

    /**
     * Preferencia del tiempo de refresco de los servicios
     */
    private static final String KEY_SERVICE_SYNC_TIME = PREFS_NAME + ".serviceSyncTime";

    /**
     * Preferencia del horario de inicio de servicios
     */
    private static final String KEY_MAINTENANCE_START = PREFS_NAME + ".maintenanceStart";

    /**
     * Preferencia del horario de finalización
     */
    private static final String KEY_MAINTENANCE_END = PREFS_NAME + ".maintenanceEnd";

    /**
     * Preferencia para verificar si el API esta activa
     */
    private static final String KEY_API_ENABLED = PREFS_NAME + ".apiEnabled";

    /**
     * Preferencia de activación de servicio de ubicación
     */
    private static final String KEY_LOCATION_ENABLED = PREFS_NAME + ".locationEnabled";

    /**
     * Preferencia de Precisón de ubicación
     */
    private static final String KEY_LOCATION_ACCURACY = PREFS_NAME + ".locationAccuracy";

    /**
     * Preferencia de la distancia mínima entre actualizaciones de la ubicación y de la red
     */
    private static final String KEY_LOCATION_DISTANCE = PREFS_NAME + ".locationDistance";

    /**
     * Preferencia del tiempo mínimo entre actualizaciones de la ubicación y de la red
     */
    private static final String KEY_LOCATION_UPDATE_MINUTES = PREFS_NAME + ".locationUpdateMinutes";

    /**
     * Preferencia de la latitud de la última ubicación registrada
     */
    private static final String KEY_LOCATION_LATITUDE = PREFS_NAME + ".locationLatitude";

    /**
     * Preferencia de la longitud de la última ubicación registrada
     */
    private static final String KEY_LOCATION_LONGITUDE = PREFS_NAME + ".locationLongitude";

    /**
     * Preferencia para el modo debug de los logs.
     */
    private static final String KEY_DEBUG = PREFS_NAME + ".debug";

    /**
     * Preferencia de permisos de telefonía y notificación Push.
     */
    private static final String KEY_PUSH_PERMISSION_ENABLED = PREFS_NAME + ".pushPermissionEnabled";

    /**
     * Preferencia para verificar el permiso de ubicación.
     */
    private static final String KEY_LOCATION_PERMISSION_ENABLED = PREFS_NAME + ".locationPermissionEnabled";

    /**
     * Objeto de preferencias
     */
    private static SharedPreferences preferences;

    /**
     * Editor de las preferencias
     */
    private static SharedPreferences.Editor editor;

    /**
     * Retorna preferencias an android
     * @param context {@link Context} de la aplicación
     * @return SharedPreferences {@link SharedPreferences}
     */
    private static SharedPreferences getPreferences(Context context) {
        // Every key lives in one file named PREFS_NAME, private to the app. A null context gives
        // null here, so every reader below returns its default and every writer returns false.
        if (context != null) {
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        } else {
            return null;
        }
    }

    /**
     * Edición de la preferencia
     * @param context {@link Context} de la aplicación
     * @return SharedPreferences.Editor {@link SharedPreferences.Editor}
     */
    private static SharedPreferences.Editor getEditor(Context context) {
        // This sets the shared static field as well as returning the editor. The field holds only
        // whichever lookup ran last.
        preferences = getPreferences(context);
        if (preferences != null) {
            return preferences.edit();
        } else {
            return null;
        }
    }

    /**
     * @param context {@link Context} de la aplicación
     * @param key     llave de la preferencia a obtener
     * @return valor de la preferencia booleano
     */
    private static boolean readBoolean(Context context, String key) {
        // An absent key reads as false, the same as a stored false.
        preferences = getPreferences(context);
        if (preferences != null) {
            return preferences.getBoolean(key, false);
        } else {
            return false;
        }
    }

    /**
     * Escribe un boolean como preferencia
     * @param context {@link Context} de la aplicación
     * @param key     llave de la preferencia a obtener
     * @param value   valor de la preferencia
     * @return boolean
     */
    private static boolean writeBoolean(Context context, String key, boolean value) {
        editor = getEditor(context);
        if (editor != null) {
            editor.putBoolean(key, value);
            // commit writes synchronously and returns true only when the value reached storage.
            return editor.commit();
        } else {
            return false;
        }
    }

    /**
     * LLaveo de una variable flotante en las preferencias
     * @param context {@link Context} de la aplicación
     * @param key llave de la preferencia a obtener
     * @return float
     */
    private static float readFloat(Context context, String key) {
        preferences = getPreferences(context);
        if (preferences != null) {
            // An absent key reads as 0, which cannot be told apart from a stored 0.
            return preferences.getFloat(key, 0);
        } else {
            return 0;
        }
    }

    /**
     * Escribe un float en las preferencias
     * @param context {@link Context} de la aplicación
     * @param key llave de la preferencia a obtener
     * @param value float que se necesita en la preferencia
     * @return boolean
     */
    private static boolean writeFloat(Context context, String key, float value) {
        editor = getEditor(context);
        if (editor != null) {
            editor.putFloat(key, value);
            return editor.commit();
        } else {
            return false;
        }
    }

    /**
     * LLaveo de una variable entera en las preferencias
     * @param context {@link Context} de la aplicación
     * @param key llave de la preferencia a obtener
     * @return int
     */
    private static int readInt(Context context, String key) {
        preferences = getPreferences(context);
        if (preferences != null) {
            // An absent key reads as 0.
            return preferences.getInt(key, 0);
        } else {
            return 0;
        }
    }

    /**
     * Escribe un int en las preferencias
     * @param context {@link Context} de la aplicación
     * @param key llave de la preferencia a obtener
     * @param value int que se necesita en la preferencia
     * @return boolean
     */
    private static boolean writeInt(Context context, String key, int value) {
        editor = getEditor(context);
        if (editor != null) {
            editor.putInt(key, value);
            return editor.commit();
        } else {
            return false;
        }
    }

    /**
     * LLaveo de una variable Long en las preferencias
     * @param context {@link Context} de la aplicación
     * @param key llave de la preferencia a obtener
     * @return long
     */
    private static long readLong(Context context, String key) {
        preferences = getPreferences(context);
        if (preferences != null) {
            // An absent key reads as 0.
            return preferences.getLong(key, 0);
        } else {
            return 0;
        }
    }

    /**
     * Escribe un long en las preferencias
     * @param context {@link Context} de la aplicación
     * @param key llave de la preferencia a obtener
     * @param value long que se necesita en la preferencia
     * @return boolean
     */
    private static boolean writeLong(Context context, String key, long value) {
        editor = getEditor(context);
        if (editor != null) {
            editor.putLong(key, value);
            return editor.commit();
        } else {
            return false;
        }
    }

    /**
     * LLaveo de una variable String en las preferencias
     * @param context {@link Context} de la aplicación
     * @param key llave de la preferencia a obtener
     * @return String
     */
    private static String readString(Context context, String key) {
        preferences = getPreferences(context);
        if (preferences != null) {
            // An absent key reads as null.
            return preferences.getString(key, null);
        } else {
            return null;
        }
    }

    /**
     * Escribe un String en las preferencias
     * @param context {@link Context} de la aplicación
     * @param key llave de la preferencia a obtener
     * @param value String que se necesita en la preferencia
     * @return boolean
     */
    private static boolean writeString(Context context, String key, String value) {
        editor = getEditor(context);
        if (editor != null) {
            // Putting a null string removes the key, so the next read returns null again.
            editor.putString(key, value);
            return editor.commit();
        } else {
            return false;
        }
    }

    /**
     * Devuelve la url para el uso del api.
     * @param context {@link Context} de la aplicación
     * @return String
     */
    public static String getApiURL(Context context) {
        // Null until setApiURL has run.
        return readString(context, KEY_API_URL);
    }

    /**
     * Guarda la url del API
     * @param context {@link Context} de la aplicación
     * @param value String que se necesita en la preferencia
     * @return boolean
     */
    public static boolean setApiURL(Context context, String value) {
        return writeString(context, KEY_API_URL, value);
    }

    /**
     * Devuelve el appKey
     * @param context {@link Context} de la aplicación
     * @return String
     */
    public static String getAppKey(Context context) {
        // Null until setAppKey has run. Each BaseRequest copies this value when it is built.
        return readString(context, KEY_APP_KEY);
    }

    /**
     * Guarda el key de la app en la preferencia
     * @param context {@link Context} de la aplicación
     * @param value String que se necesita en la preferencia
     * @return boolean
     */
    public static boolean setAppKey(Context context, String value) {
        // Returns false for a null context or a failed commit. Requests built earlier keep the old
        // key.
        return writeString(context, KEY_APP_KEY, value);
    }

    /**
     * Get para leer el sender id desde la preferencia.
     * @param context {@link Context} de la aplicación
     * @return String
     */
    public static String getSenderId(Context context) {
        return readString(context, KEY_SENDER_ID);
    }

    /**
     * Guarda el SenderId de la app en la preferencia
     * @param context {@link Context} de la aplicación
     * @param value String que se necesita en la preferencia
     * @return boolean
     */
    public static boolean setSenderId(Context context, String value) {
        return writeString(context, KEY_SENDER_ID, value);
    }

    /**
     * Get para leer el device id desde la preferencia.
     * @param context {@link Context} de la aplicación
     * @return String
     */
    public static String getDeviceId(Context context) {
        return readString(context, KEY_DEVICE_ID);
    }

    /**
     * Guarda el identificador del dispositivo
     * @param context {@link Context} de la aplicación
     * @param value String que se necesita en la preferencia
     */
    public static void setDeviceId(Context context, String value) {
        // Unlike the writers above, this uses apply: the write finishes in the background and no
        // result comes back. The context must not be null, because the editor is used without a
        // check.
        getEditor(context).putString(KEY_DEVICE_ID, value).apply();
    }

    /**
     * Get para leer el push token desde la preferencia.
     * @param context {@link Context} de la aplicación
     * @return String
     */
    public static String getPushToken(Context context) {
        return readString(context, KEY_PUSH_TOKEN);
    }

    /**
     * Guarda el Token de Push
     * @param context {@link Context} de la aplicación
     * @param value String que se necesita en la preferencia
     */
    public static void setPushToken(Context context, String value) {
        // This local editor shadows the static field. A null context silently skips the write, and
        // apply returns nothing, so the caller cannot tell whether it was stored.
        SharedPreferences.Editor editor = getEditor(context);
        if (editor != null) {
            editor.putString(KEY_PUSH_TOKEN, value).apply();
        }
    }

    /**
     * Get para el nombre del producto guardado en la preferencia
     * @param context {@link Context} de la aplicación
     * @return String
     */
    public static String getProductName(Context context) {
        return readString(context, KEY_PRODUCT_NAME);
    }

    /**
     * Guarda el nombre del producto en la preferencia
     * @param context {@link Context} de la aplicación
     * @param value String que se necesita en la preferencia
     * @return boolean
     */
    public static boolean setProductName(Context context, String value) {
        return writeString(context, KEY_PRODUCT_NAME, value);
    }

    /**
     * Get para la versión del producto guardada en la preferencia
     * @param context {@link Context} de la aplicación
     * @return String
     */
    public static String getProductVersion(Context context) {
        return readString(context, KEY_PRODUCT_VERSION);
    }

    /**
     * Guarda la versión del producto en la preferencia
     * @param context {@link Context} de la aplicación
     * @param value String que se necesita en la preferencia
     * @return boolean.
     */
    public static boolean setProductVersion(Context context, String value) {
        return writeString(context, KEY_PRODUCT_VERSION, value);
    }

    /**
     * Get para la actividad que se abre por defecto
     * @param context {@link Context} de la aplicación
     * @return String
     */
    public static String getDefaultActivity(Context context) {
        return readString(context, KEY_DEFAULT_ACTIVITY);
    }

    /**
     * Guarda la actividad que se abre por defecto
     * @param context {@link Context} de la aplicación
     * @param value String que se necesita en la preferencia
     * @return boolean
     */
    public static boolean setDefaultActivity(Context context, String value) {
        return writeString(context, KEY_DEFAULT_ACTIVITY, value);
    }

    /**
     * Get para la duración de los servicios.
     * @param context {@link Context} de la aplicación
     * @return int
     */
    public static int getServiceSyncTime(Context context) {
        // 0 when never set.
        return readInt(context, KEY_SERVICE_SYNC_TIME);
    }

    /**
     * Guarda la duración de los servicios.
     * @param context {@link Context} de la aplicación
     * @param value int
     * @return boolean
     */
    public static boolean setServiceSyncTime(Context context, int value) {
        return writeInt(context, KEY_SERVICE_SYNC_TIME, value);
    }

    /**
     * Get del tiempo de inicio de mantemiento de la API
     * @param context {@link Context} de la aplicación
     * @return String
     */
    public static String getMaintenanceStart(Context context) {
        // Null when never set. The string is stored and returned as is, without being parsed.
        return readString(context, KEY_MAINTENANCE_START);
    }

    /**
     * Guarda el inico del mantenimiento.
     * @param context {@link Context} de la aplicación
     * @param value String que se necesita en la preferencia
     * @return boolean
     */
    public static boolean setMaintenanceStart(Context context, String value) {
        return writeString(context, KEY_MAINTENANCE_START, value);
    }

    /**
     * Get para el tiempo de finalización del mantenimiento
     * @param context {@link Context} de la aplicación
     * @return String
     */
    public static String getMaintenanceEnd(Context context) {
        // Null when never set. The string is stored and returned as is, without being parsed.
        return readString(context, KEY_MAINTENANCE_END);
    }

    /**
     * Guarda el final del mantenimiento.
     * @param context {@link Context} de la aplicación
     * @param value String que se necesita en la preferencia
     * @return boolean
     */
    public static boolean setMaintenanceEnd(Context context, String value) {
        return writeString(context, KEY_MAINTENANCE_END, value);
    }

    /**
     * Para saber si el API esta habilitado o no para el dispositivo
     * @param context {@link Context} de la aplicación
     * @return boolean
     */
    public static boolean getApiEnabled(Context context) {
        // Only -1 means disabled. A missing key reads as 0, so the API counts as enabled by
        // default. Example: a stored -1 gives false; 0 or 1 gives true.
        return readInt(context, KEY_API_ENABLED) != -1;
    }

    /**
     * Habilita o no la API para el dispositivo.
     * @param context {@link Context} de la aplicación
     * @param value int, -1 indica deshabilitada
     * @return boolean
     */
    public static boolean setApiEnabled(Context context, int value) {
        // Any value other than -1 leaves the API enabled.
        return writeInt(context, KEY_API_ENABLED, value);
    }

    /**
     * Obtiene si el GPS se puede utilizar.
     * @param context {@link Context} de la aplicación
     * @return boolean
     */
    public static boolean getLocationEnabled(Context context) {
        // False until written.
        return readBoolean(context, KEY_LOCATION_ENABLED);
    }

    /**
     * Para habilitar el uso de GPS
     * @param context {@link Context} de la aplicación
     * @param value boolean
     * @return boolean
     */
    public static boolean setLocationEnabled(Context context, boolean value) {
        // Returns false for a null context or a failed commit.
        return writeBoolean(context, KEY_LOCATION_ENABLED, value);
    }

    /**
     * Obtiene la precisión de la Ubicación
     * @param context {@link Context} de la aplicación
     * @return int
     */
    public static int getLocationAccuracy(Context context) {
        // 0 until written.
        return readInt(context, KEY_LOCATION_ACCURACY);
    }

    /**
     * Guarda la precisíón de la ubicación.
     * @param context {@link Context} de la aplicación
     * @param value int de precisión para la app
     * @return boolean
     */
    public static boolean setLocationAccuracy(Context context, int value) {
        return writeInt(context, KEY_LOCATION_ACCURACY, value);
    }

    /**
     * Obtiene la distancia mínima entre actualizaciones en metros
     * @param context {@link Context} de la aplicación
     * @return int
     */
    public static int getLocationDistance(Context context) {
        // 0 until written.
        return readInt(context, KEY_LOCATION_DISTANCE);
    }

    /**
     * Define la distancia desde la última ubicación actualizada
     * @param context {@link Context} de la aplicación
     * @param value int
     * @return boolean
     */
    public static boolean setLocationDistance(Context context, int value) {
        return writeInt(context, KEY_LOCATION_DISTANCE, value);
    }

    /**
     * obtiene el tiempo mínimo en minutos para las actualizaciones
     * @param context {@link Context} de la aplicación
     * @return int
     */
    public static int getLocationUpdateMinutes(Context context) {
        // 0 until written.
        return readInt(context, KEY_LOCATION_UPDATE_MINUTES);
    }

    /**
     * Guarda el tiempo mínimo en minutos para las actualizaciones
     * @param context {@link Context} de la aplicación
     * @param value int
     * @return boolean
     */
    public static boolean setLocationUpdateMinutes(Context context, int value) {
        return writeInt(context, KEY_LOCATION_UPDATE_MINUTES, value);
    }

    /**
     * Obtiene la latitud guardada en las preferencias
     * @param context {@link Context} de la aplicación
     * @return float
     */
    public static float getLocationLatitude(Context context) {
        // Coordinates are stored as float, which holds about seven significant digits, about five
        // decimals for a latitude such as 40.41678. An unset value reads as 0, the same as a real
        // zero coordinate.
        return readFloat(context, KEY_LOCATION_LATITUDE);
    }

    /**
     * guarda la latitud en las preferencias
     * @param context {@link Context} de la aplicación
     * @param value float
     * @return boolean
     */
    public static boolean setLocationLatitude(Context context, float value) {
        return writeFloat(context, KEY_LOCATION_LATITUDE, value);
    }

    /**
     * Obtiene la longitud guardada en las preferencias
     * @param context {@link Context} de la aplicación
     * @return float
     */
    public static float getLocationLongitude(Context context) {
        // This has the same float precision and 0 default as the latitude.
        return readFloat(context, KEY_LOCATION_LONGITUDE);
    }

    /**
     * Guarda la longitud en las preferencais
     * @param context {@link Context} de la aplicación
     * @param value float
     * @return boolean
     */
    public static boolean setLocationLongitude(Context context, float value) {
        return writeFloat(context, KEY_LOCATION_LONGITUDE, value);
    }

    /**
     * Verbose de logs
     * @param context {@link Context} de la aplicación
     * @param value boolean
     * @return boolean
     */
    public static boolean setLogDebug(Context context, boolean value){
        return writeBoolean(context, KEY_DEBUG, value);
    }

    /**
     * Obtiene el vervose de logs
     * @param context {@link Context} de la aplicación
     * @return boolean
     */
    public static boolean getLogDebug(Context context){
        // False unless setLogDebug(context, true) has run.
        return readBoolean(context, KEY_DEBUG);
    }

    /**
     * Obtiene si el push esta activado o no.
     * @param context {@link Context} de la aplicación
     * @return boolean
     */
    public static boolean getPushEnabled(Context context) {
        // False until written, so push counts as off on a fresh install.
        return readBoolean(context, KEY_PUSH_PERMISSION_ENABLED);
    }

    /**
     * Guarda si el push esta activado o no.
     * @param context {@link Context} de la aplicación
     * @param value boolean
     * @return boolean
     */
    public static boolean setPushEnabled(Context context, boolean value) {
        return writeBoolean(context, KEY_PUSH_PERMISSION_ENABLED, value);
    }

    /**
     * Devuelve si el permiso de ubicación está activado
     * @param context {@link Context} de la aplicación
     * @return boolean
     */
    public static boolean getLocationPermissionEnabled(Context context) {
        // False until written.
        return readBoolean(context, KEY_LOCATION_PERMISSION_ENABLED);
    }

    /**
     * Guarda si el permiso de ubicación está activado
     * @param context {@link Context} de la aplicación
     * @param value boolean
     * @return boolean
     */
    public static boolean setLocationPermissionEnabled(Context context, boolean value) {
        return writeBoolean(context, KEY_LOCATION_PERMISSION_ENABLED, value);
    }
}
