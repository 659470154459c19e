package app.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Receives the result of a purchases query.
 */
public interface PurchasesResponseListener {
    /**
     * Delivers the billing result and the list of purchases.
     */
    void onPurchasesResponse(com.android.billingclient.api.BillingResult billingResult,
            List<Purchase> list);
}
