package com.oblazo.android.api.responses;

import android.content.Context;

import com.oblazo.android.callbacks.BaseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase que contiene un Objeto de tipo Response base de las respuestas de la API.
 */
public class BaseResponse
{
    /**
     * Tag de la clase
     */
    private static final String TAG = "[IND]api.Response";
    /**
     * Key de statusCode en la respuesta Json
     */
    private static final String KEY_STATUS_CODE = "statusCode";
    /**
     * Key de message en la respuesta Json
     */
    private static final String KEY_MESSAGE = "message";
    /**
     * Key de data en la respuesta Json
     */
    private static final String KEY_DATA = "data";
    /**
     * Context de la aplicación {@link Context}
     */
    protected Context context;
    /**
     * Llamada de error o de success {@link BaseCallback}
     */
    protected BaseCallback callback;
    /**
     * Código de respuesta de la llamada
     */
    protected int statusCode;
    /**
     * Mensaje de respuesta de la llamada
     */
    protected String message;
    /**
     * Data de la llamada
     */
    protected JSONObject data;
    /**
     * Constructor de la clase
     * @param context Context de la aplicación.
     * @param callback Donde se le da respuesta al servicio.
     */
    protected BaseResponse(Context context, BaseCallback callback)
    {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Procesador de la data.
     * @param statusCode Código que devuelve la llamada
     * @param message Mensaje de la llamada
     * @param data Body de la llamada
     */
    public void processData(int statusCode, String message, JSONObject data)
    {
        // The arguments are only defaults: a statusCode or message inside the JSON body overrides
        // them. Example: statusCode 200 with body {"statusCode":401} leaves 401.
        this.statusCode = statusCode;
        this.message = message;
        // Reset to an empty object so data is never null after this call, even when there is no
        // body or no data key.
        this.data = new JSONObject();

        try
        {
            if (data != null)
            {
                if (data.has(KEY_STATUS_CODE))
                {
                    this.statusCode = data.getInt(KEY_STATUS_CODE);
                }

                if (data.has(KEY_MESSAGE))
                {
                    this.message = data.getString(KEY_MESSAGE);
                }

                if (data.has(KEY_DATA))
                {
                    Object object = data.get(KEY_DATA);
                    // For an array payload the whole wrapper object is kept, so callers read the
                    // array under its data key. An object payload is stored unwrapped.
                    if (object instanceof JSONArray)
                    {
                        this.data = data;
                    } else if (object instanceof JSONObject)
                    {
                        this.data = (JSONObject) object;
                    }
                }
            }
        } catch (JSONException e)
        {
            // A JSONException stops parsing at that point. Fields already overwritten keep their
            // new values, the rest keep the arguments, and nothing is rethrown.
            e.printStackTrace();
        }
    }
}
