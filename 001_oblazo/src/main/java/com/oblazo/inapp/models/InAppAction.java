package com.oblazo.inapp.models;

import com.oblazo.commons.models.BaseAction;

/**
 * Model {@link com.oblazo.commons.models.BaseAction} extension.
 * Class for parse a action from a StringJson or JSONObject.
 */
public class InAppAction extends BaseAction {

    /**
     * Json label property for action.
     */
    protected static final String ACTION = "action";

    /**
     * Constructor with a String json or JSONObject.
     * @param input String json or JSONObject
     */
    public InAppAction(Object input) {
        // The input, String or JSONObject, is passed unchanged to BaseAction; this subclass adds
        // no parsing.
        super(input);
    }
}
