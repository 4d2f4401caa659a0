/*
 * A read-only view model that shows the app's settings to the UI as LiveData. Each setting object
 * is itself a LiveData of its current item, and some also carry nested LiveData such as an on/off
 * switch or a volume. So the properties here just return those objects for observing. The
 * get-style methods read the current value directly without observing, and the isPremium overloads
 * pass premium checks through to the matching setting.
 */
package dradavex.whistlephonefinder.extensions.android.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import dradavex.whistlephonefinder.application.model.Premium
import dradavex.whistlephonefinder.application.setting.SettingFlashlight
import dradavex.whistlephonefinder.application.setting.SettingMelody
import dradavex.whistlephonefinder.application.setting.SettingPremium
import dradavex.whistlephonefinder.application.setting.SettingSafePower
import dradavex.whistlephonefinder.application.setting.SettingSensitivity
import dradavex.whistlephonefinder.application.setting.SettingService
import dradavex.whistlephonefinder.application.setting.SettingTheme
import dradavex.whistlephonefinder.application.setting.SettingVibration

/**
 * The setting objects are protected so that subclasses can reach and change the same instances
 * this class exposes.
 */
abstract class SettingsViewModel(
        protected val settingFlashlight: SettingFlashlight,
        protected val settingMelody: SettingMelody,
        protected val settingSafePower: SettingSafePower,
        protected val settingSensitivity: SettingSensitivity,
        protected val settingTheme: SettingTheme,
        protected val settingVibration: SettingVibration,
        protected val settingService: SettingService,
        protected val settingPremium: SettingPremium
) : ViewModel() {

    /**
     * Each getter returns the setting object itself and not a copy, so observers subscribe to the
     * same source that the setting updates.
     */
    val theme: LiveData<SettingTheme.Item> get() = settingTheme

    val vibration: LiveData<SettingVibration.Item> get() = settingVibration
    /**
     * The on/off switch is a separate LiveData from the selected item, so toggling it does not
     * change the chosen item.
     */
    val vibrationSwitch: LiveData<Boolean> get() = settingVibration.switch
    val flashlight: LiveData<SettingFlashlight.Item> get() = settingFlashlight
    val flashlightSwitch: LiveData<Boolean> get() = settingFlashlight.switch
    val safePower: LiveData<Boolean> get() = settingSafePower
    val melody: LiveData<SettingMelody.Item> get() = settingMelody
    val volume: LiveData<Float> get() = settingMelody.volume
    val sensitivity: LiveData<Float> get() = settingSensitivity
    val service: LiveData<Boolean> get() = settingService
    val premium: LiveData<Premium> get() = settingPremium

    /**
     * These read the switch's current value at call time, for callers that need a one-off answer
     * rather than a subscription.
     */
    fun switchFlashlightGet() = settingFlashlight.switch.get()
    fun switchVibrationGet() = settingVibration.switch.get()
    fun switchSafePowerGet(): Boolean = settingSafePower.get()
    /**
     * Plain current value of the sensitivity, unlike sensitivity, which is the observable.
     */
    val sensitivityValue: Float get() = settingSensitivity.get()
    /**
     * With an item, that item is checked; calling with no argument (item null) falls through to
     * the setting's no-argument check.
     */
    fun isPremiumMelody(item: SettingMelody.Item? = null) = item?.let { settingMelody.isPremium(it) } ?: settingMelody.isPremium()
    fun isPremiumMelody(name: String) = settingMelody.isPremium(name)
    fun isPremiumFlashlight(item: SettingFlashlight.Item? = null) = item?.let { settingFlashlight.isPremium(it) } ?: settingFlashlight.isPremium()
    fun isPremiumFlashlight(name: String) = settingFlashlight.isPremium(name)
    fun isPremiumVibration(item: SettingVibration.Item? = null) = item?.let { settingVibration.isPremium(it) } ?: settingVibration.isPremium()
    fun isPremiumVibration(name: String) = settingVibration.isPremium(name)
    fun isPremium(premium: Premium? = null) = premium?.let { settingPremium.isPremium(it) } ?: settingPremium.isPremium()
}
