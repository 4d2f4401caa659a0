/*
 * Adds write operations to SettingsViewModel. Each setter forwards to one of the setting objects
 * passed up to the superclass. The toggle methods read a switch through its getter, invert it,
 * store it and return the new value. The premium methods return the Boolean results that the
 * settings produce, and release stops melody, vibration and flashlight together, each
 * independently of the others.
 */
package dradavex.whistlephonefinder.extensions.android.viewmodel

import android.content.Context

import com.google.android.exoplayer2.ExoPlayer

import dradavex.whistlephonefinder.application.model.Premium
import dradavex.whistlephonefinder.application.setting.SettingFlashlight
import dradavex.whistlephonefinder.application.setting.SettingMelody
import dradavex.whistlephonefinder.application.setting.SettingPremium
import dradavex.whistlephonefinder.application.setting.SettingSafePower
import dradavex.whistlephonefinder.application.setting.SettingSensitivity
import dradavex.whistlephonefinder.application.setting.SettingService
import dradavex.whistlephonefinder.application.setting.SettingTheme
import dradavex.whistlephonefinder.application.setting.SettingVibration

open class SettingsMutableViewModel
constructor(
    settingFlashlight: SettingFlashlight,
    settingMelody: SettingMelody,
    settingSafePower: SettingSafePower,
    settingSensitivity: SettingSensitivity,
    settingTheme: SettingTheme,
    settingVibration: SettingVibration,
    settingService: SettingService,
    settingPremium: SettingPremium
): SettingsViewModel(
    settingFlashlight,
    settingMelody,
    settingSafePower,
    settingSensitivity,
    settingTheme,
    settingVibration,
    settingService,
    settingPremium
)
{
    // Read once from settingSensitivity at construction, and setSensitivity does not update it: a
    // starting 0.5f stays 0.5f after setSensitivity(0.8f) until a caller assigns this property.
    var currentSensitivityValue: Float = settingSensitivity.get()


    // Stores the value first, then reads isPremium() back, so the result is what settingPremium
    // derives from the stored value rather than the argument itself.
    fun setPremium(premium: Premium): Boolean
    {
        settingPremium.setValue(premium)
        return settingPremium.isPremium()
    }

    fun flashlight(context: Context) = settingFlashlight.flashlight(context)

    fun switchFlashlight(enabled: Boolean){ settingFlashlight.switch.setValue(enabled) }

    // Example: a stored false is read through switchFlashlightGet(), inverted to true, written by
    // switchFlashlight and returned as true.
    fun toggleFlashlight(): Boolean
    {
        val enabled = !switchFlashlightGet()
        switchFlashlight(enabled)
        return enabled
    }

    fun setFlashlight(item: SettingFlashlight.Item) = settingFlashlight.setValue(item)

    fun setFlashlight(key: String) = settingFlashlight.setValue(key)

    // A null item, which is the default, falls through the Elvis operator to the no-argument
    // setPremium(); the melody and vibration variants below work the same way.
    fun setPremiumFlashlight(item: SettingFlashlight.Item? = null) : Boolean = item?.let{settingFlashlight.setPremium(item)} ?: settingFlashlight.setPremium()

    fun setPremiumFlashlight(name: String): Boolean = settingFlashlight.setPremium(name)


    fun setVolume(volume: Float) = settingMelody.volume.setValue(volume)

    fun setMelody(item: SettingMelody.Item) = settingMelody.setValue(item)

    fun setMelody(key: String) = settingMelody.setValue(key)

    fun setPremiumMelody(item: SettingMelody.Item? = null) : Boolean = item?.let{settingMelody.setPremium(item)} ?: settingMelody.setPremium()

    fun setPremiumMelody(name: String): Boolean = settingMelody.setPremium(name)

    fun switchSafePower(enabled: Boolean) = settingSafePower.setValue(enabled)

    fun toggleSafePower(): Boolean
    {
        val enabled = !switchSafePowerGet()
        switchSafePower(enabled)
        return enabled
    }

    fun setSensitivity(sensitivity: Float) = settingSensitivity.setValue(sensitivity)

    fun setTheme(item: SettingTheme.Item) = settingTheme.setValue(item)

    fun setTheme(key: String) = settingTheme.setValue(key)

    fun vibration(context: Context) = settingVibration.vibration(context)

    fun switchVibration(enabled: Boolean) = settingVibration.switch.setValue(enabled)

    fun toggleVibration(): Boolean
    {
        val enabled = !switchVibrationGet()
        switchVibration(enabled)
        return enabled
    }

    fun setVibration(item: SettingVibration.Item) = settingVibration.setValue(item)

    fun setVibration(key: String) = settingVibration.setValue(key)

    fun setPremiumVibration(item: SettingVibration.Item? = null) : Boolean = item?.let{settingVibration.setPremium(item)} ?: settingVibration.setPremium()

    fun setPremiumVibration(name: String): Boolean = settingVibration.setPremium(name)

    fun play(context: Context, exoPlayer: ExoPlayer) = settingMelody.play(context, exoPlayer)

    // Stops all three outputs, and each cancel has its own try so an exception in one does not
    // skip the rest.
    fun release(context: Context, exoPlayer: ExoPlayer? = null)
    {
        // A melody failure is swallowed with no state change; exoPlayer may be null, which is the
        // default, and is passed on as is.
        try {settingMelody.cancel(exoPlayer)}catch(_:Exception){}
        // When cancelling vibration or flashlight throws, that feature's switch is stored as false
        // instead.
        try {settingVibration.cancel()}catch(_:Exception){
            switchVibration(false)
        }
        try {settingFlashlight.cancel(context)}catch(_:Exception){
            switchFlashlight(false)
        }
    }
}
