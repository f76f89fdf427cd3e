package com.oblazo.inapp.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schema for InApps
 */
public class InAppSchema {

    /**
     * Json label for InApp schema
     */
    protected static final String SCHEMA = "schema";
    /**
     * InApp View Code Json label
     */
    private static final String CODE = "code";
    /**
     * InApp View Width Json label
     */
    private static final String WIDTH = "width";
    /**
     * InApp View Height Json label
     */
    private static final String HEIGHT = "height";

    /**
     * Code of the in app object
     */
    private String code;
    /**
     * Width of the in app object
     */
    private int width;
    /**
     * Height of the in app object
     */
    private int height;

    /**
     * Constructor
     * @param schema data of the schema data of the json schema
     */
    public InAppSchema(Object schema) {
        // A null input leaves code null and width and height 0, which cannot be told apart from
        // explicit zeros.
        if (schema != null) {

            JSONObject json;
            // A String is parsed here; anything other than a String or JSONObject fails the cast.
            if (schema instanceof String) {
                json = new JSONObject((String) schema);
            } else {
                json = (JSONObject) schema;
            }
            if (json.has(CODE)) {
                code = json.getString(CODE);
            }
            if (json.has(WIDTH)) {
                // getInt coerces numeric strings, so a width of "320" becomes 320; a non-numeric
                // value throws.
                width = json.getInt(WIDTH);
            }
            if (json.has(HEIGHT)) {
                height = json.getInt(HEIGHT);
            }
        }
    }

    /**
     * Method to get data of the InApp schema
     * @return Json String
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // A null code drops the key, so parsing the output gives code null again.
            json.put(CODE, code);
            json.put(WIDTH, width);
            json.put(HEIGHT, height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Method to get the code of InApp
     * @return String code
     */
    public String getCode() {
        return code;
    }

    /**
     * Method to get the width of InApp
     * @return int width
     */
    public int getWidth() {
        return width;
    }

    /**
     * Method to get the height of InApp
     * @return int height
     */
    public int getHeight() {
        return height;
    }

}
