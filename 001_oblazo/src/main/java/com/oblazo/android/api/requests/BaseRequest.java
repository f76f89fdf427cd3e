package com.oblazo.android.api.requests;

import android.content.Context;

import com.oblazo.android.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase que contiene un Objeto de tipo Request base para envíos a la API,
 * cuenta con datos para el funcionamiento de Request a la API
 */
public class BaseRequest {
    /**
     * Key del AppKey
     */
    static final String KEY_APP_KEY = "appKey";
    /**
     * Key DeviceId
     */
    static final String KEY_DEVICE_ID = "deviceId";
    /**
     * Key enable
     */
    static final String KEY_ENABLED = "enabled";
    /**
     * Key de la plataforma
     */
    static final String KEY_PLATFORM = "platform";
    /**
     * Key de los Topics
     */
    static final String KEY_TOPICS = "topics";
    /**
     * Key del tipo de evento que genera
     */
    static final String KEY_EVENT_TYPE = "eventType";
    /**
     * Key del Identificador de la notificación
     */
    static final String KEY_PUSH_ID = "pushId";
    /**
     * Key del botón que genera el evento
     */
    static final String KEY_CLICKED_BUTTON = "clickedButton";
    /**
     * Key del tipo de evento para los permisos
     */
    static final String KEY_PERMISSION_TYPE = "permissionType";
    /**
     * Key de la latitud del evento
     */
    static final String KEY_LATITUDE = "latitude";
    /**
     * Key de la longitud del evento
     */
    static final String KEY_LONGITUDE = "longitude";
    /**
     * Context de la aplicación
     */
    protected Context context;

    /**
     * Nombre del packete de la aplicación
     */
    protected String packageName;

    /**
     * Parametros de la petición
     */
    protected String params;

    /**
     * Cuerpo de la petición
     */
    protected JSONObject body;

    /**
     * AppKey de autenticación
     */
    protected String appKey;


    /**
     * Constructor que crea el objeto con los parámetros globales
     *
     * @param context
     */
    protected BaseRequest(Context context) {
        // The context is kept for getContext and must not be null, because the next line calls it
        // directly.
        this.context = context;
        this.packageName = context.getPackageName();
        // The app key is read once, here. A key stored later does not reach a request that already
        // exists. It is null if no key was ever saved.
        this.appKey = PreferenceUtils.getAppKey(context);
    }

    /**
     * @return String que devuelve el nombre del paquete.
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * @return String parametros globales con appkey y los ya asignados.
     */
    public String getParams() {
        // The app key always comes first, and any extra params follow after an ampersand. Example:
        // appKey "k1" with params "a=1" gives "?appKey=k1&a=1"; with params null it gives
        // "?appKey=k1". Nothing is escaped here, so params must already be in key=value form. A
        // null app key becomes the text "null".
        return "?" + KEY_APP_KEY + "=" + appKey + ((params != null) ? "&" + params : "");
    }

    /**
     * @return String formateado con la representación de la información del json formateado
     */
    public String getBody() {
        if (body != null) {
            try {
                // This indents four spaces per level for readable output. If that formatting
                // throws, the compact single-line form is returned instead.
                return body.toString(4);
            } catch (JSONException e) {
                return body.toString();
            }
        } else {
            // A missing body gives an empty string, never null.
            return "";
        }
    }

    /**
     * @return Context de la aplicación
     */
    public Context getContext() {
        return this.context;
    }
}
