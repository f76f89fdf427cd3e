package com.oblazo.android.commons.callbacks;

import com.oblazo.android.commons.models.ErrorModel;

import org.json.JSONObject;

/**
 * Callback for a request that ends either with a JSON response or with an ErrorModel.
 */
public abstract class BaseCallback {

    public abstract void onSuccess(JSONObject pushResponse);

    /**
     * Subclasses receive exactly one of the two callbacks for each request.
     */
    public abstract void onFail(ErrorModel errorModel);

    /**
     * Flat form of an error (id, message, description); subclasses that report it override this.
     */
    public void onError(int errorId, String errorMessage, String descriptionMessage) {
    }
}
