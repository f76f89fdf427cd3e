/*
 * Serves as the static entry point of the SDK. init stores the local configuration, fetches the
 * application configuration from the server and stores it forced. It then creates or updates the
 * device, saves the push token, registers services, posts a visit event and reports the outcome
 * through InitCallBack. The device, topic and event methods build requests and hand them to Client
 * together with the caller's callback; when one of them throws, the exception becomes an Error
 * passed to that callback's onFail. The in-app methods pass straight through to InAppOblazo.
 */
package com.oblazo.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oblazo.android.api.Client;
import com.oblazo.android.api.requests.ApplicationRequest;
import com.oblazo.android.api.requests.DeviceRequest;
import com.oblazo.android.api.requests.EventRequest;
import com.oblazo.android.callbacks.DeviceCallback;
import com.oblazo.android.callbacks.InitCallBack;
import com.oblazo.android.callbacks.TopicsCallback;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.Error;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.inapp.InAppOblazo;
import com.oblazo.android.inapp.callbacks.ShowInAppCallback;
import com.oblazo.android.models.Device;
import com.oblazo.android.models.Permission;
import com.oblazo.android.models.Topic;
import com.oblazo.android.utils.ServiceUtils;

import org.json.JSONObject;

import java.util.ArrayList;

public class Oblazo {

    private static final String LOG_TAG = "[IND]oblazo";

    public static void init(Context context, String appKey, String senderId) {
        init(context, appKey, senderId, null);
    }

    /**
     * Builds a default configuration from the Builder, which leaves debug logging on.
     */
    public static void init(Context context, String appKey, String senderId, @Nullable final InitCallBack callback) {
        init(context, new Configuration.Builder(appKey, senderId).build(), callback);
    }

    public static void init(final Context context, Configuration configuration) {
        init(context, configuration, null);
    }

    /**
     * When the app key or the sender id is null, nothing happens and no callback fires. Any
     * exception thrown here, including one from a null configuration, is reported through
     * onErrorInitialized.
     */
    public static void init(final Context context, final Configuration configuration, @Nullable final InitCallBack callback) {
        try {
            if (null != configuration.getAppKey() && null != configuration.getSenderId()) {

                //setting defaultActivity if configuration doesn't bring it but context is activity
                if (null == configuration.getDefaultActivity()
                        && null == PreferenceUtils.getDefaultActivity(context)
                        && context instanceof Activity) {
                    // When neither the configuration nor preferences hold a default activity, the
                    // calling activity's class name is stored. When preferences hold one, it
                    // replaces the configuration's value, so the unforced pass below writes it
                    // back unchanged.
                    setDefaultActivity(context, (Activity) context);
                } else if (null != PreferenceUtils.getDefaultActivity(context)) {
                    configuration.setDefaultActivity(PreferenceUtils.getDefaultActivity(context));
                }
                // The unforced pass runs before any request is built.
                configuration.updateConfiguration(context);

                //1. GET APPLICATION (enabled config)
                ApplicationRequest applicationRequest = new ApplicationRequest(context);
                Client.getApplicationAll(applicationRequest, new BaseCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            // A second, forced pass, so server values replace the ones just stored
                            // from the builder.
                            final Configuration remoteConfiguration = new Configuration(data);
                            remoteConfiguration.updateConfiguration(context, true);
                            //2.1 REGISTER DEVICE
                            DeviceRequest deviceRequest = new DeviceRequest(context, data);

                            // A stored device id selects an update of the existing device; without
                            // one, a new device is created.
                            if (null != PreferenceUtils.getDeviceId(context)) {
                                Client.putDevice(deviceRequest, new DeviceCallback(context) {
                                    @Override
                                    public void onSuccess(Device device) {
                                        //3.1 IF DEVICE EXISTS
                                        if (null != callback) {
                                            // A permission snapshot is taken at the moment the
                                            // device update succeeds and is handed over with the
                                            // device.
                                            Permission[] permissions = Permission.getPermissions(context);
                                            callback.onOblazoInitialized(permissions, device);
                                        }
                                        //REGISTER SERVICES
                                        ServiceUtils.registerServices(context, configuration, remoteConfiguration);
                                    }
                                    @Override
                                    public void onFail(Error error) {
                                        if (null != callback) {
                                            callback.onErrorInitialized(error.getErrorMessage());
                                        }
                                    }
                                });
                                // For an existing device, the visit event is sent right after the
                                // update request is started, without waiting for its result. For a
                                // new device, it is sent only after creation succeeds.
                                Client.postEventVisit(new EventRequest(context));
                            } else {
                                Client.postDevice(deviceRequest, new DeviceCallback(context) {
                                    @Override
                                    public void onSuccess(Device device) {
                                        //2.1.A IF DEVICE DOES NOT EXIST
                                        //2.1.A.1 SAVE PUSHTOKEN
                                        String token = PreferenceUtils.getPushToken(context);
                                        // The stored token is tried first, then
                                        // ServiceUtils.getPushToken. If both are null, services
                                        // are still registered but onNewUserRegistered is not
                                        // called.
                                        if (null != token) {
                                            ServiceUtils.registerPushToken(context, token);
                                            //3. NEW USER REGISTERED
                                            if (null != callback) {
                                                callback.onNewUserRegistered(device);
                                            }
                                        } else {
                                            token = ServiceUtils.getPushToken(context);
                                            if (null != token) {
                                                ServiceUtils.registerPushToken(context, token);
                                                //3. NEW USER REGISTERED
                                                if (null != callback) {
                                                    callback.onNewUserRegistered(device);
                                                }
                                            }
                                        }
                                        ServiceUtils.registerServices(context, configuration, remoteConfiguration);
                                        Client.postEventVisit(new EventRequest(context));
                                    }

                                    @Override
                                    public void onFail(Error error) {
                                        if (null != callback) {
                                            callback.onErrorInitialized(error.getErrorMessage());
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Exceptions thrown while applying the server data or building the
                            // device request end up here. Later failures inside the device
                            // callbacks do not.
                            if (null != callback) {
                                callback.onErrorInitialized(e.getLocalizedMessage());
                            }
                        }
                    }

                    @Override
                    public void onFail(Error error) {
                        // A failed application request is treated as an empty JSON object. The
                        // remote configuration then holds only defaults, and the forced pass
                        // stores them, for example location disabled, sync time 1 and inbox mode
                        // NONE.
                        onSuccess(new JSONObject());
                    }
                });
            }
        } catch (Exception e) {
            if (null != callback) {
                callback.onErrorInitialized(e.getLocalizedMessage());
            }
        }
    }

    public static void deviceGet(Context context, @Nullable DeviceCallback callback) {
        DeviceRequest deviceRequest = new DeviceRequest(context);
        Client.getDevice(deviceRequest, callback);
    }

    public static void deviceEnable(Context context, @Nullable DeviceCallback callback) {
        // 1 is passed here and 0 in deviceDisable; both go through the same device update call.
        DeviceRequest deviceRequest = new DeviceRequest(context, 1);
        Client.putDevice(deviceRequest, callback);
    }


    public static void deviceDisable(Context context, @Nullable DeviceCallback callback) {
        DeviceRequest deviceRequest = new DeviceRequest(context, 0);
        Client.putDevice(deviceRequest, callback);
    }

    public static void topicsList(Context context, @Nullable TopicsCallback callback) {
        DeviceRequest deviceRequest = new DeviceRequest(context);
        Client.getDeviceTopics(deviceRequest, callback);
    }

    public static void topicsSubscribe(Context context, Topic[] topics, @Nullable TopicsCallback callback) {
        try {
            // Maps each topic to its code and hands over to the String[] overload. A null array or
            // element throws and is reported as PUSH_TOPICS_ERROR.
            String[] topicsArray = new String[topics.length];
            for (int i = 0; i < topics.length; i++) {
                topicsArray[i] = topics[i].getCode();
            }
            Oblazo.topicsSubscribe(context, topicsArray, callback);
        } catch (Exception e) {
            if (null != callback) {
                Error error = ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_TOPICS_ERROR.getErrorId(), e.getLocalizedMessage());
                callback.onFail(error);
            }
        }
    }

    public static void topicsSubscribe(Context context, String[] topics, @Nullable TopicsCallback callback) {
        try {
            DeviceRequest deviceRequest = new DeviceRequest(context);
            deviceRequest.setTopics(topics);
            Client.postDeviceTopics(deviceRequest, callback);
        } catch (Exception e) {
            if (null != callback) {
                Error error = ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_TOPICS_ERROR.getErrorId(), e.getLocalizedMessage());
                callback.onFail(error);
            }
        }
    }

    public static void topicsUnsubscribe(Context context, Topic[] topics, @Nullable TopicsCallback callback) {
        try {
            // Same mapping as in topicsSubscribe, reported with the same error code on failure.
            String[] topicsArray = new String[topics.length];
            for (int i = 0; i < topics.length; i++) {
                topicsArray[i] = topics[i].getCode();
            }
            Oblazo.topicsUnsubscribe(context, topicsArray, callback);
        } catch (Exception e) {
            if (null != callback) {
                Error error = ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_TOPICS_ERROR.getErrorId(), e.getLocalizedMessage());
                callback.onFail(error);
            }
        }
    }

    public static void topicsUnsubscribe(Context context, String[] topics, @Nullable TopicsCallback callback) {
        try {
            DeviceRequest deviceRequest = new DeviceRequest(context);
            deviceRequest.setTopics(topics);
            Client.deleteDeviceTopics(deviceRequest, callback);
        } catch (Exception e) {
            if (null != callback) {
                Error error = ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_TOPICS_ERROR.getErrorId(), e.getLocalizedMessage());
                callback.onFail(error);
            }
        }
    }

    public static void setDefaultActivity(Context context, Activity activity) {
        // Only the activity's fully qualified class name is stored, not the instance.
        setDefaultActivity(context, activity.getClass().getName());
    }

    public static void setDefaultActivity(Context context, String name) {
        PreferenceUtils.setDefaultActivity(context, name);
    }

    /**
     * Login
     *
     * @param context  context used for the request.
     * @param external external code or user id.
     * @param callback that receives response or error
     */
    @Deprecated
    public static void setExternalCode(Context context, String external, DeviceCallback callback) {
        logIn(context, external, callback);
    }

    /**
     * Login
     *
     * @param context  context used for the request.
     * @param external external code or user id.
     * @param callback that receives response or error
     */
    public static void logIn(Context context, String external, DeviceCallback callback) {
        try {
            DeviceRequest deviceRequest = new DeviceRequest(context);
            Device device = new Device(context);
            // The external code is set together with the stored app key. The external id is saved
            // locally only when the device then reports a non-null code, and the whole device is
            // sent as an update.
            device.setExternalCode(PreferenceUtils.getAppKey(context), external);
            if (null != device.getExternalCode())
                PreferenceUtils.setExternalId(context, device.getExternalCode());
            deviceRequest.setDevice(device);
            Client.putDevice(deviceRequest, callback);
        } catch (Exception e) {
            if (null != callback) {
                Error error = ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_DEVICE_ERROR.getErrorId(), e.getLocalizedMessage());
                callback.onFail(error);
            }
        }
    }

    public static void logOut(Context context, DeviceCallback callback) {
        try {
            DeviceRequest deviceRequest = new DeviceRequest(context);
            Device device = new Device(context);
            device.setExternalCode(PreferenceUtils.getAppKey(context), null);
            // The stored external id is cleared before the request is sent, whatever the request's
            // outcome.
            PreferenceUtils.setExternalId(context, null);
            deviceRequest.setDevice(device);
            Client.putDevice(deviceRequest, callback);
        } catch (Exception e) {
            if (null != callback) {
                Error error = ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_DEVICE_ERROR.getErrorId(), e.getLocalizedMessage());
                callback.onFail(error);
            }
        }
    }

    /* IN APP */
    public static void showPopUp(View parent, Context activityContext, String url, @Nullable ShowInAppCallback showInAppCallback) {
        // Shorter overload: no zoom button, and canCloseInApp is false.
        InAppOblazo.createPopUp(parent, activityContext, url, null, false, showInAppCallback);
    }

    public static void showPopUp(View parent, Context activityContext, String url, @Nullable ImageButton cuetonAdvanceZoom, boolean canCloseInApp, @Nullable ShowInAppCallback showInAppCallback) {
        InAppOblazo.createPopUp(parent, activityContext, url, cuetonAdvanceZoom, canCloseInApp, showInAppCallback);
    }

    public static void showMultipleInApp(Context context, ArrayList<String> arrayUrl, ArrayList<WebView> arrayWebview, @Nullable ShowInAppCallback showInAppCallback) {
        InAppOblazo.createInApp(context, arrayUrl, arrayWebview, showInAppCallback);
    }

    public static void showInApp(Context activityContext, String url, WebView webview, @Nullable ShowInAppCallback showInAppCallback) {
        InAppOblazo.createInApp(activityContext, webview, url, showInAppCallback);
    }

    public static void sendCustomEvent(Context context, String eventType, @Nullable BaseCallback callback) {
        try {
            EventRequest eventRequest = new EventRequest(context);
            eventRequest.setEventType(eventType);
            Client.postSendCustomEvent(eventRequest, callback);
        } catch (Exception e) {
            if (null != callback) {
                // Failures here are reported with the device error code, not a separate event
                // code.
                Error error = ErrorUtils.INSTANCE.pushError(ErrorCode.PUSH_DEVICE_ERROR.getErrorId(), e.getLocalizedMessage());
                callback.onFail(error);
            }
        }
    }

    public static void onRequestPermissionsResult(Context context, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only request code 50001 is handled; every other code is ignored. Android delivers empty
        // grantResults when a request is interrupted, which the length check skips. Results are
        // matched to permissions by index, and only a granted fine-location permission starts the
        // location service; coarse location alone does not.
        switch (requestCode) {
            // location permission request
            case 50001:
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                ServiceUtils.registerLocationService(context);
                            }
                        }
                    }
                }
                break;
        }
    }
}
