/*
 * A service with no work of its own. Each start returns START_STICKY, so the system recreates it
 * after killing it, and binding is refused by returning null.
 */
package com.oblazo.android.push.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

public class AlarmService extends Service {

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    return START_STICKY;
  }

  @Override
  public void onStart(Intent intent, int startid) {

  }


  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
