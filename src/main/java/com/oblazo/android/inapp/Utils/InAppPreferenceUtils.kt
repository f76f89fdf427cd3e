package com.oblazo.android.inapp.Utils

import android.content.Context
import com.oblazo.android.commons.utils.CorePreferenceUtils

/**
 * Extends CorePreferenceUtils to reuse its typed getters and setters under in-app specific keys.
 */
object InAppPreferenceUtils : CorePreferenceUtils() {

    /**
     * Every key below is built from this prefix. Changing it, or any suffix, leaves values saved
     * under the old key unreadable.
     */
    private const val PREFS_NAME = "com.oblazo.inapp.prefs"

    /**
     * Written on every updateConfiguration, so it always reflects the latest configured URL.
     */
    private const val PREFS_INAPP_API_URL = PREFS_NAME + ".InAppApiURL"
    private const val PREFS_INAPP_ENABLED = PREFS_NAME + ".inAppEnabled"
    /**
     * The show-once, times-clicked, was-shown and dismiss-forever lists are kept as plain strings.
     * Their format is decided by the callers.
     */
    private const val PREFS_INAPP_SHOW_ONCE = PREFS_NAME + ".inAppShowOnce"
    private const val PREFS_INAPP_TIMES_CLICKED = PREFS_NAME + ".inAppTimesClicked"
    private const val PREFS_INAPP_WAS_SHOWN = PREFS_NAME + ".inAppWasShown"
    private const val PREFS_INAPP_DISMISS_FOREVER = PREFS_NAME + ".inAppDismissForever"
    /**
     * Holds the topic list as JSON array text, for example ["a","b"], written by InAppTopicsUtils.
     */
    private const val PREFS_INAPP_TOPIC_LIST = PREFS_NAME + ".inAppTopicList"
    private const val PREFS_CLOSE_POPUP_WHEN_CLICKED = PREFS_NAME + ".closePopupWhenClicked"
    /**
     * Sync time in milliseconds. As an Int it can hold at most 2,147,483,647 ms, about 24.8 days.
     */
    private const val PREFS_CONFIG_INAPP_V2_SERVICE_SYNC_TIME = PREFS_NAME + ".configInappV2ServiceSyncTime"
    private const val PREFS_INTENT_ACTION_DISABLED = PREFS_NAME + ".intentActionDisabled"

    /**
     * set InApp api url in Shared Prefs
     * @param context - Context
     * @param value - String url
     */
    fun setInAppApiURL(context: Context?, value: String?) =
        setString(context, PREFS_INAPP_API_URL, value)

    /**
     * get InApp api url from Shared Prefs
     * @param context - Context
     * @return value - String url
     */
    fun getInAppApiURL(context: Context?) =
        getString(context, PREFS_INAPP_API_URL)

    /**
     * Return if the InApp is enabled
     * @param context - Context
     * @return value - Boolean enabled
     */
    fun getInAppEnabled(context: Context?) =
        getBoolean(context, PREFS_INAPP_ENABLED)

    /**
     * set InApp enabled in Shared Prefs
     * @param context - Context
     * @param value - Boolean enabled
     */
    fun setInAppEnabled(context: Context?, value: Boolean) =
        setBoolean(context, PREFS_INAPP_ENABLED, value)

    /**
     * Return the InApp showOnce ids list
     * @param context - Context
     * @return value - String ids list
     */
    fun getInAppShowOnce(context: Context?) =
        getString(context, PREFS_INAPP_SHOW_ONCE)

    /**
     * set InApp showOnce ids list
     * @param context - Context
     * @param value - String value "ids list"
     */
    fun setInAppShowOnce(context: Context?, value: String?) =
        setString(context, PREFS_INAPP_SHOW_ONCE, value)

    /**
     * Return the InApp timesClicked ids list
     * @param context - Context
     * @return value - String ids list
     */
    fun getInAppTimesClicked(context: Context?) =
        getString(context, PREFS_INAPP_TIMES_CLICKED)

    /**
     * set InApp timesClicked ids list
     * @param context - Context
     * @param value - String value "ids list"
     */
    fun setInAppTimesClicked(context: Context?, value: String?) =
        setString(context, PREFS_INAPP_TIMES_CLICKED, value)

    /**
     * Return the InApp wasShown ids list
     * @param context - Context
     * @return value - String ids list
     */
    fun getInAppWasShown(context: Context?) =
        getString(context, PREFS_INAPP_WAS_SHOWN)

    /**
     * set InApp wasShown ids list
     * @param context - Context
     * @param value - String value "ids list"
     */
    fun setInAppWasShown(context: Context?, value: String?) =
        setString(context, PREFS_INAPP_WAS_SHOWN, value)

    /**
     * Return the InApp DismissForever list
     * @param context - Context
     * @return value - String list
     */
    fun getInAppDismissForever(context: Context?) =
        getString(context, PREFS_INAPP_DISMISS_FOREVER)

    /**
     * set InApp DismissForever list
     * @param context - Context
     * @param value - String "list"
     */
    fun setInAppDismissForever(context: Context?, value: String?) =
        setString(context, PREFS_INAPP_DISMISS_FOREVER, value)

    /**
     * Return the topic list subscribe or un subscribe to
     * @param context - Context
     * @return value - String list
     */
    fun getInAppTopicList(context: Context?) =
        getString(context, PREFS_INAPP_TOPIC_LIST)

    /**
     * Set topicList
     * @param context - Context
     * @param value - topic list
     */
    fun setInAppTopicList(context: Context?, value: String?) =
        setString(context, PREFS_INAPP_TOPIC_LIST, value)

    /**
     * get if should close the in-app popup when its clicked
     * @param context - Context
     * @return value - Boolean
     */
    fun getClosePopupWhenClicked(context: Context?) =
        getBoolean(context, PREFS_CLOSE_POPUP_WHEN_CLICKED)
    /**
     * set if should close the in-app popup when its clicked
     * @param context - Context
     * @param value - Boolean
     */
    fun setClosePopupWhenClicked(context: Context?, value: Boolean) =
        setBoolean(context, PREFS_CLOSE_POPUP_WHEN_CLICKED, value)

    /**
     * get if should disable intent action in-app popup when its clicked
     * @param context - Context
     * @return value - Boolean
     */
    fun getIntentActionDisabled(context: Context?) =
        getBoolean(context, PREFS_INTENT_ACTION_DISABLED)
    /**
     * set if should disable intent action in-app popup when its clicked
     * @param context - Context
     * @param value - Boolean
     */
    fun setIntentActionDisabled(context: Context?, value: Boolean) =
        setBoolean(context, PREFS_INTENT_ACTION_DISABLED, value)



    /**
     * InAppConfiguration treats a result of 0 as "not yet stored".
     */
    fun getConfigInAppV2ServiceSyncTime(context: Context?) =
        getInt(context, PREFS_CONFIG_INAPP_V2_SERVICE_SYNC_TIME)

    fun setConfigInAppV2ServiceSyncTime(context: Context?, value: Int) =
        setInt(context, PREFS_CONFIG_INAPP_V2_SERVICE_SYNC_TIME, value)
}
