package com.oblazo.android.callbacks;

import android.content.Context;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.models.Device;

import org.json.JSONObject;

/**
 * Default DeviceCallback.
 *
 * Callback that turns a response into a device.
 */
public abstract class DeviceCallback extends BaseCallback {

    /**
     * Context.
     */
    private Context context;

    /**
     * Constructor with parameters.
     *
     * @param context Context.
     */
    public DeviceCallback(Context context) {
        this.context = context;
    }

    /**
     * Success execution.
     *
     * @param responseObject Execution result.
     */
    @Override
    public void onSuccess(JSONObject responseObject) {
        // Builds the Device from the raw response with the context given at construction, then
        // passes it to the abstract overload. Subclasses receive only the Device.
        onSuccess(new Device(context, responseObject));
    }

    /**
     * Success execution.
     *
     * @param device Device built from the execution result.
     */
    public abstract void onSuccess(Device device);
}
