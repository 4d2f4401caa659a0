/*
 * Drives the main screen of a launched MainActivity through its arcs, feature switches,
 * notification action, back press and tutorial, then checks the settings Koin holds afterwards.
 * Each test starts from launchMain and calls idle() before asserting. ShadowToast's latest text
 * shows whether a locked feature went to the ad path instead of turning on. SafePowerActivity is
 * built on its own, with the choreographer paused.
 */
package dradavex.whistlephonefinder.ui

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import com.triggertrap.seekarc.SeekArc
import dradavex.whistlephonefinder.AppTest
import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.application.setting.SettingFlashlight
import dradavex.whistlephonefinder.application.setting.SettingMelody
import dradavex.whistlephonefinder.application.setting.SettingSafePower
import dradavex.whistlephonefinder.application.setting.SettingSensitivity
import dradavex.whistlephonefinder.application.setting.SettingVibration
import dradavex.whistlephonefinder.ui.activity.SafePowerActivity
import dradavex.whistlephonefinder.ui.activity.main.MainActivity
import dradavex.whistlephonefinder.ui.activity.main.model.MainActivityScreenStatus
import dradavex.whistlephonefinder.ui.dialog.ExitDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast

class MainScreenTest : AppTest() {
    /** A touch at the right end of the arc's middle line: 225 of its 270 degrees, progress 83. */
    private fun touchArc(arc: SeekArc) {
        // One timestamp serves as the down time and event time of both events, so the pair is one
        // tap at one point rather than a drag.
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // x is the arc's full width and y is half its height; metaState is 0.
            val event = MotionEvent.obtain(time, time, action, arc.width.toFloat(), arc.height / 2f, 0)
            arc.dispatchTouchEvent(event)
            // Each pass obtains its own event, so recycling it after dispatch leaves the next one
            // untouched.
            event.recycle()
        }
    }

    @Test
    fun arcsSetVolumeAndSensitivity() {
        val activity = launchMain()
        touchArc(activity.findViewById(R.id.sa_music_choose))
        // Progress 83 of 100 becomes a volume of 0.83; the 0.001 delta absorbs float rounding.
        assertEquals(0.83f, koin<SettingMelody>().volume.get(), 0.001f)
        touchArc(activity.findViewById(R.id.sa_sensitivity_choose))
        assertEquals(0.83f, koin<SettingSensitivity>().get(), 0.001f)
    }

    @Test
    fun lockedSwitchOffersAnAdAndUnlockedOneTurnsOn() {
        val activity = launchMain()
        activity.findViewById<View>(R.id.btn_vibration_choose).performClick()
        // The switch and toast are read only after idle(), once the ad attempt has had its turn.
        idle()
        // Vibration is locked and no ad can be shown, so the switch stays off and the
        // connecting_error toast is the last one.
        assertFalse(koin<SettingVibration>().switch.get())
        assertEquals(activity.getString(R.string.connecting_error), ShadowToast.getTextOfLatestToast())

        // Once flashlight is unlocked, a single click turns it on with no idle needed.
        koin<SettingFlashlight>().setPremium()
        activity.findViewById<View>(R.id.btn_flashlight_choose).performClick()
        assertTrue(koin<SettingFlashlight>().switch.get())
    }

    @Test
    fun notificationSlashHighlightsItsSwitch() {
        // The screen status's enum name goes in as the intent action. FAST_VIBRATION must still
        // land on nav_main and play the vibration animation at speed 5.
        val activity = launchMain(Intent(Intent.ACTION_MAIN).setAction(MainActivityScreenStatus.FAST_VIBRATION.toString()))
        assertEquals(R.id.nav_main, activity.currentDestination)
        assertEquals(5f, activity.findViewById<LottieAnimationView>(R.id.animationView_vibration).speed)
    }

    @Test
    fun backOffersToLeaveAndLeavingFinishes() {
        val activity = launchMain()
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("mExitDialog") as ExitDialog
        dialog.requireView().findViewById<View>(R.id.btn_exit_leave).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun tutorialShowsItsStepsAndClosesToTheMainScreen() {
        // The extra screen_status 1 opens the tutorial on nav_splash, with its iv_click pointer
        // and a visible Next button.
        val activity = launchMain(Intent(Intent.ACTION_MAIN).putExtra("screen_status", 1))
        assertEquals(R.id.nav_splash, activity.currentDestination)
        assertNotNull(activity.findViewById<View>(R.id.iv_click))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btn_next).visibility)

        activity.findViewById<View>(R.id.tv_close).performClick()
        // idle(5000) gives the close time to finish before the destination is checked.
        idle(5000)
        assertEquals(R.id.nav_main, activity.currentDestination)
    }

    @Test
    fun safePowerActivityTurnsSafePowerOnAndItsButtonOff() {
        // Its pictures animate without end: frames run only as the test's clock moves.
        ShadowChoreographer.setPaused(true)
        // setup() takes the activity through create, start and resume. Opening it turns safe power
        // on; its button turns safe power off and finishes the activity.
        val activity = Robolectric.buildActivity(SafePowerActivity::class.java).setup().get()
        assertTrue(koin<SettingSafePower>().get())
        activity.findViewById<MaterialButton>(R.id.btn_choose).performClick()
        assertFalse(koin<SettingSafePower>().get())
        assertTrue(activity.isFinishing)
    }
}
