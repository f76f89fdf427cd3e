/*
 * Enforces a click limit per in-app message using a second preference list of InAppShowOnce
 * entries, where only inAppId, scheme and timesClicked are used. isShouldBeShown decides
 * visibility and registers an entry with zero clicks the first time it sees an in-app.
 * addInAppNewClick increments that entry's count but never creates one, so isShouldBeShown must
 * have run for an in-app before its clicks are counted.
 */
package com.oblazo.android.inapp.Utils

import android.content.Context
import com.oblazo.android.commons.utils.PreferenceUtils
import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppShowOnce
import org.json.JSONArray
import org.json.JSONObject

object InAppTimesClickedUtils {

    fun isShouldBeShown(context: Context, inApp: InApp): Boolean {
        try {
            var timesClicked = 0
            val inAppList: JSONArray? = InAppUtils.convertToJSONArray(PreferenceUtils.getInAppTimesClicked(context))
            var newList = JSONArray()
            var add = false

            // The limit defaults to 0 when numberOfClicks is not positive, which still allows
            // display until one click is recorded.
            if (inApp.properties.numberOfClicks > 0) {
                timesClicked = inApp.properties.numberOfClicks
            }

            if (inAppList != null) {
                for (index in 0 until inAppList.length()) {
                    var objToUpdate: String = inAppList.getString(index)
                    val inAppShowOnce = InAppShowOnce(objToUpdate)
                    if (inAppShowOnce.inAppId == inApp.inAppId.toString()) {
                        add = true
                        inAppShowOnce.timesClicked?.let {
                            // The in-app is shown while the stored count is at most the limit. For
                            // example, with numberOfClicks 2, counts 0 to 2 return true and a
                            // count of 3 falls through.
                            if (it.toInt() <= timesClicked) {
                                return true
                            }
                            objToUpdate = inAppShowOnce.toString()
                        }
                    }
                    if (objToUpdate != "") {
                        newList.put(objToUpdate)
                    }
                }
                // Reached when the entry matched but its count exceeded the limit or its
                // timesClicked was null. The list is saved unchanged and display is refused.
                if (add) {
                    PreferenceUtils.setInAppTimesClicked(context, newList.toString())
                    return false //El numero máximo de clicks es alcanzado, entonces no se mostrara la in-app
                }
            }
            // First sighting of this in-app: a zero-count entry is appended to the stored list and
            // display is allowed. Exceptions also reach the final return of true.
            if (inAppList != null) {
                newList = inAppList
            }
            newList.put(
                    JSONObject(
                            InAppShowOnce(
                                    inAppId = inApp.inAppId.toString(),
                                    scheme = inApp.schema.code,
                                    createdDate = null,
                                    expiredDate = null,
                                    timesShowed = 0,
                                    timesClicked = 0
                            ).toString()
                    )
            )
            PreferenceUtils.setInAppTimesClicked(context, newList.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }


    /**
     * Adds one to the matching entry's timesClicked and saves the list. When there is no stored
     * list, no matching entry or a null count, the stored counts stay as they were, since no new
     * entry is created here.
     */
    fun addInAppNewClick(context: Context, inApp: InApp) {

        val inAppList: JSONArray? = InAppUtils.convertToJSONArray(PreferenceUtils.getInAppTimesClicked(context))
        var newList = JSONArray()
        var add = false

        if (inAppList != null && inAppList.length() > 0) {
            for (index in 0 until inAppList.length()) {
                var objToUpdate: String = inAppList.getString(index)
                var inAppShowOnce = InAppShowOnce(objToUpdate)
                if (inAppShowOnce.inAppId == inApp.inAppId.toString()) {
                    add = true
                    inAppShowOnce.timesClicked?.let {
                        inAppShowOnce.timesClicked = it.toInt() + 1
                        objToUpdate = inAppShowOnce.toString()
                    }
                }
                if (!objToUpdate.isNullOrEmpty()) {
                    newList.put(objToUpdate)
                }
            }
            if (add) {
                PreferenceUtils.setInAppTimesClicked(context, newList.toString())
            }
        }
    }
}
