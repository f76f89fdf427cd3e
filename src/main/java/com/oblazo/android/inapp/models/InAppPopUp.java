package com.oblazo.android.inapp.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.oblazo.android.R;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.inapp.Utils.InAppUtils;
import com.oblazo.android.inapp.Utils.PopUpUtils;
import com.oblazo.android.inapp.callbacks.ShowInAppCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Builds a PopupWindow holding the in-app WebView and shows it over a view. The constructor draws
 * at once, so it has to run on the main thread.
 */
public class InAppPopUp {

    private static final String TAG = "[IND]InAppPopUp";
    PopupWindow popupWindow;

    // Attribute for the log
    private static Log log;

    /**
     * Instantiates a new Inapp popUp.
     *
     * @param context   the context
     * @param html      contentUrl of inApp
     * @param view      the view the popUp is shown over
     * @param inApp     the inapp model
     * @param closeIcon  the image to show the close button
     * @param closeIconDisabled true to show no close button
     * @param inAppShow the inapp callback
     */
     public InAppPopUp(final Context context,
                             final String html,
                             final View view,
                             final InApp inApp,
                             @Nullable final ImageButton closeIcon,
                             final boolean closeIconDisabled,
                             @Nullable final ShowInAppCallback inAppShow) {
        // showTime is in milliseconds; 0 keeps the popUp open until it is closed.
        int showTime = inApp.getProperties().getShowTime();
        draw(context, html, view, inApp, closeIcon, closeIconDisabled, inAppShow);
        if (showTime != 0) {

            // The one-second ticks do nothing; only onFinish acts, passing a null WebView to the
            // callback before dismissing.
            new CountDownTimer(showTime, 1000) {
                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    if (null != inAppShow) {
                        inAppShow.onShowTimeFinished(inApp.getSchema().getCode(), null, showTime);
                    }
                    popupWindow.dismiss();
                }
            }.start();
        }
    }

    /**
     * Function to make the background dark when you show inApp popUp.
     *
     * @param context  the context
     * @param view     the view the popUp is shown over
     */
    private void darkBackground(final Context context,
                                final View view) {

        // The window is shown first because its container only gets window layout params once it
        // is attached.
        if (popupWindow != null){
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

            // The content view's parent is the PopupWindow's container. Setting FLAG_DIM_BEHIND
            // with dimAmount 0.5 on it and calling updateViewLayout darkens the screen behind to
            // half.
            if (view != null && popupWindow.getContentView().getParent() != null) {

                View container = (View) popupWindow.getContentView().getParent();
                WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
                WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
                p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                p.dimAmount = 0.5f;
                wm.updateViewLayout(container, p);
            }
        }
    }

    /**
     * Draw popUp in the activity.
     *
     * @param context  the context
     * @param html      contentUrl of inApp
     * @param view     the view the popUp is shown over
     * @param inApp  the inapp model
     * @param closeIcon  the image to show the close button
     * @param closeIconDisabled true to show no close button
     * @param inAppShow the inapp callback
     */
    @SuppressLint("ClickableViewAccessibility")
    public void draw(final Context context,
                     final String html,
                     final View view,
                     final InApp inApp,
                     @Nullable final ImageButton closeIcon,
                     final boolean closeIconDisabled,
                     @Nullable final ShowInAppCallback inAppShow) {
        log = new Log(TAG, context);

        LayoutInflater layoutInflater
                = (LayoutInflater)context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no root; the window size is set on the PopupWindow instead.
        View popupView = layoutInflater.inflate(R.layout.webview_popup, null, false);
        // Find the  webView with the id inAppPopUp, the ImageButton and the layout of the webView
        final WebView popUp = (WebView) popupView.findViewById(R.id.inAppPopUp);
        ImageButton imb = new ImageButton(context);
        ImageButton closeButton = (ImageButton) popupView.findViewById(R.id.imageView);
        CardView webPlusClose = (CardView) popupView.findViewById(R.id.layoutWebView);
        final RelativeLayout layoutWebView = (RelativeLayout) popupView.findViewById(R.id.webViewLayout);

        // Create a PopupWindow wrapping the card with the webView
        popupWindow = new PopupWindow(webPlusClose, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        try {
            // The radius is an integer string in dp, e.g. "8" at density 2.0 gives 8 * 2 + 0.5 = 16.5
            // px. A non-integer string throws NumberFormatException here, which the catch below
            // reports through onFail.
            if (inApp.getProperties() != null && inApp.getProperties().getLayout() != null && inApp.getProperties().getLayout().getBorderRadius() != null){
                float dip = Integer.parseInt(inApp.getProperties().getLayout().getBorderRadius());
                float borderRadius = dip * (context.getResources().getDisplayMetrics().density) + 0.5f;
                webPlusClose.setRadius(borderRadius);
            }

            // Unless the close button is disabled, use the given close icon or else the default one
            if (!closeIconDisabled) {
                if (closeIcon != null) {
                        // A custom icon without layout params is pinned to the end edge of the
                        // webView layout.
                        if (closeIcon.getLayoutParams() == null) {
                            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            layoutParam.addRule(RelativeLayout.ALIGN_PARENT_END);
                            closeIcon.setLayoutParams(layoutParam);
                        }
                    // A View can have only one parent, so the icon is detached from any earlier
                    // parent before being added.
                    if (closeIcon.getParent() != null) {
                        ((ViewGroup) closeIcon.getParent()).removeView(closeIcon);
                    }
                    // The default button is hidden so only one close control shows.
                    closeButton.setVisibility(View.GONE);
                    layoutWebView.addView(closeIcon);
                    imb = closeIcon;
                } else {
                    closeButton.setVisibility(View.VISIBLE);
                    imb = closeButton;
                }
                imb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With dismissForever, the in-app is recorded through PopUpUtils before
                        // the popUp closes.
                        if (inApp.getProperties().getDismissForever()) {
                            PopUpUtils.INSTANCE.addNewInAppToDismissForever(context, inApp);
                        }
                        if (null != inAppShow) {
                            inAppShow.didClosed();
                        }
                        popupWindow.dismiss();
                    }
                });
            }
            // onSuccess is reported before the size is computed and before the content download
            // starts.
            if (null != inAppShow) {
                inAppShow.onSuccess(inApp);
            }
            // Get the screen density of the device
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // The schema size is multiplied by the display density, passed through changeToDP, and
            // then scaled by scalePopUp's ratio.
            float horizontalPixel = displayMetrics.density;
            // calculate the width and height of the Popup in pixels
            float width = PopUpUtils.INSTANCE.changeToDP(context, inApp.getSchema().getWidth() * horizontalPixel);
            float height = PopUpUtils.INSTANCE.changeToDP(context, inApp.getSchema().getHeight() *horizontalPixel);
            PopUpUtils utils = PopUpUtils.INSTANCE;
            double ratioModal = utils.scalePopUp(width,height);
            popupWindow.setWidth((int) (width * ratioModal));
            popupWindow.setHeight((int) (height * ratioModal));

            // Download the content in a background thread
            new Thread(new Runnable() {
                public void run() {
                    String str = "";
                    try {
                        URL url = new URL(html);
                        BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
                        try {
                            String s = "";
                            while((s = br.readLine()) != null)
                                str = str.concat(s).concat("\n");
                        } finally {
                            br.close();
                        }

                        // Let the content fill the popUp instead of its fixed size, and drop the doctype
                        String html = str
                                .replace("width:" + inApp.getSchema().getWidth() + "px;height:" + inApp.getSchema().getHeight() + "px" , "width:100%;height:100%")
                                .replace("<!DOCTYPE html>", "");

                        InAppUtils.INSTANCE.drawInApp(context, inApp, popUp, html, inAppShow);

                    } catch (Exception e) {
                        e.printStackTrace();
                        final String message = e.getMessage();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                if (null != inAppShow) {
                                    inAppShow.onFail(inApp.getSchema().getCode(), popUp, message);
                                }
                                popupWindow.dismiss();
                            }
                        });
                    }
                }
            }).start();
            // Set the inflated layout on the PopupWindow
            popupWindow.setContentView(popupView);

            // Take focus and accept touches outside the popUp
            popupWindow.setFocusable(true);
            // A touch outside or the back key can then close the popUp. No dismiss listener is set
            // here, so such closes do not call didClosed.
            popupWindow.setOutsideTouchable(true);

            //Make background dark and show the PopupWindow with the webView in the activity
            darkBackground(context, view);
            if (null != inAppShow) {
                // onLoad follows showing the window and usually comes before the background
                // download has drawn the content.
                inAppShow.onLoad(inApp.getSchema().getCode(), popUp);
            }
        } catch (Exception exception) {
            if (null != inAppShow) {
                inAppShow.onFail(inApp.getSchema().getCode(), popUp, exception.getMessage());
            }
        }
    }
}
