package com.oblazo.android.push.callbacks;

import android.content.Context;

import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.push.models.Device;
import com.oblazo.android.push.models.Permission;
import com.oblazo.android.push.models.PushErrorModel;

/**
 * Callback offered to the developer
 * in order to know the result of the service initialization
 */
public class InitCallBack {

    private static final String TAG = "[IND]initCallBack";
    private Context context;

    public InitCallBack(Context context) {
        this.context = context;
    }

    /**
     * When there is an error this is executed
     *
     * @param error ErrorModel
     */
    public void onErrorInitialized(ErrorModel error) {
        // Logs first, then passes the values to the three-argument overload. That overload is
        // empty by default, so nothing else happens unless a subclass overrides it.
        new Log(TAG, context).e(error.getErrorCode() + ": " + error.getErrorMessage()).writeLog();
        onErrorInitialized(error.getErrorCode().getErrorId(), error.getErrorMessage().getErrorMessage(),error.getDescriptionMessage());
    }

    /**
     * This method is called whenever there is an error in the device request
     *
     * @param error
     */
    public void showError(PushErrorModel error) {
        // Unlike onErrorInitialized(ErrorModel), this path writes no log before delegating.
        onErrorInitialized(error.getErrorCode().getErrorId(), error.getErrorMessage().getErrorMessage(), error.getDescriptionMessage());
    }

    /**
     * Any error that happens during initialization
     *
     * @param errorId
     * @param errorMessage
     * @param descriptionMessage
     */
    public void onErrorInitialized(int errorId, String errorMessage, String descriptionMessage) {
    }

    /**
     * When there is a new user registration
     *
     * @param device
     */
    public void onNewUserRegistered(Device device) {
        // Unlike onOblazoInitialized, there is no null check on context here.
        new Log(TAG, context).d("onNewUserRegistered: " + device.getDeviceId()).writeLog();
    }

    /**
     * When all services are ok:
     * Push Notification
     * Geo-location
     * Device ID
     *
     * @param permissions
     * @param device
     */
    public void onOblazoInitialized(Permission[] permissions, Device device) {
        // Logging is skipped when the callback was built with a null context.
        if (null != context) {
            Log log = new Log(TAG, context);
            log.d("Device: " + device.getDeviceId()).writeLog();
            // Requires at least two entries. Permission.getPermissions puts push at index 0 and
            // location at index 1, and fewer entries throw ArrayIndexOutOfBoundsException.
            log.d("" + permissions[0]).writeLog();
            log.d("" + permissions[1]).writeLog();
        }
    }

}
