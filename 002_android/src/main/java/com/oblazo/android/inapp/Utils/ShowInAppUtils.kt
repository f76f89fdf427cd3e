/*
 * Runs the in-app (IA) display flow and keeps its local records. Requests are format-checked
 * first, then the IA is fetched through InAppOblazo.inAppGet with a callback object that carries
 * the target view, close icon and popup flag. Stored records are merged with the fetched response
 * and checked against filter properties. Records that pass go to InAppNotification as a popup or a
 * WebView in-app. Each database helper opens its own InAppDatabase, makes one DAO call and closes
 * it, so no connection is shared between calls.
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
import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppErrorCode
import com.oblazo.android.inapp.models.InAppNotification

import java.text.SimpleDateFormat
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

internal object ShowInAppUtils {

    /**
     * Realiza validaciones, verificar si la IA ya fue obtenida y si tiene filtros creados
     * aplica los filtros
     * si todo es correcto la muestra, en caso contrario muestra el error
     */
    fun inAppValidations(
        context: Context, view: View, inAppCode: String,
        closeIcon: ImageButton?, closeIconDisabled: Boolean, popup: Boolean, show: ShowInAppCallback?
    ) {
        // When the format check fails, nothing is fetched. The show callback gets
        // APPKEY_BAD_REQUEST with a null view and the IA code.
        if (InAppValidations.isValidFormatRequest(context)) {
            //se obtiene la IA para realizar el show
            inAppWithFilters(
                context, inAppCode, view, closeIcon, closeIconDisabled, popup,
                InAppValidationsCallback(show, context, view, closeIcon, closeIconDisabled, popup, inAppCode),
                show
            )
        } else {
            show?.onFail(inAppCode, null, ErrorMessage.APPKEY_BAD_REQUEST.errorMessage)
        }
    }

    /**
     * metodo que se ejecuta en caso de que la IA fue obtenida previamente para
     * verificar si cumple validaciones, y mandarlas al show
     */
    fun inAppWithFilters(context: Context, inAppCode: String, view: View,
                         closeIcon: ImageButton?, closeIconDisabled: Boolean,
                         popup: Boolean, callback: GetInAppCallback?, show: ShowInAppCallback?) {

        InAppFilterUtils.run {
            // inAppWasGot receives both the GetInAppCallback and the ShowInAppCallback. Filter
            // outcomes and display outcomes are reported through different objects.
            inAppWasGot(
                context, inAppCode, view, closeIcon, closeIconDisabled,
                popup, callback, show
            )
        }
    }

    /**
     * Método que genera una popUp si la respuesta de la IA fue obtenida
     */
    fun createPopUp(
        view: View?, context: Context?, inAppCode: String?,
        closeIcon: ImageButton?, closeIconDisabled: Boolean,
        show: ShowInAppCallback?
    ) {
        // No local record is checked here. The IA is always requested from the service, and
        // CreatePopUpCallback is given every popup argument for use when the response arrives.
        InAppOblazo.inAppGet(
            context, inAppCode, CreatePopUpCallback(context, view, closeIcon, closeIconDisabled, show, inAppCode)
        )
    }

    /**
     * elimina un posible anuncio existente
     *
     * @param context Context
     * @param inApp existing inApp
     */
    fun deleteInApp(context: Context, inApp: InApp) {
        // mInAppDao is nullable. If it is null, the delete is skipped silently, but the database
        // is still closed.
        val database = com.oblazo.android.inapp.dao.InAppDatabase(context).open()
        database.mInAppDao?.deleteInApp(inApp)
        database.close()
    }


    /**
     * agrega una nueva IA a la base de datos
     */
    fun addNewInApp(context: Context, inApp: InApp): InApp {
        // The pattern has no zone field, so stamps are written in the device's default time zone.
        // Locale.US keeps the digits ASCII.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        inApp.creationDate = sdf.format(System.currentTimeMillis())
        // cacheTtl is read as seconds. For example, 300 gives an expiry 300000 ms after now.
        // Without it the expiry is 3600000 ms, one hour.
        if (inApp.cacheTtl != null) inApp.expiredDate = sdf.format(System.currentTimeMillis() + (inApp.cacheTtl!!.toLong() * 1000))
        else inApp.expiredDate = sdf.format(System.currentTimeMillis() + 3600000)
        val database =
            com.oblazo.android.inapp.dao.InAppDatabase(context).open()
        database.mInAppDao?.addNewInApp(inApp)
        database.close()
        // The same instance that was passed in is returned, now carrying the new dates.
        return inApp
    }


    /**
     * Re-fetches by the stored schema code, so inAppDb.schema must be non-null. The response is
     * merged into the stored record, the filters run again, and the record is either reported as
     * filtered out or shown.
     */
    fun updateInAppGet(
        context: Context?, inAppDb: InApp, view: View?,
        closeIcon: ImageButton?, closeIconDisabled: Boolean,
        popup: Boolean, getInAppCallback: GetInAppCallback?,
        showInAppCallback: ShowInAppCallback?
    ) {
        InAppOblazo.inAppGet(context, inAppDb.schema!!.code, object :
            InAppCallback(context) {
            override fun onSuccess(inApp: InApp) {
                // With a null context a successful fetch ends here, and neither callback is
                // called.
                context?.let {
                    val newInAppDb = updateInAppDb(context, inAppDb, inApp)
                    val error = InAppFilterUtils.wasInAppPassedFilterProperties(context, newInAppDb)
                    //se valida si no cumplen algún requisito de visualización
                    if (error != null) {
                        // Only three error codes map to GetInAppCallback methods. Any other filter
                        // error stops the show without notifying anyone.
                        when (error.errorCode) {
                            InAppErrorCode.POPUP_DISMISSED_FOREVER -> {
                                getInAppCallback?.didDismissForever(newInAppDb, error)
                            }
                            InAppErrorCode.INAPP_WAS_SHOWN_MANY_TIMES -> {
                                getInAppCallback?.didShowManyTimes(newInAppDb, error)
                            }
                            InAppErrorCode.INAPP_WAS_CLICKED_MANY_TIMES -> {
                                getInAppCallback?.didClickOut(newInAppDb, error)
                            }
                            else -> {}
                        }
                        return
                    }
                    showInAppOrPopup(context, view, newInAppDb, closeIcon, closeIconDisabled, popup, showInAppCallback)
                }
            }

            override fun onFail(errorModel: ErrorModel) {
                super.onFail(errorModel)
                // The view is passed back only when it is a WebView. A null schema or an exception
                // thrown by the callback is printed instead of propagating.
                try {
                    if (view is WebView) {
                        showInAppCallback?.onFail(inAppDb.schema!!.code, view, (errorModel.errorMessage.errorMessage))
                    }
                    else {
                        showInAppCallback?.onFail(inAppDb.schema!!.code, null, (errorModel.errorMessage.errorMessage))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onError(errorId: Int, errorMessage: String?, errorDescription: String?) {
                super.onError(errorId, errorMessage, errorDescription)
                try {
                    if (view is WebView) {
                        showInAppCallback?.onFail(inAppDb.schema!!.code, view, (errorMessage))
                    }
                    else {
                        showInAppCallback?.onFail(inAppDb.schema!!.code, null, (errorMessage))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Assumes inApp.schema, inAppDb.schema, and (when the response has properties)
     * inAppDb.properties are non-null. Otherwise the !! operators throw NullPointerException.
     */
    fun updateInAppDb(context: Context, inAppDb: InApp, inApp: InApp): InApp {
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        if (inApp.cacheTtl != null) {
            inAppDb.cacheTtl = inApp.cacheTtl
            inAppDb.expiredDate = sdf.format(System.currentTimeMillis() + (inApp.cacheTtl!!.toLong() * 1000))
        }
        else {
            inAppDb.expiredDate = sdf.format(System.currentTimeMillis() + 3600000)
        }
        // Display rules are copied only when the response carries properties. The contentUrl copy
        // below follows the same rule.
        if (inApp.properties != null) {
            // Copied field by field so that stored property fields not listed here keep their
            // local values.
            inAppDb.properties!!.showTime = inApp.properties!!.showTime
            inAppDb.properties!!.numberOfShows = inApp.properties!!.numberOfShows
            inAppDb.properties!!.numberOfClicks = inApp.properties!!.numberOfClicks
            inAppDb.properties!!.dismissForever = inApp.properties!!.dismissForever
            inAppDb.properties!!.layout = inApp.properties!!.layout
            inAppDb.properties!!.action = inApp.properties!!.action
        }

        inAppDb.schema!!.code = inApp.schema!!.code
        inAppDb.schema!!.width = inApp.schema!!.width
        inAppDb.schema!!.height = inApp.schema!!.height
        if (inApp.properties != null) inAppDb.properties!!.contentUrl = inApp.properties!!.contentUrl
        inAppDb.version = inApp.version
        // These four fields are overwritten even when the response holds null for them.
        inAppDb.customData = inApp.customData
        inAppDb.filters = inApp.filters
        inAppDb.name = inApp.name

        // Verify if inAppId has been changed to reset inAppShow
        if (inAppDb.inAppId != inApp.inAppId) {
            inAppDb.inAppId = inApp.inAppId
            inAppDb.inAppShow!!.timesShowed = -1
            inAppDb.inAppShow!!.timesClicked = 0
            inAppDb.inAppShow!!.wasDismissed = false
        }
        val database = com.oblazo.android.inapp.dao.InAppDatabase(context).open()
        // The whole merged record, dates and counters included, is written in one update.
        database.mInAppDao?.updateInAppField(inAppDb)
        database.close()
        return inAppDb
    }


    fun createInApp(context: Context?, webView: WebView?, inAppCode: String?, show: ShowInAppCallback?) {
        // Like createPopUp, this always requests from the service. The WebView is handed to
        // CreateInAppCallback for display.
        InAppOblazo.inAppGet(context, inAppCode, CreateInAppCallback(context, webView, show, inAppCode))
    }

    fun addNewInAppClick(context: Context, inApp: InApp) {
        // A record without show tracking is left untouched. Otherwise the count goes up in memory
        // and is saved, for example from 2 to 3.
        if (inApp.inAppShow == null) return
        val database = com.oblazo.android.inapp.dao.InAppDatabase(context).open()
        inApp.inAppShow?.timesClicked = (inApp.inAppShow?.timesClicked!! + 1)
        database.mInAppDao?.updateInAppField(inApp)
        database.close()
    }

    fun addDismissForever(context: Context, inApp: InApp) {
        // Same guard as for clicks. The dismissal is stored on the record so the filter check can
        // return POPUP_DISMISSED_FOREVER later.
        inApp.inAppShow ?: return
        val database = com.oblazo.android.inapp.dao.InAppDatabase(context).open()
        inApp.inAppShow?.wasDismissed = true
        database.mInAppDao?.updateInAppField(inApp)
        database.close()
    }

    fun showInAppOrPopup(context: Context, view: View?, inApp: InApp, closeIcon: ImageButton?,
                         closeIconDisabled: Boolean, popup: Boolean, showInAppCallback: ShowInAppCallback?) {
        // In the non-popup path, a view that is not a WebView is cast to null and handed on as
        // such. The close icon and its disabled flag are used only for popups.
        if (popup) InAppNotification.run { showPopUp(context, view, inApp, closeIcon, closeIconDisabled, showInAppCallback) }
        else InAppNotification.run { showInApp(context, view as? WebView, inApp, showInAppCallback) }
    }

    /**
     * Agrega una nueva IA obtenida del servicio para ser revisada al obtener si es una IA nueva
     *
     * @param context Context
     * @param inApp InApp
     */
    fun addNewInAppGet(context: Context, inApp: InApp) {
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        // The stored list is read, appended to and written back whole. Entries are never
        // deduplicated, so calling this twice for one IA stores two entries.
        val inAppWasShownList =
            InAppPreferenceUtils.getInAppWasShown(context)
        val jsonArray: JSONArray = InAppUtils.convertToJSONArray(inAppWasShownList)
        val now = sdf.format(System.currentTimeMillis())
        var creationDate = now
        if (inApp.creationDate != null) creationDate = inApp.creationDate!!
        var expiredDate: String =
            sdf.format(System.currentTimeMillis() + (1000L * 600).toInt())
        if (inApp.expiredDate != null) expiredDate = inApp.expiredDate!!
        val newInApp = InApp(
            inApp.inAppId,
            inApp.lastVersionId,
            inApp.isShowOnce,
            creationDate,
            expiredDate,
            inApp.properties,
            inApp.cacheTtl,
            inApp.schema,
            inApp.inAppShow,
            inApp.customData,
            inApp.version,
            inApp.name
        )
        // JSONObject parses newInApp.toString(), so that string must be JSON text. Otherwise the
        // constructor throws JSONException and nothing is saved.
        jsonArray.put(JSONObject(newInApp.toString()))
        InAppPreferenceUtils.setInAppWasShown(context, jsonArray.toString())
    }
}
