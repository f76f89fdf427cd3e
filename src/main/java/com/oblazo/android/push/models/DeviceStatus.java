/*
 * Int constants for device status, kept only in source: default -1, enabled 1, disabled 0.
 */
package com.oblazo.android.push.models;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Define the device status
 */

@Retention(RetentionPolicy.SOURCE)
public @interface DeviceStatus {
    int STATUS_DEFAULT = -1;
    int STATUS_ENABLE = 1;
    int STATUS_DISABLE = 0;
}
