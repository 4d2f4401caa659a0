/*
 * Holds the main screen's billing state, meaning the product offered for sale and the last billing
 * response code, in LiveData that starts out null. It also forwards the error, recording and
 * paused LiveData of SettingService. Those three getters read settingService on each access and
 * add no state of their own.
 */
package dradavex.whistlephonefinder.ui.activity.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.billingclient.api.SkuDetails
import dradavex.whistlephonefinder.application.setting.SettingService

class MainActivityViewModel(private val settingService: SettingService) : ViewModel() {

    /**
     * Setting null inside apply gives the LiveData a value, so observers that attach before
     * setSkuDetails is called receive null.
     */
    private val _contentForSale = MutableLiveData<SkuDetails>().apply {
        value = null
    }
    val contentForSale: LiveData<SkuDetails> = _contentForSale

    private val _billingError = MutableLiveData<Int>().apply {
        value = null
    }
    val billingError: LiveData<Int> = _billingError

    val error: LiveData<Exception>
    get() {
        return settingService.error
    }

    val isRecording: LiveData<Boolean> get() = settingService.recording

    val isPaused: LiveData<Boolean> get() = settingService.paused

    fun setSkuDetails(skuDetails: SkuDetails) {
        _contentForSale.value = skuDetails
    }

    /**
     * A null argument clears the error, and any Int value is published as it is.
     */
    fun setBillingResult(billingResult: Int?) {
        _billingError.value = billingResult
    }
}
