/*
 * Adapts the generic JSON success callback to a typed one: the response data given to onSuccess is
 * wrapped in a new Application and passed to the abstract overload that subclasses implement.
 */
package com.oblazo.android.push.callbacks;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.push.models.Application;

import org.json.JSONObject;

/**
 * Callback that returns the application configuration
 */
public abstract class ApplicationCallback extends BaseCallback {

    public ApplicationCallback(@NonNull Context context) {
        super();
    }

    public abstract void onSuccess(Application application);

    @Override
    public void onSuccess(JSONObject data) {
        onSuccess(new Application(data));
    }
}
