/*
 * Defines the name, column names and creation SQL for the inApp table, all held in a companion
 * object so callers reach them through the interface without an instance. Each column name
 * constant is used in two places: the INAPP_COLUMNS array and the INAPP_TABLE_CREATE statement,
 * which list the same 25 columns in the same order. Adding or renaming a column means changing the
 * constant, the array and the SQL together.
 */
package com.oblazo.android.inapp.dao.inApp

interface InAppSchema {
    companion object {
        const val INAPP_TABLE: String = "inApp"

        //Columns names
        const val COLUMN_INAPP_ID: String = "inAppId"
        /**
         * The snake_case created_at and updated_at columns are separate from the camelCase
         * createdTime column below, so the table stores both kinds of timestamp.
         */
        const val COLUMN_UPDATED_AT: String = "updated_at"
        const val COLUMN_CREATED_AT: String = "created_at"
        /**
         * Constants without a declared type, such as this one, are still String, inferred from
         * their literal.
         */
        const val COLUMN_LAST_VERSION_ID = "lastVersionId"
        const val COLUMN_SHOW_ONCE: String = "showOnce"
        const val COLUMN_RENEWAL_TIME: String = "renewalTime"
        const val COLUMN_CREATED_TIME: String = "createdTime"
        const val COLUMN_EXPIRED_TIME: String = "expiredTime"
        const val COLUMN_VERSION: String = "version"
        const val COLUMN_INAPP_SHOW_TIMES_SHOWED: String = "timesShowed"
        const val COLUMN_INAPP_SHOW_TIMES_CLICKED: String = "timesClicked"
        const val COLUMN_PROPERTIES_CONTENT_URL: String = "contentUrl"
        const val COLUMN_PROPERTIES_SHOWTIME: String = "showTime"
        /**
         * numberOfShows and numberOfClicks are separate columns from timesShowed and timesClicked,
         * so the table keeps both pairs.
         */
        const val COLUMN_PROPERTIES_NUMBER_OF_SHOWS: String = "numberOfShows"
        const val COLUMN_PROPERTIES_NUMBER_OF_CLICKS: String = "numberOfClicks"
        const val COLUMN_PROPERTIES_DISMISS_FOREVER: String = "dismissForever"
        const val COLUMN_SCHEMA_CODE: String = "code"
        const val COLUMN_SCHEMA_WIDTH: String = "width"
        const val COLUMN_SCHEMA_HEIGHT: String = "height"
        /**
         * wasDismissed is a column of its own, separate from dismissForever.
         */
        const val COLUMN_WAS_DISMISSED = "wasDismissed"
        const val COLUMN_INAPP_LAYOUT = "layout"
        const val COLUMN_INAPP_ACTION = "action"
        const val COLUMN_INAPP_CUSTOM_DATA = "customData"
        const val COLUMN_INAPP_FILTERS = "filters"
        const val COLUMN_NAME = "name"

        /**
         * This cannot be const because Kotlin allows only primitives and String as const values,
         * so it is an ordinary array held by the companion.
         */
        val INAPP_COLUMNS = arrayOf(
            COLUMN_INAPP_ID,
            COLUMN_CREATED_AT,
            COLUMN_UPDATED_AT,
            COLUMN_LAST_VERSION_ID,
            COLUMN_SHOW_ONCE,
            COLUMN_RENEWAL_TIME,
            COLUMN_CREATED_TIME,
            COLUMN_EXPIRED_TIME,
            COLUMN_INAPP_SHOW_TIMES_SHOWED,
            COLUMN_INAPP_SHOW_TIMES_CLICKED,
            COLUMN_PROPERTIES_CONTENT_URL,
            COLUMN_PROPERTIES_SHOWTIME,
            COLUMN_PROPERTIES_NUMBER_OF_SHOWS,
            COLUMN_PROPERTIES_NUMBER_OF_CLICKS,
            COLUMN_PROPERTIES_DISMISS_FOREVER,
            COLUMN_VERSION,
            COLUMN_SCHEMA_CODE,
            COLUMN_SCHEMA_WIDTH,
            COLUMN_SCHEMA_HEIGHT,
            COLUMN_WAS_DISMISSED,
            COLUMN_INAPP_LAYOUT,
            COLUMN_INAPP_ACTION,
            COLUMN_INAPP_CUSTOM_DATA,
            COLUMN_INAPP_FILTERS,
            COLUMN_NAME
        )

        /**
         * The $ templates refer only to const values, so the whole string is fixed at compile time
         * and can itself be const. IF NOT EXISTS makes this statement do nothing when the table
         * already exists, so a column added here never reaches a table created earlier. No primary
         * key or constraint is declared, so the table accepts duplicate inAppId rows.
         */
        const val INAPP_TABLE_CREATE: String = """
           CREATE TABLE IF NOT EXISTS
            $INAPP_TABLE (
                $COLUMN_INAPP_ID NUMBER,
                $COLUMN_CREATED_AT TEXT,
                $COLUMN_UPDATED_AT TEXT,
                $COLUMN_LAST_VERSION_ID NUMBER,
                $COLUMN_SHOW_ONCE NUMBER,
                $COLUMN_RENEWAL_TIME TEXT,
                $COLUMN_CREATED_TIME TEXT,
                $COLUMN_EXPIRED_TIME TEXT,
                $COLUMN_INAPP_SHOW_TIMES_SHOWED NUMBER,
                $COLUMN_INAPP_SHOW_TIMES_CLICKED NUMBER,
                $COLUMN_PROPERTIES_CONTENT_URL TEXT,
                $COLUMN_PROPERTIES_SHOWTIME NUMBER,
                $COLUMN_PROPERTIES_NUMBER_OF_SHOWS NUMBER,
                $COLUMN_PROPERTIES_NUMBER_OF_CLICKS NUMBER,
                $COLUMN_PROPERTIES_DISMISS_FOREVER NUMBER,
                $COLUMN_VERSION NUMBER,
                $COLUMN_SCHEMA_CODE TEXT,
                $COLUMN_SCHEMA_WIDTH NUMBER,
                $COLUMN_SCHEMA_HEIGHT NUMBER,
                $COLUMN_WAS_DISMISSED NUMBER,
                $COLUMN_INAPP_LAYOUT TEXT,
                $COLUMN_INAPP_ACTION TEXT,
                $COLUMN_INAPP_CUSTOM_DATA TEXT,
                $COLUMN_INAPP_FILTERS TEXT,
                $COLUMN_NAME TEXT
            )
            """
    }
}
