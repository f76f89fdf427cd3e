/*
 * Shows an in-app message, either inside a WebView or as a popup, and keeps its local database
 * record current. A request is first checked by InAppValidations, then handed to InAppFilterUtils,
 * whose GetInAppCallback reports found, not found, expired or a filter outcome. Found records are
 * shown, missing ones are fetched through InAppOblazo.inAppGet, and the other outcomes are
 * forwarded to the caller's ShowInAppCallback. Fetched records are stamped with creation and
 * expiry strings in "yyyy-MM-dd'T'HH:mm:ss" form before they are saved. Each database helper opens
 * its own InAppDatabase, makes one DAO call and closes it.
 */
package com.oblazo.android.inapp.Utils

import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton

import com.oblazo.android.commons.models.ErrorMessage
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.inapp.InAppOblazo
import com.oblazo.android.inapp.callbacks.GetInAppCallback
import com.oblazo.android.inapp.callbacks.InAppCallback
import com.oblazo.android.inapp.callbacks.ShowInAppCallback
import com.oblazo.android.inapp.dao.InAppDatabase
import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppErrorCode
import com.oblazo.android.inapp.models.InAppErrorModel
import com.oblazo.android.inapp.models.InAppNotification

import java.text.SimpleDateFormat
import java.util.Locale

import org.json.JSONObject

object ShowInAppUtils {

    /**
     * Entry point for showing a message by code. If the request format check fails, nothing is
     * fetched and onFail gets APPKEY_BAD_REQUEST with a null view. Otherwise the anonymous
     * GetInAppCallback turns each filter outcome into one action: show the stored record, fetch a
     * new one, or forward the outcome unchanged to show.
     */
    fun inAppValidations(context: Context,
                         view: View,
                         inAppCode: String,
                         closeIcon: ImageButton?,
                         closeIconDisabled: Boolean,
                         popup: Boolean, show: ShowInAppCallback?) {
        val isValidRequest = InAppValidations.isValidFormatRequest(context)
        if (isValidRequest){
            inAppWithFilters(context, inAppCode, view, closeIcon, closeIconDisabled, popup,
                object : GetInAppCallback(){
                    override fun didExpired(inApp: InApp, errorModel: InAppErrorModel) {
                        show?.didExpired(inApp, errorModel)
                    }

                    override fun didFound(inApp: InApp) {
                        showInAppOrPopup(context, view, inApp, closeIcon, closeIconDisabled, popup, show)
                    }

                    override fun notFound() {
                        // Only the not-found branch reaches the network. In the non-popup case the
                        // view must be a WebView, because the cast here is unchecked.
                        if (popup){
                            createPopUp(view, context, inAppCode, closeIcon, closeIconDisabled, show)
                        } else {
                            createInApp(context, view as WebView, inAppCode, show)
                        }
                    }

                    override fun didDismissForever(inApp: InApp, errorModel: InAppErrorModel) {
                        show?.didDismissForever(inApp, errorModel)
                    }

                    override fun didShowManyTimes(inApp: InApp, errorModel: InAppErrorModel) {
                        show?.didShowManyTimes(inApp, errorModel)
                    }

                    override fun didClickOut(inApp: InApp, errorModel: InAppErrorModel) {
                        show?.didClickOut(inApp, errorModel)
                    }
                }, show)
        } else {
            show?.onFail(inAppCode, null, ErrorMessage.APPKEY_BAD_REQUEST.errorMessage)
        }
    }

    /**
     * Passes every argument unchanged to InAppFilterUtils.inAppWasGot, which decides which
     * GetInAppCallback method runs.
     */
    fun inAppWithFilters(context: Context,
                         inAppCode: String,
                         view: View,
                         closeIcon: ImageButton?,
                         closeIconDisabled: Boolean,
                         popup: Boolean, getInAppCallback: GetInAppCallback?, show: ShowInAppCallback?){
        InAppFilterUtils.inAppWasGot(context, inAppCode, view, closeIcon, closeIconDisabled, popup, getInAppCallback, show)
    }

    /**
     * Fetches the message by code. On success it stamps and stores the record through addNewInApp
     * and then shows it as a popup. When context is null, the success path does nothing and no
     * callback is called. Both failure paths report onFail with a null view.
     */
    fun createPopUp(view: View?, context: Context?, inAppCode: String?, closeIcon: ImageButton?, closeIconDisabled: Boolean, show: ShowInAppCallback?){
        InAppOblazo.inAppGet(context, inAppCode, object : InAppCallback(context) {
            override fun onError(errorId: Int, errorMessage: String?, errorDescription: String?) {
                super.onError(errorId, errorMessage, errorDescription)
                show?.onFail(inAppCode, null, errorMessage)
            }

            override fun onSuccess(inApp: InApp) {
                context?.let {
                    val inAppWithDates = addNewInApp(it, inApp)
                    InAppNotification.showPopUp(it, view, inAppWithDates, closeIcon, closeIconDisabled, show)
                }
            }

            override fun onFail(errorModel: ErrorModel) {
                show?.onFail(inAppCode, null, errorModel.errorMessage.errorMessage)
            }

        })
    }

    /**
     * Opens the database for this single delete and closes it straight after.
     */
    fun deleteInApp(context: Context, inApp: InApp){
        val database = InAppDatabase(context).open()
        database.mInAppDao?.deleteInApp(inApp)
        database.close()
    }

    /**
     * Mutates and returns the same inApp. creationDate is now, and expiredDate is now plus
     * cacheTtl seconds, or plus one hour when cacheTtl is null. For example, a cacheTtl of 300
     * puts expiry 300000 ms after the creation time. Locale.US keeps the digits ASCII, but the
     * format has no zone, so times use the device's default time zone.
     */
    fun addNewInApp(context: Context, inApp: InApp): InApp{
        val formatDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        val creationDate = formatDate.format(System.currentTimeMillis())
        inApp.creationDate = creationDate

        if (inApp.cacheTtl != null){
            // Converting to Long before multiplying by 1000 keeps a large TTL from overflowing Int
            // arithmetic.
            val timeMillis = (System.currentTimeMillis() + (inApp.cacheTtl!!.toLong() * 1000))
            val expiredDate = formatDate.format(timeMillis)
            inApp.expiredDate = expiredDate
        } else {
            // Default expiry of one hour
            val millis = System.currentTimeMillis() + 3600000
            inApp.expiredDate = formatDate.format(millis)
        }
        val database = InAppDatabase(context).open()
        database.mInAppDao?.addNewInApp(inApp)
        database.close()
        return inApp
    }

    /**
     * Re-fetches the stored record's code, merges the fresh fields into the stored record and
     * re-runs the filter checks on the merged result. A record that passes is shown. Each
     * recognised filter failure goes to the matching getInAppCallback method. Failures pass the
     * view only when it is a WebView, and null otherwise.
     */
    fun updateInAppGet(context: Context?,
                       inAppDb: InApp,
                       view: View?,
                       closeIcon: ImageButton?,
                       closeIconDisabled: Boolean,
                       popup: Boolean,
                       getInAppCallback: GetInAppCallback?, showInAppCallback: ShowInAppCallback?){
        InAppOblazo.inAppGet(context, inAppDb.schema.code, object : InAppCallback(context) {
            override fun onError(errorId: Int, errorMessage: String?, errorDescription: String?) {
                super.onError(errorId, errorMessage, errorDescription)
                showInAppCallback?.onFail(inAppDb.schema.code, view as? WebView, errorMessage)
            }

            override fun onSuccess(inApp: InApp) {
                context?.let {
                    val inAppUpdated = updateInAppDb(it, inAppDb, inApp)
                    val errorEvent = InAppFilterUtils.wasInAppPassedFilterProperties(it, inAppUpdated)
                    if (errorEvent != null){
                        // Any other error code ends the flow silently: nothing is shown and no
                        // callback is called.
                        when(errorEvent.errorCode){
                            InAppErrorCode.INAPP_WAS_SHOWN_MANY_TIMES -> {
                                getInAppCallback?.didShowManyTimes(inAppUpdated, errorEvent)
                            }
                            InAppErrorCode.INAPP_WAS_CLICKED_MANY_TIMES -> {
                                getInAppCallback?.didClickOut(inAppUpdated, errorEvent)
                            }
                            InAppErrorCode.POPUP_DISMISSED_FOREVER -> {
                                getInAppCallback?.didDismissForever(inAppUpdated, errorEvent)
                            }
                            else -> {}
                        }
                    } else {
                        showInAppOrPopup(it, view, inAppUpdated, closeIcon, closeIconDisabled, popup, showInAppCallback)
                    }
                }
            }
            override fun onFail(errorModel: ErrorModel) {
                showInAppCallback?.onFail(inAppDb.schema.code, view as? WebView, errorModel.errorMessage.errorMessage)
            }
        })
    }

    /**
     * Copies expiry and the listed fields from the fetched inApp into the stored record, which
     * keeps its own identity, creationDate and inAppShow counters. Expiry comes from the fetched
     * cacheTtl, but cacheTtl itself is not copied across. The merged record is persisted through
     * updateInAppField and then returned.
     */
    fun updateInAppDb(context: Context, inAppDb: InApp, inApp: InApp): InApp {
        val formatDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        if (inApp.cacheTtl != null){
            inAppDb.expiredDate = formatDate.format(System.currentTimeMillis() + (inApp.cacheTtl!!.toLong() * 1000))
        } else {
            val millis = System.currentTimeMillis() + 3600000
            inAppDb.expiredDate = formatDate.format(millis)
        }
        inAppDb.schema.code = inApp.schema.code
        inAppDb.schema.width =
            inApp.schema.width
        inAppDb.schema.height =
            inApp.schema.height
        inAppDb.properties.contentUrl = inApp.properties.contentUrl
        inAppDb.version = inApp.version
        inAppDb.customData =inApp.customData
        inAppDb.filters = inApp.filters
        inAppDb.name = inApp.name

        val database = InAppDatabase(context).open()
        database.mInAppDao?.updateInAppField(inAppDb)
        database.close()
        return inAppDb
    }

    /**
     * WebView counterpart of createPopUp. The only differences are that the record is shown with
     * showInApp and that webView is passed on every failure.
     */
    fun createInApp(context: Context?, webView: WebView?, inAppCode: String?, show: ShowInAppCallback?) {
        InAppOblazo.inAppGet(context, inAppCode, object : InAppCallback(context) {
            override fun onError(errorId: Int, errorMessage: String?, errorDescription: String?) {
                super.onError(errorId, errorMessage, errorDescription)
                show?.onFail(inAppCode, webView, errorMessage)
            }

            override fun onSuccess(inApp: InApp) {
                context?.let {
                    val inAppWithDates = addNewInApp(it, inApp)
                    InAppNotification.showInApp(it, webView, inAppWithDates, show)
                }
            }

            override fun onFail(errorModel: ErrorModel) {
                show?.onFail(inAppCode, webView, errorModel.errorMessage.errorMessage)
            }
        })
    }

    /**
     * Adds one to timesClicked and persists the change, but only when inAppShow exists. Otherwise
     * no database is opened.
     */
    fun addNewInAppClick(context: Context, inApp: InApp){
        if (inApp.inAppShow != null){
            val database = InAppDatabase(context).open()
            inApp.inAppShow?.let {
                it.timesClicked = (it.timesClicked + 1)
            }
            database.mInAppDao?.updateInAppField(inApp)
            database.close()
        }
    }

    /**
     * Marks the record as dismissed and saves it. When inAppShow is null the call does nothing.
     */
    fun addDismissForever(context: Context, inApp: InApp){
        inApp.inAppShow?.let {
            val database = InAppDatabase(context).open()
            it.wasDismissed = true
            database.mInAppDao?.updateInAppField(inApp)
            database.close()
        }
    }

    /**
     * In the non-popup case, a view that is not a WebView reaches showInApp as null, because of
     * the safe cast.
     */
    fun showInAppOrPopup(context: Context, view: View?, inApp: InApp, closeIcon: ImageButton?, closeIconDisabled: Boolean, popup: Boolean, show: ShowInAppCallback?) {
        if (popup){
            InAppNotification.showPopUp(context, view, inApp, closeIcon, closeIconDisabled, show)
        } else {
            InAppNotification.showInApp(context, view as? WebView, inApp, show)
        }
    }

    /**
     * Appends a copy of the record to the JSON array kept in preferences under "was shown". There
     * is no duplicate check, so a second call for the same record adds a second entry. A missing
     * creationDate becomes now, and a missing expiredDate becomes now plus 600000 ms, which is ten
     * minutes, not the one hour used in addNewInApp. JSONObject throws if InApp.toString does not
     * produce a JSON object.
     */
    fun addNewInAppGet(context: Context, inApp: InApp) {
        val formatDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        val inAppWasShownList = InAppPreferenceUtils.getInAppWasShown(context)
        val inAppWasShown = InAppUtils.convertToJSONArray(inAppWasShownList)
        inAppWasShown.put(
            JSONObject(
                InApp(
                    inApp.inAppId,
                    inApp.lastVersionId,
                    inApp.isShowOnce,
                    inApp.creationDate ?: formatDate.format(System.currentTimeMillis()),
                    inApp.expiredDate
                        ?: formatDate.format(System.currentTimeMillis() + "600000".toInt()),
                    inApp.properties,
                    inApp.cacheTtl,
                    inApp.schema,
                    inApp.inAppShow,
                    inApp.customData, inApp.version, inApp.name
                ).toString()
            )
        )
        // Writes the whole array back, replacing the stored string. This completes a
        // read-modify-write that is not guarded against concurrent calls.
        InAppPreferenceUtils.setInAppWasShown(context, inAppWasShown.toString())
    }


}
