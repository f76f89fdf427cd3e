/*
 * Handles the reply to a device request. On any 2xx status it reads a device id from the returned
 * data, stores it in preferences when present, and then reports success; other statuses report an
 * API error. The id is stored even when no callback was given.
 */
package com.oblazo.android.api.responses;

import android.content.Context;

import com.oblazo.android.commons.api.responses.BaseResponse;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.models.Device;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceResponse extends BaseResponse {
    public DeviceResponse(Context context) {
        this(context, null);
    }

    public DeviceResponse(Context context, BaseCallback callback) {
        super(context, callback);
    }

    @Override
    public void processData(int statusCode, String message, JSONObject data) {
        super.processData(statusCode, message, data);
        // The 2xx range check means 200 and 204 succeed, while 199 and 300 fail.
        if (this.statusCode >= 200 && this.statusCode < 300) {
            try {
                String deviceId = Device.getDeviceIdFromJson(this.data);
                if (deviceId != null) {
                    PreferenceUtils.setDeviceId(context, deviceId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (callback != null) {
                callback.onSuccess(this.data);
            }
        } else if (callback != null) {
            callback.onFail(ErrorUtils.INSTANCE.apiError(this.statusCode, this.message));
        }
    }
}
