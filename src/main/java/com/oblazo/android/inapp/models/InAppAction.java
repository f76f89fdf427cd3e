/*
 * Extends CoreAction with an integer actionId read from the same input, either a JSONObject or its
 * string form. It adds that value back in toJson, which toString prints.
 */
package com.oblazo.android.inapp.models;

import com.oblazo.android.commons.models.CoreAction;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppAction extends CoreAction {

    private static final String ACTION_ID = "actionId";
	public static final String ACTION = "action";
    /**
     * Stays -1 when the input is null or has no actionId key.
     */
    private int actionId = -1;

    /**
     * Instantiates a new inapp action.
     *
     * @param jsonObject the json object or its string form
     * @throws JSONException the json exception
     */
    public InAppAction(Object jsonObject) throws JSONException {
        super(jsonObject);
        if (jsonObject != null) {
            JSONObject object;
            // A String is parsed first; any other non-null value is cast to JSONObject.
            if (jsonObject instanceof String) {
                object = new JSONObject((String) jsonObject);
            } else {
                object = (JSONObject) jsonObject;
            }
            if (object.has(ACTION_ID)) {
                actionId = object.getInt(ACTION_ID);
            }
        }
    }

	/**
	 * Gets actionId.
	 *
	 * @return the actionId
	 */
	public int getActionId() {
		return actionId;
	}

    @Override
    public JSONObject toJson() {
        // Starts from the parent's toJson result and adds actionId to it.
        final JSONObject json = super.toJson();
        try {
            json.put(ACTION_ID, actionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

}
