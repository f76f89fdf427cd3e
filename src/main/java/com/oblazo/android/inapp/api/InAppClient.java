/*
 * Sends the in-app API calls through static helpers built on BaseClient's get and post. Each call
 * joins a base URL from getApiURL with an endpoint path, then adds the body or query prepared by
 * the matching request object. Every call except the campaign fetch first checks
 * isValidFormatRequest and is not sent if the check fails. Results go to InAppResponse, to
 * InAppDeviceResponse, or nowhere when the handler is null. Only the topics call reports a failed
 * check to its callback.
 */
package com.oblazo.android.inapp.api;

import android.content.Context;

import androidx.annotation.Nullable;

import com.oblazo.android.commons.api.BaseClient;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils;
import com.oblazo.android.inapp.Utils.InAppValidations;
import com.oblazo.android.inapp.api.request.CampaignInAppRequest;
import com.oblazo.android.inapp.api.request.EventInAppRequest;
import com.oblazo.android.inapp.api.request.InAppDeviceRequest;
import com.oblazo.android.inapp.api.request.InAppFormRequest;
import com.oblazo.android.inapp.api.request.InAppTopicRequest;
import com.oblazo.android.inapp.api.responses.InAppDeviceResponse;
import com.oblazo.android.inapp.api.responses.InAppResponse;
import com.oblazo.android.inapp.callbacks.InAppCallback;
import com.oblazo.android.inapp.callbacks.InAppTopicListCallback;

/**
 * Client de las peticiones de inapp.
 */
public class InAppClient extends BaseClient {

    private static final String TAG = "[IND]InAppApi.Client";
    /**
     * Default bases, used when no API URL is stored in preferences. The v2 base serves the in-app
     * paths and the v1 base serves device registration.
     */
    private static final String URL_INAPP_BASE = "https://device-api.oblazo.com/v2";
    private static final String URL_BASE = "https://device-api.oblazo.com/v1";


    /**
     * Sección de inapp.
     */
    private static final String URL_INAPP = "/inapp";


    /**
     * End Points.
     */
    private static final String ENDPOINT_EVENT_INAPP = "/event";
    /**
     * Event paths build on "/event", so with the default base a print event ends in
     * "/v2/inapp/event/print".
     */
    private static final String ENDPOINT_EVENT_INAPP_PRINT = ENDPOINT_EVENT_INAPP + "/print";
    private static final String ENDPOINT_EVENT_INAPP_CLICK = ENDPOINT_EVENT_INAPP + "/click";
    private static final String ENDPOINT_EVENT_INAPP_FORM = ENDPOINT_EVENT_INAPP + "/form";
    /**
     * CampaignInAppRequest fills the "{tag}" segment with the in-app id through its path map.
     */
    private static final String ENDPOINT_CAMPAIGN_INAPP = "/campaign/{tag}";
    private static final String ENDPOINT_DEVICE = "/device";
    private static final String ENDPOINT_INAPP_TOPICS = "/topic";


    /**
     * Return url of appropriate environment
     * @return url
     */
    private static String getApiURL(Context context, Boolean v1) {
        // With v1 true, a stored URL is reused with "v2" swapped for "v1", and no "/inapp" section
        // is added. Otherwise "/inapp" is appended to the stored base or the default v2 base. For
        // example, device registration with nothing stored becomes the v1 base plus "/device".
        String url;
        if(v1) {
            // replaceAll changes every occurrence of "v2" in the stored URL, not only the version
            // segment.
            if (InAppPreferenceUtils.INSTANCE.getInAppApiURL(context) != null) {
                //For values not null
                url = InAppPreferenceUtils.INSTANCE.getInAppApiURL(context).replaceAll("v2", "v1");
            } else {
                url = URL_BASE;
            }
        } else {
            if (InAppPreferenceUtils.INSTANCE.getInAppApiURL(context) != null) {
                url = InAppPreferenceUtils.INSTANCE.getInAppApiURL(context) + URL_INAPP;
            } else {
                url = URL_INAPP_BASE + URL_INAPP;
            }
            if (("/").equals(url.substring(url.length() - 1))) {
                url = url.substring(0, (url.length() - 1));
            }
        }
        return url;
    }

    /**
     * Método para lanzar el envío en print.
     *
     * @param request request
     */
    public static void postEventPrintRequest(EventInAppRequest request) {
        // A request that fails format validation is dropped without any notice to the caller.
        if (InAppValidations.INSTANCE.isValidFormatRequest(request.getContext())) {
            // Passing a null handler means the print response is never processed.
            post(getApiURL(request.getContext(), false) + ENDPOINT_EVENT_INAPP_PRINT, request.eventPostInAppPrintRequest(), null);
        }
    }

    /**
     * Método para lanzar el envío en click.
     *
     * @param request request
     */
    public static void postEventClickRequest(EventInAppRequest request) {
        if (InAppValidations.INSTANCE.isValidFormatRequest(request.getContext())) {
            // Works like print, but with the click body, which also carries actionId whenever it
            // is zero or more.
            post(getApiURL(request.getContext(), false) + ENDPOINT_EVENT_INAPP_CLICK, request.eventPostInAppClickRequest(), null);
        }
    }

    /**
     * Método para lanzar campaña de InApp.
     *
     * @param request  request
     * @param callback callback
     */
    public static void getInAppCampaign(CampaignInAppRequest request, @Nullable InAppCallback callback) {
        get(getApiURL(request.getContext(), false) + ENDPOINT_CAMPAIGN_INAPP, request.getCampaignInAppRequest(), new InAppResponse(request.getContext(), callback));
    }

    /**
     * Método para lanzar envío de topics.
     * @param request request
     * @param callback callback
     */
    public static void getTopics(InAppTopicRequest request, @Nullable InAppTopicListCallback callback) {
        // Unlike the other checked calls, a failed validation here is reported through the
        // callback with APPKEY_BAD_REQUEST, but only when a callback was given.
        if (InAppValidations.INSTANCE.isValidFormatRequest(request.getContext())) {
            get(getApiURL(request.getContext(), false) + ENDPOINT_INAPP_TOPICS, request.getTopics(), new InAppResponse(request.getContext(), callback));
        }else {
            if (callback != null) {
                callback.onFail(ErrorUtils.INSTANCE.showError(ErrorCode.APPKEY_BAD_REQUEST, null));
            }
        }
    }

    /**
     * Método para lanzar envío de un formulario.
     *
     * @param request request
     */
    public static void postEventForm(InAppFormRequest request) {
        if (InAppValidations.INSTANCE.isValidFormatRequest(request.getContext())) {
            // InAppResponse parses the reply, but it has no callback, so the result reaches no
            // caller.
            post(getApiURL(request.getContext(), false) + ENDPOINT_EVENT_INAPP_FORM, request.postForm(), new InAppResponse(request.getContext(), null));
        }
    }

    /**
     * Método para lanzar envío del device.
     *
     * @param request request
     */
    public static void postDevice(InAppDeviceRequest request) {
        if (InAppValidations.INSTANCE.isValidFormatRequest(request.getContext())) {
            // Device registration is the only call sent to the v1 base. EventInAppRequest triggers
            // it when no device id is stored yet.
            post(getApiURL(request.getContext(), true) + ENDPOINT_DEVICE, request.postDeviceRequest(), new InAppDeviceResponse(request.getContext(), null));
        }
    }
}
