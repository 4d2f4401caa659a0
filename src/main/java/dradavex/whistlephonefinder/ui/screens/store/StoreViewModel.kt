/*
 * Holds the store screen's status as LiveData that starts at LOADING and is written three ways:
 * setScreenStatus sets it directly, assigning skuDetails picks LOADING for null or LOAD otherwise,
 * and assigning billingError maps a billing response code to a status. The billingError setter
 * reads skuDetails, so product details should be assigned before a cancelled or already-owned
 * result arrives if LOAD is to be shown. LiveData's setValue must be called on the main thread.
 */
package dradavex.whistlephonefinder.ui.screens.store

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import dradavex.whistlephonefinder.ui.screens.store.model.StoreScreenStatus
import dradavex.whistlephonefinder.ui.screens.store.model.StoreScreenStatus.*

class StoreViewModel : ViewModel() {
    private val _screenStatus = MutableLiveData<StoreScreenStatus>().apply {
        value = StoreScreenStatus.LOADING
    }
    val status: LiveData<StoreScreenStatus> = _screenStatus

    fun setScreenStatus(status: StoreScreenStatus) {
        _screenStatus.value = status
    }
    var skuDetails: SkuDetails? = null
        set(value) {
            field = value
            if (value == null)
                _screenStatus.value = LOADING
            else
                _screenStatus.value = LOAD

        }
    var billingError: Int? = null
        set(value) {
            when (value) {
                BillingClient.BillingResponseCode.OK -> {
                    field = null
                    _screenStatus.value = OK
                }
                BillingClient.BillingResponseCode.USER_CANCELED,
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, null -> {
                    field = null
                    if (skuDetails == null)
                        _screenStatus.value = LOADING
                    else
                        _screenStatus.value = LOAD

                }
                else -> {
                    // Only codes other than OK, USER_CANCELED and ITEM_ALREADY_OWNED are kept,
                    // with status ERROR; the other cases store null.
                    field = value
                    _screenStatus.value = ERROR
                }
            }
        }

}
