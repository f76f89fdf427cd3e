/*
 * Reports the current state of the push-notification and fine-location permissions as Permission
 * objects. The request methods only read that state through NotificationManagerCompat and
 * ContextCompat; they never prompt the user. getPermissions is the sole public entry point and
 * returns one entry for each permission checked. toString renders each entry for logging.
 */
package com.oblazo.android.models;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

public class Permission {

    private PermissionType type;
    private PermissionStatus status;

    private Permission(PermissionType type, PermissionStatus status) {
        this.type = type;
        this.status = status;
    }

    private static final String TAG = "[IND]Permissions";

    /**
     * Check Push Permission.
     *
     * @param context Context.
     * @return true if notifications are enabled.
     */
    private static boolean checkPushPermission (@NonNull final Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Check Location Permission.
     *
     * @param context Context.
     * @return true if fine location is granted.
     */
    private static boolean checkLocationPermission (@NonNull final Context context){
        // Only ACCESS_FINE_LOCATION is checked; coarse location alone counts as denied.
        return ContextCompat.checkSelfPermission(context,Manifest.permission.ACCESS_FINE_LOCATION) == (PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Location Permission status.
     *
     * @param context Context.
     */
    private static PermissionStatus requestLocationPermission (@NonNull final Context context) {
        // Maps the boolean check to granted or denied; no other status is produced here.
        if (checkLocationPermission(context)) {
            return PermissionStatus.granted;
        }
        return PermissionStatus.denied;
    }

    /**
     * Push Permission status.
     *
     * @param context Context.
     */
    private static PermissionStatus requestPushPermission (@NonNull final Context context) {
        if (checkPushPermission(context)) {
            return PermissionStatus.granted;
        }
        return PermissionStatus.denied;
    }

    /**
     * Get Permissions Status.
     *
     * @param context Context.
     */
    public static Permission[] getPermissions (@NonNull final Context context){
        // The array is sized by the PermissionType count, but only indexes 0 and 1 are filled. Any
        // further type would leave null slots.
        Permission[] permissions = new Permission[PermissionType.values().length];
        permissions[0] = new Permission(PermissionType.push, requestPushPermission(context));
        permissions[1] = new Permission(PermissionType.location, requestLocationPermission(context));
        return permissions;
    }


    @Override
    public String toString() {
        // Type and status are each optional in the text; for example, push with granted gives
        // "push permission: granted".
        String returnString = "";
        if (this.type != null) {
            returnString += this.type.name() + " permission: ";
        }
        if (this.status != null) {
            returnString += this.status.name();
        }
        return returnString;
    }
}
