/*
 * Renders in-app messages into a WebView, handles their clicks, clears stored in-apps and checks
 * whether one can be shown. drawInApp fills the template's "{{key}}" placeholders, attaches a
 * JavaScript bridge built from the in-app and the show callback, loads the page, and then records
 * a print event. The click path launches the action intent, asks InAppSendStatistics for an extra
 * intent to start, and records the click through ShowInAppUtils. App and web actions are launched
 * at different points in that sequence. inAppWasShown runs its lookup only after InAppValidations
 * accepts the app key format.
 */
package com.oblazo.android.inapp.Utils

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.webkit.WebView
import com.oblazo.android.commons.models.CoreAction
import com.oblazo.android.commons.models.ErrorMessage
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.inapp.InAppConstants
import com.oblazo.android.inapp.callbacks.GetInAppCallback
import com.oblazo.android.inapp.callbacks.InAppWasShownCallback
import com.oblazo.android.inapp.callbacks.ShowInAppCallback
import com.oblazo.android.inapp.dao.InAppDatabase
import com.oblazo.android.inapp.interfaces.WebAppInterface
import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppAction
import com.oblazo.android.inapp.models.InAppErrorMessage
import com.oblazo.android.inapp.models.InAppErrorModel
import org.json.JSONArray
import org.json.JSONException

object InAppUtils {
    private const val TAG = "[IND]InAppUtils"

    private const val OBLAZO_INTERFACE = "InAppOblazoInterface"

    fun drawInApp(
        context: Context,
        inApp: InApp,
        hole: WebView,
        html: String,
        show: ShowInAppCallback
    ) {
        // The WebView is configured and loaded inside post so the work runs on the view's own
        // thread, which the WebView API requires.
        hole.post {
            try {
                hole.settings.javaScriptEnabled = true
                hole.isHorizontalScrollBarEnabled = false
                hole.isVerticalScrollBarEnabled = false
                hole.settings.useWideViewPort = true
                hole.settings.loadWithOverviewMode = true
                var htmlFinal: String = html
                // Each "{{key}}" placeholder is replaced by its value, HTML-escaped so the value
                // cannot add markup. For example, key "name" with value "A&B" turns "{{name}}"
                // into "A&amp;B". Does nothing when customData is null.
                inApp.customData?.forEach {
                    htmlFinal = htmlFinal.replace("{{${it.key}}}", TextUtils.htmlEncode(it.value))
                }
                // Exposes WebAppInterface to page scripts under the name in OBLAZO_INTERFACE; it
                // is added before loadDataWithBaseURL because an added interface only becomes
                // visible to the next page that loads.
                hole.addJavascriptInterface(
                    WebAppInterface(context, inApp, show),
                    OBLAZO_INTERFACE
                )
                val htmlFrom = """
                 <form id="dsfgd3453drg">
    <input type="text" id="name" name="name" />
    <input type="text" id="lastname" name="lastname" />
    <input type="number" id="age" name="age" />
    
    <div id="gender">
        <input type="radio" name="gender-male" id="gender-male" value="male">
        <label for="gender-male">male</label><br />
        <input type="radio" name="gender-female" id="gender-female" value="female">
        <label for="gender-female">female</label><br/>
    </div>

    <div id="language">
        <input type="checkbox" name="language-spanish" id="language-spanish" value="spanish">
        <label for="language-spanish">sp</label><br/>
        <input type="checkbox" name="language-english" id="language-english" value="english">
        <label for="language-english">en</label><br/>
    </div>

    <select name="cars" id="cars">
        <option value="volvo">Volvo</option>
        <option value="saab">Saab</option>
        <option value="mercedes">Mercedes</option>
        <option value="audi">Audi</option>
    </select>
    <button onClick="InAppOblazo.submit(formOptions)">Send</button>
</form>
<script>
 const formOptions = {
    inappId: '',
    schema: 'intersticial',
    formId: 'dsfgd3453drg',
    inputs: [
        { id: 'name', name: 'name', type:'text', required: true, sendToCustomer: true },
        { id: 'lastname', name: 'lastname', type:'text', required: true, sendToCustomer: true },
        { id: 'age', name: 'age', type:'number', required: true, sendToCustomer: false },
        { id: 'gender', name: null, type:'radio', required: true, sendToCustomer: true },
        { id: 'language', name: null, type:'checkbox', required: true, sendToCustomer: true },
        { id: 'cars', name: null, type:'select', required: true, sendToCustomer: true },
    ]
}
</script>
                """.trimIndent()
                // The shared InAppConstants.SCRIPT is appended after the personalised HTML, and
                // the null base and history URLs make the WebView fall back to about:blank.
                hole.loadDataWithBaseURL(
                    null,
                    htmlFinal + InAppConstants.SCRIPT,
                    "text/html; charset=utf-8",
                    "utf8",
                    null
                )
            } catch (ex: Exception) {
                // Failures while configuring or loading are only logged; this method sends no
                // error signal to the caller through show.
                android.util.Log.e(
                    TAG,
                    "Error: ${InAppErrorMessage.INAPP_CONTENT_MESSAGE.errorMessage} " +
                            "description: ${ex.localizedMessage}"
                )
            } finally {
                // Runs in finally, so the print event is sent once per call even when configuring
                // or loading threw.
                EventUtils.sendEventPrint(context, inApp)
            }
        }
    }

    /**
     * Returns an empty array for null, empty or malformed input, so callers never receive null;
     * for example "[1,2]" gives two elements while "oops" gives zero.
     */
    fun convertToJSONArray(jsonString: String?): JSONArray {
        var myJsonArray: JSONArray = JSONArray()
        try {
            if (jsonString != null && jsonString != "") {
                myJsonArray = JSONArray(jsonString)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return myJsonArray
    }

    @Deprecated("Old inAppWasClicked",
        ReplaceWith("inAppWasClicked(context: Context, inApp: InApp, action: InAppAction?, " +
                        "intent: Intent?, isAppAction: Boolean)"))
    /**
     * Kept for older callers: it uses the in-app's properties action and treats it as an app
     * action only when that action's type is CoreAction.Type.APP.
     */
    fun inAppWasClicked(context: Context, inApp: InApp, intent: Intent?): Boolean {
        return inAppWasClicked(context, inApp, inApp.properties.action, intent,
            inApp.properties.action.type == CoreAction.Type.APP )
    }

    /**
     * Returns false only when the statistics lookup, the start of its intent or the click
     * recording throws. A failed launch of the action intent is caught and logged in
     * startIntentAction, so the method still returns true in that case.
     */
    fun inAppWasClicked(context: Context, inApp: InApp, action: InAppAction?,
                        intent: Intent?, isAppAction: Boolean): Boolean {
        //action can be PROPERTIES action or BUTTON action
        val intentAction: Intent? = intent ?: action?.getIntent(context)
        // app action
        if ( isAppAction ) {
            // App actions open their target before any statistics or click bookkeeping, so the
            // target still opens if those later steps fail.
            startIntentAction(context, intentAction)
        }
        try {
            //app action or web action
            val getIntent = InAppSendStatistics.getIntent(context,
                isAppAction, intentAction, "content", inApp, action )
            // Any intent that InAppSendStatistics returns is started with FLAG_ACTIVITY_NEW_TASK,
            // which Android needs when the context is not an Activity.
            getIntent?.apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }?.also {
                context.startActivity(it)
            }
            ShowInAppUtils.addNewInAppClick(context, inApp)
            // web action
            if (!isAppAction) {
                // Web actions open only after the statistics intent has started and the click has
                // been recorded, so an exception in those steps means the web target never opens.
                startIntentAction(context, intentAction)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * Opens the in-app database, deletes the stored in-apps through the DAO, and closes the
     * database; the data is left untouched when mInAppDao is null.
     */
    fun clearDatabase(context: Context) {
        val mDb = InAppDatabase(context).open()
        mDb.mInAppDao?.deleteInApp()
        mDb.close()
    }

    /**
     * Any exception from starting the intent is logged as an incorrect deeplink and is not
     * rethrown.
     */
    private fun startIntentAction(context: Context, intentAction: Intent?) {
        val log = Log(TAG, context)
        try {
            context.startActivity(intentAction)
        } catch (e: Exception) {
            log.e("deeplink incorrect: ${e.localizedMessage}").writeLog()
        }
    }

    @Deprecated("Use ShowInAppUtils.inAppValidations")
    fun inAppWasShown(context: Context, inApp: InApp, callback: InAppWasShownCallback?) {
        // When the app key format check fails, no lookup happens; only the bad-request message is
        // logged, and the callback is never invoked.
        if (InAppValidations.isValidFormatRequest(context)) {
            // Maps lookup outcomes onto the older callback: found and not found both report
            // onSuccess, while a dismissed-forever result reports nothing.
            ShowInAppUtils.inAppWasGot(context, inApp.schema.code, object : GetInAppCallback() {
                override fun didExpired(inApp: InApp, errorModel: InAppErrorModel) {
                    callback?.didExpired()
                }

                override fun didFound(inApp: InApp) {
                    callback?.onSuccess()
                }

                override fun didShowManyTimes(inApp: InApp, errorModel: InAppErrorModel) {
                    callback?.didShownManyTimes()
                }

                override fun didClickOut(inApp: InApp, errorModel: InAppErrorModel) {
                    callback?.didClickedManyTimes()
                }

                override fun didDismissForever(inApp: InApp, errorModel: InAppErrorModel) {
                }

                override fun notFound() {
                    callback?.onSuccess()
                }
            })
        } else {
            ErrorMessage.APPKEY_BAD_REQUEST.errorMessage?.let {
                android.util.Log.e(TAG, it)
            }
        }
    }
}
