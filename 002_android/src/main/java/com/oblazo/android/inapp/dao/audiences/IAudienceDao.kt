package com.oblazo.android.inapp.dao.audiences

import com.oblazo.android.inapp.models.InAppAudience

internal interface IAudienceDao {

    /**
     * Obtiene las audiencias de la base de datos
     */
    fun fetchAudience(): InAppAudience?

    /**
     * Salva las audiencias en la base de datos
     */
    fun saveAudiences(audience: InAppAudience): Boolean

    /**
     * Returns the stored model, or null when no row exists.
     */
    fun getAudiences(): InAppAudience?
}
