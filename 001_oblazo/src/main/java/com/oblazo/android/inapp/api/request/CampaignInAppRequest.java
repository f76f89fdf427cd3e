/*
 * Builds the query string and path value for the GET request that fetches an in-app campaign. The
 * constructor reads these values once from preferences: device id, external id, tablet or mobile
 * type, stored location and topics. setInAppId must run before getCampaignInAppRequest. That
 * method stores inAppId in the path map under the "{tag}" placeholder, puts the query in params,
 * and returns this same object for the client to send.
 */
package com.oblazo.android.inapp.api.request;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.Utils;
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Request que define los datos correctos para lanzar una petición de lo inApp.
 */
public class CampaignInAppRequest extends BaseRequest {


    /**
     * Json.
     */
    private static final String JSON_EXTERNAL_CODE = "externalCode";
    private static final String JSON_DEVICE_ID = "deviceId";
    private static final String JSON_PLATFORM = "platform";
    private static final String JSON_DEVICE_TYPE = "deviceType";
    private static final String JSON_LATITUDE = "latitude";
    private static final String JSON_LONGITUDE = "longitude";
    private static final String JSON_EXTERNAL_APPS = "externalApps";
    private static final String JSON_TOPICS = "topics";

    /**
     * Key under which inAppId is stored in the path map. It matches the "{tag}" segment of the
     * campaign endpoint in InAppClient.
     */
    private final String tag = "{tag}";

    /**
     * Id del dispositivo.
     */
    private String deviceId;

    /**
     * Código asociado al Id del device externo.
     */
    private String externalCode;

    /**
     * Plataforma android.
     */
    private String platform;

    /**
     * Tipo de device.
     */
    private String deviceType;

    /**
     * Latitude.
     */
    private double latitude;

    /**
     * Longitude.
     */
    private double longitude;

    /**
     * External apps.
     */
    private String[] externalApps;

    /**
     * Array of topics, json string.
     */
    private JSONArray topics;

    /**
     * Tag de inapp custom.
     */
    private String inAppId;

    /**
     * Layout.
     */
    private int resource;

    /**
     * Everything the query needs except inAppId and externalApps is captured here, so later
     * preference changes don't reach an already built request.
     */
    public CampaignInAppRequest(Context context) {
        super(context);
        deviceId = CorePreferenceUtils.getDeviceId(context);
        externalCode = CorePreferenceUtils.getExternalId(context);
        platform = "android";
        if (Utils.INSTANCE.isTablet(context)) {
            deviceType = "tablet";
        } else {
            deviceType = "mobile";
        }
        latitude = CorePreferenceUtils.getLocationLatitude(context);
        longitude = CorePreferenceUtils.getLocationLongitude(context);
        try {
            // The stored topic list is read from preferences up to three times and must parse as a
            // JSON array. If parsing throws, the error is only printed and topics stays null, so
            // no topics parameter is sent.
            if (InAppPreferenceUtils.INSTANCE.getInAppTopicList(context) != null && InAppPreferenceUtils.INSTANCE.getInAppTopicList(context).length() > 0) {
                topics = new JSONArray(InAppPreferenceUtils.INSTANCE.getInAppTopicList(context));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Crea la query del deviceId.
     *
     * @return deviceId query.
     */
    private String createQueryDeviceString() {
        return JSON_DEVICE_ID + "=" + deviceId;
    }

    /**
     * Creación de la query para la petición de campaña.
     *
     * @return query.
     */
    private String createGetCampaignQuery() {
        // Each parameter is appended with a trailing "&", and platform comes last without one. The
        // constructor always sets platform, so a tablet with no external code, location or topics
        // gives "deviceType=tablet&platform=android".
        String query = "";
        if (externalCode != null) {
            try {
                // If encoding throws, it happens before the concatenation is assigned, so the
                // externalCode parameter is left out rather than half written.
                query += JSON_EXTERNAL_CODE + "=" + URLEncoder.encode(externalCode, "UTF-8") + "&";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        query += JSON_DEVICE_TYPE + "=" + deviceType + "&";
        // A coordinate of exactly 0 is treated as no stored location. Each axis is checked on its
        // own, so one can be sent without the other.
        if (latitude != 0) {
            query += JSON_LATITUDE + "=" + latitude + "&";
        }
        if (longitude != 0) {
            query += JSON_LONGITUDE + "=" + longitude + "&";
        }
        if (externalApps != null) {
            // Arrays.toString gives a bracketed, comma-separated, unencoded list such as "[a, b]".
            query += JSON_EXTERNAL_APPS + "=" + Arrays.toString(externalApps) + "&";
        }
        if (topics != null && topics.length() > 0) {
            String topicsString = "";
            try {
                // Each String entry becomes its own URL-encoded topics parameter, and entries of
                // other types are skipped. For ["news","sports"] this builds
                // "topics=news&topics=sports", and a separating "&" is added after the loop.
                for (int i = 0; i < topics.length(); i++) {
                    if (topics.get(i) instanceof String) {
                        if ((i + 1) < topics.length()) {
                            topicsString += JSON_TOPICS + "=" + URLEncoder.encode((String) topics.get(i), "UTF-8") + "&";
                        } else {
                            topicsString += JSON_TOPICS + "=" + URLEncoder.encode((String) topics.get(i), "UTF-8");
                        }
                    }
                }
                query += topicsString + "&";
            } catch (JSONException | UnsupportedEncodingException e) {
                // topicsString joins the query only after the whole loop finishes, so a failure on
                // any one entry drops every topic from the request.
                e.printStackTrace();
            }
        }
        if (platform != null) {
            query += JSON_PLATFORM + "=" + platform;
        }

        return query;
    }

    /**
     * Get campaign request.
     *
     * @return getCampaignInAppRequest.
     */
    public BaseRequest getCampaignInAppRequest() {
        // inAppId is null here unless setInAppId was called first.
        path.put(tag, inAppId);
        params = createGetCampaignQuery();
        return this;
    }

    public void setInAppId(String inAppId) {
        this.inAppId = inAppId;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }
}
