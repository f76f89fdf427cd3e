package com.oblazo.android.inapp.callbacks;

import android.content.Context;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.inapp.models.InApp;

import org.json.JSONObject;

/**
 * Turns BaseCallback's raw JSON success into a parsed InApp; subclasses must implement
 * onSuccess(InApp) and may override onFail.
 */
public abstract class InAppCallback extends BaseCallback {

    private Context context;
    /**
     * Instantiates a new Inapp callback.
     *
     * @param context the context
     */
    public InAppCallback(final Context context) {
        super();
        this.context = context;
    }

    /**
     * On success.
     *
     * @param inApp the inapp model
     */
    public abstract void onSuccess(InApp inApp);

    /**
     * On fail.
     *
     * @param errorModel the error model
     */
    public void onFail(ErrorModel errorModel) { }

    @Override
    public void onSuccess(JSONObject data) {
        try {
            // Parsing uses the context given at construction; any exception here, including one
            // thrown by the subclass's onSuccess, is only printed and onFail is not called.
            onSuccess(new InApp(context, data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
