/*
 * Groups string constants for event and permission types; SOURCE retention drops the annotation
 * after compiling, while the implicitly static final strings stay usable by callers.
 */
package com.oblazo.android.models;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Clase para definir las constantes de los eventos
 */
@Retention(RetentionPolicy.SOURCE)
public @interface EventType {

    String EVENT_TYPE_CLICK = "click";
    String EVENT_TYPE_RECEIVE = "receive";
    String EVENT_TYPE_UPDATE = "update";

    String EVENT_TYPE_ACCEPT = "accept";
    String EVENT_TYPE_REJECT = "reject";
    String EVENT_TYPE_ASK = "ask";

    /**
     * Permission type values, kept separate from the event type strings above.
     */
    String PERMISSION_TYPE_LOCATION = "location";
    String PERMISSION_TYPE_TELEPHONY = "telephony";
}
