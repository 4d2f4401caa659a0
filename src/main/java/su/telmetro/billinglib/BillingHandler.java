/*
 * Passes every billing event callback unchanged to the handler given at construction. Subclasses
 * can therefore raise events on themselves and still reach the caller's handler.
 */
package su.telmetro.billinglib;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

public class BillingHandler extends BillingValue implements IBillingHandler {

    /**
     * There is no null check, so a null handler makes each callback throw NullPointerException.
     */
    private final IBillingHandler mEventHandler;

    BillingHandler(IBillingHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    @Override
    public void onProductPurchased(Purchase details) {
        mEventHandler.onProductPurchased(details);
    }

    @Override
    public void onPurchaseHistoryRestored() {
        mEventHandler.onPurchaseHistoryRestored();
    }

    @Override
    public void onBillingError(BillingResult billingError) {
        mEventHandler.onBillingError(billingError);
    }

    @Override
    public void onBillingFinished() {
        mEventHandler.onBillingFinished();
    }

    @Override
    public void onBillingInitialized() {
        mEventHandler.onBillingInitialized();
    }

}
