/*
 * Runs a foreground service that keeps a recorder listening for whistles and reacts to each
 * detection with a melody, vibration or flashlight, as the settings allow. onStartCommand
 * dispatches on intent actions that come from app callers, notification buttons and screen on/off
 * broadcasts. WhistlingReceiver turns each broadcast back into a start command carrying the same
 * action. Recorder events arrive through the RecorderCallback methods, which copy the recording,
 * paused, whistle and error state into settingService for observers. The custom small notification
 * view is kept in remoteViewsSmall, so the switch observers can later redraw its vibration and
 * flashlight buttons.
 */
package dradavex.whistlephonefinder.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.android.exoplayer2.ExoPlayer

import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.application.config.SCREEN_STATUS
import dradavex.whistlephonefinder.application.model.DetectProbabilityData
import dradavex.whistlephonefinder.application.recorder.RecorderContract
import dradavex.whistlephonefinder.application.setting.SettingFlashlight
import dradavex.whistlephonefinder.application.setting.SettingMelody
import dradavex.whistlephonefinder.application.setting.SettingSafePower
import dradavex.whistlephonefinder.application.setting.SettingService
import dradavex.whistlephonefinder.application.setting.SettingVibration
import dradavex.whistlephonefinder.extensions.android.service.BaseService
import dradavex.whistlephonefinder.ui.activity.main.MainActivity
import dradavex.whistlephonefinder.ui.activity.main.model.MainActivityScreenStatus
import dradavex.whistlephonefinder.ui.screens.splash.SPLASH_TYPE_NULL

import java.util.UUID

import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

import timber.log.Timber

/**
 * The service registers itself as the recorder's callback in onCreate, so every recorder state
 * change and detection result is routed back here.
 */
class WhistlingService : BaseService(), RecorderContract.RecorderCallback {
    private val recorder: RecorderContract.Recorder by inject()
    private val settingSafePower: SettingSafePower by inject()
    private val settingService: SettingService by inject()
    private val settingVibration: SettingVibration by inject()
    private val settingFlashlight: SettingFlashlight by inject()
    private val settingMelody: SettingMelody by inject()
    /**
     * Becomes true after SCREEN_OFF and false after SCREEN_ON. It starts false, so safe power mode
     * treats the screen as on until a SCREEN_OFF broadcast arrives.
     */
    private var screenOffOn: Boolean = false
    /**
     * Stays null until registerBroadcastReceiver succeeds. Each failed registration leaves it null
     * and forces safe power mode on.
     */
    private var myWhistlingReceiver: BroadcastReceiver? = null
    /**
     * Assigned only in getCustomContentView. Until the notification has been built, the two
     * updateNotification methods do nothing.
     */
    private var remoteViewsSmall: RemoteViews? = null
    /**
     * Created from Koin on the first melody and reused for later detections.
     */
    private var player: ExoPlayer? = null

    override fun onCreate() {
        super.onCreate()
        // The callback is assigned before prepare, so onPrepareRecord already reaches this
        // service.
        recorder.recorderCallback = this
        // settingService.value becomes true only when this instance prepares an idle recorder. If
        // the recorder is already recording, the flag is cleared instead.
        if (!recorder.isRecording) {
            recorder.prepare()
            settingService.value = true
        } else {
            settingService.value = false
        }
        // With safe power on and the screen not reported off, listening stops. Any other value
        // restarts an idle recorder, so turning safe power off resumes listening at once.
        settingSafePower.observe(this, {
            // Safe power mode pauses listening while the screen is on
            if (!screenOffOn && it == true) {
                recorder.stopRecording()
                Timber.i("stopRecording")
            } else {
                if (!recorder.isRecording) {
                    recorder.prepare()
                    recorder.startRecording()
                    Timber.i("startRecording")
                }
            }
        })
        // Observers of the setting re-read the current switch state. The switch observers below
        // use the value they are given, and both paths redraw the notification.
        settingVibration.observe(this, {
            updateNotificationVibration(settingVibration.switch.get())
        })
        settingFlashlight.observe(this, {
            updateNotificationFlashlight(settingFlashlight.switch.get())
        })
        settingVibration.switch.observe(this, {
            updateNotificationVibration(it == true)
        })
        settingFlashlight.switch.observe(this, {
            updateNotificationFlashlight(it == true)
        })
        Timber.i("Create recording service")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START_RECORDING_SERVICE -> {
                // The screen receiver is registered only once per service instance. If
                // registration fails, safe power is forced on because screen-off events could
                // never resume listening.
                if (myWhistlingReceiver == null) {
                    myWhistlingReceiver = registerBroadcastReceiver()
                    if (myWhistlingReceiver == null) {
                        settingSafePower.value = true
                    }
                }
                // Recording starts here only when safe power is off. With it on, listening waits
                // for a SCREEN_OFF broadcast.
                if (!recorder.isRecording) {
                    if (!settingSafePower.get()) {
                        recorder.prepare()
                        recorder.startRecording()
                        Timber.i("startRecording")
                    }
                }
                // The service enters the foreground even when recording was deferred by safe
                // power.
                startForegroundService()
            }
            ACTION_STOP_RECORDING_SERVICE -> {
                stopForegroundService()
            }
            ACTION_TOGGLE_VIBRATION -> {
                // valueUnTrack is the switch state after toggling. For example, switch true gives
                // false, and turning it off is always allowed; switch false gives true, which
                // needs isPremium.
                val valueUnTrack = !settingVibration.switch.get()
                // Turning the option on requires premium
                if (!valueUnTrack || settingVibration.isPremium()) {
                    // Any running vibration is cancelled before the switch flips. If that throws,
                    // the switch is forced off.
                    try {
                        settingVibration.cancel()
                        settingVibration.switch.value = valueUnTrack
                    } catch (e: Exception) {
                        settingVibration.switch.value = false
                    }
                }
            }
            ACTION_TOGGLE_FLASHLIGHT -> {
                val valueUnTrack = !settingFlashlight.switch.get()
                // Turning the option on requires premium
                if (!valueUnTrack || settingFlashlight.isPremium()) {
                    try {
                        // Any running flashlight effect is cancelled before the switch flips. If
                        // that throws, the switch is forced off.
                        settingFlashlight.cancel(this)
                        settingFlashlight.switch.value = valueUnTrack
                    } catch (e: Exception) {
                        settingFlashlight.switch.value = false
                    }
                }
            }
            // Only the recorder stops; the service and its notification stay up.
            ACTION_STOP_RECORDING -> recorder.stopRecording()
            // While safe power is on, turning the screen on stops listening until the next
            // SCREEN_OFF.
            Intent.ACTION_SCREEN_ON -> {
                screenOffOn = false
                if (settingSafePower.get()) {
                    recorder.stopRecording()
                    Timber.i("stopRecording")
                }
            }
            // Turning the screen off resumes listening whether or not safe power is on.
            Intent.ACTION_SCREEN_OFF -> {
                screenOffOn = true
                if (!recorder.isRecording) {
                    recorder.prepare()
                    recorder.startRecording()
                    Timber.i("startRecording")
                }
            }
            // An active recorder toggles between paused and running. An idle recorder goes through
            // the same setup as ACTION_START_RECORDING_SERVICE.
            ACTION_PAUSE_RECORDING -> {
                if (recorder.isRecording) {
                    // When paused, startRecording resumes the recorder; otherwise it is paused.
                    if (recorder.isPaused) recorder.startRecording()else recorder.pauseRecording()
                } else {
                    if (myWhistlingReceiver == null) {
                        myWhistlingReceiver = registerBroadcastReceiver()
                        if (myWhistlingReceiver == null) {
                            settingSafePower.value = true
                        }
                    }
                    if (!settingSafePower.get()) {
                        recorder.prepare()
                        recorder.startRecording()
                        Timber.i("startRecording")
                    }
                    startForegroundService()
                }
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        // Each cleanup step has its own try, so one failing step does not skip the ones after it.
        super.onDestroy()
        recorder.stopRecording()
        try {
            settingMelody.cancel(player)
        } catch (e: Exception) {
        }
        try {
            settingVibration.cancel()
        } catch (e: Exception) {
        }
        try {
            settingFlashlight.cancel(this)
        } catch (e: Exception) {
        }
        try {
            myWhistlingReceiver?.also {
                unregisterReceiver(it)
            }
        } catch (e: Exception) {
        }
        // All shared flags are reset so observers see the service as fully off.
        settingService.value = false
        settingService.recording.value = false
        settingService.paused.value = false
        settingService.whistle.value = false
        Timber.i("Destroy recording service")
        stopForeground(true)
        stopSelf()
    }

    override fun notifId(): Int = 101

    /**
     * From Android O the notification's importance comes from its channel, so the channel
     * importance constant is returned there, and the legacy priority constant on older versions.
     */
    override fun getPriority(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) NotificationManager.IMPORTANCE_MAX else NotificationCompat.PRIORITY_MAX

    /**
     * The microphone foreground type exists only from Android R. On Q only media playback is
     * declared, and below Q no type is passed (0).
     */
    override fun foregroundServiceType(): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE or ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
        } else {
            return 0
        }
    }

    override fun channelId(): String = "dradavex.whistlephonefinder.NotificationId"

    override fun channelName(): String = getString(R.string.app_name)

    override fun getLargeIcon(): Bitmap =
        BitmapFactory.decodeResource(
            resources,
            R.mipmap.ic_launcher
        )

    override fun getSmallIcon(): Int =
        R.drawable.ic_alpha_icon_sports_black_48

    /**
     * Builds the small notification view and keeps it for later updates. The on/off, vibration-on
     * and flashlight-on buttons broadcast actions back to the service. The two slash buttons start
     * out opening MainActivity in a fast-setting mode, until the update methods possibly rebind
     * them to toggle actions.
     */
    override fun getCustomContentView(): RemoteViews
        {
            val mRemoteViews =
                RemoteViews(packageName, R.layout.notification_small)
            remoteViewsSmall = mRemoteViews

            mRemoteViews.setOnClickPendingIntent(
                R.id.btn_on_off,
                getPendingSelfIntent(
                    applicationContext,
                    ACTION_STOP_RECORDING_SERVICE
                )
            )
            mRemoteViews.setOnClickPendingIntent(
                R.id.btn_vibration_on,
                getPendingSelfIntent(
                    applicationContext,
                    ACTION_TOGGLE_VIBRATION
                )
            )
            mRemoteViews.setOnClickPendingIntent(
                R.id.btn_flashlight_on,
                getPendingSelfIntent(
                    applicationContext,
                    ACTION_TOGGLE_FLASHLIGHT
                )
            )
            mRemoteViews.setOnClickPendingIntent(
                R.id.btn_vibration_slash,
                createContentIntentVibration()
            )
            mRemoteViews.setOnClickPendingIntent(
                R.id.btn_flashlight_slash,
                createContentIntentFlashlight()
            )
            return mRemoteViews

        }

    override fun initNotificationBuilder(): NotificationCompat.Builder {
        val notificationBuilder = super.initNotificationBuilder()
        // Custom views are set only from Android O. Older versions keep the layout built by the
        // base class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setCustomContentView(getCustomContentView())
            getCustomBigContentView()?.also {
                notificationBuilder.setCustomBigContentView(it)
            }
        }
        return notificationBuilder
    }

    override fun getContentIntent(): PendingIntent =
        createContentIntent()

    /**
     * Registers a receiver for screen on/off broadcasts at runtime, since the platform delivers
     * these only to receivers registered this way. Returns null if registration throws.
     */
    private fun registerBroadcastReceiver(): BroadcastReceiver? {
        try {
            val mMyWhistlingReceiver =
                WhistlingReceiver()
            val intentFilter = IntentFilter()
            intentFilter.addAction(Intent.ACTION_SCREEN_ON)
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
            registerReceiver(
                mMyWhistlingReceiver,
                intentFilter
            )
            return mMyWhistlingReceiver
        } catch (e: Exception) {
            Timber.e(e)
        }
        return null
    }

    /**
     * For true, btn_vibration_on is shown and fl_vibration_off hidden; for false, the reverse. The
     * slash button toggles through a broadcast when the switch is on or the user is premium, and
     * otherwise opens the activity. reloadNotify republishes the changed view.
     */
    private fun updateNotificationVibration(newValue: Boolean) {
        val remoteViews = remoteViewsSmall
        if (remoteViews != null) {
            remoteViews.setViewVisibility(R.id.fl_vibration_off, if (newValue) View.GONE else View.VISIBLE)
            remoteViews.setViewVisibility(R.id.btn_vibration_on, if (newValue) View.VISIBLE else View.GONE)
            remoteViews.setOnClickPendingIntent(R.id.btn_vibration_slash,
                if (newValue || settingVibration.isPremium())getPendingSelfIntent(applicationContext,ACTION_TOGGLE_VIBRATION)else createContentIntentVibration()
            )
            reloadNotify()
        }
    }

    /**
     * Works the same way as the vibration update, for the flashlight views and FAST_FLASHLIGHT.
     */
    private fun updateNotificationFlashlight(newValue: Boolean) {
        val remoteViews = remoteViewsSmall
        if (remoteViews != null) {
            remoteViews.setViewVisibility(R.id.fl_flashlight_off,if (newValue) View.GONE else View.VISIBLE)
            remoteViews.setViewVisibility(R.id.btn_flashlight_on,if (newValue) View.VISIBLE else View.GONE)
            remoteViews.setOnClickPendingIntent(R.id.btn_flashlight_slash,
                if (newValue || settingFlashlight.isPremium())getPendingSelfIntent(applicationContext,ACTION_TOGGLE_FLASHLIGHT)else createContentIntentFlashlight()
            )
            reloadNotify()
        }
    }

    /**
     * The default request code is a random UUID hash, so each call gets its own PendingIntent
     * rather than updating another one built from an equal intent.
     */
    private fun createContentIntent(requestCode: Int = UUID.randomUUID().hashCode()): PendingIntent {
        val activityIntent = Intent(applicationContext, MainActivity::class.java)
        activityIntent.flags = Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
        // MainActivity reads the splash type from the SCREEN_STATUS extra.
        activityIntent.putExtra(SCREEN_STATUS, SPLASH_TYPE_NULL)
        // FLAG_IMMUTABLE is available only from Android M, so older versions pass
        // FLAG_UPDATE_CURRENT alone.
        val pendingIntentFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else
            PendingIntent.FLAG_UPDATE_CURRENT
        return PendingIntent.getActivity(applicationContext, requestCode, activityIntent, pendingIntentFlags)
    }

    private fun createContentIntentVibration(requestCode: Int = UUID.randomUUID().hashCode()): PendingIntent {
        val activityIntent = Intent(applicationContext, MainActivity::class.java)
        activityIntent.flags = Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
        // The action string tells MainActivity to open in its fast vibration mode.
        activityIntent.action = MainActivityScreenStatus.FAST_VIBRATION.toString()
        val pendingIntentFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else
            PendingIntent.FLAG_UPDATE_CURRENT
        return PendingIntent.getActivity(applicationContext, requestCode, activityIntent, pendingIntentFlags)
    }

    private fun createContentIntentFlashlight(requestCode: Int = UUID.randomUUID().hashCode()): PendingIntent {
        val activityIntent = Intent(applicationContext, MainActivity::class.java)
        activityIntent.flags = Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
        // The action string tells MainActivity to open in its fast flashlight mode.
        activityIntent.action = MainActivityScreenStatus.FAST_FLASHLIGHT.toString()
        val pendingIntentFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else
            PendingIntent.FLAG_UPDATE_CURRENT
        return PendingIntent.getActivity(applicationContext, requestCode, activityIntent, pendingIntentFlags)
    }

    /**
     * Targets WhistlingReceiver, which forwards the action to onStartCommand. This is the route
     * notification buttons take to reach the service.
     */
    private fun getPendingSelfIntent(context: Context,action: String,requestCode: Int = UUID.randomUUID().hashCode()): PendingIntent {
        val intent = Intent(context, WhistlingReceiver::class.java)
        intent.action = action
        val pendingFlags: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else
            PendingIntent.FLAG_UPDATE_CURRENT
        return PendingIntent.getBroadcast(context, requestCode, intent, pendingFlags)
    }

    /**
     * A melody starts only when none is playing, reusing the existing player when there is one.
     * Vibration and flashlight fire on every detection while their switches are on.
     */
    private fun whistleDetected() {
        if (settingMelody.statePlayer) {
            val mPlayer = player
            if(mPlayer == null || !mPlayer.isPlaying){
                player = settingMelody.play(this,if(mPlayer == null)get<ExoPlayer>() else mPlayer)
            }
        }
        if (settingVibration.switch.get()) {
            settingVibration.vibration(this)
        }
        if (settingFlashlight.switch.get()) {
            settingFlashlight.flashlight(this)
        }
    }

    /**
     * Each recorder state callback republishes the recorder's actual recording and paused flags
     * through postValue.
     */
    override fun onPrepareRecord() {
        settingService.recording.postValue(recorder.isRecording)
        settingService.paused.postValue(recorder.isPaused)
    }

    override fun onStartRecord(startTimeMillis: Long?) {
        settingService.recording.postValue(recorder.isRecording)
        settingService.paused.postValue(recorder.isPaused)
    }

    override fun onPauseRecord() {
        settingService.recording.postValue(recorder.isRecording)
        settingService.paused.postValue(recorder.isPaused)
    }

    override fun onStopRecord() {
        settingService.recording.postValue(recorder.isRecording)
        settingService.paused.postValue(recorder.isPaused)
    }

    /**
     * Only DetectProbabilityData is handled. The whistle flag is posted for every such log, true
     * or false, so observers also see when detection ends.
     */
    override fun onProgress(log: RecorderContract.LogData) {
        if (log is DetectProbabilityData) {
            if (log.detect) {
                whistleDetected()
            }
            settingService.whistle.postValue(log.detect)
        }
    }

    override fun onError(throwable: Exception) {
        Timber.e(throwable)
        // Stopping the foreground service is deferred through post instead of being called inside
        // the recorder callback.
        post {
            stopForegroundService()
        }
        settingService.recording.postValue(recorder.isRecording)
        settingService.paused.postValue(recorder.isPaused)
        // The exception is published so observers can show the failure.
        settingService.error.postValue(throwable)
    }

    /**
     * Action names shared by onStartCommand, the notification buttons and callers that start the
     * service.
     */
    companion object {
        const val ACTION_START_RECORDING_SERVICE = "ACTION_START_RECORDING_SERVICE"
        const val ACTION_STOP_RECORDING_SERVICE = "ACTION_STOP_RECORDING_SERVICE"
        const val ACTION_TOGGLE_VIBRATION = "ACTION_TOGGLE_VIBRATION"
        const val ACTION_PAUSE_RECORDING = "ACTION_PAUSE_RECORDING"
        const val ACTION_TOGGLE_FLASHLIGHT = "ACTION_TOGGLE_FLASHLIGHT"
        const val ACTION_STOP_RECORDING = "ACTION_STOP_RECORDING"
    }
    /**
     * Forwards screen broadcasts and notification button clicks to the service as start commands
     * that keep the original action.
     */
    class WhistlingReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val serviceIntent = Intent(context,WhistlingService::class.java)
            serviceIntent.action = intent.action
            // ContextCompat uses startForegroundService from Android O and plain startService
            // below it.
            ContextCompat.startForegroundService(context,serviceIntent)
        }
    }
}
