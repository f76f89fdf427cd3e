package com.oblazo.android.inapp.callbacks;

import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppAction;
import com.oblazo.android.inapp.models.InAppErrorModel;

import java.util.ArrayList;

/**
 * Receives display events for one in-app. Only onShowTimeFinished, onLoad and onFail must be
 * implemented; every other event does nothing unless overridden. The WebView argument may be null,
 * as when a popUp's show time ends. In the shown show paths onSuccess comes before onLoad, and for
 * a popUp onLoad can fire before the downloaded content has been drawn.
 */
public abstract class ShowInAppCallback {
    /**
     * On time finished.
     *
     * @param code     the inApp code
     * @param webView  the web view
     * @param showTime the show time
     */
    public abstract void onShowTimeFinished(String code, @Nullable WebView webView, int showTime);

    /**
     * On load.
     *
     * @param code    the inApp code
     * @param webView the web view
     */
    public abstract void onLoad(String code, @Nullable WebView webView);

    /**
     * On fail.
     *
     * @param code    the inApp code
     * @param webView the web view
     * @param message the error message
     */
    public abstract void onFail(String code, @Nullable WebView webView, String message);

    /**
     * On success.
     *
     * @param inApp the inapp model
     */
    public void onSuccess(InApp inApp) { }

    /**
     * Did clicked.
     */
    public void didClicked() { }

    /**
     * Did clicked.
     *
     * @param inApp    the in app
     * @param inAppAction the inapp action
     */
    public void didClicked(InApp inApp, @Nullable InAppAction inAppAction) { }

    /**
     * Did closed.
     */
    public void didClosed() { }

    /**
     * Did expired.
     *
     * @param inApp            the inapp model
     * @param inAppErrorModel  the error model
     */
    public void didExpired(InApp inApp, InAppErrorModel inAppErrorModel) { }

    /**
     * Did click out.
     *
     * @param inApp            the inapp model
     * @param inAppErrorModel  the error model
     */
    public void didClickOut(InApp inApp, InAppErrorModel inAppErrorModel) { }

    /**
     * Did show many times.
     *
     * @param inApp            the inapp model
     * @param inAppErrorModel  the error model
     */
    public void didShowManyTimes(InApp inApp, InAppErrorModel inAppErrorModel) { }

    /**
     * Did dismiss forever.
     *
     * @param inApp            the inapp model
     * @param inAppErrorModel  the error model
     */
    public void didDismissForever(InApp inApp,InAppErrorModel inAppErrorModel) { }

    /**
     * did dismissed.
     */
    public void didDismissed(){ }

    /**
     * Did form error.
     *
     * @param inApp            the inapp model
     * @param inAppErrorModel  the list of error models
     */
    public void didFormError(InApp inApp, ArrayList<InAppErrorModel> inAppErrorModel) { }

    /**
     * Did form submit.
     *
     * @param inApp            the inapp model
     */
    public void didFormSubmit(InApp inApp) { }
}
