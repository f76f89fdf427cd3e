/*
 * Routes app calls through one stateless object to the push, in-app, customer and inbox modules.
 * Most methods pass their arguments on unchanged. Topic list, subscribe and unsubscribe run in two
 * stages: the push call goes first, and its result (or null when it failed) is handed to a private
 * in-app helper. That helper adds the in-app topics and is the only place that answers the
 * caller's callback. link and unlink chain login or logout with the customer channel calls in a
 * fixed order. Stored settings such as the default activity and executor type are kept through
 * CorePreferenceUtils.
 */
package com.oblazo.android

import android.app.Activity
import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import com.oblazo.android.commons.models.Channel
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.commons.models.ExecutorType
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.customer.CustomerOblazo
import com.oblazo.android.customer.callbacks.CustomerCallback
import com.oblazo.android.customer.callbacks.CustomerFieldCallback
import com.oblazo.android.customer.models.Customer
import com.oblazo.android.inapp.InAppConfiguration
import com.oblazo.android.inapp.InAppOblazo
import com.oblazo.android.inapp.callbacks.InAppCallback
import com.oblazo.android.inapp.callbacks.InAppTopicCallback
import com.oblazo.android.inapp.callbacks.InAppTopicListCallback
import com.oblazo.android.inapp.callbacks.ShowInAppCallback
import com.oblazo.android.inapp.models.InAppErrorModel
import com.oblazo.android.inapp.models.InAppTopic
import com.oblazo.android.inbox.Inbox
import com.oblazo.android.inbox.callbacks.InboxCallback
import com.oblazo.android.inbox.callbacks.InboxCountersCallback
import com.oblazo.android.inbox.models.InboxStatus
import com.oblazo.android.push.Configuration
import com.oblazo.android.push.OblazoPush
import com.oblazo.android.push.callbacks.DeviceCallback
import com.oblazo.android.push.callbacks.EventCallback
import com.oblazo.android.push.callbacks.InitCallBack
import com.oblazo.android.push.callbacks.TopicsCallback
import com.oblazo.android.push.models.Device
import com.oblazo.android.push.models.Topic
import org.json.JSONArray
import org.json.JSONObject

object Oblazo {

    @JvmField
    internal val TAG = "[IND]oblazo"

    // Appends the in-app topics to the push topics, if any; on failure falls back to the push topics
    private fun inAppTopicsList(context: Context, pushTopics: Array<Topic>?, callback: TopicsCallback?) {
        // Second stage of topicsList. pushTopics holds the push result, or null when the push call
        // failed.
        InAppOblazo.topicsList(context, object : InAppTopicListCallback(context) {
            override fun onSuccess(topics: java.util.ArrayList<InAppTopic>?) {
                topics?.let { inAppTopics ->
                    val newList = ArrayList<Topic>()
                    // Each InAppTopic is copied field by field into a push Topic, keeping its own
                    // channel, so the merged result is a single Topic array.
                    for (index in 0 until inAppTopics.size) {
                        newList.add(Topic(inAppTopics[index].code, inAppTopics[index].name, inAppTopics[index].visible,
                            inAppTopics[index].subscribed, inAppTopics[index].parentCode, inAppTopics[index].channel))
                    }
                    // Push topics come first, then in-app ones. For example, 3 push topics and 2
                    // in-app topics give a 5-element array in that order.
                    pushTopics?.let { pushTopics ->
                        callback?.onSuccess(pushTopics + newList.toTypedArray())
                    } ?: run {
                        callback?.onSuccess(newList.toTypedArray())
                    }
                }
            }

            // An in-app failure is hidden when push topics exist: the caller gets onSuccess with
            // the push topics alone. onFail, carrying the in-app error, happens only when both
            // stages failed.
            override fun onFail(errorModel: ErrorModel) {
                callback?.apply {
                    pushTopics?.let{ pushTopics ->
                        onSuccess(pushTopics)
                    } ?: run {
                        onFail(errorModel)
                    }
                }
            }
        })
    }

    /**
     * In-app half of topicsSubscribe. It gets the same codes the push call received, plus that
     * call's topics (or null).
     */
    private fun inAppTopicsSubscribe(context: Context, topicCodes: Array<String?>?, pushTopics: Array<Topic>?, callback: TopicsCallback?) {
        InAppOblazo.topicsSubscribe(context, topicCodes, object : InAppTopicCallback() {
            override fun onSuccess(topicCodes: String) {
                // The success payload is parsed as a JSON array of codes. A payload that is not an
                // array makes JSONArray throw, and an element that is not a string fails the cast
                // below.
                val jsonArray = JSONArray(topicCodes)
                val newList = ArrayList<Topic>()
                for (index in 0 until jsonArray.length()) {
                    // The code fills both code and name, with visible and subscribed true, an
                    // empty parentCode and Channel.INAPP. For example, the payload ["news"] gives
                    // Topic("news", "news", true, true, "", INAPP).
                    newList.add(Topic((jsonArray.get(index) as String), (jsonArray.get(index) as String),
                    true, true, "", Channel.INAPP))
                }
                pushTopics?.let { pushTopics ->
                    callback?.onSuccess(pushTopics + newList.toTypedArray())
                } ?: run {
                    callback?.onSuccess(newList.toTypedArray())
                }
            }

            // The in-app error is always logged as a warning. It reaches the caller only when
            // there is no push result to return instead.
            override fun onError(error: InAppErrorModel) {
                Log(TAG, context)
                    .w(error.errorMessage.errorMessage)
                    .writeLog()

                callback?.apply {
                    pushTopics?.let{ pushTopics ->
                        onSuccess(pushTopics)
                    } ?: run {
                        // Builds the caller's ErrorModel from the in-app error id and message
                        // through ErrorUtils.showError.
                        onFail(ErrorUtils.showError(error.errorCode.errorId, error.errorMessage.errorMessage))
                    }
                }
            }

        })
    }

    /**
     * Same flow as inAppTopicsSubscribe, but it calls topicsUnsubscribe. Returned codes become
     * INAPP topics in the same way and are appended after the push topics.
     */
    private fun inAppTopicsUnsubscribe(context: Context, topicCodes: Array<String?>?, pushTopics: Array<Topic>?, callback: TopicsCallback?) {
        InAppOblazo.topicsUnsubscribe(context, topicCodes, object : InAppTopicCallback() {
            override fun onSuccess(topicCodes: String) {
                val jsonArray = JSONArray(topicCodes)
                val newList = ArrayList<Topic>()
                for (index in 0 until jsonArray.length()) {
                    newList.add(Topic((jsonArray.get(index) as String), (jsonArray.get(index) as String),
                        true, true, "", Channel.INAPP))
                }
                pushTopics?.let { pushTopics ->
                    callback?.onSuccess(pushTopics + newList.toTypedArray())
                } ?: run {
                    callback?.onSuccess(newList.toTypedArray())
                }
            }

            override fun onError(error: InAppErrorModel) {
                Log(TAG, context)
                    .w(error.errorMessage.errorMessage)
                    .writeLog()

                callback?.apply {
                    pushTopics?.let{ pushTopics ->
                        onSuccess(pushTopics)
                    } ?: run {
                        onFail(ErrorUtils.showError(error.errorCode.errorId, error.errorMessage.errorMessage))
                    }
                }
            }

        })
    }

    /**
     * This overload passes a null InitCallBack, so it reports no completion.
     */
    fun init(context: Context, appKey: String?, senderId: String?) {
        init(context, appKey, senderId, null)
    }

    fun init(context: Context, appKey: String?, senderId: String?, initCallBack: InitCallBack?) {
        OblazoPush.init(context, appKey, senderId, initCallBack)
    }

    /**
     * Setup taken from a Configuration instead of separate appKey and senderId values. It goes
     * straight to OblazoPush.
     */
    fun init(context: Context, configuration: Configuration?) {
        OblazoPush.init(context, configuration)
    }

    fun init(context: Context, configuration: Configuration?, initCallBack: InitCallBack?) {
        OblazoPush.init(context, configuration, initCallBack)
    }

    /**
     * The device get, enable and disable calls forward to OblazoPush with the caller's callback
     * unchanged.
     */
    fun deviceGet(context: Context, callback: DeviceCallback?) {
        OblazoPush.deviceGet(context, callback)
    }

    fun deviceEnable(context: Context, callback: DeviceCallback?) {
        OblazoPush.deviceEnable(context, callback)
    }

    fun deviceDisable(context: Context, callback: DeviceCallback?) {
        OblazoPush.deviceDisable(context, callback)
    }

    /**
     * Lists push topics first; the in-app helper then appends its topics and answers the caller.
     */
    fun topicsList(context: Context, callback: TopicsCallback?) {
        OblazoPush.topicsList(context, object : TopicsCallback() {
            override fun onSuccess(topics: Array<Topic>?) {
                topics?.let {
                    inAppTopicsList(context, it, callback)
                }
            }

            override fun onFail(errorModel: com.oblazo.android.commons.models.ErrorModel?) {
                // On push failure the push error is dropped and null goes on. The caller then sees
                // the in-app topics alone, or the in-app error.
                inAppTopicsList(context, null, callback)
            }

        })
    }

    /**
     * Turns Topic objects into a code array of the same length. A null topic or null code leaves
     * null at that index. When topics itself is null, nothing runs and callback is not called.
     */
    fun topicsSubscribe(context: Context, topics: Array<Topic?>?, callback: TopicsCallback?) {
        topics?.let {
            val topicCodes = Array<String?>(topics.size) { null }
            for (index in topics.indices) {
                topics[index]?.code?.let {
                    topicCodes[index] = it
                }
            }
            // Delegates to the code-based overload, so push and in-app both receive the same
            // codes.
            topicsSubscribe(context, topicCodes, callback)
        }
    }

    /**
     * The in-app subscribe runs whether the push subscribe succeeded or failed, always with the
     * original topicCodes.
     */
    fun topicsSubscribe(context: Context, topicCodes: Array<String?>?, callback: TopicsCallback?) {
        OblazoPush.topicsSubscribe(context, topicCodes, object : TopicsCallback() {
            override fun onSuccess(topics: Array<Topic>?) {
                inAppTopicsSubscribe(context, topicCodes, topics, callback)
            }

            // The push error is only logged. If the in-app stage then succeeds, the caller gets
            // onSuccess with the in-app topics only.
            override fun onFail(errorModel: com.oblazo.android.commons.models.ErrorModel?) {
                Log(TAG, context)
                    .w(errorModel?.errorMessage?.errorMessage)
                    .writeLog()
                inAppTopicsSubscribe(context, topicCodes, null, callback)
            }

        })
    }

    /**
     * Same conversion as the Topic-based topicsSubscribe. Null entries stay null, and a null array
     * means no call and no callback.
     */
    fun topicsUnsubscribe(context: Context, topics: Array<Topic?>?, callback: TopicsCallback?) {
        topics?.let {
            val topicCodes = Array<String?>(topics.size) { null }
            for (index in topics.indices) {
                topics[index]?.code?.let {
                    topicCodes[index] = it
                }
            }
            topicsUnsubscribe(context, topicCodes, callback)
        }
    }

    /**
     * Mirrors the code-based topicsSubscribe. The in-app unsubscribe runs after the push result,
     * or after a logged push failure.
     */
    fun topicsUnsubscribe(context: Context, topicCodes: Array<String?>?, callback: TopicsCallback?) {
        OblazoPush.topicsUnsubscribe(context, topicCodes, object : TopicsCallback() {
            override fun onSuccess(topics: Array<Topic>?) {
                inAppTopicsUnsubscribe(context, topicCodes, topics, callback)
            }

            override fun onFail(errorModel: com.oblazo.android.commons.models.ErrorModel?) {
                Log(TAG, context)
                    .w(errorModel?.errorMessage?.errorMessage)
                    .writeLog()
                inAppTopicsUnsubscribe(context, topicCodes, null, callback)
            }

        })
    }

    /**
     * Stores the activity's fully qualified class name, such as com.example.MainActivity, through
     * the String overload.
     */
    fun setDefaultActivity(context: Context, activity: Activity) {
        setDefaultActivity(context, activity.javaClass.name)
    }

    fun setDefaultActivity(context: Context, activity: String?) {
        // Kept through CorePreferenceUtils, so the value outlives this object's calls.
        CorePreferenceUtils.setDefaultActivity(context, activity)
    }

    @Deprecated("use {@link Oblazo#logIn} and {@link Oblazo#logOut}\n      ",
        replaceWith = ReplaceWith("logIn(context, externalCode, callback)"))
    /**
     * Deprecated alias that passes the external code to logIn as the external id.
     */
    fun setExternalCode(context: Context, externalCode: String?, callback: DeviceCallback?) {
        logIn(context, externalCode, callback)
    }

    /**
     * Login and logout go straight to OblazoPush. link and unlink below build on these two.
     */
    fun logIn(context: Context, externalId: String?, callback: DeviceCallback?) {
        OblazoPush.logIn(context, externalId, callback)
    }

    fun logOut(context: Context, callback: DeviceCallback?) {
        OblazoPush.logOut(context, callback)
    }

    /**
     * Sends the event with null custom data.
     */
    fun sendCustomEvent(context: Context, eventCustom: String?, eventCallback: EventCallback?) {
        sendCustomEvent(context, eventCustom, null, eventCallback)
    }

    fun sendCustomEvent(context: Context, eventCustom: String?, customData: JSONObject?, eventCallback: EventCallback?) {
        OblazoPush.sendCustomEvent(context, eventCustom, customData, eventCallback)
    }

    /**
     * The same permission result goes to both modules, push first and then in-app.
     */
    fun onRequestPermissionsResult(context: Context?, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        OblazoPush.onRequestPermissionsResult(context, requestCode, permissions, grantResults)
        // in-app's location also waits on the location permission
        InAppOblazo.onRequestPermissionsResult(context, requestCode, permissions, grantResults)
    }

    /**
     * The in-app display methods below forward to InAppOblazo with the caller's ShowInAppCallback.
     */
    fun showPopUp(view: View, context: Context, inAppId: String, show: ShowInAppCallback?) {
        InAppOblazo.showPopUp(view, context, inAppId, show)
    }

    fun showPopUp(
        context: Context,
        configuration: InAppConfiguration,
        view: View,
        inAppCode: String,
        closeIcon: ImageButton?,
        closeIconDisabled: Boolean,
        show: ShowInAppCallback?
    ) {
        // The arguments are reordered here, because InAppOblazo.showPopUp takes configuration
        // before context.
        InAppOblazo.showPopUp(configuration, context, view, inAppCode, closeIcon, closeIconDisabled, show)
    }

    fun showInApp(context: Context, inAppCode: String, webView: WebView, show: ShowInAppCallback?) {
        InAppOblazo.showInApp(context, inAppCode, webView, show)
    }

    fun showInApp(
        context: Context?,
        configuration: InAppConfiguration,
        inAppCode: String,
        webView: WebView,
        show: ShowInAppCallback?
    ) {
        // Unlike the overload above, context may be null here and is passed on as is.
        InAppOblazo.showInApp(context, configuration, inAppCode, webView, show)
    }

    /**
     * The tags and views lists are forwarded as they are. This method does no pairing or size
     * check.
     */
    fun showMultipleInApp(context: Context, tags: java.util.ArrayList<String>, views: java.util.ArrayList<WebView>, show: ShowInAppCallback?) {
        InAppOblazo.showMultipleInApp(context, tags, views, show)
    }

    fun showMultipleInApp(
        context: Context,
        configuration: InAppConfiguration,
        tags: java.util.ArrayList<String>,
        views: java.util.ArrayList<WebView>,
        show: ShowInAppCallback?
    ) {
        InAppOblazo.showMultipleInApp(context, configuration, tags, views, show)
    }

    /**
     * callback is non-null here, unlike most other methods in this object.
     */
    fun inAppGet(context: Context, inAppCode: String, callback: InAppCallback) {
        InAppOblazo.inAppGet(context, inAppCode, callback)
    }

    fun showCustomInApp(context: Context, configuration: InAppConfiguration, inAppCode: String, callback: InAppCallback?) {
        InAppOblazo.showCustomInApp(context, configuration, inAppCode, callback)
    }

    /**
     * Expression bodies: each customer method returns whatever its CustomerOblazo call returns.
     */
    fun getCustomer(
        context: Context,
        callback: CustomerCallback?
    ) = CustomerOblazo.getCustomer(context, callback)

    fun getCustomerInformation(
        context: Context,
        fieldNames: ArrayList<String>,
        callback: CustomerFieldCallback?
    ) = CustomerOblazo.getCustomerInformation(context, fieldNames, callback)

    /**
     * Forwards to CustomerOblazo.updateValueToCustomerFields, whose name differs from this
     * method's.
     */
    fun assignOrUpdateValueToCustomerFields(
        context: Context,
        fields: JSONObject,
        callback: CustomerCallback?
    ) = CustomerOblazo.updateValueToCustomerFields(context, fields, callback)

    fun deleteValuesFromCustomerFields(
        context: Context,
        fieldNames: ArrayList<String>,
        callback: CustomerCallback?
    ) = CustomerOblazo.deleteValuesFromCustomerFields(context, fieldNames, callback)

    /**
     * The login must succeed before the channel is linked. On a login failure,
     * CustomerOblazo.link is not called and the error goes to callback.onError.
     */
    fun link(context: Context, externalId: String, channel: Channel, callback: CustomerCallback?) {
        logIn(context, externalId, object : DeviceCallback(context) {
            override fun onSuccess(device: Device) {
                // The Device from login is not passed on; link receives only context, channel and
                // the caller's callback.
                CustomerOblazo.link(context, channel, callback)
            }

            override fun onFail(errorModel: ErrorModel?) {
                callback?.onError(errorModel)
            }
        })
    }

    /**
     * The channel is unlinked while the user is still logged in (the unlink names the customer by
     * the external id), then logout runs. An unlink or logout failure is passed to
     * callback.onError; an unlink failure skips the logout.
     */
    fun unlink(context: Context, channel: Channel, callback: CustomerCallback?) {
        CustomerOblazo.unlink(context, channel, object : CustomerCallback(context) {
            override fun onSuccess(customer: Customer) {
                logOut(context, object : DeviceCallback(context) {
                    override fun onSuccess(device: Device) {
                        // The caller receives the Customer from the unlink step, delivered only
                        // after logout has also succeeded.
                        callback?.onSuccess(customer)
                    }

                    override fun onFail(errorModel: ErrorModel?) {
                        callback?.onError(errorModel)
                    }
                })
            }

            override fun onError(errorModel: ErrorModel?) {
                callback?.onError(errorModel)
            }
        })
    }

    /**
     * The inbox methods below forward to Inbox with the caller's callback.
     */
    fun getMessagesCount(context: Context, callback: InboxCountersCallback?) {
        Inbox.getMessagesCount(context, callback)
    }

    fun getInbox(context: Context, callback: InboxCallback?) {
        Inbox.getInbox(context, callback)
    }

    fun getInbox(context: Context, page: Int?, pageSize: Int?, dateFrom: String?,
                 dateTo: String?, statusList: Array<InboxStatus?>?, callback: InboxCallback?
    ) {
        // Null entries are removed from statusList before forwarding. For example, three statuses
        // with one null become a two-element array; a null list stays null.
        Inbox.getInbox(context, page, pageSize, dateFrom, dateTo, statusList?.filterNotNull()?.toTypedArray(), callback)
    }

    fun setExecutorType(context: Context, executorType: ExecutorType?) {
        // Kept through CorePreferenceUtils like the default activity. Here it is only stored.
        CorePreferenceUtils.setExecutorType(context, executorType)
    }

}
