/*
 * Robolectric tests of the HMS push path, run against the PlatformServer stub reached through
 * Platform's static helpers. harmonyInit runs SDK init for an app key whose stub configuration
 * enables harmony, then polls the stub until its device record holds the new token. The tests then
 * check four things: the token sent, how HMSMessagingService turns data messages into
 * notifications in each layout, that an unchanged token is not sent again, and that HMS location
 * updates become location events once the device has moved far enough.
 */
package com.oblazo.android.hms;

import static com.oblazo.android.Platform.APP_KEY;
import static com.oblazo.android.Platform.configuration;
import static com.oblazo.android.Platform.context;
import static com.oblazo.android.Platform.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.huawei.hms.location.LocationResult;
import com.huawei.hms.push.RemoteMessage;
import com.oblazo.android.Oblazo;
import com.oblazo.android.Platform.Outcome;
import com.oblazo.android.R;
import com.oblazo.android.commons.models.LayoutBasic;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.hms.services.HMSMessagingService;
import com.oblazo.android.hms.utils.HMSPreferenceUtils;
import com.oblazo.android.push.callbacks.InitCallBack;
import com.oblazo.android.push.models.Device;
import com.oblazo.android.push.receivers.LocationReceiver;
import com.oblazo.stubs.server.PlatformServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HmsTest {

    /** init for the app whose server configuration enables harmony; returns its device. */
    private static Device harmonyInit() throws Exception {
        // Filled by whichever init callback fires: the registered device on success, or a failure
        // from onErrorInitialized.
        Outcome<Device> registered = new Outcome<>();
        // Init needs a live activity; setup() takes it through create, start and resume.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Oblazo.INSTANCE.init(activity, configuration("harmony-app-key").build(), new InitCallBack(activity) {
            @Override
            public void onNewUserRegistered(Device device) {
                registered.set(device);
            }

            @Override
            public void onErrorInitialized(int errorId, String errorMessage, String descriptionMessage) {
                registered.fail(null);
            }
        });
        // The push token reaches the stub through a later device update, so the stub record is
        // polled for up to 10 s in 10 ms steps. On timeout the device is returned anyway and the
        // callers' assertions show the mismatch.
        Device device = registered.value();
        // the token's device update has arrived
        long end = System.currentTimeMillis() + 10000;
        while (!device.getPushToken().equals(server().device(CorePreferenceUtils.getDeviceId(context())).optString("pushToken"))
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return device;
    }

    @Test
    public void initWithHarmonySendsTheHmsToken() throws Exception {
        Device device = harmonyInit();
        assertTrue(CorePreferenceUtils.getHarmonyEnabled(context()));
        // The stub's HMS token starts with this prefix; the check shows the token came from HMS
        // rather than from another provider.
        assertTrue(device.getPushToken().startsWith("HMS10001"));
        assertEquals(CorePreferenceUtils.getDeviceId(context()), device.getDeviceId());
        assertEquals(device.getPushToken(), server().device(CorePreferenceUtils.getDeviceId(context())).getString("pushToken"));
    }

    /**
     * Builds an HMS RemoteMessage whose "data" string holds the payload JSON. The appKey decides
     * whether the SDK handles the message, the id is also the notification id that waitFor looks
     * up, and title and body derive from it, so id 21 gives "Title 21". With no layout, the stored
     * LayoutBasic applies.
     */
    private static RemoteMessage message(String appKey, int id, String layout) throws Exception {
        JSONObject data = new JSONObject().put("appKey", appKey).put("id", id).put("title", "Title " + id).put("body", "Body " + id)
                .put("image", server().url("storage") + "/banner.png")
                .put("buttons", new JSONArray().put(new JSONObject().put("label", "Open").put("action", new JSONObject().put("type", "app"))));
        if (layout != null) {
            data.put("layout", layout);
        }
        Bundle bundle = new Bundle();
        bundle.putString("from", "hms");
        bundle.putString("to", "device");
        bundle.putString("data", data.toString());
        return new RemoteMessage(bundle);
    }

    /**
     * Notifications are posted off the calling thread, so the main looper is idled and polled for
     * up to 10 s. Returns null if nothing with that id was posted.
     */
    private static Notification waitFor(int id) throws InterruptedException {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(manager).getNotification(id) == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void hmsMessagesAreShownInEachLayoutForThisAppOnly() throws Exception {
        // The stored app key must equal the message's appKey for the message to be shown; message
        // 20 carries another key and serves as the control checked at the end.
        CorePreferenceUtils.setAppKey(context(), APP_KEY);
        HMSMessagingService service = Robolectric.buildService(HMSMessagingService.class).create().get();
        service.onMessageReceived(message("another-app", 20, null));

        service.onMessageReceived(message(APP_KEY, 21, "half_width"));
        Notification half = waitFor(21);
        assertEquals("Title 21", half.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Open", half.actions[0].title.toString());
        // Each layout name picks its own RemoteViews resource: half_width and full_width set
        // contentView, while custom sets bigContentView.
        assertEquals(R.layout.hms_notification_custom_half_width, half.contentView.getLayoutId());

        service.onMessageReceived(message(APP_KEY, 22, "full_width"));
        assertEquals(R.layout.hms_notification_custom_full_width, waitFor(22).contentView.getLayoutId());

        service.onMessageReceived(message(APP_KEY, 23, "custom"));
        assertEquals(R.layout.hms_notification_custom_big_content, waitFor(23).bigContentView.getLayoutId());

        // With no layout in the message the stored LayoutBasic decides, and custom then uses the
        // base custom layout.
        HMSPreferenceUtils.Companion.setLayoutBasic(context(), LayoutBasic.custom);
        service.onMessageReceived(message(APP_KEY, 24, null));
        assertEquals(R.layout.hms_notification_custom_base, waitFor(24).contentView.getLayoutId());

        // another app's message is dropped before any work starts
        assertNull(shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(20));
    }

    @Test
    public void newHmsTokenIsSentOnceChanged() throws Exception {
        harmonyInit();
        String deviceId = CorePreferenceUtils.getDeviceId(context());
        HMSMessagingService service = Robolectric.buildService(HMSMessagingService.class).create().get();
        // Baseline count, because harmonyInit has already sent device PUTs.
        int puts = server().requests("PUT", "/v1/device").size();
        service.onNewToken("hms-new-token");
        server().await("PUT", "/v1/device", puts + 1, 10);
        assertEquals("hms-new-token", server().device(deviceId).getString("pushToken"));

        // The same token a second time: after a 300 ms wait the PUT count must still be one above
        // the baseline.
        service.onNewToken("hms-new-token");
        Thread.sleep(300);
        assertEquals(puts + 1, server().requests("PUT", "/v1/device").size());
    }

    @Test
    public void harmonyLocationUpdateSendsTheLocationEvent() throws Exception {
        harmonyInit();
        Location location = new Location("hms");
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        // Mirrors what the HMS location client delivers: the receiver's action plus a
        // LocationResult extra holding a list of locations.
        Intent update = new Intent(LocationReceiver.ACTION_LOCATION_UPDATE)
                .putParcelableArrayListExtra(LocationResult.EXTRA_LOCATION_RESULT, new ArrayList<>(Collections.singletonList(location)));
        // Counted first, because harmonyInit and earlier tests may already have posted location
        // events.
        int sent = server().requests("POST", "/v1/event/location").size();
        new LocationReceiver().onReceive(context(), update);
        PlatformServer.Request event = server().await("POST", "/v1/event/location", sent + 1, 10);
        assertEquals(48.85, event.body.getDouble("latitude"), 0.001);
        assertEquals(CorePreferenceUtils.getDeviceId(context()), event.body.getString("deviceId"));

        // two steps of about 60 m north, each below the 100 m threshold, add up to an event
        for (double latitude : new double[] {48.85054, 48.85108}) {
            location.setLatitude(latitude);
            new LocationReceiver().onReceive(context(), new Intent(LocationReceiver.ACTION_LOCATION_UPDATE)
                    .putParcelableArrayListExtra(LocationResult.EXTRA_LOCATION_RESULT, new ArrayList<>(Collections.singletonList(location))));
        }
        // Each step is 0.00054 degrees, about 60 m. The second reading is about 120 m from the
        // last sent point, so only it is posted, and the event at count sent+2 carries 48.85108.
        assertEquals(48.85108, server().await("POST", "/v1/event/location", sent + 2, 10).body.getDouble("latitude"), 0.00001);
    }
}
