package su.telmetro.billinglib.listeners;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import su.telmetro.billinglib.BillingProcessor;

/**
 * Forwards billing client connection state to a BillingProcessor.
 */
public class DefaultBillingClientStateListener implements BillingClientStateListener {
  private BillingProcessor mBillingProcessor;

  /**
   * @param billing BillingProcessor to notify
   */
  public DefaultBillingClientStateListener(BillingProcessor billing) {
    this.mBillingProcessor = billing;
  }

  /**
   * @param billing BillingProcessor to notify
   */
  public void setBilling(BillingProcessor billing) {
    this.mBillingProcessor = billing;
  }

  /**
   * SKU details are queried before onBillingFinished is signalled; initialization completes later,
   * in the SKU details listener.
   */
  @Override
  public void onBillingSetupFinished(BillingResult billingResult) {
    if (billingResult.getResponseCode() ==
            BillingClient.BillingResponseCode.OK) {
      mBillingProcessor.querySkuDetailsAsync();
      mBillingProcessor.onBillingFinished();
    } else {
      mBillingProcessor.onBillingError(billingResult);
    }
  }

  @Override
  public void onBillingServiceDisconnected() {
    // The disconnect callback carries no BillingResult, so one is built with SERVICE_DISCONNECTED
    // to route the loss through the same error path.
    mBillingProcessor.onBillingError(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).setDebugMessage("Billing Service Disconnected").build());
  }
}
