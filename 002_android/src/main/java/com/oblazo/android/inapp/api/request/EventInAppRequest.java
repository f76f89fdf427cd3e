/*
 * Builds the JSON bodies for the in-app print and click events that InAppClient posts. The caller
 * sets the message id, the version and, for clicks, the action id, then calls one builder. The
 * builder writes the body field inherited from BaseRequest and returns the same object for
 * chaining into post. The external id is captured when the request is created, while the device id
 * and platform are read from preferences each time a body is built.
 */
package com.oblazo.android.inapp.api.request;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.utils.CorePreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EventInAppRequest extends BaseRequest {

    private static final String JSON_EXTERNAL_CODE = "externalCode";

    private static final String JSON_DEVICE_ID = "deviceId";

    private static final String JSON_PLATFORM= "platform";

    private static final String JSON_IN_APP_ID = "inAppId";

    private static final String JSON_VERSION_ID = "version";

    private static final String JSON_ACTION_ID = "actionId";

    /**
     * Read once in the constructor, so a later change to the stored external id does not reach an
     * existing request.
     */
    private String externalCode;
    private int inAppId;
    private String clickedButton;
    private int version;
    private int actionId;
    private int lastVersionId;

    private String eventType;

    public EventInAppRequest(Context context) {
        super(context);
        this.externalCode = CorePreferenceUtils.getExternalId(context);
        CorePreferenceUtils.getDeviceId(context);
    }

    public void setInAppId(int inAppId) {
        this.inAppId = inAppId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setClickedButton(String clickedButton) {
        this.clickedButton = clickedButton;
    }

    public void setLastVersionId(int lastVersionId) {
        this.lastVersionId = lastVersionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public EventInAppRequest eventPostInAppPrintRequest () {
        JSONObject data = new JSONObject();
        try {
            // Device id and external code are left out when null rather than sent as JSON null;
            // inAppId and version are always written, as 0 if never set.
            if (CorePreferenceUtils.getDeviceId(context) != null) {
                data.put(JSON_DEVICE_ID, CorePreferenceUtils.getDeviceId(context));
            }
            if (externalCode != null) {
                data.put(JSON_EXTERNAL_CODE, externalCode);
            }
            data.put(JSON_IN_APP_ID, inAppId);
            data.put(JSON_VERSION_ID, version);
            // Platform is "harmony" when that preference is on, otherwise "android".
            data.put(JSON_PLATFORM, CorePreferenceUtils.getHarmonyEnabled(context) ? "harmony" : "android");

        } catch(JSONException e){
            e.printStackTrace();
        }
        // Each builder replaces the whole body, so only the last builder called decides what is
        // sent.
        this.body = data;
        return this;
    }

    public EventInAppRequest eventPostInAppClickRequest () {
        JSONObject data = new JSONObject();
        try {
            if (CorePreferenceUtils.getDeviceId(context) != null) {
                data.put(JSON_DEVICE_ID, CorePreferenceUtils.getDeviceId(context));
            }
            if (externalCode != null) {
                data.put(JSON_EXTERNAL_CODE, externalCode);
            }
            data.put(JSON_IN_APP_ID, inAppId);
            data.put(JSON_VERSION_ID, version);
            // actionId defaults to 0, so it is sent unless it has been set to a negative value,
            // which leaves it out of the body.
            if (actionId >= 0) {
                data.put(JSON_ACTION_ID, actionId);
            }
            data.put(JSON_PLATFORM, CorePreferenceUtils.getHarmonyEnabled(context) ? "harmony" : "android");

        } catch(JSONException e){
            e.printStackTrace();
        }
        this.body = data;
        return this;
    }
}
