package com.oblazo.android.callbacks;

import org.json.JSONObject;

/**
 * Clase abstracta para manejar las llamadas de la API tanto error como success
 */
public abstract class BaseCallback {

    /**
     * Método que se llama cuando la petición es existosa.
     *
     * @param data representación objeto {@link JSONObject}
     */
    public abstract void onSuccess(JSONObject data);


    /**
     * Método que se llama cuando la petición falló.
     *
     * @param statusCode código de estado de la petición
     * @param message mensaje que regresa la petición
     */
    public abstract void onFail(int statusCode, String message);
}
