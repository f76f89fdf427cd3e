/*
 * Shared request codes, intent extra keys and geofence settings, with the time values written as
 * products that give milliseconds.
 */
package com.oblazo.android.commons.utils;

public class Constants {

    //code for permissions
    public static final int REQUEST_PERMISSION_CODE = 50001;

    // code of services
    public static final int SERVICE_STATISTIC_CODE = 50010;
    public static final int SERVICE_NIGHT_CODE = 50011;
    public static final int SERVICE_LOCATION_CODE = 50012;

    //code of Actions Extra Intents
    public static final String PROPERTY_COLOR = "oblazo.color";
    public static final String PROPERTY_ICON = "oblazo.icon";
    public static final String PROPERTY_ACTIVITY = "oblazo.activity";

    // Globals for geofences
    public static final float GEOFENCE_RADIUS_IN_METERS = 150;
    /**
     * 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, which fits in an int before it is widened to
     * long.
     */
    public static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS = 24 * 60 * 60 * 1000;
    /**
     * 10 * 60 * 1000 is 600,000 ms, ten minutes.
     */
    public static final int GEOFENCE_DWELL_IN_MILLISECONDS = 10 * 60 * 1000;
    /**
     * 2 * 60 * 1000 is 120,000 ms, two minutes.
     */
    public static final int GEOFENCE_RESPONSIVE_IN_MILISECONDS = 2 * 60 * 1000;
}
