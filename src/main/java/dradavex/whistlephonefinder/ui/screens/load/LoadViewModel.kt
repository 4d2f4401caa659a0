/*
 * Holds the load screen's status in LiveData, starting at APP_OPEN_AD when no argument overrides
 * it. setScreenStatus assigns value directly, so it must be called on the main thread.
 */
package dradavex.whistlephonefinder.ui.screens.load

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dradavex.whistlephonefinder.ui.screens.load.model.LoadScreenStatus

class LoadViewModel : ViewModel() {

    private val _screenStatus = MutableLiveData<LoadScreenStatus>().apply { value = LoadScreenStatus.APP_OPEN_AD }
    val status: LiveData<LoadScreenStatus> = _screenStatus

    fun setScreenStatus(status: LoadScreenStatus) {
        _screenStatus.value = status
    }
}
