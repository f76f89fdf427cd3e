/*
 * Static entry point for in-app campaigns: every display flow first calls init, which opens the
 * database into the shared static mDb, optionally applies a configuration, and requests the
 * application; only that request's success callback goes on to validate, look up and show
 * campaigns. The single-campaign flows hand one code and one view to ShowInAppUtils. The multiple
 * flow consumes a list of codes and a parallel list of WebViews one pair at a time, with each
 * display or filter outcome starting a new background thread for the next pair. showCustomInApp
 * returns campaign data without any view. The remaining methods delegate topics, the user's
 * external code and location permission results to utility singletons.
 */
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
import com.oblazo.android.inapp.Utils.InAppFilterUtils;
import com.oblazo.android.inapp.Utils.InAppTopicsUtils;
import com.oblazo.android.inapp.Utils.InAppUtils;
import com.oblazo.android.inapp.Utils.InAppValidations;
import com.oblazo.android.inapp.Utils.ServiceUtils;
import com.oblazo.android.inapp.Utils.ShowInAppUtils;
import com.oblazo.android.inapp.api.InAppClient;
import com.oblazo.android.inapp.api.request.CampaignInAppRequest;
import com.oblazo.android.inapp.api.request.InAppApplicationRequest;
import com.oblazo.android.inapp.api.request.InAppTopicRequest;
import com.oblazo.android.inapp.callbacks.GetInAppCallback;
import com.oblazo.android.inapp.callbacks.InAppApplicationCallback;
import com.oblazo.android.inapp.callbacks.InAppCallback;
import com.oblazo.android.inapp.callbacks.InAppTopicCallback;
import com.oblazo.android.inapp.callbacks.InAppTopicListCallback;
import com.oblazo.android.inapp.callbacks.ShowInAppCallback;
import com.oblazo.android.inapp.dao.InAppDatabase;
import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppApplication;
import com.oblazo.android.inapp.models.InAppErrorModel;
import com.oblazo.android.inapp.models.InAppNotification;

import java.util.ArrayList;

/**
 * InAppOblazo
 * <p>
 * InApp oblazo class
 */
public class InAppOblazo {

    /********************************************************************************
     **                              PROPERTIES
     ********************************************************************************/

    /**
     * TAG --> log tag
     */
    private static final String TAG = "[IND]" + InAppOblazo.class.getSimpleName();

    /**
     * INAPP_OBLAZO --> simple name of this class
     */
    public final static String INAPP_OBLAZO = InAppOblazo.class.getSimpleName();

    /**
     * mDb --> data base
     */
    private static InAppDatabase mDb;

    /********************************************************************************
     **                              CONFIG FLOWS
     ********************************************************************************/

    /**
     * Init inapp oblazo
     *
     * @param context the context
     * @param inAppConfiguration configuration to apply, if any
     * @param inAppApplicationCallback callback for the application request
     */
    private static void init(final Context context, @Nullable final InAppConfiguration inAppConfiguration, final InAppApplicationCallback inAppApplicationCallback) {

        //setup db
        mDb = new InAppDatabase(context).open();

        //set InAppConfiguration
        if (inAppConfiguration != null) {
            // Registers services and persists the configuration before the application request
            // below, so that request and everything after it run with the new settings; with a
            // null configuration the previously saved one is left as is.
            InAppOblazo.setConfiguration(context, inAppConfiguration);
        }

        //get application
        final InAppApplicationRequest request = new InAppApplicationRequest(context);
        // Every show flow continues only from this callback, so no campaign is shown or fetched if
        // the application request fails.
        InAppClient.getApplicationWithInAppChannel(context, request, inAppApplicationCallback);
    }

    /********************************************************************************
     **                              SHOW POPUP
     ********************************************************************************/

    /**
     * Show in app
     *
     * @param context    to generate the dialog
     * @param inAppCode       to identify the campaign
     */
    public static void showPopUp(final View view, final Context context, final String inAppCode, @Nullable final ShowInAppCallback showInAppCallback) {
        // Builds a default configuration from the app key stored in preferences, with no custom
        // close icon and configCloseIcon false, so this overload also re-registers services and
        // saves that default on each call.
        InAppOblazo.showPopUp(new InAppConfiguration.Builder(CorePreferenceUtils.getAppKey(context)).build(), context, view, inAppCode, null, false, showInAppCallback);
    }

    /**
     * Show in app
     *
     * @param context    to generate the dialog
     * @param inAppCode       to identify the campaign
     * @param iconClose  to close personalized dialog Icon
     * @param showInAppCallback  to indicate callbacks
     */
    public static void showPopUp(@Nullable final InAppConfiguration inAppConfiguration, final Context context, final View partnerView, final String inAppCode, @Nullable final ImageButton iconClose, final boolean configCloseIcon, @Nullable final ShowInAppCallback showInAppCallback) {


        //init oblazo
        InAppOblazo.init(context, inAppConfiguration, new InAppApplicationCallback(context, TAG) {
            @Override
            public void onSuccess(@NonNull InAppApplication inAppApplication) {

                // Differs from the WebView flow's call only in passing the close icon arguments
                // and true as the sixth argument; the filtering, fetch and display all happen
                // inside ShowInAppUtils.
                ShowInAppUtils.INSTANCE.inAppValidations(context, partnerView, inAppCode, iconClose, configCloseIcon, true, showInAppCallback);

            }

            @Override
            public void onFail(@Nullable ErrorModel errorModel) {
                if (showInAppCallback != null) {
                    // There is no view to report on an application failure, so null is passed; a
                    // null error model falls back to the generic error message.
                    showInAppCallback.onFail(inAppCode,
                            null,
                            errorModel != null ? errorModel.getErrorMessage().getErrorMessage() : ErrorMessage.GENERAL_ERROR.getErrorMessage());
                }
            }
        });
    }

    /********************************************************************************
     **                              SHOW IN APP
     ********************************************************************************/

    /**
     * Show in app
     *
     * @param context    to generate the dialog
     * @param inAppCode       to identify the campaign
     * @param partnerView       WebView where you want to load the inapp
     * @param showInAppCallback  to indicate callbacks
     */
    public static void showInApp(final Context context, final String inAppCode, final WebView partnerView, @Nullable final ShowInAppCallback showInAppCallback) {
        // Same default-configuration wrapper as the popup overload: the stored app key becomes a
        // fresh configuration that init applies and saves.
        InAppOblazo.showInApp(context, new InAppConfiguration.Builder(CorePreferenceUtils.getAppKey(context)).build(), inAppCode, partnerView, showInAppCallback);
    }

    /**
     * Show in app
     *
     * @param context    to generate the dialog
     * @param inAppConfiguration       configuration to apply, if any
     * @param inAppCode       to identify the campaign
     * @param partnerView       WebView where you want to load the inapp
     * @param showInAppCallback  to indicate callbacks
     */
    public static void showInApp(final Context context, @Nullable final InAppConfiguration inAppConfiguration, final String inAppCode, final WebView partnerView, @Nullable final ShowInAppCallback showInAppCallback) {

        //init oblazo
        InAppOblazo.init(context, inAppConfiguration, new InAppApplicationCallback(context, TAG) {
            @Override
            public void onSuccess(@NonNull InAppApplication inAppApplication) {

                    // No close icon exists for an embedded WebView, so the icon is null and both
                    // flags are false.
                    ShowInAppUtils.INSTANCE.inAppValidations(context, partnerView, inAppCode, null, false, false, showInAppCallback);

            }

            @Override
            public void onFail(@Nullable ErrorModel errorModel) {
                if (showInAppCallback != null) {
                    // Mirrors the popup flow: view null and the generic message when the error
                    // model is null.
                    showInAppCallback.onFail(inAppCode,
                            null,
                            errorModel != null ? errorModel.getErrorMessage().getErrorMessage() : ErrorMessage.GENERAL_ERROR.getErrorMessage());
                }
            }
        });

    }

    /********************************************************************************
     **                              SHOW MULTIPLE IN APP
     ********************************************************************************/

    /**
     * Show multiple in app
     *
     * @param context    to generate the dialog
     * @param inAppCodeList       to identify the campaigns
     * @param partnerViewList       WebViews where you want to load the inapps
     * @param showInAppCallback  to indicate callbacks
     */
    public static void showMultipleInApp(final Context context, final ArrayList<String> inAppCodeList, final ArrayList<WebView> partnerViewList, @Nullable final ShowInAppCallback showInAppCallback) {
        // Wraps the configurable overload with a configuration built from the stored app key.
        InAppOblazo.showMultipleInApp(context, new InAppConfiguration.Builder(CorePreferenceUtils.getAppKey(context)).build(), inAppCodeList, partnerViewList, showInAppCallback);
    }
    /**
     * Show multiple in app
     *
     * @param context    to generate the dialog
     * @param inAppConfiguration       configuration to apply, if any
     * @param inAppCodeList       to identify the campaigns
     * @param partnerViewList       WebViews where you want to load the inapps
     * @param showInAppCallback  to indicate callbacks
     */
    public static void showMultipleInApp(final Context context, @Nullable final InAppConfiguration inAppConfiguration, final ArrayList<String> inAppCodeList, final ArrayList<WebView> partnerViewList, @Nullable final ShowInAppCallback showInAppCallback) {

        //init oblazo
        InAppOblazo.init(context, inAppConfiguration, new InAppApplicationCallback(context, TAG) {
            @Override
            public void onSuccess(@NonNull InAppApplication inAppApplication) {

                // The chain of threads starts only after the application request succeeds, so none
                // of the listed campaigns is processed without it.
                InAppOblazo.createMultipleInApp(context, inAppCodeList, partnerViewList, showInAppCallback);

            }

            @Override
            public void onFail(@Nullable ErrorModel errorModel) {
                if (showInAppCallback != null) {
                    // No single campaign code applies to a failure of the whole batch, so the
                    // fixed code "multiple" identifies it to the caller.
                    showInAppCallback.onFail("multiple",
                            null,
                            errorModel != null ? errorModel.getErrorMessage().getErrorMessage() : ErrorMessage.GENERAL_ERROR.getErrorMessage());
                }
            }
        });


    }

    /**
     * creates multiple inapp list
     * @param context the context
     * @param inAppCodeList codes of the campaigns
     * @param partnerViewList WebViews for the campaigns
     * @param showInAppCallback to indicate callbacks
     */

    private static void createMultipleInApp(Context context, ArrayList<String> inAppCodeList, ArrayList<WebView> partnerViewList, @Nullable ShowInAppCallback showInAppCallback) {
        // Codes and views are paired by position, so the lists must be the same length and
        // non-empty; for example three codes with two WebViews start nothing and report nothing to
        // the callback.
        if (inAppCodeList.size() == partnerViewList.size() && inAppCodeList.size() > 0) {
            thread(context, inAppCodeList, partnerViewList,showInAppCallback);
        }
    }

    /**
     * thread to manage the multiple inapps
     */

    static void thread(Context context, ArrayList<String> inAppCodeList, ArrayList<WebView> partnerViewList, @Nullable ShowInAppCallback showInAppCallback){
        // Each step runs on a fresh background thread, so callers of thread, including display
        // callbacks, return at once instead of waiting for the next pair.
        new Thread() {
            public void run() {
                // Locking the code list makes the size check and both removals one step, so two
                // chain threads started close together cannot take the same pair or split a pair.
                synchronized (inAppCodeList) {
                // An empty list ends the chain quietly, with no callback; this is how the last
                // step stops after every pair has been consumed.
                if(inAppCodeList.size()>0 && partnerViewList.size()>0){

                        // Removing from the front consumes the caller's own lists in order, so
                        // codes [A, B] with views [w1, w2] yield A with w1, then B with w2, and
                        // both lists are empty at the end.
                        final String inAppCode = inAppCodeList.remove(0);
                        final WebView partnerView = partnerViewList.remove(0);
                        //format validate
                        if (InAppValidations.INSTANCE.isValidFormatRequest(context)) {
                            //check if the inapp was already got
                            InAppFilterUtils.INSTANCE.inAppWasGot(context, inAppCode, partnerView, null, false, false, new GetInAppCallback() {
                                // A campaign already stored locally is displayed directly without
                                // a network request.
                                @Override
                                public void didFound(@NonNull InApp inApp) {
                                    showMultipleInApp(context, inApp, partnerView, inAppCodeList, partnerViewList, showInAppCallback);
                                }

                                // The dismissed-forever, expired, shown-too-often and clicked-out
                                // outcomes are forwarded here and then call thread, so they move
                                // the chain on to the next pair, as a found inapp, a fetched inapp
                                // or a failed fetch does.
                                @Override
                                public void didDismissForever(@NonNull InApp inApp, @NonNull InAppErrorModel errorModel) {
                                    if (showInAppCallback != null) {
                                        showInAppCallback.didDismissForever(inApp, errorModel);
                                    }
                                    thread(context, inAppCodeList, partnerViewList, showInAppCallback);
                                }

                                @Override
                                public void didExpired(@NonNull InApp inApp, @NonNull InAppErrorModel errorModel) {
                                    if (showInAppCallback != null) {
                                        showInAppCallback.didExpired(inApp, errorModel);
                                    }
                                    thread(context, inAppCodeList, partnerViewList, showInAppCallback);
                                }

                                @Override
                                public void didShowManyTimes(@NonNull InApp inApp, @NonNull InAppErrorModel errorModel) {
                                    if (showInAppCallback != null) {
                                        showInAppCallback.didShowManyTimes(inApp, errorModel);
                                    }
                                    thread(context, inAppCodeList, partnerViewList, showInAppCallback);
                                }

                                @Override
                                public void didClickOut(@NonNull InApp inApp, @NonNull InAppErrorModel errorModel) {
                                    if (showInAppCallback != null) {
                                        showInAppCallback.didClickOut(inApp, errorModel);
                                    }
                                    thread(context, inAppCodeList, partnerViewList, showInAppCallback);
                                }

                                @Override
                                public void notFound() {

                                    // Only a campaign not stored locally is fetched from the
                                    // server, through the same request path as the public
                                    // inAppGet.
                                    InAppOblazo.inAppGet(context, inAppCode, new InAppCallback(context) {
                                        @Override
                                        public void onSuccess(InApp inApp) {
                                            // The object returned by addNewInApp replaces the
                                            // fetched one, so that is the one displayed.
                                            inApp = ShowInAppUtils.INSTANCE.addNewInApp(context, inApp);
                                            showMultipleInApp(context, inApp, partnerView, inAppCodeList, partnerViewList, showInAppCallback);

                                        }

                                        @Override
                                        public void onFail(ErrorModel errorModel) {
                                            if (showInAppCallback != null) {
                                                // A failed fetch is reported against the code and
                                                // view just taken, and the call below moves on to
                                                // the next pair rather than stopping the batch.
                                                showInAppCallback.onFail(inAppCode, partnerView, errorModel.getErrorMessage().getErrorMessage());
                                            }
                                            thread(context, inAppCodeList, partnerViewList, showInAppCallback);
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMessage, String errorDescription) {
                                            if (showInAppCallback != null) {
                                                // onError carries only a message, which is forwarded
                                                // as the failure text for this pair.
                                                showInAppCallback.onFail(inAppCode, partnerView, errorMessage);
                                            }
                                            thread(context, inAppCodeList, partnerViewList, showInAppCallback);
                                        }
                                    });
                                }
                            }, showInAppCallback);
                    }
                        else {
                            // When the request format check fails, the pair already removed is
                            // reported with the app key error and thread is not called again, so
                            // any remaining pairs stay in the lists and the chain stops here.
                            if (showInAppCallback != null) {
                                showInAppCallback.onFail(inAppCode, partnerView, ErrorMessage.APPKEY_BAD_REQUEST.getErrorMessage());
                            }
                        }
                }
                }
            }
        }.start();
    }

    /**
     * Show a multiple inapp
     *
     * @param context the context
     * @param inApp the inapp to show
     * @param partnerView WebView where the inapp is loaded
     * @param showInAppCallback to indicate callbacks
     */
    static void showMultipleInApp(Context context, InApp inApp, WebView partnerView, ArrayList<String> inAppCodeList, ArrayList<WebView> partnerViewList, @Nullable ShowInAppCallback showInAppCallback) {

        //load inApp
        InAppNotification.showInApp(context, partnerView, inApp, new ShowInAppCallback() {
            // Every method of this wrapper forwards to the caller's callback, when one was given,
            // and then calls thread, so each display outcome advances the chain; if several
            // outcomes fire for one campaign, each of them starts its own thread and takes a
            // further pair.
            @Override
            public void onFail(String inAppCode, WebView view, String errorMessage) {
                if(showInAppCallback != null) {
                    // Reports the code from the campaign this call loaded rather than the code
                    // argument delivered to this method.
                    showInAppCallback.onFail(inApp.getSchema().getCode(), view, errorMessage);
                }
                thread(context,inAppCodeList, partnerViewList, showInAppCallback);
            }

            @Override
            public void onLoad(final String inAppCode, final WebView view) {
                if (showInAppCallback != null) {
                    // Here the code and view received are forwarded as they are.
                    showInAppCallback.onLoad(inAppCode, view);
                }
                thread(context,inAppCodeList, partnerViewList, showInAppCallback);
            }

            @Override
            public void onShowTimeFinished(String inAppCode, WebView view, int finishTime) {
                if (showInAppCallback != null) {
                    // As in onFail, the code comes from the loaded campaign's schema while the
                    // finish time is passed through unchanged.
                    showInAppCallback.onShowTimeFinished(inApp.getSchema().getCode(), view, finishTime);
                }
                thread(context,inAppCodeList, partnerViewList, showInAppCallback);
            }

            @Override
            public void onSuccess(final InApp inApp) {
                if (showInAppCallback != null) {
                    showInAppCallback.onSuccess(inApp);
                }
                thread(context,inAppCodeList, partnerViewList, showInAppCallback);
            }

            @Override
            public void didClicked() {
                // Runs the base ShowInAppCallback behaviour before forwarding and advancing, as
                // the filter and form overrides below also do.
                super.didClicked();
                if (showInAppCallback != null) {
                    showInAppCallback.didClicked();
                }
                thread(context,inAppCodeList, partnerViewList, showInAppCallback);
            }

            @Override
            public void didShowManyTimes(InApp inApp, InAppErrorModel errorModel) {
                super.didShowManyTimes(inApp, errorModel);
                if (showInAppCallback != null) {
                    showInAppCallback.didShowManyTimes(inApp, errorModel);
                }
                thread(context,inAppCodeList, partnerViewList, showInAppCallback);
            }

            @Override
            public void didClickOut(InApp inApp, InAppErrorModel errorModel) {
                super.didClickOut(inApp, errorModel);
                if (showInAppCallback != null) {
                    showInAppCallback.didClickOut(inApp, errorModel);
                }
                thread(context,inAppCodeList, partnerViewList, showInAppCallback);
            }

            @Override
            public void didExpired(InApp inApp, InAppErrorModel errorModel) {
                super.didExpired(inApp, errorModel);
                if (showInAppCallback != null) {
                    showInAppCallback.didExpired(inApp, errorModel);
                }
                thread(context,inAppCodeList, partnerViewList, showInAppCallback);
            }

            @Override
            public void didDismissForever(InApp inApp, InAppErrorModel errorModel) {
                super.didDismissForever(inApp, errorModel);
                if (showInAppCallback != null) {
                    showInAppCallback.didDismissForever(inApp, errorModel);
                }
                thread(context,inAppCodeList, partnerViewList, showInAppCallback);
            }

            // Form errors count as an outcome too, so a campaign that reports a form error still
            // lets the batch continue.
            @Override
            public void didFormError(InApp inApp, ArrayList<InAppErrorModel> errorList) {
                super.didFormError(inApp, errorList);
                if (showInAppCallback != null) {
                    showInAppCallback.didFormError(inApp, errorList);
                }
                thread(context,inAppCodeList, partnerViewList, showInAppCallback);
            }

            // A form submission likewise forwards and then starts the thread for the next pair.
            @Override
            public void didFormSubmit(InApp inApp) {
                super.didFormSubmit(inApp);
                if (showInAppCallback != null) {
                    showInAppCallback.didFormSubmit(inApp);
                }
                thread(context,inAppCodeList, partnerViewList, showInAppCallback);
            }

        });
    }

    /********************************************************************************
     **                              GET INAPP
     ********************************************************************************/

    /**
     * Get InApp campaign
     *
     * @param context the context
     * @param inAppCode to identify the campaign
     * @param inAppCallback the callback to control the request
     */
    public static void inAppGet(final Context context, final String inAppCode, final InAppCallback inAppCallback) {

        //check format
        if (InAppValidations.INSTANCE.isValidFormatRequest(context)) {
            //get inApp
            final CampaignInAppRequest request = new CampaignInAppRequest(context);
            // The campaign code becomes the id in a request built from the context, and
            // InAppClient delivers the result straight to the given callback.
            request.setInAppId(inAppCode);
            InAppClient.getInAppCampaign(request, inAppCallback);
        } else {
            //send error
            if (inAppCallback != null) {
                // An invalid format produces an APPKEY_BAD_REQUEST error model and no request; a
                // null callback means the failure is dropped.
                inAppCallback.onFail(ErrorUtils.INSTANCE.showError(ErrorCode.APPKEY_BAD_REQUEST, null));
            }
        }
    }

    /********************************************************************************
     **                              TOPICS LIST
     ********************************************************************************/

    /**
     * Get topics list
     *
     * @param context the context
     * @param inAppTopicListCallback the callback to control the request
     */
    public static void topicsList(final Context context, @Nullable final BaseCallback inAppTopicListCallback) {
        // Narrows the callback to InAppTopicListCallback: a BaseCallback of another type throws
        // ClassCastException at runtime, while null passes through the cast.
        InAppOblazo.topicsList(context, (InAppTopicListCallback) inAppTopicListCallback);
    }

    /**
     * Get topics list
     *
     * @param context the context
     * @param inAppTopicListCallback the callback to control the request
     */
    public static void topicsList(final Context context, @Nullable final InAppTopicListCallback inAppTopicListCallback) {
        // The topic request is built from the context alone, so the list returned depends only on
        // the stored app settings.
        InAppClient.getTopics(new InAppTopicRequest(context), inAppTopicListCallback);
    }

    /********************************************************************************
     **                              TOPICS SUBSCRIBE
     ********************************************************************************/

    /**
     * topics subscribe
     *
     * @param context the context
     * @param topics the list to subscribe
     * @param inAppTopicCallback the callback to control the request
     */
    public static void topicsSubscribe(final Context context, final String[] topics, @Nullable final InAppTopicCallback inAppTopicCallback) {
        // Subscription is handled entirely by the topics utility, which receives the whole array
        // and reports through the optional callback.
        InAppTopicsUtils.INSTANCE.saveTopics(context, topics, inAppTopicCallback);
    }

    /********************************************************************************
     **                              TOPICS UNSUBCRIBE
     ********************************************************************************/

    /**
     * topics unsubscribe
     *
     * @param context the context
     * @param topics the list to unsubscribe
     * @param inAppTopicCallback the callback to control the request
     */
    public static void topicsUnsubscribe(final Context context, final String[] topics, @Nullable final InAppTopicCallback inAppTopicCallback) {
        // Unsubscription mirrors subscribe, with the same array and callback handed to the topics
        // utility for deletion.
        InAppTopicsUtils.INSTANCE.deleteTopics(context, topics, inAppTopicCallback);
    }

    /********************************************************************************
     **                              SET CONFIGURATION
     ********************************************************************************/

    /**
     * Set configuration
     *
     * @param context the context
     * @param inAppConfiguration configuration to apply
     */
    public static void setConfiguration(Context context, InAppConfiguration inAppConfiguration) {
        //register services with the configuration
        ServiceUtils.INSTANCE.registerServices(context, inAppConfiguration);
        //save configuration
        inAppConfiguration.updateConfiguration(context);
    }

    /********************************************************************************
     **                              SHOW CUSTOM IN APP
     ********************************************************************************/

    /**
     * Show custom in app
     *
     * @param context the context
     * @param inAppCode to identify the campaign
     * @param inAppCallback the callback to control the request
     */
    public static void showCustomInApp(final Context context, @Nullable final InAppConfiguration inAppConfiguration, final String inAppCode, @Nullable final InAppCallback inAppCallback) {
        // Runs the same init as the display flows but returns the campaign object to the caller
        // instead of rendering it, so no view is involved.
        InAppOblazo.init(context, inAppConfiguration, new InAppApplicationCallback(context, TAG) {
            @Override
            public void onSuccess(@NonNull InAppApplication inAppApplication) {

                // Null views and a null ShowInAppCallback are passed because nothing is displayed;
                // only the lookup and filtering of the local copy are used.
                InAppFilterUtils.INSTANCE.inAppWasGot(context, inAppCode, null, null, false, false, new GetInAppCallback() {
                    @Override
                    public void didFound(@NonNull InApp inApp) {
                        if(inAppCallback != null) {
                            inAppCallback.onSuccess(inApp);
                        }
                    }

                    @Override
                    public void didDismissForever(@NonNull InApp inApp, @NonNull InAppErrorModel errorModel) {
                        // Each filter outcome is turned into onError with the error code's numeric
                        // id, its message and its description, so the caller sees one error path
                        // for dismissed, expired, shown-too-often and clicked-out campaigns.
                        if(inAppCallback != null) {
                            inAppCallback.onError(errorModel.getErrorCode().getErrorId(),
                                    errorModel.getErrorMessage().getErrorMessage(),
                                    errorModel.getDescriptionMessage());
                        }
                    }

                    @Override
                    public void didExpired(@NonNull InApp inApp, @NonNull InAppErrorModel errorModel) {
                        if(inAppCallback != null) {
                            inAppCallback.onError(errorModel.getErrorCode().getErrorId(),
                                    errorModel.getErrorMessage().getErrorMessage(),
                                    errorModel.getDescriptionMessage());
                        }
                    }

                    @Override
                    public void didShowManyTimes(@NonNull InApp inApp, @NonNull InAppErrorModel errorModel) {
                        if(inAppCallback != null) {
                            inAppCallback.onError(errorModel.getErrorCode().getErrorId(),
                                    errorModel.getErrorMessage().getErrorMessage(),
                                    errorModel.getDescriptionMessage());
                        }
                    }

                    @Override
                    public void didClickOut(@NonNull InApp inApp, @NonNull InAppErrorModel errorModel) {
                        if(inAppCallback != null) {
                            inAppCallback.onError(errorModel.getErrorCode().getErrorId(),
                                    errorModel.getErrorMessage().getErrorMessage(),
                                    errorModel.getDescriptionMessage());
                        }
                    }

                    @Override
                    public void notFound() {
                        InAppOblazo.inAppGet(context, inAppCode, new InAppCallback(context) {
                            @Override
                            public void onSuccess(InApp inApp) {
                                // As in the multiple flow, the object returned after storing the
                                // new campaign is the one handed to the caller.
                                inApp = ShowInAppUtils.INSTANCE.addNewInApp(context, inApp);
                                if(inAppCallback != null) {
                                    inAppCallback.onSuccess(inApp);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage, String errorDescription) {
                                // The base InAppCallback handling runs before the caller's own
                                // callback gets the same code, message and description.
                                super.onError(errorCode, errorMessage, errorDescription);
                                if(inAppCallback != null) {
                                    inAppCallback.onError(errorCode, errorMessage, errorDescription);
                                }
                            }

                            @Override
                            public void onFail(ErrorModel errorModel) {
                                // A fetch failure is converted to onError, while a failure of the
                                // application request below reaches the caller as onFail with the
                                // model unchanged, which may be null.
                                if(inAppCallback != null) {
                                    inAppCallback.onError(errorModel.getErrorCode().getErrorId(),
                                            errorModel.getErrorMessage().getErrorMessage(),
                                            errorModel.getDescriptionMessage());
                                }
                            }
                        });
                    }
                }, null);

            }

            @Override
            public void onFail(@Nullable ErrorModel errorModel) {
                // Writes to standard output rather than the log tag used elsewhere.
                System.out.println("onFail custom inapp");
                if(inAppCallback != null) {
                    inAppCallback.onFail(errorModel);
                }
            }
        });
    }

    /********************************************************************************
     **                              LOGIN
     ********************************************************************************/

    /**
     * login
     *
     * @param context the context
     * @param externalCodeAppUser external code for the appuser
     */
    public static void logIn(Context context, String externalCodeAppUser) {
       // Stores the external user code; later requests can pick it up from where InAppUtils keeps
       // it.
       InAppUtils.INSTANCE.setExternalCode(context, externalCodeAppUser);
    }

    /********************************************************************************
     **                              LOGOUT
     ********************************************************************************/

    /**
     * logout
     *
     * @param context the context
     */
    public static void logOut(Context context) {
        // Passing null clears the stored external code, which is the whole of logging out here.
        InAppUtils.INSTANCE.setExternalCode(context, null);
    }

    /********************************************************************************
     **                              REQUEST PERMISSIONS RESULT
     ********************************************************************************/

    /**
     * onRequestPermissionsResult
     *
     * @param context the context
     */
    public static void onRequestPermissionsResult(Context context, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 50001 is the location permission request code
        if (requestCode == 50001 && grantResults.length > 0) {
            // Walks permissions and grantResults by the same index, relying on the two arrays
            // having matching lengths as Android supplies them.
            for (int index = 0; index < permissions.length; index++) {
                // Only a granted fine location entry registers the location service; a grant of
                // coarse location alone registers nothing.
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[index])
                        && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    //register location service
                    ServiceUtils.INSTANCE.registerLocationService(context);
                }
            }
        }
    }
}
