package com.jaldalix.gpstracker.billing.ui;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.jaldalix.gpstracker.activities.GEOApp;
import com.jaldalix.gpstracker.billing.BillingClientLifecycle;
import com.jaldalix.gpstracker.payment.Inventory;

/**
 * Turns a chosen subscription id into billing flow parameters for PlanActivity, which launches
 * them when buyEvent changes. The store details come from the app's BillingClientLifecycle.
 */
public class BillingViewModel extends AndroidViewModel {

    private static final String TAG = "LocLite";

    public final MutableLiveData<BillingFlowParams> buyEvent = new MutableLiveData<>();

    private final BillingClientLifecycle billingClientLifecycle;

    public BillingViewModel(@NonNull Application application) {
        super(application);
        // The application must be GEOApp, or this cast throws; the lifecycle is the one every plan
        // screen shares.
        billingClientLifecycle = ((GEOApp) application).getBillingClientLifecycle();
    }

    public void buyPlan(String sku) {
        SkuDetails skuDetails = getSkuDetails(sku);
        // No details means no event, so PlanActivity starts no flow; the failure is only logged.
        if (skuDetails != null) {
            // LiveData.setValue must be called on the main thread.
            buyEvent.setValue(BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build());
        }
    }

    /**
     * The old subscription is named so the store replaces it instead of selling a second one.
     */
    public void buyUpgrade(String sku, String oldSku) {
        SkuDetails skuDetails = getSkuDetails(sku);
        if (skuDetails != null) {
            buyEvent.setValue(BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .setOldSku(oldSku)
                    .build());
        }
    }

    /**
     * A flow can only be started with the store's details of the id, so nothing is bought before
     * the inventory has loaded or for an id the store does not sell.
     */
    private SkuDetails getSkuDetails(String sku) {
        // Reads the latest published inventory; null until the first query for the current screen
        // has finished.
        Inventory inventory = billingClientLifecycle.querySkuResult.getValue();
        SkuDetails skuDetails = inventory != null ? inventory.getSkuDetails(sku) : null;
        if (skuDetails == null) {
            Log.e(TAG, "No store details for " + sku);
        }
        return skuDetails;
    }
}
