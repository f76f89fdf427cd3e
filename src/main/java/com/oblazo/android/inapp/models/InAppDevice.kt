/*
 * Builds a snapshot of the running device and app. The constructor fills the inherited CoreDevice
 * fields from stored preferences, Build constants, the telephony service, the package manager and
 * the default locale and time zone. toJson then turns those fields into a flat JSONObject. Lookups
 * that can fail are caught and logged, so construction still completes with the field left at its
 * fallback. getDeviceIdFromJson reads an id out of a given object and does not touch this
 * instance's fields.
 */
package com.oblazo.android.inapp.models

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager

import com.oblazo.android.commons.models.CoreDevice
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.commons.utils.Utils

import java.util.Locale
import java.util.TimeZone

import org.json.JSONObject

class InAppDevice: CoreDevice {

    private val TAG = "[IND]InAppDevice"
    private val JSON_DEVICE_ID = "deviceId"
    private var log: Log? = null

    constructor(context: Context) {
        // Assigned before anything else so the catch blocks below can dereference it with !!.
        log = Log(TAG, context)
        this.platform = if(CorePreferenceUtils.getHarmonyEnabled(context)){
            "harmony"
        }else{
            "android"
        }
        this.productName = CorePreferenceUtils.getProductName(context)
        this.productVersion = CorePreferenceUtils.getProductVersion(context)
        this.osName = "Android"
        this.osVersion = Build.VERSION.RELEASE
        // Appends the API level: release "14" with SDK 34 gives "14 (SDK:34)".
        this.osVersion = this.osVersion + " (SDK:" + Build.VERSION.SDK_INT + ")"
        this.deviceBrand = Build.BRAND.uppercase(Locale.ROOT)
        this.deviceModel = Build.MODEL.uppercase(Locale.ROOT)
        // operator
        this.operator = "unknown"
        try {
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            if(manager.networkOperatorName != null && manager.networkOperatorName != ""){
                this.operator = manager.networkOperatorName
            }
        } catch(e: Exception) {
            log!!.w(e.localizedMessage).writeLog()
            e.printStackTrace()
        }
        this.deviceType  = if(Utils.isTablet(context)) "tablet" else "mobile"
        try {
            // If the package lookup throws, appVersion is not set here, and toJson skips it when
            // it is null.
            this.appVersion = context.packageManager.getPackageInfo(context.packageName,  0).versionName
        } catch(e: PackageManager.NameNotFoundException) {
            log!!.w(e.localizedMessage).writeLog()
            e.printStackTrace()
        }catch (e: Exception){
            log!!.w(e.localizedMessage).writeLog()
            e.printStackTrace()
        }

        this.externalCode = CorePreferenceUtils.getExternalId(context)

        if(Locale.getDefault() != null) this.locale = Locale.getDefault().toString()
        val tz = TimeZone.getDefault()
        if (tz != null) {
            this.timeZone = tz.id
            // getOffset returns milliseconds for this instant, including daylight saving, so
            // dividing by 60000 gives minutes: UTC+05:30 gives 19800000 / 60000 = 330.
            this.timeOffset = tz.getOffset(System.currentTimeMillis())/60000
        }
    }

    fun getDeviceIdFromJson(json: JSONObject): String? {
        // Returns null when the key is absent rather than throwing.
        return if(json.has(JSON_DEVICE_ID)) json.getString(JSON_DEVICE_ID) else null
    }

    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("platform", this.platform)
        jsonObject.put("version", this.version)
        jsonObject.put("productName", this.productName)
        jsonObject.put("productVersion", this.productVersion)
        jsonObject.put("osName", this.osName)
        jsonObject.put("osVersion", this.osVersion)
        jsonObject.put("deviceBrand", this.deviceBrand)
        jsonObject.put("deviceModel", this.deviceModel)
        // operator, appVersion and externalCode are written only when non-null; the other fields
        // are put as they stand.
        this.operator?.let{ jsonObject.put("operator", this.operator) }
        jsonObject.put("deviceType", this.deviceType)
        this.appVersion?.let { jsonObject.put("appVersion", this.appVersion) }
        jsonObject.put("locale", this.locale)
        jsonObject.put("timeZone", this.timeZone)
        jsonObject.put("timeOffset", this.timeOffset)
        this.externalCode?.let { jsonObject.put("externalCode", this.externalCode) }
        return jsonObject
    }
}
