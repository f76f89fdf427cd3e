package com.oblazo.android.inapp.Utils

import com.oblazo.android.inapp.models.InAppErrorCode
import com.oblazo.android.inapp.models.InAppErrorMessage
import com.oblazo.android.inapp.models.InAppErrorModel

object InAppErrorUtils {
  // **** Components ****
  /**
   * Build a InAppErrorModel
   * @param errorCode InAppErrorCode Enum with information to build the model
   * @param messageDescription String Description to communicate
   * @return InAppErrorModel Model created
   */
  fun showError(errorCode: InAppErrorCode, messageDescription: String?): InAppErrorModel {
    // Indexing InAppErrorMessage by the code's ordinal assumes both enums declare their entries in
    // the same order.
    return InAppErrorModel(
      InAppErrorCode.values()[errorCode.ordinal],
      InAppErrorMessage.values()[errorCode.ordinal], messageDescription
    )
  }

  /**
   * Build a InAppErrorModel from an error id, using the first error code when no code has that id
   * @param errorId Int? Id of the error code
   * @param messageDescription String Description to communicate
   * @return InAppErrorModel Model created
   */
  fun showError(errorId: Int?, messageDescription: String?): InAppErrorModel {
    // Index 0, the first code, is kept when errorId is null or matches no code. The loop does not
    // break, so if two codes share an id the last one wins.
    var errorCodeEnum = 0
    for (error in InAppErrorCode.values()) {
      if (error.errorId == errorId)
        errorCodeEnum = error.ordinal
    }
    return InAppErrorModel(
      InAppErrorCode.values()[errorCodeEnum],
      InAppErrorMessage.values()[errorCodeEnum], messageDescription
    )
  }
}
