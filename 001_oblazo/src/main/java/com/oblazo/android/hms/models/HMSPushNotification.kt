/*
 * Builds and posts a system notification for one HMSPush, and can animate it afterwards.
 * showNotification is the entry point: it reads an accent color and an icon from the app metadata,
 * creates a NotificationCompat.Builder (on Android O and later, behind a channel), and adds the
 * title, body, large icon, tap intent and button intents. It then picks a standard style or one of
 * the custom RemoteViews layouts, depending on whether an image was downloaded and which layouts
 * are set. The context, log, pm, appInfo, smallIcon and largeIcon fields are filled by
 * showNotification and read by getIntent and the layout methods, so those helpers only have data
 * once showNotification has run. Images and GIF frames download on the calling thread, while the
 * frame animation runs on its own thread and reposts the notification every two seconds.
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

import com.oblazo.android.commons.models.CoreAction
import com.oblazo.android.commons.models.CorePushAction
import com.oblazo.android.commons.models.Layout
import com.oblazo.android.commons.models.LayoutBasic
import com.oblazo.android.commons.utils.AppUtils
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.IntentUtils
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.commons.utils.Utils
import com.oblazo.android.hms.R
import com.oblazo.android.hms.utils.GifDecoder
import com.oblazo.android.hms.utils.HMSImageUtils
import com.oblazo.android.hms.utils.HMSPreferenceUtils

import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Each instance wraps one push, and showNotification rewrites its per-call state in the fields
 * below each time it runs.
 */
open class HMSPushNotification(val push: HMSPush) {

    /**
     * Stays null until showNotification runs, and most log calls use ?., so logging before that
     * point is skipped.
     */
    private var log: Log? = null
    private var context: Context? = null
    private var pm: PackageManager? = null
    private var appInfo: ApplicationInfo? = null
    /**
     * Stays null until showNotification creates it. Later steps call it through ?., so with no
     * builder they do nothing.
     */
    private var builder: NotificationCompat.Builder? = null
    /**
     * A tinted bitmap copy of the small icon, used only in the headers of the custom RemoteViews,
     * because setSmallIcon takes a resource id.
     */
    private var smallIcon: Bitmap? = null
    /**
     * Downloaded from push.icon. It stays null when the push has no icon or the download fails,
     * and every consumer checks for that.
     */
    private var largeIcon: Bitmap? = null
    /**
     * Resource ids read from the metadata keys "oblazo.color" and "oblazo.icon". A value of 0
     * means unset, and the library defaults are used instead.
     */
    private var colorManifest: Int = 0
    private var iconManifest: Int = 0
    private var channelName: String? = null
    private var silentChannelName: String? = null

    /**
     * Runs the whole build in order: metadata, builder and channel, color and icons, texts and
     * intents, style or layout, frames, then posting. Later steps read the fields set by earlier
     * ones.
     */
    @SuppressLint("RestrictedApi")
    open fun showNotification(context: Context) {
        this.context = context
        log = Log(TAG, context)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        try {
            pm = context.packageManager
            // appInfo is kept so the custom layouts can show the app label through
            // pm.getApplicationLabel.
            appInfo = pm?.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val metaData = AppUtils.getAppMetada(context)
            // Bundle.getInt returns 0 for a missing key, so metadata without these entries leaves
            // both ids at 0 and falls back to the defaults.
            if (metaData != null) {
                colorManifest = metaData.getInt("oblazo.color")
                iconManifest = metaData.getInt("oblazo.icon")
            }
        } catch (e: PackageManager.NameNotFoundException) {
            log?.e("${HMSErrorCode.PUSH_RECEPTION_ERROR} showNotification: ${e.localizedMessage}")?.writeLog()
        } catch (e: NullPointerException) {
            log?.e("${HMSErrorCode.PUSH_RECEPTION_ERROR} showNotification: ${e.localizedMessage}")?.writeLog()
        }
        try {
            // Before Android O, sound, vibration and lights are set on the builder itself, and the
            // empty channel id is ignored. From O on, these come from the channel that
            // createChannel configures.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                builder = NotificationCompat.Builder(context, "")
                val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                builder?.setSound(uri)
                // The pattern is 100 ms of delay, then 300 ms of vibration.
                builder?.setVibrate(longArrayOf(100, 300))
                // The LED shows green, on for 300 ms and off for 100 ms.
                builder?.setLights(Color.GREEN, 300,100)
            } else {
                val channel = createChannel()
                // If no channel comes back, builder stays null and every builder step below is
                // skipped.
                if (channel != null) {
                    // Registering the same channel id on every push is allowed. An existing
                    // channel keeps the settings the user has changed.
                    notificationManager.createNotificationChannel(channel)
                    builder = NotificationCompat.Builder(context, channel.id)
                    builder?.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                }
            }
            // The color is kept as a String because tintBitmap and the Color.parseColor calls in
            // the custom layouts take text, while the builder gets the resolved int.
            var color = context.resources.getString(R.color.colorHmsNotificationDefault)
            builder?.setColor(ContextCompat.getColor(context, R.color.colorHmsNotificationDefault))
            // The metadata color replaces the default only when the key was set. A missing
            // resource is logged and the default stays.
            if (colorManifest != 0) {
                try {
                    color = context.resources.getString(colorManifest)
                    builder?.setColor(ContextCompat.getColor(context, colorManifest))
                } catch (e: Resources.NotFoundException) {
                    log?.e("${HMSErrorCode.PUSH_RECEPTION_ERROR} showNotification: ${e.localizedMessage}")?.writeLog()
                }
            }
            // The builder gets the resource id, while smallIcon gets a tinted bitmap of the same
            // drawable for the custom headers.
            if (iconManifest != 0) {
                val bitmap = BitmapFactory.decodeResource(context.resources,iconManifest)
                smallIcon = HMSImageUtils.tintBitmap(bitmap, color)
                builder?.setSmallIcon(iconManifest)
            } else {
                val bitmap = BitmapFactory.decodeResource(context.resources,R.mipmap.ic_launcher_foreground)
                smallIcon = HMSImageUtils.tintBitmap(bitmap, color)
                builder?.setSmallIcon(R.mipmap.ic_launcher_foreground)
            }
            // The download is synchronous. A failure leaves largeIcon null, and the large icon is
            // then simply not set.
            if (push.icon != null) {
                largeIcon = getImage(push.icon)
            }
            if (largeIcon != null) {
                builder?.setLargeIcon(largeIcon)
            }
            builder?.setContentTitle(push.title)
            builder?.setContentText(push.getBody())
            // Auto-cancel and the body tap intent are set only when action.isDestroy is true.
            // Otherwise the body has no tap intent and the notification stays after a tap.
            if (push.action != null) {
                builder?.setAutoCancel(push.action!!.isDestroy)
                if (push.action!!.isDestroy) {
                    builder?.setContentIntent(getIntent(push.action, 0))
                }
            }
            // At most two buttons are used, and any further ones are ignored. The clickedButton
            // codes are 1 and 2, while 0 stands for a tap on the body.
            if (push.buttons != null && push.buttons!!.isNotEmpty()) {
                builder?.addAction(NotificationCompat.Action.Builder(0, push.buttons!![0].label, getIntent(push.buttons!![0].action, 1)).build())
                if (push.buttons!!.size > 1) {
                    builder?.addAction(NotificationCompat.Action.Builder(0, push.buttons!![1].label, getIntent(push.buttons!![1].action, 2)).build())
                }
            }
            var image: Bitmap? = null
            if (push.image != null) {
                image = getImage(push.image)
            }
            if (image != null) {
                // With an image, the collapsed view comes from customBasic or BigPictureStyle
                // first, and push.layout can then override it. Example: with push.layout
                // full_width and the basic layout custom, customBasic sets the content view,
                // customFullWidth then replaces it, and setImageComposition is never reached
                // because the branches form an else-if chain.
                val layout = HMSPreferenceUtils.getLayoutBasic(context)
                if (layout == LayoutBasic.custom) {
                    customBasic(builder, color)
                } else {
                    builder?.setStyle(NotificationCompat.BigPictureStyle().bigPicture(image).setSummaryText(push.getBody()).bigLargeIcon(largeIcon))
                }
                if (push.layout === Layout.half_width) {
                    customHalfWidth(builder, color, image)
                } else if (push.layout === Layout.full_width) {
                    customFullWidth(builder, image)
                } else if (push.layout == Layout.custom || layout == LayoutBasic.custom) {
                    setImageComposition(builder, image, color)
                }
            } else {
                // Without an image, BigTextStyle lets a long body expand in full.
                builder?.setStyle(NotificationCompat.BigTextStyle().bigText(push.getBody()))
            }
            // All frames are downloaded before the first notify, so a long download delays the
            // notification itself.
            var gif: Array<Bitmap?>? = getGif(push.gif)
            // PRIORITY_MAX drives heads-up display before Android O; from O on, the channel's
            // IMPORTANCE_HIGH decides it.
            builder?.setPriority(NotificationCompat.PRIORITY_MAX)
            // A push that isn't disposable is posted as ongoing, so the user can't swipe it away.
            if (!push.isDisposable) {
                builder?.setOngoing(true)
            }
            // A silent push is still fully built, downloads included, but it is never posted and
            // never animated.
            if (!push.silent) {
                notificationManager.notify(push.getId(), builder?.build())
                // SDK > 23 means API 24 or later, which covers the @RequiresApi(M) on startGif.
                if (gif != null && gif.isNotEmpty() && Build.VERSION.SDK_INT > 23) {
                    startGif(notificationManager, builder, gif)
                }
            }
        } catch (e:Exception) {
            log?.e("${HMSErrorCode.PUSH_RECEPTION_ERROR} showNotification: ${e.localizedMessage}")?.writeLog()
        }
    }

    /**
     * Returns the single high-importance channel that every push uses. Its id "default" is also
     * its visible name, and its 100/300 ms vibration matches the pattern used before Android O.
     */
    @TargetApi(Build.VERSION_CODES.O)
    protected fun createChannel(): NotificationChannel? {
        val channel = NotificationChannel(DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH)
        channel.enableLights(true)
        channel.lightColor = Color.WHITE
        channel.enableVibration(true)
        channel.setShowBadge(true)
        val ls = longArrayOf(100L, 300L)
        channel.vibrationPattern = ls
        channel.importance = NotificationManager.IMPORTANCE_HIGH
        return channel
    }

    /**
     * Wraps the action's own intent as an extra inside an intent for the class that
     * Utils.isImplementedClass resolves, adding the push's tracking ids. It returns null when
     * context, the action or the action's intent is missing, or when any step throws.
     */
    open fun getIntent(action: CorePushAction?, clickedButton: Int): PendingIntent? {
        try {
            var intent = context?.let { action?.getIntent(it) }
            if (intent != null) {
                if (action?.type == CoreAction.Type.APP) {
                    // Only APP-type actions carry the push's string form in EXTRA_PUSH.
                    intent.putExtra("com.oblazo.android.EXTRA_PUSH", push.toString())
                }
                val intentClass = Utils.isImplementedClass("com.oblazo.android.push.HiddenActivity")
                val intentHidden = Intent(context, intentClass)
                intentHidden.putExtra(EXTRA_APP_KEY, CorePreferenceUtils.getAppKey(context))
                intentHidden.putExtra(EXTRA_PUSH_ID, push.getId())
                intentHidden.putExtra(EXTRA_SENDING_ID, push.sendingId)
                intentHidden.putExtra(EXTRA_CAMPAIGN_ID, push.getCampaignId())
                // A zero in any of these three ids is treated as absent, and the extra is left
                // out, so the receiver sees its own default.
                if (push.journeyStateId != 0) {
                    intentHidden.putExtra(EXTRA_JOURNEY_STATE_ID, push.journeyStateId)
                }
                if (push.cjCurrentStateId != 0) {
                    intentHidden.putExtra(EXTRA_CJ_CURRENT_STATE_ID, push.cjCurrentStateId)
                }
                if (push.journeyExecution != 0) {
                    intentHidden.putExtra(EXTRA_JOURNEY_EXECUTION, push.journeyExecution)
                }
                intentHidden.putExtra(EXTRA_CLICKED_BUTTON, clickedButton)
                // The action's original intent travels as a nested Parcelable extra, for the
                // receiver to launch.
                intentHidden.putExtra(EXTRA_INTENT_ACTION, intent)
                if (action?.topics != null && action.topics?.isNotEmpty() == true) {
                    intentHidden.putExtra(EXTRA_ACTION_TOPICS, action.topicsToString())
                }
                // TaskStackBuilder adds any parent activities declared for the target class, so
                // Back has somewhere to go.
                val stackBuilder = TaskStackBuilder.create(context)
                stackBuilder.addNextIntentWithParentStack(intentHidden)
                if (action != null) {
                    // Example of the request code: push id 57 gives 570 for a body tap and 572 for
                    // the second button. Distinct codes keep FLAG_UPDATE_CURRENT from overwriting
                    // another button's extras.
                    if (action.isDestroy) {
                        // Request code is unique per push and clicked button
                        return stackBuilder.getPendingIntent(push.getId() * 10 + clickedButton, IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT))
                    } else {
                        // When the action doesn't destroy, the result wraps a fresh empty Intent
                        // with request code 0, not the stack built above.
                        intent = Intent()
                        return PendingIntent.getActivity(context, 0, intent, IntentUtils.getPendingIntentFlags(0))
                    }
                }
            } else {
                return null
            }
        } catch (e:Exception) {
            log?.e("${HMSErrorCode.PUSH_RECEPTION_ERROR} getIntent: ${e.localizedMessage}")?.writeLog()
        }
        return null
    }

    /**
     * Downloads and decodes one image on the calling thread. It returns null when url is null, the
     * stream fails, or BitmapFactory can't decode the data. The use block closes the stream in
     * every case.
     */
    protected fun getImage(url: String?): Bitmap? {
        var image:Bitmap? = null
        try {
            if (url != null) {
                try {
                    java.net.URL(url).openStream().use { `in` ->
                        image = BitmapFactory.decodeStream(`in`)
                    }
                } catch (e:Exception) {
                    log?.e("${HMSErrorCode.PUSH_RECEPTION_ERROR}getImage: ${e.localizedMessage}")?.writeLog()
                }
            }
        } catch (e:Exception) {
            log?.e("${HMSErrorCode.PUSH_RECEPTION_ERROR}getImage: ${e.localizedMessage}")?.writeLog()
        }
        return image
    }

    /**
     * Reads an animated GIF into an array with one bitmap per frame. A URL that can't be opened,
     * including a null one, gives an empty array rather than null. A decode error after the array
     * is allocated returns it with null entries for the frames not yet reached.
     */
    protected fun decodeGif(url: String?): Array<Bitmap?>? {
        var bArray:Array<Bitmap?>? = null
        var inputStream: InputStream? = null
        try {
            inputStream = URL(url).openStream()
        } catch (e:IOException) {
            log?.e("${HMSErrorCode.PUSH_RECEPTION_ERROR}decodeGif: ${e.localizedMessage}")?.writeLog()
        }
        try {
            if (inputStream != null) {
                val gif = GifDecoder()
                gif.read(inputStream, 0)
                val total = gif.frameCount
                bArray = arrayOfNulls(total)
                for (c in 0 until total){
                    // advance is called before every nextFrame read, including the first one.
                    gif.advance()
                    var video = gif.nextFrame
                    bArray[c] = Bitmap.createBitmap(video)
                }
            } else {
                bArray = arrayOfNulls(0)
            }
        } catch (e:Exception) {
            log?.e("${HMSErrorCode.PUSH_RECEPTION_ERROR}decodeGif: ${e.localizedMessage}")?.writeLog()
        }
        return bArray
    }

    /**
     * Example: ["a.gif"] is decoded into all of its frames, while ["x.png", "y.png", "z.png"]
     * gives three frames, one download each. A failed download leaves a null entry. A null or
     * empty list returns null, which skips the animation.
     */
    protected fun getGif(gif: ArrayList<String>?): Array<Bitmap?>? {
        var gifArray: Array<Bitmap?>? = null
        try {
            if (gif != null && gif.size > 0) {
                // A single ".gif" url is decoded into frames, otherwise every url is one frame
                if (gif.size == 1 && gif[0].contains(".gif")) {
                    gifArray = decodeGif(gif[0])
                } else {
                    gifArray = arrayOfNulls(gif.size)
                    for (i in gif.indices) {
                        gifArray[i] = getImage(gif[i])
                    }
                }
            }
        } catch (e: Exception) {
            log?.e("${HMSErrorCode.PUSH_RECEPTION_ERROR}getGif: ${e.localizedMessage}")?.writeLog()
        }
        return gifArray
    }

    /**
     * Builds the collapsed and heads-up view for the custom basic layout: a header with the tinted
     * small icon, the app label in the accent color and the time, then title, body and an optional
     * large icon. If Color.parseColor rejects the color, everything here is skipped and the
     * builder keeps its earlier style.
     */
    protected fun customBasic(builder: NotificationCompat.Builder?, color: String?) {
        try {
            val remoteViews = RemoteViews(context?.packageName, R.layout.hms_notification_custom_base)
            if (smallIcon != null) {
                remoteViews.setImageViewBitmap(R.id.small_icon, smallIcon)
            }
            if (appInfo != null) {
                remoteViews.setTextViewText(R.id.app_name, pm?.getApplicationLabel(appInfo!!))
            }
            remoteViews.setTextColor(R.id.app_name, Color.parseColor(color))
            // On API 24 and later, the view with id time is driven by name through
            // setShowRelativeTime and setTime. Older versions get a fixed "HH:mm" text in the
            // default locale instead.
            if (Build.VERSION.SDK_INT > 23) {
                remoteViews.setBoolean(R.id.time, "setShowRelativeTime", true)
                remoteViews.setLong(R.id.time, "setTime", System.currentTimeMillis())
            } else {
                val sdf = SimpleDateFormat("HH:mm")
                val currentDateandTime = sdf.format(Date())
                remoteViews.setTextViewText(R.id.sendMoment, currentDateandTime)
            }
            var bitmap = BitmapFactory.decodeResource(context?.resources,R.drawable.ic_arrow_up_hms)
            bitmap = HMSImageUtils.tintBitmap(bitmap, color)
            val matrix = Matrix()
            // A 180° turn makes the up-arrow drawable point down in the collapsed view.
            matrix.postRotate(180f)
            bitmap = bitmap?.let { Bitmap.createBitmap(it, 0, 0, it.width, it.height, matrix, true) }
            if (bitmap != null) {
                remoteViews.setImageViewBitmap(R.id.arrow, bitmap)
            }
            remoteViews.setTextViewText(R.id.title, push.title)
            remoteViews.setTextViewText(R.id.body, push.getBody())
            if (largeIcon != null) {
                remoteViews.setImageViewBitmap(R.id.large_icon, largeIcon)
                // icon_content is made visible only when there is a large icon to show.
                remoteViews.setViewVisibility(R.id.icon_content, View.VISIBLE)
            }
            // The same RemoteViews serves as both the normal collapsed view and the heads-up view.
            builder?.setCustomContentView(remoteViews)
            builder?.setCustomHeadsUpContentView(remoteViews)
        } catch (e: Exception) {
            log?.e("${HMSErrorCode.PUSH_RECEPTION_ERROR}customBasic: ${e.localizedMessage}")?.writeLog()
        }

    }

    /**
     * Uses the same header and texts as customBasic but puts the pushed image into R.id.image.
     * Because it runs after customBasic, it replaces that content view.
     */
    protected fun customHalfWidth(builder: NotificationCompat.Builder?, color: String?, image: Bitmap?) {
        try {
            val remoteViews = RemoteViews(context?.packageName, R.layout.hms_notification_custom_half_width)
            if (smallIcon != null) {
                remoteViews.setImageViewBitmap(R.id.small_icon, smallIcon)
            }
            if (appInfo != null) {
                remoteViews.setTextViewText(R.id.app_name, pm?.getApplicationLabel(appInfo!!))
            }
            remoteViews.setTextColor(R.id.app_name, Color.parseColor(color))
            if (Build.VERSION.SDK_INT > 23) {
                remoteViews.setBoolean(R.id.time, "setShowRelativeTime", true)
                remoteViews.setLong(R.id.time, "setTime", System.currentTimeMillis())
            } else {
                val sdf = SimpleDateFormat("HH:mm")
                val currentDateandTime = sdf.format(Date())
                remoteViews.setTextViewText(R.id.sendMoment, currentDateandTime)
            }
            var bitmap = BitmapFactory.decodeResource(context?.resources,R.drawable.ic_arrow_up_hms)
            bitmap = HMSImageUtils.tintBitmap(bitmap, color)
            val matrix = Matrix()
            matrix.postRotate(180f)
            bitmap = bitmap?.let { Bitmap.createBitmap(it, 0, 0, it.width, it.height, matrix, true) }
            if (bitmap != null) {
                remoteViews.setImageViewBitmap(R.id.arrow, bitmap)
            }
            remoteViews.setTextViewText(R.id.title, push.title)
            remoteViews.setTextViewText(R.id.body, push.getBody())
            if (image != null) {
                remoteViews.setImageViewBitmap(R.id.image, image)
            }
            builder?.setCustomContentView(remoteViews)
            builder?.setCustomHeadsUpContentView(remoteViews)
        } catch (e: Exception) {
            log?.e("${HMSErrorCode.PUSH_RECEPTION_ERROR}customHalfWidth: ${e.localizedMessage}")?.writeLog()
        }

    }

    /**
     * Sets only the image into the full-width layout. No header, title or body is set on this view
     * here.
     */
    fun customFullWidth(builder: NotificationCompat.Builder?, image: Bitmap?) {
        try {
            val remoteViews = RemoteViews(context?.packageName, R.layout.hms_notification_custom_full_width)
            if (image != null) {
                remoteViews.setImageViewBitmap(R.id.image, image)
            }
            builder?.setCustomContentView(remoteViews)
            builder?.setCustomHeadsUpContentView(remoteViews)
        } catch (e: Exception) {
            log?.e("${HMSErrorCode.PUSH_RECEPTION_ERROR}customFullWidth: ${e.localizedMessage}")?.writeLog()
        }

    }

    /**
     * Builds the expanded view: header, title, body, large icon, the image, and up to two
     * in-layout buttons. Unlike the collapsed layouts, the arrow is tinted but not rotated.
     */
    fun setImageComposition(builder: NotificationCompat.Builder?, image: Bitmap?, color: String?) {
        try {
            val remoteViews = RemoteViews(context?.packageName, R.layout.hms_notification_custom_big_content)

            if (smallIcon != null) {
                remoteViews.setImageViewBitmap(R.id.small_icon, smallIcon)
            }
            if (appInfo != null) {
                remoteViews.setTextViewText(R.id.app_name, pm?.getApplicationLabel(appInfo!!))
            }
            remoteViews.setTextColor(R.id.app_name, Color.parseColor(color))
            if (Build.VERSION.SDK_INT > 23) {
                remoteViews.setBoolean(R.id.time, "setShowRelativeTime", true)
                remoteViews.setLong(R.id.time, "setTime", System.currentTimeMillis())
            } else {
                val sdf = SimpleDateFormat("HH:mm")
                val currentDateandTime = sdf.format(Date())
                remoteViews.setTextViewText(R.id.sendMoment, currentDateandTime)
            }
            val bitmap = BitmapFactory.decodeResource(context?.resources,R.drawable.ic_arrow_up_hms)
            val image1 = HMSImageUtils.tintBitmap(bitmap, color)
            if (image1 != null) {
                remoteViews.setImageViewBitmap(R.id.arrow, image1)
            }
            remoteViews.setTextViewText(R.id.title, push.title)
            remoteViews.setTextViewText(R.id.body, push.getBody())
            if (largeIcon != null) {
                remoteViews.setImageViewBitmap(R.id.large_icon, largeIcon)
                remoteViews.setViewVisibility(R.id.icon_content, View.VISIBLE)
            }
            remoteViews.setImageViewBitmap(R.id.image, image)
            // The view is changed further after it is handed to the builder. The builder keeps
            // this same object, so those changes appear when build() runs later.
            builder?.setCustomBigContentView(remoteViews)
            // This empty BigPictureStyle replaces the one set earlier in showNotification.
            builder?.setStyle(NotificationCompat.BigPictureStyle())
            // The buttons reuse getIntent with codes 1 and 2, the same as the standard actions, so
            // both paths produce matching PendingIntents.
            if (push.buttons != null && push.buttons!!.isNotEmpty()) {
                remoteViews.setViewVisibility(R.id.buttons_content, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.button1, View.VISIBLE)
                remoteViews.setTextViewText(R.id.text_button1, push.buttons!![0].label)
                remoteViews.setTextColor(R.id.text_button1, Color.parseColor(color))
                remoteViews.setOnClickPendingIntent(R.id.button1, getIntent(push.buttons!![0].action, 1))
                if (push.buttons!!.size > 1) {
                    remoteViews.setViewVisibility(R.id.button2, View.VISIBLE)
                    remoteViews.setTextViewText(R.id.text_button2, push.buttons!![1].label)
                    remoteViews.setTextColor(R.id.text_button2, Color.parseColor(color))
                    remoteViews.setOnClickPendingIntent(R.id.button2, getIntent(push.buttons!![1].action, 2))
                }
            }
        } catch (e: Exception) {
            log!!.e("${HMSErrorCode.PUSH_RECEPTION_ERROR}setImageComposition: ${e.localizedMessage}").writeLog()
        }

    }

    /**
     * Swaps in a new animation frame: the standard big picture, plus R.id.image in the custom big
     * view when setImageComposition has set one. Reading bigContentView is a restricted API, hence
     * the lint suppression.
     */
    @SuppressLint("RestrictedApi")
    protected fun updateImage(builder: NotificationCompat.Builder?, image: Bitmap?) {
        try {
            builder?.setStyle(NotificationCompat.BigPictureStyle().bigPicture(image).bigLargeIcon(largeIcon))
            val remoteViews = builder?.bigContentView
            remoteViews?.setImageViewBitmap(R.id.image, image)
        } catch (e: Exception) {
            log?.e("${HMSErrorCode.PUSH_RECEPTION_ERROR}updateImage: ${e.localizedMessage}")?.writeLog()
        }

    }

    /**
     * Runs on its own thread, reposting the notification with the next frame every two seconds.
     * Example: with 3 frames the order is 0, 1, 2, 0, 1 and so on.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected fun startGif(notificationManager: NotificationManager, builder: NotificationCompat.Builder?, gif: Array<Bitmap?>) {
        Thread {
            try {
                var cont = 0
                val size = gif.size
                // Sound, vibration, lights and setOnlyAlertOnce are cleared so each repost updates
                // the notification silently instead of alerting again.
                builder?.setSound(null)
                builder?.setVibrate(longArrayOf())
                builder?.setLights(0, 0, 0)
                builder?.setOnlyAlertOnce(true)
                // Cycle through the frames while this push is still the first active notification
                var nots = notificationManager.activeNotifications
                // activeNotifications lists only this app's notifications. The loop ends once this
                // push is dismissed or is no longer first in that list.
                while (nots.isNotEmpty() && nots[0].id == push.getId()) {
                    updateImage(builder, gif[cont])
                    notificationManager.notify(push.getId(), builder?.build())
                    cont++
                    if (cont >= size) {
                        cont = 0
                    }
                    try {
                        Thread.sleep(2000)
                    } catch (e: InterruptedException) {
                        log?.d("Gif -> sleep failure")?.writeLog()
                    }

                    nots = notificationManager.activeNotifications
                }
            } catch (e: Exception) {
                log?.e("${HMSErrorCode.PUSH_RECEPTION_ERROR}startGif: ${e.localizedMessage}")?.writeLog()
            }
        }.start()
    }

    /**
     * The extra keys are public so the receiving component can read them. Each one is
     * "StatisticService." plus a suffix, for example "StatisticService.EXTRA_PUSH_ID".
     */
    companion object {
        private const val TAG = "[IND]PushNotification"
        /**
         * Used both as the channel id and as the channel name the user sees.
         */
        private const val DEFAULT_CHANNEL_ID = "default"
        private const val STATISTIC_SERVICE = "StatisticService"
        val EXTRA_APP_KEY = "$STATISTIC_SERVICE.EXTRA_APP_KEY"
        val EXTRA_EVENT_TYPE = "$STATISTIC_SERVICE.EXTRA_EVENT_TYPE"
        val EXTRA_PUSH_ID = "$STATISTIC_SERVICE.EXTRA_PUSH_ID"
        val EXTRA_SENDING_ID = "$STATISTIC_SERVICE.EXTRA_SENDING_ID"
        val EXTRA_CAMPAIGN_ID = "$STATISTIC_SERVICE.EXTRA_CAMPAIGN_ID"
        val EXTRA_CLICKED_BUTTON = "$STATISTIC_SERVICE.EXTRA_CLICKED_BUTTON"
        val EXTRA_INTENT_ACTION = "$STATISTIC_SERVICE.EXTRA_INTENT_ACTION"
        val EXTRA_ACTION_TOPICS = "$STATISTIC_SERVICE.EXTRA_ACTION_TOPICS"
        val EXTRA_JOURNEY_STATE_ID = "$STATISTIC_SERVICE.EXTRA_JOURNEY_STATE_ID"
        val EXTRA_CJ_CURRENT_STATE_ID = "$STATISTIC_SERVICE.EXTRA_CJ_CURRENT_STATE_ID"
        val EXTRA_JOURNEY_EXECUTION = "$STATISTIC_SERVICE.EXTRA_JOURNEY_EXECUTION"
    }
}
