package com.oblazo.android.inapp.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

abstract class DbContentProvider<T> {

    /**
     * Every operation below runs on whatever database mDb holds at call time.
     */
    var mDb: SQLiteDatabase

    constructor(mDb: SQLiteDatabase) {
        this.mDb = mDb
    }

    /**
     * Delete one or many register according to the conditioning attributes
     *
     * @param tableName     The table name to delete
     * @param selection     The selection to where statement
     * @param selectionArgs The selection args
     * @return The number of rows affected
     */
    fun delete(
        tableName: String,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        // A null selection deletes every row in the table.
        return mDb.delete(tableName, selection, selectionArgs)
    }

    /**
     * Insert a new data into a table
     *
     * @param tableName The table name to insert
     * @param values    The values to insert
     * @return A row id value
     */
    fun insert(
        tableName: String,
        values: ContentValues
    ): Long {
        // Returns -1 when the row cannot be inserted. The null column hack means empty
        // ContentValues cannot be inserted.
        return mDb.insert(tableName, null, values)
    }

    fun query(
        tableName: String,
        columns: Array<String>
    ): Cursor {
        // No selection and no ordering: returns every row in whatever order SQLite gives. The
        // caller must close the Cursor.
        return mDb.query(tableName, columns, null, null, null, null, null)
    }

    /**
     * Query method
     * @param tableName        The table name
     * @param columns       The columns to query
     * @param selection     The selection conditions
     * @param selectionArgs The selection arguments
     * @param groupBy       The group by conditions
     * @param having        The having conditions
     * @param limit         Passed as the order by clause
     * @return A cursor with all the data queried
     */
    fun query(
        tableName: String,
        columns: Array<String>,
        selection: String,
        selectionArgs: Array<String>?,
        groupBy: String?, having: String?,
        limit: String?
    ): Cursor {
        return mDb.query(
            tableName,
            columns,
            selection,
            selectionArgs,
            groupBy,
            having,
            limit
        )
    }

    /**
     * Update or one or many records
     *
     * @param tableName     The table name to modify
     * @param values        The values to insert
     * @param selection     The selection to where statement
     * @param selectionArgs The selection arguments
     * @return The number of rows affected
     */
    fun update(
        tableName: String,
        values: ContentValues,
        selection: String,
        selectionArgs: Array<String>?
    ): Int {
        // Only the rows matched by selection are changed; selection cannot be null here.
        return mDb.update(tableName, values, selection, selectionArgs)
    }

    /**
     * May return null; callers must handle that case.
     */
    protected abstract fun cursorToEntity(cursor: Cursor): T?

    fun rawQuery(sql: String, selectionArgs: Array<String>): Cursor {
        // selectionArgs binds in order to the ? placeholders in sql. Pass an empty array when
        // there are none, because null is not accepted.
        return mDb.rawQuery(sql, selectionArgs)
    }
}
