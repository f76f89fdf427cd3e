package com.oblazo.android.api.requests;

import android.content.Context;

import com.oblazo.android.commons.api.requests.BaseRequest;

public class ApplicationRequest extends BaseRequest {

    public ApplicationRequest(Context context) {
        super(context);
    }

    /**
     * Prepara parametro con la plataforma de la aplicacion
     *
     * @return Objecto Parametros
     */
    public ApplicationRequest getApplicationRequest() {
        // Overwrites any earlier params and returns this, so the call can be chained.
        this.params = "platform=android";
        return this;
    }

}
