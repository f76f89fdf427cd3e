package com.oblazo.android.inapp.Utils

import android.content.Context
import android.view.View
import android.widget.ImageButton

import com.oblazo.android.inapp.callbacks.GetInAppCallback
import com.oblazo.android.inapp.callbacks.ShowInAppCallback
import com.oblazo.android.inapp.dao.InAppDatabase
import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppErrorCode
import com.oblazo.android.inapp.models.InAppErrorModel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray

object InAppFilterUtils {
  // **** Components ****
  /**
   * Filters to show an InApp
   * @param context Context Application context
   * @param inApp InApp InApp got from the API
   * @param view View View that contains the InApp structure
   * @param closeIcon ImageButton X button to close the InApp
   * @param closeIconDisabled Boolean The close button is disabled
   * @param popup Boolean InApp is shown as a popup
   * @param callback GetInAppCallback? Listener that responses the InApp filter call
   * @param showInAppCallback ShowInAppCallback? Listener that responses the InApp shows call
   */
  private fun inAppFilterControl(
          context: Context, inApp: InApp?, view: View?,
          closeIcon: ImageButton?, closeIconDisabled: Boolean, popup: Boolean,
          callback: GetInAppCallback?, showInAppCallback: ShowInAppCallback?) {
    if (inApp != null) {
      val currentDate = Date()
      // The pattern has no zone, so the expiry is read in the device's default time zone. A string
      // in another format makes parse throw.
      val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
      val expiredDate: Date = dateFormat.parse(inApp.expiredDate)
      // An expired inApp skips the show and click checks entirely.
      if (currentDate.after(expiredDate)) {
        callback?.didExpired(inApp, InAppErrorUtils.showError(InAppErrorCode.INAPP_WAS_EXPIRED, null))
        ShowInAppUtils.updateInAppGet(
          context,
          inApp,
          view,
          closeIcon,
          closeIconDisabled,
          popup,
          callback,
          showInAppCallback
        )
      } else {
        val errorModel = wasInAppPassedFilterProperties(context, inApp)
        if (errorModel != null) {
          // Error codes other than these three produce no callback.
          when (errorModel.errorCode) {
            InAppErrorCode.POPUP_DISMISSED_FOREVER -> callback?.didDismissForever(inApp, errorModel)
            InAppErrorCode.INAPP_WAS_SHOWN_MANY_TIMES -> callback?.didShowManyTimes(inApp, errorModel)
            InAppErrorCode.INAPP_WAS_CLICKED_MANY_TIMES -> callback?.didClickOut(inApp, errorModel)
            else -> {
            }
          }
        } else {
          callback?.didFound(inApp)
        }
      }

    } else {
      // No stored inApp for the code reports notFound.
      callback?.notFound()
    }
  }

  /**
   * Searches an InApp with the code in the database, check the information, and show or block the InApp.
   * @param context Context Application context
   * @param code String InApp unique code
   * @param view View View that contains the InApp structure
   * @param closeIcon ImageButton X button to close the InApp
   * @param closeIconDisabled Boolean The close button is disabled
   * @param popup Boolean InApp is shown as a popup
   * @param callback GetInAppCallback Listener that responses the InApp filter call
   * @param showInAppCallback ShowInAppCallback? Listener that responses the InApp shows call
   */
  fun inAppWasGot(context: Context, code: String, view: View?,
                  closeIcon: ImageButton?, closeIconDisabled: Boolean,
                  popup: Boolean, callback: GetInAppCallback?,
                  showInAppCallback: ShowInAppCallback?) {
    val mInAppDatabase = InAppDatabase(context).open()
    val mInApp = mInAppDatabase.mInAppDao?.searchInApp(code)
    // The database is closed before filtering; wasInAppPassedFilterProperties opens its own
    // connection to save the counter.
    mInAppDatabase.close()
    inAppFilterControl(context, mInApp, view, closeIcon, closeIconDisabled, popup, callback, showInAppCallback)
  }

  /**
   * Update the InApp shows and check
   * @param context Context Application context
   * @param inApp InApp InApp got from the API
   * @return InAppErrorModel If pass all the properties return null, else return the model with the possible error
   */
  fun wasInAppPassedFilterProperties(context: Context, inApp: InApp): InAppErrorModel? {
    when {
      // Dismiss-forever is checked before the counters, so a dismissed inApp never has its show
      // count raised.
      inApp.properties.dismissForever && inApp.inAppShow.wasDismissed -> {
        ShowInAppUtils.addDismissForever(context, inApp)
        return InAppErrorUtils.showError(InAppErrorCode.POPUP_DISMISSED_FOREVER, null)
      }
      else -> {
        val showInApp = inApp.properties.numberOfShows
        val showsInApp =
                inApp.inAppShow?.timesShowed

        val clickInApp = inApp.properties.numberOfClicks
        val clicksInApp =
                inApp.inAppShow?.timesClicked

        // A limit of 0 or less means unlimited shows, and then the count is neither checked nor
        // incremented.
        if (showsInApp != null && showInApp > 0) {
          // Example: with a limit of 3, a stored count of 3 is blocked, while a count of 2 passes
          // and is saved as 3.
          if (showsInApp >= showInApp)
            return InAppErrorUtils.showError(
              InAppErrorCode.INAPP_WAS_SHOWN_MANY_TIMES,
              "InApp was shown more than" + inApp.properties.numberOfShows + " times"
            )

          // The show is stored before the click check, so it is counted even when the click limit
          // then blocks the inApp.
          val mInAppDb = InAppDatabase(context).open()
          inApp.inAppShow.timesShowed = showsInApp + 1
          mInAppDb.mInAppDao?.updateInAppField(inApp)
          mInAppDb.close()
        }

        // Clicks are only compared here and never incremented.
        if (clickInApp > 0 && clicksInApp != null && clicksInApp >= clickInApp)
          return InAppErrorUtils.showError(
            InAppErrorCode.INAPP_WAS_CLICKED_MANY_TIMES,
            "InApp was clicked more than " + inApp.properties.numberOfClicks + " times"
          )
      }
    }
    return null
  }

  /**
   * Searches a popup with the id in the stored shown popups, check the information and update the stored list
   * when the popup has expired.
   * @param context Context Application context
   * @param inAppId String Id of the popup
   * @param callback ShowInAppCallback? Listener that responses the popup filter call
   */
  fun inAppWasGot(context: Context, inAppId: String, callback: ShowInAppCallback?) {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
    val currentDate = Date()
    val inAppWasShown = InAppPreferenceUtils.getInAppWasShown(context)
    var mInApp: InApp? = null
    var expiredInApp: InApp? = null
    // Each entry is one shown popup as an InApp JSON string.
    val mJsonArrayWasShown = InAppUtils.convertToJSONArray(inAppWasShown)
    // Gathers every non-empty entry the loop reaches, except an expired match. It is written back only when the match has
    // expired.
    val mJsonArrayWasDelete = JSONArray()


    var found = false
    var expired = false
    for (i in 0 until mJsonArrayWasShown.length()) {
      val popUpStringIn: String = mJsonArrayWasShown.getString(i)
      mInApp = InApp(popUpStringIn)
      // Ids are compared as strings.
      if (mInApp.inAppId.toString() == inAppId) {
        found = true
        val expiredString = mInApp.expiredDate
        // A match without an expiry date sets found but leaves expired false, so neither final
        // callback fires.
        if (expiredString != null) {
          val inAppExpiredDate: Date = dateFormat.parse(expiredString)
          if (currentDate.after(inAppExpiredDate)) {
            expired = true
            expiredInApp = mInApp
            continue
          } else {
            when {
              mInApp.properties.dismissForever -> {
                if (PopUpUtils.isInAppDismissForever(context, mInApp)) {
                  callback?.didDismissForever(
                    mInApp,
                    InAppErrorUtils.showError(InAppErrorCode.POPUP_DISMISSED_FOREVER, null)
                  )
                  return
                }
              }
            }

            // Show-once overrides the configured limit with 1.
            if (mInApp.isShowOnce) {
              mInApp.properties.numberOfShows = 1
            }

            var showInApp: Int = 1
            var clickInApp: Int = 0
            if (mInApp.properties.numberOfShows > 0) {
              showInApp = mInApp.properties.numberOfShows
            }

            // A limit of 0 or less skips the show check. showInApp then keeps its default of 1 but
            // is never read.
            if (mInApp.properties.numberOfShows > 0) {
              val showsInApp =
                mInApp.inAppShow.timesShowed

              // The new count lives only on mInApp, which goes to onSuccess; this path stores
              // nothing in preferences.
              if (showsInApp >= showInApp) {
                callback?.didShowManyTimes(
                  mInApp, InAppErrorUtils.showError(
                    InAppErrorCode.POPUP_WAS_SHOWN_MANY_TIMES,
                    "Pop Up was shown more than" + mInApp.properties.numberOfShows + " times"
                  )
                )
                return
              } else
                mInApp.inAppShow.timesShowed = showsInApp + 1
            }

            if (mInApp.properties.numberOfClicks > 0) {
              clickInApp = mInApp.properties.numberOfClicks
            }

            if (mInApp.properties.numberOfClicks > 0) {
              val clicksInApp =
                mInApp.inAppShow.timesClicked

              // Unlike wasInAppPassedFilterProperties, this check also increments the click count
              // on success.
              if (clicksInApp >= clickInApp) {
                callback?.didClickOut(
                  mInApp,
                  InAppErrorUtils.showError(
                    InAppErrorCode.POPUP_WAS_CLICKED_MANY_TIMES,
                    "Pop Up was clicked more than " + mInApp.properties.numberOfClicks + " times"
                  )
                )
                return
              } else
                mInApp.inAppShow.timesClicked = clicksInApp + 1
            }

            callback?.onSuccess(mInApp)
            return
          }
        }
      }
      // Empty entries are dropped from the list that may be rewritten.
      if (popUpStringIn != "") mJsonArrayWasDelete.put(popUpStringIn)
    }

    if (!found)
      // No matching entry passes null.
      callback?.onSuccess(null)
    if (found && expired) {
      callback?.didExpired(expiredInApp, InAppErrorUtils.showError(InAppErrorCode.INAPP_WAS_EXPIRED, null))
      // The stored list is rewritten only on this path.
      InAppPreferenceUtils.setInAppWasShown(context, mJsonArrayWasDelete.toString())
    }
  }
}
