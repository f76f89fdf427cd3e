/*
 * Builds the JSON body for each kind of device event sent to the API. The constructor reads the
 * device id from preferences once; setters then fill event fields, and each build method creates a
 * new JSON object from its own subset of those fields, stores it as the inherited body and returns
 * this for sending. Fields never set keep their defaults (null, 0 or 0.0), so a body reflects only
 * the setters that ran before the build call. Since org.json drops a key when its value is null,
 * unset object fields are left out of the body rather than sent as null.
 */
package com.oblazo.android.api.requests;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRequest extends BaseRequest {

    private String deviceId;
    private String eventType;
    private String pushId;
    private String sendingId;
    /**
     * Sent as 0 when no button was set.
     */
    private int clickedButton = 0;
    /**
     * 0 means no journey: the push body includes journeyStateId only when it is non-zero, and
     * Client.postEventPush uses the same test to pick the click endpoint over the push one.
     */
    private int journeyStateId;
    private String permissionType;
    private double latitude;
    private double longitude;
    private JSONObject customData;
    /**
     * Boxed so that a null value leaves "wifiConnected" out of the network body.
     */
    private Boolean networkConnected;
    private String networkSSID;

    public EventRequest(Context context) {
        super(context);
        // Read once here, so an id saved to preferences after construction is not picked up by
        // this instance.
        this.deviceId = PreferenceUtils.getDeviceId(context);
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setClickedButton(int clickedButton) {
        this.clickedButton = clickedButton;
    }

    public void setPermissionType(String permissionType) {
        this.permissionType = permissionType;
    }

    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setSendingId(String sendingId) {
        this.sendingId = sendingId;
    }
    public void setJourneyStateId(int journeyStateId) { this.journeyStateId = journeyStateId; }

    public int getJourneyStateId() { return journeyStateId; }

    public void setNetworkConnected(Boolean networkConnected) {
        this.networkConnected = networkConnected;
    }

    public void setNetworkSSID(String networkSSID) {
        this.networkSSID = networkSSID;
    }

    public void setCustomData(JSONObject customData) {
        this.customData = customData;
    }

    public EventRequest postEventPushRequest(){
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", this.deviceId);
            // The platform label comes from a preference flag, not from the device itself.
            json.put("platform", PreferenceUtils.getHarmonyEnabled(this.context) ? "harmony" : "android");
            json.put("eventType", this.eventType);
            json.put("externalCode", PreferenceUtils.getExternalId(this.context));
            json.put("sendingId", this.sendingId);
            json.put("pushId", this.pushId);
            json.put("clickedButton", this.clickedButton);
            if (this.journeyStateId != 0){
                json.put("journeyStateId", this.journeyStateId);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        this.body = json;
        return this;
    }

    public EventRequest postEventVisitRequest(){
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", this.deviceId);
            // Visit events always send eventType "update", whatever setEventType was given.
            json.put("eventType", "update");
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        this.body = json;
        return this;
    }

    public EventRequest postEventPermissionRequest(){
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", this.deviceId);
            json.put("eventType", this.eventType);
            json.put("permissionType", this.permissionType);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        this.body = json;
        return this;
    }

    public EventRequest postEventLocationRequest(){
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", this.deviceId);
            // Also fixed to "update"; without setLocation the coordinates are 0.0, and a NaN or
            // infinite value makes put throw, leaving the body without the coordinates.
            json.put("eventType", "update");
            json.put("latitude", this.latitude);
            json.put("longitude", this.longitude);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        this.body = json;
        return this;
    }

    public EventRequest sendEventCustomRequest(){
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", this.deviceId);
            json.put("eventType", this.eventType);
            // A null customData omits the key, so the body then carries only deviceId and
            // eventType.
            json.put("customData", this.customData);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        this.body = json;
        return this;
    }

    public EventRequest sendEventNetworkRequest(){
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", this.deviceId);
            json.put("eventType", this.eventType);
            // Keys are named wifiConnected and wifiSSID, whatever kind of network the setters
            // describe.
            json.put("wifiConnected", this.networkConnected);
            json.put("wifiSSID", this.networkSSID);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        this.body = json;
        return this;
    }
}
