/*
 * Holds the in-app SDK settings that the nested Builder fills in, and copies them into shared
 * preferences when updateConfiguration runs. Product name, product version, sync time and the
 * maintenance window are written only while nothing is stored yet. Log level, API URL, location
 * settings and the popup flags are overwritten on every call. When Google services are not
 * enabled, the product name is chosen by calling isHarmonyEnabled through reflection on a class
 * looked up by name, and the Harmony flag is stored along with it.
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

class InAppConfiguration : CoreConfiguration(){

    /**
     * Private default for the in-app API URL. It can only be changed through
     * Builder.setUrlInAppApi and is written to preferences on every updateConfiguration call.
     */
    private var urlInAppApi = "https://device-api.example/v2"
    var closePopupWhenClicked: Boolean = false
    var intentActionDisabled: Boolean = false

    /**
     * productVersion starts as an empty string, so it is non-null at construction and passes the
     * check in updateConfiguration.
     */
    init {
        productName = "android"
        productVersion = ""
    }

    override fun updateConfiguration(context: Context) {
        // The default activity is written only when the stored one is missing or differs, so an
        // unchanged value causes no write.
        this.defaultActivity?.let { defActivity ->
            if (CorePreferenceUtils.getDefaultActivity(context) == null ||
                CorePreferenceUtils.getDefaultActivity(context) != defActivity) {
                CorePreferenceUtils.setDefaultActivity(context, defActivity)
            }
        }
        if (this.appKey != null) {
            CorePreferenceUtils.setAppKey(context, this.appKey)
        }
        // The product name is decided only once, while none is stored. Later calls keep the stored
        // name even if the builder sets a different one.
        if (CorePreferenceUtils.getProductName(context) == null &&
            this.productName != null) {
            when {
                !ServiceUtils.isGoogleServicesEnabled(context) -> {
                    // Get product name
                    val clazz = Utils.isImplementedClass("com.oblazo.android.hms.utils.HMSUtils")
                    if (clazz != null) {
                        try {
                            val method = clazz.getDeclaredMethod(
                                "isHarmonyEnabled",
                                Context::class.java
                            )
                            // The result is cast to Boolean. True switches productName to
                            // "harmony" before it is saved at the end of this block.
                            val res = method.invoke(clazz, context) as Boolean
                            when {
                                res -> {
                                    CorePreferenceUtils.setHarmonyEnabled(context, true)
                                    this.productName = "harmony"
                                }
                                else -> CorePreferenceUtils.setHarmonyEnabled(context, false)
                            }
                        } catch (e: NoSuchMethodException) {
                            // Each reflection failure is printed and treated as Harmony disabled,
                            // so the product name stays as the builder set it.
                            e.printStackTrace()
                            CorePreferenceUtils.setHarmonyEnabled(context, false)
                        } catch (e: InvocationTargetException) {
                            e.printStackTrace()
                            CorePreferenceUtils.setHarmonyEnabled(context, false)
                        } catch (e: IllegalAccessException) {
                            e.printStackTrace()
                            CorePreferenceUtils.setHarmonyEnabled(context, false)
                        }
                    }
                }
                else -> {
                    CorePreferenceUtils.setHarmonyEnabled(context, false)
                }
            }
            CorePreferenceUtils.setProductName(context, this.productName)
        }
        if (CorePreferenceUtils.getProductVersion(context) == null &&
            this.productVersion != null) {
                CorePreferenceUtils.setProductVersion(context, this.productVersion)
        }
        // The sync time is stored only while the saved value is 0. A nonzero configured value
        // wins; otherwise the default 1000*60*60*6 = 21,600,000 is used, which is six hours in
        // milliseconds.
        if (InAppPreferenceUtils.getConfigInAppV2ServiceSyncTime(context) == 0 &&
            this.serviceSyncTime != 0) {
            InAppPreferenceUtils.setConfigInAppV2ServiceSyncTime(context, this.serviceSyncTime)
        } else if (InAppPreferenceUtils.getConfigInAppV2ServiceSyncTime(context) == 0) {
            // Default service time 6 hours
            InAppPreferenceUtils.setConfigInAppV2ServiceSyncTime(context, 1000*60*60*6)
        }
        // The maintenance start and end are each written only when no value is stored yet.
        if (CorePreferenceUtils.getMaintenanceStart(context) == null) {
            CorePreferenceUtils.setMaintenanceStart(context, this.maintenanceStart)
        }
        if (CorePreferenceUtils.getMaintenanceEnd(context) == null) {
            CorePreferenceUtils.setMaintenanceEnd(context, this.maintenanceEnd)
        }
        // From here on, values are written unconditionally, so the most recent configuration
        // always replaces earlier ones.
        CorePreferenceUtils.setLogLevel(context, this.logLevel)
        InAppPreferenceUtils.setInAppApiURL(context, this.urlInAppApi)
        CorePreferenceUtils.setLocationEnabled(context, this.locationEnabled)
        CorePreferenceUtils.setLocationAccuracy(context, this.locationAccuracy)
        CorePreferenceUtils.setLocationDistance(context, this.locationDistance)
        CorePreferenceUtils.setLocationUpdateMinutes(context, this.locationUpdateMinutes)
        CorePreferenceUtils.setAvoidCypher(context, this.avoidCypher)
        InAppPreferenceUtils.setClosePopupWhenClicked(context, this.closePopupWhenClicked)
        InAppPreferenceUtils.setIntentActionDisabled(context, this.intentActionDisabled)
    }

    /**
     * The configuration object is created when the Builder is created, with the app key and a
     * DEBUG log level. Each setter changes that object and returns the same Builder. build hands
     * back that same instance, so setter calls made after build still change it.
     */
    class Builder(appKey: String){
        var configuration: InAppConfiguration = InAppConfiguration()

        init {
            configuration.appKey = appKey
            configuration.logLevel = LogLevel.DEBUG
        }

        fun setProductName(productName: String): Builder {
            this.configuration.productName = productName
            return this
        }

        fun setProductVersion(productVersion: String): Builder {
            this.configuration.productVersion = productVersion
            return this
        }

        /**
         * Turning location on also resets accuracy to 50, distance to 100 and the update interval
         * to 10 minutes. Turning it off leaves those three values as they were.
         */
        fun setLocationEnabled(isLocationEnabled: Boolean): Builder {
            this.configuration.locationEnabled = isLocationEnabled
            if (isLocationEnabled) {
                this.configuration.locationAccuracy = 50
                this.configuration.locationDistance = 100
                this.configuration.locationUpdateMinutes = 10
            }
            return this
        }

        fun setAutoRequestPermissionLocation(autoRequestPermissionLocation: Boolean): Builder {
            this.configuration.autoRequestPermissionLocation = autoRequestPermissionLocation
            return this
        }

        fun setAutoRequestPermissionTelephony(autoRequestPermissionTelephony: Boolean): Builder {
            this.configuration.autoRequestPermissionTelephony = autoRequestPermissionTelephony
            return this
        }

        fun setDefaultActivity(defaultActivity:String): Builder {
            this.configuration.defaultActivity = defaultActivity
            return this
        }

        /**
         * Replaces the DEBUG level that the Builder sets at construction.
         */
        fun setLogDebug(level: LogLevel): Builder {
            this.configuration.logLevel = level
            return this
        }

        fun setUrlDeviceApi(urlDeviceApi: String): Builder {
            this.configuration.urlDeviceApi = urlDeviceApi
            return this
        }

        fun setUrlInAppApi(urlInAppApi: String): Builder {
            this.configuration.urlInAppApi = urlInAppApi
            return this
        }

        fun setAvoidCypher(avoidCypher: Boolean): Builder {
            this.configuration.avoidCypher = avoidCypher
            return this
        }

        fun setClosePopupWhenClicked(closePopupWhenClicked: Boolean): Builder {
            this.configuration.closePopupWhenClicked = closePopupWhenClicked
            return this
        }

        fun setIntentActionDisabled(intentActionDisabled: Boolean): Builder {
            this.configuration.intentActionDisabled = intentActionDisabled
            return this
        }

        /**
         * Returns the object the setters have been changing, not a copy; updateConfiguration still
         * has to be called for the values to reach preferences.
         */
        fun build(): InAppConfiguration{
            return this.configuration
        }
    }
}
