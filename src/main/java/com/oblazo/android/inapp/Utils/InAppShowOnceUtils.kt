/*
 * Tracks how many times each in-app message has been displayed. It keeps a JSON array of
 * serialized InAppShowOnce entries in preferences and rewrites the whole array after each change.
 * isShowOnce checks the in-app's flag and hands off to isWasShown. isWasShown finds the entry by
 * inAppId, drops it once expired, enforces the show limit or increments the counter, and creates
 * an entry on first display. updateInAppExpired applies the same expiry test to every entry
 * without touching any counters.
 */
package com.oblazo.android.inapp.Utils

import android.content.Context
import com.oblazo.android.commons.utils.PreferenceUtils
import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppShowOnce
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object InAppShowOnceUtils {
        /**
         * Spans in milliseconds: ONE_WEEK is 7 × 86,400,000 and ONE_MONTH is 28 × 86,400,000, so a
         * month here means 28 days. Within this object only ONE_MONTH is used, as the default
         * lifetime of a new entry.
         */
        const val ONE_WEEK:Long=604800000L
        const val ONE_MONTH:Long=2419200000L
    /**
     * In-apps not flagged show-once never read or write the stored list. For flagged ones, both
     * the answer and the counter update come from isWasShown.
     */
    fun isShowOnce(context: Context, inApp: InApp):Boolean{
            return if (inApp.isShowOnce){
                isWasShown(context,inApp)
            }else {
                false
            }
    }
    /**
     * Returns true when the stored count has already reached the limit, so the caller should not
     * show the in-app again. Otherwise it records one more display and returns false. With
     * numberOfShows 3 and a stored count of 2, the count becomes 3 and false is returned; the next
     * call sees 3 >= 3 and returns true without writing. Any exception, such as an unparseable
     * date, is printed and yields false.
     */
    fun isWasShown(context: Context, inApp: InApp):Boolean{
            try {
                var expired = false
                var add = false
                // The limit defaults to one display when numberOfShows is zero or negative.
                var timesShowed= 1
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                val inAppList: JSONArray? = InAppUtils.convertToJSONArray(PreferenceUtils.getInAppShowOnce(context))
                var newList = JSONArray()
                if (inApp.properties.numberOfShows > 0 ) {
                    timesShowed = inApp.properties.numberOfShows
                }

                if (inAppList != null) {
                    for (index in 0 until inAppList.length()) {
                        var objToUpdate: String = inAppList.getString(index)
                        val inAppShowOnce = InAppShowOnce(objToUpdate)
                        if (inAppShowOnce.inAppId == inApp.inAppId.toString()) {
                            add = true
                            inAppShowOnce.timesShowed?.let { it ->
                                val itTimesShow = it.toInt()
                                // An expired entry is left out of the rewritten list instead of
                                // being counted. The method then returns the expired flag, which
                                // is true in this case.
                                if (Date().after(sdf.parse(inAppShowOnce.expiredDate))) {
                                    //For clean in ap that will Expire
                                    expired = true
                                    objToUpdate = ""
                                } else {
                                    if (itTimesShow >= timesShowed) {
                                        // Returns early without saving, so the stored list stays
                                        // as it was.
                                        return true//Máximo el máximo de veces
                                    }
                                    inAppShowOnce.timesShowed = itTimesShow + 1
                                    objToUpdate = inAppShowOnce.toString()
                                }
                            }
                        }
                        // Non-matching entries, and matching entries whose timesShowed is null,
                        // are carried over unchanged.
                        if (objToUpdate != "") {
                            newList.put(objToUpdate)
                        }
                    }
                    if (add) {
                        PreferenceUtils.setInAppShowOnce(context, newList.toString())
                        return expired
                    }
                }
                // Reached only when no entry matched. Missing dates default to now and to now plus
                // 28 days, in the same format the expiry check parses.
                val creationDate = inApp.creationDate ?: sdf.format(System.currentTimeMillis())
                val expiredDate = inApp.expiredDate ?: sdf.format(System.currentTimeMillis() + ONE_MONTH)
                if (inAppList != null) {
                    // Appending to the array as read keeps every existing entry in the saved list.
                    newList = inAppList
                }
                newList.put(
                        JSONObject(
                                InAppShowOnce(
                                        inAppId = inApp.inAppId.toString(),
                                        scheme = inApp.schema.code,
                                        createdDate = creationDate,
                                        expiredDate = expiredDate,
                                        timesShowed = 1,
                                        timesClicked = null
                                ).toString()
                        )
                )
                PreferenceUtils.setInAppShowOnce(context, newList.toString())
            }catch (e:java.lang.Exception){
                e.printStackTrace()
            }
            return false
    }

    /**
     * Removes the stored show-once entries whose expiration date has passed.
     *
     * @param context [Context]
     */
    fun updateInAppExpired(context: Context) {
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            val inAppList: JSONArray? = InAppUtils.convertToJSONArray(PreferenceUtils.getInAppShowOnce(context))
            var newList = JSONArray()
            var update = false
            if (inAppList != null && inAppList.length() > 0) {
                for (index in 0 until inAppList.length()) {
                    var addItem = true
                    var objToUpdate: String = inAppList.getString(index)
                    val inAppShowOnce = InAppShowOnce(objToUpdate)
                    // A malformed expiredDate makes parse throw, which abandons the whole cleanup
                    // before anything is saved.
                    if (Date().after(sdf.parse(inAppShowOnce.expiredDate))) {
                            //For clean in ap that will Expire
                            addItem = false
                            update = true
                            }
                    if (addItem) {
                        newList.put(objToUpdate)
                    }
                }
            }
            // Writes only when at least one entry was removed, so an unchanged list causes no
            // preference write.
            if (update){
                PreferenceUtils.setInAppShowOnce(context, newList.toString())
            }
        }catch (e:java.lang.Exception){
            e.printStackTrace()
        }
    }
}
