/*
 * Wraps InApp.getPropertiesFromJson in a static helper, returning its string unchanged; any
 * JSONException from that call passes straight to the caller.
 */
package com.oblazo.android.inapp.Utils;

import com.oblazo.android.inapp.models.InApp;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppUtilContentURL {

    /**
     * Returns null for null input instead of delegating.
     */
    public static String getContentURLFromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            return InApp.getPropertiesFromJson(jsonObject);
        }
        return null;
    }
}
