package com.oblazo.android.push.callbacks

import android.content.Context
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.push.models.PushErrorModel
import org.json.JSONObject

/**
 * Callback that return result or error in the event calls
 */
abstract class EventCallback(val context: Context) : BaseCallback() {
  /**
   * Override method to manage successful data result
   */
  abstract fun onSuccess()
  
  /**
   * Override method to manage error result
   */
  abstract fun onError(errorModel: ErrorModel)
  
  /**
   * It parse the success calls
   * @param json JSONObject with success data response
   */
  override fun onSuccess(json: JSONObject?) {
    // The response body is discarded, so subclasses learn only that the call succeeded.
    onSuccess()
  }
  
  /**
   * It parse the error calls
   * @param errorModel ErrorModel with error response from the SDK
   */
  override fun onFail(errorModel: ErrorModel) {
    // Hands the SDK error unchanged to the subclass's onError.
    onError(errorModel)
  }

  /**
   * Pass the push error on to onError
   * @param pushErrorModel Error to report
   */
  open fun showError(pushErrorModel: PushErrorModel) {
    // errorId must be set. The !! throws NullPointerException when the error code carries no id.
    onError(pushErrorModel.errorCode.errorId!!, pushErrorModel.errorMessage.errorMessage, pushErrorModel.descriptionMessage)
  }
}
