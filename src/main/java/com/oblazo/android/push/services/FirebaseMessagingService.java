/*
 * Receives Firebase Cloud Messaging traffic for the push module. A data message is converted to
 * JSON and parsed into a Push. It is shown as a notification and reported back as received only
 * when its app key is present, validated and equal to the stored app key. On a token refresh, the
 * token is registered with the server when it is new or changed, and the latest token is then
 * saved.
 */
package com.oblazo.android.push.services;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.CoreValidations;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.push.models.Push;
import com.oblazo.android.push.models.PushNotification;
import com.oblazo.android.push.utils.PushPreferenceUtils;
import com.oblazo.android.push.utils.PushServiceUtils;
import com.oblazo.android.push.utils.ServiceUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

  private static final String TAG = "[IND][FCM]Message";
  /**
   * Holds the Push from the latest message, and each incoming message overwrites it.
   */
  Push push;

  @Override
  public void onMessageReceived(RemoteMessage message) {
    Context context = this.getApplicationContext();
    Log log = new Log(TAG, context);
    log.d("From: " + message.getFrom() + "\nTo: " + message.getTo()).writeLog();
    Map<String, String> dataMap = message.getData();
    if (dataMap != null) {
      JSONObject data = new JSONObject(dataMap);
      try {
        // From here on, a JSONException from formatting or parsing is only printed, and the
        // message is dropped.
        log.i("Data: " + data.toString(4)).writeLog();
        push = new Push(context, data);


        log.d("appKey: " + push.getAppKey()).writeLog();
        // Messages for another app key are dropped, with no notification and no received event.
        if (push != null && push.getAppKey() != null && CoreValidations.INSTANCE.isValidated(push.getAppKey()) && push.getAppKey().equals(CorePreferenceUtils.getAppKey(context))) {
          showNotification(context, push);
          PushServiceUtils.INSTANCE.sendPushEventReceived(context, push);
        }

      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  protected void showNotification(Context context, Push push) {
    PushNotification pushNotification = new PushNotification(push);
    pushNotification.showNotification(context);
  }

  @Override
  public void onNewToken(String s) {
    super.onNewToken(s);
    try {
      android.util.Log.d(TAG, "Refreshed token");
      Context context = getApplicationContext();
      String oldToken = PushPreferenceUtils.Companion.getPushToken(context);
      if (oldToken != null) {
        // For example, stored "a" with new "a" skips registration but still saves. Stored "a" with
        // new "b" registers "b".
        if (s != null && !s.equals(PushPreferenceUtils.Companion.getPushToken(context))) {
          ServiceUtils.registerPushToken(context, s, -1);
        }
      }else {
        ServiceUtils.registerPushToken(context, s, -1);
      }
      // The token is saved after registering. If registration throws, the catch skips this save
      // and the old value stays.
      PushPreferenceUtils.Companion.setPushToken(context, s);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
