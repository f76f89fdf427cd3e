/*
 * Reports a topic fetch: the topic codes arrive as one String, or an error arrives.
 */
package com.oblazo.android.inapp.callbacks

import com.oblazo.android.inapp.models.InAppErrorModel

abstract class InAppTopicCallback {
    abstract fun onSuccess(topicCodes: String)
    abstract fun onError(error: InAppErrorModel)

}
