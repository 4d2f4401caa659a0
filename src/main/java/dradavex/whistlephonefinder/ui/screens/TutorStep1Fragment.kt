/*
 * Runs a tutorial screen that shows off the settings controls by faking taps on them.
 * afterCreateView registers a back handler and builds one fade animation for each control's tap
 * indicator. When the fragment starts, onStart gives the controls random states and starts a
 * timer. Each timer tick moves to the UI thread and may play one indicator's animation. The repeat
 * callback of that animation then changes the matching control. onStop cancels the timer, so ticks
 * only arrive while the fragment is started.
 */
package dradavex.whistlephonefinder.ui.screens

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.findNavController
import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.application.config.SYSTEM_BUTTON_BACK_DELAY
import dradavex.whistlephonefinder.extensions.android.activity.toast
import dradavex.whistlephonefinder.extensions.android.fragment.BaseFragment
import dradavex.whistlephonefinder.ui.views.ButtonStartS
import dradavex.whistlephonefinder.ui.views.SeekArcMusicS
import dradavex.whistlephonefinder.ui.views.SeekArcSensitivityS
import dradavex.whistlephonefinder.ui.views.SwitchFlashlightS
import dradavex.whistlephonefinder.ui.views.SwitchVibrationS
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.timer

class TutorStep1Fragment : BaseFragment(R.layout.fragment_tutor_step1) {
    /**
     * Created in onStart and cancelled and cleared in onStop, so it is null while the fragment is
     * stopped.
     */
    private var timer: Timer? = null
    private val btnStart by bind<ButtonStartS>(R.id.btn_start)
    /**
     * These four bindings are nullable, so each use goes through a safe call and does nothing if
     * the layout lacks the view.
     */
    private val viewVibrationSwitch by bindNullable<SwitchVibrationS>(R.id.ll_vibration)
    private val viewFlashlightSwitch by bindNullable<SwitchFlashlightS>(R.id.ll_flashlight)
    private val saMusicChoose by bindNullable<SeekArcMusicS>(R.id.sa_music)
    private val saSensitivityChoose by bindNullable<SeekArcSensitivityS>(R.id.sa_sensitivity)
    internal val ivVibrationClick by bind<ImageView>(R.id.iv_vibration_click)
    internal val ivFlashlightClick by bind<ImageView>(R.id.iv_flashlight_click)
    internal val ivMusicClick by bind<ImageView>(R.id.iv_music_click)
    internal val ivSensitivityClick by bind<ImageView>(R.id.iv_sensitivity_click)

    /**
     * These are assigned in afterCreateView and read by the timer ticks started in onStart.
     */
    internal lateinit var animVibrationClick: Animation
    internal lateinit var animFlashlightClick: Animation
    internal lateinit var animMusicClick: Animation
    internal lateinit var animSensitivityClick: Animation
    override fun afterCreateView() {
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Exit takes two presses. The first press shows the toast and records the time. A
                // second press within SYSTEM_BUTTON_BACK_DELAY cancels the toast and navigates,
                // but only when the current destination is nav_splash. For example, with a delay
                // of 2000 ms, a first press at 0 and a second at 1500 pass the check, because 0 +
                // 2000 > 1500.
                if (mToastExit != null && mBackPressedTime + SYSTEM_BUTTON_BACK_DELAY > System.currentTimeMillis()) {
                    mToastExit!!.cancel()
                    val controller = findNavController()
                    if (controller.currentDestination?.id == R.id.nav_splash) {
                        controller.navigate(R.id.action_splashFragment_to_mainFragment)
                    }
                } else if (mToastExit != null) {
                    mToastExit?.show()
                    mBackPressedTime = System.currentTimeMillis()
                }
                // If no toast was created, back finishes the activity at once.
                if (mToastExit == null) {
                    activity?.finish()
                }
            }
        }

        // Tying the callback to viewLifecycleOwner removes it when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)

        // The toast is only built here. It is shown on the first back press.
        mToastExit = context?.toast(R.string.Tutor_Finish)

        btnStart.start()
        // The arcs are disabled so that only the demo can move them.
        saMusicChoose?.isSeekArcEnabled = false
        saSensitivityChoose?.isSeekArcEnabled = false

        // The alpha goes from 0 to 1 over 1000 ms, then plays once in reverse, for 2000 ms in
        // total. onAnimationRepeat fires once, when the indicator is fully opaque, so the control
        // changes at the moment of the fake tap.
        animVibrationClick = AlphaAnimation(0f, 1f).apply {
            duration = 1000
        }.also { a ->
            a.repeatMode = Animation.REVERSE
            a.repeatCount = 1
            a.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    // The view is hidden at the start, so it shows only while the animation draws
                    // it and is invisible again once the animation ends.
                    ivVibrationClick.visibility = View.INVISIBLE
                }

                override fun onAnimationEnd(animation: Animation) {

                }

                override fun onAnimationRepeat(animation: Animation) {
                    viewVibrationSwitch?.toggle()
                }
            })
        }

        animFlashlightClick = AlphaAnimation(0f, 1f).apply {
            duration = 1000
        }.also { a ->
            a.repeatMode = Animation.REVERSE
            a.repeatCount = 1
            a.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    ivFlashlightClick.visibility = View.INVISIBLE
                }

                override fun onAnimationEnd(animation: Animation) {

                }

                override fun onAnimationRepeat(animation: Animation) {
                    viewFlashlightSwitch?.toggle()
                }
            })
        }

        animMusicClick = AlphaAnimation(0f, 1f).apply {
            duration = 1000
        }.also { a ->
            a.repeatMode = Animation.REVERSE
            a.repeatCount = 1
            a.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    ivMusicClick.visibility = View.INVISIBLE
                }

                override fun onAnimationEnd(animation: Animation) {

                }

                override fun onAnimationRepeat(animation: Animation) {
                    // The integer from 40 to 75 is divided by 100, so progress falls between 0.40
                    // and 0.75. For example, 57 becomes 0.57.
                    saMusicChoose?.progress = (40..75).random() / 100f
                }
            })
        }

        animSensitivityClick = AlphaAnimation(0f, 1f).apply {
            duration = 1000
        }.also { a ->
            a.repeatMode = Animation.REVERSE
            a.repeatCount = 1
            a.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    ivSensitivityClick.visibility = View.INVISIBLE
                }

                override fun onAnimationEnd(animation: Animation) {

                }

                override fun onAnimationRepeat(animation: Animation) {
                    saSensitivityChoose?.progress = (40..75).random() / 100f
                }
            })
        }


    }

    override fun onStart() {
        super.onStart()

        // The range -1..1 holds three values, so each switch starts on with a one-in-three chance.
        viewVibrationSwitch?.switchFast((-1..1).random() == 1)
        viewFlashlightSwitch?.switchFast((-1..1).random() == 1)
        saMusicChoose?.progress = (40..75).random() / 100f
        saSensitivityChoose?.progress = (40..75).random() / 100f
        activity?.let { a ->
            timer = Timer("Step1Fragment", false).apply {
                // The delay and period are picked once per start. The first tick comes 1.25 to
                // 2.25 s later, then ticks repeat at a fixed rate every 3 to 4 s.
                val mDelay = (1250..2250).random().toLong()
                val mPeriod = (3000..4000).random().toLong()
                scheduleAtFixedRate(object : TimerTask() {
                    override fun run() {
                        a.runOnUiThread {
                            // Demo a random control; a roll of -1 skips this tick
                            when ((-1..3).random()) {
                                // Each tick has five equally likely outcomes, so each control is
                                // chosen with a one-in-five chance.
                                0 -> ivVibrationClick.startAnimation(animVibrationClick)
                                1 -> ivFlashlightClick.startAnimation(animFlashlightClick)
                                2 -> ivMusicClick.startAnimation(animMusicClick)
                                3 -> ivSensitivityClick.startAnimation(animSensitivityClick)
                            }
                        }
                    }
                }, mDelay, mPeriod)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Cancelling stops future ticks, but a block already posted to the UI thread can still
        // run.
        timer?.cancel()
        timer = null
    }

    /**
     * Holds the time of the back press that last showed the toast. The handler compares it against
     * the current time.
     */
    private var mBackPressedTime: Long = 0
    private var mToastExit: Toast? = null

}
