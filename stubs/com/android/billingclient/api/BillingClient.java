/* Stand-in for Google Play Billing Library 2.x's BillingClient (com.android.billingclient.api): no
 * Play store is reached, and it answers unpaid: nothing is owned, a billing flow is accepted but
 * its purchase never completes by itself.
 *
 * FOR TESTS ONLY: completePendingPurchase() completes the last launched billing flow, delivering
 * its Purchase to the PurchasesUpdatedListener. It is the only way a purchase becomes owned. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.jaldalix.gpstracker.payment.PaymentConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * The store as the app sees it. Its catalogue is the app's own plan list: every lettered
 * subscription id of PaymentConfig's four prefixes, at PaymentConfig's prices in US dollars.
 * Owned purchases (only those completed by completePendingPurchase) are kept in the app's
 * SharedPreferences, so they last as long as the install's data. Answers come on the main thread,
 * as the library's do.
 */
public class BillingClient {

    /**
     * Product types.
     */
    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /**
     * Response codes of BillingResult.
     */
    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private static final String PREFS = "billing_standin_purchases";

    /** The client and flow of the last launchBillingFlow, waiting for completePendingPurchase. */
    private static BillingClient pendingClient;
    private static BillingFlowParams pendingFlow;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Answers even before startConnection. The library gives the listener SERVICE_DISCONNECTED
     * when not connected.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            String price = priceOf(sku);
            // An id outside the catalogue has no details, as in the Play store.
            if (price != null) {
                double amount = Double.parseDouble(price);
                details.add(new SkuDetails(sku,
                        NumberFormat.getCurrencyInstance(Locale.US).format(amount),
                        Math.round(amount * 1000000), "USD"));
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    /**
     * The catalogue: PaymentConfig's price for an id that is one of its prefixes plus a letter.
     */
    private static String priceOf(String sku) {
        if (sku.startsWith(PaymentConfig.SKU_BASIC_MONTHLY)) {
            return PaymentConfig.SKU_BASIC_MONTHLY_PRICE;
        } else if (sku.startsWith(PaymentConfig.SKU_BASIC_YEARLY)) {
            return PaymentConfig.SKU_BASIC_YEARLY_PRICE;
        } else if (sku.startsWith(PaymentConfig.SKU_PREMIUM_MONTHLY)) {
            return PaymentConfig.SKU_PREMIUM_MONTHLY_PRICE;
        } else if (sku.startsWith(PaymentConfig.SKU_PREMIUM_YEARLY)) {
            return PaymentConfig.SKU_PREMIUM_YEARLY_PRICE;
        }
        return null;
    }

    /**
     * Ignores skuType and the ready flag, and returns every stored purchase with OK. The library
     * returns only purchases of the asked type, and SERVICE_DISCONNECTED when not connected.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned = new ArrayList<>();
        for (Object json : prefs().getAll().values()) {
            try {
                owned.add(new Purchase((String) json, ""));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), owned);
    }

    /**
     * Accepts the flow without showing anything; the purchase stays pending until a test calls
     * completePendingPurchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        synchronized (BillingClient.class) {
            pendingClient = this;
            pendingFlow = params;
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener responseListener) {
        SharedPreferences prefs = prefs();
        for (String sku : prefs.getAll().keySet()) {
            try {
                JSONObject json = new JSONObject(prefs.getString(sku, null));
                if (json.getString("purchaseToken").equals(params.getPurchaseToken())) {
                    json.put("acknowledged", true);
                    prefs.edit().putString(sku, json.toString()).apply();
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    /**
     * FOR TESTS ONLY. Completes the last launched billing flow: its subscription becomes owned
     * (replacing the flow's old sku, if any, as an upgrade does) and its Purchase goes to the
     * launching client's PurchasesUpdatedListener on the main thread. Returns that Purchase, or
     * null when no flow is pending.
     */
    public static Purchase completePendingPurchase() {
        final BillingClient client;
        BillingFlowParams flow;
        synchronized (BillingClient.class) {
            client = pendingClient;
            flow = pendingFlow;
            pendingClient = null;
            pendingFlow = null;
        }
        if (client == null) {
            return null;
        }
        final Purchase purchase;
        try {
            JSONObject json = new JSONObject();
            Random random = new Random();
            json.put("orderId", String.format(Locale.US, "GPA.%04d-%04d-%04d-%05d",
                    random.nextInt(10000), random.nextInt(10000), random.nextInt(10000),
                    random.nextInt(100000)));
            json.put("packageName", client.context.getPackageName());
            json.put("productId", flow.getSkuDetails().getSku());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("autoRenewing", true);
            json.put("acknowledged", false);
            purchase = new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        SharedPreferences.Editor editor = client.prefs().edit();
        if (flow.getOldSku() != null) {
            editor.remove(flow.getOldSku());
        }
        editor.putString(purchase.getSku(), purchase.getOriginalJson()).apply();
        client.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                        Collections.singletonList(purchase));
            }
        });
        return purchase;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Builds a client.
     */
    public static class Builder {

        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even without a listener or enablePendingPurchases. The 2.x library's build throws
         * IllegalArgumentException when either is missing.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
