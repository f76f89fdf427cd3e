/*
 * Bridges JavaScript running in an in-app WebView to native code, reporting every outcome through
 * the optional ShowInAppCallback. The page calls onClick with a JSON action, which is parsed,
 * turned into an intent and handed to InAppUtils. The page calls submit with form data, which is
 * checked by InAppFormUtils and, when valid, sent as events through EventUtils.
 */
package com.oblazo.android.inapp.interfaces

import android.content.Context
import android.util.Log
import android.webkit.JavascriptInterface
import com.oblazo.android.commons.models.CoreAction
import com.oblazo.android.inapp.Utils.EventUtils
import com.oblazo.android.inapp.Utils.InAppFormUtils
import com.oblazo.android.inapp.Utils.InAppUtils
import com.oblazo.android.inapp.callbacks.ShowInAppCallback
import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppAction
import com.oblazo.android.inapp.models.InAppForm
import org.json.JSONException
import org.json.JSONObject

/**
 * @param context Sourced Context
 */
open class WebAppInterface(private val context: Context, private val inApp: InApp, private val show: ShowInAppCallback?) {

    /**
     * Every failure ends in onFail with the in-app id: a null string, a parse error or a click
     * that InAppUtils rejects. A handled click calls both didClicked overloads.
     */
    @JavascriptInterface
    open fun onClick(actionString: String?) {
        actionString?.let {
            // A malformed string or one without an "action" key throws JSONException, which is
            // reported as a failure.
            var action = try {
                InAppAction(JSONObject(it).get("action"))
            } catch (e: JSONException) {
                show?.onFail(inApp.inAppId.toString(), null, "WebAppInterface action parse error")
                return
            }
            val intent = action.getIntent(context)
            // The last argument is true only for APP-type actions.
            if (InAppUtils.inAppWasClicked(context, inApp, action, intent, action.type == CoreAction.Type.APP)) {
                show?.didClicked()
                show?.didClicked(inApp, action)
            } else {
                show?.onFail(inApp.inAppId.toString(), null, "WebAppInterface inAppWasClicked error")
            }
        } ?: show?.onFail(inApp.inAppId.toString(), null, "WebAppInterface no action")
    }

    /**
     * Fields are validated only when jsonFormat is given. Errors return before the customer step,
     * and a null jsonFormat goes straight to it. JSON errors are printed with no callback.
     */
    @JavascriptInterface
    fun submit(formOptionsString: String?, jsonFormat: String?, jsonCustomer: String?) {
        formOptionsString?.let {
            try {
                val formOptions = InAppForm(JSONObject(it))
                jsonFormat?.let {
                    val errors: List<String> = InAppFormUtils.checkFieldsForm(formOptions, JSONObject(it))
                    if (errors.isNotEmpty()) {
                        show?.didFormError(inApp, errors)
                        return
                    } else {
                        EventUtils.sendEventForm(context, inApp, JSONObject(it))
                        show?.didFormSubmit(inApp)
                    }
                }
                jsonCustomer?.let {
                    // An empty customer object sends nothing.
                    if (JSONObject(it).length() > 0) EventUtils.sendEventFormToCustomer(context, JSONObject(it))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    @JavascriptInterface
    fun showToast(toast: String) {
        Log.e("test oblazo", toast)
    }

}
