/*
 * Static entry points that turn request objects into HTTP calls against the device API. Each
 * method resolves the base URL with getApiURL and validates the stored credentials through
 * Validations. It then lets the request object fill its params or body and hands it to a
 * BaseClient get, post, put or delete helper, with a response handler that wraps the optional
 * callback. When validation fails, a given callback receives onFail with a bad-request error;
 * methods without a callback simply send nothing. Push click, push received and journey events go
 * to a "v2" form of the base URL.
 */
package com.oblazo.android.push.api;

import android.content.Context;

import androidx.annotation.Nullable;

import com.oblazo.android.commons.Constants;
import com.oblazo.android.push.api.requests.ApplicationRequest;
import com.oblazo.android.push.api.requests.DeviceRequest;
import com.oblazo.android.push.api.requests.EventRequest;
import com.oblazo.android.push.api.responses.ApplicationResponse;
import com.oblazo.android.push.api.responses.DeviceResponse;
import com.oblazo.android.push.api.responses.EventResponse;
import com.oblazo.android.commons.api.BaseClient;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.Validations;
import com.oblazo.android.push.models.Device;
import com.oblazo.android.push.utils.PushPreferenceUtils;

import org.json.JSONException;

public class Client extends BaseClient {

    private final static String TAG = "[IND]api.Client";
    /**
     * Fallback base URL, used only when no API URL is stored in CorePreferenceUtils.
     */
    private final static String URL_BASE = Constants.DEVICE_API;

    private final static String ENDPOINT_APPLICATION = "/application";
    private final static String ENDPOINT_APPLICATION_ALL = "/application/all";

    private final static String ENDPOINT_DEVICE = "/device";
    private final static String ENDPOINT_DEVICE_TOPICS = "/device/topics";

    private final static String ENDPOINT_PUSH = "/push";
    private final static String ENDPOINT_EVENT = "/event";
    private final static String ENDPOINT_EVENT_PUSH = "/event/push";
    private final static String ENDPOINT_EVENT_CLICK = "/event/click";
    private final static String ENDPOINT_EVENT_RECEIVED = "/event/received";
    private final static String ENDPOINT_EVENT_VISIT = "/event/visit";
    private final static String ENDPOINT_EVENT_PERMISSION = "/event/permission";
    private final static String ENDPOINT_EVENT_LOCATION = "/event/location";
    private final static String ENDPOINT_EVENT_CUSTOM = "/event/custom";
    private final static String ENDPOINT_EVENT_NETWORK = "/event/network";
    /**
     * Prefers the stored URL, else URL_BASE, then strips one trailing slash so the endpoint
     * constants, which all start with "/", join cleanly; e.g. "host/v1/" becomes "host/v1", and
     * adding ENDPOINT_DEVICE gives "host/v1/device". Only a single slash is removed, so
     * "host/v1//" ends as "host/v1/".
     */
    private static String getApiURL(Context context) {
        String apiURL;
        if (CorePreferenceUtils.getApiURL(context) != null) {
            apiURL = CorePreferenceUtils.getApiURL(context);
        } else {
            apiURL = URL_BASE;
        }
        if ("/".equals(apiURL.substring(apiURL.length() - 1))) {
            apiURL = apiURL.substring(0, apiURL.length() - 1);
        }
        return apiURL;
    }


    /**
     * METHODS APPLICATION
     */
    public static void getApplicationAll(ApplicationRequest request, @Nullable BaseCallback callback) {
        // Only the app key format is checked here, while the device, topic and event calls below
        // check app key and device id through isValidFormatRequest.
        if (Validations.isAppKeyFormat(request.getContext())) {
            BaseClient.get(getApiURL(request.getContext()) + ENDPOINT_APPLICATION_ALL, request.getApplicationRequest(),
                    new ApplicationResponse(request.getContext(), callback));
        } else if(callback!=null){
            // With a null callback a failed check is silent and no request is made; the same
            // pattern repeats in the methods below.
            callback.onFail(ErrorUtils.INSTANCE.showError(ErrorCode.BAD_REQUEST_SERVER_ERROR.getErrorId(), "AppKey is null or empty"));
        }
    }

    /**
     * METHODS DEVICE
     */
    public static void postDevice(DeviceRequest request,  @Nullable BaseCallback callback) {
        // Like getApplicationAll, this checks only the app key before posting the device JSON
        // built by postDeviceRequest.
        if (Validations.isAppKeyFormat(request.getContext())) {
            BaseClient.post(getApiURL(request.getContext()) + ENDPOINT_DEVICE, request.postDeviceRequest(),
                    new DeviceResponse(request.getContext(), callback));
        } else if(callback!=null){
            callback.onFail(ErrorUtils.INSTANCE.showError(ErrorCode.BAD_REQUEST_SERVER_ERROR.getErrorId(), "AppKey is null or empty"));
        }
    }

    /**
     * sendStatus picks the enabled flag that is compared with the stored one: -1 keeps the stored
     * device flag, 1 forces true, and 0 or any other value forces false; the same sendStatus is
     * passed on to putDeviceRequest.
     */
    public static void putDevice(DeviceRequest request, int sendStatus, @Nullable BaseCallback callback) {
        try {
            boolean enabled = PushPreferenceUtils.Companion.getDeviceEnabled(request.getContext());
            switch (sendStatus) {
                case -1:
                    enabled = PushPreferenceUtils.Companion.getDeviceEnabled(request.getContext());
                    break;
                case 1:
                    enabled = true;
                    break;
                case 0:
                default:
                    enabled = false;
                    break;
            }
            // Skip the request when nothing changed since the last stored device
            if(!CorePreferenceUtils.getSecuredDataEnabled(request.getContext())){
                // The call is skipped only if a device JSON is stored, the computed enabled flag
                // equals the stored one, and the stored JSON string equals the current device's
                // toString; the callback then gets a Device built from preferences instead of a
                // server reply.
                if(      (PushPreferenceUtils.Companion.getDeviceJson(request.getContext()) != null &&
                         enabled == PushPreferenceUtils.Companion.getDeviceEnabled(request.getContext())) &&
                        PushPreferenceUtils.Companion.getDeviceJson(request.getContext()).equals(request.getDevice().toString())){
                    if(callback!=null){
                        callback.onSuccess(Device.Companion.deviceCallback(request.getContext()));
                    }
                    return;
                }
            }
            // Full validation: both app key and device id must be present in the right format
            // before the PUT is sent.
            if (Validations.INSTANCE.isValidFormatRequest(request.getContext())) {
                BaseClient.put(getApiURL(request.getContext()) + ENDPOINT_DEVICE, request.putDeviceRequest(sendStatus),
                        new DeviceResponse(request.getContext(), callback));
            } else if(callback!=null){
                callback.onFail(ErrorUtils.INSTANCE.showError(ErrorCode.BAD_REQUEST_SERVER_ERROR.getErrorId(), "AppKey or DeviceId are null or empty"));
            }
        } catch (JSONException e) {
            // A JSONException raised while building the skipped-call result or the request is only
            // printed, so the callback may receive no result at all.
            e.printStackTrace();
        }
    }

    /**
     * Sends a GET with "deviceId=<id>" as its query; DeviceResponse handles the reply for the
     * callback.
     */
    public static void getDevice(DeviceRequest request, @Nullable BaseCallback callback) {
        if (Validations.INSTANCE.isValidFormatRequest(request.getContext())) {
            BaseClient.get(getApiURL(request.getContext()) + ENDPOINT_DEVICE, request.getDeviceRequest(),
                    new DeviceResponse(request.getContext(), callback));
        } else if(callback!=null){
            callback.onFail(ErrorUtils.INSTANCE.showError(ErrorCode.BAD_REQUEST_SERVER_ERROR.getErrorId(), "AppKey or DeviceId are null or empty"));
        }
    }

    /**
     * The request must have had setTopics called, since postDeviceTopics serializes the topics
     * array into the body.
     */
    public static void postDeviceTopics(DeviceRequest request, @Nullable BaseCallback callback) {
        if(Validations.INSTANCE.isValidFormatRequest(request.getContext())) {
            BaseClient.post(getApiURL(request.getContext()) + ENDPOINT_DEVICE_TOPICS, request.postDeviceTopics(),
                new DeviceResponse(request.getContext(), callback));
        } else if(callback!=null){
            callback.onFail(ErrorUtils.INSTANCE.showError(ErrorCode.BAD_REQUEST_SERVER_ERROR.getErrorId(), "AppKey or DeviceId are null or empty"));
        }
    }

    /**
     * Reads the device's topics with only the deviceId query, no body.
     */
    public static void getDeviceTopics(DeviceRequest request, @Nullable BaseCallback callback) {
        if(Validations.INSTANCE.isValidFormatRequest(request.getContext())) {
            BaseClient.get(getApiURL(request.getContext()) + ENDPOINT_DEVICE_TOPICS, request.getDeviceTopics(),
                    new DeviceResponse(request.getContext(), callback));
        } else if(callback!=null){
            callback.onFail(ErrorUtils.INSTANCE.showError(ErrorCode.BAD_REQUEST_SERVER_ERROR.getErrorId(), "AppKey or DeviceId are null or empty"));
        }
    }

    /**
     * Removes the topics set on the request, sent as a JSON body with the DELETE.
     */
    public static void deleteDeviceTopics(DeviceRequest request, @Nullable BaseCallback callback) {
        if(Validations.INSTANCE.isValidFormatRequest(request.getContext())) {
            BaseClient.delete(getApiURL(request.getContext()) + ENDPOINT_DEVICE_TOPICS, request.deleteDeviceTopics(),
                    new DeviceResponse(request.getContext(), callback));
        } else if(callback!=null){
            callback.onFail(ErrorUtils.INSTANCE.showError(ErrorCode.BAD_REQUEST_SERVER_ERROR.getErrorId(), "AppKey or DeviceId are null or empty"));
        }
    }

    /**
     * METHODS EVENT
     */

    public static void postEventPush(EventRequest request) {
        // A non-zero journeyStateId sends the click to the v2 "/push/event/click" endpoint,
        // otherwise to v1 "/event/push"; e.g. "host/v1" becomes "host/v2/push/event/click".
        // String.replace changes every "v1" in the URL, not only the version segment.
        String fullURL;
        String apiURL = getApiURL(request.getContext());
        if (request.getJourneyStateId() != 0) {
            String newApiURL = apiURL.replace("v1", "v2");
            fullURL = newApiURL + ENDPOINT_PUSH + ENDPOINT_EVENT_CLICK;
        } else {
            fullURL = apiURL + ENDPOINT_EVENT_PUSH;
        }
        // The URL is built before validation; the request is sent with a null handler, so the
        // caller gets no result.
        if (Validations.INSTANCE.isValidFormatRequest(request.getContext())) {
            BaseClient.post(fullURL, request.postEventPushRequest(), null);
        }
    }

    /**
     * The push received event goes to the v2 /push/event/received endpoint, with the same "v1"→"v2"
     * rewrite as postEventPush.
     */
    public static void postPushReceivedEvent(EventRequest request) {
        // Validation runs first here, and like the other fire-and-forget events the POST has no
        // response handler.
        if (Validations.INSTANCE.isValidFormatRequest(request.getContext())) {
            String apiURL = getApiURL(request.getContext()).replace("v1", "v2");
            BaseClient.post(apiURL + ENDPOINT_PUSH + ENDPOINT_EVENT_RECEIVED, request.postPushReceivedEventRequest(), null);
        }
    }

    /**
     * Visit events use the v1 "/event/visit" path with the fixed body from postEventVisitRequest.
     */
    public static void postEventVisit(EventRequest request) {
        if (Validations.INSTANCE.isValidFormatRequest(request.getContext())) {
            BaseClient.post(getApiURL(request.getContext()) + ENDPOINT_EVENT_VISIT, request.postEventVisitRequest(), null);
        }
    }

    public static void postEventPermission(EventRequest request) {
        if (Validations.INSTANCE.isValidFormatRequest(request.getContext())) {
            // Permission events need setEventType and setPermissionType on the request beforehand,
            // as the body reads both.
            BaseClient.post(getApiURL(request.getContext()) + ENDPOINT_EVENT_PERMISSION, request.postEventPermissionRequest(), null);
        }
    }

    public static void postEventLocation(EventRequest request) {
        if (Validations.INSTANCE.isValidFormatRequest(request.getContext())) {
            // Location events send the coordinates set with setLocation, or 0.0 for both if it was
            // never called.
            BaseClient.post(getApiURL(request.getContext()) + ENDPOINT_EVENT_LOCATION, request.postEventLocationRequest(), null);
        }
    }

    public static void postSendCustomEvent(EventRequest request, @Nullable BaseCallback callback) {
        // Custom events use EventResponse so the optional callback learns the server's result.
        if (Validations.INSTANCE.isValidFormatRequest(request.getContext())) {
            BaseClient.post(getApiURL(request.getContext()) + ENDPOINT_EVENT_CUSTOM, request.sendEventCustomRequest(),
                    new EventResponse(request.getContext(), callback));
        } else if(callback!=null){
            callback.onFail(ErrorUtils.INSTANCE.showError(ErrorCode.BAD_REQUEST_SERVER_ERROR.getErrorId(), "AppKey or DeviceId are null or empty"));
        }
    }
    /**
     * Sends the same body as postSendCustomEvent, but to the v2 "/push/event/custom" endpoint.
     */
    public static void postSendJourneyEvent(EventRequest request, @Nullable BaseCallback callback) {
        if (Validations.INSTANCE.isValidFormatRequest(request.getContext())) {
            String apiURL = getApiURL(request.getContext()).replace("v1", "v2");
            String fullURL = apiURL +
                    ENDPOINT_PUSH +
                    ENDPOINT_EVENT_CUSTOM;
            BaseClient.post(fullURL, request.sendEventCustomRequest(),
                    new EventResponse(request.getContext(), callback));
        } else if(callback!=null){
            callback.onFail(ErrorUtils.INSTANCE.showError(ErrorCode.BAD_REQUEST_SERVER_ERROR.getErrorId(), "AppKey or DeviceId are null or empty"));
        }
    }
    public static void postSendNetworkEvent(EventRequest request, @Nullable BaseCallback callback) {
        if (Validations.INSTANCE.isValidFormatRequest(request.getContext())) {
            // Network events post the wifi state fields built by sendEventNetworkRequest to the v1
            // "/event/network" path.
            BaseClient.post(getApiURL(request.getContext()) + ENDPOINT_EVENT_NETWORK, request.sendEventNetworkRequest(),
                    new EventResponse(request.getContext(), callback));
        } else if(callback!=null){
            callback.onFail(ErrorUtils.INSTANCE.showError(ErrorCode.BAD_REQUEST_SERVER_ERROR.getErrorId(), "AppKey or DeviceId are null or empty"));
        }
    }

}
