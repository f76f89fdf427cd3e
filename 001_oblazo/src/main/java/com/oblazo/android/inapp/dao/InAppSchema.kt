/*
 * Defines the SQLite table and column names for stored in-app messages, the CREATE TABLE statement
 * built from them, and the column array passed to queries as a projection. INAPP_TABLE_CREATE
 * interpolates the constants at compile time, so renaming a constant changes the DDL and the
 * projection together. A cursor from a query with INAPP_COLUMNS orders its columns by that array,
 * not by the table's declaration order, so index-based reads must follow the array.
 */
package com.oblazo.android.inapp.dao

/**
 * The constants live in the companion, so callers use them as InAppSchema.INAPP_TABLE without
 * implementing the interface.
 */
interface InAppSchema {

    companion object {
        /* INAPPS */
        const val INAPP_TABLE = "inApp"
        /**
         * Declared NUMBER with no PRIMARY KEY or UNIQUE constraint, so the table itself accepts
         * several rows with the same inAppId.
         */
        const val COLUMN_INAPP_ID = "inAppId"
        /**
         * These timestamps and renewalTime, createdTime and expiredTime are TEXT columns, so
         * SQLite stores and compares them as strings, not numbers.
         */
        const val COLUMN_CREATED_AT = "created_at"
        const val COLUMN_UPDATED_AT = "updated_at"
        const val COLUMN_LAST_VERSION_ID = "lastVersionId"
        const val COLUMN_SHOW_ONCE = "showOnce"
        const val COLUMN_RENEWAL_TIME = "renewalTime"
        const val COLUMN_CREATED_TIME = "createdTime"
        const val COLUMN_EXPIRED_TIME = "expiredTime"
        const val COLUMN_VERSION = "version"
        /**
         * The NUMBER columns get SQLite's NUMERIC affinity, which turns numeric-looking text into
         * integers on insert, so counters read back with getInt or getLong.
         */
        const val COLUMN_INAPP_SHOW_TIMES_SHOWED = "timesShowed"
        const val COLUMN_INAPP_SHOW_TIMES_CLICKED = "timesClicked"

        //PROPERTIES
        const val COLUMN_PROPERTIES_CONTENT_URL = "contentUrl"
        const val COLUMN_PROPERTIES_SHOWTIME = "showTime"
        const val COLUMN_PROPERTIES_NUMBER_OF_SHOWS = "numberOfShows"
        const val COLUMN_PROPERTIES_NUMBER_OF_CLICKS = "numberOfClicks"
        const val COLUMN_PROPERTIES_DISMISS_FOREVER = "dismissForever"

        //SCHEMA
        const val COLUMN_SCHEMA_CODE = "code"
        const val COLUMN_SCHEMA_WIDTH = "width"
        const val COLUMN_SCHEMA_HEIGHT = "height"
        /**
         * SQLite has no boolean type, so flags such as showOnce, dismissForever and wasDismissed
         * are stored as numbers.
         */
        const val COLUMN_WAS_DISMISSED = "wasDismissed"
        const val COLUMN_INAPP_LAYOUT = "layout"
        const val COLUMN_INAPP_ACTION = "action"
        const val COLUMN_INAPP_CUSTOM_DATA = "customData"
        const val COLUMN_INAPP_FILTERS = "filters"
        /**
         * COLUMN_NAME is last in both INAPP_TABLE_CREATE and INAPP_COLUMNS; a new column must be
         * added to the DDL string and, to be read back, to the array.
         */
        const val COLUMN_NAME = "name"

        /*sentence for creation InApps table*/
        const val INAPP_TABLE_CREATE = "\n" +
                "           CREATE TABLE IF NOT EXISTS\n" +
                "            $INAPP_TABLE (\n" +
                "                $COLUMN_INAPP_ID NUMBER,\n" +
                "                $COLUMN_CREATED_AT TEXT,\n" +
                "                $COLUMN_UPDATED_AT TEXT,\n" +
                "                $COLUMN_LAST_VERSION_ID NUMBER,\n" +
                "                $COLUMN_SHOW_ONCE NUMBER,\n" +
                "                $COLUMN_RENEWAL_TIME TEXT,\n" +
                "                $COLUMN_CREATED_TIME TEXT,\n" +
                "                $COLUMN_EXPIRED_TIME TEXT,\n" +
                "                $COLUMN_INAPP_SHOW_TIMES_SHOWED NUMBER,\n" +
                "                $COLUMN_INAPP_SHOW_TIMES_CLICKED NUMBER,\n" +
                "                $COLUMN_PROPERTIES_CONTENT_URL TEXT,\n" +
                "                $COLUMN_PROPERTIES_SHOWTIME NUMBER,\n" +
                "                $COLUMN_PROPERTIES_NUMBER_OF_SHOWS NUMBER,\n" +
                "                $COLUMN_PROPERTIES_NUMBER_OF_CLICKS NUMBER,\n" +
                "                $COLUMN_PROPERTIES_DISMISS_FOREVER NUMBER,\n" +
                "                $COLUMN_VERSION NUMBER,\n" +
                "                $COLUMN_SCHEMA_CODE TEXT,\n" +
                "                $COLUMN_SCHEMA_WIDTH NUMBER,\n" +
                "                $COLUMN_SCHEMA_HEIGHT NUMBER,\n" +
                "                $COLUMN_WAS_DISMISSED NUMBER,\n" +
                "                $COLUMN_INAPP_LAYOUT TEXT,\n" +
                "                $COLUMN_INAPP_ACTION TEXT,\n" +
                "                $COLUMN_INAPP_CUSTOM_DATA TEXT,\n" +
                "                $COLUMN_INAPP_FILTERS TEXT,\n" +
                "                $COLUMN_NAME TEXT\n" +
                "            )\n" +
                "            "

        /* For query */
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
    }
}
