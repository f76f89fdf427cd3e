/*
 * Defines the SQLite table that stores in-app messages from one set of name constants.
 * INAPP_COLUMNS lists those names in table order for queries. INAPP_TABLE_CREATE builds the CREATE
 * statement from the same constants, so the names used in queries and in the stored schema always
 * agree.
 */
package com.oblazo.android.inapp.dao

interface InAppSchema {
    companion object {
        const val INAPP_TABLE = "inApp"

        //items
        const val COLUMN_INAPP_ID = "inAppId"
        const val COLUMN_LAST_VERSION_ID = "lastVersionId"
        const val COLUMN_SHOW_ONCE = "showOnce"

        //inapps
        const val COLUMN_RENEWAL_TIME = "renewalTime"
        /**
         * These times are declared TEXT, while showTime under properties is NUMBER.
         */
        const val COLUMN_CREATED_TIME = "createdTime"
        const val COLUMN_EXPIRED_TIME = "expiredTime"
        const val COLUMN_VERSION = "version"

        //statistics
        const val COLUMN_INAPP_SHOW_TIMES_SHOWED = "timesShowed"
        const val COLUMN_INAPP_SHOW_TIMES_CLICKED = "timesClicked"

        //properties
        const val COLUMN_PROPERTIES_CONTENT_URL = "contentUrl"
        const val COLUMN_PROPERTIES_SHOWTIME = "showTime"
        const val COLUMN_PROPERTIES_NUMBER_OF_SHOWS = "numberOfShows"
        const val COLUMN_PROPERTIES_NUMBER_OF_CLICKS = "numberOfClicks"
        const val COLUMN_PROPERTIES_DISMISS_FOREVER = "dismissForever"
        const val COLUMN_SCHEMA_CODE = "code"
        const val COLUMN_SCHEMA_WIDTH = "width"
        const val COLUMN_SCHEMA_HEIGHT = "height"
        const val COLUMN_WAS_DISMISSED = "wasDismissed"

        //content
        const val COLUMN_INAPP_LAYOUT = "layout"
        const val COLUMN_INAPP_ACTION = "action"
        const val COLUMN_INAPP_CUSTOM_DATA = "customData"
        const val COLUMN_INAPP_FILTERS = "filters"
        const val COLUMN_NAME = "name"

        /**
         * These two names use snake_case, unlike every other column, so any literal SQL must spell
         * them exactly.
         */
        const val COLUMN_CREATED_AT = "created_at"
        const val COLUMN_UPDATED_AT = "updated_at"

        /**
         * Holds the same 25 names in the same order as the CREATE statement. Used as a query
         * projection, cursor indexes follow this order: COLUMN_INAPP_ID is index 0, COLUMN_VERSION
         * is 15 and COLUMN_NAME is 24.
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
         * IF NOT EXISTS makes a rerun a no-op that neither fails nor clears rows, and it never
         * adds columns to a table that already exists. SQLite gives the non-standard type name
         * NUMBER NUMERIC affinity. There is no primary key or unique constraint, so nothing here
         * stops duplicate inAppId rows.
         */
        const val INAPP_TABLE_CREATE = """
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
