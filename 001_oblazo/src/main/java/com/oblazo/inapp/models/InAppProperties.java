package com.oblazo.inapp.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Properties for InApps
 */
public class InAppProperties {

    /**
     * Json label for IndProperties
     */
    protected static final String PROPERTIES = "properties";
    /**
     * Json label for action object of the properties
     */
    private static final String ACTION = "action";
    /**
     * Same key as CONTENT_URL; used only by getContentUrlFromJson.
     */
    private static final String JSON_CONTENT_URL = "contentUrl";
    /**
     * Json label for contentUrl of the properties in apps
     */
    private static final String CONTENT_URL = "contentUrl";
    /**
     * Json label for showTime of the properties in apps
     */
    private static final String SHOWTIME = "showTime";
    /**
     * Action of the in app object
     */
    private InAppAction action;
    /**
     * Url of the in app object
     */
    private String contentUrl;
    /**
     * Show time of the InApp
     */
    private int showTime;

    /**
     * Constructor
     * @param properties data of the properties data of the json properties
     */
    public InAppProperties(Object properties) {
        // A null input leaves action and contentUrl null and showTime 0.
        if (properties != null) {
            JSONObject json;
            if (properties instanceof String) {
                // A String is parsed here; anything other than a String or JSONObject fails the
                // cast with ClassCastException.
                json = new JSONObject((String) properties);
            } else {
                json = (JSONObject) properties;
            }
            // Every key is optional; a missing one keeps the field default.
            if (json.has(ACTION)) {
                // The raw value is passed as is, so InAppAction may receive a nested object or a
                // JSON string.
                action = new InAppAction(json.get(ACTION));
            }
            if (json.has(CONTENT_URL)) {
                contentUrl = json.getString(CONTENT_URL);
            }
            if (json.has(SHOWTIME)) {
                showTime = json.getInt(SHOWTIME);
            }
        }

    }

    /**
     * Method that return the contentUrl property of the json inApps
     * <p>
     * In some InApps the json dont have all the properties
     * @param properties the json of the properties
     * @return the content url, or null if it is missing
     */
    public static String getContentUrlFromJson(JSONObject properties) {
        // Returns null instead of throwing when the key is absent, but properties itself must not
        // be null.
        String contentUrl = null;
        if (properties.has(JSON_CONTENT_URL)) {
            contentUrl = properties.getString(JSON_CONTENT_URL);
        }
        return contentUrl;
    }

    /**
     * Method to get data of the InApp properties
     * @return Json String
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // The action is stored as a JSON string, not a nested object, so reparsing hands
            // InAppAction a String.
            json.put(ACTION, action == null ? null : action.toString());
            // With org.json, a null contentUrl removes the key rather than writing null.
            json.put(CONTENT_URL, contentUrl);
            json.put(SHOWTIME, showTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Method to get the action of InApp
     * @return Action of InApp
     */
    public InAppAction getAction() {
        return action;
    }

    /**
     * Method to get the show time for InApp
     * @return int time
     */
    public int getShowTime() {
        return showTime;
    }

    /**
     * Method to get the Url of InApp
     * @return String Url
     */
    public String getContentUrl() {
        return contentUrl;
    }

}
