/*
 * Runs a foreground service tied to one notification, with a main-thread Handler for posted work.
 * onCreate must run first: it sets the lateinit fields, creates the notification channel on
 * Android O and later if it is absent, and starts foreground at once with a bare notification. A
 * subclass later builds a notification with initNotificationBuilder, which fills it from the
 * overridable getters, and passes it to startForegroundService to replace the first one under the
 * same notifId(). onDestroy drops every pending Handler task and removes the notification.
 */
package dradavex.whistlephonefinder.extensions.android.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.widget.RemoteViews

import androidx.annotation.CallSuper
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LifecycleService

/**
 * Base foreground service from [LifecycleService] which must open the related notification.
 * Class based on LifecycleService from androidx with handler to cancel all tasks on destroy.
 * And cancellation of the foreground service
 * @notifId id for notification
 * @channelId id of the notification channel
 * @channelName name of the notification channel
 */
abstract class BaseService: LifecycleService()
{
    /**
     * All three fields are set only in onCreate, so any method here that reads one earlier,
     * including post and reloadNotify, throws UninitializedPropertyAccessException.
     */
    private lateinit var notificationManager: NotificationManager
    private lateinit var notification: Notification
    private lateinit var handler: Handler

    /**
     * Passed as the third argument of startForeground only on Android Q and later; the default 0
     * declares no foreground service type.
     */
    protected open fun foregroundServiceType(): Int = 0

    protected open fun getPriority(): Int =
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) NotificationManager.IMPORTANCE_DEFAULT else Notification.PRIORITY_DEFAULT

    protected open fun getContentTitle(): String? = channelName()

    protected open fun getContentText(): String? = null

    protected open fun getCustomContentView(): RemoteViews? = null

    protected open fun getCustomBigContentView(): RemoteViews? = null

    protected open fun getLargeIcon(): Bitmap? = null

    protected open fun getSmallIcon(): Int? = null

    protected open fun getContentIntent(): PendingIntent? = null

    /**
     * Unique id of the related notification
     */
    abstract fun notifId(): Int

    /**
     * Unique id of the related notification channel
     */
    abstract fun channelId(): String

    /**
     * Unique name of the related notification channel
     */
    abstract fun channelName(): String

    @CallSuper
    override fun onCreate()
    {
        super.onCreate()

        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        handler = Handler(mainLooper)
        // Built with no title, text or icon, only so startForeground below can run during
        // onCreate; startForegroundService later swaps in the full notification.
        notification = NotificationCompat.Builder(this, channelId()).build()

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // The channel is created only when absent, so these settings apply on first creation
            // and a changed channelName() or getPriority() does not alter an existing channel.
            if (notificationManager.getNotificationChannel(channelId()) == null)
            {
                notificationManager.createNotificationChannel(
                    NotificationChannel(channelId(), channelName(), getPriority()).apply {
                        lightColor = Color.BLUE
                        lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                        setSound(null, null)
                        enableLights(false)
                        enableVibration(false)
                    }
                )
            }
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            startForeground(notifId(), notification, foregroundServiceType())
        }
        else startForeground(notifId(), notification)
    }

    @CallSuper
    override fun onDestroy()
    {
        super.onDestroy()

        // A null token removes every pending Runnable and message, so tasks queued through post or
        // postDelayed never run after destruction.
        handler.removeCallbacksAndMessages(null)
        stopForeground(true)
    }

    fun post(r: () -> Unit) = post(Runnable { r() })

    fun post(r: Runnable) = handler.post(r)

    fun postDelayed(r: () -> Unit, delayMillis: Long) = handler.postDelayed({ r() }, delayMillis)

    open fun initNotificationBuilder(): NotificationCompat.Builder
    {
        val priority = getPriority()
        val builder = NotificationCompat.Builder(this, channelId())
            .setWhen(System.currentTimeMillis())
            .setOnlyAlertOnce(true)
            .setDefaults(0)
            .setSound(null)
            .setPriority(priority)

        // Each getter that returns null is skipped and leaves that field unset; with the defaults,
        // getContentTitle() sets the title to channelName() while getContentText() adds no text.
        getContentIntent()?.let{builder.setContentIntent(it)}
        getContentTitle()?.let{builder.setContentTitle(it)}
        getContentText()?.let{builder.setContentText(it)}
        getLargeIcon()?.let{builder.setLargeIcon(it)}
        getSmallIcon()?.let{builder.setSmallIcon(it)}

        // Custom RemoteViews are applied only below Android O; on O and later this branch creates
        // the channel if it is missing instead, so getCustomContentView and
        // getCustomBigContentView have no effect there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            if (notificationManager.getNotificationChannel(channelId()) == null)
            {
                notificationManager.createNotificationChannel(
                    NotificationChannel(channelId(), channelName(), priority).apply {
                        lightColor = Color.BLUE
                        lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                        setSound(null, null)
                        enableLights(false)
                        enableVibration(false)
                    }
                )
            }
        }
        else
        {
            getCustomContentView()?.let{builder.setCustomContentView(it)}
            getCustomBigContentView()?.let{builder.setCustomBigContentView(it)}
        }

        return builder
    }

    /**
     * Reposts the stored notification unchanged; new getter values appear only after
     * startForegroundService builds a fresh one.
     */
    fun reloadNotify(){
        notificationManager.notify(notifId(), notification)
    }

    /**
     * Starting the foreground service by opening the notification bar
     * @builder builder of the notification bar
     */
    open fun startForegroundService(builder: NotificationCompat.Builder = initNotificationBuilder())
    {
        notification = builder.build()

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            startForeground(notifId(), notification, foregroundServiceType())
        }
        else startForeground(notifId(), notification)
    }

    /**
     * Cancel the foreground service and the notification bar.
     */
    open fun stopForegroundService()
    {
        // Removes the notification, then stopSelf asks the system to stop this started service.
        stopForeground(true)
        stopSelf()
    }
}
