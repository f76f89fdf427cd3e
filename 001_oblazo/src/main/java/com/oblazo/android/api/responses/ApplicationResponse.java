/*
 * Turns an API reply into a callback outcome once the base class has processed it. Status 200
 * passes the data to onSuccess; any other status passes an error built from the status and message
 * to onFail.
 */
package com.oblazo.android.api.responses;

import android.content.Context;

import com.oblazo.android.commons.api.responses.BaseResponse;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.utils.ErrorUtils;

import org.json.JSONObject;

public class ApplicationResponse extends BaseResponse {
    public ApplicationResponse(Context context) {
        this(context, null);
    }

    public ApplicationResponse(Context context, BaseCallback callback) {
        super(context, callback);
    }

    @Override
    public void processData(int statusCode, String message, JSONObject data) {
        super.processData(statusCode, message, data);
        if (callback != null) {
            // Only exactly 200 counts, not the whole 2xx range, so a 201 or 204 reply goes to
            // onFail.
            if (this.statusCode == 200) {
                callback.onSuccess(this.data);
            } else {
                callback.onFail(ErrorUtils.INSTANCE.apiError(this.statusCode, this.message));
            }
        }
    }
}
