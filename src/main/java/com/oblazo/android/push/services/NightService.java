/*
 * A foreground IntentService that refreshes the app setup from the server. Each handled intent
 * requests the application settings. On success, the response becomes a Configuration that is
 * applied with its flag set to true. The same response is then sent with the device data through
 * putDevice. A failed request is ignored.
 */
package com.oblazo.android.push.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.push.Configuration;
import com.oblazo.android.push.api.Client;
import com.oblazo.android.push.api.requests.ApplicationRequest;
import com.oblazo.android.push.api.requests.DeviceRequest;

import org.json.JSONObject;

public class NightService extends IntentService {

  private static final String TAG = "NightService";

  /**
   * Constructor.
   */
  public NightService() {
    super(TAG);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Unlike the geofence service, this calls startForeground on every API level, using id 1.
    // From API 26 its notification needs an existing channel, named after the service.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_LOW));
    }
    // Below API 26, NotificationCompat ignores the channel id, so the same builder works without a
    // channel.
    startForeground(1, new NotificationCompat.Builder(this, TAG).build());
  }

  @Override
  protected void onHandleIntent(@Nullable Intent intent) {
    // Declared final so the anonymous callback below can capture it.
    final Context context = this.getApplicationContext();
    Log log = new Log(TAG, context);

    log.i("NightService started").writeLog();

    Client.getApplicationAll(new ApplicationRequest(context), new BaseCallback() {
      @Override
      public void onSuccess(JSONObject response) {
        Configuration configuration = new Configuration(response);
        configuration.updateConfiguration(context, true);
        // Runs only on success, and only after the configuration has been applied.
        Client.putDevice(new DeviceRequest(context, response), -1, null);
      }

      @Override
      public void onFail(ErrorModel error) {

      }
    });
  }
}
