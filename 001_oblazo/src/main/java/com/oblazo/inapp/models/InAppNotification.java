package com.oblazo.inapp.models;

import a.a.a.c.Logger;
import a.a.b.a.Analytics;
import a.a.b.a.WebViewLoader;
import a.a.b.c.InAppCallback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

/**
 * Static entry points that render an InApp either as a popup over a root view or inside a
 * caller-supplied WebView.
 */
public class InAppNotification {

    /**
     * TAG for logs.
     */
    private final static String TAG = "[IND]InAppNotification";

    /**
     * Logger for logs.
     */
    private static Logger log;

    /**
     * This method show a popUp InApp.
     * @param context the application context.
     * @param root the root view for the adding the popUp.
     * @param inApp        the InApp data object.
     * @param closeIcon    the close icon for the in apps.
     * @param closeIconDisabled flag that indicates if the close icon is disabled
     * @param inAppCallback the state in app callback.
     */
    public static void showPopUp(final Context context, final View root, final InApp inApp, @Nullable final ImageButton closeIcon, final boolean closeIconDisabled, @Nullable final InAppCallback inAppCallback) {
        // The static logger is replaced on every call, so it always carries the context of the
        // latest call.
        log = new Logger(TAG, context);

        // The content url is read on a background thread, and the popup is built in onPostExecute,
        // which runs back on the main thread where views may be created.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return inApp.getProperties().getContentUrl();
            }

            @Override
            protected void onPostExecute(String unsafeUrl) {
                super.onPostExecute(unsafeUrl);
                new InAppPopUp(context, unsafeUrl, root, inApp, closeIcon, closeIconDisabled, inAppCallback);
            }
        }.execute();


    }

    /**
     * This method shows an InApp in the given WebView.
     * @param context        the application context.
     * @param inAppWebView   the view where the InApp will be show.
     * @param inApp          the InApp data object.
     * @param inAppCallback the state in app callback.
     */
    public static void showInApp(final Context context, final WebView inAppWebView, final InApp inApp, @Nullable final InAppCallback inAppCallback) {
        log = new Logger(TAG, context);

        String unsafeUrl = inApp.getProperties().getContentUrl();

        try {
            // Any exception from loading, reading the action or building the intent skips onLoad
            // and is reported through onFail instead.
            WebViewLoader.a(inAppWebView, unsafeUrl);

            final InAppAction action = inApp.getProperties().getAction();
            final Intent intent = inApp.getProperties().getAction().getIntent(context);

            // Without an intent, no touch listener is set, and taps get only the WebView's own
            // handling.
            if (intent != null) {
                inAppWebView.setOnTouchListener(new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    public boolean onTouch(View v, MotionEvent e) {
                        // Open the action's intent when the touch is released
                        if (e.getAction() == MotionEvent.ACTION_UP) {
                            try {
                                // A failed launch is only logged; the click is still reported to
                                // Analytics below.
                                context.startActivity(intent);
                            } catch (Exception ex) {
                                log.b("error deeplink no correcto: " + ex.getLocalizedMessage()).a();
                            }
                            //InApp event clicked
                            Analytics.a(action, "content", inApp, context);
                            return true;
                        } else if (e.getAction() == MotionEvent.ACTION_DOWN) {
                            // Consuming ACTION_DOWN is required for this listener to receive the
                            // matching ACTION_UP.
                            return true;
                        } else {
                            // Moves and other events fall through to the WebView.
                            return false;
                        }

                    }
                });
            }

            // Both callbacks are optional; a null callback just skips the notification.
            if (inAppCallback != null) {
                inAppCallback.onLoad(inApp.getSchema().getCode(), inAppWebView);
            }

        } catch (Exception e) {
            if (inAppCallback != null) {
                inAppCallback.onFail(inApp.getSchema().getCode(), inAppWebView, e.getMessage());
            }
        }


    }
}
