/*
 * Holds string constants for event kinds and permission kinds on an annotation type.
 */
package com.oblazo.android.commons.models;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source retention drops this annotation from class files, hiding it from reflection.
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
