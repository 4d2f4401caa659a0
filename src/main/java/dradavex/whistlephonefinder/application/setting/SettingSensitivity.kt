/*
 * Stores detection sensitivity as a float live setting under "sensitivity", defaulting to 0.5.
 */
package dradavex.whistlephonefinder.application.setting

import dradavex.whistlephonefinder.extensions.android.livedata.FloatMutableLiveDataSetting

class SettingSensitivity(
    setting: SettingContract,
    defaultSens: Float = .5f,
    key: String = "sensitivity"
) : FloatMutableLiveDataSetting(setting, key, defaultSens) {

    interface SensitivityContract{
        fun setSensitivity(sensitivity: Float)
        fun setSensitivity(sensitivity: Int) {
            // Whole percentages are scaled, so 75 becomes 0.75f.
            setSensitivity(sensitivity / 100f)
        }
    }
}
