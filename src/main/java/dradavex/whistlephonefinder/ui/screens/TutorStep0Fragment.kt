/*
 * A tutorial screen that plays a demo of the main controls. Its arcs are disabled, and its
 * switches and arc values are randomised on every start. A timer replays a fading tap hint that
 * toggles the start button halfway through. afterCreateView must run before onStart, because it
 * registers the back handler and builds the animation that the timer reads. onStart and onStop
 * create and cancel that timer as a pair. A back press must be repeated quickly to leave the
 * screen.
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
import kotlin.concurrent.fixedRateTimer

class TutorStep0Fragment :
    BaseFragment(R.layout.fragment_tutor_step0) {
    private val btnStart: ButtonStartS by bind(R.id.btn_start)
    /**
     * Typed nullable, so every use goes through a safe call and is skipped when the property is
     * null.
     */
    private val viewVibrationSwitch by bindNullable<SwitchVibrationS>(R.id.ll_vibration)

    private val viewFlashlightSwitch by bindNullable<SwitchFlashlightS>(R.id.ll_flashlight)
    private val saMusicChoose by bindNullable<SeekArcMusicS>(R.id.sa_music)

    private val saSensitivityChoose by bindNullable<SeekArcSensitivityS>(R.id.sa_sensitivity)

    internal val ivClick: ImageView by bind(R.id.iv_click)
    /**
     * Non-null only between onStart and onStop.
     */
    private var timer: Timer? = null

    /**
     * Wall-clock time of the last back press that showed the exit toast; the confirmation window
     * is measured from it.
     */
    private var mBackPressedTime: Long = 0
    private var mToastExit: Toast? = null

    /**
     * Set in afterCreateView; the timer in onStart reads it, so reading it before then throws.
     */
    lateinit var animClick: Animation

    @Suppress("FunctionName", "PropertyName")
    inner class OnBackPressedCallback_Step0 : OnBackPressedCallback(true) {

        override fun handleOnBackPressed() {
            val toast = mToastExit
            if (toast != null) {
                // A second back press within two seconds leaves the tutorial
                if (System.currentTimeMillis() < mBackPressedTime + SYSTEM_BUTTON_BACK_DELAY) {
                    toast.cancel()
                    val controller = findNavController()
                    // A second press only navigates from nav_splash; on any other destination it
                    // just cancels the toast.
                    if (controller.currentDestination?.id == R.id.nav_splash)
                        controller.navigate(R.id.action_splashFragment_to_mainFragment)
                    return
                }
                // Reached on a first press, or when the previous press is older than the delay;
                // either way the window restarts from now.
                toast.show()
                mBackPressedTime = System.currentTimeMillis()
            }

            // With no toast (context was null in afterCreateView), one back press finishes the
            // activity.
            if (mToastExit == null) {
                activity?.finish()
            }
        }

    }

    override fun afterCreateView() {
        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            OnBackPressedCallback_Step0()
        )

        mToastExit = context?.toast(R.string.Tutor_Finish)

        saMusicChoose?.isSeekArcEnabled = false
        saSensitivityChoose?.isSeekArcEnabled = false

        // Fades in over 1000 ms, then REVERSE with repeatCount 1 fades back out, about 2000 ms per
        // run.
        animClick = AlphaAnimation(0.0f, 1.0f)
        animClick.run {
            duration = 1000
            repeatMode = Animation.REVERSE
            repeatCount = 1
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    ivClick.visibility = View.INVISIBLE
                }

                override fun onAnimationEnd(animation: Animation) {

                }

                override fun onAnimationRepeat(animation: Animation) {
                    // Fires once per run at the midpoint, so each hint toggles the button exactly
                    // once.
                    btnStart.toggle()
                }

            })

        }

    }

    override fun onStart() {
        super.onStart()
        // Demo state: random switches and arc positions
        viewVibrationSwitch?.switchFast((-1..1).random() == 1)

        // Each switch turns on only when random picks 1 out of -1, 0 and 1, about one start in
        // three.
        viewFlashlightSwitch?.switchFast((-1..1).random() == 1)

        // Picks a value from 0.40 to 0.75; for example, 57 gives 0.57.
        saMusicChoose?.progress =
            (40..75).random() / 100f
        saSensitivityChoose?.progress =
            (40..75).random() / 100f

        // Guards against starting a second timer while one is still alive.
        if (timer == null) {
            timer?.cancel()
            val mainActivity = activity
            // Delay of 1–3 s, then a period of 3000–5578 ms chosen once per start; the shortest
            // period still exceeds the 2000 ms animation.
            if (mainActivity != null) {
                // Periodically replays the tap hint animation
                timer = fixedRateTimer(
                    name = "Step0Fragment",
                    daemon = false,
                    initialDelay = (1000..3000).random().toLong(),
                    period = (3000..5578).random().toLong()
                ) {
                    // The timer runs on its own thread, so the animation is posted to the UI
                    // thread.
                    mainActivity.runOnUiThread {
                        ivClick.startAnimation(animClick)
                    }
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // The timer thread is non-daemon and would keep firing, so it is cancelled here and
        // cleared so onStart can rebuild it.
        timer?.cancel()
        timer = null
    }

}
