/*
 * Builds the query for the application listing call, choosing the platform parameter from the
 * stored harmony flag.
 */
package com.oblazo.android.push.api.requests;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.utils.PreferenceUtils;

public class ApplicationRequest extends BaseRequest {

    /**
     * @param context context
     */
    public ApplicationRequest(Context context) {
        super(context);
    }

    /**
     * API METHODS
     */

    public ApplicationRequest getApplicationRequest() {
        // params is replaced, not appended, so repeated calls never stack platform pairs.
        if(PreferenceUtils.getHarmonyEnabled(context)) {
            params = "platform=harmony";
        } else {
            params = "platform=android";
        }

        return this;
    }
}
