/*
 * Sends the in-app messaging calls to the device API: print, click and form events, campaign and
 * topic lookups, device registration and application config. Each public method takes a request
 * whose context drives two things: the format check in InAppValidations, and getApiURL, which
 * picks a base URL from the stored in-app URL or the built-in defaults. The method then passes the
 * endpoint, the built request and an optional response handler to the inherited get or post. The
 * application call can skip the network and answer from a cached config until its stored sync time
 * passes.
 */
package com.oblazo.android.inapp.api;

import android.content.Context;

import androidx.annotation.Nullable;

import com.oblazo.android.commons.api.BaseClient;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.DateUtils;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils;
import com.oblazo.android.inapp.Utils.InAppValidations;
import com.oblazo.android.inapp.api.request.CampaignInAppRequest;
import com.oblazo.android.inapp.api.request.EventInAppRequest;
import com.oblazo.android.inapp.api.request.InAppApplicationRequest;
import com.oblazo.android.inapp.api.request.InAppDeviceRequest;
import com.oblazo.android.inapp.api.request.InAppFormRequest;
import com.oblazo.android.inapp.api.request.InAppTopicRequest;
import com.oblazo.android.inapp.api.responses.InAppApplicationResponse;
import com.oblazo.android.inapp.api.responses.InAppDeviceResponse;
import com.oblazo.android.inapp.api.responses.InAppResponse;
import com.oblazo.android.inapp.callbacks.InAppApplicationCallback;
import com.oblazo.android.inapp.callbacks.InAppCallback;
import com.oblazo.android.inapp.callbacks.InAppTopicListCallback;
import com.oblazo.android.inapp.models.InAppApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppClient extends BaseClient {

    private static final String TAG = "[IND]InAppApi.Client";
    /**
     * Default base when no in-app URL is stored; most calls append /inapp to it, while the v1
     * constant below serves only the device endpoint.
     */
    private static final String URL_INAPP_BASE = "https://device-api.push-sdk.example/v2";

    private static final String URL_BASE = "https://device-api.push-sdk.example/v1";
    private static final String URL_INAPP = "/inapp";
    private static final String ENDPOINT_EVENT_INAPP = "/event";
    private static final String ENDPOINT_EVENT_INAPP_PRINT = "/event/print";
    private static final String ENDPOINT_EVENT_INAPP_CLICK = "/event/click";
    private static final String ENDPOINT_EVENT_INAPP_FORM = "/event/form";
    /**
     * {tag} is replaced with the campaign id through the request's path map, which
     * CampaignInAppRequest.getCampaignInAppRequest fills.
     */
    private static final String ENDPOINT_CAMPAIGN_INAPP = "/campaign/{tag}";
    private static final String ENDPOINT_INAPP_TOPICS = "/topic";
    private static final String ENDPOINT_DEVICE = "/device";
    private static final String ENDPOINT_APPLICATION = "/application";


    // baseV1 selects the v1 device API; inappV2 uses the configured URL without appending /inapp
    private static String getApiURL(Context context, Boolean baseV1, Boolean inappV2) {
        String baseApiUrl ="";
        // baseV1 takes precedence over inappV2; in this class only postDevice passes true for it.
        if (baseV1) {
            if (InAppPreferenceUtils.INSTANCE.getInAppApiURL(context) != null) {
                // The stored URL is read again on each use, and every "v2" in it is replaced, so a
                // stored base ending in /v2 becomes one ending in /v1.
                baseApiUrl = (InAppPreferenceUtils.INSTANCE.getInAppApiURL(context)).replaceAll ("v2", "v1");
            } else {
                baseApiUrl = URL_BASE;
            }
        } else {
            if (inappV2) {
                if (InAppPreferenceUtils.INSTANCE.getInAppApiURL(context) != null) {
                    baseApiUrl = InAppPreferenceUtils.INSTANCE.getInAppApiURL(context);
                } else {

                    // With no configured URL, the inappV2 path falls back to the v2 base without
                    // "/inapp", matching the configured case.
                    baseApiUrl = URL_INAPP_BASE;
                }
            } else {
                if (InAppPreferenceUtils.INSTANCE.getInAppApiURL(context) != null) {
                    baseApiUrl = InAppPreferenceUtils.INSTANCE.getInAppApiURL(context)+URL_INAPP;
                } else {

                    // Default case, used by events, campaigns, topics and forms: the v2 base
                    // followed by /inapp.
                    baseApiUrl = URL_INAPP_BASE+URL_INAPP;
                }
                // Strips a single trailing '/' from the result, since every endpoint appended
                // later begins with '/'.
                String lastChar = baseApiUrl.substring(baseApiUrl.length() - 1);
                if ("/".equals(lastChar)) {
                    baseApiUrl = baseApiUrl.substring(0, baseApiUrl.length()-1);
                }
            }
        }
        return baseApiUrl;
    }


    public static void postEventPrintRequest (EventInAppRequest request) {
        // When the format check fails the event is dropped with no request and no callback; with a
        // null handler the response is ignored too.
        if (InAppValidations.INSTANCE.isValidFormatRequest(request.getContext())) {
            // eventPostInAppPrintRequest writes the body and returns the same request, so the body
            // is built just before sending.
            post(getApiURL(request.getContext(), false, false) + ENDPOINT_EVENT_INAPP_PRINT, request.eventPostInAppPrintRequest(), null);
        }
    }

    public static void postEventClickRequest (EventInAppRequest request) {
        if (InAppValidations.INSTANCE.isValidFormatRequest(request.getContext())) {
            post(getApiURL(request.getContext(), false, false) + ENDPOINT_EVENT_INAPP_CLICK, request.eventPostInAppClickRequest(), null);
        }
    }

    /**
     * InAppResponse reports the result to the callback, which may be null; the campaign id reaches
     * the URL through the {tag} path entry.
     */
    public static void getInAppCampaign(CampaignInAppRequest request, @Nullable InAppCallback callback) {
        get(getApiURL(request.getContext(), false, false) + ENDPOINT_CAMPAIGN_INAPP, request.getCampaignInAppRequest(), new InAppResponse(request.getContext(), callback));
    }

    public static void getTopics(InAppTopicRequest request, @Nullable InAppTopicListCallback callback) {
        if (InAppValidations.INSTANCE.isValidFormatRequest(request.getContext())) {
            get(getApiURL(request.getContext(), false, false) + ENDPOINT_INAPP_TOPICS, request.getTopics(), new InAppResponse(request.getContext(), callback));
        } else if (callback != null) {
            // Unlike the event posts, a failed format check here is reported to the callback as
            // APPKEY_BAD_REQUEST when a callback is given.
            callback.onFail(ErrorUtils.INSTANCE.showError(ErrorCode.APPKEY_BAD_REQUEST, null));
        }
    }

    public static void postEventForm(InAppFormRequest request) {
        if (InAppValidations.INSTANCE.isValidFormatRequest(request.getContext())) {
            // Form results go to an InAppResponse that has no callback.
            post(getApiURL(request.getContext(), false, false) + ENDPOINT_EVENT_INAPP_FORM, request.postForm(), new InAppResponse(request.getContext(), null));
        }
    }

    public static void postDevice(InAppDeviceRequest request) {
        if (InAppValidations.INSTANCE.isValidFormatRequest(request.getContext())) {
            // Device registration is the one call here that uses the v1 base.
            post(getApiURL(request.getContext(), true, false) + ENDPOINT_DEVICE, request.postDeviceRequest(), new InAppDeviceResponse(request.getContext(), null));
        }
    }

    public static void getApplicationWithInAppChannel(Context context, InAppApplicationRequest request, @Nullable InAppApplicationCallback callback) {
        if (InAppValidations.INSTANCE.isValidFormatRequest(request.getContext())) {
            // The stored sync time marks when the cached config expires; while now is before it,
            // the cached JSON answers instead of a request.
            String inappTimeShared = CorePreferenceUtils.getConfigV2ServiceSyncTime(context);
            Log logger = new Log("[IND]InAppClient.getApplicationWithInAppChannel", context);
            // For example, with a stored time one hour ahead the cached config is parsed and
            // passed to onSuccess flagged true; with a time already past, or none stored, the
            // request goes out.
            if (inappTimeShared != null && DateUtils.INSTANCE.getDateNow().before(DateUtils.INSTANCE.getDate(inappTimeShared))) {
                logger.d("InApp config cache reload on: " + DateUtils.INSTANCE.getDate(inappTimeShared)).writeLog();
                try {
                    JSONObject inAppV2JSON = new JSONObject(CorePreferenceUtils.getConfigV2(context));
                    if (callback != null) {
                        callback.onSuccess(new InAppApplication(context, inAppV2JSON, true));
                    }
                } catch (JSONException e) {
                    // A cache that fails to parse is only logged: the callback gets neither
                    // success nor failure, and no request is made.
                    logger.d("Error parsing inapp config v2").writeLog();
                }
            } else {
                if (inappTimeShared != null) {
                    logger.d("InApp config cache reload on: " + DateUtils.INSTANCE.getDate(inappTimeShared)).writeLog();
                }

                get(getApiURL(request.getContext(), false, true) + ENDPOINT_APPLICATION, request.getApplicationRequest(), new InAppApplicationResponse(request.getContext(), callback));
            }

        }
    }

}
