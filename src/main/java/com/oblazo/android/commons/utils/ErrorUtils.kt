package com.oblazo.android.commons.utils

import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.models.ErrorMessage
import com.oblazo.android.commons.models.ErrorModel

/**
 * Class to show or print errors
 *
 */
object ErrorUtils {

    /**
     * Show Errors
     * @param errorCode ErrorCode
     * @param messageDescription String
     * @return ErrorModel
     */
    fun showError(errorCode: ErrorCode, messageDescription: String?): ErrorModel{
        return ErrorModel(errorCode, ErrorMessage.valueOf(errorCode.name), messageDescription)
    }

    /**
     * Show Errors
     * @param errorId number
     * @param messageDescription String
     * @return ErrorModel
     */

    fun showError(errorId: Int?, messageDescription: String?): ErrorModel{
        var position =0
        for (ind in ErrorCode.values().indices){
            if(ErrorCode.values()[ind].errorId==errorId){
                position = ErrorCode.values()[ind].ordinal
            }
        }
        return showError(ErrorCode.values()[position], messageDescription)
    }

    /**
     * Push error: the PUSH_ code whose id is the greatest lower bound of [errorId], else GENERAL_ERROR
     * @param errorId number
     * @param messageDescription String
     * @return ErrorModel
     */
    fun pushError(errorId: Int, messageDescription: String?): ErrorModel = rangeError("PUSH_", errorId, messageDescription)

    /**
     * InApp error: the INAPP_ code whose id is the greatest lower bound of [errorId], else GENERAL_ERROR
     * @param errorId number
     * @param messageDescription String
     * @return ErrorModel
     */
    fun inappError(errorId: Int, messageDescription: String?): ErrorModel = rangeError("INAPP_", errorId, messageDescription)

    private fun rangeError(prefix: String, errorId: Int, messageDescription: String?): ErrorModel {
        val code = ErrorCode.values().filter { it.name.startsWith(prefix) && it.errorId <= errorId }
            .maxByOrNull { it.errorId } ?: ErrorCode.GENERAL_ERROR
        return showError(code, messageDescription)
    }
}
