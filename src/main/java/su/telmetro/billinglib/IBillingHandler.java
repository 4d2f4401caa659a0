package su.telmetro.billinglib;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

public interface IBillingHandler {

    /**
     * Integer response codes. OK is checked against getResponseCode in launchBillingFlow, so these
     * values must equal the billing library's codes.
     */
    interface BillingResponseCode {

        /**
         * Success
         */
        int OK = 0;

        /**
         * The user pressed the back or canceled a dialog
         */
        int USER_CANCELED = 1;

        /**
         * Service unavailable, network error, or Google Play needs to be updated
         */
        int SERVICE_UNAVAILABLE = 2;

        /**
         * Billing API version not supported for this type of requested purchase
         */
        int BILLING_UNAVAILABLE = 3;

        /**
         * Requested product not available for the purchase
         */
        int ITEM_UNAVAILABLE = 4;

        /**
         * Invalid arguments provided to the API. Do not retry, your code needs modification
         */
        int DEVELOPER_ERROR = 5;

        /**
         * Error resulting from the purchase flow. Do not retry
         */
        int ERROR = 6;

        /**
         * Returned when failed to make a purchase because the user already owns the item
         */
        int ITEM_ALREADY_OWNED = 7;

        /**
         * Returned in response to a consumption request if the user does not own requested item
         */
        int ITEM_NOT_OWNED = 8;

        /**
         * Service disconnected
         */
        int SERVICE_DISCONNECTED = -1;

        /**
         * API does not support the requested feature on the current device
         */
        int FEATURE_NOT_SUPPORTED = -2;

        /**
         * Indicates a network error during the API action
         */
        int SERVICE_TIMEOUT = -3;
    }

    /**
     * Purchase states: 0 unspecified, 1 purchased, 2 pending. Pending can occur because clients
     * are built with pending purchases enabled.
     */
    interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    /**
     * All callbacks are empty by default, so implementers override only the events they need;
     * unhandled events are silently dropped.
     */
    default void onProductPurchased(Purchase details) {}

    default void onPurchaseHistoryRestored() {}

    default void onBillingError(BillingResult billingError) {}

    default void onBillingInitialized() {}

    default void onBillingFinished() {}
}
