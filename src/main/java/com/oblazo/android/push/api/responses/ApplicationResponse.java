/*
 * Passes an application API reply to the optional callback. The base class handles the status,
 * message and data first. A 200 status sends the data to onSuccess, and any other status sends an
 * error built from the status and message to onFail.
 */
package com.oblazo.android.push.api.responses;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oblazo.android.commons.api.responses.BaseResponse;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.utils.ErrorUtils;

import org.json.JSONObject;

/**
 * Application response parser
 */
public class ApplicationResponse extends BaseResponse {

    public ApplicationResponse(@NonNull Context context) {
        this(context, null);
    }

    public ApplicationResponse(@NonNull Context context, BaseCallback callback) {
        super(context, callback);
    }

    @Override
    public void processData(int statusCode, String message, JSONObject data) {
        super.processData(statusCode, message, data);
        if (null != callback) {
            // Only exactly 200 counts as success here, so a 201 or 204 reply goes to onFail.
            if (this.statusCode == 200) {
                callback.onSuccess(this.data);
            } else {
                callback.onFail(ErrorUtils.INSTANCE.showError(this.statusCode, this.message));
            }
        }
    }

}
