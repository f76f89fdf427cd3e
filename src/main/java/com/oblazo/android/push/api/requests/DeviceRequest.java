/*
 * Wraps a Device and shapes it into the query string and JSON body for each device endpoint called
 * by Client. Each public builder sets the inherited params and/or body and returns this, so the
 * result goes straight into a BaseClient call. The PUT builder also refreshes the push token from
 * Firebase's stored token and saves device preferences. It may override the enabled flag and, with
 * secured data on, adds key-exchange fields. Topic builders need setTopics first.
 */
package com.oblazo.android.push.api.requests;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.models.KeyExchange;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.commons.utils.SecretDataUtils;
import com.oblazo.android.push.models.Device;
import com.oblazo.android.push.utils.FirebaseUtils;
import com.oblazo.android.push.utils.PushPreferenceUtils;

import java.security.KeyPair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRequest extends BaseRequest {

    private static final String TAG = "[IND]DeviceRequest";

    Device device;
    private String[] topics;
    /**
     * -1 means no override; in putDeviceRequest 1 writes enabled true and any other value writes
     * false.
     */
    private int status = -1;

    public DeviceRequest(Context context) {
        super(context);
        device = new Device(context);
    }

    public DeviceRequest(Context context, JSONObject deviceJSON) {
        super(context);
        device = new Device(context, deviceJSON);
    }

    public DeviceRequest(Context context, Device device) {
        super(context);
        this.device = device;
    }

    public DeviceRequest(Context context, int status) {
        this(context);
        this.status = status;
    }
    /**
     * QUERY UTILS
     */

    private String createQueryString() {
        // Built from the device id at call time; a null id yields "deviceId=null" through string
        // concatenation.
        return "deviceId=" + device.getDeviceId();
    }

    /**
     * BODY UTILS
     */

    private JSONObject createPUTDeviceJson(int sendStatus) {
        // Device preferences are saved before serializing; if either step throws, the empty object
        // is returned and the PUT body becomes empty.
        final JSONObject deviceJson = new JSONObject();
        try {
            Device.Companion.updatePreferencesDevice(context, device, sendStatus);
            return device.toJson();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceJson;
    }

    /**
     * Any exception from toJson yields an empty JSON object rather than propagating.
     */
    private JSONObject createDeviceJson() {
        final JSONObject jsonObject = new JSONObject();
        try {
            return device.toJson();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private KeyExchange createQuerySecuredData(){
        // Returns null unless both the stored app public key and a device key pair are available,
        // in which case putDeviceRequest adds no secured fields.
        String appPKey = PreferenceUtils.getSecureSendingAppPublicKey(context);
        KeyPair keys = new SecretDataUtils().getKeyPair(context);
        KeyExchange securedData = null;
        if(appPKey != null && keys != null) {
           securedData = new SecretDataUtils().getDeviceSecuredKeys(keys, appPKey);
        }
        return securedData;
    }

    private JSONObject createTopicsJson() {
        JSONObject body = new JSONObject();
        final JSONArray jsonArrayTopics = new JSONArray();
        try {
            // topics must be set through setTopics first; a null array is not caught here, since
            // only JSONException is handled.
            for (int i = 0; i < topics.length; i++) {
                jsonArrayTopics.put(topics[i]);
            }
            body.put("topics", jsonArrayTopics);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return body;
    }

    public DeviceRequest postDeviceRequest() {
        // The push token is cleared on the device object before serialization, so toJson sees a
        // null token.
        device.setPushToken(null);
        body = createDeviceJson();
        return this;
    }

    public BaseRequest putDeviceRequest(final int sendStatus) {
        Log log = new Log(TAG, context);
        params = createQueryString();
        String fbToken = FirebaseUtils.INSTANCE.getFirebaseSharedPreferencesToken(context);
        // The token is replaced only when the Firebase-stored token is non-empty and differs from
        // the device's; it is saved on the device and in push preferences before the body is
        // built, so the JSON carries it.
        if (fbToken != null && !fbToken.equals("") && !fbToken.equals(device.getPushToken())) {
            log.w("token updated with FirebaseToken").writeLog();
            device.setPushToken(fbToken);
            PushPreferenceUtils.Companion.setPushToken(context, fbToken);
        }
        body = createPUTDeviceJson(sendStatus);
        // Runs after createPUTDeviceJson, so this "enabled" value replaces any the device JSON
        // had; e.g. status 0 sends enabled false.
        if (status != -1) {
            boolean enabled = status == 1;
            try {
                body.put("enabled", enabled);
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // "platform" is added only when the device JSON lacks it, so an existing value is kept.
        if(PreferenceUtils.getSecuredDataEnabled(context)) {
            KeyExchange securedData = createQuerySecuredData();
            if (securedData != null) {
                try {
                    body.put("securedKey", securedData.getSecuredKey());
                    body.put("securedData", securedData.getSecuredData());
                    if(!body.has("platform")){
                        body.put("platform",device.getPlatform());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return this;
    }

    public BaseRequest getDeviceRequest() {
        params = createQueryString();
        body = createDeviceJson();
        return this;
    }

    public BaseRequest postDeviceTopics() {
        params = createQueryString();
        body = createTopicsJson();
        return this;
    }

    public BaseRequest getDeviceTopics() {
        params = createQueryString();
        return this;
    }

    public BaseRequest deleteDeviceTopics() {
        params = createQueryString();
        body = createTopicsJson();
        return this;
    }

    public Device getDevice() {
        return device;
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
