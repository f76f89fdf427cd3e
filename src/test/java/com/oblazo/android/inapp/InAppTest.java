/*
 * Robolectric tests of the in-app campaign flow against the PlatformServer stub's v2 API. Each
 * test gets a fresh activity with a FrameLayout as content and adds WebViews to it. It then calls
 * Oblazo's showInApp, showPopUp or showMultipleInApp and waits for a callback, or for the HTML the
 * view was loaded with. The tests rely on two stub campaigns, welcome (id 501) and banner (id
 * 502), and exercise the local store, the show, click, expiry and dismiss rules, the JavaScript
 * bridge for clicks and forms, and the device data sent with a campaign request.
 */
package com.oblazo.android.inapp;

import static com.oblazo.android.Platform.APP_KEY;
import static com.oblazo.android.Platform.context;
import static com.oblazo.android.Platform.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;

import com.google.android.gms.location.LocationResult;
import com.oblazo.android.Oblazo;
import com.oblazo.android.Platform.Outcome;
import com.oblazo.android.R;
import com.oblazo.android.inapp.Utils.InAppFilterUtils;
import com.oblazo.android.inapp.Utils.ShowInAppUtils;
import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.inapp.callbacks.InAppCallback;
import com.oblazo.android.inapp.callbacks.ShowInAppCallback;
import com.oblazo.android.inapp.interfaces.WebAppInterface;
import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppErrorCode;
import com.oblazo.android.inapp.models.InAppErrorModel;
import com.oblazo.android.inapp.receivers.InAppBootReceiver;
import com.oblazo.android.inapp.receivers.InAppLocationReceiver;
import com.oblazo.stubs.server.PlatformServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import android.app.Application;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InAppTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The activity is fully set up so views added to its content are attached. The FrameLayout
        // content gives webView() a parent to add to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
    }

    /**
     * Points the in-app API for APP_KEY at the stub's v2 base URL; a new configuration is built at
     * every use.
     */
    public static InAppConfiguration config() throws Exception {
        return new InAppConfiguration.Builder(APP_KEY).setUrlInAppApi(server().url("v2")).build();
    }

    /**
     * Each call attaches one more WebView to the content frame, and none is ever removed, so every
     * campaign is drawn into a view that sits in the hierarchy.
     */
    private WebView webView() {
        WebView view = new WebView(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(view);
        return view;
    }

    /** What a ShowInAppCallback hears: the InApp shown, or why not. */
    static class Shown extends ShowInAppCallback {
        /**
         * shown receives onSuccess and didFormSubmit. blocked receives the error of whichever rule
         * refused the campaign, and for form errors only the first one. failed receives onFail's
         * message and closed receives didClosed. The show-time and load callbacks are ignored.
         */
        final Outcome<InApp> shown = new Outcome<>();
        final Outcome<InAppErrorModel> blocked = new Outcome<>();
        final Outcome<String> failed = new Outcome<>();
        final Outcome<Boolean> closed = new Outcome<>();

        @Override public void onShowTimeFinished(String code, @Nullable WebView webView, int showTime) { }
        @Override public void onLoad(String code, @Nullable WebView webView) { }
        @Override public void onFail(String code, @Nullable WebView webView, String message) { failed.set(message); }
        @Override public void onSuccess(InApp inApp) { shown.set(inApp); }
        @Override public void didClosed() { closed.set(true); }
        @Override public void didExpired(InApp inApp, InAppErrorModel error) { blocked.set(error); }
        @Override public void didClickOut(InApp inApp, InAppErrorModel error) { blocked.set(error); }
        @Override public void didShowManyTimes(InApp inApp, InAppErrorModel error) { blocked.set(error); }
        @Override public void didDismissForever(InApp inApp, InAppErrorModel error) { blocked.set(error); }
        @Override public void didFormError(InApp inApp, ArrayList<InAppErrorModel> errors) { blocked.set(errors.get(0)); }
        @Override public void didFormSubmit(InApp inApp) { shown.set(inApp); }
    }

    /**
     * withConfig picks the overload. Tests use the one without a configuration only after a call
     * with one in the same test.
     */
    private Shown show(String code, WebView view, boolean withConfig) throws Exception {
        Shown callback = new Shown();
        if (withConfig) {
            Oblazo.INSTANCE.showInApp(activity, config(), code, view, callback);
        } else {
            Oblazo.INSTANCE.showInApp(activity, code, view, callback);
        }
        return callback;
    }

    /**
     * Waits up to 10 s for loadDataWithBaseURL on the view's shadow and returns the loaded HTML.
     * If nothing was loaded in that time, the final .data access throws NullPointerException.
     */
    private static String page(WebView view) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(view).getLastLoadDataWithBaseURL() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void showInAppFetchesStoresAndDrawsTheCampaign() throws Exception {
        // The stub keeps requests from earlier calls, so counts are taken before an action and
        // compared afterwards.
        int prints = server().requests("POST", "/v2/inapp/event/print").size();
        WebView view = webView();
        InApp shown = show("welcome", view, true).shown.value();
        assertEquals(501, shown.getInAppId());
        assertTrue(page(view).contains("Hello Ada"));
        PlatformServer.Request print = server().await("POST", "/v2/inapp/event/print", prints + 1, 10);
        assertEquals(501, print.body.getInt("inAppId"));
        // stored: the next show comes from the database, without a second fetch
        int fetches = server().requests("GET", "/v2/inapp/campaign/welcome").size();
        WebView again = webView();
        InApp stored = show("welcome", again, false).shown.value();
        assertTrue(page(again).contains("Hello Ada"));
        // The stored campaign keeps its filters; the first subscribed topic is "news".
        assertEquals("news", stored.getFilters().getTopics().getTopicsSubscribed().get(0).getCode());
        assertEquals(fetches, server().requests("GET", "/v2/inapp/campaign/welcome").size());
        // a fetched campaign recorded with addNewInAppGet is found again by its id
        ShowInAppUtils.INSTANCE.addNewInAppGet(context(), shown);
        Shown got = new Shown();
        InAppFilterUtils.INSTANCE.inAppWasGot(context(), "501", got);
        assertEquals(501, got.shown.value().getInAppId());

        // without a callback the page is drawn and printed all the same
        int printed = server().requests("POST", "/v2/inapp/event/print").size();
        WebView unheard = webView();
        // A null callback still leads to drawing and a print event.
        Oblazo.INSTANCE.showInApp(activity, config(), "banner", unheard, null);
        assertTrue(page(unheard).contains("Banner"));
        server().await("POST", "/v2/inapp/event/print", printed + 1, 10);
    }

    @Test
    public void unknownCampaignAndBadAppKeyFail() throws Exception {
        // An unknown code reaches the callback through onFail with this message.
        assertEquals("Campaign doesn't exist with the code", show("no-such-code", webView(), true).failed.value());

        Shown refused = new Shown();
        // The stub refuses this app key, and the message equals the text ErrorUtils gives for 401
        // in CommonsTest.
        Oblazo.INSTANCE.showInApp(activity, new InAppConfiguration.Builder("bad-app-key").setUrlInAppApi(server().url("v2")).build(),
                "welcome", webView(), refused);
        assertEquals("appKey not valid", refused.failed.value());
    }

    @Test
    public void showPopUpOverAViewWithItsCloseButton() throws Exception {
        Shown callback = new Shown();
        View anchor = webView();
        // The popup is anchored to a WebView in the activity. Waiting on shown first means the
        // popup exists before waitForPopup polls for it.
        Oblazo.INSTANCE.showPopUp(activity, config(), anchor, "welcome", null, false, callback);
        callback.shown.value();
        PopupWindow popup = waitForPopup();
        WebView page = popup.getContentView().findViewById(R.id.inAppPopUp);
        assertTrue(page(page).contains("Hello Ada"));
        // Clicking the visible close button must call didClosed and dismiss the popup window.
        ImageButton close = popup.getContentView().findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(callback.closed.value());
        assertFalse(popup.isShowing());
        // welcome is dismissed forever once closed
        assertEquals(InAppErrorCode.POPUP_DISMISSED_FOREVER, show("welcome", webView(), true).blocked.value().getErrorCode());
    }

    /**
     * Polls the application shadow's latest PopupWindow for up to 10 s, idling the main looper
     * like page(); returns null on timeout.
     */
    private static PopupWindow waitForPopup() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf((Application) context()).getLatestPopupWindow() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return shadowOf((Application) context()).getLatestPopupWindow();
    }

    @Test
    public void showMultipleInAppDrawsEachCodeInItsView() throws Exception {
        WebView first = webView();
        WebView second = webView();
        Shown callback = new Shown();
        // The two lists are parallel: the code at index i is drawn in the view at index i.
        Oblazo.INSTANCE.showMultipleInApp(activity, config(), new ArrayList<>(Arrays.asList("welcome", "banner")),
                new ArrayList<>(Arrays.asList(first, second)), callback);
        assertTrue(page(first).contains("Hello Ada"));
        assertTrue(page(second).contains("Banner"));
    }

    @Test
    public void showMultipleInAppGoesOnPastABlockedCode() throws Exception {
        // welcome has had its two shows
        show("welcome", webView(), true).shown.value();
        show("welcome", webView(), true).shown.value();
        WebView next = webView();
        Shown callback = new Shown();
        // welcome is first and already blocked, so its view stays empty while banner must still
        // reach the second view.
        Oblazo.INSTANCE.showMultipleInApp(activity, config(), new ArrayList<>(Arrays.asList("welcome", "banner")),
                new ArrayList<>(Arrays.asList(webView(), next)), callback);
        assertEquals(InAppErrorCode.INAPP_WAS_SHOWN_MANY_TIMES, callback.blocked.value().getErrorCode());
        assertTrue(page(next).contains("Banner"));
    }

    @Test
    public void inAppGetAndShowCustomInAppHandTheCampaignOver() throws Exception {
        // inAppGet takes only a context and a code, so the configuration is stored beforehand.
        InAppOblazo.setConfiguration(context(), config());
        Outcome<InApp> got = new Outcome<>();
        Oblazo.INSTANCE.inAppGet(context(), "banner", inAppCallback(got));
        assertEquals(502, got.value().getInAppId());

        Outcome<InApp> custom = new Outcome<>();
        // No view is passed; the campaign comes back through the callback, where its schema code
        // and expiry date are checked.
        Oblazo.INSTANCE.showCustomInApp(context(), config(), "welcome", inAppCallback(custom));
        assertEquals("welcome", custom.value().getSchema().getCode());
        assertNotNull("stored for the next time", custom.value().getExpiredDate());
    }

    /**
     * Wraps an Outcome: onSuccess sets the InApp and onFail fails it with the ErrorModel.
     */
    private static InAppCallback inAppCallback(Outcome<InApp> outcome) {
        return new InAppCallback(context()) {
            @Override
            public void onSuccess(InApp inApp) {
                outcome.set(inApp);
            }

            @Override
            public void onFail(ErrorModel errorModel) {
                outcome.fail(errorModel);
            }
        };
    }

    @Test
    public void pageClickStartsTheActionThroughHiddenInAppActivity() throws Exception {
        // Stores the default activity and declares it to the package manager, so it resolves when
        // HiddenInAppActivity starts it.
        CorePreferenceUtils.setDefaultActivity(context(), Activity.class.getName());
        // the host app's default activity, as its manifest declares it
        ActivityInfo declared = new ActivityInfo();
        declared.packageName = context().getPackageName();
        declared.name = Activity.class.getName();
        declared.exported = true;
        shadowOf(context().getPackageManager()).addOrUpdateActivity(declared);
        WebView view = webView();
        Shown callback = show("banner", view, true);
        callback.shown.value();
        page(view);
        int clicks = server().requests("POST", "/v2/inapp/event/click").size();
        // The page's bridge is registered under this name; calling onClick directly stands in for
        // the page's JavaScript.
        WebAppInterface bridge = (WebAppInterface) shadowOf(view).getJavascriptInterface("InAppOblazoInterface");
        bridge.onClick("{\"action\":{\"type\":\"app\"}}");
        assertEquals(502, server().await("POST", "/v2/inapp/event/click", clicks + 1, 10).body.getInt("inAppId"));

        // The click first starts HiddenInAppActivity, and creating that activity with the same
        // intent starts the default activity.
        Intent hidden = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(HiddenInAppActivity.class.getName(), hidden.getComponent().getClassName());
        HiddenInAppActivity hiddenActivity = Robolectric.buildActivity(HiddenInAppActivity.class, hidden).create().get();
        assertEquals(Activity.class.getName(), shadowOf(hiddenActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageFormSubmitSendsTheFormOrReportsTheEmptyField() throws Exception {
        WebView view = webView();
        show("welcome", view, true).shown.value();
        page(view);
        WebAppInterface bridge = (WebAppInterface) shadowOf(view).getJavascriptInterface("InAppOblazoInterface");
        // One required text input with id "email".
        String form = "{\"formId\":\"f1\",\"inputs\":[{\"id\":\"email\",\"name\":\"Email\",\"type\":\"text\",\"required\":true}]}";
        int forms = server().requests("POST", "/v2/inapp/event/form").size();

        Shown submitted = new Shown();
        // Each submit gets its own WebAppInterface, built with the InApp read from the registered
        // bridge, so its outcome reaches a separate callback.
        new WebAppInterface(context(), bridgeInApp(bridge), submitted).submit(form, "{\"email\":\"ada@example.org\"}", null);
        assertEquals(501, submitted.shown.value().getInAppId());
        PlatformServer.Request sent = server().await("POST", "/v2/inapp/event/form", forms + 1, 10);
        assertEquals("ada@example.org", sent.body.getJSONObject("form").getString("email"));

        Shown empty = new Shown();
        // An empty required field sends nothing and reports INAPP_FORM_FIELD_IS_EMPTY through
        // didFormError.
        new WebAppInterface(context(), bridgeInApp(bridge), empty).submit(form, "{\"email\":\"\"}", null);
        assertEquals(InAppErrorCode.INAPP_FORM_FIELD_IS_EMPTY, empty.blocked.value().getErrorCode());
    }

    /**
     * Reads the private "inApp" field by reflection; if that field is renamed, getDeclaredField
     * throws NoSuchFieldException.
     */
    private static InApp bridgeInApp(WebAppInterface bridge) throws Exception {
        java.lang.reflect.Field field = WebAppInterface.class.getDeclaredField("inApp");
        field.setAccessible(true);
        return (InApp) field.get(bridge);
    }

    @Test
    public void cachedCampaignRules() throws Exception {
        // welcome: two shows, then blocked
        show("welcome", webView(), true).shown.value();
        show("welcome", webView(), true).shown.value();
        // The third show of welcome is refused by its show limit.
        assertEquals(InAppErrorCode.INAPP_WAS_SHOWN_MANY_TIMES, show("welcome", webView(), true).blocked.value().getErrorCode());

        // banner expires at once: reported, then fetched again
        show("banner", webView(), true).shown.value();
        int fetches = server().requests("GET", "/v2/inapp/campaign/banner").size();
        // The second banner show reports expiry, and the await then confirms the campaign is
        // fetched again.
        Shown expired = show("banner", webView(), true);
        assertEquals(InAppErrorCode.INAPP_WAS_EXPIRED, expired.blocked.value().getErrorCode());
        server().await("GET", "/v2/inapp/campaign/banner", fetches + 1, 10);
    }

    @Test
    public void clicksPastTheLimitBlockTheCampaign() throws Exception {
        WebView view = webView();
        show("welcome", view, true).shown.value();
        page(view);
        ((WebAppInterface) shadowOf(view).getJavascriptInterface("InAppOblazoInterface")).onClick("{\"action\":{\"type\":\"no_action\"}}");
        assertEquals(InAppErrorCode.INAPP_WAS_CLICKED_MANY_TIMES, show("welcome", webView(), true).blocked.value().getErrorCode());
    }

    @Test
    public void logInAndLocationAreSentWithTheCampaignRequest() throws Exception {
        // Configuration and login are set before the location update and the campaign request that
        // should carry them.
        InAppOblazo.setConfiguration(context(), config());
        InAppOblazo.logIn(context(), "user-0003");
        CorePreferenceUtils.setDeviceId(context(), "device-for-location");
        Location location = new Location("gps");
        location.setLatitude(41.38);
        location.setLongitude(2.17);
        new InAppLocationReceiver().onReceive(context(), new Intent(InAppLocationReceiver.ACTION_LOCATION_UPDATE)
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Collections.singletonList(location))));
        // Location is enabled and fine-location permission granted before BOOT_COMPLETED, so the
        // boot receiver is in a position to request updates again.
        CorePreferenceUtils.setLocationEnabled(context(), true);
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new InAppBootReceiver().onReceive(context(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        // boot requests the in-app location updates again
        assertNotNull(PendingIntent.getBroadcast(context(), 50012, new Intent(context(), InAppLocationReceiver.class)
                .setAction(InAppLocationReceiver.ACTION_LOCATION_UPDATE), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE));

        show("banner", webView(), true).shown.value();
        // Other tests' requests can be in the stub, so the one sent with this test's device id is
        // picked out.
        PlatformServer.Request request = server().requests("GET", "/v2/inapp/campaign/banner").stream()
                .filter(r -> "device-for-location".equals(r.query.get("deviceId"))).findFirst().get();
        assertEquals(41.38, Double.parseDouble(request.query.get("latitude")), 0.01);
        assertEquals(CorePreferenceUtils.getExternalId(context()), request.query.get("externalCode"));
        // The stored external id sent here is 64 characters long, not the nine-character
        // "user-0003" passed to logIn.
        assertEquals(64, request.query.get("externalCode").length());

        InAppOblazo.logOut(context());
        // After logOut the stored external id is the empty string.
        assertEquals("", CorePreferenceUtils.getExternalId(context()));
    }
}
