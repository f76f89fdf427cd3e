package com.oblazo.android.utils;

/**
 * Clase que contiene constantes generales que usará el SDK
 */
public class Constants
{

    //Properties de los metadatos
    /**
     * Propiedad de color de las notificaciones
     */
    public static final String PROPERTY_COLOR = "oblazo.color";
    /**
     * Propiedad del icono de la notificación
     */
    public static final String PROPERTY_ICON = "oblazo.icon";
    /**
     * Propiedad del nombre del canal de la notificación
     */
    public static final String PROPERTY_CHANNEL_NAME = "oblazo.channel_name";
    /**
     * Propiedad de la actividad que abrirá la notificación
     */
    public static final String PROPERTY_ACTIVITY = "oblazo.activity";
    //Request code de los permisos
    /**
     * Request code de los permisos
     */
    public static final int REQUEST_PERMISSION_CODE = 50001;

    //Requets code para los servicios
    /**
     * Request code para el servicio de estadisticas
     */
    public static final int SERVICE_STATISTIC_CODE = 50010;
    /**
     * Request code para el servicio del modo noche
     */
    public static final int SERVICE_NIGHT_CODE = 50011;
    /**
     * Request code para el servicio de localización.
     */
    public static final int SERVICE_LOCATION_CODE = 50012;

    /**
     * Radius of each geofence, in meters.
     */
    public static final float GEOFENCE_RADIUS_IN_METERS = 150;
    /**
     * 86400000 ms is 24 hours.
     */
    public static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS = 86400000;
    /**
     * 10 × 60 × 1000 = 600000 ms, that is ten minutes.
     */
    public static final int GEOFENCE_DWELL_IN_MILLISECONDS = 10 * 60 * 1000;
    /**
     * 2 × 60 × 1000 = 120000 ms, that is two minutes; these products stay far below the int limit.
     */
    public static final int GEOFENCE_RESPONSIVE_IN_MILISECONDS = 2 * 60 * 1000;
}
