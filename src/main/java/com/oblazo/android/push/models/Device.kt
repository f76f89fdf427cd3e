/*
 * Models the device record that the push module builds, caches and sends: it gathers values from
 * stored preferences and system services, then lets values parsed from a JSON object or string
 * override them. Every constructor runs the preference/system initializer through the init block,
 * and the JSON constructors then call the matching device overload, so JSON keys win over locally
 * gathered values. toJson turns the fields into the outgoing JSON, sending external apps only as
 * ids. The companion builds a device merged against the cached device JSON, plus a callback JSON
 * read straight from preferences.
 */
package com.oblazo.android.push.models

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager

import com.oblazo.android.commons.models.CoreDevice
import com.oblazo.android.commons.utils.DeviceUtils
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.commons.utils.Utils
import com.oblazo.android.push.utils.PushPreferenceUtils

import java.io.Serializable
import java.util.Locale
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Device
/**
 * Constructor. Contexto
 *
 * @param context the context
 */
    (@Transient var context: Context) : CoreDevice(), Serializable {
    /**
     * Getter de deviceId
     *
     * @return El deviceId
     */
    /**
     * Setter de deviceId
     *
     * @param deviceId the device id
     */
    var deviceId: String? = null
    /**
     * Getter de pushToken
     *
     * @return El pushToken
     */
    /**
     * Setter de pushToken
     *
     * @param pushToken the push token
     */
    var pushToken: String? = null
    /**
     * Getter de externalApps
     *
     * @return El  externalApps
     */
    /**
     * Setter de externalApps
     *
     * @param externalApps the external apps
     */
    var externalApps: Array<ExternalApp?>? = null

    // Secondary constructors delegate to the primary one, so this runs for every Device before any
    // JSON is applied; the property initializers above run first and set the three fields to null.
    init {
        device(context)
    }

    /**
     * Constructor. Contexto y objeto JSON
     *
     * @param context the context
     * @param json    the device json
     */
    constructor(context: Context, json: JSONObject) : this(context) {
        // device(context, json) calls device(context) again, so preference and system values are
        // gathered twice here; the second pass keeps the externalApps array loaded by the first
        // because it only loads when the field is null.
        device(context, json)
    }

    /**
     * Constructor. Context y string JSON
     *
     * @param context    the context
     * @param jsonString the json data
     */
    constructor(context: Context, jsonString: String) : this(context) {
        // The string overload does not repeat device(context); with an empty string it returns at
        // once, leaving the preference/system values, which is how updatePreferencesDevice gets a
        // baseline device.
        device(context, jsonString)
    }

    /**
     * Inicializa el dispositivo desde un objeto JSON
     *
     * @param context the context
     * @param json    the device json
     */
    fun device(context: Context, json: JSONObject) {
        //El context no es NULL
        device(context)
        // Unlike the string overload, this one also writes externalApps and enabled back to
        // preferences, so parsing cached JSON has side effects.
        val log = Log(TAG, context)
        try {
            //Asignamos el deviceId
            if (json.has(JSON_DEVICE_ID)) {
                deviceId = getDeviceIdFromJson(json)
            }
            //Asignamos las externalApps
            if (json.has(JSON_EXTERNAL_APPS)) {
                externalApps =
                    ExternalApp.createArray(context, json.getJSONArray(JSON_EXTERNAL_APPS))
                // The raw array string is stored so that device(context) and deviceCallback can
                // later rebuild external apps from preferences.
                PushPreferenceUtils.setExternalApps(
                    context,
                    json.getJSONArray(JSON_EXTERNAL_APPS).toString()
                )
            }
            // Asignamos el enabled
            if (json.has("enabled")) {
                enabled = json.getBoolean("enabled")
                // enabled was just assigned from getBoolean, so the non-null assertion holds at
                // this point.
                PushPreferenceUtils.setDeviceEnabled(context, enabled!!)
            }
        } catch (e: JSONException) {
            // Failures are logged and swallowed: fields assigned before the failing key stay set,
            // and later keys keep their earlier values.
            log.w(e.localizedMessage).writeLog()
            e.printStackTrace()
        } catch (e: Exception) {
            log.w(e.localizedMessage).writeLog()
            e.printStackTrace()
        }
    }

    /**
     * Inicializa el dispositivo desde un string JSON
     *
     * @param context    the context
     * @param stringJson the json data
     */
    fun device(context: Context, stringJson: String) {
        val log = Log(TAG, context)
        try {
            // An empty string skips parsing entirely; any other text that is not valid JSON throws
            // here and is logged by the catch blocks below.
            if (stringJson == "") return
            val deviceJson = JSONObject(stringJson)
            if (deviceJson.has(JSON_DEVICE_ID)) {
                deviceId = getDeviceIdFromJson(deviceJson)
            }
            if (deviceJson.has("enabled")) {
                enabled = deviceJson.getBoolean("enabled")
            }
            // A missing key and an empty array are handled the same way: external apps then come
            // from preferences instead.
            if (deviceJson.has(JSON_EXTERNAL_APPS)
                && deviceJson.getJSONArray(JSON_EXTERNAL_APPS).length() > 0
            ) {
                externalApps =
                    ExternalApp.createArrayToPutMethod(
                        context,
                        deviceJson.getJSONArray(JSON_EXTERNAL_APPS)
                    )
            } else {
                // Sin externalApps en el JSON se toman las guardadas en preferencias
                try {
                    val externalAppsTemp: JSONArray
                    // If preferences hold no external apps, externalApps keeps whatever the init
                    // block loaded; each stored object is rebuilt with the single-argument
                    // ExternalApp constructor.
                    if (PushPreferenceUtils.getExternalApps(context) != null) {
                        externalAppsTemp =
                            JSONArray(PushPreferenceUtils.getExternalApps(context))
                        externalApps =
                            arrayOfNulls(externalAppsTemp.length())
                        for (i in 0 until externalAppsTemp.length()) {
                            externalApps!![i] = ExternalApp(externalAppsTemp.getJSONObject(i))
                        }
                    }
                } catch (e: Exception) {
                    // This inner failure is only printed, not logged, and parsing of the remaining
                    // keys still goes on.
                    e.printStackTrace()
                }
            }
            // Each key below is copied only when present, so absent keys keep the values gathered
            // by the init block.
            if (deviceJson.has(JSON_PUSH_TOKEN)) {
                pushToken = deviceJson.getString(JSON_PUSH_TOKEN)
            }
            if (deviceJson.has("platform")) {
                platform = deviceJson.getString("platform")
            }
            if (deviceJson.has("version")) {
                version = deviceJson.getString("version")
            }
            if (deviceJson.has("productName")) {
                productName = deviceJson.getString("productName")
            }
            if (deviceJson.has("productVersion")) {
                productVersion = deviceJson.getString("productVersion")
            }
            if (deviceJson.has("osName")) {
                osName = deviceJson.getString("osName")
            }
            if (deviceJson.has("osVersion")) {
                osVersion = deviceJson.getString("osVersion")
            }
            if (deviceJson.has("deviceBrand")) {
                deviceBrand = deviceJson.getString("deviceBrand")
            }
            if (deviceJson.has("deviceModel")) {
                deviceModel = deviceJson.getString("deviceModel")
            }
            if (deviceJson.has("operator")) {
                operator = deviceJson.getString("operator")
            }
            if (deviceJson.has("deviceType")) {
                deviceType = deviceJson.getString("deviceType")
            }
            if (deviceJson.has("appVersion")) {
                appVersion = deviceJson.getString("appVersion")
            }
            if (deviceJson.has("locale")) {
                locale = deviceJson.getString("locale")
            }
            if (deviceJson.has("timeZone")) {
                timeZone = deviceJson.getString("timeZone")
            }
            if (deviceJson.has("timeOffset")) {
                // timeOffset is read as an int in minutes, matching the value device(context)
                // computes and toJson writes.
                timeOffset = deviceJson.getInt("timeOffset")
            }
            if (deviceJson.has("externalCode")) {
                externalCode = deviceJson.getString("externalCode")
            }
        } catch (e: JSONException) {
            log.w(e.localizedMessage).writeLog()
            e.printStackTrace()
        } catch (e: Exception) {
            log.w(e.localizedMessage).writeLog()
            e.printStackTrace()
        }
    }

    /**
     * Inicializa el dispositivo con los datos de preferencias y del sistema.
     */
    fun device(context: Context) {
        val log = Log(TAG, context)
        // deviceId and pushToken are overwritten from preferences on every call, so any earlier
        // values are replaced.
        deviceId = PushPreferenceUtils.getDeviceId(context)
        pushToken = PushPreferenceUtils.getPushToken(context)
        try {
            // External apps load from preferences only while the field is null, so a repeated call
            // never replaces an array that is already set.
            if (externalApps == null && PushPreferenceUtils.getExternalApps(context) != null) {
                externalApps =
                    ExternalApp.createArrayToPutMethod(
                        context,
                        JSONArray(PushPreferenceUtils.getExternalApps(context))
                    )
            }
        } catch (e: JSONException) {
            log.w(e.localizedMessage).writeLog()
            e.printStackTrace()
        } catch (e: NullPointerException) {
            log.w(e.localizedMessage).writeLog()
            e.printStackTrace()
        } catch (e: Exception) {
            log.w(e.localizedMessage).writeLog()
            e.printStackTrace()
        }
        // platform is chosen by the Harmony preference flag, not by inspecting the system.
        platform =
            if (PushPreferenceUtils.getHarmonyEnabled(context)) "harmony" else "android"
        version = "5.9.4"
        productName = PushPreferenceUtils.getProductName(context)
        productVersion = PushPreferenceUtils.getProductVersion(context)
        osName = "Android"
        osVersion = Build.VERSION.RELEASE
        // For example, release "13" on SDK level 33 gives "13 (SDK:33)".
        osVersion += " (SDK:" + Build.VERSION.SDK_INT + ')'
        deviceBrand = Build.BRAND.uppercase(Locale.getDefault())
        deviceModel = Build.MODEL.uppercase(Locale.getDefault())
        // "unknown" stays when the telephony service throws or reports a null or empty operator
        // name.
        operator = "unknown"
        try {
            val manager: TelephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            if (manager.networkOperatorName != null && manager.networkOperatorName
                != ""
            ) {
                operator = manager.networkOperatorName
            }
        } catch (e: Exception) {
            log.w(e.localizedMessage).writeLog()
            e.printStackTrace()
        }
        if (Utils.isTablet(context)) {
            deviceType = "tablet"
        } else {
            deviceType = "mobile"
        }
        try {
            // If the package lookup fails, appVersion keeps its previous value and the error is
            // only logged.
            appVersion =
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            log.w(e.localizedMessage).writeLog()
            e.printStackTrace()
        } catch (e: Exception) {
            log.w(e.localizedMessage).writeLog()
            e.printStackTrace()
        }
        externalCode = PushPreferenceUtils.getExternalId(context)
        if (Locale.getDefault() != null) {
            locale = Locale.getDefault().toString()
        }
        if (TimeZone.getDefault() != null) {
            timeZone = TimeZone.getDefault().id
            // getOffset returns milliseconds for the current instant, daylight saving included,
            // and integer division turns them into minutes: a zone at UTC+2 gives 7200000 / 60000
            // = 120.
            timeOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000
        }
    }

    /**
     * Actualiza el externalCode
     *
     * @param exCode exCode
     */
    fun setExternalCode(appKey: String?, exCode: String?) {
        // Replaces externalCode with the result of DeviceUtils.hMac, called with the algorithm
        // name "HmacSHA256", the app key and exCode; it uses the transient context field.
        externalCode = DeviceUtils.hMac(context, "HmacSHA256", appKey, exCode)
    }

    /**
     * To string.
     *
     * @return the string
     */
    override fun toString(): String {
        // If toJson throws, the empty object is kept and "{}" is returned.
        var toReturn = JSONObject()
        try {
            toReturn = this.toJson()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return toReturn.toString()
    }

    /**
     * Metodo para pasar el objeto a JSON
     *
     * @return the json object
     */
    fun toJson(): JSONObject {
        // deviceId and enabled are never written here; pushToken, operator, appVersion and
        // externalCode are added only when non-null, while for the other fields org.json's put
        // drops the key when the value is null.
        val deviceJson = JSONObject()
        try {
            if (pushToken != null) {
                deviceJson.put(JSON_PUSH_TOKEN, pushToken)
            }
            deviceJson.put("platform", platform)
            deviceJson.put("version", version)
            deviceJson.put("productName", productName)
            deviceJson.put("productVersion", productVersion)
            deviceJson.put("osName", osName)
            deviceJson.put("osVersion", osVersion)
            deviceJson.put("deviceBrand", deviceBrand)
            deviceJson.put("deviceModel", deviceModel)
            if (operator != null) {
                deviceJson.put("operator", operator)
            }
            deviceJson.put("deviceType", deviceType)
            if (appVersion != null) {
                deviceJson.put("appVersion", appVersion)
            }
            deviceJson.put("locale", locale)
            deviceJson.put("timeZone", timeZone)
            deviceJson.put("timeOffset", timeOffset)
        } catch (e: JSONException) {
            e.printStackTrace()
            // A JSONException in the first block returns the partial object without external apps
            // or externalCode.
            return deviceJson
        }
        try {
            // Only each external app's id is sent, not the whole object; a null or empty array
            // leaves the key out.
            if (externalApps != null && externalApps!!.isNotEmpty()) {
                val externalAppsTemp = JSONArray()
                for (externalApp in externalApps!!) {
                    externalAppsTemp.put(externalApp?.id)
                }
                deviceJson.put(JSON_EXTERNAL_APPS, externalAppsTemp)
            }
        } catch (e: NullPointerException) {
            try {
                e.printStackTrace()
            } catch (e2: JSONException) {
                e2.printStackTrace()
                return deviceJson
            }
        } catch (e: Exception) {
            try {
                e.printStackTrace()
            } catch (e2: JSONException) {
                e2.printStackTrace()
                return deviceJson
            }
        }
        try {
            // externalCode is written last and separately, so a failure while adding external apps
            // does not prevent it.
            if (externalCode != null) {
                deviceJson.put("externalCode", externalCode)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return deviceJson
    }

    companion object {
        private const val TAG = "[IND]Device"
        private const val JSON_DEVICE_ID = "deviceId"
        private const val JSON_PUSH_TOKEN = "pushToken"
        private const val JSON_EXTERNAL_APPS = "externalApps"

        /**
         * @param context
         * @param newDevice
         * @param status
         * @return Device
         */
        fun updatePreferencesDevice(
            context: Context,
            newDevice: Device,
            status: Int
        ): Device {
            // The result starts from current preference and system values; each field below is
            // replaced by newDevice's value only when it differs from the cached device.
            val deviceNew = Device(context, "")
            val deviceTemp: Device
            try {
                val ok: Boolean
                deviceTemp = Device(context, "")
                // Building a Device from the cached JSON runs the JSON-object overload, which also
                // writes its externalApps and enabled back to preferences.
                val jsonObject = PushPreferenceUtils.getDeviceJson(context)
                if (jsonObject != null) {
                    val device = Device(context, jsonObject)
                    if (newDevice.pushToken != device.pushToken) {
                        deviceNew.pushToken = newDevice.pushToken
                    }
                    if (newDevice.platform != device.platform) {
                        deviceNew.platform = newDevice.platform
                    }
                    // A null externalCode in newDevice never replaces the cached one, unlike the
                    // other fields.
                    if (newDevice.externalCode != null && newDevice.externalCode != device.externalCode) {
                        deviceNew.externalCode = newDevice.externalCode
                    }
                    if (newDevice.timeOffset != device.timeOffset) {
                        deviceNew.timeOffset = newDevice.timeOffset
                    }
                    if (newDevice.timeZone != device.timeZone) {
                        deviceNew.timeZone = newDevice.timeZone
                    }
                    if (newDevice.locale != device.locale) {
                        deviceNew.locale = newDevice.locale
                    }
                    // status -1 leaves enabled as gathered; 1 sets it to true and any other value
                    // sets it to false.
                    if (status != -1) {
                        ok = status == 1
                        deviceNew.enabled = ok
                    }
                    if (newDevice.appVersion != device.appVersion) {
                        deviceNew.appVersion = newDevice.appVersion
                    }
                    if (newDevice.deviceType != device.deviceType) {
                        deviceNew.deviceType = newDevice.deviceType
                    }
                    if (newDevice.operator != device.operator) {
                        deviceNew.operator = newDevice.operator
                    }
                    if (newDevice.deviceModel != device.deviceModel) {
                        deviceNew.deviceModel = newDevice.deviceModel
                    }
                    if (newDevice.deviceBrand != device.deviceBrand) {
                        deviceNew.deviceBrand = newDevice.deviceBrand
                    }
                    if (newDevice.osName != device.osName) {
                        deviceNew.osName = newDevice.osName
                    }
                    if (newDevice.productVersion != device.productVersion) {
                        deviceNew.productVersion = newDevice.productVersion
                    }
                    if (newDevice.productName != device.productName) {
                        deviceNew.productName = newDevice.productName
                    }
                    if (newDevice.version != device.version) {
                        deviceNew.version = newDevice.version
                    }
                    // The new array replaces external apps only when some new id is missing from
                    // the cached ones: cached [a, b] with new [a] changes nothing, while new [a,
                    // c] copies the whole new array. If either array is null, nothing changes.
                    if (newDevice.externalApps != null && device.externalApps != null) {
                        for (i in newDevice.externalApps!!.indices) {
                            var encontrado = false
                            for (j in device.externalApps!!.indices) {
                                if (newDevice.externalApps!![i]?.id == device.externalApps!![j]?.id) {
                                    encontrado = true
                                }
                            }
                            if (!encontrado) {
                                deviceNew.externalApps = newDevice.externalApps
                                break
                            }
                        }
                    }
                } else if (status != -1) {
                    ok = status == 1
                    deviceNew.enabled = ok
                }
            } catch (e: Exception) {
                // Errors are swallowed, and deviceNew is returned with whatever was merged before
                // the failure.
                e.printStackTrace()
            }
            return deviceNew
        }

        /**
         * Obtener deviceId desde JSON
         *
         * @param json Objeto JSON del dispositivo
         * @return el deviceId
         */
        @Throws(JSONException::class)
        fun getDeviceIdFromJson(json: JSONObject): String? {
            // Returns null when the key is absent; getString may throw the declared JSONException,
            // which callers catch.
            var deviceIdTemp: String? = null
            if (json.has(JSON_DEVICE_ID)) {
                deviceIdTemp = json.getString(JSON_DEVICE_ID)
            }
            return deviceIdTemp
        }

        /**
         * Metodo que genera el objeto JSON de callback del dispositivo
         */
        @Throws(JSONException::class)
        fun deviceCallback(context: Context?): JSONObject? {
            // The callback is built only from preferences, not from a Device instance.
            val log = Log(TAG, context)
            val jsonDeviceCallback = JSONObject()
            // org.json drops the key when the stored value is null, so the callback may lack
            // deviceId.
            jsonDeviceCallback.put(JSON_DEVICE_ID, PushPreferenceUtils.getDeviceId(context))
            jsonDeviceCallback.put("enabled", PushPreferenceUtils.getDeviceEnabled(context))
            try {
                // The stored external apps string is parsed as-is; if it is not a valid JSON
                // array, the error is logged and the key is left out.
                if (PushPreferenceUtils.getExternalApps(context) != null) {
                    val jsonArray = JSONArray(PushPreferenceUtils.getExternalApps(context))
                    jsonDeviceCallback.put(JSON_EXTERNAL_APPS, jsonArray)
                }
            } catch (e: NullPointerException) {
                log.w(e.localizedMessage).writeLog()
                e.printStackTrace()
            } catch (e: Exception) {
                log.w(e.localizedMessage).writeLog()
                e.printStackTrace()
            }
            return jsonDeviceCallback
        }
    }
}
