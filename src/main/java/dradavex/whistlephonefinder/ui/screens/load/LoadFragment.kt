/*
 * Plays a loading animation and then leaves for the main screen, possibly through an ad. onCreate
 * passes the SCREEN_STATUS argument to LoadViewModel, and afterCreateView observes that status.
 * Depending on the value, it swaps callbackLoadApp for an interstitial wrapper or an app-open
 * variant, or for NULL runs the callback at once and skips the animation. Otherwise each emission
 * replays the Lottie clip up to 90% progress. When the clip ends, the callback runs and the screen
 * is kept on for three more seconds. Back handling mirrors the tutorial screen but finishes the
 * activity instead.
 */
package dradavex.whistlephonefinder.ui.screens.load

import android.animation.Animator
import android.os.Bundle
import android.os.CountDownTimer
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.findNavController
import com.airbnb.lottie.LottieAnimationView
import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.application.App
import dradavex.whistlephonefinder.application.config.SCREEN_STATUS
import dradavex.whistlephonefinder.application.config.SYSTEM_BUTTON_BACK_DELAY
import dradavex.whistlephonefinder.extensions.android.activity.AdContract
import dradavex.whistlephonefinder.extensions.android.activity.toast
import dradavex.whistlephonefinder.extensions.android.fragment.BaseFragment
import dradavex.whistlephonefinder.ui.screens.load.model.LoadScreenStatus
import org.koin.android.viewmodel.ext.android.viewModel
import su.telmetro.admoblib.AppOpenManager

class LoadFragment : BaseFragment(R.layout.fragment_load) {

    private var mBackPressedTime: Long = 0L
    private var mToastExit: Toast? = null
    private val loadViewModel: LoadViewModel by viewModel()
    private val animationView: LottieAnimationView by bind(R.id.animationView)
    /**
     * Default exit with no ad; it stays in place for statuses that match no branch, or when the
     * needed ad source is missing.
     */
    private var callbackLoadApp = {
        findNavController().navigate(R.id.action_splashFragment_to_mainFragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A bundle without SCREEN_STATUS yields null here and the cast throws.
        arguments?.let { bundle -> loadViewModel.setScreenStatus(bundle.get(SCREEN_STATUS) as LoadScreenStatus) }
    }

    override fun afterCreateView() {

        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // A second press within two seconds closes the app
                mToastExit?.let { toastExit ->
                    if (mBackPressedTime + SYSTEM_BUTTON_BACK_DELAY > System.currentTimeMillis()) {
                        toastExit.cancel()
                        activity?.finish()
                        return
                    } else {
                        toastExit.show()
                    }
                    mBackPressedTime = System.currentTimeMillis()
                }
                mToastExit ?: activity?.finish()
            }
        }

        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            onBackPressedCallback
        )

        mToastExit = context?.toast(R.string.loading)

        animationView.setAnimation(R.raw.load)
        animationView.speed = 1.7F
        // The status chosen here decides what callbackLoadApp does when the animation ends.
        loadViewModel.status.observe(viewLifecycleOwner, { screenStatus ->
            when (screenStatus) {
                LoadScreenStatus.INTERSTITIAL_AD -> {
                    (activity as? AdContract)?.let { adContract ->
                        callbackLoadApp = {
                            adContract.showInterstitialAd {
                                // Navigation is passed to showInterstitialAd as a lambda, so it
                                // happens only when that call invokes it.
                                findNavController().navigate(R.id.action_splashFragment_to_mainFragment)
                            }
                        }
                    }

                }
                LoadScreenStatus.APP_OPEN_AD -> {
                    val appOpenManager: AppOpenManager? = (activity?.application as? App)?.appOpenManager
                    appOpenManager?.let {
                        // Navigates first and then asks for the ad, so leaving the splash does not
                        // wait on it.
                        callbackLoadApp = {
                            findNavController().navigate(R.id.action_splashFragment_to_mainFragment)
                            appOpenManager.showAdIfAvailable()
                        }
                    }
                }
                // Leaves straight away; no animation plays and the keep-screen-on flag is never
                // set.
                LoadScreenStatus.NULL -> {
                    callbackLoadApp()
                    return@observe
                }
                else -> {}
            }

            val animatorListener = object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // Keeps the display awake while loading; the flag is cleared by the timer
                    // after the clip ends.
                    activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }

                override fun onAnimationEnd(animation: Animator) {

                    // The timer is started before the callback, so navigation is not delayed by
                    // it. Its onFinish clears the flag 3000 ms later, and does nothing if the
                    // fragment has lost its activity.
                    object : CountDownTimer(3000L, 3000L) {
                        override fun onTick(millisUntilFinished: Long) {}

                        override fun onFinish() {
                            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        }
                    }.start()
                    callbackLoadApp()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            }

            with(animationView) {
                clearAnimation()
                addAnimatorListener(animatorListener)
                // Playback stops at 90% of the clip, and that is when the end fires. For example,
                // a 2 s clip at speed 1.7 ends after about 2 × 0.9 / 1.7 ≈ 1.06 s.
                setMaxProgress(0.9F)
                playAnimation()
            }
        })
    }
}
