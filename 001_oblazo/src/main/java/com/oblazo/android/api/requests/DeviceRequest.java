/*
 * Builds the query string and JSON body for each device API call. Each builder method sets the
 * inherited params and/or body from the wrapped Device and returns this, so a caller such as
 * Client can pass the result straight to an HTTP call. The constructor used decides how the Device
 * is built: from the context alone, or from a JSON object. Topics and status are optional extras:
 * status stays -1 unless set, and topics must be set before either topic builder runs.
 */
package com.oblazo.android.api.requests;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.models.KeyExchange;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.commons.utils.SecretDataUtils;
import com.oblazo.android.models.Device;
import com.oblazo.android.utils.FirebaseUtils;

import java.security.KeyPair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRequest extends BaseRequest {

    private static final String TAG = "[IND]DeviceRequest";

    /**
     * Package-private and replaceable through setDevice; every builder reads it at call time, so a
     * device swapped in after construction is what gets sent.
     */
    Device device;

    private String[] topics;
    /**
     * -1 means no "enabled" flag is sent; putDeviceRequest maps 1 to true and any other value,
     * such as 0, to false.
     */
    private int status = -1;

    public DeviceRequest(Context context) {
        super(context);
        this.device = new Device(context);
    }

    public DeviceRequest(Context context, JSONObject json){
        super(context);
        this.device = new Device(context, json);
    }

    public DeviceRequest(Context context, int status) {
        this(context);
        this.status = status;
    }

    /**
     * Every device endpoint except POST identifies the device only through this query, e.g.
     * "deviceId=abc".
     */
    private String createQueryString() {
        return "deviceId=" + this.device.getDeviceId();
    }

    /**
     * Serialises the result of Device.compareDevices(context), not this.device, so the PUT body
     * can differ from the wrapped device; on JSONException an empty object is sent.
     */
    private JSONObject createPUTDeviceJson() {
        JSONObject result = new JSONObject();
        try {
            result = (Device.compareDevices(this.context)).toJson();
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * On JSONException the body falls back to an empty object rather than failing the request.
     */
    private JSONObject createDeviceJson() {
        JSONObject result = new JSONObject();
        try {
            result = this.device.toJson();
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null when either the stored sending-app public key or the device key pair is
     * missing; the PUT then goes out without secured fields.
     */
    private KeyExchange createQuerySecuredData(){
        String sendingAppKey = PreferenceUtils.getSecureSendingAppPublicKey(this.context);
        KeyPair deviceKeyPair = new SecretDataUtils().getKeyPair(context);
        if (null != sendingAppKey && null != deviceKeyPair){
            return new SecretDataUtils().getDeviceSecuredKeys(deviceKeyPair, sendingAppKey);
        }
        return null;
    }

    /**
     * topics must be set first because its length is read here; order is kept, e.g. {"a","b"}
     * gives {"topics":["a","b"]}.
     */
    private JSONObject createTopicsJson() {
        JSONObject jsonObject = new JSONObject();
        final JSONArray jsArray = new JSONArray();
        try {
            for (int i = 0; i < this.topics.length; i++) {
                jsArray.put(this.topics[i]);
            }
            jsonObject.put("topics", jsArray);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return jsonObject;
    }

    public DeviceRequest postDeviceRequest(){
        // Clears the push token on the wrapped device before serialising, so the POST body is
        // built without it.
        this.device.setPushToken(null);
        this.body = createDeviceJson();
        return this;
    }

    public BaseRequest putDeviceRequest() {
        Log log = new Log(TAG, this.context);
        this.params = createQueryString();
        String firebaseToken = FirebaseUtils.INSTANCE.getFirebaseSharedPreferencesToken(this.context);
        // Adopts the Firebase token only when it is non-empty and differs from the device's
        // current one, and persists it so later reads see the same value.
        if (null != firebaseToken && !firebaseToken.equals("") && !firebaseToken.equals(this.device.getPushToken())){
            log.w("token updated with FirebaseToken").writeLog();
            this.device.setPushToken(firebaseToken);
            PreferenceUtils.setPushToken(this.context, firebaseToken);
        }
        this.body = createPUTDeviceJson();
        // Added after the body is built, so it sets or overrides "enabled" in whatever
        // compareDevices produced.
        if (this.status != -1) {
            try {
                this.body.put("enabled", status == 1);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }

        // The secured pair is attached only when the preference is on and key material exists; if
        // the first put throws, the second is skipped.
        if (PreferenceUtils.getSecuredDataEnabled(this.context)){
            KeyExchange secureData = createQuerySecuredData();
            if (null != secureData){
                try {
                    this.body.put("securedKey", secureData.getSecuredKey());
                    this.body.put("securedData", secureData.getSecuredData());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

        return this;
    }

    /**
     * GET sends both the query string and the full device body.
     */
    public BaseRequest getDeviceRequest() {
        this.params = createQueryString();
        this.body = createDeviceJson();
        return this;
    }

    public BaseRequest postDeviceTopics() {
        this.params = createQueryString();
        this.body = createTopicsJson();
        return this;
    }

    /**
     * Sets only the query; the body is left untouched.
     */
    public BaseRequest getDeviceTopics() {
        this.params = createQueryString();
        return this;
    }

    public BaseRequest deleteDeviceTopics() {
        this.params = createQueryString();
        this.body = createTopicsJson();
        return this;
    }

    public Device getDevice() {
        return this.device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setTopics(String[] topics) {
        this.topics = topics;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
