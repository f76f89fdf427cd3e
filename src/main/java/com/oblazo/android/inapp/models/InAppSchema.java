/*
 * Parses an in-app schema from a JSON string or a JSONObject into a code and integer width and
 * height, and toString writes those three back out as a JSON string. The setters change the fields
 * after parsing.
 */
package com.oblazo.android.inapp.models;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppSchema {
    protected static final String SCHEMA = "schema";
    private static final String KEY_CODE = "code";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";

    private String code;
    private int width;
    private int height;

    /**
     * A null schema leaves code null and both sizes at 0, and any missing key keeps its default.
     * Input that is neither a String nor a JSONObject fails the cast, and a malformed string
     * throws JSONException.
     */
    public InAppSchema(Object schema) throws JSONException {
        if (schema != null) {
            JSONObject schemaJson;
            if(schema instanceof  String){
                schemaJson = new JSONObject((String)schema);
            }else {
                schemaJson = (JSONObject) schema;
            }
            if (schemaJson.has(KEY_CODE))
                code = schemaJson.getString(KEY_CODE);
            if (schemaJson.has(KEY_WIDTH))
                width = schemaJson.getInt(KEY_WIDTH);
            if (schemaJson.has(KEY_HEIGHT))
                height = schemaJson.getInt(KEY_HEIGHT);
        }
    }

    @Override
    public String toString() {
        JSONObject schemaJson = new JSONObject();

        try {
            // A null code removes the key, so the output then has only width and height.
            schemaJson.put(KEY_CODE, this.code);
            schemaJson.put(KEY_WIDTH, this.width);
            schemaJson.put(KEY_HEIGHT, this.height);
        } catch (JSONException e) {
            // The error is only logged, and the method still returns the keys written before it.
            e.printStackTrace();
        }

        return schemaJson.toString();
    }

    public String getCode() {
        return code;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
