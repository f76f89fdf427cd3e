package com.oblazo.android.inapp.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

class DatabaseHelper(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase?) {
        // The table the schema describes, with every column the DAO reads. IF NOT EXISTS lets
        // onUpgrade call this again after the drop.
        db?.execSQL(InAppSchema.INAPP_TABLE_CREATE)
    }

    /**
     * Any DATABASE_VERSION bump drops the inApp table and recreates it empty; stored rows are not
     * migrated.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        Log.w(
            "InAppDatabase",
            "Upgrading database from version " + oldVersion + " to " + newVersion + " which destroys all old data"
        )

        // With a null db nothing is dropped or recreated.
        db?.run {
            execSQL("DROP TABLE IF EXISTS inApp")
            onCreate(this)
        }
    }

    companion object {
        const val DATABASE_VERSION = 1
        const val DATABASE_NAME = "inAppDatabase.db"
    }
}
