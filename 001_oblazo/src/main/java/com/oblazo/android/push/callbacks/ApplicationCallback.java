package com.oblazo.android.push.callbacks;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.push.models.Application;

import org.json.JSONObject;

/**
 * Callback that returns the application configuration
 */
public abstract class ApplicationCallback extends BaseCallback {

    private static final String TAG = "[IND]ApplicationCallback";
    private final Context context;

    public ApplicationCallback(@NonNull Context context) {
        super();
        this.context = context;
    }

    public abstract void onSuccess(Application application);

    @Override
    public void onSuccess(JSONObject data) {
        onSuccess(new Application(data));
    }

    @Override
    public void onFail(ErrorModel errorModel) {
        new Log(TAG, context).e(errorModel).writeLog();
    }
}
