/*
 * STAND-IN for the app's Play billing data source: no billing service is reached here. Every
 * product reads unpaid, no price is known, and a billing flow ends at once with no purchase.
 */
package online.dalvalor.billing;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

public class BillingDataSource {
    private static BillingDataSource instance;

    private final Map<String, MutableLiveData<Boolean>> purchased = new HashMap<>();
    private final Map<String, MutableLiveData<String>> prices = new HashMap<>();
    private final MutableLiveData<Boolean> billingFlowInProcess = new MutableLiveData<>(false);

    private BillingDataSource(String[] knownInappSkus) {
        for (String sku : knownInappSkus) {
            purchased.put(sku, new MutableLiveData<>(false));
            prices.put(sku, new MutableLiveData<>());
        }
    }

    public static synchronized BillingDataSource getInstance(Application application, String[] knownInappSkus,
                                                             String[] knownSubscriptionSkus, String[] autoConsumeSkus) {
        if (instance == null) {
            instance = new BillingDataSource(knownInappSkus);
        }
        return instance;
    }

    /** The price of sku; the stand-in knows none, so it never holds a value. */
    public LiveData<String> getSkuPrice(String sku) {
        return prices.get(sku);
    }

    /** Whether sku is purchased; always false here. */
    public LiveData<Boolean> isPurchased(String sku) {
        return purchased.get(sku);
    }

    public LiveData<Boolean> getBillingFlowInProcess() {
        return billingFlowInProcess;
    }

    /** Starts the flow and ends it at once, with no purchase made. */
    public void launchBillingFlow(Activity activity, String sku, String[] upgradeSkus) {
        billingFlowInProcess.setValue(true);
        billingFlowInProcess.setValue(false);
    }

    /** Nothing was bought, so there is nothing to consume. */
    public void consumeInappPurchase(String sku) {
    }
}
