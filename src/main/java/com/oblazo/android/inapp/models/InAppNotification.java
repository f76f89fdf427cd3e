package com.oblazo.android.inapp.models;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.inapp.callbacks.ShowInAppCallback;

/**
 * Entry points that show an in-app either as a popUp over a view or inside a given WebView.
 */
public class InAppNotification {

    private static Log log;
    private static final String TAG = "[IND]InAppNotification";

    /**
     * Draw popUp in the activity.
     *
     * @param context  the context
     * @param view     the view
     * @param inApp  the inapp model
     * @param closeIcon  the image to show the close button
     * @param closeIconDisabled true to show no close button
     * @param inAppShowCallback the inapp callback
     */
    public static void showPopUp(final Context context,
                                 final View view,
                                 final InApp inApp,
                                 @Nullable final ImageButton closeIcon,
                                 final boolean closeIconDisabled,
                                 @Nullable final ShowInAppCallback inAppShowCallback) {
        // The log is static and replaced on every call, so it holds the most recent context.
        log = new Log(TAG, context);
        // The content URL is read off the main thread. The popUp is built in onPostExecute, which
        // runs on the main thread, because it creates views and a window.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return inApp.getProperties().getContentUrl();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                new InAppPopUp(context, result, view, inApp, closeIcon, closeIconDisabled, inAppShowCallback);
            }
        };
        task.execute();
    }

    /**
     * Draw inapp in webView.
     *
     * @param context  the context
     * @param view     the view
     * @param inApp  the inapp model
     * @param inAppShowCallback the inapp callback
     */
    public static void showInApp(final Context context,
                                 final WebView view,
                                 final InApp inApp,
                                 @Nullable final ShowInAppCallback inAppShowCallback) {
        log = new Log(TAG, context);
        // The task downloads the HTML in the background and draws it on the main thread.
        AsyncTask<Void, Void, String> task = new InAppShowTask(inApp, context, view, inAppShowCallback);
        task.execute();
    }
}
