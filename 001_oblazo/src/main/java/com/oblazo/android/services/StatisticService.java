/*
 * Handles an intent sent when a user interacts with a push notification. It first checks the
 * intent's app key against the stored one, then reports the event to the server and opens the
 * push's target activity. It then subscribes the device to any topics carried in the intent and,
 * for clicks, dismisses the notification. IntentService handles queued intents one at a time on a
 * worker thread, so these steps run in this order for each intent. Requests go out through Client,
 * and only the result of the topic subscription is logged.
 */
package com.oblazo.android.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.Nullable;

import com.oblazo.android.api.Client;
import com.oblazo.android.api.requests.DeviceRequest;
import com.oblazo.android.api.requests.EventRequest;
import com.oblazo.android.callbacks.TopicsCallback;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.commons.utils.PreferenceUtils;
import com.oblazo.android.models.Topic;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Service to send the event of push.
 */
public class StatisticService extends IntentService {

    private static final String TAG = "StatisticService";

    /**
     * Extra application key.
     */
    public static final String EXTRA_APP_KEY = "StatisticService.EXTRA_APP_KEY";

    /**
     * Extra event type.
     */
    public static final String EXTRA_EVENT_TYPE = "StatisticService.EXTRA_EVENT_TYPE";

    /**
     * Extra push id.
     */
    public static final String EXTRA_PUSH_ID = "StatisticService.EXTRA_PUSH_ID";

    /**
     * Extra clicked button.
     */
    public static final String EXTRA_CLICKED_BUTTON = "StatisticService.EXTRA_CLICKED_BUTTON";

    /**
     * Extra Action.
     */
    public static final String EXTRA_INTENT_ACTION = "StatisticService.EXTRA_INTENT_ACTION";

    /**
     * Extra topics to subscribe the device to.
     */
    public static final String EXTRA_ACTION_TOPICS = "StatisticService.EXTRA_ACTION_TOPICS";


    public StatisticService() {
        super(TAG);
    }

    /**
     * @param intent the intent received from the initialization of the service.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        final Log log = new Log(TAG, this);
        // An intent whose app key is missing, null or different from the stored key is ignored, so
        // no event, activity launch or subscription happens for a push meant for another app key.
        if (intent != null && intent.hasExtra(EXTRA_APP_KEY) && intent.getStringExtra(EXTRA_APP_KEY) != null &&
                intent.getStringExtra(EXTRA_APP_KEY).equals(PreferenceUtils.getAppKey(getApplicationContext()))) {
            // Without a push id extra nothing is done, even when the key matches.
            if (intent.hasExtra(EXTRA_PUSH_ID)) {
                int pushId = intent.getIntExtra(EXTRA_PUSH_ID, 0);
                // With no event type extra the intent counts as a click, which also makes the
                // notification cancel below run.
                String eventType = "click";
                if (intent.hasExtra(EXTRA_EVENT_TYPE)) {
                    eventType = intent.getStringExtra(EXTRA_EVENT_TYPE);
                }
                int clickedButton = 0;
                if (intent.hasExtra(EXTRA_CLICKED_BUTTON)) {
                    clickedButton = intent.getIntExtra(EXTRA_CLICKED_BUTTON, 0);
                }

                // Send the push event to the server
                EventRequest eventRequest = new EventRequest(getApplicationContext());
                eventRequest.setEventType(eventType);
                // The numeric push id is sent as its decimal string, so 42 becomes "42".
                eventRequest.setPushId(String.valueOf(pushId));
                eventRequest.setClickedButton(clickedButton);
                // The event is posted before any activity is launched, so the report does not
                // depend on whether the action resolves.
                Client.postEventPush(eventRequest);

                // Open the action of the push, or the launcher activity if it can't be resolved
                if (intent.hasExtra(EXTRA_INTENT_ACTION)) {
                    try {
                        Intent action = intent.getParcelableExtra(EXTRA_INTENT_ACTION);
                        // A service is not an activity context, so the started activity needs a
                        // new task.
                        action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        //noinspection ConstantConditions
                        if (action.resolveActivity(getPackageManager()) != null) {
                            startActivity(action);
                        } else {
                            // When no activity can handle the push action, the app's own launch
                            // intent is started instead.
                            Context context = getApplicationContext();
                            PackageManager pm = context.getPackageManager();
                            Intent launchIntent = pm.getLaunchIntentForPackage(getPackageName());
                            if (launchIntent != null) {
                                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            }
                            context.startActivity(launchIntent);
                        }
                    } catch (Exception e) {
                        // Any failure while opening the action is only printed, so the topic and
                        // cancel steps below still run.
                        e.printStackTrace();
                    }

                }

                // Subscribe the device to the topics of the action
                if (intent.hasExtra(EXTRA_ACTION_TOPICS) && intent.getStringExtra(EXTRA_ACTION_TOPICS) != null) {
                    // If the topics string is not a JSON array, the request is sent with this
                    // empty topic list.
                    String[] topics = {};
                    try {
                        JSONArray array = new JSONArray(intent.getStringExtra(EXTRA_ACTION_TOPICS));
                        // Each array element is read as a string, so ["news","sports"] gives two
                        // topics.
                        topics = new String[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            topics[i] = array.getString(i);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    DeviceRequest deviceRequest = new DeviceRequest(this);
                    deviceRequest.setTopics(topics);
                    // The callback only writes to the log, so a failed subscription changes
                    // nothing else in this intent.
                    Client.postDeviceTopics(deviceRequest, new TopicsCallback() {
                        @Override
                        public void onSuccess(Topic[] topics) {
                            log.i("Topics Subscribe Success").writeLog();
                        }

                        @Override
                        public void onFail(com.oblazo.android.commons.models.Error error) {
                            log.e(error).writeLog();
                        }
                    });
                }

                if (eventType.equals("click")) {
                    NotificationManager notificationManager =
                            (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        // Cancels the notification whose id equals the push id.
                        notificationManager.cancel(pushId);
                        // This broadcast collapses the notification shade so that the opened
                        // activity is visible.
                        Intent closeIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                        getApplicationContext().sendBroadcast(closeIntent);
                    }
                }
            }
        }
    }
}
