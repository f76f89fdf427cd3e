/*
 * Receives an intent carrying an in-app message id and a nested action intent, starts that action
 * and closes at once. onHandleIntentAction removes URI-permission grant flags from the action and
 * adds FLAG_ACTIVITY_NEW_TASK. It starts the action only when isOpenableActivity accepts the
 * resolved component; otherwise it starts the app's launch intent.
 */
package com.oblazo.android.inapp

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.oblazo.android.commons.utils.Log

class HiddenInAppActivity : AppCompatActivity() {

    private val TAG = "HiddenInAppActivity"
    private var log: Log? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        log = Log(TAG, this)
        val intent = intent
        if (intent != null) {
            // Both extras must be present, though the id is only checked and never read; with
            // either missing nothing is launched.
            if (intent.hasExtra("StatisticInAppService.EXTRA_INAPP_ID") && intent.hasExtra("StatisticInAppService.EXTRA_INTENT_ACTION")) {
                val intentAction = intent.getParcelableExtra<Intent?>("StatisticInAppService.EXTRA_INTENT_ACTION")
                onHandleIntentAction(intentAction)
            }
        }
        // Reached on every path, so the activity ends right after creation whether or not anything
        // was started.
        finish()
    }

    fun onHandleIntentAction(intentAction: Intent?) {
        try {
            if (intentAction != null) {
                // ANDing with the inverted mask clears only the four URI grant flags, so the
                // nested intent passes no read, write, persistable or prefix URI grants; other
                // flags keep their values.
                intentAction.flags = intentAction.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
            }
            intentAction?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val activity = intentAction?.resolveActivity(packageManager)
            if (activity != null && isOpenableActivity(activity)) {
                startActivity(intentAction)
            }
            else {
                // No openable activity resolves the action: open the app's launcher activity instead
                val context = applicationContext
                var intentDefault = context.packageManager.getLaunchIntentForPackage(packageName)
                if (intentDefault != null) {
                    intentDefault.addCategory(Intent.CATEGORY_LAUNCHER)
                }
                context.startActivity(intentDefault)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun isOpenableActivity(component: ComponentName): Boolean {
        // Components in other packages are accepted as they are; one in this app's package is
        // accepted only if exported, and an unknown one yields false.
        if (component.packageName != packageName) return true
        return try {
            packageManager.getActivityInfo(component, 0).exported
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
