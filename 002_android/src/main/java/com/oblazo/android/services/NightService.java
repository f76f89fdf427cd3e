package com.oblazo.android.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.oblazo.android.Configuration;
import com.oblazo.android.api.Client;
import com.oblazo.android.api.requests.ApplicationRequest;
import com.oblazo.android.api.requests.DeviceRequest;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.utils.Log;

import org.json.JSONObject;

/**
 * Night service running in the foreground with a basic notification.
 */
public class NightService extends IntentService {

    /**
     * TAG to debug.
     */
    private final static String TAG = "NightService";

    /**
     * Instantiates a new Night service.
     */
    public NightService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service enters the foreground in onCreate, with id 1 and an empty notification,
        // before any intent is handled. From API 26 the notification needs an existing channel,
        // named after the service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_LOW));
        }
        startForeground(1, new NotificationCompat.Builder(this, TAG).build());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Context context = getApplicationContext();
        Log log = new Log(TAG, context);
        log.i(TAG + " started").writeLog();
        // IntentService stops once onHandleIntent returns. This callback can therefore arrive
        // after the handler has finished.
        Client.getApplicationAll(new ApplicationRequest(context), new BaseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                Configuration configuration = new Configuration(object);
                // The configuration from the response is applied first. The device update is then
                // built from that same response.
                configuration.updateConfiguration(context, true);
                Client.putDevice(new DeviceRequest(context, object), -1, null);
            }

            @Override
            public void onFail(com.oblazo.android.commons.models.Error error) {

            }
        });
    }
}
