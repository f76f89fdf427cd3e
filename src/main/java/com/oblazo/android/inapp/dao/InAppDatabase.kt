/*
 * Opens the in-app SQLite database through DatabaseHelper and builds an InAppDao on its writable
 * connection; mInAppDao stays null until open() gets a non-null database, and close() closes the
 * helper.
 */
package com.oblazo.android.inapp.dao

import android.content.Context
import android.database.sqlite.SQLiteOpenHelper

class InAppDatabase(val context: Context) {

    private var mDbHelper: SQLiteOpenHelper? = null

    fun open(): InAppDatabase {
        mDbHelper = DatabaseHelper(context)
        val db = (mDbHelper as DatabaseHelper).writableDatabase
        if (db != null) {
            mInAppDao = InAppDao(context, db)
        }
        return this
    }

    fun close() {
        mDbHelper?.close()
    }

    companion object {
        const val TAG = "InAppDatabase"
        const val DATABASE_NAME = "inAppDatabase.db"
        const val DATABASE_VERSION = 2
    }

    var mInAppDao: InAppDao? = null
}
