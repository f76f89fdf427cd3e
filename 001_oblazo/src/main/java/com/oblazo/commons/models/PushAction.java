package com.oblazo.commons.models;

/**
 * Modelo de datos push actions.
 */

public class PushAction extends BaseAction {

    protected static final String ACTION = "action";

    /**
     * Constructor de la clase.
     *
     * @param action PushAction.
     * @throws JSONException exception.
     */
    public PushAction(final Object action) {
        // All parsing is done in BaseAction; the argument may be a JSON object or its string form.
        super(action);
    }

}
