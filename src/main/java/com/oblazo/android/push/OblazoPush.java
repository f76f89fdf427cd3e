package com.oblazo.android.push;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.CoreTopic;
import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.models.ExecutorType;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.CoreValidations;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.Utils;
import com.oblazo.android.push.api.Client;
import com.oblazo.android.push.api.requests.ApplicationRequest;
import com.oblazo.android.push.api.requests.DeviceRequest;
import com.oblazo.android.push.api.requests.EventRequest;
import com.oblazo.android.push.callbacks.ApplicationCallback;
import com.oblazo.android.push.callbacks.DeviceCallback;
import com.oblazo.android.push.callbacks.EventCallback;
import com.oblazo.android.push.callbacks.InitCallBack;
import com.oblazo.android.push.callbacks.PushTokenCallback;
import com.oblazo.android.push.callbacks.TopicsCallback;
import com.oblazo.android.push.models.Application;
import com.oblazo.android.push.models.Device;
import com.oblazo.android.push.models.ExternalApp;
import com.oblazo.android.push.models.PushErrorCode;
import com.oblazo.android.push.models.PushErrorModel;
import com.oblazo.android.push.models.Topic;
import com.oblazo.android.push.utils.PushErrorUtils;
import com.oblazo.android.push.utils.PushPreferenceUtils;
import com.oblazo.android.push.utils.ServiceUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class init Library and SDK Methods Point.
 */

public class OblazoPush {

    /**
     * Tag to display logs
     */
    private static final String TAG = "[IND]OblazoPush";

    /**
     * Init without a callback; errors are then not reported to the caller.
     */
    public static void init(Context context, String appKey, String senderId) {
        init(context, appKey, senderId, null);
    }

    /**
     * Builds a Configuration from the two keys. The callback may be null.
     */
    public static void init(Context context, String appKey, String senderId, @Nullable final InitCallBack initCallBack) {
        init(context, new Configuration.Builder(appKey, senderId).build(), initCallBack);
    }

    /**
     * Same as the full overload with no callback.
     */
    public static void init(Context context, Configuration configuration) {
        init(context, configuration, null);
    }

    /**
     * Nothing runs unless both the app key and the sender id are set; if either is null the method
     * returns silently and the callback is never invoked. The steps are chained: fetch the
     * application, post the device, then fetch the push token.
     */
    public static void init(final Context context, final Configuration configuration, @Nullable final InitCallBack initCallBack) {
        try {
            if (configuration.getAppKey() != null && configuration.getSenderId() != null) {
                // Precedence for the default activity: the configuration's value first, then the
                // stored one, then the calling context if it is an Activity.
                if (configuration.getDefaultActivity() == null
                        && CorePreferenceUtils.getDefaultActivity(context) == null && context instanceof Activity) {
                    setDefaultActivity(context, (Activity) context);
                } else if (CorePreferenceUtils.getDefaultActivity(context) != null
                        && configuration.getDefaultActivity() == null) {
                    // The stored default is copied into the configuration before
                    // updateConfiguration runs, so a configuration without one does not leave it
                    // unset.
                    configuration.setDefaultActivity(CorePreferenceUtils.getDefaultActivity(context));
                }
                // This runs before the requests below, which are built from the context alone.
                configuration.updateConfiguration(context);
                Client.getApplicationAll(new ApplicationRequest(context), new ApplicationCallback(context) {
                    @Override
                    public void onSuccess(Application result) {
                        if (result != null) {
                            // The server's configuration is stored, then the services it enables
                            // are started.
                            Configuration remoteConfiguration = new Configuration(result.getJson());
                            remoteConfiguration.updateConfiguration(context, true);
                            ServiceUtils.registerServices(context, configuration, remoteConfiguration);
                            if (result.getPlatformToken() != null) {
                                CorePreferenceUtils.setPlatformToken(context, result.getPlatformToken());
                            }
                            if (result.getStorageUrl() != null) {
                                CorePreferenceUtils.setStorageUrl(context, result.getStorageUrl());
                            }
                            if (result.getHarmonyEnabled() != null) {
                                CorePreferenceUtils.setHarmonyEnabled(context, result.getHarmonyEnabled());
                            }
                            // The value is read back from preferences rather than taken from the
                            // response. A flag stored on an earlier run still applies when the
                            // response omits it.
                            final Boolean isHms = CorePreferenceUtils.getHarmonyEnabled(context);
                            final String senderId = configuration.getSenderId();
                            if (senderId != null || isHms) {

                                final Device device = new Device(context);
                                // Before Android 13 (API 33), the device's enabled state comes from whether
                                // notifications can be received, and push is stored as enabled. On
                                // 13 and later the stored value starts at 0. The permission result
                                // for POST_NOTIFICATIONS updates it later.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                                    device.setEnabled(CoreValidations.canReceiveNotifications(context));
                                    PushPreferenceUtils.Companion.setPushEnabled(context, 1);
                                } else {
                                    PushPreferenceUtils.Companion.setPushEnabled(context, 0);
                                }
                                //We register the user to be able to get his push token
                                Client.postDevice(new DeviceRequest(context, device), new DeviceCallback(context) {
                                    @Override
                                    public void onSuccess(Device deviceResult) {
                                        PushPreferenceUtils.Companion.setPushTokenWarningSend(context, false);

                                        // The token is fetched only after the device post
                                        // succeeds. The success path clears the warning flag that
                                        // the 208 path sets. The device handed on is the one the
                                        // server answered, with the id it gave.
                                        getPushToken(context, deviceResult, initCallBack);
                                    }

                                    @Override
                                    public void onFail(ErrorModel errorModel) {
                                        // Error code 208 from the device post is not treated as
                                        // fatal. The warning flag is set and the token is still
                                        // fetched. Any other failure, including a null error
                                        // model, ends init through onErrorInitialized.
                                        if (errorModel != null && errorModel.getIdCode() == 208) {
                                            PushPreferenceUtils.Companion.setPushTokenWarningSend(context, true);
                                            getPushToken(context, device, initCallBack);
                                        } else {
                                            if (initCallBack != null) {
                                                initCallBack.onErrorInitialized(errorModel);
                                            }
                                        }
                                    }
                                });

                            }
                        }
                    }

                    @Override
                    public void onFail(ErrorModel errorModel) {
                        if (initCallBack != null) {
                            initCallBack.onErrorInitialized(errorModel);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            // This only catches exceptions thrown before the first request is sent. Failures
            // inside the asynchronous callbacks are not routed here.
            if (initCallBack != null) {
                initCallBack.showError(PushErrorUtils.INSTANCE.showError(PushErrorCode.PUSH_INITIALIZATION_ERROR, "init: " + ex.getLocalizedMessage()));
            }
        }
    }

    static void getPushToken(final Context context, final Device device,
                             @Nullable final InitCallBack initCallBack) {

        // The HMS token path is reached by reflection, so the HMS module stays optional. The class
        // name and the method signature (Context, BaseCallback) must match it exactly. The method
        // must be static, because the Class object is passed as the receiver.
        if (CorePreferenceUtils.getHarmonyEnabled(context)) {
            Class huaweiServiceUtilsClass = Utils.INSTANCE.isImplementedClass("com.oblazo.android.hms.utils.HMSServiceUtils");
            if (huaweiServiceUtilsClass != null) {
                try {
                    Method method = huaweiServiceUtilsClass.getDeclaredMethod("getHMSPushToken", Context.class, BaseCallback.class);
                    method.invoke(huaweiServiceUtilsClass, context, new BaseCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            // If the JSON has no "token" key, the token stays null. The device is
                            // then reported as registered without a push token.
                            String token = null;
                            try {
                                token = jsonObject.getString("token");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (token != null) {
                                ServiceUtils.registerPushToken(context, token, 1);
                                device.setPushToken(token);
                            }
                            if (initCallBack != null) {
                                initCallBack.onNewUserRegistered(device);
                            }
                        }

                        @Override
                        public void onFail(ErrorModel errorModel) {
                            if (initCallBack != null) {
                                initCallBack.onErrorInitialized(errorModel);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorTitle, String errorContent) {
                            super.onError(errorCode, errorTitle, errorContent);
                            if (initCallBack != null) {
                                initCallBack.onErrorInitialized(errorCode, errorTitle, errorContent);
                            }
                        }
                    });

                } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                    if (initCallBack != null) {
                        initCallBack.showError(PushErrorUtils.INSTANCE.showError(PushErrorCode.PUSH_INITIALIZATION_ERROR, "getPushToken: HMS is not imported"));
                    }
                }


            } else {
                // The return sits inside the null check. With a null callback the method simply
                // falls through to its end, so both cases behave the same.
                if (initCallBack != null) {
                    initCallBack.showError(PushErrorUtils.INSTANCE.showError(PushErrorCode.PUSH_INITIALIZATION_ERROR, "getPushToken: HMS is not imported"));
                    return;
                }
            }

        } else {
            ServiceUtils.getPushToken(context, new PushTokenCallback() {
                @Override
                public void onError(@NonNull PushErrorModel errorModel) {
                    if (initCallBack != null) {
                        initCallBack.showError(errorModel);
                    }

                }

                @Override
                public void onSuccess(@Nullable String pushToken) {
                    // A null token is not stored, but onNewUserRegistered is still called, with
                    // the device carrying no push token.
                    if (pushToken != null) {
                        ServiceUtils.registerPushToken(context, pushToken, 1);
                        device.setPushToken(pushToken);
                    }
                    if (initCallBack != null) {
                        initCallBack.onNewUserRegistered(device);
                    }
                }
            });
        }
    }

    /**
     * This method allow get information about the actual user device
     *
     * @param callback the DeviceCallback method
     */
    public static void deviceGet(Context context, @Nullable DeviceCallback callback) {
        // A null callback is passed through as is.
        Client.getDevice(new DeviceRequest(context), callback);
    }

    /**
     * This method allow enable the actual user device for receive notifications
     *
     * @param context  the application context
     * @param callback the DeviceCallback method
     */
    public static void deviceEnable(Context context, @Nullable DeviceCallback callback) {
        final Log log = new Log(TAG, context);
        // The external apps are attached only when they are stored. A parse failure is logged and
        // the request is still sent without them.
        final DeviceRequest body = new DeviceRequest(context, 1);
        if (PushPreferenceUtils.Companion.getExternalApps(context) != null) {
            try {
                if (ExternalApp.getExternalAppsArrayFromStorage(context) != null) {
                    body.getDevice().setExternalApps(ExternalApp.getExternalAppsArrayFromStorage(context));
                }
            } catch (Exception ex) {
                log.w(ex.getLocalizedMessage()).writeLog();
                ex.printStackTrace();
            }
        }
        Client.putDevice(body, 1, callback);
    }

    /**
     * This method allow disable the actual user device for receive notifications
     *
     * @param context  the application context
     * @param callback the DeviceCallback method
     */
    public static void deviceDisable(Context context, @Nullable DeviceCallback callback) {
        final Log log = new Log(TAG, context);
        // Same as deviceEnable, but the device is marked disabled (0).
        final DeviceRequest body = new DeviceRequest(context, 0);
        if (PushPreferenceUtils.Companion.getExternalApps(context) != null) {
            try {
                if (ExternalApp.getExternalAppsArrayFromStorage(context) != null) {
                    body.getDevice().setExternalApps(ExternalApp.getExternalAppsArrayFromStorage(context));
                }
            } catch (JSONException e) {
                log.w(e.getLocalizedMessage()).writeLog();
                e.printStackTrace();
            } catch (Exception ex) {
                log.w(ex.getLocalizedMessage()).writeLog();
                ex.printStackTrace();
            }
        }
        Client.putDevice(body, 0, callback);
    }

    /**
     * This method allow get all the topics of the user device
     *
     * @param context  the application context
     * @param callback the TopicsCallback method
     */
    public static void topicsList(Context context, @Nullable TopicsCallback callback) {
        // Lists the topics for the device built from the context; the callback may be null.
        Client.getDeviceTopics(new DeviceRequest(context), callback);
    }

    /**
     * This method allow the user to subscribe on some topics
     *
     * @param context  the application context
     * @param topics   the topics to subscribe
     * @param callback the TopicsCallback method
     */
    public static void topicsSubscribe(Context context, Topic[] topics, @Nullable TopicsCallback callback) {
        try {
            String[] topicsToSend = new String[topics.length];
            for (int i = 0; i < topics.length; i++) {
                // Each element must be a CoreTopic. A null array, a null element or another Topic
                // type throws, and the exception is reported through showError as
                // PUSH_TOPICS_ERROR.
                topicsToSend[i] = ((CoreTopic) topics[i]).getCode();
            }
            topicsSubscribe(context, topicsToSend, callback);
        } catch (Exception ex) {
            if (callback != null) {
                callback.showError(PushErrorUtils.INSTANCE.showError(PushErrorCode.PUSH_TOPICS_ERROR, "topicsSubscribe: " + ex.getLocalizedMessage()));
            }
        }
    }

    /**
     * This method allow the user to subscribe on some topics
     *
     * @param context  the application context
     * @param topics   the code of the topic to subscribe
     * @param callback the TopicsCallback method
     */
    public static void topicsSubscribe(Context context, String[] topics, @Nullable TopicsCallback callback) {
        try {
            final DeviceRequest body = new DeviceRequest(context);
            body.setTopics(topics);
            Client.postDeviceTopics(body, callback);
        } catch (Exception ex) {
            if (callback != null) {
                callback.showError(PushErrorUtils.INSTANCE.showError(PushErrorCode.PUSH_TOPICS_ERROR, "topicsSubscribe: " + ex.getLocalizedMessage()));
            }
        }
    }

    /**
     * This method allow the user to unsubscribe from some topics
     *
     * @param context  the application context
     * @param topics   the topics to unsubscribe
     * @param callback the TopicsCallback method
     */
    public static void topicsUnsubscribe(Context context, Topic[] topics, @Nullable TopicsCallback callback) {
        try {
            String[] topicsToSend = new String[topics.length];
            for (int i = 0; i < topics.length; i++) {
                // Same conversion as subscribe, with the same failure rules.
                topicsToSend[i] = ((CoreTopic) topics[i]).getCode();
            }
            topicsUnsubscribe(context, topicsToSend, callback);
        } catch (Exception ex) {
            if (callback != null) {
                callback.showError(PushErrorUtils.INSTANCE.showError(PushErrorCode.PUSH_TOPICS_ERROR, "topicsUnsubscribe: " + ex.getLocalizedMessage()));
            }
        }
    }

    /**
     * This method allow the user to unsubscribe from some topics
     *
     * @param context  the application context
     * @param topics   the code of the topics to unsubscribe
     * @param callback the TopicsCallback method
     */
    public static void topicsUnsubscribe(Context context, String[] topics, @Nullable TopicsCallback callback) {
        try {
            final DeviceRequest body = new DeviceRequest(context);
            body.setTopics(topics);
            Client.deleteDeviceTopics(body, callback);
        } catch (Exception ex) {
            if (callback != null) {
                callback.showError(PushErrorUtils.INSTANCE.showError(PushErrorCode.PUSH_TOPICS_ERROR, "topicsUnsubscribe: " + ex.getLocalizedMessage()));
            }
        }
    }

    /**
     * This method sets the default view to open when a push or a deeplink is rendered.
     *
     * @param activity the activity to be set
     */
    public static void setDefaultActivity(Context context, Activity activity) {
        // Only the class name is stored, so no reference to the Activity instance is kept.
        setDefaultActivity(context, activity.getClass().getName());
    }

    /**
     * This method sets the default view to open when a push or a deeplink is rendered.
     *
     * @param className the activity name to be set
     */
    public static void setDefaultActivity(Context context, String className) {
        CorePreferenceUtils.setDefaultActivity(context, className);
    }


    /**
     * Establish the externalId on the actual device to identificate uniquely a user on multiple devices.
     *
     * @param externalCode   the external id of the user to identificate
     * @param deviceCallback the DeviceCallback method
     */
    @Deprecated
    public static void setExternalCode(Context context, String externalCode, DeviceCallback deviceCallback) {
        // Kept for compatibility; it forwards unchanged to logIn.
        logIn(context, externalCode, deviceCallback);
    }


    /**
     * Establish the externalId on the actual device to identificate uniquely a user on multiple devices.
     *
     * @param externalCode   the external id of the user to identificate
     * @param deviceCallback the DeviceCallback method
     */
    public static void logIn(Context context, String externalCode, DeviceCallback deviceCallback) {
        try {
            final DeviceRequest body = new DeviceRequest(context);
            final Device device = new Device(context);
            // The external code is set together with the stored app key. It is saved locally only
            // when the device ends up with a non-null code.
            device.setExternalCode(CorePreferenceUtils.getAppKey(context), externalCode);
            if (device.getExternalCode() != null) {
                CorePreferenceUtils.setExternalId(context, device.getExternalCode());
            }
            body.setDevice(device);
            // The enabled argument here is -1, unlike the 1 and 0 passed by deviceEnable and
            // deviceDisable.
            Client.putDevice(body, -1, deviceCallback);
        } catch (Exception ex) {
            if (deviceCallback != null) {
                deviceCallback.showError(PushErrorUtils.INSTANCE.showError(PushErrorCode.PUSH_DEVICE_ERROR, "logIn: " + ex.getLocalizedMessage()));
            }
        }
    }

    /**
     * Remove the externalId on the actual device
     *
     * @param deviceCallback the DeviceCallback method
     */
    public static void logOut(Context context, DeviceCallback deviceCallback) {
        try {
            final DeviceRequest body = new DeviceRequest(context);
            final Device device = new Device(context);
            device.setExternalCode(CorePreferenceUtils.getAppKey(context), null);
            // This stores the four-character text "null", not a null reference, so a later read
            // returns that text.
            CorePreferenceUtils.setExternalId(context, "null");
            body.setDevice(device);
            Client.putDevice(body, -1, deviceCallback);
        } catch (Exception ex) {
            if (deviceCallback != null) {
                deviceCallback.showError(PushErrorUtils.INSTANCE.showError(PushErrorCode.PUSH_DEVICE_ERROR, "logOut: " + ex.getLocalizedMessage()));
            }
        }
    }


    public static void sendCustomEvent(Context context, String eventType, @Nullable EventCallback callback) {
        sendCustomEvent(context, eventType, null, callback);

    }


    public static void sendCustomEvent(Context context, String eventType, JSONObject customData, @Nullable EventCallback callback) {
        try {
            final EventRequest requestData = new EventRequest(context);
            requestData.setEventType(eventType);
            // A null customData leaves the request without custom data instead of sending an empty
            // object.
            if (customData != null) {
                requestData.setCustomData(customData);
            }
            // The endpoint depends on the stored external id format: journey events in one case,
            // custom events otherwise.
            if (CoreValidations.isExternalIdFormat(context)) {
                Client.postSendJourneyEvent(requestData, callback);
            } else {
                Client.postSendCustomEvent(requestData, callback);
            }
        } catch (Exception ex) {
            if (callback != null) {
                callback.showError(PushErrorUtils.INSTANCE.showError(PushErrorCode.PUSH_DEVICE_ERROR, "sendCustomEvent: " + ex.getLocalizedMessage()));
            }
        }
    }


    /**
     * Stores the executor type in the preferences.
     */
    public static void setExecutorType(Context context, ExecutorType value) {
        // Only stores the value; nothing is re-initialised here.
        CorePreferenceUtils.setExecutorType(context, value);
    }

    /**
     * Override method for permissions to enable or disabled notifications or access to service location
     *
     * @param context      context of the application
     * @param requestCode  request code associated to the permission granted
     * @param permissions  permissions accepted
     * @param grantResults values associated to the permission enable
     */
    public static void onRequestPermissionsResult(final Context context, int requestCode,
                                                  @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only request code 50001 is handled. The permission request must be issued with that same
        // code, or its result is ignored here.
        switch (requestCode) {
            // location and push permission request
            case 50001:
                if (grantResults.length > 0) {
                    // The loop indexes grantResults with the permissions index, so both arrays
                    // must have the same length. An empty grantResults skips the loop entirely.
                    for (int i = 0; i < permissions.length; i++) {
                        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i]) &&
                                grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            //Can check location status
                            ServiceUtils.registerLocationService(context);
                        }
                        // A string literal is compared here, so this line does not depend on the
                        // compile SDK defining the constant.
                        if ("android.permission.POST_NOTIFICATIONS".equals(permissions[i])) {
                            int value = 0;
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                value = 1;
                            }
                            //send the actual status
                            PushPreferenceUtils.Companion.setPushEnabled(context, value);

                            // A failure here is silently ignored, and a success is only logged.
                            Client.putDevice(new DeviceRequest(context, value), value, new DeviceCallback(context) {
                                @Override
                                public void onSuccess(Device result) {
                                    new Log(TAG, context).d("device onRequestPermissionResult is " + result.getEnabled()).writeLog();

                                }

                                @Override
                                public void onFail(ErrorModel errorModel) {

                                }
                            });
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

}
