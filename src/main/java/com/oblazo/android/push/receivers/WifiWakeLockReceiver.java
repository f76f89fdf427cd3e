/*
 * Handles two alarm broadcasts. ACTION_ALARM runs log file rotation while a partial wake lock
 * keeps the CPU awake, then releases the lock. ACTION_NETWORK_ALARM schedules WifiStatusService as
 * a JobScheduler job.
 */
package com.oblazo.android.push.receivers;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import androidx.annotation.RequiresApi;

import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.push.services.WifiStatusService;
import com.oblazo.android.push.utils.FileUtils;

public class WifiWakeLockReceiver extends BroadcastReceiver {

  public static final String ACTION_ALARM = "AlarmReceiver.Action.ALARM";
  public static final String ACTION_NETWORK_ALARM = "AlarmReceiver.Action.NETWORK_ALARM";
  private static String TAG = "AlarmReceiver";

  /**
   * JobInfo and JobScheduler exist only from API 21, which is why Lollipop is required.
   */
  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  @Override
  public void onReceive(Context context, Intent intent) {
    Log log = new Log(TAG, context);
    String action = intent.getAction();
    if (ACTION_ALARM.equals(action)) {

      log.i("Intent: action " + intent.getAction());
      PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
      // The lock is acquired without a timeout, so it is held until the release below, after
      // logRotation returns.
      wakeLock.acquire();

      FileUtils.logRotation(context);

      log.i("AlarmReceiver ok");

      wakeLock.release();
    }
    if (ACTION_NETWORK_ALARM.equals(action)) {
      ComponentName componentName = new ComponentName(context, WifiStatusService.class);
      // Job id 0 is fixed, so scheduling again replaces a pending job with the same id instead of
      // adding a second one.
      JobInfo.Builder builder = new JobInfo.Builder(0, componentName);
      // The job may start no sooner than 30 s after scheduling and is forced to run by 60 s.
      builder.setMinimumLatency(30000);
      builder.setOverrideDeadline(60000);

      JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
      jobScheduler.schedule(builder.build());
    }
  }
}
