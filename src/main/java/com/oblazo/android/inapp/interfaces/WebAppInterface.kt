/*
 * Bridges JavaScript in an in-app message's web view to the app: onClick turns action JSON into an
 * intent and reports the click, and submit validates a form and sends form and customer events.
 * Results go to the optional ShowInAppCallback, so a null callback drops them.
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

open class WebAppInterface(private val context: Context, private val inApp: InApp, private val show: ShowInAppCallback?) {

    /**
     * The action's intent and an APP type check feed InAppUtils.inAppWasClicked, and only a true
     * result reaches the click callbacks.
     */
    @JavascriptInterface
    open fun onClick(actionString: String?) {
        if (actionString != null) {
            // Malformed text or a missing action key throws here, which is reported as a failure.
            val action = try {
                InAppAction(JSONObject(actionString)["action"])
            } catch (e: JSONException) {
                show?.onFail(inApp.inAppId.toString(), null, "WebAppInterface action parse error")
                return
            }
            val intent = action.getIntent(context)
            val isValidWebUrl = action.type == CoreAction.Type.APP
            val inAppWasClicked = InAppUtils.inAppWasClicked(context, inApp, action, intent, isValidWebUrl)
            if (inAppWasClicked) {
                // Both didClicked overloads fire, the plain one first.
                show?.didClicked()
                show?.didClicked(inApp, action)
            } else {
                show?.onFail(inApp.inAppId.toString(), null, "WebAppInterface inAppWasClicked error")
            }
        } else {
            show?.onFail(inApp.inAppId.toString(), null, "WebAppInterface no action")
        }
    }

    /**
     * A null formOptionsString does nothing, not even a callback; a null jsonFormat skips
     * validation, the form event and didFormSubmit.
     */
    @JavascriptInterface
    fun submit(formOptionsString: String?, jsonFormat: String?, jsonCustomer: String?) {
        if (formOptionsString != null) {
            try {
                val form = InAppForm(JSONObject(formOptionsString)).also { f ->
                    jsonFormat?.let {
                        val messages = InAppFormUtils.checkFieldsForm(f, JSONObject(it))
                        if (messages.isNotEmpty()) {
                            show?.didFormError(inApp, messages)
                            // This returns from submit itself because the lambdas are inline, so
                            // failed validation also skips the customer event.
                            return
                        } else {
                            EventUtils.sendEventForm(context, inApp, JSONObject(it))
                            show?.didFormSubmit(inApp)
                        }
                    }
                }

                jsonCustomer?.let {
                    if (JSONObject(it).length() > 0) {
                        EventUtils.sendEventFormToCustomer(context, JSONObject(it))
                    }
                }

            } catch (e: JSONException) {
                // JSON errors are only printed: no callback follows, and steps already done, such
                // as didFormSubmit, stay done.
                e.printStackTrace()
            }

        }

    }

    @JavascriptInterface
    fun showToast(toast: String) {
        // Only writes the text to the error log; nothing is displayed.
        Log.e("test oblazo", toast)
    }
}
