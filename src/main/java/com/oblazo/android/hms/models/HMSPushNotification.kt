/*
 * Builds and posts an Android notification for one HMSPush. showNotification reads the app's color
 * and icon meta-data and creates a builder, with a high-importance channel on Android O and later.
 * It then downloads the large icon, main image and animation frames on the calling thread, and
 * picks a standard style or a RemoteViews layout from the push layout and the stored basic layout.
 * Click and button intents from getIntent wrap each action's intent in an activity intent that
 * carries push tracking extras. The other methods read context, pm, appInfo, smallIcon and
 * largeIcon, which only showNotification sets, so it must run first; if frames exist, startGif
 * re-posts the notification from a background thread to animate them.
 */
package com.oblazo.android.hms.models

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.media.RingtoneManager
import android.os.Build
import android.view.View
import android.widget.RemoteViews

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.oblazo.android.R
import com.oblazo.android.commons.models.CoreAction
import com.oblazo.android.commons.models.CorePushAction
import com.oblazo.android.commons.models.Layout
import com.oblazo.android.commons.models.LayoutBasic
import com.oblazo.android.commons.utils.AppUtils
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.IntentUtils
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.commons.utils.Utils
import com.oblazo.android.hms.utils.GifDecoder
import com.oblazo.android.hms.utils.HMSImageUtils
import com.oblazo.android.hms.utils.HMSPreferenceUtils

import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

/**
 * Represents a push notification.
 *
 * @property push [HMSPush] Push object with action, image, gif, layout...
 */
open class HMSPushNotification(val push: HMSPush) {

    companion object {
        private const val TAG = "[IND]PushNotification"
        /**
         * Used both as the channel id and as its visible name in createChannel.
         */
        private const val DEFAULT_CHANNEL_ID = "default"
        private const val STATISTIC_SERVICE = "StatisticService"
        /**
         * Each key is "StatisticService." plus the constant name, for example
         * "StatisticService.EXTRA_PUSH_ID"; getIntent puts these on the wrapper intent.
         */
        val EXTRA_APP_KEY = "$STATISTIC_SERVICE.EXTRA_APP_KEY"
        val EXTRA_EVENT_TYPE = "$STATISTIC_SERVICE.EXTRA_EVENT_TYPE"
        val EXTRA_PUSH_ID = "$STATISTIC_SERVICE.EXTRA_PUSH_ID"
        val EXTRA_SENDING_ID = "$STATISTIC_SERVICE.EXTRA_SENDING_ID"
        val EXTRA_CAMPAIGN_ID = "$STATISTIC_SERVICE.EXTRA_CAMPAIGN_ID"
        val EXTRA_CLICKED_BUTTON = "$STATISTIC_SERVICE.EXTRA_CLICKED_BUTTON"
        val EXTRA_INTENT_ACTION = "$STATISTIC_SERVICE.EXTRA_INTENT_ACTION"
        val EXTRA_ACTION_TOPICS = "$STATISTIC_SERVICE.EXTRA_ACTION_TOPICS"
        /**
         * The three journey extras are added only when their push value is nonzero.
         */
        val EXTRA_JOURNEY_STATE_ID = "$STATISTIC_SERVICE.EXTRA_JOURNEY_STATE_ID"
        val EXTRA_CJ_CURRENT_STATE_ID = "$STATISTIC_SERVICE.EXTRA_CJ_CURRENT_STATE_ID"
        val EXTRA_JOURNEY_EXECUTION = "$STATISTIC_SERVICE.EXTRA_JOURNEY_EXECUTION"
    }

    /**
     * Until showNotification runs, these stay null, so helpers called earlier build RemoteViews
     * with a null package and getIntent returns null.
     */
    private var log: Log? = null
    private var context: Context? = null
    private var pm: PackageManager? = null
    private var appInfo: ApplicationInfo? = null
    private var builder: NotificationCompat.Builder? = null

    /**
     * Tinted copy of the small icon, drawn into the custom layouts; the status bar icon itself is
     * set by resource id.
     */
    private var smallIcon: Bitmap? = null
    /**
     * Downloaded from push.icon; stays null when the push has no icon or the download fails.
     */
    private var largeIcon: Bitmap? = null
    /**
     * Resource ids read from the oblazo.color and oblazo.icon meta-data; Bundle.getInt returns 0
     * for a missing key, and 0 selects the library default color and launcher foreground icon.
     */
    private var colorManifest: Int = 0
    private var iconManifest: Int = 0
    private var channelName: String? = null
    private var silentChannelName: String? = null

    /**
     * Show the notification
     * @param context [Context]
     */
    @SuppressLint("RestrictedApi")
    open fun showNotification(context: Context) {
        // Stored before anything else because getIntent, the custom layouts and the frame loop all
        // read this field.
        this.context = context
        log = Log(TAG, context)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // region appInfo
        try {
            pm = context.packageManager
            // appInfo is later passed to pm.getApplicationLabel to fill the app name in the custom
            // layouts.
            appInfo = pm?.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val bundle = AppUtils.getAppMetada(context)
            bundle?.let {
                colorManifest = it.getInt("oblazo.color")
                iconManifest = it.getInt("oblazo.icon")
            }
        } catch (e: PackageManager.NameNotFoundException) {
            log?.e(HMSErrorCode.PUSH_RECEPTION_ERROR.toString() + " showNotification: " + e.localizedMessage)?.writeLog()
        } catch (e: NullPointerException) {
            log?.e(HMSErrorCode.PUSH_RECEPTION_ERROR.toString() + " showNotification: " + e.localizedMessage)?.writeLog()
        }
        // endregion
        try {
            // region create channel

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Before Android O there are no channels, so the channel id is empty and sound,
                // vibration (100 ms wait, 300 ms buzz) and a green light (300 ms on, 100 ms off)
                // are set on the builder itself.
                builder = NotificationCompat.Builder(context, "")
                val defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                builder?.setSound(defaultSound)
                builder?.setVibrate(longArrayOf(100, 300))
                builder?.setLights(Color.GREEN, 300, 100)
            } else {
                // createChannel always returns a channel here, so the builder is always created on
                // O and later, bound to the "default" channel.
                createChannel()?.let {
                    notificationManager.createNotificationChannel(it)
                    builder = NotificationCompat.Builder(context, it.id)
                    builder?.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                }
            }
            // endregion
            var colorSetup = context.resources.getString(R.color.colorHmsNotificationDefault)
            // The color is kept twice: as an int on the builder, and as the string colorSetup,
            // which tintBitmap and Color.parseColor take in the custom layouts.
            builder?.color = ContextCompat.getColor(
                context,
                R.color.colorHmsNotificationDefault
            )
            // region color
            if (colorManifest != 0) {
                // If colorManifest is not a valid resource, getString throws and colorSetup keeps
                // the default; the inner try lets the string succeed even if the int lookup fails,
                // leaving the default builder color.
                try {
                    colorSetup = context.resources.getString(colorManifest)
                    try {
                        builder?.color = ContextCompat.getColor(context, colorManifest)
                    } catch (colorException: Resources.NotFoundException) {
                        log?.e(HMSErrorCode.PUSH_RECEPTION_ERROR.toString() + " showNotification: " + colorException.localizedMessage)?.writeLog()
                    }
                } catch (colorException: Resources.NotFoundException) {
                    log?.e(HMSErrorCode.PUSH_RECEPTION_ERROR.toString() + " showNotification: " + colorException.localizedMessage)?.writeLog()
                }
            }
            // endregion
            // region icons
            if (iconManifest != 0) {
                // The decoded bitmap is tinted only for the custom layouts, while setSmallIcon
                // uses the untinted resource id.
                val icon = BitmapFactory.decodeResource(context.resources, iconManifest)
                smallIcon = HMSImageUtils.tintBitmap(icon, colorSetup)
                builder?.setSmallIcon(iconManifest)
            } else {
                val icon = BitmapFactory.decodeResource(
                    context.resources,
                    R.mipmap.ic_launcher_foreground
                )
                smallIcon = HMSImageUtils.tintBitmap(icon, colorSetup)
                builder?.setSmallIcon(R.mipmap.ic_launcher_foreground)
            }
            push.icon?.let {
                // This download blocks the calling thread; a failure leaves largeIcon null, so no
                // large icon is set.
                largeIcon = getImage(it)
            }
            largeIcon?.let { builder?.setLargeIcon(it) }
            // endregion

            builder?.setContentTitle(push.title)
            builder?.setContentText(push.body)

            push.action?.let { action ->
                action.let {
                    // isDestroy decides both auto-cancel and whether a body click intent exists;
                    // when it is false, tapping the body does nothing.
                    builder?.setAutoCancel(it.isDestroy)
                    if (it.isDestroy) {
                        builder?.setContentIntent(getIntent(it, 0))
                    }
                }
            }

            // At most two buttons become actions; clickedButton values 1 and 2 identify them in
            // the extras and request codes, while 0 is the body.
            push.buttons?.let { buttons ->
                if (buttons.isNotEmpty()) {
                    builder?.addAction(
                        NotificationCompat.Action.Builder(
                            0,
                            buttons[0].label,
                            getIntent(buttons[0].action, 1)
                        ).build()
                    )
                    if (buttons.size > 1) {
                        builder?.addAction(
                            NotificationCompat.Action.Builder(
                                0,
                                buttons[1].label,
                                getIntent(buttons[1].action, 2)
                            ).build()
                        )
                    }
                }
            }

            // Main image download; a null result skips all image layouts and falls back to
            // BigTextStyle with the body text.
            val image = if (push.image != null) {
                getImage(push.image as String)
            } else {
                null
            }

            // Order matters: the first step sets either customBasic's content view or a
            // BigPictureStyle, and the when below may then overwrite the content view (half or
            // full width) or add an expanded view and swap the style (custom). For example,
            // half_width with a custom basic layout first gets customBasic's view, which
            // customHalfWidth then replaces.
            image?.let {
                val layoutBasic = HMSPreferenceUtils.getLayoutBasic(context)
                if (layoutBasic == LayoutBasic.custom) {
                    customBasic(builder, colorSetup)
                } else {
                    builder?.setStyle(
                        NotificationCompat.BigPictureStyle()
                            .bigPicture(image)
                            .setSummaryText(push.body)
                            .bigLargeIcon(largeIcon)
                    )
                }
                when {
                    push.layout == Layout.half_width -> {
                        customHalfWidth(builder, colorSetup, image)
                    }
                    push.layout == Layout.full_width -> {
                        customFullWidth(builder, image)
                    }
                    // Reached when either the push or the stored basic layout is custom, but only
                    // if the push layout matched neither half_width nor full_width.
                    push.layout == Layout.custom || layoutBasic == LayoutBasic.custom -> {
                        setImageComposition(builder, image, colorSetup)
                    }
                }
            } ?: kotlin.run {
                builder?.setStyle(NotificationCompat.BigTextStyle().bigText(push.body))
            }
            // Frames are downloaded before the silent check, so silent pushes still fetch them.
            val gif = getGif(push.gif)

            // On O and later, the channel's IMPORTANCE_HIGH governs instead of this priority.
            builder?.priority = NotificationCompat.PRIORITY_MAX

            if (!push.isDisposable) {
                // Ongoing notifications cannot be swiped away by the user.
                builder?.setOngoing(true)
            }

            if (!push.silent) {
                // push.id is the notification id, so a later post with the same id replaces this
                // one; startGif also uses it to detect when the notification is gone.
                notificationManager.notify(push.id, builder?.build())
                gif?.let {
                    // Animation needs API level above M, that is 24 or later, and a non-empty
                    // frame array; the empty array from a failed GIF open skips it.
                    if (it.isNotEmpty() && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        startGif(notificationManager, builder, it)
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure before notify leaves nothing posted; it is only logged.
            log?.e(HMSErrorCode.PUSH_RECEPTION_ERROR.toString() + " showNotification: " + e.localizedMessage)?.writeLog()
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    protected fun createChannel(): NotificationChannel? {
        // Importance is set both in the constructor and again below; lights, vibration (100 ms
        // wait, 300 ms buzz) and badge are enabled.
        val channel = NotificationChannel(
            DEFAULT_CHANNEL_ID,
            DEFAULT_CHANNEL_ID,
            NotificationManager.IMPORTANCE_HIGH
        )
        channel.enableLights(true)
        channel.lightColor = Color.WHITE
        channel.enableVibration(true)
        channel.setShowBadge(true)
        // Android keeps the settings of an existing channel, so changing these values has no
        // effect where the "default" channel was already created.
        channel.vibrationPattern = longArrayOf(100, 300)
        channel.importance = NotificationManager.IMPORTANCE_HIGH
        return channel
    }

    /**
     * Get the click intent for the notification
     *
     * @param coreAction [CorePushAction] - Associated action
     * @param clickedButton [Int] Associated button to the action
     * @return PendingIntent pending intent to start
     */
    open fun getIntent(coreAction: CorePushAction?, clickedButton: Int): PendingIntent? {
        // Returns null when context or coreAction is null, when the action gives no intent, or
        // when any step throws.
        return try {
            var actionIntent: Intent? = null
            context?.let {
                coreAction?.let { action ->
                    actionIntent = action.getIntent(it)
                }
            }
            if (actionIntent == null) {
                return null
            }
            if (coreAction?.type == CoreAction.Type.APP) {
                // Only APP actions carry the push itself, as its toString text.
                actionIntent?.putExtra("com.oblazo.android.EXTRA_PUSH", push.toString())
            }

            val implementedClass =
                Utils.isImplementedClass("com.oblazo.android.push.HiddenActivity")
            // The action intent is not used as the PendingIntent itself; it travels inside this
            // wrapper as EXTRA_INTENT_ACTION, next to the tracking extras.
            val intent = Intent(context, implementedClass)
            intent.putExtra(EXTRA_APP_KEY, CorePreferenceUtils.getAppKey(context))
            intent.putExtra(EXTRA_PUSH_ID, push.id)
            intent.putExtra(EXTRA_SENDING_ID, push.sendingId)
            intent.putExtra(EXTRA_CAMPAIGN_ID, push.campaignId)
            if (push.journeyStateId != 0) {
                intent.putExtra(EXTRA_JOURNEY_STATE_ID, push.journeyStateId)
            }

            if (push.cjCurrentStateId != 0) {
                intent.putExtra(EXTRA_CJ_CURRENT_STATE_ID, push.cjCurrentStateId)
            }

            if (push.journeyExecution != 0) {
                intent.putExtra(EXTRA_JOURNEY_EXECUTION, push.journeyExecution)
            }
            // 0 means the notification body, 1 and 2 the first and second buttons.
            intent.putExtra(EXTRA_CLICKED_BUTTON, clickedButton)
            intent.putExtra(EXTRA_INTENT_ACTION, actionIntent)
            if (coreAction != null && !coreAction.topics.isNullOrEmpty()) {
                intent.putExtra(EXTRA_ACTION_TOPICS, coreAction.topicsToString())
            }

            // Create the PendingIntent with the back stack
            val stackBuilder = TaskStackBuilder.create(context)
            // Add the intent to the top of the stack
            stackBuilder.addNextIntentWithParentStack(intent)

            // The value of this let is the method's result, so a null coreAction yields null.
            coreAction?.let {
                if (it.isDestroy) {
                    // Request code push.id * 10 + clickedButton gives each of the three intents of
                    // a push its own slot, so FLAG_UPDATE_CURRENT only replaces the same slot:
                    // push 42 gets 420 for the body, 421 and 422 for the buttons.
                    stackBuilder.getPendingIntent(
                        (push.id.times(10) + clickedButton),
                        IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)
                    )
                } else {
                    // Non-destroy actions get a PendingIntent for an empty Intent with request
                    // code 0, the same for every push and button.
                    PendingIntent.getActivity(
                        context,
                        0,
                        Intent(),
                        IntentUtils.getPendingIntentFlags(0)
                    )
                }
            }
        } catch (e: Exception) {
            log?.e(HMSErrorCode.PUSH_RECEPTION_ERROR.toString() + " getIntent: " + e.localizedMessage)?.writeLog()
            null
        }
    }

    /**
     * Download an image from url
     *
     * @param url Image URL to download
     * @return [Bitmap] Bitmap downloaded
     */
    protected fun getImage(url: String?): Bitmap? {
        // The download runs on the calling thread; a null URL, a network error or data
        // BitmapFactory cannot decode all end in null.
        var bitmap: Bitmap? = null
        url?.let {
            try {
                val jsonUrl = URL(url)
                // use closes the stream even when decoding throws.
                bitmap = jsonUrl.openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                try {
                    log?.e(HMSErrorCode.PUSH_RECEPTION_ERROR.toString() + "getImage: " + e.localizedMessage)?.writeLog()
                } catch (e: Exception) {
                    log?.e(HMSErrorCode.PUSH_RECEPTION_ERROR.toString() + "getImage: " + e.localizedMessage)?.writeLog()
                }
            }
        }
        return bitmap
    }

    /**
     * Download a gif from url and parse its frames
     *
     * @param url Gif URL to download
     * @return Array Array of Bitmap, one Bitmap per frame
     */
    protected fun decodeGif(url: String?): Array<Bitmap?>? {
        // Three failure shapes: an empty array if the stream cannot be opened, null if decoding
        // fails before the frame array exists, or a partly filled array if it fails during frames.
        var inputStream: InputStream? = null
        var output: Array<Bitmap?>? = null

        try {
            inputStream = URL(url).openStream()
        } catch (e: IOException) {
            log?.e(HMSErrorCode.PUSH_RECEPTION_ERROR.toString() + "decodeGif: " + e.localizedMessage)?.writeLog()
        }

        if (inputStream != null) {
            try {
                val gifDecoder = GifDecoder()
                gifDecoder.read(inputStream, 0)
                val frameCount: Int = gifDecoder.frameCount

                val frames = arrayOfNulls<Bitmap>(frameCount)
                // Assigned before the loop so frames decoded before an error are kept: a failure
                // on frame 3 of 5 returns [f0, f1, null, null, null].
                output = frames
                for (i in 0 until frameCount) {
                    // advance is called before each nextFrame read, once per frame.
                    gifDecoder.advance()
                    frames[i] = Bitmap.createBitmap(gifDecoder.nextFrame)
                }

            } catch (e: Exception) {
                log?.e(HMSErrorCode.PUSH_RECEPTION_ERROR.toString() + "decodeGif: " + e.localizedMessage)?.writeLog()
            } finally {
                try {
                    // Runs whether decoding succeeded or not, so the stream is always closed once
                    // opened.
                    inputStream?.close()
                } catch (e: IOException) {
                    log?.e(HMSErrorCode.PUSH_RECEPTION_ERROR.toString() + "decodeGif: " + e.localizedMessage)?.writeLog()
                }
            }
        } else return arrayOf()
        return output
    }

    /**
     * Download images from list
     *
     * @param gif List with the urls to download
     * @return Array of Bitmap with the images
     */
    protected fun getGif(gif: ArrayList<String>?): Array<Bitmap?>? {
        // A null or empty list gives null; a single URL containing ".gif" gives its decoded
        // frames; otherwise each URL is one frame. For ["a.png", "b.gif"] the .gif check does not
        // apply, so both are downloaded as still images and a failed one leaves a null slot.
        var result: Array<Bitmap?>? = null

        gif?.let {
            try {
                if (it.isNotEmpty()) {
                    if (it.size == 1 && gif[0].contains(".gif")) {
                        return decodeGif(it[0])
                    }
                    result = Array(it.size, init = { index -> getImage(gif[index]) })
                }

            } catch (e: Exception) {
                log?.e(HMSErrorCode.PUSH_RECEPTION_ERROR.toString() + "getGif: " + e.localizedMessage)?.writeLog()
            }
        }

        return result
    }

    /**
     * Process the particularized layout (basic)
     *
     * @param builder [NotificationCompat.Builder] that will be personalized
     * @param colorSetup [String] color setup for elements text color
     */
    protected fun customBasic(builder: NotificationCompat.Builder?, colorSetup: String?) {
        try {
            val packageName = context?.packageName
            // Collapsed and heads-up layout with the app header, title, body and optional large
            // icon.
            val remote = RemoteViews(packageName, R.layout.hms_notification_custom_base)

            smallIcon?.let { remote.setImageViewBitmap(R.id.small_icon, it) }

            appInfo?.let {
                remote.setTextViewText(R.id.app_name, pm?.getApplicationLabel(it))
            }

            // Color.parseColor throws on an unparsable string; the catch then skips
            // setCustomContentView, so the builder keeps the style set earlier.
            remote.setTextColor(R.id.app_name, Color.parseColor(colorSetup))

            // On API 24 and later, the time view's setShowRelativeTime and setTime are invoked by
            // name; older versions write the current time as HH:mm into sendMoment instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                remote.setBoolean(R.id.time, "setShowRelativeTime", true)
                remote.setLong(R.id.time, "setTime", System.currentTimeMillis())
            } else {
                val sdf: SimpleDateFormat? = SimpleDateFormat("HH:mm")
                val currentDateandTime: String? = sdf?.format(Date())
                remote.setTextViewText(R.id.sendMoment, currentDateandTime)
            }
            val setupBitmap =
                BitmapFactory.decodeResource(context?.resources, R.drawable.ic_arrow_up_hms)
            val newBitmap = HMSImageUtils.tintBitmap(setupBitmap, colorSetup)
            val matrix = Matrix()
            // Flips the tinted arrow drawable upside down for the collapsed layouts;
            // setImageComposition uses it unrotated.
            matrix.postRotate(180f)
            val scaledBitmap = newBitmap?.let {
                Bitmap.createBitmap(it, 0, 0, newBitmap.width, newBitmap.height, matrix, true)
            }
            scaledBitmap?.let {
                remote.setImageViewBitmap(R.id.arrow, it)
            }
            remote.setTextViewText(R.id.title, push.title)
            remote.setTextViewText(R.id.body, push.body)

            // icon_content is only made visible when a large icon was downloaded.
            largeIcon?.let {
                remote.setImageViewBitmap(R.id.large_icon, it)
                remote.setViewVisibility(R.id.icon_content, View.VISIBLE)
            }

            // The same view serves both the collapsed and the heads-up display.
            builder?.setCustomContentView(remote)
            builder?.setCustomHeadsUpContentView(remote)
        } catch (e: Exception) {
            log?.e(HMSErrorCode.PUSH_RECEPTION_ERROR.toString() + "customBasic: " + e.localizedMessage)?.writeLog()
        }
    }

    /**
     * Process the particularized layout (half_width)
     *
     * @param builder [NotificationCompat.Builder] that will be personalized
     * @param colorSetup [String] color setup for elements text color
     * @param image [Bitmap] image downloaded
     */
    protected fun customHalfWidth(
        builder: NotificationCompat.Builder?,
        colorSetup: String?,
        image: Bitmap?
    ) {
        try {
            val packageName = context?.packageName
            // Same header, time and arrow as customBasic, plus the main image and no large icon.
            val remote = RemoteViews(packageName, R.layout.hms_notification_custom_half_width)

            smallIcon?.let { remote.setImageViewBitmap(R.id.small_icon, it) }

            appInfo?.let {
                remote.setTextViewText(R.id.app_name, pm?.getApplicationLabel(it))
            }

            remote.setTextColor(R.id.app_name, Color.parseColor(colorSetup))

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                remote.setBoolean(R.id.time, "setShowRelativeTime", true)
                remote.setLong(R.id.time, "setTime", System.currentTimeMillis())
            } else {
                val sdf: SimpleDateFormat? = SimpleDateFormat("HH:mm")
                val currentDateandTime: String? = sdf?.format(Date())
                remote.setTextViewText(R.id.sendMoment, currentDateandTime)
            }
            val setupBitmap =
                BitmapFactory.decodeResource(context?.resources, R.drawable.ic_arrow_up_hms)
            val newBitmap = HMSImageUtils.tintBitmap(setupBitmap, colorSetup)
            val matrix = Matrix()
            matrix.postRotate(180f)
            val scaledBitmap = newBitmap?.let {
                Bitmap.createBitmap(it, 0, 0, newBitmap.width, newBitmap.height, matrix, true)
            }
            scaledBitmap?.let {
                remote.setImageViewBitmap(R.id.arrow, it)
            }
            remote.setTextViewText(R.id.title, push.title)
            remote.setTextViewText(R.id.body, push.body)
            image?.let {
                remote.setImageViewBitmap(R.id.image, it)
            }

            builder?.setCustomContentView(remote)
            builder?.setCustomHeadsUpContentView(remote)
        } catch (e: Exception) {
            log?.e(HMSErrorCode.PUSH_RECEPTION_ERROR.toString() + "customHalfWidth: " + e.localizedMessage)?.writeLog()
        }
    }

    /**
     * Process the particularized layout (full_width)
     *
     * @param builder [NotificationCompat.Builder] that will be personalized
     * @param image [Bitmap] image downloaded
     */
    fun customFullWidth(builder: NotificationCompat.Builder?, image: Bitmap?) {
        try {
            val packageName = context?.packageName
            // Shows only the image: no header, title, body or buttons.
            val remote = RemoteViews(packageName, R.layout.hms_notification_custom_full_width)
            image?.let {
                remote.setImageViewBitmap(R.id.image, it)
            }
            builder?.setCustomContentView(remote)
            builder?.setCustomHeadsUpContentView(remote)
        } catch (e: Exception) {
            log?.e(HMSErrorCode.PUSH_RECEPTION_ERROR.toString() + "customFullWidth: " + e.localizedMessage)?.writeLog()
        }
    }

    /**
     * Process the particularized layout (custom)
     *
     * @param builder [NotificationCompat.Builder] that will be personalized
     * @param image [Bitmap] image downloaded
     * @param colorSetup [String] color setup for elements text color
     */
    fun setImageComposition(
        builder: NotificationCompat.Builder?,
        image: Bitmap?,
        colorSetup: String?
    ) {
        try {
            val packageName = context?.packageName
            // Expanded layout: header, title, body, large icon, image and up to two buttons.
            val remote = RemoteViews(packageName, R.layout.hms_notification_custom_big_content)

            smallIcon?.let { remote.setImageViewBitmap(R.id.small_icon, it) }

            appInfo?.let {
                remote.setTextViewText(R.id.app_name, pm?.getApplicationLabel(it))
            }

            remote.setTextColor(R.id.app_name, Color.parseColor(colorSetup))
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                remote.setBoolean(R.id.time, "setShowRelativeTime", true)
                remote.setLong(R.id.time, "setTime", System.currentTimeMillis())
            } else {
                val sdf: SimpleDateFormat? = SimpleDateFormat("HH:mm")
                val currentDateandTime: String? = sdf?.format(Date())
                remote.setTextViewText(R.id.sendMoment, currentDateandTime)
            }

            val setupBitmap =
                BitmapFactory.decodeResource(context?.resources, R.drawable.ic_arrow_up_hms)
            // Unlike the collapsed layouts, the arrow is tinted but not rotated here.
            val newBitmap = HMSImageUtils.tintBitmap(setupBitmap, colorSetup)
            newBitmap?.let {
                remote.setImageViewBitmap(R.id.arrow, it)
            }

            remote.setTextViewText(R.id.title, push.title)
            remote.setTextViewText(R.id.body, push.body)

            largeIcon?.let {
                remote.setImageViewBitmap(R.id.large_icon, it)
                remote.setViewVisibility(R.id.icon_content, View.VISIBLE)
            }

            // The layout goes in as the expanded view only; the empty BigPictureStyle replaces the
            // big picture or big text style chosen in showNotification.
            remote.setImageViewBitmap(R.id.image, image)
            builder?.setCustomBigContentView(remote)
            builder?.setStyle(NotificationCompat.BigPictureStyle())

            // The layout buttons mirror the builder actions with the same getIntent arguments, so
            // they get the same request codes and open the same targets.
            push.buttons?.let { buttons ->
                if (buttons.isNotEmpty()) {
                    remote.setViewVisibility(R.id.buttons_content, View.VISIBLE)
                    remote.setViewVisibility(R.id.button1, View.VISIBLE)
                    remote.setTextViewText(R.id.text_button1, buttons[0].label)
                    // A bad colorSetup throws here, so the button stays visible with its label but
                    // no click intent; the error is logged.
                    remote.setTextColor(R.id.text_button1, Color.parseColor(colorSetup))
                    remote.setOnClickPendingIntent(R.id.button1, getIntent(buttons[0].action, 1))
                    if (buttons.size > 1) {
                        remote.setViewVisibility(R.id.button2, View.VISIBLE)
                        remote.setTextViewText(R.id.text_button2, buttons[1].label)
                        remote.setTextColor(R.id.text_button2, Color.parseColor(colorSetup))
                        remote.setOnClickPendingIntent(R.id.button2, getIntent(buttons[1].action, 2))
                    }
                }
            }

        } catch (e: Exception) {
            log!!.e(HMSErrorCode.PUSH_RECEPTION_ERROR.toString() + "setImageComposition: " + e.localizedMessage).writeLog()
        }
    }

    /**
     * Update Image contained in the expanded layout, use this method for gif animation
     *
     * @param builder [NotificationCompat.Builder] that will be personalized
     * @param image [Bitmap] image downloaded
     */
    @SuppressLint("RestrictedApi")
    protected fun updateImage(builder: NotificationCompat.Builder?, image: Bitmap?) {
        // Called by startGif for each frame: it swaps the big picture, and when
        // setImageComposition has set an expanded view, also that view's image, which is what the
        // custom layout shows.
        try {
            builder?.setStyle(
                NotificationCompat.BigPictureStyle().bigPicture(image).bigLargeIcon(largeIcon)
            )
            builder?.bigContentView?.setImageViewBitmap(R.id.image, image) ?: return
        } catch (e: Exception) {
            log?.e(HMSErrorCode.PUSH_RECEPTION_ERROR.toString() + "updateImage: " + e.localizedMessage)?.writeLog()
        }
    }

    /**
     * Create a loop which will cycle a the gif frames or images until the notification disappears
     * condition added to prevent the loop from still executing when another notification
     * is sent
     *
     * @param notificationManager [NotificationManager]
     * @param builder [NotificationCompat.Builder] that will be personalized
     * @param gif [Array] of [Bitmap] gif frames or images
     */
    @RequiresApi(Build.VERSION_CODES.M)
    protected fun startGif(
        notificationManager: NotificationManager,
        builder: NotificationCompat.Builder?,
        gif: Array<Bitmap?>
    ) {

        // The loop runs on its own thread and changes the same builder that showNotification used.
        Thread {
            try {
                var i = 0
                val l = gif.size

                // Sound, vibration and lights are cleared, and alert-once is set, so each re-post
                // every frame updates silently.
                builder?.setSound(null)
                builder?.setVibrate(LongArray(0))
                builder?.setLights(0, 0, 0)
                builder?.setOnlyAlertOnce(true)

                while (true) {
                    val activeNotifications = notificationManager.activeNotifications
                    // Only the first active notification is checked: the loop stops once the list
                    // is empty (dismissed) or another id comes first.
                    if (activeNotifications.isEmpty() || activeNotifications[0].id != push.id) {
                        break
                    }

                    // Frames may be null where a download or decode failed.
                    updateImage(builder, gif[i])

                    notificationManager.notify(push.id, builder?.build())

                    // Wraps the index: with three frames it goes 0, 1, 2, 0 and so on.
                    if (++i >= l) {
                        i = 0
                    }
                    try {
                        // Each frame shows for two seconds; an interrupt is only logged and the
                        // loop goes on.
                        Thread.sleep(2000)
                    } catch (e: InterruptedException) {
                        log?.d("Gif -> sleep failure")?.writeLog()
                    }
                }
            } catch (e: Exception) {
                log?.e(HMSErrorCode.PUSH_RECEPTION_ERROR.toString() + "startGif: " + e.localizedMessage)?.writeLog()
            }
        }.start()
    }
}
