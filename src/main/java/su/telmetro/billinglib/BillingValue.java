/*
 * Adds cached billing state to the base wrapper: SkuDetails keyed by SKU id, a list of SKU ids to
 * query, and a SKU type that defaults to INAPP. getParamsBuilder turns the list and type into
 * SkuDetailsParams, which the no-argument query overloads use. launchBillingFlow by SKU id reads
 * from the map, so the map must be filled before a purchase starts. The set methods clear the
 * stored collection, then copy the caller's entries into it.
 */
package su.telmetro.billinglib;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class BillingValue extends BillingBase {

    /**
     * Keyed by SKU id and read by getSkuDetails and by the launchBillingFlow overload that takes a
     * SKU string, which needs an entry here.
     */
    protected final Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();

    public BillingValue setSkuDetailsMap(Map<String, SkuDetails> skuDetailsMap) {
        mSkuDetailsMap.clear();
        mSkuDetailsMap.putAll(skuDetailsMap);
        return this;
    }

    public BillingValue putSkuDetailsMap(String sku, SkuDetails skuDetails) {
        mSkuDetailsMap.put(sku, skuDetails);
        return this;
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuDetailsMap.get(sku);
    }

    /**
     * Holds the SKU ids sent in detail queries; addSkuList appends, so duplicates are kept.
     */
    protected final List<String> mSkuList = new ArrayList<>();

    public BillingValue setSkuList(List<String> skuList) {
        mSkuList.clear();
        mSkuList.addAll(skuList);
        return this;
    }

    public BillingValue addSkuList(String sku) {
        mSkuList.add(sku);
        return this;
    }

    @BillingClient.SkuType
    protected String mSkuType = BillingClient.SkuType.INAPP;

    public BillingValue setSkuType(@BillingClient.SkuType String mSkuType) {
        this.mSkuType = mSkuType;
        return this;
    }

    public SkuDetailsParams.Builder getParamsBuilder() {

        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();

        builder.setType(mSkuType);

        // An empty list skips setSkusList, so the builder carries only the type.
        if (mSkuList.size() > 0) {
            builder.setSkusList(mSkuList);
        }

        return builder;
    }

    public SkuDetailsParams getParams() {
        return getParamsBuilder().build();
    }

    public Purchase.PurchasesResult queryPurchases() {
        return queryPurchases(mSkuType);
    }

    public List<Purchase> queryPurchasesList() {
        return queryPurchasesList(mSkuType);
    }


    public void querySkuDetailsAsync(final SkuDetailsResponseListener listener) {
        querySkuDetailsAsync(getParams(), listener);
    }

    public BillingResult launchBillingFlow(Activity activity, String sku) {
        // Throws NullPointerException when no details are cached for the SKU, before any purchase
        // flow starts.
        return launchBillingFlow(activity, Objects.requireNonNull(mSkuDetailsMap.get(sku)));
    }
}
