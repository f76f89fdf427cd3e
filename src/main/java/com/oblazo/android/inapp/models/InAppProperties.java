/*
 * Parses in-app message properties from a JSONObject or from JSON text, keeps them as fields, and
 * serializes them back through toJson, which toString also uses. The constructor reads each key
 * only when it is present, so a missing key keeps its default of null, 0 or false. showTime is
 * held in milliseconds but stored in JSON as seconds, so the constructor and toJson convert it in
 * opposite directions.
 */
package com.oblazo.android.inapp.models;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppProperties {

    protected static final String PROPERTIES = "properties";
    private static final String ACTION = "action";
    private static final String CONTENT_URL = "contentUrl";
    private static final String SHOWTIME = "showTime";
    private static final String LAYOUT = "layout";
    private static final String NUMBER_OF_SHOWS = "numberOfShows";
    private static final String NUMBER_OF_CLIKS = "numberOfClicks";
    private static final String DISMISS_FOREVER = "dismissForever";

    private static final String JSON_CONTENT_URL = "contentUrl";

    private InAppAction action;
    private String contentUrl;
    /**
     * Milliseconds: a JSON showTime of 5 is stored here as 5000.
     */
    private int showTime;
    private InAppLayout layout;
    private int numberOfShows = 0;
    private int numberOfClicks = 0;
    private boolean dismissForever = false;


    /**
     * A null argument leaves every field at its default. A String is parsed as JSON text, and any
     * other object is cast to JSONObject. Malformed text or a value of the wrong type, such as a
     * non-numeric showTime, throws JSONException out of the constructor.
     */
    public InAppProperties(Object object) throws JSONException {
        if (object != null){
            JSONObject jsonObject;
            if (object instanceof String) {
                jsonObject = new JSONObject((String) object);
            } else {
                jsonObject = (JSONObject) object;
            }
            if(jsonObject.has(ACTION)){
                this.action = new InAppAction(jsonObject.get(ACTION));
            }
            if(jsonObject.has(CONTENT_URL)){
                this.contentUrl = jsonObject.getString(CONTENT_URL);
            }
            if(jsonObject.has(SHOWTIME)){
                this.showTime = jsonObject.getInt(SHOWTIME)*1000;
            }
            if(jsonObject.has(LAYOUT)){
                // The layout may arrive as nested JSON text or as an object. A value of any other
                // type leaves layout null.
                if(jsonObject.get(LAYOUT) instanceof String){
                    this.layout = new InAppLayout(new JSONObject(jsonObject.getString(LAYOUT)));
                }else if(jsonObject.get(LAYOUT) instanceof JSONObject){
                    this.layout = new InAppLayout(jsonObject.getJSONObject(LAYOUT));
                }
            }
            if (jsonObject.has(NUMBER_OF_SHOWS)){
                this.numberOfShows = jsonObject.getInt(NUMBER_OF_SHOWS);
            }
            if (jsonObject.has(NUMBER_OF_CLIKS)){
                this.numberOfClicks = jsonObject.getInt(NUMBER_OF_CLIKS);
            }
            if (jsonObject.has(DISMISS_FOREVER)){
                this.dismissForever = jsonObject.getBoolean(DISMISS_FOREVER);
            }
        }
    }

    /**
     * Reads only contentUrl, so the URL can be fetched without building an instance. It returns
     * null when the key is absent.
     */
    public static String getContentUrlFromJson(JSONObject jsonProperties) throws JSONException {
        if(jsonProperties.has(JSON_CONTENT_URL)){
            return jsonProperties.getString(JSON_CONTENT_URL);
        }
        return null;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    public JSONObject toJson(){
        JSONObject object = new JSONObject();

        try {
            // A null action or layout is left out of the object. contentUrl is put even when it is
            // null, and org.json's put removes the key in that case.
            if(this.action!=null){
                object.put(ACTION, this.action.toString());
            }
            object.put(CONTENT_URL, this.contentUrl);
            // Integer division drops any remainder: a showTime set to 2500 ms is written as 2.
            object.put(SHOWTIME, this.showTime / 1000);

            if(this.layout!=null){
                object.put(LAYOUT, this.layout);
            }

            object.put(NUMBER_OF_SHOWS, this.numberOfShows);
            object.put(NUMBER_OF_CLIKS, this.numberOfClicks);
            object.put(DISMISS_FOREVER, this.dismissForever);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    public int getNumberOfShows() {
        return this.numberOfShows;
    }

    public void setNumberOfShows(int numberOfShows){
        this.numberOfShows = numberOfShows;
    }

    public int getNumberOfClicks() {
        return this.numberOfClicks;
    }

    public boolean getDismissForever() {
        return this.dismissForever;
    }

    public void setDismissForever(boolean dismissForever) {
        this.dismissForever = dismissForever;
    }

    public InAppAction getAction() {
        return action;
    }

    public InAppLayout getLayout() {
        return layout;
    }

    public int getShowTime() {
        return showTime;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setAction(InAppAction action) {
        this.action = action;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    /**
     * Takes milliseconds, the same unit as the field, unlike the seconds used in JSON.
     */
    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public void setLayout(InAppLayout layout) {
        this.layout = layout;
    }

    public void setNumberOfClicks(int numberOfClicks){
        this.numberOfClicks = numberOfClicks;
    }

}
