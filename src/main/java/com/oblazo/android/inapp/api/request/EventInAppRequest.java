package com.oblazo.android.inapp.api.request;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.inapp.api.InAppClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class para crear el envío de eventos de inapp.
 */
public class EventInAppRequest extends BaseRequest {

    /**
     * OblazoInApp ID.
     */
    private int inAppId;

    /**
     * Version de la inApp.
     */
    private int version;

    /**
     * Tipo de evento de la inApp, según la acción realizada por el usuario.
     */
    private String eventType;

    /**
     * Texto identificativo único del botón pulsado por el usuario.
     */
    private String clickedButton;

    private int lastVersionId;

    private int actionId;

    /**
     * Código externo.
     */
    private String externalCode;



    public EventInAppRequest(Context context) {
        super(context);
        externalCode = CorePreferenceUtils.getExternalId(context);
        // With no stored device id yet, a device registration is sent first; the event bodies read
        // the id from preferences again when they are built.
        if (CorePreferenceUtils.getDeviceId(context) == null) {
            InAppClient.postDevice(new InAppDeviceRequest(context));
        }
    }

    public void setInAppId(int inAppId) {
        this.inAppId = inAppId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setClickedButton(String clickedButton) {
        this.clickedButton = clickedButton;
    }

    public void setLastVersionId(int lastVersionId) {
        this.lastVersionId = lastVersionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    /**
     * Petición para realizar el lanzamiento de print de la inApp.
     *
     * @return Devuelve la petición para lanzar el evento de print.
     */
    public EventInAppRequest eventPostInAppPrintRequest() {
        // The body is rebuilt on every call and replaces any earlier one; a JSON error is logged
        // and leaves a partly filled body.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceId", CorePreferenceUtils.getDeviceId(context));
            // externalCode is sent only when one is stored.
            if (externalCode != null) {
                jsonObject.put("externalCode", externalCode);
            }
            jsonObject.put("inAppId", inAppId);
            jsonObject.put("version", version);
            // Platform is "harmony" when that flag is set and "android" otherwise; click events
            // use the same rule.
            jsonObject.put("platform",(CorePreferenceUtils.getHarmonyEnabled(context) ? "harmony" : "android"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body = jsonObject;
        return this;
    }

    /**
     * Petición para realizar el lanzamiento de click de la inApp.
     *
     * @return Devuelve la petición para lanzar el evento de click.
     */
    public EventInAppRequest eventPostInAppClickRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceId", CorePreferenceUtils.getDeviceId(context));
            if (externalCode != null) {
                jsonObject.put("externalCode", externalCode);
            }
            jsonObject.put("inAppId", inAppId);
            jsonObject.put("version", version);
            // actionId defaults to 0 and is then sent; only a negative value leaves it out of the
            // click body.
            if (actionId >= 0) {
                jsonObject.put("actionId", actionId);
            }
            jsonObject.put("platform",(CorePreferenceUtils.getHarmonyEnabled(context) ? "harmony" : "android"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body = jsonObject;
        return this;
    }


}
