/*
 * Holds the string codes for event kinds (click, receive, update, accept, reject, ask) and
 * permission kinds as constant fields of an annotation type retained only in source.
 */
package com.oblazo.commons.models;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Tipos de eventos.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface EventType {
    String EVENT_TYPE_CLICK = "click";
    String EVENT_TYPE_RECEIVE = "receive";
    String EVENT_TYPE_UPDATE = "update";
    String EVENT_TYPE_ACCEPT = "accept";
    String EVENT_TYPE_REJECT = "reject";
    String EVENT_TYPE_ASK = "ask";
    String PERMISSION_TYPE_LOCATION = "location";
    String PERMISSION_TYPE_TELEPHONY = "telephony";

}
