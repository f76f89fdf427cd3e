/*
 * Wraps DatabaseHelper: open() builds it and an InAppDao over its writable database, so mInAppDao
 * is usable only after open(), and close() releases the helper.
 */
package com.oblazo.android.inapp.dao

import android.content.Context

class InAppDatabase(val context: Context) {

    companion object {
        const val TAG = "InAppDatabase"
        const val DATABASE_NAME = "inAppDatabase.db"
        const val DATABASE_VERSION = 2
    }

    private var mDbHelper: DatabaseHelper? = null

    var mInAppDao: InAppDao? = null

    fun open(): InAppDatabase {
        mDbHelper = DatabaseHelper(context)

        val database = mDbHelper?.writableDatabase
        // If no writable database comes back, mInAppDao keeps its previous value, which is null on
        // a first call.
        if (database != null) {
            mInAppDao = InAppDao(context, database)
        }

        return this
    }

    fun close() {
        mDbHelper?.close()
    }

}
