/*
 * Shows an in-app message as a centered, dimmed popup window that can close itself after a set
 * time. The constructor calls draw, then, when the properties give a nonzero show time, starts a
 * countdown that reports the end and dismisses the window. draw inflates the layout, rounds its
 * corners, wires a close button and sizes the window from the schema. It then fetches the HTML on
 * a background thread and hands it to InAppUtils for the WebView, while the window is shown on the
 * calling thread. The popupWindow field is shared by the timer, the close button and the click
 * handlers, so draw must run before any of them fires.
 */
package com.oblazo.android.inapp.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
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
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils;
import com.oblazo.android.inapp.Utils.InAppUtils;
import com.oblazo.android.inapp.Utils.PopUpUtils;
import com.oblazo.android.inapp.callbacks.ShowInAppCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

public class InAppPopUp {
    private static final String TAG = "[IND]InAppPopUp";
    /**
     * Static and reassigned by every draw call, so all instances share the logger built from the
     * most recent context.
     */
    private static Log log;
    /**
     * Assigned inside draw, which the constructor calls before starting the timer, so onFinish
     * never sees it unset.
     */
    PopupWindow popupWindow;

    public InAppPopUp(Context context, String html, View view, final InApp inApp, @Nullable ImageButton closeButton, boolean needsCreateCloseButton, @Nullable final ShowInAppCallback show) {
        // Properties must be non-null here, because showTime is read before draw runs its own null
        // checks.
        final int showTime = inApp.getProperties().getShowTime();
        draw(context, html, view, inApp, closeButton, needsCreateCloseButton, show);
        // The value is in milliseconds and zero keeps the popup open until it is closed; for
        // example, 5000 dismisses it after five seconds, and the one-second ticks do nothing.
        if (showTime != 0) {
            new CountDownTimer(showTime, 1000L) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    // No WebView is available to the timer, so the callback receives null together
                    // with the original showTime.
                    if (show != null)
                        show.onShowTimeFinished(inApp.getSchema().getCode(), null, showTime);
                    popupWindow.dismiss();
                }
            }.start();
        }
    }

    /**
     * The content view gets a parent container only after showAtLocation, so the dim flags can be
     * applied only after the window is shown; dimAmount 0.5 darkens what lies behind to half.
     */
    private void darkBackground(Context context, View view) {
        if (popupWindow != null) {
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            if (view != null) {
                if (popupWindow.getContentView().getParent() != null) {
                    // This parent is the view added to the window manager, which is why its layout
                    // params can be cast to WindowManager.LayoutParams and updated.
                    View container = (View) popupWindow.getContentView().getParent();
                    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
                    p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    p.dimAmount = 0.5f;
                    windowManager.updateViewLayout(container, p);
                }
            }
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    public void draw(final Context context, String html, final View view, final InApp inApp, @Nullable ImageButton closeButton, boolean needsCreateCloseButton, @Nullable final ShowInAppCallback show) {
        log = new Log(TAG, context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popUpView = inflater.inflate(R.layout.webview_popup, null, false);

        final WebView webView = popUpView.findViewById(R.id.inAppPopUp);
        ImageButton closeImageButton;
        closeImageButton = new ImageButton(context);
        // The layout's own close button, used when the caller passes none.
        closeImageButton = popUpView.findViewById(R.id.imageView);

        final CardView layout = popUpView.findViewById(R.id.layoutWebView);
        RelativeLayout layoutOnlyOfTheWebView = popUpView.findViewById(R.id.webViewLayout);

        //We instanciate the popUp
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (inApp.getProperties() != null) {
            if (inApp.getProperties().getLayout() != null) {
                if (inApp.getProperties().getLayout().getBorderRadius() != null) {
                    final float scale = context.getResources().getDisplayMetrics().density;
                    // The radius string is read as an integer in dp and converted to pixels; for
                    // example, "8" at density 2.0 gives 8 * 2 + 0.5 = 16.5. A non-integer throws
                    // NumberFormatException before the try block, so it reaches the caller instead
                    // of onFail.
                    layout.setRadius(Integer.parseInt(inApp.getProperties().getLayout().getBorderRadius()) * scale + 0.5f);
                }
            }
        }

        try {
            // When needsCreateCloseButton is true, no close handler is attached here and the
            // built-in button keeps its visibility from the layout.
            if (!needsCreateCloseButton) {
                if (closeButton != null) {
                    // A caller's button without params is pinned to the end edge of the WebView's
                    // RelativeLayout.
                    if (closeButton.getLayoutParams() == null) {
                        RelativeLayout.LayoutParams relativeParams = new
                                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                        closeButton.setLayoutParams(relativeParams);
                    }
                    // A view can have only one parent, and addView throws if the button is still
                    // attached elsewhere.
                    if (closeButton.getParent() != null) {
                        ((ViewGroup) closeButton.getParent()).removeView(closeButton);
                    }
                    // The built-in button is hidden so that only one close button shows.
                    closeImageButton.setVisibility(View.GONE);
                    layoutOnlyOfTheWebView.addView(closeButton);
                } else {
                    closeImageButton.setVisibility(View.VISIBLE);
                    closeButton = closeImageButton;
                }

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (inApp.getProperties().getDismissForever()) {
                            // The dismiss-forever entry is recorded before the window closes, on
                            // every click while the property is true.
                            PopUpUtils.INSTANCE.addNewInAppToDismissForever(context,inApp);
                        }
                        if (show != null)
                            show.didClosed();
                        popupWindow.dismiss();

                    }
                });
            }

            // onSuccess fires before any HTML is fetched, so it means the window was set up, not
            // that the content loaded.
            if (show != null)
                show.onSuccess(inApp);

            float scale = context.getResources().getDisplayMetrics().density;
            float widthDP = PopUpUtils.INSTANCE.changeToDP(context, inApp.getSchema().getWidth() * scale);
            float heightDP = PopUpUtils.INSTANCE.changeToDP(context, inApp.getSchema().getHeight() * scale);
            // One factor scales both sides, which keeps the aspect ratio; for example, 400 by 600
            // with a factor of 0.5 gives a 200 by 300 window, and the int casts truncate.
            double reducedByScale = PopUpUtils.INSTANCE.scalePopUp(widthDP, heightDP);


            popupWindow.setWidth((int) (widthDP * reducedByScale));
            popupWindow.setHeight((int) (heightDP * reducedByScale));

            // html is opened as a URL, and the read runs off the calling thread because Android
            // forbids network access on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String all = "";
                    try {
                        URL url = new URL(html);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
                        try {
                            String readline;
                            // read from the url stream via the bufferedreader
                            while ((readline = reader.readLine()) != null) {
                                // readLine strips line terminators, so the page is joined into one
                                // line with no breaks.
                                all = all.concat(readline);
                            }
                        } finally {
                            reader.close();
                        }
                        String width = String.valueOf(inApp.getSchema().getWidth());
                        String height = String.valueOf(inApp.getSchema().getHeight());
                        // The exact fixed-size style is swapped for percentages so the content
                        // fills the window; for example, a 300 by 500 schema turns
                        // "width:300px;height:500px" into "width:100%;height:100%". A variant with
                        // spaces is not matched.
                        all = all.replace("width:" + width + "px;height:" + height + "px",
                                "width:100%;height:100%").replace("<!DOCTYPE html>", "");
                        // Called from the background thread, with a callback that relays each
                        // event to the optional caller callback.
                        InAppUtils.INSTANCE.drawInApp(context, inApp, webView, all, new ShowInAppCallback() {
                            @Override
                            public void onLoad(String code, WebView webView) {
                                if (show != null)
                                    show.onLoad(code, webView);
                            }

                            @Override
                            public void onFail(String code, WebView webView, String message) {
                                if (show != null)
                                    show.onFail(code, webView, message);
                            }

                            @Override
                            public void onShowTimeFinished(String code, WebView webView, int showTime) {
                                if (show != null)
                                    show.onShowTimeFinished(code, webView, showTime);
                            }

                            @Override
                            public void didClicked(InApp inApp, InAppAction action) {
                                super.didClicked(inApp, action);
                                // The dismissal is posted to the main looper so the window is
                                // touched on the UI thread whichever thread delivers the click,
                                // and the preference is read at click time.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (InAppPreferenceUtils.INSTANCE.getClosePopupWhenClicked(context)) {
                                            popupWindow.dismiss();
                                        }
                                    }
                                });
                                if (show != null)
                                    show.didClicked(inApp, action);
                            }

                            @Override
                            public void didClicked() {
                                super.didClicked();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (InAppPreferenceUtils.INSTANCE.getClosePopupWhenClicked(context)) {
                                            popupWindow.dismiss();
                                        }
                                    }
                                });
                                if (show != null)
                                    show.didClicked();
                            }

                            @Override
                            public void didFormSubmit(InApp inApp) {
                                super.didFormSubmit(inApp);
                                if (show != null)
                                    show.didFormSubmit(inApp);
                            }

                            @Override
                            public void didFormError(InApp inApp, ArrayList<InAppErrorModel> errors) {
                                super.didFormError(inApp, errors);
                                if (show != null)
                                    show.didFormError(inApp, errors);
                            }
                        });
                    } catch (Exception e) {
                        // Fetch and render failures are only printed here and are not reported
                        // through onFail.
                        e.printStackTrace();
                    }
                }
            }).start();
            //And we shows it
            popupWindow.setContentView(popUpView);
            // Focusable and outside-touchable together let a touch outside the popup, or the back
            // key, dismiss it.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // The window appears while the background fetch may still be running, so the WebView
            // can be empty until drawInApp fills it.
            darkBackground(context, view);
            // This onLoad reports that the window is shown; the relay to drawInApp may deliver
            // another onLoad later.
            if (show != null)
                show.onLoad(inApp.getSchema().getCode(), webView);
        } catch (Exception e) {
            // Any failure in the try, including a null schema or properties, is reported through
            // onFail with the schema code, or null when there is no schema.
            if (show != null)
                show.onFail(inApp.getSchema() != null ? inApp.getSchema().getCode() : null, webView, e.getMessage());
        }
    }
}
