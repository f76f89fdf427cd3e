/*
 * Downloads the in-app's content URL off the main thread and draws it into the given WebView
 * through InAppUtils.drawInApp, reporting to the optional callback. doInBackground reads the whole
 * response into one string. onPostExecute, on the main thread, treats null as a download failure.
 * Otherwise it draws, and when the show time is non-zero it posts an InAppShowTimeRunnable to fire
 * onShowTimeFinished after that delay.
 */
package com.oblazo.android.inapp.models;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.oblazo.android.inapp.Utils.InAppUtils;
import com.oblazo.android.inapp.callbacks.ShowInAppCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

class InAppShowTask extends AsyncTask<Void, Void, String> {

    final InApp inApp;
    final Context context;
    final WebView view;
    final ShowInAppCallback callback;
    /**
     * Set only by doInBackground on IOException and read by onPostExecute when html is null; it
     * may itself be null if the exception had no message.
     */
    private String errorMessage;

    /**
     * Instantiates a new Inapp showTask.
     *
     * @param inApp  the inapp model
     * @param context  the context
     * @param view     the view
     * @param callback the inapp callback
     */
     InAppShowTask(final InApp inApp,
                        final Context context,
                        final WebView view,
                        final ShowInAppCallback callback) {
        super();
        this.inApp = inApp;
        this.context = context;
        this.view = view;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        URL url;
        // Lines are joined without separators. On an IOException null is returned and the
        // failure is reported to the callback.
        String html = "";
        try {
            // A malformed or null URL throws MalformedURLException, an IOException subclass, so it
            // is caught below too.
            url = new URL(inApp.getProperties().getContentUrl());
            BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
            try {
                String str;
                while ((str = br.readLine()) != null) {
                    html = html.concat(str);
                }
            } finally {
                br.close();
            }
        }  catch (IOException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            html = null;
        }
        return html;
    }

    @Override
    protected void onPostExecute(String html) {
        super.onPostExecute(html);
        if (html == null) {
            if (null != callback) {
                callback.onFail(inApp.getSchema().getCode(), view, errorMessage);
            }
            return;
        }
        try {
            InAppUtils.INSTANCE.drawInApp(context, inApp, view, html, callback);
            // Notify the callback once the show time has passed
            int showTime = inApp.getProperties().getShowTime();
            // The runnable calls the callback without a null check, so it is posted only when a
            // callback exists; a show time of 5000 fires it five seconds later.
            if (showTime != 0 && null != callback) {
                new Handler(Looper.getMainLooper()).postDelayed(new InAppShowTimeRunnable( this,showTime), showTime);
            }

            if (null != callback) {
                callback.onSuccess(inApp);
            }
            if (null != callback) {
                callback.onLoad(inApp.getSchema().getCode(), view);
            }
        } catch (Exception exception) {
            // Exceptions from drawInApp or from the callback's own onSuccess or onLoad end up here
            // as one more onFail.
            if (null != callback) {
                callback.onFail(inApp.getSchema().getCode(), view, exception.getMessage());
            }
        }
    }
}
