package com.oblazo.android.commons.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils {

    /**
     * get the date now of the mobile device
     * @return current date, truncated to seconds
     */
    fun getDateNow(): Date {
        val date = Date()

        // The pattern has no milliseconds, so formatting and parsing back drops them from the
        // current time.
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
        // In UTC the Z field prints as +0000.
        formatter.timeZone = TimeZone.getTimeZone("UTC")

        val isoDate = formatter.format(date)
        return formatter.parse(isoDate)!!
    }

    /**
     * return Date to String
     * @return date formatted as yyyy-MM-dd'T'HH:mm:ssZ in UTC
     */
    fun getDateString(date: Date): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        return formatter.format(date)
    }

    /**
     * return String to Date
     * @return Date from String Date, or null if it cannot be parsed
     */
    fun getDate(dateString: String): Date? = try {
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        formatter.parse(dateString)!!
    } catch (e: Exception) {
        null
    }

}
