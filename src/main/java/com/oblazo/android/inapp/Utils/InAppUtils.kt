/*
 * Renders an In-App's HTML into a WebView with a JavaScript bridge, and handles what follows a
 * tap: parsing the tapped action JSON, launching the resulting intent, and recording the click.
 * inAppWasTapped parses the action and passes it to the five-argument inAppWasClicked. The
 * deprecated three-argument overload also calls that method, using the action from the In-App's
 * properties. The other helpers clear the In-App database, parse JSON arrays leniently, hash an
 * external code with the app key and request the deprecated shown check.
 */
package com.oblazo.android.inapp.Utils

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.webkit.WebView

import com.oblazo.android.commons.models.CoreAction
import com.oblazo.android.commons.models.ErrorMessage
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.DeviceUtils
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.inapp.InAppConstants
import com.oblazo.android.inapp.callbacks.InAppWasShownCallback
import com.oblazo.android.inapp.callbacks.ShowInAppCallback
import com.oblazo.android.inapp.dao.InAppDatabase
import com.oblazo.android.inapp.interfaces.WebAppInterface
import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppAction
import com.oblazo.android.inapp.models.InAppErrorMessage

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * In-App general Utils
 *
 */
object InAppUtils {
    private const val TAG = "[IND]InAppUtils"

    /**
     * add the [OBLAZO_INTERFACE] to the [WebView]
     *
     * @param context [Context] the current context
     * @param inApp [InApp] the In-App to render
     * @param hole [WebView] the webView where the In-App is rendered
     * @param html [String] the html content of the In-App
     * @param show [ShowInAppCallback] the callback to initialize the inApp
     *
     */
    fun drawInApp(
        context: Context,
        inApp: InApp,
        hole: WebView,
        html: String,
        show: ShowInAppCallback?
    ) {
        // The setup runs later on the WebView's own thread through post, so callers may be on any
        // thread. The print event in finally is sent whether or not loading throws.
        hole.post {
            try {
                var htmlContent = html

                hole.settings.javaScriptEnabled = true
                hole.isHorizontalScrollBarEnabled = false
                hole.isVerticalScrollBarEnabled = false

                hole.settings.apply {
                    useWideViewPort = true
                    loadWithOverviewMode = true
                }

                // Each custom-data entry replaces its {{key}} placeholder with the HTML-encoded
                // value, so "A&B" is inserted as "A&amp;B". A value that is not a String throws at
                // the cast, and the catch below then skips loading the page.
                inApp.customData?.forEach {
                    htmlContent = htmlContent.replace("{{${it.key}}}", TextUtils.htmlEncode(it.value as String))
                }

                val jsInterface = WebAppInterface(context, inApp, show)
                // The interface is added before the page loads, so page script can reach
                // WebAppInterface under OBLAZO_INTERFACE.
                hole.addJavascriptInterface(jsInterface, OBLAZO_INTERFACE)

                // InAppConstants.SCRIPT is appended after the content, so it runs after the In-App
                // markup is parsed.
                hole.loadDataWithBaseURL(
                    null,
                    htmlContent + InAppConstants.SCRIPT,
                    "text/html; charset=utf-8",
                    "utf8",
                    null
                )
            } catch (e: Exception) {
                android.util.Log.e(
                    TAG,
                    "Error: ${InAppErrorMessage.INAPP_CONTENT_MESSAGE.errorMessage} description: ${e.localizedMessage}"
                )
            } finally {
                EventUtils.sendEventPrint(context, inApp)
            }
        }
    }

    /**
     * Method that clear the database
     *
     * @param context [Context] the current context
     */
    fun clearDatabase(context: Context) {
        // If mInAppDao is null, nothing is deleted, but the database is still closed.
        val db = InAppDatabase(context).open()
        db.mInAppDao?.deleteInAppDatabase()
        db.close()
    }

    /**
     * Null, empty or malformed input returns an empty array, so callers never get null. For
     * example, "[1,2]" gives two elements and "{" gives none.
     */
    fun convertToJSONArray(jsonString: String?): JSONArray {
        try {
            if (jsonString != null && jsonString != "") return JSONArray(jsonString)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return JSONArray()
    }

    fun inAppWasTapped(context: Context, inApp: InApp, actionString: String?): String? {
        // A null actionString returns the "no action" message. A string that is not valid JSON, or
        // has no "action" key, throws JSONException out of this method.
        actionString?.let {
            val jsonObject = JSONObject(actionString)
            val action = InAppAction(jsonObject.get("action"))

            val intentAction = action.getIntent(context)

            val isAppAction = action.type == CoreAction.Type.APP

            // A null result means the click was handled; any string describes the failure together
            // with the inAppId.
            if (inAppWasClicked(context, inApp, action, intentAction, isAppAction)) {
                return null
            }
            return "inAppWasClicked error ${inApp.inAppId}"
        } ?: return "inAppWasClicked no action ${inApp.inAppId}"
    }

    /**
     * Old inAppWasClicked
     */
    @Deprecated(
        message = "Old inAppWasClicked",
        replaceWith = ReplaceWith(
            "inAppWasClicked(context: Context, inApp: InApp, action: InAppAction?, intent: Intent?, isAppAction: Boolean)"
        )
    )
    fun inAppWasClicked(context: Context, inApp: InApp, intent: Intent?): Boolean {

        val action: InAppAction = inApp.properties.action
        val isAppAction = inApp.properties.action.type == CoreAction.Type.APP

        return inAppWasClicked(context, inApp, action, intent, isAppAction)
    }

    /**
     * In-App was clicked analytic events dispatcher.
     *
     * @param inApp [InApp] object to show
     */
    fun inAppWasClicked(
        context: Context,
        inApp: InApp,
        action: InAppAction?,
        intent: Intent?,
        isAppAction: Boolean
    ): Boolean {
        // An explicit intent takes precedence over one built from the action.
        val iAction = intent ?: action?.getIntent(context)

        // App actions are launched through InAppSendStatistics.getIntent, and are skipped when
        // intent actions are disabled in preferences. Other actions launch iAction directly unless
        // their type is NOACTION. A launch exception returns false before any click is recorded.
        if (isAppAction) {
            try {
                if (!InAppPreferenceUtils.getIntentActionDisabled(context)) {
                    InAppSendStatistics.getIntent(context, isAppAction, iAction, "content", inApp, action)?.let {
                        // This assignment replaces any flags the intent already had. NEW_TASK
                        // allows a launch from a non-Activity context.
                        it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(it)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        } else
            try {
                if (action?.type != CoreAction.Type.NOACTION) {
                    startIntentAction(context, iAction)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }

        // The click event and the stored click count are recorded only after the launch step. The
        // method returns true only if both calls succeed.
        return try {
            EventUtils.sendEventClick(context, inApp)
            ShowInAppUtils.addNewInAppClick(context, inApp)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * A failed launch is logged rather than thrown, so a bad deep link still lets the click be
     * recorded.
     */
    private fun startIntentAction(context: Context, intentAction: Intent?) {
        val log = Log(TAG, context)
        try {
            intentAction?.let {
                context.startActivity(intentAction)
            }
        } catch (e: Exception) {
            log.e("deeplink incorrect: ${e.localizedMessage}").writeLog()
        }
    }

    /**
     * The result is the HmacSHA256 of code, keyed with the app key stored in core preferences.
     */
    fun setExternalCode(context: Context, code: String?): String? {
        return DeviceUtils.hMac(
            context,
            "HmacSHA256",
            CorePreferenceUtils.getAppKey(context),
            code
        )

    }

    /**
     * WasShown check that the inApp has been sent and print,
     * check the local flags and decide to ShowInApp or not
     */
    @Deprecated(message = "Use ShowInAppUtils.inAppValidations")
    fun inAppWasShown(
        context: Context,
        inApp: InApp,
        wasShownCallback: InAppWasShownCallback?
    ) {
        // The shown check is requested only for a valid request format; otherwise the
        // APPKEY_BAD_REQUEST message is logged. The callback is wrapped in an adapter before it is
        // passed on.
        if (InAppValidations.isValidFormatRequest(context)) {
            InAppFilterUtils.inAppWasGot(
                context,
                inApp.schema.code,
                null,
                null,
                false,
                false,
                InAppWasShownCallbackAdapter(wasShownCallback),
                null
            )
        } else {
            ErrorMessage.APPKEY_BAD_REQUEST.errorMessage?.let {
                android.util.Log.e(TAG, it)
            }
        }
    }

    private const val OBLAZO_INTERFACE = "InAppOblazoInterface"
}
