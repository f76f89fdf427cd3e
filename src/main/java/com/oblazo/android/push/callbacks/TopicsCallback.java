/*
 * Turns JSON success data into a Topic array with Topic.topicArrayFromJson for the abstract typed
 * onSuccess, and reports push errors through the same callback.
 */
package com.oblazo.android.push.callbacks;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.push.models.PushErrorModel;
import com.oblazo.android.push.models.Topic;

import org.json.JSONObject;

/**
 * Callback that returns the topics of the device
 */
public abstract class TopicsCallback extends BaseCallback {

    public abstract void onSuccess(Topic[] topics);

    @Override
    public void onSuccess(JSONObject data) {
        onSuccess(Topic.topicArrayFromJson(data));
    }

    public void showError(PushErrorModel errorModel) {
        // Unpacks the error model into its numeric id, its message text and its description, the
        // three values this onError call takes.
        onError(errorModel.getErrorCode().getErrorId(), errorModel.getErrorMessage().getErrorMessage(), errorModel.getDescriptionMessage());
    }
}
