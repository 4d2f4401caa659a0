/*
 * Works out the paywall screen status from two inputs, the loaded product details and the billing
 * response code, and publishes it through one LiveData. Setting skuDetails switches between
 * LOADING and LOAD. Setting billingError maps the code to OK, back to LOAD or LOADING, or to
 * ERROR. Because billingError checks skuDetails, details should be set before a benign code
 * arrives, or the status falls back to LOADING. setScreenStatus overrides the status directly
 * until either setter runs again.
 */
package dradavex.whistlephonefinder.ui.activity.paywall

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import dradavex.whistlephonefinder.ui.activity.paywall.model.PaywallScreenStatus

class PaywallActivityViewModel : ViewModel() {

    private val _screenStatus = MutableLiveData<PaywallScreenStatus>().apply {
        value = PaywallScreenStatus.LOADING
    }
    val status: LiveData<PaywallScreenStatus> = _screenStatus

    /**
     * Whenever details change, any OK or ERROR status is replaced with LOAD, or with LOADING when
     * the details are null.
     */
    var skuDetails: SkuDetails? = null
        set(value) {
            field = value

            if (value == null) {
                _screenStatus.value = PaywallScreenStatus.LOADING
            } else {
                _screenStatus.value = PaywallScreenStatus.LOAD
            }
        }

    var billingError: Int? = null
        set(value) {
            when (value) {
                BillingClient.BillingResponseCode.OK -> {
                    field = null
                    _screenStatus.value = PaywallScreenStatus.OK
                }
                // These codes are treated as no error. The field is cleared, and the screen goes
                // back to LOAD if details exist. For example, USER_CANCELED with details loaded
                // gives LOAD, and billingError then reads null.
                null,
                BillingClient.BillingResponseCode.USER_CANCELED,
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    field = null

                    if (skuDetails == null) {
                        _screenStatus.value = PaywallScreenStatus.LOADING
                    } else {
                        _screenStatus.value = PaywallScreenStatus.LOAD
                    }
                }
                else -> {
                    // Only the codes that reach this branch are kept, so a reader of billingError
                    // sees only a failing code.
                    field = value
                    _screenStatus.value = PaywallScreenStatus.ERROR
                }
            }
        }

    fun setScreenStatus(status: PaywallScreenStatus) {
        _screenStatus.value = status
    }
}
