package com.oblazo.android.hms.utils

import com.oblazo.android.hms.models.HMSErrorCode
import com.oblazo.android.hms.models.HMSErrorMessage
import com.oblazo.android.hms.models.HMSErrorModel

/**
 * Clase de Utilidad de errores
 */
internal object HMSErrorUtils {

    /**
     * @function showError: Generar un Error
     * @param errorCode: Tipo de Error
     * @param messageDescription: String de petición
     */
    fun showError(errorCode: HMSErrorCode, messageDescription: String?): HMSErrorModel {
        // The message is looked up by the code's ordinal, so HMSErrorCode and HMSErrorMessage must
        // declare their entries in the same order.
        return HMSErrorModel(HMSErrorCode.values()[errorCode.ordinal], HMSErrorMessage.values()[errorCode.ordinal], messageDescription)
    }

    /**
     * @function showError: Obtener un error de un errorCode
     * @param errorId: Id de el Error
     * @param messageDescription: String de petición
     */
    fun showError(errorId: Int?, messageDescription: String?): HMSErrorModel {

        // A null or unknown errorId falls back to ordinal 0, the first code. If several codes
        // share the same id, the last match wins.
        var ordinalError = 0
        for (error in HMSErrorCode.values()) {
            if (error.errorId == errorId) {
                ordinalError = error.ordinal
            }
        }
        return HMSErrorModel(HMSErrorCode.values()[ordinalError], HMSErrorMessage.values()[ordinalError], messageDescription)
    }
}
