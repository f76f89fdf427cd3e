package com.oblazo.android.commons.utils

import android.util.Patterns

/**
 * URL checks
 */
object URLUtils {

    /**
     * Whether [url] is a web URL with an http or https scheme.
     */
    fun isValidURL(url: String?): Boolean {
        url ?: return false
        return (url.startsWith("http://") || url.startsWith("https://")) && Patterns.WEB_URL.matcher(url).matches()
    }
}
