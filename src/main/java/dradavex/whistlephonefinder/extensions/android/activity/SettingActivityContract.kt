/*
 * Defines a mix-in for settings screens that routes flashlight, melody, vibration, volume,
 * sensitivity, theme and safe-power changes to a shared SettingsMutableViewModel, and applies the
 * change at once on the current Activity. Each premium-gated setter runs its body through
 * showPremiumAd twice at most. The first pass has no reward. If it declines, a rewarded ad is
 * offered and the body runs again with a reward flag that unlocks the item. Implementers are cast
 * to Activity, and to ComponentCallbacks for Koin lookups, so they must be both. The ExoPlayer
 * instance is kept in mExoPlayer between melody and volume changes.
 */
package dradavex.whistlephonefinder.extensions.android.activity

import android.app.Activity
import android.content.ComponentCallbacks

import com.google.android.exoplayer2.ExoPlayer

import dradavex.whistlephonefinder.R
import dradavex.whistlephonefinder.application.setting.SettingFlashlight
import dradavex.whistlephonefinder.application.setting.SettingMelody
import dradavex.whistlephonefinder.application.setting.SettingSafePower
import dradavex.whistlephonefinder.application.setting.SettingSensitivity
import dradavex.whistlephonefinder.application.setting.SettingTheme
import dradavex.whistlephonefinder.application.setting.SettingVibration
import dradavex.whistlephonefinder.extensions.android.viewmodel.SettingsMutableViewModel
import dradavex.whistlephonefinder.ui.activity.SafePowerActivity

import org.koin.android.ext.android.getKoin

/**
 * Every member has a default body, so an implementing Activity only needs to supply
 * settingViewModel and, if it plays melodies, a real mExoPlayer.
 */
interface SettingActivityContract : SettingFlashlight.FlashlightContract, SettingMelody.MelodyContract, SettingSafePower.SafePowerContract, SettingSensitivity.SensitivityContract, SettingTheme.ThemeContract, SettingVibration.VibrationContract {
    val settingViewModel: SettingsMutableViewModel
    /**
     * The default getter returns null and the default setter throws, so setMelody and setVolume
     * fail unless the implementer overrides this property with a backing field.
     */
    var mExoPlayer: ExoPlayer?
        get() = null
        set(_) { throw NotImplementedError() }

    /**
     * The four premium queries below pass straight through to the view model and do no gating of
     * their own.
     */
    override fun isPremiumFlashlight(item: SettingFlashlight.Item?): Boolean {
        return settingViewModel.isPremiumFlashlight(item)
    }

    override fun isPremiumFlashlight(name: String): Boolean {
        return settingViewModel.isPremiumFlashlight(name)
    }

    override fun isPremiumMelody(item: SettingMelody.Item?): Boolean {
        return settingViewModel.isPremiumMelody(item)
    }

    override fun isPremiumMelody(name: String): Boolean {
        return settingViewModel.isPremiumMelody(name)
    }

    override fun isPremiumVibration(item: SettingVibration.Item?): Boolean {
        return settingViewModel.isPremiumVibration(item)
    }

    override fun isPremiumVibration(name: String): Boolean {
        return settingViewModel.isPremiumVibration(name)
    }

    /**
     * On the first pass (it false), a locked item returns false so an ad is offered; on the
     * rewarded pass (it true), the item is unlocked first and then applied.
     */
    override fun setFlashlight(item: SettingFlashlight.Item) {
        showPremiumAd {
            if (!it && !settingViewModel.isPremiumFlashlight(item)) {
                return@showPremiumAd false
            }
            if (it) {
                settingViewModel.setPremiumFlashlight(item)
            }
            settingViewModel.setFlashlight(item)
            // The new flashlight choice is only shown when the switch is on; if that throws, the
            // switch is turned off and a camera-permission toast explains why.
            if (settingViewModel.switchFlashlightGet()) {
                try {
                    settingViewModel.flashlight(this as Activity)
                } catch (e: Exception) {
                    settingViewModel.switchFlashlight(false)
                    (this as Activity).toast(R.string.permission_camera)?.show()
                }
            }
            return@showPremiumAd true
        }
    }

    /**
     * Same flow as the item overload, keyed by name.
     */
    override fun setFlashlight(key: String) {
        showPremiumAd {
            if (!it && !settingViewModel.isPremiumFlashlight(key)) {
                return@showPremiumAd false
            }
            if (it) {
                settingViewModel.setPremiumFlashlight(key)
            }
            settingViewModel.setFlashlight(key)
            if (settingViewModel.switchFlashlightGet()) {
                try {
                    settingViewModel.flashlight(this as Activity)
                } catch (e: Exception) {
                    settingViewModel.switchFlashlight(false)
                    (this as Activity).toast(R.string.permission_camera)?.show()
                }
            }
            return@showPremiumAd true
        }
    }

    override fun switchFlashlight(item: Boolean) {
        showPremiumAd {
            // Turning the switch off never needs a reward, because item is false; only turning it
            // on while isPremiumFlashlight() is false falls through to the ad.
            if (item && !it && !settingViewModel.isPremiumFlashlight()) {
                return@showPremiumAd false
            }
            if (it) {
                settingViewModel.setPremiumFlashlight()
            }
            settingViewModel.switchFlashlight(item)
            if (settingViewModel.switchFlashlightGet()) {
                try {
                    settingViewModel.flashlight(this as Activity)
                } catch (e: Exception) {
                    settingViewModel.switchFlashlight(false)
                    (this as Activity).toast(R.string.permission_camera)?.show()
                }
            }
            return@showPremiumAd true
        }
    }

    override fun toggleFlashlight() {
        // Example: when the switch is on, this calls switchFlashlight(false), which applies
        // without any ad.
        switchFlashlight(!settingViewModel.switchFlashlightGet())
    }

    override fun setMelody(item: SettingMelody.Item) {
        showPremiumAd {
            if (!it && !settingViewModel.isPremiumMelody(item)) {
                return@showPremiumAd false
            }
            if (it) {
                settingViewModel.setPremiumMelody(item)
            }
            settingViewModel.setMelody(item)
            // Reuses the held player or fetches a new one from Koin, and stores whatever play
            // returns so the next call reuses it.
            mExoPlayer = settingViewModel.play(this as Activity, mExoPlayer ?: (this as ComponentCallbacks).getKoin().get())
            return@showPremiumAd true
        }
    }

    override fun setMelody(key: String) {
        showPremiumAd {
            if (!it && !settingViewModel.isPremiumMelody(key)) {
                return@showPremiumAd false
            }
            if (it) {
                settingViewModel.setPremiumMelody(key)
            }
            settingViewModel.setMelody(key)
            // Same flow as the item overload, keyed by name.
            mExoPlayer = settingViewModel.play(this as Activity, mExoPlayer ?: (this as ComponentCallbacks).getKoin().get())
            return@showPremiumAd true
        }
    }

    override fun setVibration(item: SettingVibration.Item) {
        showPremiumAd {
            if (!it && !settingViewModel.isPremiumVibration(item)) {
                return@showPremiumAd false
            }
            if (it) {
                settingViewModel.setPremiumVibration(item)
            }
            settingViewModel.setVibration(item)
            // A failing vibration preview turns the vibration switch off and shows the generic
            // not_set toast, not a permission message.
            if (settingViewModel.switchVibrationGet()) {
                try {
                    settingViewModel.vibration(this as Activity)
                } catch (e: Exception) {
                    settingViewModel.switchVibration(false)
                    (this as Activity).toast(R.string.not_set)?.show()
                }
            }
            return@showPremiumAd true
        }
    }

    /**
     * Same flow as the item overload, keyed by name.
     */
    override fun setVibration(key: String) {
        showPremiumAd {
            if (!it && !settingViewModel.isPremiumVibration(key)) {
                return@showPremiumAd false
            }
            if (it) {
                settingViewModel.setPremiumVibration(key)
            }
            settingViewModel.setVibration(key)
            if (settingViewModel.switchVibrationGet()) {
                try {
                    settingViewModel.vibration(this as Activity)
                } catch (e: Exception) {
                    settingViewModel.switchVibration(false)
                    (this as Activity).toast(R.string.not_set)?.show()
                }
            }
            return@showPremiumAd true
        }
    }

    /**
     * Volume has no premium gate; it saves the level and replays the melody so the new loudness is
     * heard at once.
     */
    override fun setVolume(volume: Float) {
        settingViewModel.setVolume(volume)
        mExoPlayer = settingViewModel.play(this as Activity, mExoPlayer ?: (this as ComponentCallbacks).getKoin().get())
    }

    override fun switchVibration(item: Boolean) {
        showPremiumAd {
            // As with the flashlight, only enabling while locked needs a reward; disabling always
            // passes the first pass.
            if (item && !it && !settingViewModel.isPremiumVibration()) {
                return@showPremiumAd false
            }
            if (it) {
                settingViewModel.setPremiumVibration()
            }
            settingViewModel.switchVibration(item)
            if (settingViewModel.switchVibrationGet()) {
                try {
                    settingViewModel.vibration(this as Activity)
                } catch (e: Exception) {
                    settingViewModel.switchVibration(false)
                    (this as Activity).toast(R.string.not_set)?.show()
                }
            }
            return@showPremiumAd true
        }
    }

    override fun toggleVibration() {
        switchVibration(!settingViewModel.switchVibrationGet())
    }

    override fun setSensitivity(sensitivity: Float) {
        settingViewModel.setSensitivity(sensitivity)
    }

    override fun setTheme(item: SettingTheme.Item) {
        settingViewModel.setTheme(item)
    }

    override fun setTheme(key: String) {
        settingViewModel.setTheme(key)
    }

    /**
     * Enabling is saved directly, while disabling does not change the setting here; it only opens
     * SafePowerActivity.
     */
    override fun switchSafePower(enabled: Boolean) {
        if (enabled) {
            settingViewModel.switchSafePower(true)
        } else {
            (this as Activity).navigate<SafePowerActivity>()
        }
    }

    override fun toggleSafePower() {
        switchSafePower(!settingViewModel.switchSafePowerGet())
    }

    // The callback gets whether a reward was earned; if it declines to run without one, a rewarded ad is offered.
    fun showPremiumAd(callback: (Boolean) -> Boolean) {
        // A callback that returns true on the first pass finishes the change with no ad shown.
        if (!callback.invoke(false)) {
            (this as? AdContract)?.showRewardedAd { state, error ->
                if (state) {
                    // After a reward, a false result from the second pass means the change could
                    // not be applied, so not_set is shown.
                    if (!callback.invoke(true)) {
                        (this as Activity).toast(R.string.not_set)?.show()
                    }
                }
                else if (!state) {
                    // An error with code 3 shows nothing, code 100 shows adv_no_loaded, and any
                    // other code shows connecting_error.
                    if (error != null && error.code != 3) (this as Activity).toast(if (error.code == 100) R.string.adv_no_loaded else R.string.connecting_error )?.show()
                    // A failure with no error object falls back to the not_set toast.
                    error ?: (this as Activity).toast(R.string.not_set)?.let {
                        it.show()
                    }
                }
            } ?: kotlin.run { (this as Activity).toast(R.string.not_set)?.let { it.show() } }
        }
    }
}
