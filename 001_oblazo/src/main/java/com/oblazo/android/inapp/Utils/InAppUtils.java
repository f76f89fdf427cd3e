/*
 * Configures a WebView for in-app content and loads a URL, posting the work to the view's message
 * queue so it runs on the view's thread.
 */
package com.oblazo.android.inapp.Utils;

import android.util.Log;
import android.webkit.WebView;

public class InAppUtils {
    private static final String logTag = "[IND]InAppUtils";

    /**
     * Returns at once; setup or load failures are only logged, not thrown to the caller.
     */
    public static void drawInApp(final WebView webView, final String webViewUrl){
        webView.post(new Runnable() {
            public void run() {
                try {
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setUseWideViewPort(true);
                    // Together with the wide viewport setting, scales pages to fit the view width.
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.setHorizontalScrollBarEnabled(false);
                    webView.setVerticalScrollBarEnabled(false);
                    webView.loadUrl(webViewUrl);
                } catch (Exception e) {
                    Log.e(logTag, "InApp error with content: " + e.getLocalizedMessage());
                }
            }
        });
    }

}
