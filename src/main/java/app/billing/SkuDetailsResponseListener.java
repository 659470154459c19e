package app.billing;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Deprecated, so implementing or calling it produces compiler warnings.
 */
@Deprecated
public interface SkuDetailsResponseListener {
    /**
     * Called with the billing result and the list of SKU details.
     */
    void onSkuDetailsResponse(com.android.billingclient.api.BillingResult billingResult,
            List<SkuDetails> skuDetailsList);
}
