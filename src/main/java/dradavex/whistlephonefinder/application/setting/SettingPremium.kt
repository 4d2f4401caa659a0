/*
 * Holds the user's premium level as live data and tells whether it reaches a required level by
 * comparing their v values.
 */
package dradavex.whistlephonefinder.application.setting

import dradavex.whistlephonefinder.application.model.Premium
import dradavex.whistlephonefinder.extensions.android.livedata.DifferenceMutableLiveData

class SettingPremium(private var premium: Premium, default: Premium = Premium.NOT): DifferenceMutableLiveData<Premium>(default){

    fun isPremium(checkValue: Premium = premium): Boolean{
        // With no value set, the level counts as NOT.
        return value?.let { it.v >= checkValue.v } ?: (Premium.NOT.v >= checkValue.v)
    }
}
