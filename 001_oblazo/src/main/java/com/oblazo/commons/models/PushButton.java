package com.oblazo.commons.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modelo de datos push button.
 */
public class PushButton {

    protected static final String BUTTONS = "buttons";
    private static final String LABEL = "label";
    private static final String ACTION = "action";
    private static final String TOPICS = "topics";
    private String label;
    private PushAction action;
    private String[] topics;

    /**
     * Constructor de la clase.
     *
     * @param button PushButton.
     */
    public PushButton(final Object button) {
        if (button != null) {
            JSONObject buttonJSON;
            // Accepts JSON text or a parsed JSONObject; any other type fails the cast.
            if (button instanceof String) {
                buttonJSON = new JSONObject((String) button);
            } else {
                buttonJSON = (JSONObject) button;
            }
            JSONArray arr;

            if (buttonJSON.has(LABEL)) {
                this.label = buttonJSON.getString(LABEL);
            }
            if (buttonJSON.has(ACTION)) {
                this.action = new PushAction(buttonJSON.get(ACTION));
            }
            if (buttonJSON.has(TOPICS)) {
                Object topics = buttonJSON.get(TOPICS);
                // Topics accept a JSON array, a string holding one, or a single plain string that
                // is wrapped into a one-element array.
                if (topics instanceof String) {
                    if (((String) topics).startsWith("[")) {
                        arr = new JSONArray((String) topics);
                    } else {
                        // Un único topic se envuelve en un array
                        arr = new JSONArray().put(topics);
                    }
                } else {
                    arr = (JSONArray) topics;
                }
                if (arr != null) {
                    this.topics = new String[arr.length()];
                    for (int i = 0; i < arr.length(); i++) {
                        this.topics[i] = arr.getString(i);
                    }
                }
            }
        }
    }

    /**
     * Método para pasar a JSONArray en String el array de topics.
     *
     * @return array en String.
     */
    private String topicsToString() {
        JSONArray array = new JSONArray();
        // Only called after toString has checked that topics is non-null.
        for (String topic : topics) {
            array.put(topic);
        }
        return array.toString();
    }

    /**
     * Método que devuelve el objeto en formato String.
     *
     * @return objeto pushButton String.
     */
    @Override
    public String toString() {
        JSONObject notJSON = new JSONObject();
        JSONObject notJSON2 = notJSON;
        try {
            // The action and topics are nested as JSON strings, which the constructor's string
            // branches parse back.
            notJSON2.put(LABEL, this.label);
            // Action is included only when set.
            if (this.action != null) {
                notJSON2.put(ACTION, this.action.toString());
            }
            if (this.topics != null) {
                notJSON.put(TOPICS, topicsToString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return notJSON.toString();
    }

    /**
     * Método que devuelve la etiqueta del botón.
     *
     * @return Etiqueta del botón.
     */
    public String getLabel() {
        return this.label;
    }

    /**
     * Método que devuelve la acción.
     *
     * @return Acción
     */
    public PushAction getAction() {
        return this.action;
    }

    /**
     * Método que devuelve la lista de topics.
     *
     * @return Lista de topics
     */
    public String[] getTopics() {
        return this.topics;
    }
}
