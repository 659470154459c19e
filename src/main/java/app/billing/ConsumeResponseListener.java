/*
 * Callback that reports a consume call's billing result or signals an error.
 */
package app.billing;

public interface ConsumeResponseListener {
    void onConsumeResponse(com.android.billingclient.api.BillingResult billingResult);
    void onError();
}
