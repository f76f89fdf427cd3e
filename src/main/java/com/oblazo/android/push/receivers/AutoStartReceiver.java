/*
 * Checks whether an incoming broadcast announces that the device finished booting, but the
 * matching branch is empty, so no broadcast causes any action.
 */
package com.oblazo.android.push.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// FALTA IMPLEMENTAR
public class AutoStartReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent != null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {

    }
  }
}
