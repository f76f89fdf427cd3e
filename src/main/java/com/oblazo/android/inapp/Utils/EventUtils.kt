package com.oblazo.android.inapp.Utils

import android.content.Context

import com.oblazo.android.commons.utils.Utils
import com.oblazo.android.inapp.api.InAppClient
import com.oblazo.android.inapp.api.request.EventInAppRequest
import com.oblazo.android.inapp.api.request.InAppFormRequest
import com.oblazo.android.inapp.models.InApp

import java.util.UUID

import org.json.JSONObject

object EventUtils {

  // **** Operations ****
  /**
   * Generate a id
   * @return String with an UUID
   */
  fun generateId(): String = UUID.randomUUID().toString()

  /**
   * Build and send a EventInAppRequest to strategy Print
   * @param context Context Application context
   * @property inApp InApp InApp information to build the EventInApp
   */
  fun sendEventPrint(context: Context, inApp: InApp) {
    // Sends only the id and version; click actions and form values go through the other methods.
    val eventInAppRequest = EventInAppRequest(context)
    eventInAppRequest.setInAppId(inApp.inAppId)
    eventInAppRequest.setVersion(inApp.version)
    InAppClient.postEventPrintRequest(eventInAppRequest)
  }

  /**
   * Build and send a EventInAppRequest to strategy Click
   * @param context Context Application context
   * @property inApp InApp InApp information to build the EventInApp
   */
  fun sendEventClick(context: Context, inApp: InApp?) {
    // A null inApp sends nothing and raises nothing.
    if (inApp != null) {
      val eventInAppRequest = EventInAppRequest(context)
      eventInAppRequest.setInAppId(inApp.inAppId)
      // The action id is copied only when it is zero or above; otherwise the request keeps the
      // value its constructor set.
      inApp.properties?.action?.let { action ->
        if (action.actionId >= 0)
          eventInAppRequest.setActionId(action.actionId)
      }
      eventInAppRequest.setVersion(inApp.version)
      InAppClient.postEventClickRequest(eventInAppRequest)
    }
  }

  /**
   * Build and send an InAppFormRequest to strategy Form
   * @param context Context Application context
   * @property inApp InApp InApp that contains the InAppForm on it
   * @property jsonForm JSONObject Form sent by the user
   */
  fun sendEventForm(context: Context, inApp: InApp?, jsonForm: JSONObject?) {
    if (inApp != null) {
      val formFormRequest = InAppFormRequest(context, inApp, jsonForm)
      InAppClient.postEventForm(formFormRequest)
    }
  }

  /**
   * Pass the form values to the customer module through reflection, if the core and customer modules are present
   * @param context Context Application context
   * @param json JSONObject Form values to assign to the customer fields
   */
  fun sendEventFormToCustomer(context: Context, json: JSONObject) {
    val oblazo = Utils.isImplementedClass("com.oblazo.android.Oblazo")
    val customerCallback = Utils.isImplementedClass("com.oblazo.android.customer.callbacks.CustomerCallback")

    // Both classes must resolve; if either is absent the form values are not forwarded and nothing
    // is reported.
    if (oblazo != null && customerCallback != null) {
      try {
        // The lookup needs the exact parameter types, including the callback class resolved above.
        // The callback argument is passed as null. The receiver is the Kotlin object's INSTANCE.
        oblazo.getDeclaredMethod(
          "assignOrUpdateValueToCustomerFields",
          Context::class.java,
          JSONObject::class.java,
          customerCallback
        )
          .invoke(oblazo.getField("INSTANCE").get(null), context, json, null)
      } catch (e: Exception) {
        // Any reflection failure is printed and swallowed, so callers never see it.
        e.printStackTrace()
      }
    }
  }
}
