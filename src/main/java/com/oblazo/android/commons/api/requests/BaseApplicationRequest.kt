/*
 * Fills a BaseRequest with a query string naming the platform and the channels.
 */
package com.oblazo.android.commons.api.requests

import android.content.Context

import com.oblazo.android.commons.Constants
import com.oblazo.android.commons.utils.CorePreferenceUtils

open class BaseApplicationRequest(context: Context, private val channels: List<String>) : BaseRequest(context) {

    /**
     * Sets params on this request and returns it, so it can be chained.
     */
    fun getApplicationRequest() : BaseRequest {
        this.params = this.createQueryString()
        return this
    }

    private fun createQueryString(): String {
        // The Harmony preference selects "harmony"; otherwise "android" is used.
        val platform: String =
            if (CorePreferenceUtils.getHarmonyEnabled(context)) Constants.PLATFORM_HARMONY
            else Constants.PLATFORM_ANDROID
        var query = ""
        query += ("platform=$platform")
        // Channels are appended as given, e.g. ["a","b"] gives
        // "platform=android&channel=a&channel=b".
        if (channels.isNotEmpty()) {
            for (channel in channels) {
                query += ("&channel=$channel")
            }
        }
        return query
    }
}
