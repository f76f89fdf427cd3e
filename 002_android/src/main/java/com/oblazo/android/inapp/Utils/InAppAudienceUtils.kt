/*
 * Tracks when the audience cache expires and stores the audience model, both through
 * InAppPreferenceUtils. isAudienceCacheFinish compares the stored expiry date with now, and writes
 * a first one through saveAudienceCache when none exists. The two list helpers convert audience
 * names to and from JSON array text.
 */
package com.oblazo.android.inapp.Utils

import android.content.Context

import com.oblazo.android.commons.utils.DateUtils
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.inapp.InAppConstants
import com.oblazo.android.inapp.models.InAppAudience

import java.util.ArrayList

import org.json.JSONArray

internal object InAppAudienceUtils {

    /**
     * Comprueba si se debe actualizar la caché de audiencias
     */
    fun isAudienceCacheFinish(context: Context): Boolean {
        val log = Log("[IND]InAppAudienceUtils.checkAudienceCache", context)
        val actualDateCacheTtl = InAppPreferenceUtils.getInAppAudienceDateCacheTtl(context)
        // With no stored expiry, one is recorded from the stored TTL and the cache is reported as
        // finished.
        if (actualDateCacheTtl != null && actualDateCacheTtl != "") {
            val serverDate = DateUtils.getDate(actualDateCacheTtl)
            val date = DateUtils.getDateNow()
            // True only when the stored date parses and is already past; an unparsable date gives
            // false, the same as a cache that has not expired.
            return if (serverDate?.before(date) == true) {
                true
            } else {
                log.d("InApp Audience cache reload on: $actualDateCacheTtl").writeLog()
                false
            }
        } else {
            saveAudienceCache(context, InAppPreferenceUtils.getAudienceCache(context))
            return true
        }
    }

    /**
     * Guarda la fecha de renovacion de la audience cache
     * @param context Contexto de ejecucion
     */
    fun saveAudienceCache(context: Context, cacheTtl: Int?) {
        val log = Log("[IND]InAppAudienceUtils.saveAudienceCache", context)
        // The TTL is taken in seconds, so 3600 becomes 3600000; without a TTL, CACHETTL_DEFAULT is
        // used without scaling.
        val cacheTime = if (cacheTtl != null) {
            cacheTtl * 1000
        } else {
            InAppConstants.CACHETTL_DEFAULT
        }
        val dateNow = DateUtils.getDateStringFormatFromCache(cacheTime)
        // If no date string comes back, the previous expiry is kept.
        if (dateNow != null) {
            log.d("InApp Audience cache reload on: $dateNow")
                    .writeLog()
            InAppPreferenceUtils.setInAppAudienceDateCacheTtl(context, dateNow)
        }
    }

    fun saveAudiences(context: Context, audience: InAppAudience) {
        // A model without an audience list is not stored, so the earlier stored model is kept.
        if (audience.audiences != null) {
            InAppPreferenceUtils.setAudienceModel(context, audience.toString())
        }
    }

    fun loadAudiences(context: Context): InAppAudience? {
        // A missing, empty or "[]" string gives null instead of an empty model.
        return InAppPreferenceUtils.getAudienceModel(context)?.let { audienceStr ->
            if (audienceStr.isEmpty() || audienceStr == "[]") {
                null
            } else {
                InAppAudience(audienceStr)
            }
        }
    }

    fun audiencesToString(arrayList: ArrayList<String>): String {
        val jsArray = JSONArray()
        for (i in arrayList.indices) {
            jsArray.put(arrayList[i])
        }
        return jsArray.toString()
    }

    /**
     * Inverse of audiencesToString; text that is not a JSON array throws JSONException.
     */
    fun audiencesStringToArrayList(audienceString: String): ArrayList<String> {
        val audiences = ArrayList<String>()
        val jsArray = JSONArray(audienceString)
        for (i in 0 until jsArray.length()) {
            audiences.add(jsArray.getString(i))
        }
        return audiences
    }
}
