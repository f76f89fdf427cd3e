package com.oblazo.android.push.utils

import com.oblazo.android.push.models.PushErrorCode
import com.oblazo.android.push.models.PushErrorMessage
import com.oblazo.android.push.models.PushErrorModel

/**
 * Object con las utilidades para los errores del módulo push
 */
object PushErrorUtils {

    /**
     * Método para recuperar el [PushErrorModel] a partir de un [PushErrorCode]
     *
     * @param errorCode [PushErrorCode].
     */
    fun showError(errorCode: PushErrorCode, messageDescription:String?): PushErrorModel {

        // Requires PushErrorCode and PushErrorMessage to list entries in the same order, since
        // messages are picked by ordinal.
        return PushErrorModel(PushErrorCode.values()[errorCode.ordinal],
            PushErrorMessage.values()[errorCode.ordinal], messageDescription)
    }

    /**
     * Método para recuperar el [PushErrorModel] a partir del código numérico.
     *
     * @param errorId Código numérico del error
     */
    fun showError(errorId: Int?, messageDescription:String?): PushErrorModel {
        // An unmatched or null errorId falls back to the first entry; repeated ids resolve to the
        // last match.
        var error = 0

        PushErrorCode.values().forEach {
            if ((it.errorId) == errorId) {
                error = it.ordinal
            }
        }
        return PushErrorModel(PushErrorCode.values()[error], PushErrorMessage.values()[error], messageDescription)
    }
}
