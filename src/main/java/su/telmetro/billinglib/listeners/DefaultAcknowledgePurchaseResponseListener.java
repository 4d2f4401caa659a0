/*
 * Reports the outcome of acknowledging one purchase to a BillingHandler: on an OK result the
 * stored purchase goes to onProductPurchased, and on any other code the BillingResult goes to
 * onBillingError. The purchase is fixed at construction, while setBilling can replace the handler
 * before the callback arrives.
 */
package su.telmetro.billinglib.listeners;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import su.telmetro.billinglib.BillingHandler;

public class DefaultAcknowledgePurchaseResponseListener implements AcknowledgePurchaseResponseListener {
  private final Purchase mPurchase;
  private BillingHandler mBillingHandler;

  public DefaultAcknowledgePurchaseResponseListener(BillingHandler billing, Purchase purchase) {
    mBillingHandler = billing;
    mPurchase = purchase;
  }

  public void setBilling(BillingHandler billing) {
    mBillingHandler = billing;
  }

  @Override
  public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
      mBillingHandler.onProductPurchased(mPurchase);
    } else {
      mBillingHandler.onBillingError(billingResult);
    }
  }
}
