/*
 * Runs each part of the SDK in a fixed order against a local PlatformServer, printing every
 * result. onCreate starts the server from a data file, makes HTTPS connections use its socket
 * factory, and points the device, inbox and in-app URLs at it before calling init. After that,
 * each SDK call starts the next one from its callback, so the calls never overlap: init, topic
 * list, subscribe, log in, custom event, in-app, inbox, customer. A failure in the topic,
 * subscribe, log-in or event step ends the chain early, while in-app and inbox failures carry on.
 * Every path ends in finishExample, which stops the server and raises the done flag that a waiting
 * caller polls.
 */
package com.oblazo.example;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.oblazo.android.Oblazo;
import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.customer.callbacks.CustomerCallback;
import com.oblazo.android.customer.models.Customer;
import com.oblazo.android.inapp.InAppConfiguration;
import com.oblazo.android.inapp.InAppOblazo;
import com.oblazo.android.inapp.callbacks.ShowInAppCallback;
import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inbox.Inbox;
import com.oblazo.android.inbox.callbacks.InboxCallback;
import com.oblazo.android.inbox.models.InboxNotification;
import com.oblazo.android.push.Configuration;
import com.oblazo.android.push.callbacks.DeviceCallback;
import com.oblazo.android.push.callbacks.EventCallback;
import com.oblazo.android.push.callbacks.InitCallBack;
import com.oblazo.android.push.callbacks.TopicsCallback;
import com.oblazo.android.push.models.Device;
import com.oblazo.android.push.models.Topic;
import com.oblazo.stubs.server.PlatformServer;

import java.nio.file.Paths;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

/**
 * A host app's screen: it starts the platform's stand-in, points the SDK at it and calls each
 * part in turn, printing what each call gives back.
 */
public class ExampleActivity extends Activity {
    /**
     * Both configurations are built with this same key.
     */
    private static final String APP_KEY = "stub-app-key";
    private PlatformServer server;
    private WebView inAppView;
    private InAppConfiguration inAppConfiguration;
    /** Set once the last call has answered. */
    public volatile boolean done;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inAppView = new WebView(this);
        setContentView(inAppView);
        try {
            // The server must be running before the configurations below are built, because they
            // read its URLs. A start failure aborts onCreate, so no SDK call is made.
            server = PlatformServer.start(Paths.get("stubs/server/data.json"));
        } catch (Exception e) {
            throw new IllegalStateException("the stand-in server did not start", e);
        }
        // This changes the default for every HttpsURLConnection created afterwards in the process,
        // so it must run before init sends its first request.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.socketFactory());
        // Device and inbox calls share the "v1" base, while in-app calls use "v2".
        Configuration configuration = new Configuration.Builder(APP_KEY, "example-sender")
                .setUrlDeviceApi(server.url("v1"))
                .setUrlInboxApi(server.url("v1"))
                .build();
        inAppConfiguration = new InAppConfiguration.Builder(APP_KEY).setUrlInAppApi(server.url("v2")).build();
        // This in-app configuration object is stored in a field and passed again to showInApp.
        InAppOblazo.setConfiguration(this, inAppConfiguration);
        Oblazo.INSTANCE.init(this, configuration, new InitCallBack(this) {
            @Override
            public void onErrorInitialized(int errorId, String errorMessage, String descriptionMessage) {
                print("init", "device " + CorePreferenceUtils.getDeviceId(ExampleActivity.this) + " registered; push token: "
                        + errorMessage + " (" + descriptionMessage + ")");
                topics();
            }

            @Override
            public void onNewUserRegistered(Device device) {
                print("init", "device " + device.getDeviceId() + " registered with push token " + device.getPushToken());
                topics();
            }
        });
    }

    private void topics() {
        Oblazo.INSTANCE.topicsList(this, new TopicsCallback() {
            @Override
            public void onSuccess(Topic[] topics) {
                print("topicsList", codes(topics));
                // Subscribing is nested in the list callback, so it runs only after the list call
                // succeeds.
                Oblazo.INSTANCE.topicsSubscribe(ExampleActivity.this, new String[]{"news"}, new TopicsCallback() {
                    @Override
                    public void onSuccess(Topic[] topics) {
                        print("topicsSubscribe", codes(topics));
                        logIn();
                    }

                    @Override
                    public void onFail(ErrorModel errorModel) {
                        print("topicsSubscribe", errorModel.toString());
                        finishExample();
                    }
                });
            }

            @Override
            public void onFail(ErrorModel errorModel) {
                print("topicsList", errorModel.toString());
                finishExample();
            }
        });
    }

    private void logIn() {
        Oblazo.INSTANCE.logIn(this, "example-user", new DeviceCallback(this) {
            @Override
            public void onSuccess(Device device) {
                print("logIn", "device " + device.getDeviceId() + " now has external code "
                        + CorePreferenceUtils.getExternalId(ExampleActivity.this));
                // The event is sent only after log-in succeeds, and the in-app step runs only
                // after the event is accepted.
                Oblazo.INSTANCE.sendCustomEvent(ExampleActivity.this, "example-opened", new EventCallback(ExampleActivity.this) {
                    @Override
                    public void onSuccess() {
                        print("sendCustomEvent", "example-opened accepted");
                        showInApp();
                    }

                    @Override
                    public void onError(ErrorModel errorModel) {
                        print("sendCustomEvent", errorModel.toString());
                        finishExample();
                    }
                });
            }

            @Override
            public void onFail(ErrorModel errorModel) {
                print("logIn", errorModel.toString());
                finishExample();
            }
        });
    }

    private void showInApp() {
        Oblazo.INSTANCE.showInApp(this, inAppConfiguration, "welcome", inAppView, new ShowInAppCallback() {
            @Override
            public void onSuccess(InApp inApp) {
                // onSuccess and onShowTimeFinished do not advance the chain. Only onLoad and
                // onFail call inbox(), so each of them must keep that call or done is never set.
                print("showInApp", "campaign " + inApp.getInAppId() + " (" + inApp.getSchema().getCode() + ") shown");
            }

            @Override
            public void onLoad(String code, @Nullable WebView webView) {
                inbox();
            }

            @Override
            public void onFail(String code, @Nullable WebView webView, String message) {
                print("showInApp", code + ": " + message);
                inbox();
            }

            @Override
            public void onShowTimeFinished(String code, @Nullable WebView webView, int showTime) {
            }
        });
    }

    private void inbox() {
        Oblazo.INSTANCE.getInbox(this, new InboxCallback(this) {
            @Override
            public void onSuccess(Inbox inbox) {
                StringBuilder titles = new StringBuilder();
                for (InboxNotification notification : inbox.getNotifications()) {
                    // Each notification adds "title; " or "title (read); ". For example, a second
                    // notification that has been read gives "A; B (read); ", and the final
                    // separator stays in the output.
                    titles.append(notification.getMessage().getTitle()).append(notification.getRead() ? " (read); " : "; ");
                }
                print("getInbox", inbox.getCount() + " messages: " + titles);
                customer();
            }

            @Override
            public void onError(int errorId, String errorMessage, String descriptionMessage) {
                print("getInbox", errorId + " " + errorMessage);
                // An inbox error still moves on to the customer step.
                customer();
            }
        });
    }

    private void customer() {
        Oblazo.INSTANCE.getCustomer(this, new CustomerCallback(this) {
            @Override
            public void onSuccess(Customer customer) {
                print("getCustomer", customer.toString());
                finishExample();
            }

            @Override
            public void onError(@Nullable ErrorModel errorModel) {
                // String.valueOf accepts a null errorModel and prints "null".
                print("getCustomer", String.valueOf(errorModel));
                finishExample();
            }
        });
    }

    private void finishExample() {
        // The server is stopped before done is set, so a caller that sees done can rely on the
        // server being stopped.
        server.stop();
        done = true;
    }

    private static String codes(Topic[] topics) {
        // Each topic becomes "code", then " (subscribed)" when subscribed, then a space and its
        // channel. An empty array gives "[]".
        return Arrays.toString(Arrays.stream(topics)
                .map(topic -> topic.getCode() + (topic.getSubscribed() ? " (subscribed)" : "") + " " + topic.getChannel()).toArray());
    }

    private static void print(String call, String result) {
        // Every line begins with "EXAMPLE" and the call name, for example "EXAMPLE getInbox: ...".
        System.out.println("EXAMPLE " + call + ": " + result);
    }
}
