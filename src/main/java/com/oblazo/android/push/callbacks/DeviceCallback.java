/*
 * Gives app code the device as a typed object. The raw JSON success data is wrapped in a Device
 * built with the stored context. A push error model is split into the error id, message and
 * description that onError takes.
 */
package com.oblazo.android.push.callbacks;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.push.models.Device;
import com.oblazo.android.push.models.PushErrorModel;

import org.json.JSONObject;

/**
 * Generic abstract class to return device response to app developer
 */
public abstract class DeviceCallback extends BaseCallback {

    /**
     * Used only to build the Device in onSuccess(JSONObject).
     */
    private Context context;

    public DeviceCallback(@NonNull Context context) {
        super();
        this.context = context;
    }


    public abstract void onSuccess(Device device);

    @Override
    public void onSuccess(JSONObject data) {
        onSuccess(new Device(context, data));
    }

    @Override
    public void onError(int errorId, String errorMessage, String descriptionMessage) {
        super.onError(errorId, errorMessage, descriptionMessage);
    }

    public void showError(PushErrorModel errorModel) {
        onError(errorModel.getErrorCode().getErrorId(), errorModel.getErrorMessage().getErrorMessage(), errorModel.getDescriptionMessage());
    }
}
