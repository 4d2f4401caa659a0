package su.telmetro.billinglib.listeners;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import su.telmetro.billinglib.BillingProcessor;

/**
 * Forwards purchase updates to a BillingProcessor.
 */
public class DefaultPurchasesUpdatedListener implements PurchasesUpdatedListener {
  private BillingProcessor mBillingProcessor = null;

  DefaultPurchasesUpdatedListener() {

  }

  /**
   * @param billing BillingProcessor to notify
   */
  public DefaultPurchasesUpdatedListener(BillingProcessor billing) {
    this.mBillingProcessor = billing;
  }

  /**
   * @param billing BillingProcessor to notify
   */
  public void setBilling(BillingProcessor billing) {
    this.mBillingProcessor = billing;
  }

  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    // An OK result with a null list is treated as an error, so callers never iterate a missing
    // list.
    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
      for (Purchase purchase : purchases) {
        handlePurchase(purchase);
      }
    } else {
      mBillingProcessor.onBillingError(billingResult);
    }
  }

  /**
   * Handles the purchase. Unacknowledged purchases are acknowledged first and
   * reported once the acknowledgement succeeds.
   *
   * @param purchase Purchase to be handled
   */
  private void handlePurchase(Purchase purchase) {
    // Starts true so purchases that are pending, or already acknowledged, are reported at once.
    boolean purchased = true;
    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
      if (!purchase.isAcknowledged()) {
        // Unacknowledged purchased items are reported by the acknowledge listener instead, which
        // keeps each purchase from being reported twice.
        purchased = false;
        mBillingProcessor.acknowledgePurchase(purchase, new DefaultAcknowledgePurchaseResponseListener(mBillingProcessor, purchase));
      }
    }
    if (purchased) {
      mBillingProcessor.onProductPurchased(purchase);
    }
  }
}
