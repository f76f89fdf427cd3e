package com.oblazo.android.inapp.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.inapp.InAppConfiguration
import com.oblazo.android.inapp.Utils.ServiceUtils

/**
 * Registers the in-app services again after the device has booted.
 * @see InAppConfiguration
 */
class InAppBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        context?.let {
            // A null context skips registration. Otherwise services are registered again with a
            // new InAppConfiguration that carries the stored location setting.
            val config = InAppConfiguration()
            config.locationEnabled = CorePreferenceUtils.getLocationEnabled(it)
            ServiceUtils.registerServices(it, config)
        }
    }
}
