/*
 * An IntentService that processes geofence events on its worker thread. On API 26 and later,
 * onCreate promotes it to a foreground service with a low-importance notification. onHandleIntent
 * decodes the GeofencingEvent and writes errors to the Android system log. For enter, exit or
 * dwell transitions, it builds a Spanish message from the triggering geofence ids and passes it to
 * sendNotification, whose body is empty, then logs the message.
 */
package com.oblazo.android.push.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.oblazo.android.commons.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class GeofenceTransitionsIntentService extends IntentService {

  private static final String TAG = "GeofenceTransitionsIntentService";

  /**
   * Sets an identifier for the service
   */
  public GeofenceTransitionsIntentService() {
    // IntentService uses this name for its worker thread.
    super(TAG);
  }

  private static String getGeofenceTransitionDetails(int geofenceTransition, List<Geofence> triggeringGeofences) {
    ArrayList<String> triggeringGeofencesIdList = new ArrayList<String>();
    for (Geofence geofence : triggeringGeofences) {
      triggeringGeofencesIdList.add(geofence.getRequestId());
    }
    String status = null;
    if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER)
      status = "Estás cerca de";
    else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT)
      status = "Has salido de";
    else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL)
      status = "Llevas 10 minutos dentro de";
    // Joins the geofence request ids with " y de" and appends them to the transition prefix. The
    // prefix stays null only for transitions that onHandleIntent filters out before calling.
    return status + TextUtils.join(" y de", triggeringGeofencesIdList);
  }

  private static String geofenceErrorMessages(int error) {
    switch (error) {
      case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
        return "Geofences not available";
      case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
        return "Too many Geofences";
      case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
        return "Too many pending intents";
      default:
        // Any code other than the three listed maps to "Unknown error".
        return "Unknown error";
    }
  }

  private void sendNotification(String notificationDetails) {
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // From API 26, a service started in the foreground must call startForeground promptly. Id 2
    // keeps its notification apart from the one NightService uses with id 1. The notification
    // needs an existing channel, named after the service.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_LOW));
      startForeground(2, new NotificationCompat.Builder(this, TAG).build());
    }
  }

  /**
   * IntentService runs this on one worker thread, one intent at a time, and stops the service once
   * its queue is empty.
   */
  @Override
  protected void onHandleIntent(@Nullable Intent intent) {

    Log log = new Log(TAG, this.getApplicationContext());

    GeofencingEvent event = GeofencingEvent.fromIntent(intent);
    // An error event is written to the system log with its mapped text and produces no message.
    if (event.hasError()) {
      android.util.Log.w("GeofenceServ hasError", geofenceErrorMessages(event.getErrorCode()));
      return;
    }

    int geofenceTransition = event.getGeofenceTransition();
    if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER || geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT
        || geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {
      String info = getGeofenceTransitionDetails(geofenceTransition, event.getTriggeringGeofences());
      sendNotification(info);
      android.util.Log.w("SendNotification ", info);

    } else {
      // Other transition values are logged with their raw number.
      android.util.Log.w("Error transicion", String.valueOf(geofenceTransition));
    }
  }
}
