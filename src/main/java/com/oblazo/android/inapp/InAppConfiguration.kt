/*
 * Holds the InApp SDK settings made through the nested Builder and writes them into shared
 * preferences. Builder creates one configuration with the app key and DEBUG log level, each setter
 * changes it and returns the same Builder for chaining, and build returns that same object.
 * updateConfiguration then copies the values through CorePreferenceUtils. Product name, product
 * version, sync time and maintenance window are written only when nothing is stored yet. Log
 * level, InApp API URL, location settings and the cypher flag are overwritten on every call.
 */
package com.oblazo.android.inapp

import android.content.Context
import com.oblazo.android.commons.CoreConfiguration
import com.oblazo.android.commons.models.LogLevel
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.Utils
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils
import com.oblazo.android.inapp.Utils.ServiceUtils
import java.lang.reflect.InvocationTargetException

/**
 * Class for creating the configuration to SDK InApp.
 */
class InAppConfiguration: CoreConfiguration() {
    /**
     * Base URL used unless setUrlInAppApi replaces it; updateConfiguration stores it on every
     * call.
     */
    private var urlInAppApi = "https://device-api.inapp.example/v2"

    init {
        // These defaults hold until Builder setters change them; updateConfiguration may later
        // replace productName with "harmony".
        productName = "android"
        productVersion = ""
    }

    /**
     * Constructor of the class Builder
     */
    class Builder(appKey: String) {
        /**
         * One instance is shared by all setters, so build returns this same object each time and
         * setter calls made after build still change it.
         */
        var configuration: InAppConfiguration = InAppConfiguration()
        init {
            configuration.appKey = appKey
            configuration.logLevel = LogLevel.DEBUG
        }

        fun setProductName(productName: String): Builder {
            configuration.productName = productName
            return this
        }

        fun setProductVersion(productVersion: String): Builder {
            configuration.productVersion = productVersion
            return this
        }

        fun setLocationEnabled(isLocationEnabled: Boolean): Builder {
            configuration.locationEnabled = isLocationEnabled
            // Only enabling fills the location defaults: accuracy 50, distance 100, update minutes
            // 10. Passing false leaves the previous values in place.
            if (isLocationEnabled) {
                configuration.locationAccuracy = 50
                configuration.locationDistance = 100
                configuration.locationUpdateMinutes = 10
            }
            return this
        }

        fun setAutoRequestPermissionLocation(autoRequestPermissionLocation: Boolean): Builder {
            configuration.autoRequestPermissionLocation = autoRequestPermissionLocation
            return this
        }

        fun setAutoRequestPermissionTelephony(autoRequestPermissionTelephony: Boolean): Builder {
            configuration.autoRequestPermissionTelephony = autoRequestPermissionTelephony
            return this
        }

        fun setDefaultActivity(defaultActivity: String): Builder {
            configuration.defaultActivity = defaultActivity
            return this
        }

        /**
         * Enable the debugs
         * @param level: level of the logs
         * @return Builder
         */
        fun setLogDebug(level: LogLevel): Builder {
            configuration.logLevel = level
            return this
        }

        /**
         * Set the url of the device api
         * @param urlDeviceApi the url of the device api
         * @return Builder
         */
        fun setUrlDeviceApi(urlDeviceApi: String): Builder {
            configuration.urlDeviceApi = urlDeviceApi
            return this
        }

        /**
         * Set the url of the inApp api
         * @param urlInAppApi the url of the inApp api
         * @return Builder
         */
        fun setUrlInAppApi(urlInAppApi: String): Builder {
            configuration.urlInAppApi = urlInAppApi
            return this
        }

        /**
         * Enable the use of the unencrypted webservices
         * @param avoidCypher boolean to enable/disable encryption
         * @return Builder
         */
        fun setAvoidCypher(avoidCypher: Boolean): Builder {
            configuration.avoidCypher = avoidCypher
            return this
        }

        /**
         * Get the Configuration with the properties setted.
         * @return InAppConfiguration
         */
        fun build(): InAppConfiguration {
            return configuration
        }
    }

    override fun updateConfiguration(context: Context){
        // Written when it differs from the saved value; a null saved value also differs, so the
        // first call with a default activity always stores it.
        if (defaultActivity != null && (CorePreferenceUtils.getDefaultActivity(context) == null || CorePreferenceUtils.getDefaultActivity(context) != defaultActivity)) {
            CorePreferenceUtils.setDefaultActivity(context, defaultActivity)
        }
        if (appKey != null) {
            CorePreferenceUtils.setAppKey(context, appKey)
        }

        // Product name and the harmony flag are decided once: after a name is stored, this block,
        // including the Harmony check, is skipped on later calls.
        if (CorePreferenceUtils.getProductName(context) == null && productName != null) {
            // Only without Google services is the optional HMS helper looked up; with them the
            // harmony flag is stored as false.
            if (!ServiceUtils.isGoogleServicesEnabled(context)) {
                val hmsUtilsClass = Utils.isImplementedClass("com.oblazo.android.hms.utils.HMSUtils")
                // If the helper class is not found, the harmony flag is not written at all and
                // productName keeps its configured value.
                if (hmsUtilsClass != null) {
                    try {
                        // The method is found by name through reflection; a true result sets the
                        // flag and renames the product to "harmony" before it is stored below,
                        // while false or any of the three caught reflection errors store the flag
                        // as false.
                        val result: Any = hmsUtilsClass.getDeclaredMethod("isHarmonyEnabled", Context::class.java).invoke(hmsUtilsClass, context);
                        if (result as Boolean) {
                            CorePreferenceUtils.setHarmonyEnabled(context,true)
                            productName = "harmony"
                        }
                        else {
                            CorePreferenceUtils.setHarmonyEnabled(context,false)
                        }
                    } catch ( e: NoSuchMethodException) {
                        e.printStackTrace();
                        CorePreferenceUtils.setHarmonyEnabled(context,false)
                    } catch ( e: InvocationTargetException) {
                        e.printStackTrace();
                        CorePreferenceUtils.setHarmonyEnabled(context,false)
                    } catch ( e: IllegalAccessException) {
                        e.printStackTrace();
                        CorePreferenceUtils.setHarmonyEnabled(context,false)
                    }
                }
            }
            else {
                CorePreferenceUtils.setHarmonyEnabled(context,false)
            }
            // Stores "harmony" after a positive check, otherwise the configured name, whose
            // default is "android".
            CorePreferenceUtils.setProductName(context, productName)
        }

        if (CorePreferenceUtils.getProductVersion(context) == null && productVersion != null) {
            CorePreferenceUtils.setProductVersion(context, productVersion)
        }
        // A stored sync time of 0 counts as unset, so only then is serviceSyncTime written; the
        // maintenance start and end below are written only when their stored values are null.
        if (CorePreferenceUtils.getServiceSyncTime(context) == 0) {
            CorePreferenceUtils.setServiceSyncTime(context, serviceSyncTime)
        }
        if (CorePreferenceUtils.getMaintenanceStart(context) == null) {
            CorePreferenceUtils.setMaintenanceStart(context, maintenanceStart)
        }
        if (CorePreferenceUtils.getMaintenanceEnd(context) == null) {
            CorePreferenceUtils.setMaintenanceEnd(context, maintenanceEnd)
        }
        CorePreferenceUtils.setLogLevel(context, logLevel)
        /** In App **/
        InAppPreferenceUtils.setInAppApiURL(context, urlInAppApi)

        // The location fields are stored even when locationEnabled is false, carrying whatever
        // values this object holds.
        CorePreferenceUtils.setLocationEnabled(context,locationEnabled)
        CorePreferenceUtils.setLocationAccuracy(context, locationAccuracy)
        CorePreferenceUtils.setLocationDistance(context, locationDistance)
        CorePreferenceUtils.setLocationUpdateMinutes(context,locationUpdateMinutes)

        CorePreferenceUtils.setAvoidCypher(context, avoidCypher)

    }
}
