/*
 * Collects device, location and topic data for a campaign lookup and turns it into the query
 * string and path value that InAppClient.getInAppCampaign sends. The constructor snapshots the
 * stored device id, external id, device type, location and saved topic list.
 * getCampaignInAppRequest then fills the {tag} path entry with the in-app id and sets params from
 * that snapshot. setInAppId should be called before it, or the path value is null.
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

public class CampaignInAppRequest extends BaseRequest {

    private static final String JSON_DEVICE_ID = "deviceId";
    private static final String JSON_EXTERNAL_CODE = "externalCode";
    private static final String JSON_DEVICE_TYPE = "deviceType";
    private static final String JSON_LATITUDE = "latitude";
    private static final String JSON_LONGITUDE = "longitude";
    private static final String JSON_EXTERNAL_APPS = "externalApps";
    private static final String JSON_TOPICS = "topics";
    private static final String JSON_PLATFORM= "platform";
    /**
     * Must match the placeholder in the campaign endpoint of InAppClient, since it is the key put
     * into the path map.
     */
    private final String tag = "{tag}";
    private String deviceId;
    private String externalCode;
    private String deviceType;
    private double latitude;
    private double longitude;
    private String[] externalApps;
    private JSONArray topics;
    private String platform;
    private String inAppId;
    private int resource;

    public CampaignInAppRequest(Context context) {
        super(context);
        deviceId = CorePreferenceUtils.getDeviceId(context);
        externalCode = CorePreferenceUtils.getExternalId(context);
        platform = "android";
        // Tablets report "tablet"; every other device reports "mobile".
        if(Utils.INSTANCE.isTablet(context)) {
            deviceType = "tablet";
        } else {
            deviceType = "mobile";
        }
        // A value of 0.0 is treated as no location and left out of the query.
        latitude = CorePreferenceUtils.getLocationLatitude(context);
        longitude = CorePreferenceUtils.getLocationLongitude(context);

        try {
            // The topic list is stored as a JSON array string; an empty or unparsable value leaves
            // topics null, so no topics go into the query.
            if(InAppPreferenceUtils.INSTANCE.getInAppTopicList(context) != null && InAppPreferenceUtils.INSTANCE.getInAppTopicList(context).length() > 0) {
                topics = new JSONArray(InAppPreferenceUtils.INSTANCE.getInAppTopicList(context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private String createQueryDeviceString() {
        String deviceQuery = JSON_DEVICE_ID + "=" + deviceId;
        return deviceQuery;
    }

    /**
     * Builds "key=value&" pairs, and only the external id and topics are URL-encoded. For example, deviceId "abc" on a
     * phone with no location gives "deviceId=abc&deviceType=mobile&platform=android".
     */
    private String createGetCampaignQuery() {
        String url = "";

        if (deviceId != null) {
            url = url + JSON_DEVICE_ID + "=" + deviceId + "&";
        }
        if (externalCode != null) {
            try {
                url = url + JSON_EXTERNAL_CODE + "=" + URLEncoder.encode(externalCode, "UTF-8") + "&";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        url = url + JSON_DEVICE_TYPE + "=" + deviceType + "&";
        // For example, a latitude of 40.4 adds "latitude=40.4&".
        if (latitude != 0.0) {
            url = url + JSON_LATITUDE + "=" + latitude + "&";
        }
        if (longitude != 0.0) {
            url = url + JSON_LONGITUDE + "=" + longitude + "&";
        }
        if (externalApps != null) {
            // Arrays.toString gives the form "[a, b]", and this value is not URL-encoded.
            url = url + JSON_EXTERNAL_APPS + "=" + Arrays.toString(externalApps) + "&";
        }

        if (topics != null && topics.length() > 0) {
            String topicsString = "";
            // any failure drops the topics from the query entirely
            try {
                for (int i = 0; i < topics.length(); i++) {
                    // Non-string entries are skipped, and only the last index omits the separator:
                    // ["a b", "c"] gives "topics=a+b&topics=c", and one "&" is added after the
                    // loop.
                    if (topics.get(i) instanceof String) {
                        if (i + 1 < topics.length()) {
                            topicsString = topicsString + (JSON_TOPICS + "=" + URLEncoder.encode((String)topics.get(i),"UTF-8") + "&");
                        } else {
                            topicsString = topicsString + (JSON_TOPICS + "=" + URLEncoder.encode((String)topics.get(i),"UTF-8"));
                        }
                    }
                }
                url = url + topicsString + "&";
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (platform != null) {
            // platform is always set in the constructor, so the query normally ends with
            // "platform=android" and has no trailing "&".
            url = url + JSON_PLATFORM + "=" + platform;
        }
        return url;
    }

    public BaseRequest getCampaignInAppRequest() {

        // path and params are BaseRequest fields that the inherited get reads; inAppId fills the
        // {tag} entry.
        this.path.put(tag, inAppId);
        this.params = createGetCampaignQuery();
        return this;
    }

    public void setInAppId(String inAppId) {
        this.inAppId = inAppId;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }
}
