package com.oblazo.android.push.utils

import android.content.Context
import com.oblazo.android.commons.models.LayoutBasic
import com.oblazo.android.commons.utils.CorePreferenceUtils
import org.json.JSONObject

/**
 * Preferences manager.
 */
class PushPreferenceUtils: CorePreferenceUtils() {


    companion object {


        /**
         * Every key below starts with this prefix. Renaming a key leaves any value stored under
         * the old name unread.
         */
        private const val PREFS_NAME = "com.oblazo.push.prefs"

        private const val PREFS_SENDER_ID = "$PREFS_NAME.senderId"
        private const val PREFS_PUSH_TOKEN = "$PREFS_NAME.pushToken"
        private const val PREFS_PUSH_PERMISSION_ENABLED = "$PREFS_NAME.pushPermissionEnabled"
        private const val PREFS_NETWORK_EVENTS_ENABLED = "$PREFS_NAME.networkEventsEnabled"
        private const val PREFS_NETWORK_UPDATE_MINUTES = "$PREFS_NAME.networkUpdateMinutes"
        private const val PREFS_NETWORK_SSID = "$PREFS_NAME.networkSSID"
        private const val PREFS_WIFI_FILTER_ENABLED = "$PREFS_NAME.wifiFilterEnabled"
        private const val PREFS_DEVICE_JSON = "$PREFS_NAME.deviceJson"
        private const val PREFS_DEVICE_EXTERNAL_APPS_JSON = "$PREFS_NAME.externalApps"
        private const val PREFS_DEVICE_ENABLED = "$PREFS_NAME.deviceEnabled"
        private const val PREFS_LAYOUT_CUSTOM = "$PREFS_NAME.layoutCustom"

        /** The last timestamp of a successful device PUT request */
        private const val PREFS_PUT_REQUEST_TIMESTAMP = "$PREFS_NAME.putRequestTimestamp"

        /**
         * Flag indicating whether to launch the application on push reception
         * after app initialization.
         */
        private const val PREFS_ALWAYS_LAUNCH_ON_INIT = "$PREFS_NAME.alwaysLaunchOnInit"

        /**
         * Flag indicating whether the push permission is requested automatically.
         */
        private const val PREFS_AUTO_REQUEST_PUSH_PERMISSION = "$PREFS_NAME.autoRequestPushPermission"

        /**
         * Flag set when the device post answered that the token warning was already sent.
         */
        private const val PREFS_PUSH_TOKEN_WARNING_SEND = "$PREFS_NAME.pushTokenWarningSend"

        /**
         * Delete identifier from shared preferences
         * @param context Context of the application.
         */
        fun clearDeviceId(context: Context?) {
            // Clearing is done by writing null through the shared core preferences, not with a
            // separate remove.
            setDeviceId(context, null)
        }

        /**
         * Get the senderId saved in the preferences.
         * @param context Context of the application.
         * @return String value saved in the preference.
         */
        fun getSenderId(context: Context?): String? {
            return getString(context, PREFS_SENDER_ID)
        }

        /**
         * Save the senderId in the preferences.
         * @param context Context of the application.
         * @param value String value to set.
         */
        fun setSenderId(context: Context?, value: String?): Boolean {
            return setString(context, PREFS_SENDER_ID, value)
        }

        /**
         * Get the pushToken saved in the preferences.
         * @param context Context of the application.
         * @return String value saved in the preference.
         */
        fun getPushToken(context: Context?): String? {
            return getString(context, PREFS_PUSH_TOKEN)
        }

        /**
         * Save the pushToken in the preferences.
         * @param context Context of the application.
         * @param value String value to set.
         */
        fun setPushToken(context: Context?, value: String?) {
            // Unlike most setters here, this one writes with apply(). The write is asynchronous,
            // and the caller gets no success flag.
            val editor = getEditor(context)
            editor?.putString(PREFS_PUSH_TOKEN, value)?.apply()
        }

        /**
         * Get a boolean value indicating if the network events are enabled.
         * @param context Context of the application.
         * @return Boolean value saved in the preference.
         */
        fun getNetworkEventsEnabled(context: Context?): Boolean {
            return getBoolean(context, PREFS_NETWORK_EVENTS_ENABLED)
        }

        /**
         * Save a boolean value indicating if the network events are enabled.
         * @param context Context of the application.
         * @param value Boolean value to set.
         */
        fun setNetworkEventsEnabled(context: Context?, value: Boolean): Boolean {
            return setBoolean(context, PREFS_NETWORK_EVENTS_ENABLED, value)
        }

        /**
         * Get time in minutes to check the network status.
         * @param context Context of the application.
         * @return Int value saved in the preference.
         */
        fun getNetworkUpdateMinutes(context: Context?): Int {
            // WifiStatusService treats a value of 0 or less as "network checks off". Positive
            // values are the delay in minutes before the next network alarm.
            return getInt(context, PREFS_NETWORK_UPDATE_MINUTES)
        }

        /**
         * Set time in minutes to check the network status.
         * @param context Context of the application.
         * @param value Int value to set.
         */
        fun setNetworkUpdateMinutes(context: Context?, value: Int): Boolean {
            return setInt(context, PREFS_NETWORK_UPDATE_MINUTES, value)
        }

        /**
         * Get current SSID value.
         * @param context Context of the application.
         * @return String value saved in the preference.
         */
        fun getNetworkSSID(context: Context?): String? {
            // Holds an SSID string. WifiStatusService stores SSIDs with the surrounding quotes
            // removed.
            return getString(context, PREFS_NETWORK_SSID)
        }

        /**
         * Set current SSID value.
         * @param context Context of the application.
         * @param value String value to set.
         */
        fun setNetworkSSID(context: Context?, value: String?): Boolean {
            return setString(context, PREFS_NETWORK_SSID, value)
        }

        /**
         * Get a boolean value indicating if the WIFI filter is enabled.
         * @param context Context of the application.
         * @return Boolean value saved in the preference.
         */
        fun getWifiFilterEnabled(context: Context?): Boolean {
            return getBoolean(context, PREFS_WIFI_FILTER_ENABLED)
        }

        /**
         * Save a boolean value indicating if the WIFI filter is enabled.
         * @param context Context of the application.
         * @param value Boolean value to set.
         */
        fun setWifiFilterEnabled(context: Context?, value: Boolean): Boolean {
            return setBoolean(context, PREFS_WIFI_FILTER_ENABLED, value)
        }

        /**
         * Get the device json saved in the preferences.
         * @param context Context of the application.
         * @return String value saved in the preference.
         */
        fun getDeviceJson(context: Context?): String? {
            return getString(context, PREFS_DEVICE_JSON)
        }

        /**
         * Set the json saved in the preferences.
         * @param context Context of the application.
         * @param value JSONObject value to set.
         */
        fun setDeviceJson(context: Context?, value: JSONObject): Boolean {
            // The object is stored as its JSON text. Callers of getDeviceJson must parse it again.
            return setString(context, PREFS_DEVICE_JSON, value.toString())
        }


        /**
         * Get a boolean value indicating if the device is enabled.
         * @param context Context of the application.
         * @return Boolean value saved in the preference.
         */
        fun getDeviceEnabled(context: Context?): Boolean {
            return getBoolean(context, PREFS_DEVICE_ENABLED)
        }

        /**
         * Save a boolean value indicating if the device is enabled.
         * @param context Context of the application.
         * @param value Boolean value to set.
         */
        fun setDeviceEnabled(context: Context?, value: Boolean): Boolean {
            return setBoolean(context, PREFS_DEVICE_ENABLED, value)
        }

        /**
         * Get a String value indicating the external Apps.
         * @param context Context of the application.
         * @return String value saved in the preference.
         */
        fun getExternalApps(context: Context?): String? {
            return getString(context, PREFS_DEVICE_EXTERNAL_APPS_JSON)
        }

        /**
         * Save a String value indicating the external Apps
         * @param context Context of the application.
         * @param value String value to set.
         */
        fun setExternalApps(context: Context?, value: String?): Boolean {
            return setString(context, PREFS_DEVICE_EXTERNAL_APPS_JSON, value)
        }

        /**
         * Get the saved notification layout.
         * @param context Context of the application.
         * @return LayoutBasic value saved in the preference.
         */
        fun getLayoutBasic(context: Context?): LayoutBasic? {
            // Stored as the int value of the layout, not as a name.
            val pref = getInt(context, PREFS_LAYOUT_CUSTOM)
            // Only an exact match with custom's value returns custom. Any other stored int,
            // including one never written, gives basic_native.
            return if (pref == LayoutBasic.custom.value) {
                LayoutBasic.custom
            } else {
                LayoutBasic.basic_native
            }
        }

        /**
         * Save the notification layout.
         * @param context Context of the application.
         * @param value LayoutBasic value to set.
         */
        fun setLayoutBasic(context: Context?, value: LayoutBasic): Boolean {
            // Throws if the layout carries no int value, and nothing is written in that case.
            return setInt(context, PREFS_LAYOUT_CUSTOM, value.value!!)
        }

        /**
         * Get external id of user.
         * @param context Context of the application.
         * @return String value saved in the preference.
         */
        fun getExternalId(context: Context?): String? {
            // These accessors delegate to CorePreferenceUtils. The values live under the core's
            // keys, not under PREFS_NAME.
            return CorePreferenceUtils.getExternalId(context)
        }

        /**
         * Save external id of user in the preferences.
         * @param context Context of the application.
         * @param value String value to set.
         */
        fun setExternalId(context: Context?, value: String?) {
            CorePreferenceUtils.setExternalId(context, value)
        }

        /**
         * Get the device identifier.
         * @param context Context of the application.
         * @return String value saved in the preference.
         */
        fun getDeviceId(context: Context?): String? {
            return CorePreferenceUtils.getDeviceId(context)
        }

        /**
         * Save the device identifier.
         * @param context Context of the application.
         * @param value String value to set.
         */
        fun setDeviceId(context: Context?, value: String?) {
            CorePreferenceUtils.setDeviceId(context, value)
        }

        /**
         * Get a boolean value indicating if the harmony os active.
         * @param context Context of the application.
         * @return Boolean value saved in the preference.
         */
        fun getHarmonyEnabled(context: Context?): Boolean {
            return CorePreferenceUtils.getHarmonyEnabled(context)
        }

        /**
         * Save a boolean value indicating if the harmony os is active.
         * @param context Context of the application.
         * @param value Boolean value to set.
         */
        fun setHarmonyEnabled(context: Context?, value: Boolean) {
            CorePreferenceUtils.setHarmonyEnabled(context, value)
        }

        /**
         * Get the product name.
         * @param context Context of the application.
         * @return String value saved in the preference.
         */
        fun getProductName(context: Context?): String? {
            return CorePreferenceUtils.getProductName(context)
        }

        /**
         * Save the product name.
         * @param context Context of the application.
         * @param value String value to indicate the current product.
         */
        fun setProductName(context: Context?, value: String?) {
            CorePreferenceUtils.setProductName(context, value)
        }

        /**
         * Get the product version.
         * @param context Context of the application.
         * @return String value saved in the preference.
         */
        fun getProductVersion(context: Context?): String? {
            return CorePreferenceUtils.getProductVersion(context)
        }

        /**
         * Save the product version.
         * @param context Context of the application.
         * @param value String value to indicate the current product version.
         */
        fun setProductVersion(context: Context?, value: String?) {
            CorePreferenceUtils.setProductVersion(context, value)
        }

        /**
         * Get the last successful device PUT request timestamp.
         * The timestamp is stored as a String and converted to Long.
         * @param context Context of the application.
         * @return Long value with the current timestamp stored.
         */
        fun getPutRequestTimestamp(context: Context?): Long {
            // Stored as a String, so a Long keeps its full range.
            val lastTimeStampPut = getString(context, PREFS_PUT_REQUEST_TIMESTAMP)
            // A missing value reads as 0. A stored string that is not a number makes toLong throw
            // NumberFormatException.
            return lastTimeStampPut?.toLong() ?: 0
        }

        /**
         * Set the last successful device PUT request timestamp.
         * The timestamp is stored as a String.
         * @param context Context of the application.
         * @param value Long value indicating the current timestamp.
         */
        fun setPutRequestTimestamp(context: Context?, value: Long): Boolean {
            // Stored as decimal text. For example, 1700000000000 is kept as "1700000000000".
            return setString(context, PREFS_PUT_REQUEST_TIMESTAMP, value.toString())
        }

        /**
         * Set whether to launch the application on push reception after app initializing
         * or not.
         * @param context Android context.
         * @param value Value indicating if the option is to launch app after receiving a push
         */
        fun setAlwaysLaunchOnInit(context: Context, value: Boolean): Boolean {
            return setBoolean(context, PREFS_ALWAYS_LAUNCH_ON_INIT, value)
        }

        /**
         * Get whether to launch the application on push reception after app initializing
         * or not.
         * @param context Android context.
         * @return Value indicating if the option is to launch app after receiving a push
         */
        fun getAlwaysLaunchOnInit(context: Context): Boolean {
            return getBoolean(context, PREFS_ALWAYS_LAUNCH_ON_INIT)
        }

        /**
         * Returns the status of the push permission.
         * @param context Context of the application.
         */
        fun getPushEnabled(context: Context?): Int {
            // Read with getIntStatus rather than getInt, unlike the other int preferences here.
            // setPushEnabled still writes it with setInt.
            return getIntStatus(context, PREFS_PUSH_PERMISSION_ENABLED)
        }

        /**
         * Sets the status of the push permission.
         * @param context Android or application context.
         * @param value Status value of the push permission.
         * @return True if preference has been successfully set, False otherwise.
         */
        fun setPushEnabled(context: Context?, value: Int): Boolean {
            return setInt(context, PREFS_PUSH_PERMISSION_ENABLED, value)
        }

        /**
         * Get whether to launch the auto push permission
         * @param context Android context.
         * @return Value indicating if the autoPush permission is enable or not
         */
        fun getAutoRequestPushPermission(context: Context?): Boolean {
            return getBoolean(context, PREFS_AUTO_REQUEST_PUSH_PERMISSION)
        }

        /**
         * Set whether to request the push permission automatically.
         * @param context Android context.
         * @param value Value indicating if autoPush permission Is enable
         */
        fun setAutoRequestPushPermission(context: Context?, value: Boolean): Boolean {
            return setBoolean(context, PREFS_AUTO_REQUEST_PUSH_PERMISSION, value)
        }

        /**
         * Set whether the push token warning was sent.
         * @param context Android context.
         * @param value Value to set.
         */
        fun setPushTokenWarningSend(context: Context?, value: Boolean): Boolean {
            return setBoolean(context, PREFS_PUSH_TOKEN_WARNING_SEND, value)
        }
    }
}
