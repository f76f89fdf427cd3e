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
        return ErrorModel(ErrorCode.values()[errorCode.ordinal], ErrorMessage.values()[errorCode.ordinal], messageDescription )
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
        return ErrorModel(ErrorCode.values()[position], ErrorMessage.values()[position], messageDescription)
    }


}
