/*
 * Routes the outcome of in-app API calls to the supplied callback once BaseResponse.processData
 * has set statusCode, data and message. A 2xx response with a non-empty body goes to onSuccess. A
 * 2xx response whose body is "{}" goes to onError as a missing campaign. Any other status goes to
 * onFail.
 */
package com.oblazo.android.inapp.api.responses;

import android.content.Context;

import com.oblazo.android.commons.api.responses.BaseResponse;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.inapp.callbacks.InAppTopicListCallback;
import com.oblazo.android.inapp.models.InAppErrorCode;
import com.oblazo.android.inapp.models.InAppErrorMessage;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Respuesta de las peticiones de inapp.
 */
public class InAppResponse extends BaseResponse {

    public InAppResponse(Context context, BaseCallback callback) {
        super(context, callback);
    }

    public InAppResponse(Context context, InAppTopicListCallback callback) {
        super(context, callback);
    }

    @Override
    public void processData(int statusCode, String contentType, JSONObject object) {
        super.processData(statusCode, contentType, object);
        if (this.statusCode >= HttpURLConnection.HTTP_OK && this.statusCode < 300) {
            // Only a JSON object with no keys prints as "{}", so a status of 200 with an empty
            // object is treated as no campaign found.
            if (this.data.toString().equals("{}")) {
                if (callback != null) {
                    callback.onError(InAppErrorCode.INAPP_CAMPAIGN_NOT_EXIST.getErrorId(), InAppErrorMessage.INAPP_CAMPAIGN_NOT_EXIST.getErrorMessage(), message);
                }
            } else {
                if (callback != null) {
                    callback.onSuccess(this.data);
                }
            }
        }else {
            if (callback != null) {
                // Any status outside 200–299, such as 404, becomes an error built from the status
                // code and the server message.
                callback.onFail(ErrorUtils.INSTANCE.showError(this.statusCode, this.message));
            }
        }
    }
}
