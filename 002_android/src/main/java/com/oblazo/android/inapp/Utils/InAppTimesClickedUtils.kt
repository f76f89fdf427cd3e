/*
 * Tracks per-in-app click counts in preferences as a JSON array of InAppShowOnce records, stored
 * apart from the show counts. isShouldBeShown looks up or creates the record and compares its
 * click count to the in-app's click limit, and addInAppNewClick increments that count.
 * addInAppNewClick never creates a record, so clicks are counted only for ids that isShouldBeShown
 * has already stored.
 */
package com.oblazo.android.inapp.Utils

import android.content.Context
import com.oblazo.android.commons.utils.PreferenceUtils
import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppShowOnce
import org.json.JSONArray
import org.json.JSONObject

object InAppTimesClickedUtils {

    /**
     * Example: with numberOfClicks 2, a stored count of 2 passes because 2 <= 2, while 3 returns
     * false. A limit of zero or less becomes 0, so only counts of 0 or less pass. Exceptions are
     * printed and the result is true.
     */
    fun isShouldBeShown( context: Context, inAppData: InApp ): Boolean {
        var inAppFounded = false
        try {
            val inAppTimesClicked: String? = PreferenceUtils.getInAppTimesClicked(context)
            val inAppArray : JSONArray? = InAppUtils.convertToJSONArray(inAppTimesClicked)
            var newArray = JSONArray()
            var maxTimesClicked = 0
            if(inAppData.properties.numberOfClicks > 0){
                maxTimesClicked = inAppData.properties.numberOfClicks
            }
            if ( inAppArray != null ) {
                for (index in 0 until inAppArray.length()) {
                    var dataStr = inAppArray.getString(index)
                    val inappData = InAppShowOnce(dataStr)
                    if (inappData.inAppId == inAppData.inAppId.toString()) {
                        inAppFounded = true
                        // A matched record with a null timesClicked falls through to return false.
                        inappData.timesClicked?.let {
                            if ( it.toInt() <= maxTimesClicked ) {
                                return true
                            }else {
                                // The record is written back unchanged, and the array is saved
                                // before returning false.
                                dataStr = inappData.toString()
                            }
                        }
                    }
                    if (dataStr != "" ) {
                        newArray.put(dataStr)
                    }
                }
                if (inAppFounded) {
                    PreferenceUtils.setInAppTimesClicked(context, newArray.toString())
                    return false
                }
            }
            if ( inAppArray == null ) {
                newArray = JSONArray()
            } else {
                newArray = inAppArray
            }
            // An unknown id gets a record with no dates and both numeric arguments 0, added to the
            // existing array, and is shown.
            val inAppShowOnceData = InAppShowOnce(inAppData.inAppId.toString(), inAppData.schema.code, null,
                null, 0, 0, null)
            newArray.put(JSONObject(inAppShowOnceData.toString()))
            PreferenceUtils.setInAppTimesClicked(context, newArray.toString())
        } catch ( e: Exception ) {
            e.printStackTrace();
        }
        return true
    }

    /**
     * Has no exception handling, so malformed stored JSON reaches the caller. Nothing is written
     * when the id is absent or storage is empty.
     */
    fun addInAppNewClick( context: Context, inAppData: InApp ) {
        val inAppTimesClicked: String? = PreferenceUtils.getInAppTimesClicked(context)
        val inAppArray : JSONArray? = InAppUtils.convertToJSONArray(inAppTimesClicked)
        val newArray = JSONArray()
        var inAppFounded = false

        if ( inAppArray != null ) {
            for (index in 0 until inAppArray.length()) {
                var dataStr = inAppArray.getString(index)
                val inappData = InAppShowOnce(dataStr)
                if (inappData.inAppId == inAppData.inAppId.toString()) {
                    inAppFounded = true
                    // A record whose count is null is kept unchanged.
                    inappData.timesClicked?.let {
                        val timesClicked = it.toInt() + 1
                        inappData.timesClicked = timesClicked
                        dataStr = inappData.toString()
                    }
                }
                if (dataStr != "" ) {
                    newArray.put(dataStr)
                }
            }
            if (inAppFounded) {
                PreferenceUtils.setInAppTimesClicked(context, newArray.toString())
            }
        }
    }
}
