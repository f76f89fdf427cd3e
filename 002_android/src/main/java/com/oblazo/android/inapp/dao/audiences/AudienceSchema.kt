/*
 * Names the Audience table, its columns and its create statement for the audience DAO.
 */
package com.oblazo.android.inapp.dao.audiences

internal interface AudienceSchema {

    companion object {
        const val COLUMN_ID = "id"
        const val COLUMN_AUDIENCES = "audiences"
        const val COLUMN_LAST_SYNC = "lastSync"
        const val AUDIENCE_TABLE = "Audience"
        /**
         * The id autoincrements; audiences holds JSON array text from audiencesToString, and
         * neither text column is NOT NULL.
         */
        const val AUDIENCE_TABLE_CREATE = """
            CREATE TABLE IF NOT EXISTS
                $AUDIENCE_TABLE (
                    $COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT,
                    $COLUMN_AUDIENCES TEXT,
                    $COLUMN_LAST_SYNC TEXT
                )
            """
        val AUDIENCE_COLUMNS = arrayOf(COLUMN_ID, COLUMN_AUDIENCES, COLUMN_LAST_SYNC)
    }

}
