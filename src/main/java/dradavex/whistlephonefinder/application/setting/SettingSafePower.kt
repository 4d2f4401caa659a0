/*
 * Stores the safe-power switch as a boolean live setting under "safePower", off by default;
 * SafePowerContract names the toggle and explicit-set operations.
 */
package dradavex.whistlephonefinder.application.setting

import dradavex.whistlephonefinder.extensions.android.livedata.BooleanMutableLiveDataSetting

class SettingSafePower(
    setting: SettingContract,
    defaultSwitch: Boolean = false,
    key: String = "safePower"
) : BooleanMutableLiveDataSetting(setting, key, defaultSwitch) {

    interface SafePowerContract{
        fun toggleSafePower()
        fun switchSafePower(enabled: Boolean)
    }

}
