/*
 * Live service state: the object itself says whether the service runs, with separate live values
 * for the last error and the recording, paused and whistle flags.
 */
package dradavex.whistlephonefinder.application.setting

import androidx.lifecycle.MutableLiveData

import dradavex.whistlephonefinder.extensions.android.livedata.DifferenceMutableLiveData

/**
 * servise setting 
 *
 * @constructor Create empty Service setting
 */
class SettingService: MutableLiveData<Boolean>(false) {
    val error = MutableLiveData<Exception>()

    val recording = DifferenceMutableLiveData<Boolean>(false)
    val paused = DifferenceMutableLiveData<Boolean>(false)
    val whistle = MutableLiveData<Boolean>(false)

    fun get(): Boolean{
        // A null value counts as not running.
        return value == true
    }
}
