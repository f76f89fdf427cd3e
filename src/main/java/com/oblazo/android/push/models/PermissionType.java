package com.oblazo.android.push.models;

/**
 * Permissions reported by Permission.getPermissions, in that order.
 */
public enum PermissionType {
    push,
    location
}
