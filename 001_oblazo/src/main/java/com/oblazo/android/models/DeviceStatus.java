/*
 * Integer device status constants: default -1, enabled 1, disabled 0; annotation kept in source
 * only.
 */
package com.oblazo.android.models;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DeviceStatus {

    int STATUS_DEFAULT = -1;
    int STATUS_ENABLE = 1;
    int STATUS_DISABLE = 0;
}
