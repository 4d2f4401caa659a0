/*
 * Keeps the splash flow's list of fragment classes and the tutorial step index, both exposed
 * read-only as LiveData. The step is read from settings on creation and written back through the
 * delegated SettingContract on each change. Assigning type swaps the screen list and decides
 * whether later step changes are stored.
 */
package dradavex.whistlephonefinder.ui.screens.splash

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import dradavex.whistlephonefinder.application.setting.SettingContract
import dradavex.whistlephonefinder.ui.screens.TutorStep0Fragment
import dradavex.whistlephonefinder.ui.screens.TutorStep1Fragment
import dradavex.whistlephonefinder.ui.screens.TutorStep2Fragment
import dradavex.whistlephonefinder.ui.screens.load.LoadFragment

class SplashViewModel(val setting: SettingContract) : ViewModel(),
    SettingContract by setting {

    private val loadScreens = listOf<Class<out Fragment>>(
        LoadFragment::class.java,
    )

    private val stepsScreens = listOf<Class<out Fragment>>(
        TutorStep0Fragment::class.java,
        TutorStep1Fragment::class.java,
        TutorStep2Fragment::class.java
    )

    /**
     * Cleared only by the SPLASH_TYPE_STEPS_NOT_SAVE branch; it is declared before _step, so it is
     * already true when the restored value is set.
     */
    private var stepSave = true

    // Stores every changed step value in the settings while stepSave is on
    private val _step = object : MutableLiveData<Int>() {
        override fun setValue(value: Int?) {
            // A repeated value is dropped: setting 2 while step is 2 neither notifies observers
            // nor writes settings.
            if (getValue() == null || value != getValue()) {
                super.setValue(value)
                if (stepSave)
                    set(KEY, value.toString())
            }
        }

        override fun postValue(value: Int?) {
            if (getValue() == null || value != getValue()) {
                super.postValue(value)
                if (stepSave)
                    set(KEY, value.toString())
            }
        }
    }.apply {
        get(KEY, "0")?.let {
            // This goes through the overridden setValue, so the restored value is written back
            // once; with nothing stored, the default "0" gives step 0.
            value = it.toInt()
        }
    }
    val step: LiveData<Int> = _step

    private val _screens = MutableLiveData<List<Class<out Fragment>>>().apply {
        value = loadScreens
    }
    val screens: LiveData<List<Class<out Fragment>>> = _screens

    fun step(position: Int) {
        _step.value = position
    }

    var type = SPLASH_TYPE_LOAD
        set(value) {
            field = value
            // Every type except SPLASH_TYPE_STEPS_NOT_SAVE turns saving back on, so progress
            // written after that type resumes once the type changes.
            stepSave = true
            when (value) {
                SPLASH_TYPE_LOAD -> _screens.value = loadScreens
                SPLASH_TYPE_STEPS -> _screens.value = stepsScreens
                SPLASH_TYPE_STEPS_NOT_SAVE -> {
                    stepSave = false
                    // Saving is already off here, so this reset leaves the stored step untouched.
                    _step.value = 0
                    _screens.value = stepsScreens
                }
                SPLASH_TYPE_NULL -> _screens.value = listOf()

            }
        }

    companion object {
        const val KEY = "string"
    }
}
