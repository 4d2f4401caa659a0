package dradavex.whistlephonefinder.service

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Vibrator
import androidx.core.content.ContextCompat
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.material.button.MaterialButton
import dradavex.whistlephonefinder.AppTest
import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.application.recorder.RecorderContract
import dradavex.whistlephonefinder.application.setting.SettingFlashlight
import dradavex.whistlephonefinder.application.setting.SettingMelody
import dradavex.whistlephonefinder.application.setting.SettingSafePower
import dradavex.whistlephonefinder.application.setting.SettingService
import dradavex.whistlephonefinder.application.setting.SettingVibration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowToast
import su.telmetro.feedMicrophone

class WhistlingServiceTest : AppTest() {
    private val settingService get() = koin<SettingService>()

    private fun startedService() = shadowOf(app).nextStartedService

    private fun startService(action: String = WhistlingService.ACTION_START_RECORDING_SERVICE) =
        Robolectric.buildService(WhistlingService::class.java, Intent(app, WhistlingService::class.java).setAction(action))
            .create().startCommand(0, 1)

    @Test
    fun startButtonListensForAWhistleAndStops() {
        feedMicrophone(1500.0)
        val activity = launchMain()
        val button = activity.findViewById<MaterialButton>(R.id.btn_button_start)
        button.performClick()

        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions.single())
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        val start = startedService()
        assertEquals(WhistlingService.ACTION_START_RECORDING_SERVICE, start.action)
        val service = Robolectric.buildService(WhistlingService::class.java, start).create().startCommand(0, 1)
        try {
            assertEquals(R.layout.notification_small, shadowOf(service.get()).lastForegroundNotification.contentView.layoutId)
            assertTrue(waitFor { settingService.whistle.value == true })
            assertEquals(ContextCompat.getColor(activity, R.color.buttons), button.currentTextColor)
            assertEquals(activity.getString(R.string.Search_On), button.text)

            button.performClick()
            val stop = startedService()
            assertEquals(WhistlingService.ACTION_STOP_RECORDING_SERVICE, stop.action)
            service.withIntent(stop).startCommand(0, 2)
            assertTrue(shadowOf(service.get()).isStoppedBySelf)
        } finally {
            service.destroy()
        }
        idle()
        assertFalse(settingService.get())
        assertFalse(settingService.whistle.value!!)
        assertEquals(activity.getString(R.string.Search_Off), button.text)
    }

    @Test
    fun deniedMicrophoneStartsNothing() {
        val activity = launchMain()
        activity.findViewById<MaterialButton>(R.id.btn_button_start).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(activity.getString(R.string.permission_mic), ShadowToast.getTextOfLatestToast())
        assertNull(startedService())
    }

    @Test
    fun detectionPlaysTheMelodyVibratesAndBlinks() {
        val players = mutableListOf<ExoPlayer>()
        loadKoinModules(module(override = true) {
            factory { ExoPlayer.Builder(androidContext()).build().also { players.add(it) } }
        })
        val vibration = koin<SettingVibration>().apply { setPremium(); switch.value = true }
        val flashlight = koin<SettingFlashlight>().apply { setPremium(); switch.value = true }
        val melody = koin<SettingMelody>()
        val camera = app.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        shadowOf(camera).addCamera("0", Shadow.newInstanceOf(CameraCharacteristics::class.java))
        val vibrator = app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        feedMicrophone(1500.0)
        val service = startService()
        try {
            assertTrue(waitFor { players.isNotEmpty() })
            val player = players.single()
            assertEquals(melody.volume.get(), player.volume)
            assertEquals(RawResourceDataSource.buildRawResourceUri(melody.get().rawRes), player.currentMediaItem!!.localConfiguration!!.uri)
            assertTrue(player.playWhenReady)
            // A vibration ends after its pattern on the looper's clock, which other animations can
            // move on; each detection starts it again.
            assertTrue(waitFor { shadowOf(vibrator).isVibrating })
            assertTrue(shadowOf(vibrator).pattern.contentEquals(vibration.get().timeInMillis))
            assertTrue(waitFor { shadowOf(camera).getTorchMode("0") })
        } finally {
            service.destroy()
        }
    }

    @Test
    fun notificationButtonsStopAndToggleUnlockedSwitches() {
        feedMicrophone(0.0)
        val service = startService()
        val vibration = koin<SettingVibration>()
        try {
            WhistlingService.WhistlingReceiver().onReceive(app, Intent(WhistlingService.ACTION_TOGGLE_VIBRATION))
            val toggle = startedService()
            assertEquals(WhistlingService.ACTION_TOGGLE_VIBRATION, toggle.action)
            service.withIntent(toggle).startCommand(0, 2)
            assertFalse(vibration.switch.get())

            vibration.setPremium()
            service.withIntent(toggle).startCommand(0, 3)
            assertTrue(vibration.switch.get())
            service.withIntent(toggle).startCommand(0, 4)
            assertFalse(vibration.switch.get())

            service.withIntent(Intent(WhistlingService.ACTION_STOP_RECORDING_SERVICE)).startCommand(0, 5)
            assertTrue(shadowOf(service.get()).isStoppedBySelf)
        } finally {
            service.destroy()
        }
    }

    @Test
    fun safePowerPausesWhileTheScreenIsOn() {
        koin<SettingSafePower>().value = true
        feedMicrophone(0.0)
        val service = startService()
        val recorder = koin<RecorderContract.Recorder>()
        try {
            assertFalse(recorder.isRecording)

            service.withIntent(Intent(Intent.ACTION_SCREEN_OFF)).startCommand(0, 2)
            assertTrue(recorder.isRecording)
            service.withIntent(Intent(Intent.ACTION_SCREEN_ON)).startCommand(0, 3)
            assertFalse(recorder.isRecording)
        } finally {
            service.destroy()
        }
    }
}
