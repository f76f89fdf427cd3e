/*
 * Persistence contract for in-app records, implemented by InAppDao over SQLite. Boolean results
 * report whether any row changed, and Int results give the number of rows affected.
 */
package com.oblazo.android.inapp.dao

import com.oblazo.android.inapp.models.InApp

interface IInAppDao {
    fun fetchInApp(): InApp?
    fun fetchAllInApp(): List<InApp>
    fun addNewInApp(inApp: InApp): Boolean
    fun deleteInApp(inApp: InApp?): Boolean
    fun deleteInAppIfOldVersion(inApp: InApp?): Boolean
    fun deleteInAppDatabase(): Int
    fun updateInAppField(inApp: InApp): Int
    fun searchInApp(code: String): InApp?
    fun searchInAppWithInAppId(id: Int): InApp?
}
