/*
 * Shows the device's latest location as an ongoing notification whose title holds the current date
 * and whose text holds latitude and longitude. Below Android 8.0 the sound, vibration and lights
 * are set on the builder. From 8.0 on, the builder is tied to a "location" channel that is created
 * on every call. The notification id is always 0, so each call replaces the previous location
 * notification, and a null location shows nothing.
 */
package com.oblazo.android.push.utils;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.oblazo.android.R;

import java.util.Calendar;

public class LocationUtils {

    private static final String DEFAULT_CHANNEL_ID = "location";

    public static void showNotification(Context context, Location location) {
        if (location != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                final NotificationCompat.Builder builder;
                // Notification channels exist only from API 26 (Android 8.0), so older versions
                // configure alerts on the builder itself.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    //creamos un nuevo objeto Builder
                    builder = new NotificationCompat.Builder(context, "");
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    builder.setSound(notification);
                    // An empty pattern means no vibration steps.
                    builder.setVibrate(new long[0]);
                    // The green light is on for 300 ms and off for 100 ms.
                    builder.setLights(Color.GREEN, 300, 100);
                } else {
                    NotificationChannel notificationChannel = LocationUtils.createChannel();
                    // Creating a channel whose id already exists does not add a second channel, so
                    // repeating this on every call is harmless.
                    notificationManager.createNotificationChannel(notificationChannel);
                    builder = new NotificationCompat.Builder(context, notificationChannel.getId());
                    builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
                }
                //usamos los set de la clase builder para aplicar los atributos del mensaje de notificacion
                builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
                builder.setSmallIcon(R.mipmap.ic_launcher_foreground);
                builder.setContentTitle("Date: " + Calendar.getInstance().getTime());
                builder.setContentText("Latitude: " + location.getLatitude() + " Longitude: " + location.getLongitude());
                // Ongoing together with no auto-cancel keeps the notification in place until the
                // app replaces or cancels it.
                builder.setAutoCancel(false);
                builder.setOngoing(true);
                // Fixed id 0 means a new location overwrites the shown notification instead of
                // adding another.
                notificationManager.notify(0, builder.build());
            }
        }
    }

    /**
     * The channel APIs need API 26, so this is only called from the Build.VERSION_CODES.O branch
     * above.
     */
    @TargetApi(26)
    private static NotificationChannel createChannel() {
        // The id, the name and the description are all the same "location" string.
        final NotificationChannel notificationChannel = new NotificationChannel(
            DEFAULT_CHANNEL_ID,
            DEFAULT_CHANNEL_ID,
            NotificationManager.IMPORTANCE_HIGH
        );
        notificationChannel.setDescription(DEFAULT_CHANNEL_ID);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.WHITE);
        // Vibration is turned off, and the empty pattern below adds no steps to it.
        notificationChannel.enableVibration(false);
        notificationChannel.setShowBadge(false);
        notificationChannel.setVibrationPattern(new long[0]);
        return notificationChannel;
    }

}
