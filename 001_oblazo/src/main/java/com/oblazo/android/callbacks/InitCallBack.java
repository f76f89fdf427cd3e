/*
 * Receives initialization outcomes and writes them to the log, building each Log entry with the
 * stored context.
 */
package com.oblazo.android.callbacks;

import android.content.Context;

import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.models.Device;
import com.oblazo.android.models.Permission;

public class InitCallBack {
    private static final String TAG = "[IND]initCallBack";

    private Context context;

    public InitCallBack(Context context) {
        this.context = context;
    }

    /**
     * Logs the code and message, then forwards only the message to the String overload. That
     * overload is empty here, so a subclass that overrides it receives the message after the
     * logging.
     */
    public void onErrorInitialized(com.oblazo.android.commons.models.Error error) {
        new Log(TAG, context).e(error.getErrorCode() + ": " + error.getErrorMessage()).writeLog();
        onErrorInitialized(error.getErrorMessage());
    }

    public void onErrorInitialized(String error) {
    }

    public void onNewUserRegistered(Device deviceId) {
        new Log(TAG, context).d("onNewUserRegistered: " + deviceId.getDeviceId()).writeLog();
    }

    public void onOblazoInitialized(Permission permission[], Device deviceId) {
        // Nothing is logged when context is null. Otherwise permission must hold at least two
        // entries, or the indexing below throws.
        if (context != null) {
            Log log = new Log(TAG, context);
            log.d("Device: " + deviceId.getDeviceId()).writeLog();
            log.d("" + permission[0]).writeLog();
            log.d("" + permission[1]).writeLog();
        }
    }

}
