/*
 * Runs the main screen, which starts and stops a recording service and lets the user change
 * vibration, flashlight, melody volume and sensitivity. State flows one way: LiveData in the view
 * model is observed in afterCreateView and drives the views, while user input goes back out
 * through contract interfaces cast from the host activity. The premium observer sets the screen
 * status, and the status observer then rebuilds the music and store buttons. Arc listeners and ad
 * visibility follow onStart and onStop, and the touch flag is shared between the sensitivity
 * observer and the arc callbacks.
 */
package dradavex.whistlephonefinder.ui.screens.main

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.application.config.SCREEN_STATUS
import dradavex.whistlephonefinder.application.model.Premium
import dradavex.whistlephonefinder.application.setting.SettingFlashlight
import dradavex.whistlephonefinder.application.setting.SettingMelody
import dradavex.whistlephonefinder.application.setting.SettingSensitivity
import dradavex.whistlephonefinder.application.setting.SettingVibration
import dradavex.whistlephonefinder.extensions.android.activity.AdContract
import dradavex.whistlephonefinder.extensions.android.activity.BaseActivity
import dradavex.whistlephonefinder.extensions.android.activity.navigate
import dradavex.whistlephonefinder.extensions.android.activity.toast
import dradavex.whistlephonefinder.extensions.android.fragment.BaseFragment
import dradavex.whistlephonefinder.service.WhistlingService
import dradavex.whistlephonefinder.ui.activity.main.MainActivity
import dradavex.whistlephonefinder.ui.activity.paywall.PaywallActivity
import dradavex.whistlephonefinder.ui.activity.selection.SelectionActivity
import dradavex.whistlephonefinder.ui.dialog.ExitDialog
import dradavex.whistlephonefinder.ui.screens.main.model.MainScreenStatus
import dradavex.whistlephonefinder.ui.screens.splash.SPLASH_TYPE_STEPS_NOT_SAVE
import dradavex.whistlephonefinder.ui.views.AbstractSeekArc
import dradavex.whistlephonefinder.ui.views.ButtonStart
import dradavex.whistlephonefinder.ui.views.SeekArcMusic
import dradavex.whistlephonefinder.ui.views.SeekArcSensitivity
import dradavex.whistlephonefinder.ui.views.SwitchFlashlight
import dradavex.whistlephonefinder.ui.views.SwitchVibration
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel
import su.telmetro.admoblib.widget.AdCloseView

/**
 * The fragment is its own click and arc listener, so one onClick sorts every tap by view id and
 * both arcs report to the same callbacks.
 */
class MainFragment : BaseFragment(R.layout.fragment_main),
    View.OnClickListener,
    AbstractSeekArc.OnSeekArcChangeListener {

    /**
     * Every observer in afterCreateView reads this view model, and the view switches are also read
     * from it directly in onStart and onClick.
     */
    private val mainViewModel by viewModel<MainViewModel>()
    /**
     * Shown on back press only when the user is not premium.
     */
    private val mExitDialog by inject<ExitDialog>()

    private val btnStart by bind<ButtonStart>(R.id.btn_start)
    /**
     * Nullable bindings may be absent from the layout, so each use below goes through a safe call.
     */
    private val viewVibrationSwitch by bindNullable<SwitchVibration>(R.id.ll_vibration)
    private val viewFlashlightSwitch by bindNullable<SwitchFlashlight>(R.id.ll_flashlight)
    private val saMusicChoose by bindNullable<SeekArcMusic>(R.id.sa_music)
    private val saSensitivityChoose by bindNullable<SeekArcSensitivity>(R.id.sa_sensitivity)
    // False while the sensitivity arc is updated from code, so the change is not sent back
    private var touch = true

    private val btnMusicChoose by bind<ImageButton>(R.id.btn_music_choose)
    private val btnStore by bind<ImageButton>(R.id.btn_store)

    private val adCloseView by bindNullable<AdCloseView>(R.id.ad_close_view)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The SCREEN_STATUS argument must be a MainScreenStatus when arguments exist, or the
            // cast throws. With no arguments the view model keeps its own status.
            mainViewModel.setScreenStatus(it.get(SCREEN_STATUS) as MainScreenStatus)
        }
    }

    override fun afterCreateView() {
        // Registered with the view lifecycle and created enabled, so while the view exists it
        // replaces the default back action. If there is no fragment manager, the activity simply
        // finishes.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    activity?.supportFragmentManager?.let { fragmentManager ->
                        if (mainViewModel.isPremium()) {
                            activity?.finish()
                        } else {
                            mExitDialog.show(fragmentManager, "mExitDialog")
                        }
                    } ?: activity?.finish()
                }
            }
        )

        btnStart.setOnClickListener(this)
        viewVibrationSwitch?.setOnClickListener(this)
        viewFlashlightSwitch?.setOnClickListener(this)
        findViewById<ImageButton>(R.id.btn_help).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btn_settings).setOnClickListener(this)

        // A MainActivity host shows its own paywall dialog. Any other BaseActivity opens
        // PaywallActivity instead, and other hosts do nothing.
        adCloseView?.setOnClickListener {
            (activity as? MainActivity)?.showPaywallDialog()
                ?: (activity as? BaseActivity)?.navigate<PaywallActivity>()
        }

        // The start button mirrors the service flag. The safe-mode toast appears only when the
        // flag turns true while switchSafePowerGet is also true.
        mainViewModel.service.observe(viewLifecycleOwner) {
            btnStart.toggle(it)
            if (it && mainViewModel.switchSafePowerGet()) {
                (activity as? BaseActivity)?.toast(R.string.Tutor_SafeMode_Text0)?.show()
            }
        }

        // True tints the start button. False resets it to its normal look.
        mainViewModel.whistle.observe(viewLifecycleOwner) {
            if (it) {
                btnStart.setColorRes(R.color.buttons)
            } else {
                btnStart.reset()
            }
        }

        // DEFAULT_VIBRATION and DEFAULT_FLASHLIGHT act only once. For example, DEFAULT_VIBRATION
        // highlights the vibration switch and then sets DEFAULT. That runs this observer again
        // through the else branch, which restores the normal music and store buttons.
        mainViewModel.status.observe(viewLifecycleOwner) { status ->
            when (status) {
                MainScreenStatus.DEFAULT_VIBRATION -> {
                    viewVibrationSwitch?.designate()
                    mainViewModel.setScreenStatus(MainScreenStatus.DEFAULT)
                }
                MainScreenStatus.DEFAULT_FLASHLIGHT -> {
                    viewFlashlightSwitch?.designate()
                    mainViewModel.setScreenStatus(MainScreenStatus.DEFAULT)
                }
                // In PRIVATE status the music button is hidden and the store button takes its
                // place, with the melody icon and the melody-selection action.
                MainScreenStatus.PRIVATE -> {
                    btnMusicChoose.visibility = View.GONE
                    btnStore.setImageResource(R.drawable.ic_melody)
                    btnStore.setOnClickListener {
                        (activity as? BaseActivity)?.let { baseActivity ->
                            baseActivity.navigate<SelectionActivity>(action = SelectionActivity.ACTION_MELODY)
                            baseActivity.toast(R.string.Settings_MelodyDescription).show()
                        }
                    }
                }
                else -> {
                    btnMusicChoose.visibility = View.VISIBLE
                    btnMusicChoose.setOnClickListener {
                        (activity as? BaseActivity)?.let { baseActivity ->
                            baseActivity.navigate<SelectionActivity>(action = SelectionActivity.ACTION_MELODY)
                            baseActivity.toast(R.string.Settings_MelodyDescription).show()
                        }
                    }
                    btnStore.setImageResource(R.drawable.ic_store)
                    btnStore.setOnClickListener {
                        // Navigating only from nav_main stops a second fast tap from firing this
                        // action from another destination, where Navigation would not find it and
                        // would throw.
                        findNavController().run {
                            if (currentDestination?.id == R.id.nav_main)
                                navigate(R.id.action_mainFragment_to_storeFragment)
                        }
                    }
                }
            }
        }

        // STEP2 switches to PRIVATE status and removes the ad. Any other value sets DEFAULT and
        // starts the banner, so every premium change also rewrites the screen status.
        mainViewModel.premium.observe(viewLifecycleOwner) { premium ->
            if (premium == Premium.STEP2) {
                mainViewModel.setScreenStatus(MainScreenStatus.PRIVATE)
                adCloseView?.let { (activity as? AdContract)?.destroyAd(it) }
            } else {
                mainViewModel.setScreenStatus(MainScreenStatus.DEFAULT)
                adCloseView?.let { (activity as? AdContract)?.initBanner(it) }
            }
        }

        // The lock icon is hidden once the vibration feature is premium and shown otherwise, each
        // time the switch value changes.
        mainViewModel.vibrationSwitch.observe(viewLifecycleOwner) {
            viewVibrationSwitch?.switch(it)
            viewVibrationSwitch?.ivBlockAdsChoose?.visibility = if (mainViewModel.isPremiumVibration()) View.GONE else View.VISIBLE
        }

        // Same pattern as vibration, using the flashlight premium check.
        mainViewModel.flashlightSwitch.observe(viewLifecycleOwner) {
            viewFlashlightSwitch?.switch(it)
            viewFlashlightSwitch?.ivBlockAdsChoose?.visibility = if (mainViewModel.isPremiumFlashlight()) View.GONE else View.VISIBLE
        }

        // Sets the music arc from the stored volume. onProgressChanged forwards only fromUser
        // changes, so this is not sent back as a new volume.
        mainViewModel.volume.observe(viewLifecycleOwner) { volume ->
            saMusicChoose?.progress = volume
        }

        mainViewModel.sensitivity.observe(viewLifecycleOwner) { sensitivity ->
            touch = false
            saSensitivityChoose?.progress = sensitivity
            touch = true
        }
    }

    override fun onStart() {
        super.onStart()
        // On start, the switches jump to the current values without animation. A null LiveData
        // value counts as off.
        viewVibrationSwitch?.switchFast(mainViewModel.vibrationSwitch.value == true)
        viewFlashlightSwitch?.switchFast(mainViewModel.flashlightSwitch.value == true)
        // Arc listeners are attached only between onStart and onStop, so progress changes while
        // stopped reach no contract.
        saMusicChoose?.onSeekArcChangeListener = this
        saSensitivityChoose?.onSeekArcChangeListener = this
        // Ad calls follow the lifecycle: restore in onStart, hide in onStop, destroy in onDestroy.
        adCloseView?.let {
            (activity as? AdContract)?.restoreAd(it)
        }
    }

    override fun onStop() {
        super.onStop()
        saMusicChoose?.onSeekArcChangeListener = null
        saSensitivityChoose?.onSeekArcChangeListener = null
        adCloseView?.let {
            (activity as? AdContract)?.hideAd(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        adCloseView?.let {
            (activity as? AdContract)?.destroyAd(it)
        }
    }

    /**
     * Several child ids lead to the same action, so a tap on any part of a switch toggles it.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_button_start, R.id.btn_start -> {
                toggleService()
            }
            R.id.btn_help -> {
                findNavController().run {
                    if (currentDestination?.id == R.id.nav_main)
                        // Opens the splash screen with SPLASH_TYPE_STEPS_NOT_SAVE under the
                        // SCREEN_STATUS key.
                        navigate(R.id.action_mainFragment_to_splashFragment, bundleOf(SCREEN_STATUS to SPLASH_TYPE_STEPS_NOT_SAVE))
                }
            }
            R.id.ll_vibration_choose,
            R.id.btn_vibration_choose,
            R.id.animationView_vibration_switch,
            R.id.iv_block_ads_vibration_choose,
            R.id.tv_vibration_choose -> {
                (activity as? SettingVibration.VibrationContract)?.toggleVibration()
                // The value is read right after the toggle, so the toast appears only if the
                // LiveData already holds true at that moment.
                if (mainViewModel.vibrationSwitch.value == true)
                    (activity as? MainActivity)?.toast(R.string.Settings_VibrationDescription)?.show()
            }
            R.id.ll_flashlight_choose,
            R.id.btn_flashlight_choose,
            R.id.animationView_flashlight_switch,
            R.id.iv_block_ads_flashlight_choose,
            R.id.tv_flashlight_choose -> {
                (activity as? SettingFlashlight.FlashlightContract)?.toggleFlashlight()
                // Same check as vibration: toast only if the flashlight value is true straight
                // after the toggle.
                if (mainViewModel.flashlightSwitch.value == true)
                    (activity as? MainActivity)?.toast(R.string.Settings_FlashlightDescription)?.show()
            }
            R.id.btn_settings -> {
                findNavController().run {
                    if (currentDestination?.id == R.id.nav_main)
                        navigate(R.id.action_mainFragment_to_settingsFragment)
                }
            }
        }
    }

    /**
     * Only user drags are forwarded. For sensitivity, touch must also be true, which blocks
     * updates made from code even if they arrive marked as from the user.
     */
    override fun onProgressChanged(seekArc: AbstractSeekArc, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            if (seekArc == saMusicChoose) {
                (activity as? SettingMelody.MelodyContract)?.setVolume(progress)
            } else if (seekArc == saSensitivityChoose && touch) {
                (activity as? SettingSensitivity.SensitivityContract)?.setSensitivity(progress)
            }
        }
    }

    /**
     * On release the arc jumps to sensitivityValue rather than staying where the finger stopped. The
     * guard keeps that jump from being reported as a user change.
     */
    override fun onStopTrackingTouch(seekArc: AbstractSeekArc) {
        if (seekArc == saSensitivityChoose) {
            touch = false
            // sensitivityValue comes from the view model, so the arc shows what the model holds,
            // not where the finger was lifted.
            saSensitivityChoose?.progress = mainViewModel.sensitivityValue
            touch = true
        }
    }

    /**
     * Left empty: nothing happens when a drag starts, but the listener interface requires this
     * method.
     */
    override fun onStartTrackingTouch(seekArc: AbstractSeekArc) {

    }

    private fun toggleService() {
        // A null service value counts as not running, so the first tap starts the service.
        if (mainViewModel.service.value == true)
            stopService()
        else
            startService()
    }

    /**
     * Starts the service only after RECORD_AUDIO is granted; a refusal shows the microphone toast
     * instead. The hard cast requires the host to be a BaseActivity.
     */
    private fun startService() {
        (activity as BaseActivity).requestPermission(Manifest.permission.RECORD_AUDIO) { granted ->
            if (granted) {
                try {
                    Intent(activity, WhistlingService::class.java).apply {
                        // This action tells the service to begin recording. The stop path sends
                        // ACTION_STOP_RECORDING_SERVICE through the same startService call.
                        action = WhistlingService.ACTION_START_RECORDING_SERVICE
                        activity?.startService(this)
                    }
                } catch (e: Exception) {
                }
            } else if (!granted) {
                (activity as BaseActivity).toast(R.string.permission_mic).show()
            }
        }
    }

    /**
     * Stopping also goes through startService. The service tells start from stop by the action.
     */
    private fun stopService() {
        // Stopping asks for no permission, so it works even if microphone access was revoked after
        // the start.
        Intent(activity, WhistlingService::class.java).apply {
            action = WhistlingService.ACTION_STOP_RECORDING_SERVICE
            activity?.startService(this)
        }
    }
}
