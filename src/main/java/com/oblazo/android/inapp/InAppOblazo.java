package com.oblazo.android.inapp;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.models.ErrorMessage;
import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.inapp.Utils.InAppFilterUtils;
import com.oblazo.android.inapp.Utils.InAppTopicsUtils;
import com.oblazo.android.inapp.Utils.InAppUtils;
import com.oblazo.android.inapp.Utils.InAppValidations;
import com.oblazo.android.inapp.Utils.ServiceUtils;
import com.oblazo.android.inapp.Utils.ShowInAppUtils;
import com.oblazo.android.inapp.api.InAppClient;
import com.oblazo.android.inapp.api.request.CampaignInAppRequest;
import com.oblazo.android.inapp.api.request.InAppTopicRequest;
import com.oblazo.android.inapp.callbacks.GetInAppCallback;
import com.oblazo.android.inapp.callbacks.InAppCallback;
import com.oblazo.android.inapp.callbacks.InAppTopicCallback;
import com.oblazo.android.inapp.callbacks.InAppTopicListCallback;
import com.oblazo.android.inapp.callbacks.ShowInAppCallback;
import com.oblazo.android.inapp.dao.InAppDatabase;
import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppErrorModel;
import com.oblazo.android.inapp.models.InAppNotification;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class to manage InApps
 */
public class InAppOblazo {
    /**
     * InApp label definition
     */
    public static final String INAPP_OBLAZO = "InAppOblazo";

    /**
     * TAG Class
     */
    private static final String TAG = "[IND]InAppOblazo";

    /**
     * Logger class
     */
    private static Log log;

    /**
     * InAppDatabase class
     */
    private static InAppDatabase mDb;

    /**
     * Method to init SDK
     *
     * @param context  Context
     * @param configIn InAppConfiguration to determinate configurations
     */
    private static void init(Context context, @Nullable InAppConfiguration configIn) {

        // Opens the local InApp database and keeps it in the shared static field. This happens on
        // every show call.
        mDb = new InAppDatabase(context).open();
        // With a null configuration, nothing is registered or updated, and the previously stored
        // setup stays in effect.
        if (configIn != null) {
            setConfiguration(context, configIn);
        }
    }

    /**
     * Method to show a single InApp in a Pop Up way. InAppConfiguration is got by default
     *
     * @param view      View in succes onLoad
     * @param context   Context
     * @param inAppCode String for code of the InApp to show
     * @param show      ShowInAppCallback to manage onLoad, onFail, onShowTimeFinished and onSuccess
     */
    public static void showPopUp(View view, Context context, String inAppCode, @Nullable ShowInAppCallback show) {
        // The default configuration is built only from the app key already stored in preferences.
        InAppConfiguration config = new InAppConfiguration.Builder(CorePreferenceUtils.getAppKey(context)).build();
        // Defaults for a pop-up: no close button, and the pop-up can still be closed.
        showPopUp(config, context, view, inAppCode, null, false, show);
    }

    /**
     * Method to show a single InApp in a Pop Up way
     *
     * @param configIn       InAppConfiguration to determinate configurations
     * @param context        Context
     * @param view           View in succes onLoad
     * @param inAppCode      String for code of the InApp to show
     * @param closeButton    ImageButton to close view
     * @param withOutClosing Boolean to want or not close
     * @param show           ShowInAppCallback to manage onLoad, onFail, onShowTimeFinished and onSuccess
     */
    public static void showPopUp(@Nullable InAppConfiguration configIn, Context context, View view, String inAppCode, @Nullable ImageButton closeButton, boolean withOutClosing, @Nullable ShowInAppCallback show) {
        // init must run before validation so the database and any given configuration are ready.
        init(context, configIn);
        // The true flag marks the pop-up path. showInApp passes false for the modal path.
        ShowInAppUtils.INSTANCE.inAppValidations(context, view, inAppCode, closeButton, withOutClosing, true, show);
    }

    //*********************************************************************************************
    //
    //      Showing InApps
    //
    //*********************************************************************************************


    /**
     * Method to show a single InApp in a Modal way. InAppConfiguration is got by default
     *
     * @param context   Context
     * @param inAppCode String for code of the InApp to show
     * @param webView   WebView for the view in succes onLoad
     * @param show      ShowInAppCallback to manage onLoad, onFail, onShowTimeFinished and onSuccess
     */
    public static void showInApp(Context context, String inAppCode, WebView webView, @Nullable ShowInAppCallback show) {
        // Uses the stored app key, just like the pop-up default.
        InAppConfiguration config = new InAppConfiguration.Builder(CorePreferenceUtils.getAppKey(context)).build();
        showInApp(context, config, inAppCode, webView, show);
    }


    /**
     * Method to show a single InApp in a Modal way
     *
     * @param context   Context
     * @param configIn  InAppConfiguration to determinate configurations
     * @param inAppCode String for code of the InApp to show
     * @param webView   WebView for the view in succes onLoad
     * @param show      ShowInAppCallback to manage onLoad, onFail, onShowTimeFinished and onSuccess
     */
    public static void showInApp(Context context, @Nullable InAppConfiguration configIn, String inAppCode, WebView webView, @Nullable ShowInAppCallback show) {
        init(context, configIn);
        // The modal path has no close button, and withOutClosing is false.
        ShowInAppUtils.INSTANCE.inAppValidations(context, webView, inAppCode, null, false, false, show);
    }


    /**
     * Method to show multiple InApps, one after another. InAppConfiguration is got by default
     *
     * @param context    Context
     * @param listInApps String to array of codes
     * @param listViews  Array of WebViews
     * @param show       ShowInAppCallback to manage onLoad, onFail, onShowTimeFinished and onSuccess
     */
    public static void showMultipleInApp(Context context, ArrayList<String> listInApps, ArrayList<WebView> listViews, @Nullable ShowInAppCallback show) {
        // Like the single-InApp defaults, the configuration comes only from the stored app key.
        InAppConfiguration configIn = new InAppConfiguration.Builder(CorePreferenceUtils.getAppKey(context)).build();
        showMultipleInApp(context, configIn, listInApps, listViews, show);
    }


    /**
     * Method to show multiple InApps, one after another
     *
     * @param context    Context
     * @param configIn   InAppConfiguration to determinate configurations
     * @param listInApps String to array of codes
     * @param listViews  Array of WebViews
     * @param show       ShowInAppCallback to manage onLoad, onFail, onShowTimeFinished and onSuccess
     */
    public static void showMultipleInApp(Context context, @Nullable InAppConfiguration configIn, ArrayList<String> listInApps, ArrayList<WebView> listViews, @Nullable ShowInAppCallback show) {
        // init runs once for the whole sequence, not once per InApp.
        init(context, configIn);
        createMultipleInApp(context, listInApps, listViews, show);
    }

    /**
     * Method to create multiple InApp
     *
     * @param context   Context
     * @param listCodes ArrayList of String
     * @param listViews ArrayList of WebView
     * @param callback  ShowInAppCallback
     */
    private static void createMultipleInApp(Context context, ArrayList<String> listCodes, ArrayList<WebView> listViews, @Nullable ShowInAppCallback callback) {
        // Replaces the shared static logger with one bound to this context.
        log = new Log(TAG, context);
        // Nothing runs, and show is never called, when the lists differ in size or are empty. For
        // example, 3 codes with 2 views starts no step at all.
        if (listCodes.size() == listViews.size() && !(listCodes.size() <= 0)) {
            thread(context, listCodes, listViews, callback);
        }
    }

    /**
     * Method to manage thread to get multiples InApp
     *
     * @param context   Context
     * @param listCodes Array list of code
     * @param listViews Array list of views
     * @param show      ShowInAppCallback to manage onLoad, onFail and onShowTimeFinished
     */
    static void thread(final Context context, final ArrayList<String> listCodes, final ArrayList<WebView> listViews, @Nullable final ShowInAppCallback show) {
        // Runs one step of the sequence on a new background thread. Each step removes the first
        // code and the first WebView from the lists, so the caller's lists are consumed as the
        // sequence advances. Later steps start from the callbacks, not from a loop.
        Thread mThread = new Thread() {
            @Override
            public void run() {
                String mCode;
                WebView mWebView;
                // Both lists must still hold an entry. When either is empty the thread ends
                // without calling show, which is how the sequence finishes.
                Object[] next = takeNext(listCodes, listViews);
                if (next != null) {
                    // Code and view are removed at the same index, so the two lists stay paired
                    // only if they started with equal sizes. createMultipleInApp checks this.
                    mCode = (String) next[0];
                    mWebView = (WebView) next[1];
                    // The request format is checked again on every step, not once for the whole
                    // sequence.
                    if (InAppValidations.INSTANCE.isValidFormatRequest(context)) {
                        //Check if InApp was got
                        InAppFilterUtils.INSTANCE.inAppWasGot(context, mCode, mWebView, null, false, false, new GetInAppCallback() {
                            // The other filter outcomes forward to show and then lead on to the
                            // next code; didFound and notFound lead on through the show.
                            @Override
                            public void didExpired(@NonNull InApp inApp, @NonNull InAppErrorModel inAppErrorModel) {
                                if (show != null) {
                                    show.didExpired(inApp, inAppErrorModel);
                                }
                                thread(context, listCodes, listViews, show);
                            }

                            @Override
                            public void didFound(@NonNull InApp inApp) {
                                // A stored InApp is shown directly. The next step is started from
                                // its show callbacks.
                                showMultipleInApp(context, inApp, mWebView, listCodes, listViews, show);
                            }

                            @Override
                            public void notFound() {
                                // Not stored locally, so it is fetched by code from the server.
                                inAppGet(context, mCode, new InAppCallback(context) {
                                    @Override
                                    public void onSuccess(InApp inApp) {
                                        // The result of addNewInApp replaces the fetched model,
                                        // and that returned instance is the one shown.
                                        inApp = ShowInAppUtils.INSTANCE.addNewInApp(context, inApp);
                                        showMultipleInApp(context, inApp, mWebView, listCodes, listViews, show);
                                    }

                                    @Override
                                    public void onFail(ErrorModel errorModel) {
                                        if (show != null) {
                                            show.onFail(mCode, mWebView, errorModel.getErrorMessage().getErrorMessage());
                                        }
                                        // A failed fetch for one code moves on to the next pair
                                        // instead of stopping the sequence.
                                        thread(context, listCodes, listViews, show);
                                    }

                                    @Override
                                    public void onError(int code, String name, String description) {
                                        if (show != null) {
                                            show.onFail(mCode, mWebView, name);
                                        }
                                        // Same as onFail, but show receives the error name as its
                                        // message.
                                        thread(context, listCodes, listViews, show);

                                    }
                                });
                            }

                            @Override
                            public void didDismissForever(@NonNull InApp inApp, @NonNull InAppErrorModel inAppErrorModel) {
                                if (show != null) {
                                    show.didDismissForever(inApp, inAppErrorModel);
                                }
                                thread(context, listCodes, listViews, show);
                            }

                            @Override
                            public void didShowManyTimes(@NonNull InApp inApp, @NonNull InAppErrorModel inAppErrorModel) {
                                if (show != null) {
                                    show.didShowManyTimes(inApp, inAppErrorModel);
                                }
                                thread(context, listCodes, listViews, show);
                            }

                            @Override
                            public void didClickOut(@NonNull InApp inApp, @NonNull InAppErrorModel inAppErrorModel) {
                                if (show != null) {
                                    show.didClickOut(inApp, inAppErrorModel);
                                }
                                thread(context, listCodes, listViews, show);
                            }
                        }, show);
                    } else {
                        // With an invalid request format, show is told APPKEY_BAD_REQUEST for this
                        // code and no further step is started.
                        if (show != null) {
                            show.onFail(mCode, mWebView, ErrorMessage.APPKEY_BAD_REQUEST.getErrorMessage());
                        }
                    }
                }
            }
        };
        mThread.start();
    }

    /**
     * Takes the first code and the first view together, or returns null when either list is empty
     */
    @Nullable
    private static Object[] takeNext(ArrayList<String> listCodes, ArrayList<WebView> listViews) {
        synchronized (listCodes) {
            if (listCodes.size() > 0 && listViews.size() > 0) {
                return new Object[]{listCodes.remove(0), listViews.remove(0)};
            }
            return null;
        }
    }

    /**
     * Method to showMultipleInApp internal calling
     *
     * @param context   Context
     * @param inApp     InApp model got
     * @param webView   WebView to show the InApp
     * @param listCodes Array List of String
     * @param listViews Array List of WebView
     * @param show      ShowInAppCallback
     */
    static void showMultipleInApp(final Context context, InApp inApp, WebView webView, final ArrayList<String> listCodes, final ArrayList<WebView> listViews, @Nullable final ShowInAppCallback show) {
        // Every outcome below forwards to show, if it is set, and then calls thread. Only the
        // first outcome of this InApp starts a step, which takes the next code/view pair while
        // any remain.
        InAppNotification.showInApp(context, webView, inApp, new ShowInAppCallback() {
            private final AtomicBoolean nextStarted = new AtomicBoolean(false);

            // Starts the next step only once for this InApp.
            private void thread(Context context, ArrayList<String> listCodes, ArrayList<WebView> listViews, @Nullable ShowInAppCallback show) {
                if (nextStarted.compareAndSet(false, true)) {
                    InAppOblazo.thread(context, listCodes, listViews, show);
                }
            }

            @Override
            public void onLoad(String codeInApp, WebView webView) {
                if (show != null) {
                    show.onLoad(codeInApp, webView);
                }
                thread(context, listCodes, listViews, show);
            }

            @Override
            public void onFail(String codeIn, WebView webView, String message) {
                // Reports the code from the shown InApp's schema rather than the codeIn argument.
                if (show != null) {
                    show.onFail(inApp.getSchema().getCode(), webView, message);
                }
                thread(context, listCodes, listViews, show);
            }

            @Override
            public void onShowTimeFinished(String codeIn, WebView webView, int notificationId) {
                if (show != null) {
                    // Same as onFail: the code comes from the InApp schema, not from codeIn.
                    show.onShowTimeFinished(inApp.getSchema().getCode(), webView, notificationId);
                }
                thread(context, listCodes, listViews, show);
            }

            @Override
            public void onSuccess(InApp inAppModel) {
                if (show != null) {
                    show.onSuccess(inAppModel);
                }
                thread(context, listCodes, listViews, show);
            }

            @Override
            public void didClicked() {
                super.didClicked();
                if (show != null) {
                    show.didClicked();
                }
                thread(context, listCodes, listViews, show);
            }

            @Override
            public void didShowManyTimes(InApp inApp, InAppErrorModel inAppErrorModel) {
                super.didShowManyTimes(inApp, inAppErrorModel);
                if (show != null) {
                    show.didShowManyTimes(inApp, inAppErrorModel);
                }
                thread(context, listCodes, listViews, show);
            }

            @Override
            public void didClickOut(InApp inApp, InAppErrorModel inAppErrorModel) {
                super.didClickOut(inApp, inAppErrorModel);
                if (show != null) {
                    show.didClickOut(inApp, inAppErrorModel);
                }
                thread(context, listCodes, listViews, show);
            }

            @Override
            public void didExpired(InApp inApp, InAppErrorModel inAppErrorModel) {
                super.didExpired(inApp, inAppErrorModel);
                if (show != null) {
                    show.didExpired(inApp, inAppErrorModel);
                }
                thread(context, listCodes, listViews, show);
            }

            @Override
            public void didDismissForever(InApp inApp, InAppErrorModel inAppErrorModel) {
                super.didDismissForever(inApp, inAppErrorModel);
                if (show != null) {
                    show.didDismissForever(inApp, inAppErrorModel);
                }
                thread(context, listCodes, listViews, show);
            }

            @Override
            public void didFormError(InApp inApp, ArrayList<InAppErrorModel> inAppErrorModel) {
                super.didFormError(inApp, inAppErrorModel);
                if (show != null) {
                    show.didFormError(inApp, inAppErrorModel);
                }
                thread(context, listCodes, listViews, show);
            }

            @Override
            public void didFormSubmit(InApp inApp) {
                super.didFormSubmit(inApp);
                if (show != null) {
                    show.didFormSubmit(inApp);
                }
                thread(context, listCodes, listViews, show);
            }
        });
    }

    //*********************************************************************************************
    //
    //        INAPP get for one
    //
    //*********************************************************************************************


    /**
     * Method to get inApp (without InAppConfiguration)
     *
     * @param context  Context
     * @param idInApp  InApp id
     * @param callback InAppCallback
     */
    public static void inAppGet(Context context, String idInApp, InAppCallback callback) {
        // With an invalid request format, no request is sent and callback receives an
        // APPKEY_BAD_REQUEST error. A null callback is tolerated only on this branch.
        if (InAppValidations.INSTANCE.isValidFormatRequest(context)) {
            CampaignInAppRequest request = new CampaignInAppRequest(context);
            request.setInAppId(idInApp);
            InAppClient.getInAppCampaign(request, callback);
        } else {
            if (callback != null) {
                callback.onFail(ErrorUtils.INSTANCE.showError(ErrorCode.APPKEY_BAD_REQUEST, null));
            }
        }
    }


    //*********************************************************************************************
    //
    //         MANAGING TOPICS METHODS
    //
    //*********************************************************************************************

    /**
     * Method to get available topics for oblazo account
     *
     * @param context  Context
     * @param callback Base callback to receive the List of topics
     */
    public static void topicsList(final Context context, @Nullable BaseCallback callback) {
        topicsList(context, callback instanceof InAppTopicListCallback ? (InAppTopicListCallback) callback : null);
    }

    /**
     * Method to get available topics for oblazo account
     *
     * @param context  Context
     * @param callback InAppTopicListCallback to receive the List of topics
     */
    public static void topicsList(final Context context, @Nullable InAppTopicListCallback callback) {
        InAppTopicRequest request = new InAppTopicRequest(context);
        InAppClient.getTopics(request, callback);
    }


    /**
     * Method to subscribe topics
     *
     * @param context  Context
     * @param topics   String [] List of topics
     * @param callback Callback to comunicate fail or success
     */
    public static void topicsSubscribe(Context context, String[] topics, @Nullable InAppTopicCallback callback) {
        InAppTopicsUtils.INSTANCE.saveTopics(context, topics, callback);
    }

    /**
     * Method to unsubscribe topics
     *
     * @param context  Context
     * @param topics   String [] List of topics
     * @param callback Callback to comunicate fail or success
     */
    public static void topicsUnsubscribe(Context context, String[] topics, @Nullable InAppTopicCallback callback) {
        InAppTopicsUtils.INSTANCE.deleteTopics(context, topics, callback);
    }

    //*********************************************************************************************
    //
    //         MANAGING SDkCONFIGURATION METHODS
    //
    //*********************************************************************************************

    /**
     * Method to register and update SDK configuration
     *
     * @param context Context
     * @param config  InAppConfiguration to determinate configurations
     */
    public static void setConfiguration(Context context, InAppConfiguration config) {
        // Services are registered with the new configuration before it is stored through
        // updateConfiguration.
        ServiceUtils.INSTANCE.registerServices(context, config);
        config.updateConfiguration(context);
    }


    //*********************************************************************************************
    //
    //         MANAGING SHOWINAPP CUSTOM
    //
    //*********************************************************************************************

    /**
     * Method to get an InApp to show it in a custom view
     *
     * @param context  Context
     * @param configIn InAppConfiguration to determinate configurations
     * @param codeIn   InApp code to show
     * @param callback InAppCallback to receive an InApp got
     */
    public static void showCustomInApp(Context context, @Nullable InAppConfiguration configIn, String codeIn, @Nullable final InAppCallback callback) {
        init(context, configIn);
        // The view is null here because the caller draws the InApp itself. The result always comes
        // back through callback.
        InAppFilterUtils.INSTANCE.inAppWasGot(context, codeIn, null, null, false, false, new GetInAppCallback() {
            @Override
            public void didExpired(@NonNull InApp inApp, @NonNull InAppErrorModel inAppErrorModel) {
                if (callback != null) {
                    callback.onError(inAppErrorModel.getErrorCode().getErrorId(), inAppErrorModel.getErrorMessage().getErrorMessage(), inAppErrorModel.getDescriptionMessage());
                }
            }

            @Override
            public void didFound(@NonNull InApp inApp) {
                if (callback != null) {
                    callback.onSuccess(inApp);
                }
            }

            @Override
            public void notFound() {
                // Fetched from the server when not stored locally. The InApp is stored through
                // addNewInApp before it is handed back.
                inAppGet(context, codeIn, new InAppCallback(context) {
                    @Override
                    public void onSuccess(InApp inApp) {
                        inApp = ShowInAppUtils.INSTANCE.addNewInApp(context, inApp);

                        if (callback != null) {
                            callback.onSuccess(inApp);
                        }
                    }

                    @Override
                    public void onError(int code, String name, String description) {
                        // The default handling of the base class runs before the caller is told.
                        super.onError(code, name, description);
                        if (callback != null) {
                            callback.onError(code, name, description);
                        }
                    }

                    @Override
                    public void onFail(ErrorModel errorModel) {
                        if (callback != null) {
                            callback.onError(errorModel.getErrorCode().getErrorId(), errorModel.getErrorMessage().getErrorMessage(), errorModel.getDescriptionMessage());
                        }

                    }
                });

            }

            @Override
            public void didDismissForever(@NonNull InApp inApp, @NonNull InAppErrorModel inAppErrorModel) {
                if (callback != null) {
                    callback.onError(inAppErrorModel.getErrorCode().getErrorId(), inAppErrorModel.getErrorMessage().getErrorMessage(), inAppErrorModel.getDescriptionMessage());
                }
            }

            @Override
            public void didShowManyTimes(@NonNull InApp inApp, @NonNull InAppErrorModel inAppErrorModel) {
                if (callback != null) {
                    callback.onError(inAppErrorModel.getErrorCode().getErrorId(), inAppErrorModel.getErrorMessage().getErrorMessage(), inAppErrorModel.getDescriptionMessage());
                }
            }

            @Override
            public void didClickOut(@NonNull InApp inApp, @NonNull InAppErrorModel inAppErrorModel) {
                if (callback != null) {
                    callback.onError(inAppErrorModel.getErrorCode().getErrorId(), inAppErrorModel.getErrorMessage().getErrorMessage(), inAppErrorModel.getDescriptionMessage());
                }
            }
        }, null);
    }


    //*********************************************************************************************
    //
    //         UPDATE EXTERNAL CODE USER
    //
    //*********************************************************************************************

    /**
     * Method to update external code
     *
     * @param context  Context
     * @param userCode External user code
     */
    public static void logIn(Context context, String userCode) {
        // Stores the external user code used to identify the user.
        CorePreferenceUtils.setExternalId(context, InAppUtils.INSTANCE.setExternalCode(context, userCode));
    }

    /**
     * Method to delete external code
     *
     * @param context Context
     */
    public static void logOut(Context context) {
        // Passing null clears the stored external user code.
        CorePreferenceUtils.setExternalId(context, InAppUtils.INSTANCE.setExternalCode(context, null));
    }

    /**
     * Method to manage permission request for InApp location
     *
     * @param context      Context
     * @param requestCode  int code from permissions result
     * @param permissions  permissions
     * @param grantResults granted results for the permissions request
     */

    public static void onRequestPermissionsResult(Context context, int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only this request code is handled. Results for any other code are ignored.
        switch (requestCode) {
            case 50001: {
                if (grantResults.length > 0) {
                    // permissions and grantResults are read in parallel by index. The location
                    // service is registered for each entry that is a granted fine-location
                    // permission.
                    for (int i = 0; i < permissions.length; i++) {
                        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])
                                && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            //Location

                            ServiceUtils.INSTANCE.registerLocationService(context);
                        }
                    }
                }
            }
        }
    }

}
