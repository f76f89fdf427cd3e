package com.oblazo.android.inapp.Utils

import android.content.Context
import com.oblazo.android.commons.utils.CorePreferenceUtils

/**
 * Every key is PREFS_NAME plus a suffix, e.g. "com.oblazo.inapp.prefs.inAppEnabled". Renaming
 * a constant leaves values stored under the old key unread. Reads, defaults and the Boolean
 * results of the setters all come from CorePreferenceUtils.
 */
internal object InAppPreferenceUtils : CorePreferenceUtils() {
    private const val PREFS_NAME = "com.oblazo.inapp.prefs"
    private const val PREFS_INAPP_API_URL = "$PREFS_NAME.InAppApiURL"
    private const val PREFS_INAPP_ENABLED = "$PREFS_NAME.inAppEnabled"
    private const val PREFS_INAPP_SHOW_ONCE = "$PREFS_NAME.inAppShowOnce"
    private const val PREFS_INAPP_TIMES_CLICKED = "$PREFS_NAME.inAppTimesClicked"
    private const val PREFS_INAPP_WAS_SHOWN = "$PREFS_NAME.inAppWasShown"
    private const val PREFS_INAPP_DISMISS_FOREVER = "$PREFS_NAME.inAppDismissForever"
    /**
     * Holds the JSON array text written by InAppTopicsUtils (e.g. ["1","2"]), which that class
     * parses back with JSONArray.
     */
    private const val PREFS_INAPP_TOPIC_LIST = "$PREFS_NAME.inAppTopicList"

    // #######################################################
    //              IN APP API URL
    // #######################################################
    /**
     * Get in app api u r l
     *
     * @param context
     * @return
     */
    fun getInAppApiURL(context: Context?): String? {
        return getString(context, PREFS_INAPP_API_URL)
    }
    /**
     * To set in app api u r l
     *
     * @param context
     * @param value
     * @return
     */
    fun setInAppApiURL(context: Context?, value: String?): Boolean {
        return setString(context, PREFS_INAPP_API_URL, value)
    }

    /**
     * Get in app enabled
     *
     * @param context
     * @return
     */
    fun getInAppEnabled(context: Context?): Boolean {
        return getBoolean(context, PREFS_INAPP_ENABLED)
    }
    /**
     * To set in app enabled
     *
     * @param context
     * @param value
     * @return
     */
    fun setInAppEnabled(context: Context?, value: Boolean): Boolean {
        return setBoolean(context, PREFS_INAPP_ENABLED, value)
    }

    // ########################################################
    //              IN APP SHOW ONCE
    // ########################################################
    fun getInAppShowOnce(context: Context?): String? {
        // Stored and returned as a raw String and not parsed here. Callers own the format.
        return getString(context, PREFS_INAPP_SHOW_ONCE)
    }

    fun setInAppShowOnce(context: Context?, value: String?): Boolean {
        return setString(context, PREFS_INAPP_SHOW_ONCE, value)
    }

    // ########################################################
    //              IN APP TIMES CLICKED
    // ########################################################
    fun getInAppTimesClicked(context: Context?): String? {
        return getString(context, PREFS_INAPP_TIMES_CLICKED)
    }

    fun setInAppTimesClicked(context: Context?, value: String?): Boolean {
        return setString(context, PREFS_INAPP_TIMES_CLICKED, value)
    }

    //###################################################
    //            IN APP WAS SHOWN
    // ##################################################
    fun getInAppWasShown(context: Context?): String? {
        return getString(context, PREFS_INAPP_WAS_SHOWN)
    }
    fun setInAppWasShown(context: Context?, value: String?): Boolean {
        return setString(context, PREFS_INAPP_WAS_SHOWN, value)
    }

    // ##################################################
    //             IN APP DISMISS FOREVER
    // ##################################################
    fun getInAppDismissForever(context: Context?): String? {
        return getString(context, PREFS_INAPP_DISMISS_FOREVER)
    }

    fun setInAppDismissForever(context: Context?, value: String?): Boolean {
        return setString(context, PREFS_INAPP_DISMISS_FOREVER, value)
    }

    // #################################################
    //            IN APP TOPIC LIST
    // #################################################
    fun getInAppTopicList(context: Context?): String? {
        // Malformed stored text makes the JSONArray parsing in InAppTopicsUtils throw.
        return getString(context, PREFS_INAPP_TOPIC_LIST)
    }

    fun setInAppTopicList(context: Context?, value: String?): Boolean {
        return setString(context, PREFS_INAPP_TOPIC_LIST, value)
    }


}
