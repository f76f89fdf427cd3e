package com.oblazo.android.api;

import android.content.Context;

import androidx.annotation.Nullable;

import com.oblazo.android.api.requests.ApplicationRequest;
import com.oblazo.android.api.requests.DeviceRequest;
import com.oblazo.android.api.requests.EventRequest;
import com.oblazo.android.api.responses.ApplicationResponse;
import com.oblazo.android.api.responses.DeviceResponse;
import com.oblazo.android.api.responses.EventResponse;
import com.oblazo.android.commons.api.BaseClient;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.models.Device;

import org.json.JSONException;

/**
 * Static entry points for the API. Each one builds the endpoint URL from the stored or default
 * base URL and hands the request and a response handler to BaseClient.
 */
public class Client extends BaseClient {

    //Constants
    private static final String TAG = "[IND]api.Client";

    private static final String URL_BASE = "https://device-api.example/v1";
    private static final String ENDPOINT_APPLICATION = "/application";
    private static final String ENDPOINT_APPLICATION_ALL = "/application/all"; // get list of applications
    private static final String ENDPOINT_DEVICE = "/device"; // get, post & put. save device, get if already is saved, register
    private static final String ENDPOINT_DEVICE_TOPICS = "/device/topics"; // get, post & delete. save device into topics, get if already is saved into topic, delete the topic
    private static final String ENDPOINT_PUSH = "/push";
    private static final String ENDPOINT_EVENT = "/event";
    private static final String ENDPOINT_EVENT_PUSH = "/event/push";
    private static final String ENDPOINT_EVENT_CLICK = "/event/click";
    private static final String ENDPOINT_EVENT_VISIT = "/event/visit";
    private static final String ENDPOINT_EVENT_PERMISSION = "/event/permission";
    private static final String ENDPOINT_EVENT_LOCATION = "/event/location";
    private static final String ENDPOINT_EVENT_CUSTOM = "/event/custom";
    private static final String ENDPOINT_EVENT_NETWORK = "/event/network";

    /**
     * Returns the endpoint for api according to the value saved in the sharedpreferences.
     * If there is no data in the sharedpreferences, the default base URL is used.
     * A trailing slash is removed.
     * @param context The current context.
     * @return The endpoint.
     */
    private static String getApiURL(Context context) {
        // A stored base URL takes priority, and URL_BASE is used only when the stored value is
        // null.
        String url = PreferenceUtils.getApiURL(context) != null ? PreferenceUtils.getApiURL(context) : URL_BASE;
        return url.substring(url.length() - 1).equals("/") ? url.substring(0,url.length() - 1) : url;
    }

    // Gets the list of applications.
    public static void getApplicationAll(ApplicationRequest application, @Nullable BaseCallback callback) {
        // A null callback is passed into ApplicationResponse unchanged.
        BaseClient.get(getApiURL(application.getContext()) + ENDPOINT_APPLICATION_ALL , application.getApplicationRequest(), new ApplicationResponse(application.getContext(), callback));
    }

    // Registers the device.
    public static void postDevice(DeviceRequest device, @Nullable BaseCallback callback) {
        // postDeviceRequest clears the push token on the device before building this body.
        BaseClient.post(getApiURL(device.getContext()) + ENDPOINT_DEVICE,  device.postDeviceRequest(), new DeviceResponse(device.getContext(), callback));
    }

    // Updates the device data; with secured data enabled and an unchanged device, answers from the stored device instead.
    public static void putDevice(DeviceRequest device, @Nullable BaseCallback callback) {
        try {
            // The network call is skipped only if secured data is enabled, a device JSON is
            // stored, and its text equals the JSON of a freshly built Device. This is a plain
            // string comparison, so any difference in the serialized text triggers a PUT.
            if (PreferenceUtils.getSecuredDataEnabled(device.getContext()) && PreferenceUtils.getDeviceJson(device.getContext()) != null
                    && PreferenceUtils.getDeviceJson(device.getContext()).equals(new Device(device.getContext()).toJson().toString())) {
                if (null != callback) {
                    // The stored device answers here. If the callback is null, nothing is reported
                    // and no request is made.
                    callback.onSuccess(Device.deviceCallback(device.getContext()));
                }
            } else {
                BaseClient.put(getApiURL(device.getContext()) + ENDPOINT_DEVICE,  device.putDeviceRequest(), new DeviceResponse(device.getContext(), callback));
            }
        } catch (JSONException e) {
            // If building the Device JSON fails, the error is only printed, and neither the
            // callback nor a request is made.
            e.printStackTrace();
        }
    }

    // get the device data.
    public static void getDevice(DeviceRequest device, @Nullable BaseCallback callback) {
        BaseClient.get(getApiURL(device.getContext()) + ENDPOINT_DEVICE,  device.getDeviceRequest(), new DeviceResponse(device.getContext(), callback));
    }

    // Create subscription to a specific topic (creating a topic in the db is not necessary).
    public static void postDeviceTopics(DeviceRequest device, @Nullable BaseCallback callback) {
        BaseClient.post(getApiURL(device.getContext()) + ENDPOINT_DEVICE_TOPICS,  device.postDeviceTopics(), new DeviceResponse(device.getContext(), callback));
    }

    // Get the list of topics for this device
    public static void getDeviceTopics(DeviceRequest device, @Nullable BaseCallback callback) {
        BaseClient.get(getApiURL(device.getContext()) + ENDPOINT_DEVICE_TOPICS,  device.getDeviceTopics(), new DeviceResponse(device.getContext(), callback));
    }

    // Unsubscribe from this topic
    public static void deleteDeviceTopics(DeviceRequest device, @Nullable BaseCallback callback) {
        BaseClient.delete(getApiURL(device.getContext()) + ENDPOINT_DEVICE_TOPICS,  device.deleteDeviceTopics(), new DeviceResponse(device.getContext(), callback));
    }

    // Sends a push event; journey pushes go to the v2 push click endpoint.
    public static void postEventPush(EventRequest event) {
        String apiUrl = getApiURL(event.getContext());
        // A journeyStateId of 0 means the push is not part of a journey.
        if (event.getJourneyStateId() != 0){
            apiUrl = apiUrl.replace("v1","v2") + ENDPOINT_PUSH;
        }
        // Push events pass no response handler, so their outcome is never reported.
        BaseClient.post(event.getJourneyStateId() != 0? apiUrl + ENDPOINT_EVENT_CLICK : apiUrl + ENDPOINT_EVENT_PUSH,  event.postEventPushRequest(), null);
    }

    // Sends a visit event.
    public static void postEventVisit(EventRequest event) {
        // Visit, permission and location events are sent without a response handler as well.
        BaseClient.post(getApiURL(event.getContext()) + ENDPOINT_EVENT_VISIT,  event.postEventVisitRequest(), null);
    }

    // Sends a permission event.
    public static void postEventPermission(EventRequest event) {
        BaseClient.post(getApiURL(event.getContext()) + ENDPOINT_EVENT_PERMISSION,  event.postEventPermissionRequest(), null);
    }

    // Sends a location event.
    public static void postEventLocation(EventRequest event) {
        BaseClient.post(getApiURL(event.getContext()) + ENDPOINT_EVENT_LOCATION,  event.postEventLocationRequest(), null);
    }

    // Sends a custom event.
    public static void postSendCustomEvent(EventRequest event, @Nullable BaseCallback callback) {
        // Custom and network events are the only events that report back, through EventResponse.
        BaseClient.post(getApiURL(event.getContext()) + ENDPOINT_EVENT_CUSTOM,  event.sendEventCustomRequest(), new EventResponse(event.getContext(), callback));
    }

    // Sends a network event.
    public static void postSendNetworkEvent(EventRequest event, @Nullable BaseCallback callback) {
        BaseClient.post(getApiURL(event.getContext()) + ENDPOINT_EVENT_NETWORK,  event.sendEventNetworkRequest(), new EventResponse(event.getContext(), callback));
    }

}
