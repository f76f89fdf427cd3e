/*
 * Robolectric tests of the combined Oblazo facade against the shared server from
 * Platform.server(). Before each test the in-app module is configured; most tests then register a
 * device with OblazoPushTest.init. Each callback result is collected in an Outcome, whose value()
 * blocks while idling the main looper. The tests cover topic lists that merge push and in-app
 * channels, linking and unlinking a customer, in-app forms writing customer fields, and permission
 * results reaching both modules.
 */
package com.oblazo.android;

import static com.oblazo.android.Platform.context;
import static com.oblazo.android.Platform.server;
import static org.junit.Assert.*;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.oblazo.android.Platform.Outcome;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.Channel;
import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.inbox.InboxCustomerTest;
import com.oblazo.android.customer.models.Customer;
import com.oblazo.android.inapp.InAppConfiguration;
import com.oblazo.android.inapp.InAppOblazo;
import com.oblazo.android.inapp.callbacks.InAppTopicListCallback;
import com.oblazo.android.inapp.callbacks.ShowInAppCallback;
import com.oblazo.android.inapp.interfaces.WebAppInterface;
import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppTopic;
import com.oblazo.android.inapp.receivers.InAppLocationReceiver;
import com.oblazo.android.push.OblazoPushTest;
import com.oblazo.android.push.callbacks.TopicsCallback;
import com.oblazo.android.push.models.Topic;
import com.oblazo.android.push.receivers.LocationReceiver;
import com.oblazo.android.push.utils.PushPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

/** What the facade adds over the modules: push and in-app joined, customer links, in-app forms. */
@RunWith(RobolectricTestRunner.class)
public class FacadeTest {

    /**
     * Points the in-app API at the server's "v2" path with the shared app key; show reuses it so
     * showInApp gets the same settings.
     */
    private static InAppConfiguration inApp() throws Exception {
        return new InAppConfiguration.Builder(Platform.APP_KEY).setUrlInAppApi(server().url("v2")).build();
    }

    /**
     * Runs before every test, so the in-app module is configured even before any push device
     * exists.
     */
    @Before
    public void inAppConfigured() throws Exception {
        InAppOblazo.setConfiguration(context(), inApp());
    }

    /**
     * Hands the call a TopicsCallback bound to a fresh Outcome and blocks until it answers; an
     * error model turns into an AssertionError from value().
     */
    private static Topic[] topics(java.util.function.Consumer<TopicsCallback> call) throws InterruptedException {
        Outcome<Topic[]> outcome = new Outcome<>();
        call.accept(OblazoPushTest.topicsCallback(outcome));
        return outcome.value();
    }

    private static String codes(Topic[] topics) {
        // Each topic becomes code, then "+" when subscribed, then "/" and its channel, so a
        // subscribed push topic news reads "news+/PUSH".
        return Arrays.toString(Arrays.stream(topics).map(t -> t.getCode() + (t.getSubscribed() ? "+" : "") + "/" + t.getChannel()).toArray());
    }

    @Test
    public void topicsOfPushThenInApp() throws Exception {
        // no device yet: push fails, the in-app topics come alone
        assertEquals("[promos/INAPP, vip/INAPP]", codes(topics(cb -> Oblazo.INSTANCE.topicsList(context(), cb))));
        // the in-app module's BaseCallback overload hands them over as well
        Outcome<Integer> inAppTopics = new Outcome<>();
        InAppOblazo.topicsList(context(), (BaseCallback) new InAppTopicListCallback(context()) {
            @Override public void onSuccess(@Nullable ArrayList<InAppTopic> topics) { inAppTopics.set(topics.size()); }
            @Override public void onFail(ErrorModel errorModel) { inAppTopics.fail(errorModel); }
        });
        // Two topics, matching promos and vip in the first assertion.
        assertEquals(2, (int) inAppTopics.value());

        // Registers a device and returns its id; from here the push half of each topic call
        // succeeds.
        String deviceId = OblazoPushTest.init();
        Topic[] subscribed = topics(cb -> Oblazo.INSTANCE.topicsSubscribe(context(), new String[]{"news", "vip"}, cb));
        // Push topics come first and all three are listed, with only news subscribed; the in-app
        // part holds exactly the two requested codes, both subscribed.
        assertEquals("[news+/PUSH, sports/PUSH, offers/PUSH, news+/INAPP, vip+/INAPP]", codes(subscribed));
        // Checks that the subscription reached the server, not only the callback result.
        assertTrue(server().subscriptions(deviceId).contains("news"));

        Topic[] listed = topics(cb -> Oblazo.INSTANCE.topicsList(context(), cb));
        // The listing shows the in-app catalogue again, promos and vip, with vip marked, so news
        // is subscribed only on PUSH.
        assertEquals("[news+/PUSH, sports/PUSH, offers/PUSH, promos/INAPP, vip+/INAPP]", codes(listed));
        // the in-app topic is sent with the campaign request: the vip campaign is served
        assertEquals(503, show("vip-offer").value().getInAppId());

        // listed[0] is news on PUSH and listed[4] is vip on INAPP, so one call unsubscribes a
        // topic from each channel.
        Topic[] unsubscribed = topics(cb -> Oblazo.INSTANCE.topicsUnsubscribe(context(), new Topic[]{listed[0], listed[4]}, cb));
        // in-app answers with the codes it keeps: none
        assertEquals("[news/PUSH, sports/PUSH, offers/PUSH]", codes(unsubscribed));
        assertFalse(server().subscriptions(deviceId).contains("news"));
        // Indices 3 to 5 skip the three push topics and keep the two in-app ones, now both
        // unsubscribed.
        assertEquals("[promos/INAPP, vip/INAPP]", codes(Arrays.copyOfRange(topics(cb -> Oblazo.INSTANCE.topicsList(context(), cb)), 3, 5)));
    }

    /** The view of the last show. */
    private WebView shownIn;

    private Outcome<InApp> show(String code) throws Exception {
        // A real activity hosts the WebView under the content frame, so the in-app view has a
        // window to load into.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView view = new WebView(activity);
        activity.setContentView(new FrameLayout(activity));
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(view);
        Outcome<InApp> shown = new Outcome<>();
        Oblazo.INSTANCE.showInApp(activity, inApp(), code, view, new ShowInAppCallback() {
            @Override public void onShowTimeFinished(String c, @Nullable WebView w, int t) { }
            @Override public void onLoad(String c, @Nullable WebView w) { }
            @Override public void onFail(String c, @Nullable WebView w, String message) { shown.fail(null); }
            @Override public void onSuccess(InApp inApp) { shown.set(inApp); }
        });
        // Kept so a test can look up the JavaScript interface registered on this view; it is set
        // as soon as showInApp is called, not when the callback fires.
        shownIn = view;
        return shown;
    }

    @Test
    public void linkLogsInThenLinksAndUnlinkUnlinksThenLogsOut() throws Exception {
        String deviceId = OblazoPushTest.init();
        Outcome<Customer> linked = new Outcome<>();
        // Linking on PUSH should both store the returned customer id as the external id and make
        // the server record this device as the customer's push link.
        Oblazo.INSTANCE.link(context(), "buyer-02", Channel.PUSH, InboxCustomerTest.customerCallback(linked));
        String externalId = linked.value().getCustomerId();
        assertEquals(CorePreferenceUtils.getExternalId(context()), externalId);
        assertEquals(deviceId, server().customer(externalId).getJSONObject("links").getString("push"));

        Outcome<Customer> unlinked = new Outcome<>();
        Oblazo.INSTANCE.unlink(context(), Channel.PUSH, InboxCustomerTest.customerCallback(unlinked));
        unlinked.value();
        assertFalse(server().customer(externalId).getJSONObject("links").has("push"));
        // After unlinking, the stored external id is the literal string "null", the value
        // sendEventCustomRequest in EventRequest declines to send as externalCode.
        assertEquals("null", CorePreferenceUtils.getExternalId(context()));
    }

    @Test
    public void inAppFormSetsCustomerFields() throws Exception {
        OblazoPushTest.init();
        Outcome<Customer> in = new Outcome<>();
        // Links on INAPP so the form's customer fields land on this external id.
        Oblazo.INSTANCE.link(context(), "buyer-03", Channel.INAPP, InboxCustomerTest.customerCallback(in));
        String externalId = in.value().getCustomerId();
        Outcome<InApp> shown = show("welcome");
        shown.value();
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10000 ms, idling the main looper, until the view has an interface named
        // InAppOblazoInterface.
        while (org.robolectric.Shadows.shadowOf(shownIn).getJavascriptInterface("InAppOblazoInterface") == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        WebAppInterface page = (WebAppInterface) org.robolectric.Shadows.shadowOf(shownIn).getJavascriptInterface("InAppOblazoInterface");
        // Counting PUTs first lets the wait below expect exactly one more.
        int puts = server().requests("PUT", "/v2/customer/field").size();
        // The city input is marked sendToCustomer, and the test expects its value to end up in the
        // customer's fields.
        page.submit("{\"formId\":\"f2\",\"inputs\":[{\"id\":\"city\",\"name\":\"City\",\"type\":\"text\",\"required\":true,\"sendToCustomer\":true}]}",
                "{\"city\":\"Rome\"}", "{\"city\":\"Rome\"}");
        server().await("PUT", "/v2/customer/field", puts + 1, 10);
        // The server's customer record now holds the submitted city.
        assertEquals("Rome", server().customer(externalId).getJSONObject("fields").getString("city"));
    }

    @Test
    public void permissionResultReachesPushAndInApp() throws Exception {
        String deviceId = OblazoPushTest.init();
        int puts = server().requests("PUT", "/v1/device").size();
        // Request code 50001 with notifications and fine location both granted, handed to the
        // facade so push and in-app each see it.
        Oblazo.INSTANCE.onRequestPermissionsResult(context(), 50001,
                new String[]{Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Waits for one more device PUT, the push module reporting the new permission state.
        server().await("PUT", "/v1/device", puts + 1, 10);
        // A stored value of 1 marks push as enabled, matching the server's enabled flag checked
        // next.
        assertEquals(1, PushPreferenceUtils.Companion.getPushEnabled(context()));
        assertTrue(server().device(deviceId).getBoolean("enabled"));
        // location updates requested for push and for in-app
        assertNotNull(PendingIntent.getBroadcast(context(), 50012, new Intent(context(), LocationReceiver.class)
                .setAction(LocationReceiver.ACTION_LOCATION_UPDATE), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE));
        // With FLAG_NO_CREATE, getBroadcast returns null unless a matching PendingIntent exists,
        // so non-null shows in-app location updates were also requested under code 50012.
        assertNotNull(PendingIntent.getBroadcast(context(), 50012, new Intent(context(), InAppLocationReceiver.class)
                .setAction(InAppLocationReceiver.ACTION_LOCATION_UPDATE), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE));
    }
}
