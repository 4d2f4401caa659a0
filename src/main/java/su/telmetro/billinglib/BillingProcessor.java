package su.telmetro.billinglib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.List;

import su.telmetro.billinglib.listeners.DefaultBillingClientStateListener;
import su.telmetro.billinglib.listeners.DefaultPurchasesUpdatedListener;
import su.telmetro.billinglib.listeners.DefaultSkuDetailsResponseListener;

public class BillingProcessor extends BillingHandler {

    /**
     * Construct BillingProcessor and specify your {@link IBillingHandler} instance to get notifications on billing details
     *
     * @param eventHandler events handler {@link IBillingHandler}
     */
    public BillingProcessor(IBillingHandler eventHandler) {
        super(eventHandler);
    }

    public static BillingProcessor newBillingProcessor(IBillingHandler eventHandler) {
        return new BillingProcessor(eventHandler);
    }

    /**
     * Must be called before startConnection or any query, because it creates the only client.
     * Calling it again replaces the client without ending the previous connection.
     */
    public BillingProcessor initialize(Context context) {
        setBillingClient(BillingClient
                .newBuilder(context)
                .setListener(new DefaultPurchasesUpdatedListener(this))
                .enablePendingPurchases()
                .build());
        return this;
    }

    /**
     * A default listener is bound to this processor before the client is built. Any other listener
     * type is passed through untouched and gets no back-reference.
     */
    public BillingProcessor initialize(Context context, PurchasesUpdatedListener listener) {
        if(listener instanceof DefaultPurchasesUpdatedListener){
            ((DefaultPurchasesUpdatedListener) listener).setBilling(this);
        }
        setBillingClient(BillingClient
                .newBuilder(context)
                .setListener(listener)
                .enablePendingPurchases()
                .build());
        return this;
    }

    public BillingProcessor startConnection() {
        super.startConnection(new DefaultBillingClientStateListener(this));
        return this;
    }

    /**
     * Rebinds a default listener to this processor even if it was created for another one, then
     * connects.
     */
    @Override
    public BillingProcessor startConnection(BillingClientStateListener listener) {
        if(listener instanceof DefaultBillingClientStateListener){
            ((DefaultBillingClientStateListener) listener).setBilling(this);
        }
        super.startConnection(listener);
        return this;
    }


    public BillingProcessor querySkuDetailsAsync(SkuDetailsParams params) {
        querySkuDetailsAsync(params, new DefaultSkuDetailsResponseListener(this));
        return this;
    }

    /**
     * Uses the params assembled from the stored SKU type and SKU list.
     */
    public BillingProcessor querySkuDetailsAsync() {
        querySkuDetailsAsync(new DefaultSkuDetailsResponseListener(this));
        return this;
    }

    /**
     * Call this method to initiate purchase procedure; a non-OK result is also reported through onBillingError
     *
     * @param activity activity that launches the purchase flow
     * @param params billing flow parameters
     * @return result of launching the billing flow
     */
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Every launch goes through this override, including the SkuDetails and SKU-string
        // overloads. Callers therefore get onBillingError for a failed launch and also the result
        // returned here.
        BillingResult br = super.launchBillingFlow(activity, params);
        if(br.getResponseCode() != BillingResponseCode.OK) onBillingError(br);
        return br;
    }


    //region Private Methods

    private static Intent getBindServiceIntent() {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        return serviceIntent;
    }

    /**
     * Call this method to verify if device supports in-app by hit the billing service directly
     *
     * @return true if device supports purchase in-app billing
     */
    public static boolean isIabServiceAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // Queries the Play Store billing bind intent without connecting. Any resolvable service
        // counts as available.
        List<ResolveInfo> list = packageManager.queryIntentServices(getBindServiceIntent(), 0);
        return list != null && list.size() > 0;
    }

    //endregion
}
