/*
 * Acts as a trampoline with no visible UI. It copies the push statistics extras from its launching
 * intent into an intent for StatisticService, starts that service, and finishes right away.
 */
package com.oblazo.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.oblazo.android.services.StatisticService;

public class HiddenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //parsing extras
        Intent originalIntent = getIntent();

        //Verify extras
        if (null != originalIntent &&
                originalIntent.hasExtra("StatisticService.EXTRA_APP_KEY") &&
                originalIntent.hasExtra("StatisticService.EXTRA_PUSH_ID")) {

            //Generating proper intent for start service
            Intent newIntent = new Intent(getApplicationContext(), StatisticService.class);
            // This point is reached only when both the app key and the push id extras exist. The
            // int extras fall back to 0 and the string extras to null when absent.
            newIntent.putExtra("StatisticService.EXTRA_APP_KEY", originalIntent.getStringExtra("StatisticService.EXTRA_APP_KEY"));
            newIntent.putExtra("StatisticService.EXTRA_PUSH_ID", originalIntent.getIntExtra("StatisticService.EXTRA_PUSH_ID", 0));
            newIntent.putExtra("StatisticService.EXTRA_CLICKED_BUTTON", originalIntent.getIntExtra("StatisticService.EXTRA_CLICKED_BUTTON", 0));
            newIntent.putExtra("StatisticService.EXTRA_ACTION_TOPICS", originalIntent.getStringExtra("StatisticService.EXTRA_ACTION_TOPICS"));

            Bundle bundle = new Bundle();
            // The intent-action parcelable is carried in a separate Bundle merged into the new
            // intent. It is null when the original intent lacks it.
            bundle.putParcelable("StatisticService.EXTRA_INTENT_ACTION", originalIntent.getParcelableExtra("StatisticService.EXTRA_INTENT_ACTION"));
            newIntent.putExtras(bundle);

            //Start service
            startService(newIntent);
        }

        //Closing hidden activity
        finish();
    }
}
