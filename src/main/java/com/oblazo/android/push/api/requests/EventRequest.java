/*
 * Holds event fields set through setters and turns them into JSON bodies for Client's event
 * endpoints. The constructor snapshots the device id and external id from preferences. Each
 * builder makes a fresh JSONObject from a subset of fields, assigns it to the inherited body and
 * returns this. Fields are read only when a builder runs, so set them beforehand. A failed put is
 * printed and the partly filled object is still used.
 */
package com.oblazo.android.push.api.requests;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRequest extends BaseRequest {

    private String deviceId;
    private String externalId;
    private String pushId;
    private String eventType;
    /**
     * 0 means no journey: the key is omitted from the push body and Client routes the click to the
     * v1 endpoint.
     */
    private int journeyStateId;
    /**
     * Defaults to 0 and, unlike the journey ids, is always written into the push event body.
     */
    private int clickedButton = 0;
    private String permissionType;

    private double latitude;
    private double longitude;
    private String sendingId;
    private String campaignId;
    /**
     * A Boolean rather than a primitive, so an unset value stays null and the "wifiConnected" key
     * is dropped from the network body.
     */
    private Boolean networkConnected;
    private String networkSSID;
    private JSONObject customData;
    /**
     * Like journeyExecution, 0 means unset and the key is left out of the push body.
     */
    private int cjCurrentStateId;
    private int journeyExecution;
    private int applicationId;
    private boolean pushSecure;

    /**
     * @param context context
     */
    public EventRequest(Context context) {
        super(context);

        // Read once here; a device id or external id stored later is not seen by this request.
        deviceId = PreferenceUtils.getDeviceId(context);
        externalId = PreferenceUtils.getExternalId(context);
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public String getPushId() {
        return pushId;
    }

    public int getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(int applicationId) {
        this.applicationId = applicationId;
    }

    public boolean getPushSecure() {
        return pushSecure;
    }

    public void setPushSecure(boolean pushSecure) {
        this.pushSecure = pushSecure;
    }

    public void setCjCurrentStateId(int cjCurrentStateId) {
        this.cjCurrentStateId = cjCurrentStateId;
    }

    public void setJourneyExecution(int journeyExecution) {
        this.journeyExecution = journeyExecution;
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

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public void setJourneyStateId(int journeyStateId) {
        this.journeyStateId = journeyStateId;
    }

    public int getJourneyStateId() {
        return journeyStateId;
    }
    public void setNetworkConnected(Boolean networkConnected) {
        this.networkConnected = networkConnected;
    }

    public void setNetworkSSID(String networkSSID) {
       this.networkSSID = networkSSID;
    }
    /**
     * CUSTOM EVENT
     **/
    public void setCustomData(JSONObject customData) {
        this.customData = customData;
    }

    /**
     * API METHODS
     */

    public EventRequest postEventPushRequest() {
        // JSONObject.put with a null value removes the key, so string fields left unset, e.g.
        // campaignId, are simply absent from the body.
        final JSONObject json = new JSONObject();
        try {
            json.put("deviceId", deviceId);
            json.put("platform", PreferenceUtils.getHarmonyEnabled(context) ? "harmony" : "android");
            json.put("eventType", eventType);
            // externalCode is read fresh from preferences here, unlike sendEventCustomRequest,
            // which uses the value cached at construction.
            json.put("externalCode", PreferenceUtils.getExternalId(context));
            json.put("sendingId", sendingId);
            json.put("campaignId", campaignId);
            json.put("pushId", pushId);
            json.put("clickedButton", clickedButton);
            // Zero-valued ids are omitted; e.g. journeyStateId 5 with cjCurrentStateId 0 sends
            // only "journeyStateId": 5.
            if (journeyStateId != 0) {
                json.put("journeyStateId", journeyStateId);
            }
            if (cjCurrentStateId != 0) {
                json.put("cjCurrentStateId", cjCurrentStateId);
            }
            if (journeyExecution != 0) {
                json.put("journeyExecution", journeyExecution);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body = json;

        return this;
    }

    public EventRequest postPushReceivedEventRequest() {
        final JSONObject json = new JSONObject();
        try {
            json.put("deviceId", deviceId);
            json.put("platform", PreferenceUtils.getHarmonyEnabled(context) ? "harmony" : "android");
            json.put("pushId", pushId);
            // applicationId and pushSecure are always sent, as 0 and false when never set.
            json.put("applicationId", applicationId);
            json.put("pushSecure", pushSecure);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body = json;

        return this;
    }

    public EventRequest postEventVisitRequest() {
        final JSONObject json = new JSONObject();
        try {
            json.put("deviceId", deviceId);
            // Visit and location events always use eventType "update", ignoring setEventType.
            json.put("eventType", "update");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body = json;

        return this;
    }

    public EventRequest postEventPermissionRequest() {
        final JSONObject json = new JSONObject();
        try {
            json.put("deviceId", deviceId);
            json.put("eventType", eventType);
            json.put("permissionType", permissionType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body = json;

        return this;
    }

    public EventRequest postEventLocationRequest() {
        final JSONObject json = new JSONObject();
        try {
            json.put("deviceId", deviceId);
            json.put("eventType", "update");
            // Defaults are 0.0 when setLocation was not called; a NaN or infinite value makes put
            // throw, leaving the remaining keys out.
            json.put("latitude", latitude);
            json.put("longitude", longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body = json;

        return this;
    }

    public EventRequest sendEventCustomRequest() {
        final JSONObject json = new JSONObject();
        try {
            json.put("deviceId", deviceId);
            json.put("eventType", eventType);
            json.put("customData", customData);
            // externalCode is added only when the cached id is non-null and not the literal text
            // "null".
            if(externalId != null && ! externalId.equals("null")) {
                json.put("externalCode", externalId);
            }
        } catch (JSONException jsonEx) {
            jsonEx.printStackTrace();
        }
        body = json;
        return this;
    }

     public EventRequest sendEventNetworkRequest() {
        final JSONObject json = new JSONObject();
         try {
             json.put("deviceId", deviceId);
             json.put("eventType", eventType);
             // networkSSID left null drops "wifiSSID" the same way as the connected flag.
             json.put("wifiConnected", networkConnected);
             json.put("wifiSSID", networkSSID);
         } catch (JSONException jsonEx) {
             jsonEx.printStackTrace();
         }
         body = json;
         return this;
     }


}
