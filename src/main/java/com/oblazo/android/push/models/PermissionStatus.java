package com.oblazo.android.push.models;

/**
 * Status of a permission.
 */
public enum PermissionStatus {
    granted,
    denied
}
