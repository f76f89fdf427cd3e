package com.oblazo.android.push.models;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * Permission.java <br/>
 * Class that has all the information about the permission of the app and the device.
 */

public class Permission {

    private static final String TAG = "[IND]Permissions";
    private PermissionType type;
    private PermissionStatus status;

    /**
     * Constructor from type and status
     *
     * @param type   Permission type
     * @param status Permission status
     */
    private Permission(PermissionType type, PermissionStatus status) {
        this.type = type;
        this.status = status;
    }

    /**
     * This reflects whether notifications are enabled for the app, not a runtime permission grant.
     */
    private static boolean checkPushPermission(Context context) {
        NotificationManagerCompat compat = NotificationManagerCompat.from(context);
        return compat.areNotificationsEnabled();
    }

    private static boolean checkLocationPermission(Context context) {
        // Only fine location counts, so a grant of coarse location alone reports denied.
        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        int res = ContextCompat.checkSelfPermission(context, permission);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Despite the name, this never prompts the user; it only reads the current state.
     */
    private static PermissionStatus requestLocationPermission(Context context) {
        return checkLocationPermission(context) ? PermissionStatus.granted : PermissionStatus.denied;
    }

    private static PermissionStatus requestPushPermission(Context context) {
        return checkPushPermission(context) ? PermissionStatus.granted : PermissionStatus.denied;
    }

    /**
     * Method to obtain the status of the application permissions.
     *
     * @return the arrangement with all the permits that the application has.
     */
    public static Permission[] getPermissions(Context context) {
        // The array is sized by the enum, but only indices 0 (push) and 1 (location) are filled.
        // Any extra PermissionType value leaves null slots. InitCallBack depends on this order.
        Permission[] permissions = new Permission[PermissionType.values().length];
        permissions[0] = new Permission(PermissionType.push, requestPushPermission(context));
        permissions[1] = new Permission(PermissionType.location, requestLocationPermission(context));
        return permissions;
    }

    @Override
    public String toString() {
        // Gives, for example, "push permission: granted", and leaves out the type or status when
        // null.
        String msg = "";
        if (type != null) {
            msg += "" + type.name() + " permission: ";
        }
        if (status != null) {
            msg += "" + status.name();
        }
        return msg;
    }
}
