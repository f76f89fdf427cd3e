/*
 * Tests the push services, receivers and helper APIs by driving each component directly under
 * Robolectric after OblazoPushTest.init. Each test counts the stub server's requests before a
 * step, then awaits or counts the new ones to check what the component sent. The covered paths are
 * FCM message handling and acknowledgement, token updates, a tap through HiddenActivity to the
 * click event and topic subscription, boot and night-service scheduling inside the maintenance
 * window, location events, the wifi job, and the helpers an app's own FCM service can call. Three
 * helpers support the tests: push builds the FCM data payload, windowStart computes the expected
 * window start, and count filters requests by device.
 */
package com.oblazo.android.push.services;

import static com.oblazo.android.Platform.APP_KEY;
import static com.oblazo.android.Platform.context;
import static com.oblazo.android.Platform.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;

import com.google.android.gms.location.LocationResult;
import com.google.firebase.messaging.RemoteMessage;
import com.oblazo.android.Oblazo;
import com.oblazo.android.push.Configuration;
import com.oblazo.android.push.HiddenActivity;
import com.oblazo.android.push.OblazoPushTest;
import com.oblazo.android.push.receivers.BootReceiver;
import com.oblazo.android.push.receivers.LocationReceiver;
import com.oblazo.android.push.receivers.WifiWakeLockReceiver;
import com.oblazo.android.push.utils.FirebaseUtils;
import com.oblazo.android.push.utils.PushServiceUtils;
import com.oblazo.android.push.utils.ServiceUtils;
import com.oblazo.stubs.server.PlatformServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {

    /**
     * The appKey decides whether the message belongs to this app. The id becomes both the
     * notification id and the acknowledged pushId. sendEventAck asks for the received
     * acknowledgement. The app-type action carries the topic "sports" that the tap test later
     * finds subscribed.
     */
    private static Map<String, String> push(String appKey, int id) {
        Map<String, String> data = new HashMap<>();
        data.put("appKey", appKey);
        data.put("id", String.valueOf(id));
        data.put("title", "Hello");
        data.put("body", "A message");
        data.put("sendEventAck", "true");
        data.put("action", "{\"type\":\"app\",\"topics\":[\"sports\"]}");
        return data;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** 02:00 UTC, serviceSyncTime (1) days after the given time: the window of stubs/server/data.json. */
    private static long windowStart(long now) {
        // Example: a time on day D at 15:30 UTC gives day D+1 at 02:00:00.000 UTC. The time of day
        // is reset, so any time on day D gives the same result.
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        start.setTimeInMillis(now);
        start.add(Calendar.DATE, 1);
        start.set(Calendar.HOUR_OF_DAY, 2);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start.getTimeInMillis();
    }

    private static int count(String method, String path, String deviceId) throws Exception {
        return (int) server().requests(method, path).stream()
                .filter(r -> deviceId.equals(r.body.optString("deviceId", r.query.get("deviceId")))).count();
    }

    @Test
    public void fcmMessageIsShownForThisAppAndAcknowledged() throws Exception {
        String deviceId = OblazoPushTest.init();
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        // Acknowledgements are counted first, so the await below waits for exactly one new
        // acknowledgement.
        int acks = server().requests("POST", "/v2/push/event/received").size();

        service.onMessageReceived(new RemoteMessage.Builder("to").setData(push("another-app", 7)).build());
        // A message with another app's key shows no notification.
        assertEquals(0, shadowOf(notifications()).size());

        service.onMessageReceived(new RemoteMessage.Builder("to").setData(push(APP_KEY, 7)).build());
        // The message with this app's key is shown under notification id 7.
        Notification shown = shadowOf(notifications()).getNotification(7);
        assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TITLE));
        PlatformServer.Request received = server().await("POST", "/v2/push/event/received", acks + 1, 10);
        assertEquals("7", received.body.getString("pushId"));
        assertEquals(deviceId, received.body.getString("deviceId"));
    }

    @Test
    public void newFcmTokenIsSentWithTheDevice() throws Exception {
        String deviceId = OblazoPushTest.init();
        int puts = server().requests("PUT", "/v1/device").size();
        // A new FCM token leads to a PUT of the device. The server's record then holds the token.
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onNewToken("fcm-token-1");
        server().await("PUT", "/v1/device", puts + 1, 10);
        assertEquals("fcm-token-1", server().device(deviceId).getString("pushToken"));
    }

    @Test
    public void tapGoesThroughHiddenActivityToTheClickEventAndTopics() throws Exception {
        String deviceId = OblazoPushTest.init();
        // The plain Activity class is set as the default activity, so the "app" action has
        // something to open.
        Oblazo.INSTANCE.setDefaultActivity(context(), Activity.class.getName());
        Robolectric.buildService(FirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("to").setData(push(APP_KEY, 8)).build());
        int clicks = server().requests("POST", "/v1/event/push").size();
        int topics = server().requests("POST", "/v1/device/topics").size();
        Notification shown = shadowOf(notifications()).getNotification(8);
        // The last intent saved in the notification's content PendingIntent is the tap, and it
        // targets HiddenActivity.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntents()[shadowOf(shown.contentIntent).getSavedIntents().length - 1];
        assertEquals(HiddenActivity.class.getName(), tap.getComponent().getClassName());

        // Creating HiddenActivity with the tap intent makes it start the default activity and
        // StatisticService.
        HiddenActivity activity = Robolectric.buildActivity(HiddenActivity.class, tap).create().get();
        // the app action opens the default activity
        assertEquals(Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Intent statistics = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(StatisticService.class.getName(), statistics.getComponent().getClassName());
        // The shadow only records started services, so the test builds StatisticService and runs
        // its work itself.
        Robolectric.buildService(StatisticService.class, statistics).create().get().onHandleIntent(statistics);

        PlatformServer.Request click = server().await("POST", "/v1/event/push", clicks + 1, 10);
        assertEquals("click", click.body.getString("eventType"));
        assertEquals("8", click.body.getString("pushId"));
        server().await("POST", "/v1/device/topics", topics + 1, 10);
        assertTrue(server().subscriptions(deviceId).contains("sports"));
        // The tapped notification is gone once the click has been handled.
        assertNull(shadowOf(notifications()).getNotification(8));
    }

    @Test
    public void bootAndNightServiceApplyTheServerConfiguration() throws Exception {
        String deviceId = OblazoPushTest.init();
        AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        // The night sync's random time is seeded with the current millisecond, and seeds that
        // close keep one sign for up to about 8 s, so boots are repeated for 9 s.
        long first = System.currentTimeMillis();
        do {
            // getNextScheduledAlarm takes the alarm off the shadow's list, so looping until it
            // returns null clears every alarm that init set.
            while (shadowOf(alarms).getNextScheduledAlarm() != null) {
                // the alarms of init are gone, as after a reboot
            }
            // Taken before the boot, it bounds the earliest window start.
            long before = System.currentTimeMillis();
            int configs = server().requests("GET", "/v1/application/all").size();
            // The boot receiver fetches the configuration from /v1/application/all. The alarms are
            // set again once that answer arrives.
            new BootReceiver().onReceive(context(), new Intent(Intent.ACTION_BOOT_COMPLETED));
            server().await("GET", "/v1/application/all", configs + 1, 10);
            long end = System.currentTimeMillis() + 10000;
            // The alarms are set after an asynchronous configuration fetch, so the test polls for
            // up to 10 s.
            while (!OblazoPushTest.alarmSet(NightService.class.getName()) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertTrue("night sync set again after boot", OblazoPushTest.alarmSet(NightService.class.getName()));
            assertTrue("network alarm set again after boot", OblazoPushTest.alarmSet(WifiWakeLockReceiver.ACTION_NETWORK_ALARM));
            long at = OblazoPushTest.scheduledAlarm(NightService.class.getName()).get().getTriggerAtMs();
            // The lower bound uses the time before the boot and the upper bound the time after it,
            // so a day change during the boot still passes. The upper bound allows two hours past
            // the start plus one minute.
            assertTrue("night sync inside the maintenance window: " + at,
                    at >= windowStart(before) && at <= windowStart(System.currentTimeMillis()) + 2 * 3600000 + 60000);
        } while (System.currentTimeMillis() - first < 9000);

        // PUTs of this device are counted before the night service runs.
        int puts = count("PUT", "/v1/device", deviceId);
        NightService night = Robolectric.buildService(NightService.class).create().get();
        // its foreground notification names a channel that exists, as API 26 and later require
        assertNotNull(notifications().getNotificationChannel(shadowOf(night).getLastForegroundNotification().getChannelId()));
        // onHandleIntent is called directly. The loop then polls for up to 10 s for the device PUT
        // that the service sends, and exactly one new PUT is expected.
        night.onHandleIntent(new Intent());
        long deadline = System.currentTimeMillis() + 10000;
        while (count("PUT", "/v1/device", deviceId) == puts && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(puts + 1, count("PUT", "/v1/device", deviceId));

        // a window that runs past midnight, 23:00 to 01:00 UTC, ends on the following day
        Configuration overnight = new Configuration(new JSONObject(
                "{\"configuration\":{\"serviceSyncTime\":1,\"maintenanceWindow\":{\"start\":\"23:00\",\"end\":\"01:00\"}}}"));
        for (int boot = 0; boot < 10; boot++) {
            // windowStart gives the next day's 02:00 UTC, and 21 hours later is that day's 23:00
            // UTC. The window then ends at 01:00 the following day, start plus 2 hours.
            long start = windowStart(System.currentTimeMillis()) + 21 * 3600000;
            // The parsed Configuration is passed straight to registerNightService, with no boot or
            // server fetch. The 2 ms sleep below changes the millisecond seed between the 10 runs.
            ServiceUtils.registerNightService(context(), overnight);
            long at = OblazoPushTest.scheduledAlarm(NightService.class.getName()).get().getTriggerAtMs();
            assertTrue("night sync inside the overnight window: " + at, at >= start && at <= start + 2 * 3600000 + 60000);
            Thread.sleep(2);
        }
    }

    @Test
    public void locationUpdateSendsTheLocationEvent() throws Exception {
        String deviceId = OblazoPushTest.init();
        Location location = new Location("gps");
        location.setLatitude(40.4);
        location.setLongitude(-3.7);
        Intent update = new Intent(LocationReceiver.ACTION_LOCATION_UPDATE)
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Collections.singletonList(location)));
        int sent = server().requests("POST", "/v1/event/location").size();
        // The first update sends a location event with this device's coordinates.
        new LocationReceiver().onReceive(context(), update);
        PlatformServer.Request event = server().await("POST", "/v1/event/location", sent + 1, 10);
        assertEquals(deviceId, event.body.getString("deviceId"));
        assertEquals(40.4, event.body.getDouble("latitude"), 0.001);
        assertEquals(-3.7, event.body.getDouble("longitude"), 0.001);

        // two steps of about 60 m north, each below the 100 m threshold, add up to an event
        for (double latitude : new double[] {40.40054, 40.40108}) {
            // Each step of 0.00054 degrees of latitude is about 60 m, at roughly 111 km per
            // degree. The second update is about 120 m from the last sent position, so only it
            // produces an event, with latitude 40.40108.
            location.setLatitude(latitude);
            new LocationReceiver().onReceive(context(), new Intent(LocationReceiver.ACTION_LOCATION_UPDATE)
                    .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Collections.singletonList(location))));
        }
        PlatformServer.Request moved = server().await("POST", "/v1/event/location", sent + 2, 10);
        assertEquals(40.40108, moved.body.getDouble("latitude"), 0.00001);
    }

    @Test
    public void networkAlarmSchedulesTheWifiJobThatSendsTheNetworkEvent() throws Exception {
        OblazoPushTest.init();
        // The network alarm intent schedules job 0, run by WifiStatusService.
        new WifiWakeLockReceiver().onReceive(context(), new Intent(WifiWakeLockReceiver.ACTION_NETWORK_ALARM));
        JobInfo job = ((JobScheduler) context().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(0);
        assertEquals(WifiStatusService.class.getName(), job.getService().getClassName());

        // onStartJob returns false, so the scheduler treats the job as finished.
        assertFalse(Robolectric.buildService(WifiStatusService.class).create().get().onStartJob(null));
        ConnectivityManager connectivity = context().getSystemService(ConnectivityManager.class);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The SSID is given with quotes, as Android reports it. The event's wifiSSID is expected
        // without them.
        shadowOf(wifi).setSSID("\"Office\"");
        // A COMPLETED supplicant state is what leads to wifiConnected being true in the event.
        shadowOf(wifi).setSupplicantState(SupplicantState.COMPLETED);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).setTransportInfo(wifi);
        int sent = server().requests("POST", "/v1/event/network").size();
        // Every network callback registered with the ConnectivityManager shadow gets the wifi
        // capabilities, as if the network had changed.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(connectivity.getActiveNetwork(), capabilities);
        }
        PlatformServer.Request event = server().await("POST", "/v1/event/network", sent + 1, 10);
        assertEquals("Office", event.body.getString("wifiSSID"));
        assertTrue(event.body.getBoolean("wifiConnected"));
    }

    @Test
    public void helpersForAnAppsOwnFcmService() throws Exception {
        OblazoPushTest.init();
        RemoteMessage ours = new RemoteMessage.Builder("to").setData(push(APP_KEY, 9)).build();
        // isOblazoPush tells this app's message from another app's by the appKey in the data.
        assertTrue(FirebaseUtils.INSTANCE.isOblazoPush(context(), ours));
        assertFalse(FirebaseUtils.INSTANCE.isOblazoPush(context(), new RemoteMessage.Builder("to").setData(push("another-app", 9)).build()));
        // pushNotificationOblazo returns TRUE for this app's message and shows it as notification
        // 9.
        assertEquals(Boolean.TRUE, FirebaseUtils.INSTANCE.pushNotificationOblazo(context(), ours));
        assertNotNull(shadowOf(notifications()).getNotification(9));

        int acks = server().requests("POST", "/v2/push/event/received").size();
        // isPushOblazo takes the raw data map. For this app it shows notification 10 and sends the
        // received acknowledgement.
        assertTrue(PushServiceUtils.INSTANCE.isPushOblazo(context(), push(APP_KEY, 10)));
        assertNotNull(shadowOf(notifications()).getNotification(10));
        server().await("POST", "/v2/push/event/received", acks + 1, 10);
        // A message with another app's key returns false.
        assertFalse(PushServiceUtils.INSTANCE.isPushOblazo(context(), push("another-app", 11)));
    }
}
