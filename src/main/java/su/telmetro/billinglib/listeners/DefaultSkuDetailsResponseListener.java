/*
 * Receives the result of a SKU details query and fills the BillingProcessor's details map with one
 * entry per returned SKU, keyed by its SKU string, then calls onBillingInitialized; a non-OK
 * result goes to onBillingError instead.
 */
package su.telmetro.billinglib.listeners;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

import su.telmetro.billinglib.BillingProcessor;

/**
 * Stores queried SKU details in a BillingProcessor.
 */
public class DefaultSkuDetailsResponseListener implements SkuDetailsResponseListener {
  private BillingProcessor mBillingProcessor;

  /**
   * @param billing BillingProcessor to notify
   */
  public DefaultSkuDetailsResponseListener(BillingProcessor billing) {
    this.mBillingProcessor = billing;
  }

  /**
   * @param billing BillingProcessor to notify
   */
  public void setBilling(BillingProcessor billing) {
    this.mBillingProcessor = billing;
  }

  @Override
  public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
      // Entries are stored before onBillingInitialized runs, so the map is already filled when
      // that call happens; an empty list still leads to onBillingInitialized.
      for (SkuDetails skuDetails : skuDetailsList) {
        mBillingProcessor.putSkuDetailsMap(skuDetails.getSku(), skuDetails);
      }
      mBillingProcessor.onBillingInitialized();
    } else {
      mBillingProcessor.onBillingError(billingResult);
    }
  }
}
