/*
 * Records what happens to a push notification: an intent carrying push details is checked against
 * the stored app key, turned into an EventRequest and posted through Client. If the intent lists
 * topics, the device is then subscribed to them through a second Client call. On a "click" event,
 * the notification whose id equals the push id is cancelled. Every check that fails ends handling
 * quietly, and any exception is caught and printed rather than thrown.
 */
package com.oblazo.android.push.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;

import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.push.api.Client;
import com.oblazo.android.push.api.requests.DeviceRequest;
import com.oblazo.android.push.api.requests.EventRequest;
import com.oblazo.android.push.callbacks.TopicsCallback;
import com.oblazo.android.push.models.Topic;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Each intent is handled by IntentService on its worker thread, so the blocking work in
 * onHandleIntent stays off the main thread.
 */
public class StatisticService extends IntentService {

    private static final String TAG = "StatisticService";

    //intent data
    public static final String EXTRA_APP_KEY = "StatisticService.EXTRA_APP_KEY";
    public static final String EXTRA_EVENT_TYPE = "StatisticService.EXTRA_EVENT_TYPE";
    public static final String EXTRA_PUSH_ID = "StatisticService.EXTRA_PUSH_ID";
    public static final String EXTRA_SENDING_ID = "StatisticService.EXTRA_SENDING_ID";
    public static final String EXTRA_CAMPAIGN_ID = "StatisticService.EXTRA_CAMPAIGN_ID";
    public static final String EXTRA_CLICKED_BUTTON = "StatisticService.EXTRA_CLICKED_BUTTON";
    public static final String EXTRA_INTENT_ACTION = "StatisticService.EXTRA_INTENT_ACTION";
    /**
     * The value is a JSON array of topic names as one string, for example ["news","sport"].
     */
    public static final String EXTRA_ACTION_TOPICS = "StatisticService.EXTRA_ACTION_TOPICS";

    public static final String EXTRA_JOURNEY_STATE_ID = "StatisticService.EXTRA_JOURNEY_STATE_ID";
    public static final String EXTRA_CJ_CURRENT_STATE_ID = "StatisticService.EXTRA_CJ_CURRENT_STATE_ID";
    public static final String EXTRA_JOURNEY_EXECUTION = "StatisticService.EXTRA_JOURNEY_EXECUTION";

    public StatisticService() {
        super("StatisticService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The whole body is wrapped so that a bad extra or a failing call prints a stack trace
        // instead of crashing the service.
        try {
            Log log = new Log(TAG, this);
            //no intent
            if (null == intent) {
                return;
            }
            //no EXTRA_APP_KEY
            if (!intent.hasExtra(EXTRA_APP_KEY)) {
                return;
            }

            //EXTRA_APP_KEY is null
            if (intent.getStringExtra(EXTRA_APP_KEY) == null) {
                return;
            }
            //Is not the current appKey
            if (!intent.getStringExtra(EXTRA_APP_KEY).equals(CorePreferenceUtils.getAppKey(getApplicationContext()))) {
                return;
            }

            //has EXTRA_PUSH_ID
            if (intent.hasExtra(EXTRA_PUSH_ID)) {

                //Get information from push
                int pushId = intent.getIntExtra(EXTRA_PUSH_ID, 0);

                // The event type defaults to "click" when the extra is absent, which also enables
                // the dismiss step further down.
                String eventType = "click";
                if (intent.hasExtra(EXTRA_EVENT_TYPE)) {
                    eventType = intent.getStringExtra(EXTRA_EVENT_TYPE);
                }

                int clickedButton = 0;
                if (intent.hasExtra(EXTRA_CLICKED_BUTTON)) {
                    clickedButton = intent.getIntExtra(EXTRA_CLICKED_BUTTON, 0);
                }

                String sendingId = null;
                if (intent.hasExtra(EXTRA_SENDING_ID)) {
                    sendingId = intent.getStringExtra(EXTRA_SENDING_ID);
                }

                String campaignId = null;
                if (intent.hasExtra(EXTRA_CAMPAIGN_ID)) {
                    campaignId = intent.getStringExtra(EXTRA_CAMPAIGN_ID);
                }

                // A value of 0 for this and the next two journey fields means "not given"; each
                // setter is called only for a non-zero value, so 0 is never sent.
                int journeyStateId = 0;
                if (intent.hasExtra(EXTRA_JOURNEY_STATE_ID)) {
                    journeyStateId = intent.getIntExtra(EXTRA_JOURNEY_STATE_ID, 0);
                }

                int cjCurrentStateId = 0;
                if (intent.hasExtra(EXTRA_CJ_CURRENT_STATE_ID)) {
                    cjCurrentStateId = intent.getIntExtra(EXTRA_CJ_CURRENT_STATE_ID, 0);
                }


                int journeyExecution = 0;
                if (intent.hasExtra(EXTRA_JOURNEY_EXECUTION)) {
                    journeyExecution = intent.getIntExtra(EXTRA_JOURNEY_EXECUTION, 0);
                }

                EventRequest request = new EventRequest(getApplicationContext());
                //Event
                request.setEventType(eventType);
                // The numeric id is sent as its decimal text, for example 42 becomes "42"; a
                // missing id reads as 0.
                request.setPushId(String.valueOf(pushId));
                request.setClickedButton(clickedButton);
                request.setSendingId(sendingId);
                request.setCampaignId(campaignId);
                if (journeyStateId != 0) {
                    request.setJourneyStateId(journeyStateId);
                }
                if (cjCurrentStateId != 0) {
                    request.setCjCurrentStateId(cjCurrentStateId);
                }
                if (journeyExecution != 0) {
                    request.setJourneyExecution(journeyExecution);
                }
                // The event is posted before the topics and dismiss steps run, so it goes out
                // whether or not those later steps succeed.
                Client.postEventPush(request);
                //Topics action
                if (intent.hasExtra(EXTRA_ACTION_TOPICS)) {
                    String topics = intent.getStringExtra(EXTRA_ACTION_TOPICS);
                    if ( null != topics) {
                        // If the JSON constructor throws, this empty array is the one still
                        // posted; for example, the input ["a","b"] becomes {"a","b"}.
                        String[] topicsList = new String[0];
                        try {
                            JSONArray jsonArray = new JSONArray(topics);
                            topicsList = new String[jsonArray.length()];
                            for (int i=0; i < jsonArray.length(); i++){
                                topicsList[i] = jsonArray.getString(i);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        DeviceRequest deviceRequest = new DeviceRequest(this);
                        deviceRequest.setTopics(topicsList);
                        // The callback only logs the outcome; log is captured from the enclosing
                        // method and writeLog is called in both branches.
                        Client.postDeviceTopics(deviceRequest, new TopicsCallback(){

                            @Override
                            public void onSuccess(Topic[] topics) {
                                log.i("Topics Subscribe Success").writeLog();
                            }

                            @Override
                            public void onFail(ErrorModel error) {
                                log.e(error).writeLog();
                            }
                        });
                    }
                }
                //Dismiss action
                if (eventType.equals("click")) {
                    NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    if (null != notificationManager) {
                        // The push id doubles as the notification id, so this removes the
                        // notification that produced the click.
                        notificationManager.cancel(pushId);
                        // The request to close system dialogs, such as the notification shade, is
                        // only broadcast on versions below S.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                            Intent closeCenterPanelIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                            getApplicationContext().sendBroadcast(closeCenterPanelIntent);
                        }
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
