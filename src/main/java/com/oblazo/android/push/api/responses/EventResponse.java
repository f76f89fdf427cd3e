/*
 * Passes an event API reply to the optional callback. A status from 200 to 299 sends the data to
 * onSuccess, and anything else goes to onFail with an error built from the status and message.
 */
package com.oblazo.android.push.api.responses;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oblazo.android.commons.api.responses.BaseResponse;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.utils.ErrorUtils;

import org.json.JSONObject;

public class EventResponse extends BaseResponse {

    public EventResponse(@NonNull Context context, BaseCallback callback) {
        super(context, callback);
    }

    @Override
    public void processData(int statusCode, String message, JSONObject data) {
        super.processData(statusCode, message, data);
        // Because this is a range check, 201 or 204 also count as success.
        if (this.statusCode >= 200 && this.statusCode < 300) {
            if (null != callback) {
                callback.onSuccess(this.data);
            }
        } else {
            if (null != callback) {
                callback.onFail(ErrorUtils.INSTANCE.showError(this.statusCode,this.message));
            }
        }
    }
}
