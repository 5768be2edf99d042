package com.jaldalix.gpstracker.billing;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.PlanEntity;
import com.jaldalix.gpstracker.payment.BillingManager;
import com.jaldalix.gpstracker.payment.Inventory;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's single connection to Google Play Billing, held by GEOApp and observed by each
 * PlanActivity: it connects when a plan screen is created, loads the subscription catalogue and
 * the owned subscriptions into an Inventory (querySkuResult), starts billing flows, and passes
 * paid purchases on (purchaseUpdateEvent).
 */
public class BillingClientLifecycle implements LifecycleObserver, PurchasesUpdatedListener,
        BillingClientStateListener, SkuDetailsResponseListener {

    private static final String TAG = "LocLite";

    /**
     * Paid purchases from a completed billing flow. PlanActivity registers the one whose sku is
     * the plan it asked for. The value stays, so a later plan screen receives it when it starts,
     * with no plan selected yet, and ignores it.
     */
    public final MutableLiveData<List<Purchase>> purchaseUpdateEvent = new MutableLiveData<>();

    /**
     * Store details of every lettered subscription id and the subscriptions the user owns; null
     * while a plan screen waits for it.
     */
    public final MutableLiveData<Inventory> querySkuResult = new MutableLiveData<>();

    private final Application application;
    private BillingClient billingClient;
    /**
     * Plan screens created and not yet destroyed. The connection is shared, so it ends only with
     * the last one: a finishing PlanActivity may be destroyed after the next one is created.
     */
    private int screens;

    public BillingClientLifecycle(Application application) {
        this.application = application;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        // Counted before connecting, so destroy keeps the connection while this screen lives.
        screens++;
        // A new screen must not be handed the inventory loaded for an earlier one: what is owned
        // may have changed since, and the plan choice skips owned ids.
        querySkuResult.setValue(null);
        // A ready client is reused; only the catalogue and owned subscriptions are queried again
        // for this screen.
        if (billingClient != null && billingClient.isReady()) {
            querySkuDetails();
            return;
        }
        // A client whose connection was ended cannot be connected again, so each connection gets
        // a new one. Play Billing 2.x refuses to build without enablePendingPurchases.
        billingClient = BillingClient.newBuilder(application)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // The result arrives in onBillingSetupFinished on this object.
        billingClient.startConnection(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        screens--;
        // Ends only with the last plan screen; a screen that is still connecting is not ended
        // here.
        if (screens == 0 && billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            querySkuDetails();
        } else {
            Log.e(TAG, "Billing setup failed: " + billingResult.getResponseCode());
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // The next plan screen builds and connects a new client, as isReady is then false.
        Log.d(TAG, "Billing service disconnected");
    }

    /**
     * Asks for every lettered plus and premium id, monthly and yearly: any of them may be the one
     * a circle buys, and BillingViewModel needs its details to start the flow. The lettered lists
     * come from BillingManager, which needs a circle only to fill the plans' circle code.
     */
    private void querySkuDetails() {
        BillingManager billingManager = new BillingManager();
        CircleModel anyCircle = new CircleModel();
        // Each plan gives two ids, its plus code and its premium code, for example 3 monthly and 3
        // yearly plans give 12 ids.
        List<PlanEntity> plans = new ArrayList<>(billingManager.GetMonthlyPlans(anyCircle));
        plans.addAll(billingManager.GetYearlyPlans(anyCircle));
        List<String> skus = new ArrayList<>();
        for (PlanEntity plan : plans) {
            skus.add(plan.getPlanCode());
            skus.add(plan.getPremiumCode());
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skus)
                .setType(BillingClient.SkuType.SUBS)
                .build();
        billingClient.querySkuDetailsAsync(params, this);
    }

    /**
     * Builds the inventory from the details and the owned subscriptions, then publishes it. On an
     * error nothing is published.
     */
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.e(TAG, "Sku details query failed: " + billingResult.getResponseCode());
            return;
        }
        // Asked for after the details so both go into one inventory; this call returns at once
        // from Play's cache.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (purchasesResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.e(TAG, "Purchases query failed: " + purchasesResult.getResponseCode());
            return;
        }
        Inventory inventory = new Inventory();
        // The details list may be null even on OK; an empty inventory is still published, ending
        // the screen's wait.
        if (skuDetailsList != null) {
            for (SkuDetails skuDetails : skuDetailsList) {
                inventory.addSkuDetails(skuDetails);
            }
        }
        if (purchasesResult.getPurchasesList() != null) {
            for (Purchase purchase : purchasesResult.getPurchasesList()) {
                inventory.addPurchase(purchase);
            }
        }
        // LiveData.setValue needs the main thread, where Play Billing calls this listener.
        querySkuResult.setValue(inventory);
    }

    /**
     * Only paid purchases go on: a pending one (Play's slow payment methods) is not paid yet and
     * must not be registered as a plan.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A user's cancellation and billing errors arrive here as a non-OK code and publish
        // nothing.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            Log.d(TAG, "Purchase not completed: " + billingResult.getResponseCode());
            return;
        }
        List<Purchase> paid = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                paid.add(purchase);
            }
        }
        // An empty list is still published when nothing in the update is paid yet.
        purchaseUpdateEvent.setValue(paid);
    }

    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
        Log.d(TAG, "Billing flow launched: " + billingResult.getResponseCode());
    }
}
