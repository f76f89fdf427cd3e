package com.oblazo.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver registered for device boot events.
 */
public class AutoStartReceiver extends BroadcastReceiver {

    /**
     * Called on the main thread for each broadcast this receiver gets.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent skips the action check entirely.
        if (intent != null) {
            // The boot action is checked, but no work is done on it.
            intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED);
        }
    }
}
