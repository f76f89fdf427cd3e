/*
 * Turns one Push into a posted Android notification. showNotification reads a color and an icon
 * resource id from the app's manifest meta-data, builds a NotificationCompat builder (on a channel
 * from Android O), downloads the large icon, picture and GIF frames synchronously, picks a
 * standard or custom RemoteViews layout, wires tap and button PendingIntents through
 * HiddenActivity, and posts under the push id. context, log, pm, appInfo, smallIcon and largeIcon
 * are filled by showNotification and read by the other methods, so it must run before them. When
 * frames exist, startGif keeps re-posting the same notification from a background thread to
 * animate it.
 */
package com.oblazo.android.push.models;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.oblazo.android.R;
import com.oblazo.android.commons.models.CoreAction;
import com.oblazo.android.commons.models.Layout;
import com.oblazo.android.commons.models.LayoutBasic;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.IntentUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.hms.utils.GifDecoder;
import com.oblazo.android.hms.utils.HMSImageUtils;
import com.oblazo.android.push.HiddenActivity;
import com.oblazo.android.push.utils.PushPreferenceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import static com.oblazo.android.commons.models.ErrorCode.PUSH_RECEPTION_ERROR;

/**
 * An instance keeps per-call state in fields, so calling showNotification again on the same
 * instance overwrites the values set by the previous call.
 */
public class PushNotification {


    /**
     * Log tag for every message written by this class.
     */
    private static final String TAG = "[IND]" + PushNotification.class.getSimpleName();

    /**
     * Used as both the id and the user-visible name of the single channel created on Android O and
     * later.
     */
    private static final String DEFAULT_CHANNEL_ID = "default";
    /**
     * Created in showNotification; any other method that logs before that has run would
     * dereference null.
     */
    private Log log = null;


    private Push push;
    private Context context;
    private NotificationCompat.Builder builder;
    private PackageManager pm;
    private ApplicationInfo appInfo;
    /**
     * Tinted copy of the notification icon, drawn into the custom layouts, which cannot take the
     * builder's resource-based small icon.
     */
    private Bitmap smallIcon = null;
    /**
     * Downloaded push icon; stays null when the push has no icon or the download fails, and custom
     * layouts then keep their icon area as the layout defines it.
     */
    private Bitmap largeIcon = null;
    /**
     * Resource ids from manifest meta-data; 0 means not set, because Bundle.getInt returns 0 for a
     * missing key.
     */
    private int colorManifest = 0;
    private int iconManifest = 0;

    private String channelName = null;
    private String silentChannelName = null;


    /**
     * Only stores the push; nothing is built or downloaded until showNotification is called.
     */
    public PushNotification(Push push) {
        this.push = push;
    }


    /**
     * RestrictedApi is suppressed for NotificationCompat calls that lint flags as
     * library-internal.
     */
    @SuppressLint("RestrictedApi")
    public void showNotification(Context context) {

        this.context = context;
        // Logging is only possible from here on, because Log needs the context.
        log = new Log(TAG, context);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        try {

            pm = context.getPackageManager();
            // GET_META_DATA is required for appInfo.metaData to be filled at all.
            appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            // Keys missing from the meta-data give 0, which the color and icon branches below
            // treat as use the default.
            colorManifest = metaData.getInt("oblazo.color");
            iconManifest = metaData.getInt("oblazo.icon");

        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is logged and building continues with the library defaults.
            log.e(ErrorUtils.INSTANCE.pushError(PUSH_RECEPTION_ERROR.getErrorId(), e.getLocalizedMessage())).writeLog();
        } catch (NullPointerException e) {
            // metaData is null when the app declares no meta-data; getInt then throws here, and
            // colorManifest and iconManifest stay 0.
            log.e(ErrorUtils.INSTANCE.pushError(PUSH_RECEPTION_ERROR.getErrorId(), e.getLocalizedMessage())).writeLog();
        }


        // Without a NotificationManager nothing is built or posted and the method returns
        // silently.
        if (notificationManager != null)
            try {

                //Build builder
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                    // Before Android O there are no channels, so a null channel id is passed and
                    // sound, vibration and lights are set on the notification itself.
                    builder = new NotificationCompat.Builder(context, (String) null);

                    Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    builder.setSound(defaultSound);
                    // Pattern alternates off and on durations in milliseconds: wait 100, vibrate
                    // 300.
                    builder.setVibrate(new long[]{100, 300});
                    // Green LED, 300 ms on and 100 ms off.
                    builder.setLights(0xFF00FF00, 300, 100);

                } else {

                    // From Android O, sound, vibration and lights come from the channel, so the
                    // channel is registered before the builder that names it.
                    NotificationChannel channel = createChannel();
                    notificationManager.createNotificationChannel(channel);

                    // The builder must use the same id the channel was registered with, or the
                    // notification is not shown on O and later.
                    builder = new NotificationCompat.Builder(context, channel.getId());
                    builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);

                }

                //Set default colors
                String stringColor = context.getResources().getString(R.color.colorNotificationDefault);
                // The default color is set first so a missing or invalid manifest color still
                // leaves a color on the notification.
                builder.setColor(ContextCompat.getColor(context, R.color.colorNotificationDefault));
                //set color from manifest
                if (colorManifest != 0) {
                    try {
                        // stringColor is later passed to Color.parseColor and tintBitmap, so the
                        // manifest color resource must yield a string those accept.
                        stringColor = context.getResources().getString(colorManifest);
                        builder.setColor(ContextCompat.getColor(context, colorManifest));
                    } catch (Resources.NotFoundException e) {
                        // On a bad resource id both stringColor and the builder color keep the
                        // library default.
                        log.e(ErrorUtils.INSTANCE.pushError(PUSH_RECEPTION_ERROR.getErrorId(), e.getLocalizedMessage())).writeLog();
                    }

                }
                //Set small icon
                if (iconManifest != 0) {

                    // The builder gets the resource id, while the tinted bitmap is kept in
                    // smallIcon for the RemoteViews layouts.
                    smallIcon = HMSImageUtils.INSTANCE.tintBitmap(BitmapFactory.decodeResource(context.getResources(), iconManifest), stringColor);
                    builder.setSmallIcon(iconManifest);

                } else {

                    // Without a manifest icon, the library's launcher foreground is used for both
                    // the status bar and the custom layouts.
                    smallIcon = HMSImageUtils.INSTANCE.tintBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_foreground), stringColor);
                    builder.setSmallIcon(R.mipmap.ic_launcher_foreground);

                }

                //Set Large Icon
                if (push.getIcon() != null) {
                    // Blocking network download; a failure returns null and the notification is
                    // built without a large icon.
                    largeIcon = getImage(push.getIcon());
                }
                if (largeIcon != null) {
                    // Only set when a bitmap exists, so a failed download leaves the builder's
                    // large icon unset.
                    builder.setLargeIcon(largeIcon);
                }
                //Set Title
                builder.setContentTitle(push.getTitle());
                //Set Body
                builder.setContentText(push.getBody());
                //Set intent action
                if (push.getAction() != null) {

                    // Auto-cancel and the tap intent both follow isDestroy: when false, tapping
                    // leaves the notification in place and no content intent is attached.
                    builder.setAutoCancel(push.getAction().isDestroy());

                    if (push.getAction().isDestroy()) {
                        // Button code 0 marks a tap on the notification body; action buttons use 1
                        // and 2, so each gets its own request code in getIntent.
                        PendingIntent intent = getIntent(push.getAction(), 0);
                        builder.setContentIntent(intent);
                    }
                }

                //Set Buttons
                if (push.getButtons() != null && push.getButtons().size() > 0) {

                    // Only the first two buttons are used; any further entries in the list are
                    // ignored.
                    PushButton[] buttons = push.getButtons().toArray(new PushButton[0]);

                    // Icon 0 means the action shows only its label.
                    NotificationCompat.Action action0 = new NotificationCompat.Action.Builder(0, buttons[0].getLabel(), getIntent(buttons[0].getAction(), 1)).build();
                    builder.addAction(action0);

                    if (buttons.length > 1) {
                        NotificationCompat.Action action1 = new NotificationCompat.Action.Builder(0, buttons[1].getLabel(), getIntent(buttons[1].getAction(), 2)).build();
                        builder.addAction(action1);

                    }

                }

                //Set Big picture
                Bitmap bigPicture = null;
                if (push.getImage() != null) {
                    // Second blocking download; a null result switches the style to plain big text
                    // below.
                    bigPicture = getImage(push.getImage());
                }

                if (bigPicture != null) {

                    // Layout choice, traced: basic custom with push layout half_width runs
                    // customBasic and then customHalfWidth, so the half-width view replaces the
                    // collapsed view; push layout custom with basic non-custom runs
                    // BigPictureStyle then setImageComposition, which installs a custom expanded
                    // view.
                    LayoutBasic layoutBasic = PushPreferenceUtils.Companion.getLayoutBasic(context);

                    if (layoutBasic == LayoutBasic.custom) {

                        // Replaces the collapsed and heads-up views only; no picture style is set
                        // in this branch, so the picture reaches the notification only if one of
                        // the layout branches below adds it.
                        customBasic(builder, stringColor);
                    } else {

                        NotificationCompat.BigPictureStyle notificationStyle = new NotificationCompat.BigPictureStyle().bigPicture(bigPicture).setSummaryText(push.getBody()).bigLargeIcon(largeIcon);
                        builder.setStyle(notificationStyle);

                    }

                    // These branches run after the basic choice and override the views it set;
                    // half_width and full_width take precedence over the custom composition.
                    if (push.getLayout() == Layout.half_width) {
                        customHalfWidth(builder, stringColor, bigPicture);
                    } else if (push.getLayout() == Layout.full_width) {
                        customFullWidth(builder, bigPicture);
                    } else if (push.getLayout() == Layout.custom || layoutBasic == LayoutBasic.custom) {
                        setImageComposition(builder, bigPicture, stringColor);
                    }
                } else {
                    // Without a picture the body is shown expanded as long text instead.
                    builder.setStyle(new NotificationCompat.BigTextStyle().bigText(push.getBody()));
                }

                // Frames are fetched before posting so the first notify already has them ready;
                // null means no gif was requested, an empty array means the stream could not be
                // opened.
                Bitmap[] gif = getGif(push.getGif() == null ? null : push.getGif().toArray(new String[0]));

                //Level prioridad
                builder.setPriority(NotificationCompat.PRIORITY_MAX);

                //Disposable
                if (!push.isDisposable()) {
                    // An ongoing notification cannot be swiped away by the user.
                    builder.setOngoing(true);
                }

                //Si se quiere que no salga la notificación, no se muestra
                if (!push.getSilent()) {

                    // Posting under the push id replaces any notification already shown with the
                    // same id, which startGif relies on to swap frames.
                    notificationManager.notify(push.getId(), builder.build());

                    if (gif != null) {
                        if (gif.length > 0) {
                            // startGif reads active notifications, which needs Android M; the
                            // strict check limits animation to versions after M.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                startGif(notificationManager, builder, gif);
                            }
                        }
                    }
                }


            } catch (Exception e) {
                log.e(ErrorUtils.INSTANCE.pushError(PUSH_RECEPTION_ERROR.getErrorId(), e.getLocalizedMessage())).writeLog();
            }

    }


    /**
     * Built fresh on each call; registering a channel whose id already exists does not create a
     * second channel.
     */
    @TargetApi(26)
    protected NotificationChannel createChannel() {

        int importance = NotificationManager.IMPORTANCE_HIGH;
        // High importance lets the notification appear as heads-up on Android O and later.
        NotificationChannel channel = new NotificationChannel(DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_ID, importance);

        channel.enableLights(true);
        channel.setLightColor(Color.WHITE);
        channel.enableVibration(true);
        channel.setShowBadge(true);
        // Same 100 ms wait, 300 ms vibrate pattern as the pre-O path.
        channel.setVibrationPattern(new long[]{100, 300});
        channel.setImportance(NotificationManager.IMPORTANCE_HIGH);

        return channel;
    }


    /**
     * Wraps the action's own intent inside an intent for HiddenActivity that also carries the
     * push, sending and journey ids plus which control was tapped (0 body, 1 or 2 button). Returns
     * null when the action gives no intent or anything throws, so callers may attach a null
     * PendingIntent.
     */
    protected PendingIntent getIntent(PushAction action, int button) {

        try {
            Intent intent = action.getIntent(context);

            if (intent == null) {
                return null;
            } else {
                if (action.getType() == CoreAction.Type.APP) {
                    // Only app-type actions receive the serialized push as an extra.
                    intent.putExtra("com.oblazo.android.EXTRA_PUSH", push.toString());
                }
            }

            Intent newIntent = new Intent(context, HiddenActivity.class);
            newIntent.putExtra("StatisticService.EXTRA_APP_KEY", CorePreferenceUtils.getAppKey(context));
            newIntent.putExtra("StatisticService.EXTRA_PUSH_ID", push.getId());
            newIntent.putExtra("StatisticService.EXTRA_SENDING_ID", push.getSendingId());
            newIntent.putExtra("StatisticService.EXTRA_JOURNEY_STATE_ID", push.getJourneyStateId());
            newIntent.putExtra("StatisticService.EXTRA_CLICKED_BUTTON", button);
            // The real target intent travels as an extra; HiddenActivity is what the PendingIntent
            // actually launches.
            newIntent.putExtra("StatisticService.EXTRA_INTENT_ACTION", intent);
            if (action.getTopics() != null && action.getTopics().length > 0)
                newIntent.putExtra("StatisticService.EXTRA_ACTION_TOPICS", action.topicsToString());

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // Builds the back stack from HiddenActivity's declared parent, so back navigation
            // follows the manifest hierarchy.
            stackBuilder.addNextIntentWithParentStack(newIntent);

            PendingIntent resultPendingIntent;
            if (action.isDestroy()) {

                // Request code separates buttons of the same push: push id 42 gives 420 for the
                // body, 421 and 422 for the buttons. FLAG_UPDATE_CURRENT makes a re-post replace
                // the extras of an existing PendingIntent with the same code.
                resultPendingIntent = stackBuilder.getPendingIntent(push.getId() * 10 + button, IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
            } else {
                // For non-destroy actions a PendingIntent over an empty Intent with request code 0
                // is returned instead of the tracking intent.
                resultPendingIntent = PendingIntent.getActivity(context, 0, new Intent(), IntentUtils.getPendingIntentFlags(0));
            }

            return resultPendingIntent;
        } catch (Exception e) {
            log.e(ErrorUtils.INSTANCE.pushError(PUSH_RECEPTION_ERROR.getErrorId(), e.getLocalizedMessage())).writeLog();
        }

        return null;
    }


    /**
     * Blocks the calling thread for the download; any failure, including a malformed URL or
     * undecodable data, is logged and yields null.
     */
    protected Bitmap getImage(String url) {
        Bitmap bitmap = null;
        if (url != null) {
            try {
                bitmap = BitmapFactory.decodeStream(new java.net.URL(url).openStream());
            } catch (Exception e) {
                try {
                    // The log call itself is guarded so an exception while logging cannot escape
                    // the method.
                    log.e(ErrorUtils.INSTANCE.pushError(PUSH_RECEPTION_ERROR.getErrorId(), e.getLocalizedMessage())).writeLog();
                } catch (Exception e1) {
                    log.e(ErrorUtils.INSTANCE.pushError(PUSH_RECEPTION_ERROR.getErrorId(), e1.getLocalizedMessage())).writeLog();
                }

            }
        }

        return bitmap;
    }

    /**
     * Returns an empty array when the URL cannot be opened, the decoded frames on success, and
     * null if decoding throws.
     */
    protected Bitmap[] decodeGif(String stringUrl) {

        Bitmap[] frames = null;
        InputStream is = null;

        try {
            URL url = new URL(stringUrl);
            is = url.openStream();
        } catch (IOException e) {
            log.e(ErrorUtils.INSTANCE.pushError(PUSH_RECEPTION_ERROR.getErrorId(), e.getLocalizedMessage())).writeLog();
        }


        try {
            if (is != null) {

                GifDecoder gifDecoder = new GifDecoder();
                // The second argument passes 0 as the stream's content length to the decoder.
                gifDecoder.read(is, 0);

                int n = gifDecoder.getFrameCount();
                frames = new Bitmap[n];

                for (int i = 0; i < n; i++) {

                    // The decoder is advanced before each read, so the first getNextFrame call
                    // returns frame 0.
                    gifDecoder.advance();
                    Bitmap nextFrame = gifDecoder.getNextFrame();
                    // Each frame is stored via Bitmap.createBitmap rather than as the decoder's
                    // returned object.
                    frames[i] = Bitmap.createBitmap(nextFrame);
                }
            } else {
                frames = new Bitmap[0];
            }
        } catch (Exception e) {
            log.e(ErrorUtils.INSTANCE.pushError(PUSH_RECEPTION_ERROR.getErrorId(), e.getLocalizedMessage())).writeLog();
        }

        return frames;

    }

    /**
     * A single URL containing .gif is decoded into its frames; otherwise each URL is downloaded as
     * one still frame, with failed downloads left as null entries. Null or empty input returns
     * null.
     */
    protected Bitmap[] getGif(String[] urls) {

        Bitmap[] bitmaps = null;
        try {

            if (urls != null && urls.length > 0) {

                // The check is a substring match, so a URL with .gif anywhere in it counts as an
                // animated gif.
                if (urls.length == 1 && urls[0].contains(".gif")) {
                    bitmaps = decodeGif(urls[0]);
                } else {

                    bitmaps = new Bitmap[urls.length];
                    for (int i = 0; i < urls.length; i++) {
                        Bitmap bitmap = null;
                        bitmap = getImage(urls[i]);
                        bitmaps[i] = bitmap;
                    }
                }
            }
        } catch (Exception e) {
            log.e(ErrorUtils.INSTANCE.pushError(PUSH_RECEPTION_ERROR.getErrorId(), e.getLocalizedMessage())).writeLog();
        }
        return bitmaps;
    }


    /*CUSTOM NOTIFICATION*/
    protected void customBasic(NotificationCompat.Builder builder, String stringColor) {
        try {

            RemoteViews layoutSmall = new RemoteViews(context.getPackageName(), R.layout.notification_custom_base);

            if (smallIcon != null) {
                layoutSmall.setImageViewBitmap(R.id.small_icon, smallIcon);
            }

            layoutSmall.setTextViewText(R.id.app_name, pm.getApplicationLabel(appInfo));
            // Color.parseColor throws on an unparsable string, which lands in the catch and skips
            // the custom view entirely.
            layoutSmall.setTextColor(R.id.app_name, Color.parseColor(stringColor));

            // Newer versions use the time view's own relative-time display via methods called by
            // name; older ones get a fixed local HH:mm string in a separate view.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                layoutSmall.setBoolean(R.id.time, "setShowRelativeTime", true);
                layoutSmall.setLong(R.id.time, "setTime", System.currentTimeMillis());
            } else {
                DateFormat dateFormat = new SimpleDateFormat("HH:mm");
                String sendMoment = dateFormat.format(new Date());
                layoutSmall.setTextViewText(R.id.sendMoment, sendMoment);
            }

            // The arrow is tinted in the accent color and turned 180 degrees for the collapsed
            // view; setImageComposition shows it unrotated.
            Bitmap arrow = HMSImageUtils.INSTANCE.tintBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_arrow_up), stringColor);
            Matrix matrix = new Matrix();
            float degree = 180;
            matrix.postRotate(degree);

            Bitmap rotated = Bitmap.createBitmap(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), matrix, true);
            if (rotated != null) {
                layoutSmall.setImageViewBitmap(R.id.arrow, rotated);
            }
            layoutSmall.setTextViewText(R.id.title, push.getTitle());
            layoutSmall.setTextViewText(R.id.body, push.getBody());

            if (largeIcon != null) {
                layoutSmall.setImageViewBitmap(R.id.large_icon, largeIcon);
                // The icon container becomes visible only when a large icon was downloaded.
                layoutSmall.setViewVisibility(R.id.icon_content, View.VISIBLE);
            }


            builder.setCustomContentView(layoutSmall);
            builder.setCustomHeadsUpContentView(layoutSmall);

        } catch (Exception e) {
            log.e(ErrorUtils.INSTANCE.pushError(PUSH_RECEPTION_ERROR.getErrorId(), e.getLocalizedMessage())).writeLog();
        }
    }

    /**
     * Same header and text as customBasic, plus the picture in the collapsed view instead of the
     * large icon.
     */
    protected void customHalfWidth(NotificationCompat.Builder builder, String stringColor, Bitmap bitmap) {
        try {

            RemoteViews layoutSmall = new RemoteViews(context.getPackageName(), R.layout.notification_custom_half_width);

            if (smallIcon != null) {
                layoutSmall.setImageViewBitmap(R.id.small_icon, smallIcon);
            }

            layoutSmall.setTextViewText(R.id.app_name, pm.getApplicationLabel(appInfo));
            layoutSmall.setTextColor(R.id.app_name, Color.parseColor(stringColor));

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                layoutSmall.setBoolean(R.id.time, "setShowRelativeTime", true);
                layoutSmall.setLong(R.id.time, "setTime", System.currentTimeMillis());
            } else {
                DateFormat dateFormat = new SimpleDateFormat("HH:mm");
                String sendMoment = dateFormat.format(new Date());
                layoutSmall.setTextViewText(R.id.sendMoment, sendMoment);
            }

            Bitmap arrow = HMSImageUtils.INSTANCE.tintBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_arrow_up), stringColor);
            Matrix matrix = new Matrix();
            float degree = 180;
            matrix.postRotate(degree);

            Bitmap rotated = Bitmap.createBitmap(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), matrix, true);
            if (rotated != null) {
                layoutSmall.setImageViewBitmap(R.id.arrow, rotated);
            }
            layoutSmall.setTextViewText(R.id.title, push.getTitle());
            layoutSmall.setTextViewText(R.id.body, push.getBody());
            if (bitmap != null) {
                layoutSmall.setImageViewBitmap(R.id.image, bitmap);
            }


            builder.setCustomContentView(layoutSmall);
            builder.setCustomHeadsUpContentView(layoutSmall);

        } catch (Exception e) {
            log.e(ErrorUtils.INSTANCE.pushError(PUSH_RECEPTION_ERROR.getErrorId(), e.getLocalizedMessage())).writeLog();
        }
    }

    /**
     * Collapsed and heads-up views show only the picture, with no title, body or app header.
     */
    protected void customFullWidth(NotificationCompat.Builder builder, Bitmap bitmap) {
        try {

            RemoteViews layoutSmall = new RemoteViews(context.getPackageName(), R.layout.notification_custom_full_width);

            if (bitmap != null) {
                layoutSmall.setImageViewBitmap(R.id.image, bitmap);
            }

            builder.setCustomContentView(layoutSmall);
            builder.setCustomHeadsUpContentView(layoutSmall);

        } catch (Exception e) {
            log.e(ErrorUtils.INSTANCE.pushError(PUSH_RECEPTION_ERROR.getErrorId(), e.getLocalizedMessage())).writeLog();
        }
    }

    /**
     * Builds the expanded view with header, unrotated arrow, texts, large icon, picture and up to
     * two in-layout buttons. Buttons use the same request codes 1 and 2 as the action buttons, so
     * both resolve to matching PendingIntents.
     */
    protected void setImageComposition(NotificationCompat.Builder builder, Bitmap bitmap, String stringColor) {
        try {

            RemoteViews layoutBigContent = new RemoteViews(context.getPackageName(), R.layout.notification_custom_big_content);

            if (smallIcon != null) {
                layoutBigContent.setImageViewBitmap(R.id.small_icon, smallIcon);
            }

            layoutBigContent.setTextViewText(R.id.app_name, pm.getApplicationLabel(appInfo));
            layoutBigContent.setTextColor(R.id.app_name, Color.parseColor(stringColor));

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                layoutBigContent.setBoolean(R.id.time, "setShowRelativeTime", true);
                layoutBigContent.setLong(R.id.time, "setTime", System.currentTimeMillis());
            } else {
                DateFormat dateFormat = new SimpleDateFormat("HH:mm");
                String sendMoment = dateFormat.format(new Date());
                layoutBigContent.setTextViewText(R.id.sendMoment, sendMoment);
            }

            //Arrow
            Bitmap arrow = HMSImageUtils.INSTANCE.tintBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_arrow_up), stringColor);
            if (arrow != null) {
                layoutBigContent.setImageViewBitmap(R.id.arrow, arrow);
            }
            layoutBigContent.setTextViewText(R.id.title, push.getTitle());
            layoutBigContent.setTextViewText(R.id.body, push.getBody());

            if (largeIcon != null) {
                layoutBigContent.setImageViewBitmap(R.id.large_icon, largeIcon);
                layoutBigContent.setViewVisibility(R.id.icon_content, View.VISIBLE);
            }

            // Unlike the other layouts, the picture is set without a null check, so a null bitmap
            // is passed straight to the view.
            layoutBigContent.setImageViewBitmap(R.id.image, bitmap);

            builder.setCustomBigContentView(layoutBigContent);
            // An empty BigPictureStyle replaces any earlier style, so the expanded view comes from
            // the custom layout set just above.
            builder.setStyle(new NotificationCompat.BigPictureStyle());

            if (push.getButtons() != null && push.getButtons().size() > 0) {

                PushButton[] buttons = push.getButtons().toArray(new PushButton[0]);
                // Button containers are switched to visible here, and only when the push has at
                // least one button.
                layoutBigContent.setViewVisibility(R.id.buttons_content, View.VISIBLE);

                layoutBigContent.setViewVisibility(R.id.button1, View.VISIBLE);
                layoutBigContent.setTextViewText(R.id.text_button1, buttons[0].getLabel());
                // Button labels use the accent color; a bad color string aborts the rest of this
                // method via the catch.
                layoutBigContent.setTextColor(R.id.text_button1, Color.parseColor(stringColor));
                layoutBigContent.setOnClickPendingIntent(R.id.button1, getIntent(buttons[0].getAction(), 1));


                if (buttons.length > 1) {

                    layoutBigContent.setViewVisibility(R.id.button2, View.VISIBLE);
                    layoutBigContent.setTextViewText(R.id.text_button2, buttons[1].getLabel());
                    layoutBigContent.setTextColor(R.id.text_button2, Color.parseColor(stringColor));
                    layoutBigContent.setOnClickPendingIntent(R.id.button2, getIntent(buttons[1].getAction(), 2));

                }


            }


        } catch (Exception e) {
            log.e(ErrorUtils.INSTANCE.pushError(PUSH_RECEPTION_ERROR.getErrorId(), e.getLocalizedMessage())).writeLog();
        }
    }

    /**
     * getBigContentView is a restricted API, hence the suppression.
     */
    @SuppressLint("RestrictedApi")
    protected void updateImage(NotificationCompat.Builder builder, Bitmap bitmap) {
        try {

            NotificationCompat.Style notificationStyle = new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(largeIcon);
            builder.setStyle(notificationStyle);

            RemoteViews remoteViews = builder.getBigContentView();
            // Without a custom big content view only the style's picture changes.
            if (remoteViews != null) {
                remoteViews.setImageViewBitmap(R.id.image, bitmap);
            }
        } catch (Exception e) {
            log.e(ErrorUtils.INSTANCE.pushError(PUSH_RECEPTION_ERROR.getErrorId(), e.getLocalizedMessage())).writeLog();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void startGif(NotificationManager notificationManager, NotificationCompat.Builder builder, Bitmap[] gif) {

        new Thread(new Runnable() {
            public void run() {

                int i = 0;


                try {

                    int n = gif.length;

                    // Alerts are turned off before the first re-post so each frame update does not
                    // ring or vibrate again.
                    builder.setSound(null);
                    builder.setVibrate(new long[]{});
                    builder.setLights(0, 0, 0);
                    builder.setOnlyAlertOnce(true);

                    while (true) {

                        // The loop ends as soon as no notification is active, which is how
                        // dismissing it stops the animation.
                        StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();

                        if (activeNotifications.length <= 0) {
                            break;
                        } else {

                            // Only the first active notification is checked; if another
                            // notification of the app is listed first, animation stops even while
                            // this one is still shown.
                            int postID = activeNotifications[0].getId();

                            if (postID != push.getId()) {
                                break;
                            } else {
                                updateImage(builder, gif[i]);
                                notificationManager.notify(push.getId(), builder.build());
                            }
                        }


                        // Frame index wraps: with 3 frames it runs 0, 1, 2, 0, 1, and so on.
                        if (i + 1 >= n) {
                            i = 0;
                        } else {
                            i++;
                        }

                        try {
                            // An interrupt only logs and the loop carries on, so interrupting the
                            // thread does not stop it.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            log.d("Gif -> sleep failure").writeLog();
                        }

                    }


                } catch (Exception e) {
                    // Any exception, such as a null frame or a null builder result, ends the
                    // animation thread after logging.
                    log.e(ErrorUtils.INSTANCE.pushError(PUSH_RECEPTION_ERROR.getErrorId(), e.getLocalizedMessage())).writeLog();

                }

            }

        }).start();

    }


}
