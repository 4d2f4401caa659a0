/*
 * Wraps a single Play Billing client and forwards connection, purchase query, SKU detail lookup,
 * acknowledgement and purchase-flow calls to it. A subclass must supply the client through
 * setBillingClient first. Until then, every forwarding method except endConnection and
 * isInitialized dereferences a null field and throws NullPointerException. The convenience
 * overloads each reduce to one call: acknowledgements go from purchase to token to params, and
 * purchase flows go from SkuDetails to BillingFlowParams.
 */
package su.telmetro.billinglib;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public class BillingBase {

    /**
     * Stays null until a subclass calls setBillingClient; isInitialized checks only this field,
     * not whether the connection has finished.
     */
    private BillingClient mBillingClient = null;

    /**
     * Replaces any earlier client without ending its connection, and returns this so calls can be
     * chained.
     */
    protected BillingBase setBillingClient(BillingClient billingClient) {
        mBillingClient = billingClient;
        return this;
    }

    public BillingBase startConnection(BillingClientStateListener listener) {
        mBillingClient.startConnection(listener);
        return this;
    }

    /**
     * Unlike the other forwarders, this does nothing instead of throwing when no client has been
     * set.
     */
    public void endConnection() {
        if (isInitialized()) {
            mBillingClient.endConnection();
        }
    }

    public boolean isInitialized(){
        return mBillingClient !=null;
    }

    public Purchase.PurchasesResult queryPurchases(@BillingClient.SkuType String skuType) {
        return mBillingClient.queryPurchases(skuType);
    }

    public List<Purchase> queryPurchasesList(@BillingClient.SkuType String skuType) {
        return queryPurchases(skuType).getPurchasesList();
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        mBillingClient.querySkuDetailsAsync(params, listener);
    }

    public void acknowledgePurchase(Purchase purchase, AcknowledgePurchaseResponseListener listener) {
        acknowledgePurchase(purchase.getPurchaseToken(), listener);
    }

    /**
     * Wraps the token alone in AcknowledgePurchaseParams, then hands off to the params overload.
     */
    public void acknowledgePurchase(String purchaseToken, AcknowledgePurchaseResponseListener listener) {

        acknowledgePurchase(AcknowledgePurchaseParams
                .newBuilder()
                .setPurchaseToken(purchaseToken)
                .build(), listener);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        mBillingClient.acknowledgePurchase(params, listener);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return mBillingClient.launchBillingFlow(activity, params);
    }

    public BillingResult launchBillingFlow(Activity activity, SkuDetails skuDetails) {
        return launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }
}
