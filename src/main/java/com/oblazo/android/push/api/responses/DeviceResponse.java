/*
 * Handles a device API reply. On any status from 200 to 299 it reads the device id from the
 * returned data and stores it in core preferences if it passes the format check. It then hands the
 * data to the callback. Any other status goes to onFail.
 */
package com.oblazo.android.push.api.responses;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oblazo.android.commons.api.responses.BaseResponse;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.push.models.Device;
import com.oblazo.android.push.utils.PushValidations;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device response parser
 */
public class DeviceResponse extends BaseResponse {

    public DeviceResponse(@NonNull Context context) {
        this(context, null);
    }
    public DeviceResponse(@NonNull Context context, BaseCallback callback) {
        super(context,callback);
    }

    @Override
    public void processData(int statusCode, String message, JSONObject data) {
        super.processData(statusCode, message, data);
        if (this.statusCode >= 200 && this.statusCode < 300) {
            try {
                // A JSONException while reading the id is only printed, so the callback still gets
                // onSuccess. An id that fails the format check is skipped and the stored id stays
                // as it was.
                String deviceId=Device.Companion.getDeviceIdFromJson(this.data);
                if (PushValidations.isDeviceIdFormat(deviceId)) {
                    CorePreferenceUtils.setDeviceId(context, deviceId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(null!=callback){
                callback.onSuccess(this.data);
            }
        } else {
            if(null!=callback){
                callback.onFail(ErrorUtils.INSTANCE.showError(this.statusCode, this.message));
            }
        }
    }
}
