/*
 * Turns push-notification interaction intents into statistics events for the backend. An intent
 * counts only if its app key equals the stored one and it carries a push id. Its extras fill an
 * EventRequest that is posted, and a JSON array of topic codes, when present, becomes a device
 * topic subscription. For click events, the notification whose id equals the push id is cancelled.
 * As an IntentService, it handles intents one at a time on a worker thread, and any exception ends
 * the handling of that intent with only a stack trace.
 */
package com.oblazo.android.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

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
 * Post Push Event Statistics.
 */
public class StatisticService extends IntentService {
    /**
     * Stats key event values.
     */
    public final static String EXTRA_APP_KEY = "StatisticService.EXTRA_APP_KEY", EXTRA_EVENT_TYPE = "StatisticService.EXTRA_EVENT_TYPE",
            EXTRA_PUSH_ID = "StatisticService.EXTRA_PUSH_ID", EXTRA_SENDING_ID = "StatisticService.EXTRA_SENDING_ID",
            EXTRA_CAMPAIGN_ID = "StatisticService.EXTRA_CAMPAIGN_ID",
            EXTRA_CLICKED_BUTTON = "StatisticService.EXTRA_CLICKED_BUTTON",
            EXTRA_INTENT_ACTION = "StatisticService.EXTRA_INTENT_ACTION",
            EXTRA_ACTION_TOPICS = "StatisticService.EXTRA_ACTION_TOPICS",
            EXTRA_JOURNEY_STATE_ID = "StatisticService.EXTRA_JOURNEY_STATE_ID";
    /**
     * The constant TAG.
     */
    private final static String TAG = "StatisticService";

    /**
     * Instantiates a new Statistic service.
     */
    public StatisticService() {
        // The tag is passed as the name of the IntentService worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        try {
            Log log = new Log(TAG, StatisticService.this);
            // These are the defaults for absent extras: event type "click", button 0, no sending
            // or campaign id, and journey state 0.
            String eventType = "click";
            int pushId;
            int clickedButton = 0;
            String sendingId = null;
            String campaignId = null;
            int journeyStateId = 0;

            if (intent == null) {
                return;
            }
            if (!intent.hasExtra(EXTRA_APP_KEY)) {
                return;
            }
            if (intent.getStringExtra(EXTRA_APP_KEY) == null) {
                return;
            }
            // If no app key is stored, equals returns false and the intent is ignored.
            if (!intent.getStringExtra(EXTRA_APP_KEY).equals(PreferenceUtils.getAppKey(getApplicationContext()))) {
                return;
            }
            // Without a push id extra, nothing is posted, subscribed or cancelled.
            if (intent.hasExtra(EXTRA_PUSH_ID)) {
                pushId = intent.getIntExtra(EXTRA_PUSH_ID, 0);
                if (intent.hasExtra(EXTRA_EVENT_TYPE)) {
                    eventType = intent.getStringExtra(EXTRA_EVENT_TYPE);
                }
                if (intent.hasExtra(EXTRA_CLICKED_BUTTON)) {
                    clickedButton = intent.getIntExtra(EXTRA_CLICKED_BUTTON, 0);
                }
                if (intent.hasExtra(EXTRA_SENDING_ID)) {
                    sendingId = intent.getStringExtra(EXTRA_SENDING_ID);
                }
                if (intent.hasExtra(EXTRA_CAMPAIGN_ID)) {
                    campaignId = intent.getStringExtra(EXTRA_CAMPAIGN_ID);
                }
                if (intent.hasExtra(EXTRA_JOURNEY_STATE_ID)) {
                    journeyStateId = intent.getIntExtra(EXTRA_JOURNEY_STATE_ID, 0);
                }
                EventRequest pushStatistics = new EventRequest(getApplicationContext());
                pushStatistics.setEventType(eventType);
                // The push id travels as text, so 42 is sent as "42".
                pushStatistics.setPushId(String.valueOf(pushId));
                pushStatistics.setClickedButton(clickedButton);
                pushStatistics.setSendingId(sendingId);
                pushStatistics.setCampaignId(campaignId);
                // A journey state id of 0 stands for absent, so it is set on the request only when
                // it is non-zero.
                if (journeyStateId != 0) {
                    pushStatistics.setJourneyStateId(journeyStateId);
                }
                // The event is posted before the topics are handled, so a later failure in the
                // topic step does not undo it.
                Client.postEventPush(pushStatistics);
                if (intent.hasExtra(EXTRA_ACTION_TOPICS)) {
                    String jsonTopics = intent.getStringExtra(EXTRA_ACTION_TOPICS);
                    if (jsonTopics != null) {
                        // If the text is not a valid JSON array, the constructor throws before
                        // reassignment, so the request still goes out with this empty array. The
                        // text ["a","b"] yields {"a","b"}.
                        String[] topicCodes = {};
                        try {
                            JSONArray array = new JSONArray(jsonTopics);
                            topicCodes = new String[array.length()];
                            for (int i = 0; i < array.length(); i++) {
                                topicCodes[i] = array.getString(i);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        DeviceRequest postTopicsRequest = new DeviceRequest(StatisticService.this);
                        postTopicsRequest.setTopics(topicCodes);
                        // The outcome of the subscription only produces a log entry and does not
                        // affect the click handling below.
                        Client.postDeviceTopics(postTopicsRequest, new TopicsCallback() {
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
                }
                // Only click events remove the notification; other event types leave it shown.
                if (eventType.equals("click")) {
                    NotificationManager notificationManager;
                    if ((notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)) != null) {
                        // Cancelling by push id depends on the notification having been shown with
                        // that same integer id and no tag.
                        notificationManager.cancel(pushId);
                        // Below Android 12, the system-dialog close broadcast collapses the
                        // notification shade after a click. From Android 12 the platform restricts
                        // this broadcast for apps, so it is not sent there.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                            Intent closeDialogIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                            getApplicationContext().sendBroadcast(closeDialogIntent);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
