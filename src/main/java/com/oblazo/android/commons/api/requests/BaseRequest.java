package com.oblazo.android.commons.api.requests;

import android.content.Context;

import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client request.
 */
public class BaseRequest {

    /**
     * Tag for log.
     */
    private static final String TAG = "[IND]api.BaseRequest";
    /**
     * Application key.
     */
    protected static final String PARAM_APP_KEY = "appKey";
    /**
     * Device id.
     */
    protected static final String PARAM_DEVICE_ID = "deviceId";
    /**
     * Device subscription active.
     */
    protected static final String PARAM_ENABLED = "enabled";
    /**
     * Device platform.
     */
    protected static final String PARAM_PLATFORM = "platform";
    /**
     * Device topic.
     */
    protected static final String PARAM_TOPICS = "topics";
    /**
     * Device Event Type.
     */
    protected static final String PARAM_EVENT_TYPE = "eventType";
    /**
     * If wifi is being used.
     */
    protected static final String PARAM_EVENT_NETWORK_CONNECTED = "wifiConnected";
    /**
     * Name of the wifi connected.
     */
    protected static final String PARAM_EVENT_NETWORK_SSID = "wifiSSID";
    /**
     * Device push id.
     */
    protected static final String PARAM_PUSH_ID = "pushId";
    /**
     * Device Clicked Button.
     */
    protected static final String PARAM_CLICKED_BUTTON = "clickedButton";
    /**
     * Device Permission Type.
     */
    protected static final String PARAM_PERMISSION_TYPE = "permissionType";
    /**
     * Device latitude.
     */
    protected static final String PARAM_LATITUDE = "latitude";
    /**
     * Device longitude.
     */
    protected static final String PARAM_LONGITUDE = "longitude";
    /**
     * InApp interaction inAppId.
     */
    protected static final String PARAM_INAPP_ID = "inAppId";
    /**
     * InApp interaction eventType.
     */
    protected static final String PARAM_INAPP_EVENT_TYPE = "eventType";
    /**
     * InApp interaction clickedButton.
     */
    protected static final String PARAM_INAPP_CLICKED_BUTTON = "clickedButton";
    /**
     * InApp interaction last version id.
     */
    protected static final String PARAM_INAPP_LAST_VERSION_ID = "lastVersionId";
    /**
     * Inbox external id.
     */
    protected static final String PARAM_INBOX_EXTERNALID = "externalId";
    /**
     * Inbox page.
     */
    protected static final String PARAM_INBOX_PAGE = "page";
    /**
     * Inbox page size.
     */
    protected static final String PARAM_INBOX_PAGE_SIZE = "pageSize";
    /**
     * Inbox date from.
     */
    protected static final String PARAM_INBOX_DATE_FROM = "dateFrom";
    /**
     * Inbox date to.
     */
    protected static final String PARAM_INBOX_DATE_TO = "dateTo";
    /**
     * Inbox status.
     */
    protected static final String PARAM_INBOX_STATUS = "status";

    /**
     * Sending Ids.
     */
    protected static final String PARAM_SENDER_IDS = "sendingIds";
    /**
     * Package name.
     */
    protected String packageName;
    /**
     * Application key.
     */
    protected String appKey;
    /**
     * Android context.
     */
    protected Context context;
    /**
     * Request body.
     */
    protected JSONObject body;
    /**
     * Request parameters for the path.
     */
    protected Map<String, String> path;
    /**
     * Request headers.
     */
    protected Map<String, String> headers;
    /**
     * Request parameters.
     */
    protected String params;

    /**
     * Constructor with parameters.
     *
     * @param context Android context.
     */
    protected BaseRequest(Context context) {
        // Both maps start empty so subclasses can add entries directly. getPath and addHeaders
        // still check for null in case a subclass replaces them.
        this.path = new HashMap<>();
        this.headers = new HashMap<>();
        this.context = context;
        // The context must be non-null, because it is used right away.
        this.packageName = context.getPackageName();
        // The app key is read once here. A key stored later is not seen by this request.
        this.appKey = PreferenceUtils.getAppKey(context);
    }

    /**
     * Getter for the Package name.
     *
     * @return Package name.
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Getter for the parameters.
     *
     * @return Request parameters.
     */
    public String getParams() {
        // Params are appended as given, with no encoding. For example, appKey "k" with params
        // "a=1&b=2" gives "?appKey=k&a=1&b=2", and null params give "?appKey=k".
        return "?" + PARAM_APP_KEY + "=" + appKey + (params != null ? "&" + params : "");
    }

    /**
     * Getter for the body.
     *
     * @return Request body.
     */
    public String getBody() {
        Log log = new Log(TAG, context);
        try {
            // A null body yields "", so non-GET requests then send an empty body.
            if (body == null) return "";

            try {
                // The body is pretty-printed with 4-space indentation. If that throws a
                // JSONException, the compact form is used instead.
                return this.body.toString(4);
            } catch (JSONException e) {
                return this.body.toString();
            }
        } catch (Exception e) {
            // Any other failure is logged and falls through to an empty body.
            log.e(ErrorUtils.INSTANCE.pushError(ErrorCode.GENERAL_ERROR.getErrorId(), e.getLocalizedMessage()));
        }
        return "";
    }

    /**
     * Getter for the path.
     *
     * @param url Request url.
     * @return Request path.
     */
    public String getPath(String url) {
        Log log = new Log(TAG, context);
        try {
            // Each key is treated as a literal substring and replaced everywhere in url. A key
            // with a null value leaves its text unchanged. HashMap order is unspecified, so a
            // value that contains another key may or may not be replaced.
            if (path != null)
                for (String key : path.keySet())
                    if (path.get(key) != null)
                        url = url.replace(key, String.valueOf(path.get(key)));
            return url;
        } catch (Exception e) {
            log.e(ErrorUtils.INSTANCE.pushError(ErrorCode.GENERAL_ERROR.getErrorId(), e.getLocalizedMessage()));
        }
        // On failure, an empty path leaves only the query string. The URL built from it then fails
        // in call and is logged there.
        return "";
    }

    /**
     * Getter for the context.
     *
     * @return Android context.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Getter for headers.
     *
     * @return First header with a value as key and value, or null.
     */
    public String[] addHeaders() {

        Log log = new Log(TAG, context);
        try {
            if (headers != null) {
                // HashMap order is unspecified, so when several headers have values, which one
                // comes back is not fixed. Only one is ever returned.
                for (String key : headers.keySet()) {
                    String value = headers.get(key);
                    if (value != null) {
                        return new String[]{key, value};
                    }

                }
            }
        } catch (Exception e) {
            log.e(ErrorUtils.INSTANCE.pushError(ErrorCode.GENERAL_ERROR.getErrorId(), e.getLocalizedMessage()));
        }
        // Null means no header has a value. call then adds no extra header.
        return null;
    }
}
