/*
 * Tests device registration and device calls of the push module against the stub server. It also
 * provides helpers used by the other test classes. init runs the SDK init the way a host app does,
 * from an Activity, and returns the device id the SDK stored. The callback factories route results
 * into Outcome holders. scheduledAlarm and alarmSet look up alarms in Robolectric's AlarmManager
 * shadow. The tests cover init with a valid and a refused key, device get/enable/disable, log-in
 * and log-out, custom events, and the executor type.
 */
package com.oblazo.android.push;

import static com.oblazo.android.Platform.APP_KEY;
import static com.oblazo.android.Platform.configuration;
import static com.oblazo.android.Platform.context;
import static com.oblazo.android.Platform.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.oblazo.android.Oblazo;
import com.oblazo.android.Platform.Outcome;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.models.ExecutorType;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.push.callbacks.DeviceCallback;
import com.oblazo.android.push.callbacks.EventCallback;
import com.oblazo.android.push.callbacks.InitCallBack;
import com.oblazo.android.push.callbacks.TopicsCallback;
import com.oblazo.android.push.models.Device;
import com.oblazo.android.push.models.Topic;
import com.oblazo.android.push.receivers.WifiWakeLockReceiver;
import com.oblazo.android.push.services.NightService;
import com.oblazo.android.push.utils.PushPreferenceUtils;
import com.oblazo.stubs.server.PlatformServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Optional;

@RunWith(RobolectricTestRunner.class)
public class OblazoPushTest {

    public static String init() throws Exception {
        // Uses the default APP_KEY from Platform.
        return init(APP_KEY);
    }

    /** init as a host app calls it, from its Activity; returns the device id stored. */
    public static String init(String appKey) throws Exception {
        Outcome<String> initError = new Outcome<>();
        // A created and set-up Activity stands in for the host app's screen that calls init.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The configuration is built with the wifi filter enabled. This init also serves the tests
        // that check the network alarm and the wifi job.
        Oblazo.INSTANCE.init(activity, configuration(appKey).wifiFilterEnabled(true).build(), new InitCallBack(activity) {
            @Override
            public void onErrorInitialized(int errorId, String errorMessage, String descriptionMessage) {
                initError.set(errorMessage);
            }
        });
        // no Play services here: after the device is registered, the FCM token fetch fails
        assertNotNull(initError.value());
        // Returns the device id kept in preferences after registration.
        return CorePreferenceUtils.getDeviceId(context());
    }

    static DeviceCallback deviceCallback(Outcome<Device> outcome) {
        return new DeviceCallback(context()) {
            @Override
            public void onSuccess(Device device) {
                outcome.set(device);
            }

            @Override
            public void onFail(ErrorModel errorModel) {
                outcome.fail(errorModel);
            }
        };
    }

    /**
     * Public and built without a context, unlike the other adapters, so tests in other packages
     * can use it.
     */
    public static TopicsCallback topicsCallback(Outcome<Topic[]> outcome) {
        return new TopicsCallback() {
            @Override
            public void onSuccess(Topic[] topics) {
                outcome.set(topics);
            }

            @Override
            public void onFail(ErrorModel errorModel) {
                outcome.fail(errorModel);
            }
        };
    }

    @Test
    public void initRegistersTheDeviceAndAppliesTheServerConfiguration() throws Exception {
        String deviceId = init();
        PlatformServer server = server();
        // init registered a device on the server under the app key it used.
        assertNotNull(server.device(deviceId));
        assertEquals(APP_KEY, server.device(deviceId).getString("appKey"));
        // the server's configuration is stored, the network alarm it enables and the night sync are set
        assertTrue(CorePreferenceUtils.getLocationEnabled(context()));
        // The 15-minute network update interval comes from the server's configuration.
        assertEquals(15, PushPreferenceUtils.Companion.getNetworkUpdateMinutes(context()));
        assertTrue(alarmSet(WifiWakeLockReceiver.ACTION_NETWORK_ALARM));
        assertTrue(alarmSet(NightService.class.getName()));
    }

    /** The alarm set whose intent has this action or starts this class, if any. */
    public static Optional<ShadowAlarmManager.ScheduledAlarm> scheduledAlarm(String actionOrClass) {
        // Each scheduled alarm's PendingIntent is opened through its shadow to read the saved
        // intent. The first alarm whose intent matches is returned.
        AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(alarms).getScheduledAlarms().stream().filter(alarm -> {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Receiver alarms are matched by action and service alarms by component class. The
            // component can be null, hence the check before reading its class name.
            return actionOrClass.equals(intent.getAction())
                    || intent.getComponent() != null && actionOrClass.equals(intent.getComponent().getClassName());
        }).findFirst();
    }

    public static boolean alarmSet(String actionOrClass) {
        return scheduledAlarm(actionOrClass).isPresent();
    }

    @Test
    public void initWithAnAppKeyTheServerRefuses() throws Exception {
        Outcome<Integer> refused = new Outcome<>();
        // Init with a plain context and a key the server does not know.
        Oblazo.INSTANCE.init(context(), configuration("unknown-key").build(), new InitCallBack(context()) {
            @Override
            public void onErrorInitialized(int errorId, String errorMessage, String descriptionMessage) {
                refused.set(errorId);
            }
        });
        // The refused key gives API_APPKEY_NOT_VALID, and no device id is stored.
        assertEquals(ErrorCode.API_APPKEY_NOT_VALID.getErrorId(), (int) refused.value());
        assertNull(CorePreferenceUtils.getDeviceId(context()));
    }

    @Test
    public void deviceCallsBeforeADeviceIsStoredFail() throws Exception {
        // Only the app key is stored, with no init, so there is no device id for deviceGet to use.
        CorePreferenceUtils.setAppKey(context(), APP_KEY);
        Outcome<Device> outcome = new Outcome<>();
        Oblazo.INSTANCE.deviceGet(context(), deviceCallback(outcome));
        // Without a stored device, deviceGet fails with BAD_REQUEST_SERVER_ERROR.
        assertEquals(ErrorCode.BAD_REQUEST_SERVER_ERROR, outcome.error().getErrorCode());
    }

    @Test
    public void deviceGetEnableAndDisable() throws Exception {
        String deviceId = init();
        Outcome<Device> got = new Outcome<>();
        Oblazo.INSTANCE.deviceGet(context(), deviceCallback(got));
        // deviceGet returns the same device id that init stored.
        assertEquals(deviceId, got.value().getDeviceId());

        Outcome<Device> enabled = new Outcome<>();
        Oblazo.INSTANCE.deviceEnable(context(), deviceCallback(enabled));
        assertTrue(enabled.value().getEnabled());
        // Enabling shows both in the returned device and in the server's record.
        assertTrue(server().device(deviceId).getBoolean("enabled"));

        Outcome<Device> disabled = new Outcome<>();
        Oblazo.INSTANCE.deviceDisable(context(), deviceCallback(disabled));
        assertFalse(disabled.value().getEnabled());
        assertFalse(server().device(deviceId).getBoolean("enabled"));
    }

    @Test
    public void logInAndLogOut() throws Exception {
        String deviceId = init();
        Outcome<Device> in = new Outcome<>();
        Oblazo.INSTANCE.logIn(context(), "user-0001", deviceCallback(in));
        in.value();
        // The server assigns an externalCode to the device on log-in. The stored external id
        // equals that code, not necessarily "user-0001".
        String externalCode = server().device(deviceId).getString("externalCode");
        assertNotNull(externalCode);
        assertEquals(externalCode, CorePreferenceUtils.getExternalId(context()));

        Outcome<Device> out = new Outcome<>();
        Oblazo.INSTANCE.logOut(context(), deviceCallback(out));
        out.value();
        // After log-out the stored external id is the string "null", not a null reference.
        assertEquals("null", CorePreferenceUtils.getExternalId(context()));
    }

    @Test
    public void customEventsWithAndWithoutData() throws Exception {
        String deviceId = init();
        Outcome<Boolean> plain = new Outcome<>();
        // Before any log-in, the event goes to /v1/event/custom without data.
        Oblazo.INSTANCE.sendCustomEvent(context(), "opened", eventCallback(plain));
        assertTrue(plain.value());
        // Picks this device's request out of all requests the server recorded.
        PlatformServer.Request sent = server().requests("POST", "/v1/event/custom").stream()
                .filter(r -> deviceId.equals(r.body.optString("deviceId"))).findFirst().get();
        assertEquals("opened", sent.body.getString("eventType"));
        assertFalse(sent.body.has("customData"));

        // once logged in, custom events go to the journey endpoint with their data
        Outcome<Device> in = new Outcome<>();
        // Logs in so that the next event takes the journey endpoint.
        Oblazo.INSTANCE.logIn(context(), "user-0002", deviceCallback(in));
        in.value();
        Outcome<Boolean> withData = new Outcome<>();
        // After log-in, the event with data goes to /v2/push/event/custom, and the amount travels
        // inside customData.
        Oblazo.INSTANCE.sendCustomEvent(context(), "bought", new JSONObject().put("amount", 3), eventCallback(withData));
        assertTrue(withData.value());
        PlatformServer.Request journey = server().requests("POST", "/v2/push/event/custom").stream()
                .filter(r -> deviceId.equals(r.body.optString("deviceId"))).findFirst().get();
        assertEquals(3, journey.body.getJSONObject("customData").getInt("amount"));
    }

    /**
     * Success records true, and an error fails the holder with the SDK's model.
     */
    static EventCallback eventCallback(Outcome<Boolean> outcome) {
        return new EventCallback(context()) {
            @Override
            public void onSuccess() {
                outcome.set(true);
            }

            @Override
            public void onError(ErrorModel errorModel) {
                outcome.fail(errorModel);
            }
        };
    }

    /** The name of the thread a deviceGet runs on under the given executor type. */
    private static String requestThread(ExecutorType type) throws Exception {
        // The executor type is set before the call. The success callback reads the name of the
        // thread it runs on.
        Oblazo.INSTANCE.setExecutorType(context(), type);
        Outcome<String> thread = new Outcome<>();
        Oblazo.INSTANCE.deviceGet(context(), new DeviceCallback(context()) {
            @Override
            public void onSuccess(Device device) {
                thread.set(Thread.currentThread().getName());
            }

            @Override
            public void onFail(ErrorModel errorModel) {
                thread.fail(errorModel);
            }
        });
        return thread.value();
    }

    @Test
    public void executorTypeChoosesTheRequestThread() throws Exception {
        init();
        // THREAD gives a plain Thread with the default "Thread-N" name. EXECUTOR_RUNNABLE gives
        // the default executor thread factory's "pool-N-thread-M" name.
        assertTrue(requestThread(ExecutorType.THREAD).startsWith("Thread-"));
        assertTrue(requestThread(ExecutorType.EXECUTOR_RUNNABLE).startsWith("pool-"));
    }
}
