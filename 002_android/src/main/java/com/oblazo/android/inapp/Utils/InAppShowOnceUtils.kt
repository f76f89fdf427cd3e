/*
 * Keeps a per-in-app show count in preferences as a JSON array of serialized InAppShowOnce
 * records, and reports through InAppWasShownCallback whether an in-app may still be shown.
 * isShowOnce decides whether counting applies and passes on to isWasShown. isWasShown finds the
 * record by inAppId, then creates, increments, drops or refuses it and rewrites the array.
 * updateInAppExpired separately prunes records whose expiry date has passed. All methods share one
 * preference value, so each call sees the changes of the one before.
 */
package com.oblazo.android.inapp.Utils

import android.content.Context
import com.oblazo.android.commons.utils.PreferenceUtils
import com.oblazo.android.inapp.callbacks.InAppWasShownCallback
import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppShowOnce
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object InAppShowOnceUtils {

    /**
     * Seven days in milliseconds: 604,800,000.
     */
    const val ONE_WEEK: Long = 7L * 24 * 60 * 60 * 1000

    /**
     * Twenty-eight days in milliseconds (2,419,200,000), the default lifetime of a new record.
     */
    const val ONE_MONTH: Long = 28L * 24 * 60 * 60 * 1000

    /**
     * Changes the passed model: a show-once in-app has numberOfShows forced to 1, so it is counted
     * like any in-app limited to one show. A limit of zero or less succeeds without touching
     * storage.
     */
    fun isShowOnce( context: Context, inAppData: InApp, callback: InAppWasShownCallback ) {
        if( inAppData.isShowOnce ){
            inAppData.properties.numberOfShows = 1
        }
        if( inAppData.properties.numberOfShows > 0 ){
            isWasShown(context, inAppData, callback)
        }else{
            callback.onSuccess()
        }
    }

    /**
     * Example: with limit 3, a stored timesShowed of 2 that has not expired becomes 3 and gives
     * onSuccess; the next call sees 3 >= 3 and gets didShowMoreThanOnce. Any exception, including
     * an unparsable stored date, is printed and ends in onSuccess.
     */
    fun isWasShown( context: Context, inAppData: InApp, callback: InAppWasShownCallback ) {
        var inAppFounded = false
        try {
            // Stored and default dates share this pattern and use the device's default time zone.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            val inAppShowOnce: String? = PreferenceUtils.getInAppShowOnce(context)
            val inAppShowOnceArray : JSONArray? = InAppUtils.convertToJSONArray(inAppShowOnce)
            var newArray = JSONArray()
            var isExpired = false
            var maxTimesShowed = 1
            if(inAppData.properties.numberOfShows > 0){
                maxTimesShowed = inAppData.properties.numberOfShows
            }
            if ( inAppShowOnceArray != null ) {
                for (index in 0 until inAppShowOnceArray.length()) {
                    var dataStr = inAppShowOnceArray.getString(index)
                    val inappData = InAppShowOnce(dataStr)
                    if (inappData.inAppId == inAppData.inAppId.toString()) {
                        inAppFounded = true
                        val timesShowed = inappData.timesShowed
                        if (timesShowed != null) {
                            val intTimesShowed = timesShowed.toInt()
                            // An expired record is dropped by emptying dataStr, so the next call
                            // recreates it with a count of 1.
                            if (Date().after(sdf.parse(inappData.expiredDate))) {
                                isExpired = true
                                dataStr = ""
                            } else if (intTimesShowed >= maxTimesShowed) {
                                callback.didShowMoreThanOnce()
                                // Returns before saving, so the stored array stays as it was.
                                return
                            } else {
                                inappData.timesShowed = intTimesShowed + 1
                                dataStr = inappData.toString()
                            }
                        }
                    }
                    if (dataStr != "") {
                        newArray.put(dataStr)
                    }
                }
                // Only a matched id causes a rewrite; a matched record with null timesShowed is
                // kept unchanged and still reports success.
                if (inAppFounded) {
                    PreferenceUtils.setInAppShowOnce(context, newArray.toString())
                    if (isExpired) {
                        callback.didExpired()
                        return
                    }
                    callback.onSuccess()
                    return
                }
            }
            // Reached when the id was not found or nothing was stored; missing dates default to
            // now and to now plus 28 days.
            val creationDate = inAppData.creationDate ?: sdf.format(System.currentTimeMillis())
            val expiredDate = inAppData.expiredDate ?: sdf.format(System.currentTimeMillis() + ONE_MONTH)
            if (inAppShowOnceArray == null) {
                newArray = JSONArray()
            } else {
                newArray = inAppShowOnceArray
            }
            // The new record starts at one show, which counts the current one.
            val inAppShowOnceData = InAppShowOnce(inAppData.inAppId.toString(), inAppData.schema.code, creationDate, expiredDate, 1, null, null)
            newArray.put(JSONObject(inAppShowOnceData.toString()))
            PreferenceUtils.setInAppShowOnce(context, newArray.toString())
        } catch ( e: Exception ) {
            e.printStackTrace();
        }
        callback.onSuccess()
    }

    fun updateInAppExpired( context: Context ) {
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            val inAppShowOnce: String? = PreferenceUtils.getInAppShowOnce(context)
            val inAppShowOnceArray : JSONArray? = InAppUtils.convertToJSONArray(inAppShowOnce)
            val newArray = JSONArray()
            var expiredFlag = false
            if (inAppShowOnceArray != null) {
                for (index in 0 until inAppShowOnceArray.length()) {
                    val dataStr = inAppShowOnceArray.getString(index)
                    val inappData = InAppShowOnce(dataStr)
                    val isExpired = Date().after(sdf.parse(inappData.expiredDate))
                    if (!isExpired) {
                        newArray.put(dataStr)
                    } else {
                        expiredFlag = true
                    }
                }
                if ( expiredFlag ) {
                    PreferenceUtils.setInAppShowOnce(context, newArray.toString())
                }
            }
        } catch ( e: Exception ) {
            e.printStackTrace();
        }
    }
}
