/*
 * Activity that sets no content and closes itself in onCreate: it hands its launch intent to
 * ServiceUtils to register statistics and, when a nested intent is attached, starts that intent
 * too.
 */
package com.oblazo.android.push;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.push.utils.ServiceUtils;

/**
 * Class HiddenActivity
 *
 */
public class HiddenActivity extends AppCompatActivity {

    private final static String TAG = "HiddenActivity";
    private Log log = null;

    /**
     * onCreate method
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log = new Log(TAG, this);

        Intent intent = getIntent();
        // Both statistic keys are required; without either, nothing is registered or started, but
        // the activity still finishes.
        if (intent != null && intent.hasExtra("StatisticService.EXTRA_APP_KEY") && intent.hasExtra("StatisticService.EXTRA_PUSH_ID")) {
            ServiceUtils.registerStatistics(getApplicationContext(), intent);
            if(intent.hasExtra("StatisticService.EXTRA_INTENT_ACTION")){
                onHandleIntentAction((Intent) intent.getParcelableExtra("StatisticService.EXTRA_INTENT_ACTION"));
            }
        }
        // Reached on every path, so the activity never stays open.
        this.finish();
    }

    protected void onHandleIntentAction(Intent intent){
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try{
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Context context = getApplicationContext();
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(getPackageName());
            if(launchIntent != null){
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                context.startActivity(launchIntent);
            }
        }
    }

}
