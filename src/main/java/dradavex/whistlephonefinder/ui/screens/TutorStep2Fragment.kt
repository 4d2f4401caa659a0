/*
 * Shows the last tutorial step and moves on to the main screen, either from the finish button or
 * from a double back press. The back callback is tied to the view lifecycle and treats mToastExit
 * as both the prompt and a flag. While mToastExit is null, back closes the activity. Once it is
 * set, a press outside the window shows the prompt and stamps the time, and a press inside the
 * window cancels the prompt and navigates.
 */
package dradavex.whistlephonefinder.ui.screens

import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.application.config.SYSTEM_BUTTON_BACK_DELAY
import dradavex.whistlephonefinder.extensions.android.activity.toast
import dradavex.whistlephonefinder.extensions.android.fragment.BaseFragment

class TutorStep2Fragment :
    BaseFragment(R.layout.fragment_tutor_step2) {

    /**
     * Time of the last prompt; a press counts as the second one only if it comes before this plus
     * SYSTEM_BUTTON_BACK_DELAY.
     */
    private var mBackPressedTime: Long = 0L
    private var mToastExit: Toast? = null
    private val btnFinish: MaterialButton by bind(R.id.btn_finish)

    override fun afterCreateView() {
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // A second press within two seconds leaves the tutorial
                mToastExit?.let { toastExit ->
                    if (mBackPressedTime + SYSTEM_BUTTON_BACK_DELAY > System.currentTimeMillis()) {
                        toastExit.cancel()
                        with(findNavController()) {
                            currentDestination?.let {
                                // The action starts from the splash destination, so it fires only
                                // while nav_splash is current; otherwise the press is consumed and
                                // nothing happens.
                                if (it.id == R.id.nav_splash) {
                                    navigate(R.id.action_splashFragment_to_mainFragment)
                                }
                            }
                        }
                        return
                    } else {
                        toastExit.show()
                    }
                    // Reached only when the window was missed, so the window restarts from the
                    // latest prompt.
                    mBackPressedTime = System.currentTimeMillis()
                }
                // With no toast (before it is created below, or if the helper gives null), back
                // simply closes the activity.
                mToastExit ?: activity?.finish()
            }

        }

        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            onBackPressedCallback
        )

        mToastExit = context?.toast(R.string.Tutor_Finish)


        // Same guarded navigation as the double back press, without the prompt.
        btnFinish.setOnClickListener {
            with(findNavController()) {
                currentDestination?.let {
                    if (it.id == R.id.nav_splash) {
                        navigate(R.id.action_splashFragment_to_mainFragment)
                    }
                }
            }
        }
    }
}
