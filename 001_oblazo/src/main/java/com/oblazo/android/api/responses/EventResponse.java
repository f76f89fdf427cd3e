/*
 * Maps an API reply to the callback. Any 2xx status passes the data to onSuccess, and other
 * statuses pass an error built from the status and message to onFail; a null callback silences
 * both.
 */
package com.oblazo.android.api.responses;

import android.content.Context;

import com.oblazo.android.commons.api.responses.BaseResponse;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.utils.ErrorUtils;

import org.json.JSONObject;

public class EventResponse extends BaseResponse {
    public EventResponse(Context context, BaseCallback callback) {
        super(context, callback);
    }

    @Override
    public void processData(int statusCode, String message, JSONObject data) {
        super.processData(statusCode, message, data);
        // The range check means 204 succeeds and 301 fails.
        if (this.statusCode >= 200 && this.statusCode < 300) {
            if (callback != null) {
                callback.onSuccess(this.data);
            }
        } else if (callback != null) {
            callback.onFail(ErrorUtils.INSTANCE.apiError(this.statusCode, this.message));
        }
    }
}
