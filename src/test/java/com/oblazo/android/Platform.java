package com.oblazo.android;

import android.content.Context;

import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.push.Configuration;
import com.oblazo.stubs.server.PlatformServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * Test helper: the platform's stand-in server, shared by all tests, and a way to wait for the
 * SDK's callbacks, which arrive on its background thread.
 */
public final class Platform {
    public static final String APP_KEY = "stub-app-key";
    private static PlatformServer server;

    private Platform() {
    }

    /** The running stand-in server; the SDK's HTTPS connections trust its certificate. */
    public static synchronized PlatformServer server() throws Exception {
        if (server == null) {
            server = PlatformServer.start(Paths.get("stubs/server/data.json"));
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(server.socketFactory());
        return server;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The host app's configuration, pointed at the stand-in. */
    public static Configuration.Builder configuration(String appKey) throws Exception {
        return new Configuration.Builder(appKey, "stub-sender")
                .setUrlDeviceApi(server().url("v1"))
                .setUrlInboxApi(server().url("v1"));
    }

    /** One value handed to a callback, waited for. */
    public static final class Outcome<T> {
        private final CountDownLatch latch = new CountDownLatch(1);
        private volatile T value;
        private volatile ErrorModel error;

        public void set(T value) {
            this.value = value;
            latch.countDown();
        }

        public void fail(ErrorModel error) {
            this.error = error;
            latch.countDown();
        }

        /** Waits for the callback (the main looper keeps running meanwhile). */
        public Outcome<T> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (!latch.await(20, TimeUnit.MILLISECONDS)) {
                ShadowLooper.idleMainLooper();
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("no callback");
                }
            }
            return this;
        }

        public T value() throws InterruptedException {
            await();
            if (error != null) {
                throw new AssertionError("failed: " + error);
            }
            return value;
        }

        public ErrorModel error() throws InterruptedException {
            await();
            return error;
        }
    }
}
