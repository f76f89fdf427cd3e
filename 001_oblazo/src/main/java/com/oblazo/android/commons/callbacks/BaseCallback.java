package com.oblazo.android.commons.callbacks;

import org.json.JSONObject;

/**
 * Callback for a request that ends either with a JSON response or with an Error.
 */
public abstract class BaseCallback {

    public abstract void onSuccess(JSONObject pushResponse);

    /**
     * Subclasses receive exactly one of the two callbacks for each request.
     */
    public abstract void onFail(com.oblazo.android.commons.models.Error error);
}
