/*
 * Contract for persisting InApp records; deletes and adds report a Boolean outcome, while the
 * field update returns an Int.
 */
package com.oblazo.android.inapp.dao

import com.oblazo.android.inapp.models.InApp

interface IInAppDao {

    fun fetchInApp(): InApp?

    fun addNewInApp(inApp: InApp):Boolean

    fun deleteInApp(inApp: InApp?):Boolean

    fun deleteInApp():Boolean

    fun updateInAppField(inApp: InApp):Int

    fun searchInApp(code: String): InApp?
}
