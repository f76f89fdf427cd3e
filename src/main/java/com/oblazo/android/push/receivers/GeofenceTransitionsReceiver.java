/*
 * Turns geofence broadcasts from Google Play services into local notifications. onReceive accepts
 * only ACTION_GEOFENCE and decodes the GeofencingEvent. It logs and stops on an error code. For
 * enter, exit or dwell transitions it builds a Spanish message from the triggering geofence ids.
 * sendNotification wraps that message in a JSON push payload, parses it into a Push and shows it
 * through PushNotification, the same display class the Firebase service uses.
 */
package com.oblazo.android.push.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.push.models.Push;
import com.oblazo.android.push.models.PushNotification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceTransitionsReceiver extends BroadcastReceiver {
  private static String TAG = "GeofenceTransitionsReceiver";
  /**
   * This is built from TAG when the class is initialized, giving
   * "GeofenceTransitionsReceiver.Action.GEOFENCE". TAG must stay declared above this line, because
   * static fields are set in source order and TAG is not a compile-time constant.
   */
  public static final String ACTION_GEOFENCE = TAG + ".Action.GEOFENCE";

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
    // The ids are joined with " y de" between them and appended to the prefix. status would be
    // null for any other transition, but onReceive calls this only for the three handled ones.
    return status + TextUtils.join(" y de", triggeringGeofencesIdList);
  }

  /**
   * Any code other than the three listed maps to "Unknown error".
   */
  private static String geofenceErrorMessages(int error) {
    switch (error) {
      case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
        return "Geofences not available";
      case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
        return "Too many Geofences";
      case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
        return "Too many pending intents";
      default:
        return "Unknown error";
    }
  }

  private void sendNotification(String notificationDetails, Context context) {

    try {
      // Math.random() lies in [0,1), so the id falls between 1 and 100. For example, 0.537 gives
      // 53 + 1 = 54.
      int randomId = (int) (Math.random() * 100) + 1;

      // The body goes through JSONObject.quote, so quotes or line breaks in the geofence ids
      // cannot break the JSON syntax. A period is appended before quoting.
      String jsonNotification = "{\n" +
          "    \"appKey\": \"1234\",\n" +
          "    \"id\": " + randomId + ",\n" +
          "    \"title\": \"Vendor te vigila\",\n" +
          "    \"body\": " + JSONObject.quote(notificationDetails + ".") + ",\n" +
          "    \"action\": {\n" +
          "        \"destroy\": \"true\",\n" +
          "        \"type\": \"url\",\n" +
          "        \"url\": \"https://vendor.example\"\n" +
          "    }\n" +
          "}";

      JSONObject jsonNotificationObject = new JSONObject(jsonNotification);
      Push notification = new Push(jsonNotificationObject);

      PushNotification pushNotification = new PushNotification(notification);

      pushNotification.showNotification(context);


    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {

    String action = intent.getAction();
    if (ACTION_GEOFENCE.equals(action)) {
      Log log = new Log(TAG, context);
      GeofencingEvent event = GeofencingEvent.fromIntent(intent);
      // An error event is logged with its mapped text, and no notification is shown.
      if (event.hasError()) {
        String errorMessage = geofenceErrorMessages(event.getErrorCode());
        log.e(ErrorCode.GENERAL_ERROR.getErrorId() + ": Geofence Onreceive" + errorMessage).writeLog();
        return;
      }

      int geofenceTransition = event.getGeofenceTransition();

      if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER || geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT || geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {

        String info = getGeofenceTransitionDetails(geofenceTransition, event.getTriggeringGeofences());
        sendNotification(info, context);

        log.d("Geofence SendNotification " + info).writeLog();
      } else {
        // Any other transition value is only logged, as a warning with its number.
        log.w("Geofence Error: " + String.valueOf(geofenceTransition)).writeLog();
      }
    }
  }
}
