/*
 * Holds the main screen's display state as LiveData, starting at DEFAULT. It also exposes the
 * whistle, recording and paused streams from the inherited settingService. The status changes only
 * through setScreenStatus.
 */
package dradavex.whistlephonefinder.ui.screens.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import dradavex.whistlephonefinder.application.setting.SettingFlashlight
import dradavex.whistlephonefinder.application.setting.SettingMelody
import dradavex.whistlephonefinder.application.setting.SettingPremium
import dradavex.whistlephonefinder.application.setting.SettingSafePower
import dradavex.whistlephonefinder.application.setting.SettingSensitivity
import dradavex.whistlephonefinder.application.setting.SettingService
import dradavex.whistlephonefinder.application.setting.SettingTheme
import dradavex.whistlephonefinder.application.setting.SettingVibration
import dradavex.whistlephonefinder.extensions.android.viewmodel.SettingsViewModel
import dradavex.whistlephonefinder.ui.screens.main.model.MainScreenStatus

/**
 * The constructor arguments are only forwarded to the base view model and are not stored here. The
 * members below therefore reach settingService through the base class.
 */
class MainViewModel(
    settingFlashlight: SettingFlashlight, settingMelody: SettingMelody, settingSafePower: SettingSafePower,
    settingSensitivity: SettingSensitivity, settingTheme: SettingTheme, settingVibration: SettingVibration,
    settingService: SettingService, settingPremium: SettingPremium
): SettingsViewModel(
    settingFlashlight, settingMelody, settingSafePower, settingSensitivity, settingTheme,
    settingVibration, settingService, settingPremium
) {

    private val _screenStatus = MutableLiveData<MainScreenStatus>()

    /**
     * A read-only view of _screenStatus, so observers cannot change the state.
     */
    val status: LiveData<MainScreenStatus>
        get() = _screenStatus

    val whistle: LiveData<Boolean>
        get() = settingService.whistle

    init {
        // Seeding DEFAULT gives an observer a value as soon as it subscribes.
        _screenStatus.value = MainScreenStatus.DEFAULT
    }

    /**
     * Assigns value directly, so this must be called on the main thread. Setting an unchanged
     * status still notifies observers.
     */
    fun setScreenStatus(status: MainScreenStatus) {
        _screenStatus.value = status
    }

    fun isRecording(): LiveData<Boolean> = settingService.recording

    fun isPaused(): LiveData<Boolean> = settingService.paused

}
