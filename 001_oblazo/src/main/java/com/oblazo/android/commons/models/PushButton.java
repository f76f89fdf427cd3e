/*
 * Holds one notification button: its label, its action and its topics. They are parsed from a JSON
 * string or a JSONObject, and toString writes them back in a form the constructor accepts again. A
 * null argument leaves all three fields null.
 */
package com.oblazo.android.commons.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushButton {
    private static final String LABEL = "label";
    private static final String ACTION = "action";
    protected static final String BUTTONS = "buttons";
    private static final String TOPICS = "topics";

    private String label;
    private PushAction action;
    private String[] topics;

    public PushButton(Object jsonButton) throws JSONException {
        if (jsonButton != null) {
            JSONObject object = jsonButton instanceof String ? new JSONObject((String) jsonButton) : (JSONObject) jsonButton;
            if (object.has(LABEL)) {
                this.label = object.getString(LABEL);
            }
            // Left null when the key is absent, unlike Push, which builds an action even without
            // the key.
            if (object.has(ACTION)) {
                this.action = new PushAction(object.get(ACTION));
            }
            if (object.has(TOPICS)) {
                JSONArray array = null;
                Object objectTopics = object.get(TOPICS);
                // A string starting with "[" is parsed as an array, and any other string becomes a
                // single topic, e.g. "sale" gives ["sale"].
                if (objectTopics instanceof String) {
                    if (((String) objectTopics).startsWith("["))
                        array = new JSONArray((String) objectTopics);
                    else
                        array = new JSONArray("[\"" + objectTopics + "\"]");
                } else {
                    array = (JSONArray) objectTopics;
                }
                if (array != null) {
                    topics = new String[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        topics[i] = array.getString(i);
                    }
                }
            }
        }
    }

    /**
     * Requires topics to be non-null; toString checks this first.
     */
    private String topicsToString() {
        JSONArray array = new JSONArray();
        for (String topic : topics) {
            array.put(topic);
        }
        return array.toString();
    }

    @Override
    public String toString() {
        // A null label or action drops its key, because put with null removes the mapping. Topics
        // go out as JSON array text, which the constructor parses back because it starts with "[".
        JSONObject object = new JSONObject();
        try {
            object.put(LABEL, this.label);
            object.put(ACTION, action != null ? action.toString() : null);
            if (topics != null) {
                object.put(TOPICS, this.topicsToString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public String getLabel() {
        return label;
    }

    public PushAction getAction() {
        return action;
    }

    public String[] getTopics() {
        return topics;
    }
}
