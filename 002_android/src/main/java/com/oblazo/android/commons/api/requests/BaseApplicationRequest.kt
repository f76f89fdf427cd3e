/*
 * Builds and stores the query parameters of an application request: the platform from a stored
 * preference, then one channel entry per list item in order. With the preference off and channels
 * a and b, getApplicationRequest sets params to platform=android&channel=a&channel=b and returns
 * this same request.
 */
package com.oblazo.android.commons.api.requests

import android.content.Context
import com.oblazo.android.commons.utils.CorePreferenceUtils

open class BaseApplicationRequest(
    context: Context,
    private val channels: List<String>
) : BaseRequest(context) {
    private fun createQueryString(): String {
        var queryString = ""
        val platform =
            if (CorePreferenceUtils.getHarmonyEnabled(context)) "harmony" else "android"
        queryString = queryString + "platform=" + platform
        if (channels.isNotEmpty()) {
            for (channel in channels) {
                queryString = queryString + "&channel=" + channel
            }
        }
        return queryString
    }

    fun getApplicationRequest(): BaseRequest {
        params = createQueryString()
        return this
    }
}
