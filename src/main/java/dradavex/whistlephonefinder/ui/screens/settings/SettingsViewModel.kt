/*
 * Holds the settings screen's display state as LiveData, starting at DEFAULT, on top of the shared
 * settings view model. SettingsFragment renders status.items and switches the status from the
 * premium stream.
 */
package dradavex.whistlephonefinder.ui.screens.settings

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
import dradavex.whistlephonefinder.ui.screens.settings.model.SettingsScreenStatus

/**
 * This class shares its simple name with its base class, so the base must be written with its full
 * package path.
 */
class SettingsViewModel(
    settingFlashlight: SettingFlashlight, settingMelody: SettingMelody, settingSafePower: SettingSafePower,
    settingSensitivity: SettingSensitivity, settingTheme: SettingTheme, settingVibration: SettingVibration,
    settingService: SettingService, settingPremium: SettingPremium
): dradavex.whistlephonefinder.extensions.android.viewmodel.SettingsViewModel(
    settingFlashlight, settingMelody, settingSafePower, settingSensitivity, settingTheme,
    settingVibration, settingService, settingPremium
) {

    private val _screenStatus = MutableLiveData<SettingsScreenStatus>()

    val status: LiveData<SettingsScreenStatus>
        get() = _screenStatus

    init {
        // DEFAULT gives the fragment's status observer something to render before any argument or
        // premium update arrives.
        _screenStatus.value = SettingsScreenStatus.DEFAULT
    }

    /**
     * Uses setValue, so calls must come from the main thread. Every call reaches observers, even
     * with an unchanged status.
     */
    fun setScreenStatus(status: SettingsScreenStatus) {
        _screenStatus.value = status
    }

}
