/*
 * Builds the device profile that gets reported, from three sources: the live system and
 * preferences, a JSON string, or a stored JSON object. The live constructor reads preferences,
 * build info, telephony, package, locale and time-zone data. The JSONObject constructor starts
 * from those live values and overrides them with stored keys, writing the enabled flag and
 * external apps back to preferences. compareDevices diffs the live snapshot against the device
 * JSON kept in preferences, returns a Device holding only the changed fields, and saves the new
 * snapshot. toJson is the serialized form that is stored and compared on the next call.
 */
package com.oblazo.android.models;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.utils.DeviceUtils;
import com.oblazo.android.utils.ServiceUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase data para los datos de los dispositivos del usuario.
 */
public class Device implements Serializable {



    /**
     * Constructor a partir de la información del dispositivo en texto JSON.
     * @param context Contexto.
     * @param jsonString Información del dispositivo en formato JSON.
     */
    public Device(Context context, String jsonString) {
        // A JSONException from parsing or from a value of the wrong type ends parsing; fields read
        // before it keep their values and the rest stay at Java defaults.
        try{
            // An empty string sets nothing, so every field stays null, timeOffset stays null and
            // enabled stays false. compareDevices relies on this to get a blank Device.
            if(!jsonString.equals("")) {
                JSONObject jsonObject = new JSONObject(jsonString);
                // Each key is optional. A missing key leaves its field at the default instead of
                // failing.
                if (jsonObject.has(JSON_DEVICE_ID)) {
                    deviceId = getDeviceIdFromJson(jsonObject);
                }
                if (jsonObject.has(JSON_ENABLED)) {
                    enabled = jsonObject.getBoolean(JSON_ENABLED);
                }
                if (jsonObject.has(JSON_EXTERNAL_APPS)) {
                    // createArray keeps only the entries whose androidCode names a package
                    // installed on this device.
                    externalApps = ExternalApp.createArray(context, jsonObject.getJSONArray(JSON_EXTERNAL_APPS));
                }
                if (jsonObject.has(JSON_PUSH_TOKEN)) {
                    pushToken = jsonObject.getString(JSON_PUSH_TOKEN);
                }
                if (jsonObject.has(JSON_PLATFORM)) {
                    platform = jsonObject.getString(JSON_PLATFORM);
                }
                if (jsonObject.has(JSON_VERSION)) {
                    version = jsonObject.getString(JSON_VERSION);
                }
                if (jsonObject.has(JSON_PRODUCT_NAME)) {
                    productName = jsonObject.getString(JSON_PRODUCT_NAME);
                }
                if (jsonObject.has(JSON_PRODUCT_VERSION)) {
                    productVersion = jsonObject.getString(JSON_PRODUCT_VERSION);
                }
                if (jsonObject.has(JSON_OS_NAME)) {
                    osName = jsonObject.getString(JSON_OS_NAME);
                }
                if (jsonObject.has(JSON_OS_VERSION)) {
                    osVersion = jsonObject.getString(JSON_OS_VERSION);
                }
                if (jsonObject.has(JSON_DEVICE_BRAND)) {
                    deviceBrand = jsonObject.getString(JSON_DEVICE_BRAND);
                }
                if (jsonObject.has(JSON_DEVICE_MODEL)) {
                    deviceModel = jsonObject.getString(JSON_DEVICE_MODEL);
                }
                if (jsonObject.has(JSON_OPERATOR)) {
                    operator = jsonObject.getString(JSON_OPERATOR);
                }
                if (jsonObject.has(JSON_DEVICE_TYPE)) {
                    deviceType = jsonObject.getString(JSON_DEVICE_TYPE);
                }
                if (jsonObject.has(JSON_APP_VERSION)) {
                    appVersion = jsonObject.getString(JSON_APP_VERSION);
                }
                if (jsonObject.has(JSON_LOCALE)) {
                    locale = jsonObject.getString(JSON_LOCALE);
                }
                if (jsonObject.has(JSON_TIME_ZONE)) {
                    timeZone = jsonObject.getString(JSON_TIME_ZONE);
                }
                if (jsonObject.has(JSON_TIME_OFFSET)) {
                    // Read as an int number of minutes, the same unit the live constructor
                    // computes.
                    timeOffset = jsonObject.getInt(JSON_TIME_OFFSET);
                }
                if (jsonObject.has(JSON_EXTERNAL_CODE)) {
                    externalCode = jsonObject.getString(JSON_EXTERNAL_CODE);
                }
            }

        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Constructor para el dispositivo
     * @param context Contexto.
     */
    public Device(final Context context) {
        // Takes the identifiers from preferences, so they must already be saved there for the
        // profile to carry them.
        this.deviceId = PreferenceUtils.getDeviceId(context);
        this.pushToken = PreferenceUtils.getPushToken(context);
        // Harmony is chosen only when Google services are not enabled and Harmony is. The choice
        // is also saved to preferences, so every construction refreshes that flag.
        if (!ServiceUtils.isGoogleServicesEnabled(context) && ServiceUtils.isHarmonyEnabled(context)){
            PreferenceUtils.setHarmonyEnabled(context,true);
            platform = "harmony";
        } else {
            PreferenceUtils.setHarmonyEnabled(context,false);
            platform = "android";
        }
        // The version is a literal, so it changes only when this line is edited.
        version = "4.16.2";
        productName = PreferenceUtils.getProductName(context);
        productVersion = PreferenceUtils.getProductVersion(context);
        osName = "Android";
        osVersion = android.os.Build.VERSION.RELEASE;
        // For example, RELEASE "13" with SDK_INT 33 gives "13 (SDK:33)".
        osVersion += " (SDK:" + android.os.Build.VERSION.SDK_INT + ")";
        // Upper-cased so repeated snapshots compare equally; for example "samsung" becomes
        // "SAMSUNG".
        deviceBrand = android.os.Build.BRAND.toUpperCase();
        deviceModel = android.os.Build.MODEL.toUpperCase();
        // "unknown" is kept when there is no TelephonyManager, when the operator name is null or
        // empty, or when any exception is thrown while reading it.
        operator = "unknown";
        try {
            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telMgr != null) {
                // getNetworkOperatorName is called again for the assignment, so it is read up to
                // three times.
                if (telMgr.getNetworkOperatorName() != null && !telMgr.getNetworkOperatorName().equals("")) {
                    operator = telMgr.getNetworkOperatorName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // DeviceUtils.isTablet decides the type; anything that is not a tablet is reported as
        // "mobile".
        if (DeviceUtils.isTablet(context)) {
            deviceType = "tablet";
        } else {
            deviceType = "mobile";
        }
        try {
            // The app's own package is looked up. If the lookup fails, appVersion stays null and
            // toJson leaves the key out.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // externalCode may be null here. compareDevices and toJson both treat a null externalCode
        // as nothing to report.
        this.externalCode = PreferenceUtils.getExternalId(context);

        if(Locale.getDefault() != null) {
            locale = Locale.getDefault().toString();
        }

        if(TimeZone.getDefault() != null) {
            timeZone = TimeZone.getDefault().getID();
            // getOffset includes daylight saving at the current instant and is divided from
            // milliseconds to minutes; for example, UTC+2 gives 7,200,000 / 60000 = 120.
            timeOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        }
    }

    /**
     * Constructor para el dispositivo
     * @param context Contexto.
     * @param device Información anterior del dispositivo.
     */
    public Device(final Context context, JSONObject device){
        // Running the live constructor first makes current values the defaults. Any key missing
        // from the stored JSON keeps its live value.
        this(context);
        try {
            if (device.has(JSON_DEVICE_ID)) {
                deviceId = getDeviceIdFromJson(device);
            }
            if (device.has(JSON_ENABLED)) {
                enabled = device.getBoolean(JSON_ENABLED);
                //Guardar el 'enable' en preferencias
                PreferenceUtils.setDeviceEnabled(context,enabled);
            }
            if (device.has(JSON_EXTERNAL_APPS)) {
                // externalApps may arrive as JSON text or as an array. The text form builds an
                // ExternalApp for every entry without checking that it is installed. The array
                // form goes through createArray, which drops uninstalled packages. Both forms are
                // saved to preferences as text.
                if (device.get(JSON_EXTERNAL_APPS) instanceof String) {
                    JSONArray apps = new JSONArray(device.getString(JSON_EXTERNAL_APPS));
                    externalApps = new ExternalApp[apps.length()];
                    for (int i = 0; i < apps.length(); i++) {
                        externalApps[i] = new ExternalApp(apps.getJSONObject(i));
                    }
                    PreferenceUtils.setExternalApps(context, device.getString(JSON_EXTERNAL_APPS));
                }else {
                    // The array saved to preferences is the unfiltered input, not the filtered
                    // externalApps.
                    externalApps = ExternalApp.createArray(context, device.getJSONArray(JSON_EXTERNAL_APPS));
                    PreferenceUtils.setExternalApps(context, device.getJSONArray(JSON_EXTERNAL_APPS).toString());
                }

            }
            if (device.has(JSON_PUSH_TOKEN)) {
                pushToken = device.getString(JSON_PUSH_TOKEN);
            }
            if (device.has(JSON_PLATFORM)) {
                platform = device.getString(JSON_PLATFORM);
            }
            if (device.has(JSON_VERSION)) {
                version = device.getString(JSON_VERSION);
            }
            if (device.has(JSON_PRODUCT_NAME)) {
                productName = device.getString(JSON_PRODUCT_NAME);
            }
            if (device.has(JSON_PRODUCT_VERSION)) {
                productVersion = device.getString(JSON_PRODUCT_VERSION);
            }
            if (device.has(JSON_OS_NAME)) {
                osName = device.getString(JSON_OS_NAME);
            }
            if (device.has(JSON_OS_VERSION)) {
                osVersion = device.getString(JSON_OS_VERSION);
            }
            if (device.has(JSON_DEVICE_BRAND)) {
                deviceBrand = device.getString(JSON_DEVICE_BRAND);
            }
            if (device.has(JSON_DEVICE_MODEL)) {
                deviceModel = device.getString(JSON_DEVICE_MODEL);
            }
            if (device.has(JSON_OPERATOR)) {
                operator = device.getString(JSON_OPERATOR);
            }
            if (device.has(JSON_DEVICE_TYPE)) {
                deviceType = device.getString(JSON_DEVICE_TYPE);
            }
            if (device.has(JSON_APP_VERSION)) {
                appVersion = device.getString(JSON_APP_VERSION);
            }
            if (device.has(JSON_LOCALE)) {
                locale = device.getString(JSON_LOCALE);
            }
            if(device.has(JSON_TIME_ZONE)){
                timeZone = device.getString(JSON_TIME_ZONE);
            }
            if(device.has(JSON_TIME_OFFSET)){
                timeOffset = device.getInt(JSON_TIME_OFFSET);
            }
            if (device.has(JSON_EXTERNAL_CODE)) {
                externalCode = device.getString(JSON_EXTERNAL_CODE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Método para el callback del objeto JSON que contiene el dispositivo
     * @param context Contexto.
     * @return JSON con el id, el estado y las aplicaciones externas del dispositivo.
     * @throws JSONException Si no se puede construir el JSON.
     */
    public static JSONObject deviceCallback(Context context) throws JSONException {
        // Built from preferences alone, independent of any Device instance, with exactly three
        // keys.
        JSONObject jsonDevice = new JSONObject();
        jsonDevice.put(JSON_DEVICE_ID, PreferenceUtils.getDeviceId(context));
        jsonDevice.put(JSON_ENABLED, PreferenceUtils.getDeviceEnabled(context));
        // The saved external-apps text is parsed back into a JSON array, so it must be valid JSON
        // array text.
        jsonDevice.put(JSON_EXTERNAL_APPS, new JSONArray(PreferenceUtils.getExternalApps(context)));
        return jsonDevice;
    }
    private Log log = null;

    private boolean enabled;
    private String deviceId;
    private String pushToken;
    private String platform;
    private String version;
    private String productName;
    private String productVersion;
    private String osName;
    private String osVersion;
    private String deviceBrand;
    private String deviceModel;
    private String operator;
    private String deviceType;
    private String appVersion;
    private String persistentCode;
    private String locale;
    private String timeZone;
    private Integer timeOffset;
    private ExternalApp[] externalApps;
    private String externalCode;

    private static final String TAG = "[IND]Device";

    private static final String JSON_DEVICE_ID = "deviceId";
    private static final String JSON_ENABLED = "enabled";
    private static final String JSON_EXTERNAL_APPS = "externalApps";
    private static final String JSON_PUSH_TOKEN = "pushToken";
    private static final String JSON_PLATFORM = "platform";
    private static final String JSON_VERSION = "version";
    private static final String JSON_PRODUCT_NAME = "productName";
    private static final String JSON_PRODUCT_VERSION = "productVersion";
    private static final String JSON_OS_NAME = "osName";
    private static final String JSON_OS_VERSION = "osVersion";
    private static final String JSON_DEVICE_BRAND = "deviceBrand";
    private static final String JSON_DEVICE_MODEL = "deviceModel";
    private static final String JSON_OPERATOR = "operator";
    private static final String JSON_DEVICE_TYPE = "deviceType";
    private static final String JSON_APP_VERSION = "appVersion";
    private static final String JSON_LOCALE = "locale";
    private static final String JSON_TIME_ZONE = "timeZone";
    private static final String JSON_TIME_OFFSET = "timeOffset";
    private static final String JSON_EXTERNAL_CODE = "externalCode";

    /**
     * Returns null when the key is absent. Callers here check has() first, so they only get a
     * value.
     */
    public static String getDeviceIdFromJson(JSONObject data) throws JSONException {
        if (data.has(JSON_DEVICE_ID)) {
            return data.getString(JSON_DEVICE_ID);
        }
        return null;
    }

    /**
     * The result is a Device whose fields are set only where the live value differs from the
     * stored snapshot. deviceId, enabled and osVersion are never compared, so they stay unset.
     */
    public static Device compareDevices(Context context) {
        Device currentDevice = new Device(context);
        // Going through the empty-string constructor leaves every field null or false. Only fields
        // detected as changed get filled in.
        Device modifiedDevice = new Device(context, "");

        // With no stored device JSON, this blank Device is the baseline, so every non-null live
        // value counts as changed.
        Device olgDevice = new Device(context, "");
        try {
            if (PreferenceUtils.getDeviceJson(context) != null) {
                // The stored JSON is read through the constructor that starts from live values.
                // Keys missing from it therefore equal the current values and are not reported.
                olgDevice = new Device(context, new JSONObject(PreferenceUtils.getDeviceJson(context)));
            }

            // Each check calls equals on the live value. For example, a stored locale "es_ES"
            // against a live "en_US" sets modifiedDevice.locale to "en_US".
            if (!currentDevice.pushToken.equals(olgDevice.pushToken)) {
                modifiedDevice.pushToken = currentDevice.pushToken;
            }
            if (!currentDevice.platform.equals(olgDevice.platform)) {
                modifiedDevice.platform = currentDevice.platform;
            }
            // Only a non-null live externalCode is reported, so clearing the code never appears in
            // the result.
            if (currentDevice.externalCode != null && !currentDevice.externalCode.equals(olgDevice.externalCode)) {
                modifiedDevice.externalCode = currentDevice.externalCode;
            }
            // Integer.equals compares values; for example, 60 stored and 120 live marks timeOffset
            // as changed.
            if (!currentDevice.timeOffset.equals(olgDevice.timeOffset)) {
                modifiedDevice.timeOffset = currentDevice.timeOffset;
            }
            if (!currentDevice.timeZone.equals(olgDevice.timeZone)) {
                modifiedDevice.timeZone = currentDevice.timeZone;
            }
            if (!currentDevice.locale.equals(olgDevice.locale)) {
                modifiedDevice.locale = currentDevice.locale;
            }
            if (!currentDevice.appVersion.equals(olgDevice.appVersion)) {
                modifiedDevice.appVersion = currentDevice.appVersion;
            }
            if (!currentDevice.deviceType.equals(olgDevice.deviceType)) {
                modifiedDevice.deviceType = currentDevice.deviceType;
            }
            if (!currentDevice.operator.equals(olgDevice.operator)) {
                modifiedDevice.operator = currentDevice.operator;
            }
            if (!currentDevice.deviceModel.equals(olgDevice.deviceModel)) {
                modifiedDevice.deviceModel = currentDevice.deviceModel;
            }
            if (!currentDevice.deviceBrand.equals(olgDevice.deviceBrand)) {
                modifiedDevice.deviceBrand = currentDevice.deviceBrand;
            }
            if (!currentDevice.osName.equals(olgDevice.osName)) {
                modifiedDevice.osName = currentDevice.osName;
            }
            if (!currentDevice.productVersion.equals(olgDevice.productVersion)) {
                modifiedDevice.productVersion = currentDevice.productVersion;
            }
            if (!currentDevice.productName.equals(olgDevice.productName)) {
                modifiedDevice.productName = currentDevice.productName;
            }
            if (!currentDevice.version.equals(olgDevice.version)) {
                modifiedDevice.version = currentDevice.version;
            }
            // The arrays are compared by the text Arrays.toString produces; a null array gives
            // "null" and an empty one "[]".
            if (!Arrays.toString(currentDevice.externalApps).equals(Arrays.toString(olgDevice.externalApps))) {
                modifiedDevice.externalApps = currentDevice.externalApps;
            }
            // The snapshot is saved only after every comparison, so this call diffs against the
            // previous one. It is skipped when a JSONException is thrown earlier.
            PreferenceUtils.setDeviceJson(context, currentDevice.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned even after an exception, with whatever differences were found before it.
        return modifiedDevice;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getPushToken() {
        return pushToken;
    }

    public String getPlatform() {
        return platform;
    }

    public String getVersion() {
        return version;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getOsName() {
        return osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getOperator() {
        return operator;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setExternalCode(String privateKey, String userCode) {
        // Replaces externalCode with the result of DeviceUtils.hMac using HmacSHA256 over the two
        // arguments; the raw userCode is not stored.
        this.externalCode = DeviceUtils.hMac("HmacSHA256", privateKey, userCode);
    }

    public String getExternalCode() {
        return externalCode;
    }

    public String getLocale() {
        return locale;
    }

    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Unboxes timeOffset, so that field must have been set, by the live constructor or a JSON key,
     * before this is called.
     */
    public int getTimeOffset() {
        return timeOffset;
    }

    public ExternalApp[] getExternalApps() {
        return externalApps;
    }

    /**
     * Produces the form saved by compareDevices. It does not write deviceId or enabled, so a
     * snapshot restored from it has neither.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonDevice = new JSONObject();
        // pushToken, operator, appVersion, externalApps and externalCode are added only when
        // present. The other keys are always put.
        if (pushToken != null) {
            jsonDevice.put(JSON_PUSH_TOKEN, pushToken);
        }
        jsonDevice.put(JSON_PLATFORM, platform);
        jsonDevice.put(JSON_VERSION, version);
        jsonDevice.put(JSON_PRODUCT_NAME, productName);
        jsonDevice.put(JSON_PRODUCT_VERSION, productVersion);
        jsonDevice.put(JSON_OS_NAME, osName);
        jsonDevice.put(JSON_OS_VERSION, osVersion);
        jsonDevice.put(JSON_DEVICE_BRAND, deviceBrand);
        jsonDevice.put(JSON_DEVICE_MODEL, deviceModel);
        if (operator != null) {
            jsonDevice.put(JSON_OPERATOR, operator);
        }
        jsonDevice.put(JSON_DEVICE_TYPE, deviceType);
        if (appVersion != null) {
            jsonDevice.put(JSON_APP_VERSION, appVersion);
        }
        jsonDevice.put(JSON_LOCALE, locale);
        jsonDevice.put(JSON_TIME_ZONE, timeZone);
        jsonDevice.put(JSON_TIME_OFFSET, timeOffset);
        // Only app ids are written, not names or package codes. A null or empty array leaves the
        // key out.
        if (externalApps != null && externalApps.length > 0) {
            JSONArray apps = new JSONArray();
            for (ExternalApp externalApp : externalApps) {
                apps.put(externalApp.getId());
            }
            jsonDevice.put(JSON_EXTERNAL_APPS, apps);
        }
        if (externalCode != null) {
            jsonDevice.put(JSON_EXTERNAL_CODE, externalCode);
        }
        return jsonDevice;
    }
}
