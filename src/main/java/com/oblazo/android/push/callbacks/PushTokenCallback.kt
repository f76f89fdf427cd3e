package com.oblazo.android.push.callbacks

import com.oblazo.android.push.models.PushErrorModel

/**
 * Returns the push token
 *
 */
abstract class PushTokenCallback {
  /**
   * When the token is generated
   * @param token A string that represent the token
   */
  abstract fun onSuccess(token : String?)
  
  /**
   * When the token can't be generated
   * @param pushErrorModel An object with the info about the error
   */
  abstract fun onError(pushErrorModel: PushErrorModel)
}
