/*
 * Shows a subscription screen chosen by the "type" intent extra and runs the Google Play purchase
 * for the plan that a fragment picks. onCreate wires three LiveData observers on the app-wide
 * billing lifecycle. SKU query results are cached and handed to the registered OnInventory, buy
 * events from BillingViewModel launch the billing flow, and purchase updates go to
 * registerPurchase. The chosen plan is held in selectedPlan from checkout until the matching
 * purchase arrives. The order is then saved locally and posted to the server by updateOrder. When
 * the server accepts it, the updated circle is stored, broadcast and returned to the caller as
 * RESULT_OK.
 */
package com.jaldalix.gpstracker.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.BillingFlowParams;
import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.billing.BillingClientLifecycle;
import com.jaldalix.gpstracker.billing.ui.BillingViewModel;
import com.jaldalix.gpstracker.data.CircleData;
import com.jaldalix.gpstracker.data.OrderData;
import com.jaldalix.gpstracker.fragments.subscription.FreePlan;
import com.jaldalix.gpstracker.fragments.subscription.PlusPay;
import com.jaldalix.gpstracker.fragments.subscription.PlusPlan;
import com.jaldalix.gpstracker.fragments.subscription.Purchase;
import com.jaldalix.gpstracker.fragments.subscription.Restrict;
import com.jaldalix.gpstracker.interfaces.OnInventory;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.OriginalJson;
import com.jaldalix.gpstracker.models.Payload;
import com.jaldalix.gpstracker.models.PlanEntity;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.PurchaseModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.payment.Inventory;
import com.jaldalix.gpstracker.utils.DialogBuilder;
import com.google.gson.Gson;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlanActivity extends AppCompatActivity implements FreePlan.OnFreePlanListener, Purchase.OnPurchaseListener, PlusPay.OnPlusPayListener, PlusPlan.OnPlusPlanListener, Restrict.OnRestrictListener {

    private static final String TAG = "LocLite";

    private Purchase premium;
    private PlusPlan plusPlan;
    private DialogBuilder builder;
    private CircleModel circleModel;
    private ProgressDialog progress;
    private ProfileModel profileModel;
    private Inventory inventory;
    /**
     * Counts server upload attempts over the whole life of the activity, and updateOrder stops
     * re-sending after network failures once it reaches 3.
     */
    private int retry;
    /**
     * Set by checkout and cleared once the matching purchase is registered. Purchases whose SKU
     * differs from its plan code are ignored.
     */
    private PlanEntity selectedPlan;
    private BillingClientLifecycle billingClientLifecycle;
    private BillingViewModel billingViewModel;
    /**
     * Receives the SKU inventory. It may be registered before or after the inventory arrives;
     * setSendData covers the first case and the querySkuResult observer the second.
     */
    private OnInventory passData;
    private List<PlanEntity> monthlyList;
    private List<PlanEntity> yearlyList;
    static final int RC_REQUEST = 10001;
    private String type, upgradeType;

    public PlanActivity() {

    }

    /**
     * Registers the receiver and, if the SKU query has already answered, delivers the cached
     * inventory at once, so the receiver gets it whichever happens first.
     */
    public void setSendData(OnInventory passData) {
        this.passData = passData;
        if (this.inventory != null) {
            passData.onGetInventory(inventory);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan);
        profileModel = getIntent().getParcelableExtra("userProfile");
        circleModel = getIntent().getParcelableExtra("circleModel");
        type = getIntent().getStringExtra("type");
        upgradeType = getIntent().getStringExtra("upgrade");
        builder = new DialogBuilder(this);
        // When the activity is recreated, the system restores its fragments, so all setup below is
        // skipped, including the spinner and the billing observers.
        if (findViewById(R.id.fragment_container) != null && savedInstanceState != null) {
            return;
        }
        // The spinner stays up until the inventory arrives, except on the plus/premium screen,
        // where initUI dismisses it right after adding the fragment.
        progress = builder.processing();
        progress.show();
        billingViewModel = ViewModelProviders.of(this).get(BillingViewModel.class);
        billingClientLifecycle = ((GEOApp) getApplication()).getBillingClientLifecycle();
        // Registering the billing lifecycle as an observer lets it react to this activity's
        // lifecycle events.
        getLifecycle().addObserver(billingClientLifecycle);
        // Every purchase in an update is passed on, but registerPurchase records only one that
        // matches selectedPlan.
        billingClientLifecycle.purchaseUpdateEvent.observe(this, new Observer<List<com.android.billingclient.api.Purchase>>() {
            @Override
            public void onChanged(@Nullable List<com.android.billingclient.api.Purchase> purchases) {
                if (purchases != null) {
                    for (com.android.billingclient.api.Purchase purchase : purchases) {
                        registerPurchase(purchase);
                    }
                }
            }
        });

        billingClientLifecycle.querySkuResult.observe(this, new Observer<Inventory>() {
            @Override
            public void onChanged(@Nullable Inventory inventory) {
                // The latest result is cached even when null, and setSendData reads this cached
                // value.
                PlanActivity.this.inventory = inventory;
                if (inventory != null) {
                    // On the paid screens the spinner is dismissed and the inventory is forwarded
                    // to passData. Any other screen only dismisses the spinner.
                    switch (PlanActivity.this.type) {
                        case "plus":
                        case "premium":
                        case "pay":
                            progress.dismiss();
                            passData.onGetInventory(inventory);
                            break;
                        default:
                            progress.dismiss();
                            break;
                    }
                }
            }
        });

        billingViewModel.buyEvent.observe(this, new Observer<BillingFlowParams>() {
            @Override
            public void onChanged(@Nullable BillingFlowParams billingFlowParams) {
                if (billingFlowParams != null) {
                    // BillingViewModel only prepares the flow parameters. Launching the flow needs
                    // an Activity, so it happens here.
                    billingClientLifecycle.launchBillingFlow(PlanActivity.this, billingFlowParams);
                }
            }
        });

        initUI();
    }

    private void initUI() {
        Fragment fragment;
        // A null "type" throws here. An unknown value is shown the paywall and, as "pay", is then
        // handed the inventory.
        switch (type) {
            default:
                type = "pay";
                premium = Purchase.newInstance(profileModel, circleModel);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, premium).commit();
                break;
            case "free":
                FreePlan freePlan = FreePlan.newInstance(profileModel, circleModel);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, freePlan).commit();
                break;
            case "plus":
            case "premium":
                plusPlan = PlusPlan.newInstance(profileModel, circleModel);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, plusPlan).commit();
                progress.dismiss();
                break;
            case "pay":
                premium = Purchase.newInstance(profileModel, circleModel);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, premium).commit();
                break;
            case "restrict":
                fragment = Restrict.newInstance(profileModel, circleModel, upgradeType);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, fragment).commit();
                break;
            case "success":
                fragment = PlusPay.newInstance(profileModel, circleModel);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, fragment).commit();
                break;
        }
    }

    /**
     * Dismisses the spinner for every type except guide, payInit, free and success, which leave it
     * showing.
     */
    private void initInventory(String type) {
        switch (type) {
            case "guide":
            case "payInit":
            case "free":
            case "success":
                break;
            case "plus":
            case "premium":
            case "pay":
                progress.dismiss();
                break;
            default:
                progress.dismiss();
                break;
        }
    }

    /**
     * Stores the plan first so that registerPurchase can match the purchase that comes back. It
     * then asks BillingViewModel for an upgrade from getCurrentPlan, or for a fresh purchase. The
     * view model's buyEvent reaches the observer in onCreate, which launches the flow.
     */
    public void checkout(PlanEntity entity) {
        selectedPlan = entity;
        if (!TextUtils.isEmpty(entity.getPlanCode())) {
            if (entity.getUpgrade()) {
                billingViewModel.buyUpgrade(entity.getPlanCode(), entity.getCurrentPlan());
            } else {
                billingViewModel.buyPlan(entity.getPlanCode());
            }
        } else {
            // A plan without a code cannot be bought, so only an error dialog is shown.
            builder.getErrorDialog("Error", "Error while processing your request!").show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void registerPurchase(com.android.billingclient.api.Purchase purchase) {
        // Only the purchase whose SKU equals the chosen plan's code is recorded. Updates for other
        // SKUs, and updates that arrive with no plan chosen, are ignored.
        if (selectedPlan != null && purchase.getSku().equals(selectedPlan.getPlanCode())) {
            Log.d(TAG, "Infinite gas subscription purchased.");
            Gson gson = new Gson();
            Payload payload = gson.fromJson(purchase.getDeveloperPayload(), Payload.class);
            OriginalJson originalJson = gson.fromJson(purchase.getOriginalJson(), OriginalJson.class);
            PurchaseModel purchaseModel = new PurchaseModel(purchase.getOrderId(), purchase.getSku(),
                    purchase.getPackageName(), circleModel.getGuid(),
                    purchase.getSku(), purchase.getPurchaseTime(),
                    purchase.getPurchaseState(), payload, purchase.getPurchaseToken(),
                    originalJson, purchase.getSignature(), purchase.isAutoRenewing(),
                    selectedPlan.getPlanType(), selectedPlan.getPlanCode(), selectedPlan.getBilling(),
                    profileModel.getAccessToken());
            OrderData orderData = new OrderData(PlanActivity.this);
            // The order is saved locally before the server call, and deleted only after the server
            // accepts it, so it survives a failed upload.
            // Play Billing 2.x sets no developer payload at launch, so the chosen plan is stored
            // as the payload: OrderService re-sends the plan fields from it (order/Update).
            orderData.addPurchase(purchaseModel, gson.toJson(selectedPlan), purchase.getOriginalJson());
            updateOrder(purchaseModel);
            // Clearing the plan turns a repeated update for the same purchase into a no-op.
            selectedPlan = null;
        }
    }

    private void updateOrder(final PurchaseModel orderModel) {
        // Each attempt opens a new spinner, which either callback dismisses.
        progress = builder.processing();
        progress.show();
        // Trace: the first call sets retry to 1. Failures at 1 and 2 re-send, and the third
        // failure leaves retry at 3 and stops, so one activity makes at most three attempts.
        retry += 1;
        Call<ResponseModel<CircleModel>> call = RestService.getInterface(PlanActivity.this)
                .orderPurchase(orderModel);
        call.enqueue(new Callback<ResponseModel<CircleModel>>() {
            @Override
            public void onResponse(@NonNull Call<ResponseModel<CircleModel>> call, @NonNull Response<ResponseModel<CircleModel>> response) {
                progress.dismiss();
                ResponseModel<CircleModel> responseModel = response.body();
                // Only a body with a true status counts as accepted. A non-2xx HTTP reply leaves
                // body() null and falls through to the error branch.
                if (responseModel != null && responseModel.isStatus()) {
                    CircleModel model = responseModel.getResponse();
                    // The returned circle is marked as payer before it replaces the stored circle.
                    model.setPayer(true);
                    CircleData circleData = new CircleData(PlanActivity.this);
                    circleData.updateCirclePayment(model);
                    Log.d(TAG, "Circle payment response: " + model.toString());
                    OrderData orderData = new OrderData(PlanActivity.this);
                    orderData.deleteOrder(orderModel.getOrderCode());
                    // The Dashboard showing this circle redraws its plan badge, as after
                    // OrderService's re-send.
                    sendBroadcast(new Intent("com.jaldalix.gpstracker.PAYMENT_COMPLETE")
                            .setPackage(getPackageName()).putExtra("orderResponse", model));
                    // The caller also receives the updated circle under "orderResponse".
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("orderResponse", model);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                } else {
                    // A rejected order is not re-sent here and stays in the local order store.
                    String message = responseModel != null ? responseModel.getMessage() : "Error in processing your request!";
                    builder.getMessageDialog("Error", message).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseModel<CircleModel>> call, @NonNull Throwable t) {
                progress.dismiss();
                builder.getMessageDialog("Error", "Error in processing your request!").show();
                // Only network failures are re-sent, and the error dialog is shown before each new
                // attempt.
                if (retry < 3) {
                    updateOrder(orderModel);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * With isBack, the back stack is popped and the new fragment is committed without a back-stack
     * entry, so it becomes the base screen. Without isBack, the fragment is pushed so that Back
     * returns to the previous screen.
     */
    private void replaceFragment(Fragment fragment, boolean isBack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (isBack) {
            // popBackStack is asynchronous, so the entry count does not change inside the loop and
            // all pops are queued before the replace.
            for (int i = 0; i <= fragmentManager.getBackStackEntryCount(); i++) {
                fragmentManager.popBackStack();
            }
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, fragment.toString());
        if (!isBack) {
            transaction.addToBackStack(fragment.toString());
        }
        transaction.commit();
    }

    @Override
    public void onPremiumComplete(Fragment fragment) {
        replaceFragment(fragment, true);
    }

    @Override
    public void onCheckout(PlanEntity entity) {
        checkout(entity);
    }

    @Override
    public void onPlusPayDetail(Fragment fragment, String planType) {
        replaceFragment(fragment, true);
        // The new type decides whether the next inventory result is forwarded to passData.
        type = planType;
        // The fragment must be a PlusPlan, or this cast throws ClassCastException.
        plusPlan = (PlusPlan) fragment;
    }

    @Override
    public void OnPlusPlanDetails(Fragment fragment) {
        replaceFragment(fragment, true);
    }

    @Override
    public void onFreePlan(Fragment fragment) {
        // The fragment must be a Purchase, or this cast throws ClassCastException.
        premium = (Purchase) fragment;
        replaceFragment(fragment, true);
    }

    @Override
    public void onInventory(OnInventory onInventory) {
    }

    @Override
    public void onPurchase(Fragment fragment, String type) {
        premium = (Purchase) fragment;
        replaceFragment(fragment, true);
    }
}
