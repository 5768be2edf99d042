/*
 * A fragment that shows a circle's plus or premium plan as a list of expandable feature rows and
 * offers a switch from monthly to yearly billing. newInstance packs the profile and circle into
 * the arguments, and onCreate reads them back before any view exists. onViewCreated fills the rows
 * and registers the fragment with PlanActivity. When an inventory arrives through onGetInventory,
 * initializePlan picks a yearly PlanEntity, copies its store price from SKU details, and
 * updateSaving shows the annual section with the percentage computed by
 * BillingManager.calcYearlySavings. The upgrade button hands that plan to the host activity, which
 * must implement OnPlusPlanListener.
 */
package com.jaldalix.gpstracker.fragments.subscription;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.SkuDetails;
import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.activities.FaqActivity;
import com.jaldalix.gpstracker.activities.PlanActivity;
import com.jaldalix.gpstracker.interfaces.OnInventory;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.PlanEntity;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.payment.BillingManager;
import com.jaldalix.gpstracker.payment.Inventory;
import com.jaldalix.gpstracker.utils.DialogBuilder;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

public class PlusPlan extends Fragment implements OnInventory {
    private static final String TAG = "PlusPlan";
    private static final String ARG_PARAM1 = "profileModel";
    private static final String ARG_PARAM2 = "circleModel";


    private DialogBuilder builder;
    private ProfileModel profileModel;
    private CircleModel circleModel;
    private OnPlusPlanListener mListener;

    /**
     * Store details of the circle's current monthly subscription; their micros price is the
     * monthly cost used for the savings figure.
     */
    private SkuDetails currentPlan;
    /**
     * Yearly plans returned by BillingManager for this circle; one of them becomes yearlyPlan.
     */
    private List<PlanEntity> yearlyList;
    private Inventory inventory;
    /**
     * The plan sent to onCheckout; it stays null until initializePlan finds an owned monthly plan
     * with billing 1.
     */
    private PlanEntity yearlyPlan;


    private TextView circleTitle;
    private TextView subTitle;
    private ImageView closeButton;
    private TextView btnUpgrade;
    private TextView btnHelp;

    private ProgressDialog progress;

    public PlusPlan() {}

    /**
     * Both models travel as Parcelables in the arguments, so they are restored with the fragment
     * when the system recreates it.
     */
    public static PlusPlan newInstance(ProfileModel profileModel, CircleModel circleModel) {
        PlusPlan fragment = new PlusPlan();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, profileModel);
        args.putParcelable(ARG_PARAM2, circleModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            profileModel = getArguments().getParcelable(ARG_PARAM1);
            circleModel = getArguments().getParcelable(ARG_PARAM2);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are inflated without attaching to container; the fragment manager adds the root
        // itself.
        View v = inflater.inflate(R.layout.fragment_plus_plan, container, false);

        circleTitle = v.findViewById(R.id.circle_title);
        subTitle = v.findViewById(R.id.sub_title);
        closeButton = v.findViewById(R.id.close_button);
        btnUpgrade = v.findViewById(R.id.btn_upgrade_monthly);
        btnHelp = v.findViewById(R.id.btn_help);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        builder = new DialogBuilder(getActivity());
        // circleModel comes from the arguments, so the fragment must be created through
        // newInstance or this dereference fails.
        circleTitle.setText(circleModel.getTitle());


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing ends the whole PlanActivity, not just this fragment.
                getActivity().finish();
            }
        });

        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mListener is the attached activity; yearlyPlan may still be null if no inventory
                // has set it.
                mListener.onCheckout(yearlyPlan);
            }
        });

        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FaqActivity.class);
                intent.putExtra("userProfile", profileModel);
                intent.putExtra("circleModel", circleModel);
                startActivity(intent);
                // The FAQ screen replaces the plan screen instead of stacking on top of it.
                getActivity().finish();
            }
        });

        /*===============================================
        |  upgrade details
        * ===============================================*/
        view.findViewById(R.id.upgrade_to_annual_section).setVisibility(View.GONE);

        // Plan type 1 selects the plus name and any other value selects the premium name.
        String template = getString(R.string.prem_circle_plan_type);
        String title = "";
        if (circleModel.getPlanType() == 1){
            title = String.format(template, getString(R.string.prem_plan_plus));
        }else {
            title = String.format(template, getString(R.string.prem_plan_premium));
        }

        // Both spans start at template.length() - 2, where the plan name begins when the template
        // ends in its two-character placeholder; for a 10-character template, the span runs from
        // index 8 to the end of the formatted title.
        Spannable sb = new SpannableString(title);
        //title
        sb.setSpan(new RelativeSizeSpan(1.2f), template.length() - 2, title.length(), 0);
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorGreenLime)), template.length() - 2, title.length(), 0);

        subTitle.setText(sb);

        // Only the first two rows change wording by plan type; the four rows below are the same
        // for both.
        if (circleModel.getPlanType() == 1){ //plus plan
            setUpRow(view.findViewById(R.id.unlimited_members_section), R.string.prem_detail_member_title, R.string.prem_detail_member_body, R.drawable.ic_user);
            setUpRow(view.findViewById(R.id.unlimited_places_section), R.string.prem_detail_places_title, R.string.prem_detail_places_body, R.drawable.ic_home);
        }else {
            setUpRow(view.findViewById(R.id.unlimited_members_section), R.string.prem_premium_detail_member_title, R.string.prem_premium_detail_member_body, R.drawable.ic_user);
            setUpRow(view.findViewById(R.id.unlimited_places_section), R.string.prem_premium_detail_places_title, R.string.prem_premium_detail_places_body, R.drawable.ic_home);

        }

        setUpRow(view.findViewById(R.id.extended_history_section), R.string.prem_detail_history_title, R.string.prem_detail_history_body, R.drawable.ic_history_clock);
        setUpRow(view.findViewById(R.id.live_tracking_section), R.string.prem_detail_live_tracking_title, R.string.prem_detail_live_tracking_body, R.drawable.ic_faq_map_location);
        setUpRow(view.findViewById(R.id.location_updates_section), R.string.prem_detail_priority_title, R.string.prem_detail_priority_body, R.drawable.ic_map_point);
        setUpRow(view.findViewById(R.id.email_support_section), R.string.prem_detail_email_title, R.string.prem_detail_email_body, R.drawable.ic_question);

        // Every section is passed true here, so each row gets a toggle and none is hidden.
        activateOrHideSection(true, view.findViewById(R.id.unlimited_members_section));
        activateOrHideSection(true, view.findViewById(R.id.unlimited_places_section));
        activateOrHideSection(true, view.findViewById(R.id.extended_history_section));
        activateOrHideSection(true, view.findViewById(R.id.live_tracking_section));
        activateOrHideSection(true, view.findViewById(R.id.location_updates_section));
        activateOrHideSection(true, view.findViewById(R.id.email_support_section));

        TextView tvSavings = view.findViewById(R.id.icon_savings);
        TextView upgradeBody = view.findViewById(R.id.upgrade_body);
        // Both texts start with a fixed 30 until setSavingsText writes the computed percentage.
        tvSavings.setText(String.format(getString(R.string.prem_buy_plan_discount), 30));
        upgradeBody.setText(String.format(getString(R.string.prem_buy_plan_to_annual_desc), 30));

        // Registered once the views exist: an inventory that has already arrived is handed over
        // at once, and the savings are written into these views.
        ((PlanActivity)getActivity()).setSendData(this);
    }

    /**
     * The row layout must contain views with the ids title, body and icon; the text and icon are
     * set from resource ids.
     */
    private void setUpRow(ViewGroup container, @StringRes int title, @StringRes int body, @DrawableRes int drawable) {
        ((TextView) container.findViewById(R.id.title)).setText(title);
        ((TextView) container.findViewById(R.id.body)).setText(body);
        ((ImageView) container.findViewById(R.id.icon)).setImageDrawable(ContextCompat.getDrawable(getActivity(), drawable));
    }
    /**
     * The layout order is fixed: child 1 of a section is the plus/minus icon and child 3 is the
     * body that expands.
     */
    private void activateOrHideSection(boolean hasSection, ViewGroup section) {
        if (hasSection) {
            section.setOnClickListener(new ExpandCollapseOnClickListener(section.getChildAt(3), ((ImageView) section.getChildAt(1))));
        } else {
            section.setVisibility(View.GONE);
            // Hiding also removes the spacer after the section, so the section must not be the
            // last child of its parent.
            ViewGroup parent = ((ViewGroup) section.getParent());
            int idx = parent.indexOfChild(section);
            parent.getChildAt(idx + 1).setVisibility(View.GONE); // space
        }
    }

    /**
     * Each row keeps its own expanded flag, starting collapsed, so rows toggle independently.
     */
    private class ExpandCollapseOnClickListener implements View.OnClickListener {
        private View mView;
        private ImageView mButton;
        private boolean mIsExpanded = false;

        public ExpandCollapseOnClickListener(View v, ImageView imageView) {
            mView = v;
            mButton = imageView;
        }

        @Override
        public void onClick(View view) {
            // A collapse hides the body and shows the plus icon; an expand shows it with the minus
            // icon, and the flag then flips.
            if (mIsExpanded) {
                mView.setVisibility(View.GONE);
                mButton.setImageResource(R.drawable.ic_add_plus_button);
            } else {
                mView.setVisibility(View.VISIBLE);
                mButton.setImageResource(R.drawable.ic_minus_line);
            }
            mIsExpanded = !mIsExpanded;
        }
    }




    /**
     * inventory and subscription items
     */
    private void initializePlan(){

        // Runs only once an inventory has arrived; the yearly plan and savings stay unset until
        // then, and the upgrade button stays hidden with its section.
        if (inventory != null) {
            // Continues only when the circle's own plan code has a purchase and the circle bills
            // with code 1.
            if (inventory.getPurchase(circleModel.getPlanCode()) != null)
                if (circleModel.getBilling() == 1){
                    BillingManager manager = new BillingManager();
                    yearlyList = manager.GetYearlyPlans(circleModel);

                    // Both yearly SKUs are read up front, but only the one matching the plan type
                    // is used below.
                    SkuDetails plusYearlyPlan = inventory.getSkuDetails("loclite_plus_yearly_a");
                    SkuDetails premiumYearlyPlan = inventory.getSkuDetails("loclite_premium_yearly_a");

                    if (yearlyList.size() > 0){
                        // The first yearly plan whose code (plus or premium) is not owned yet, as
                        // the paywall picks its lettered plans; the last one if all are owned.
                        int i = 0;
                        // The bound size - 1 keeps i inside the list: with three plans where only
                        // the first is owned, i stops at 1; with all three owned, it stops at 2.
                        while (i < yearlyList.size() - 1 && inventory.getPurchase(circleModel.getPlanType() == 2
                                ? yearlyList.get(i).getPremiumCode() : yearlyList.get(i).getPlanCode()) != null) {
                            i++;
                        }
                        yearlyPlan = yearlyList.get(i);
                        if (circleModel.getPlanType() == 1){ //plus plan
                            inventory.getPurchase(yearlyPlan.getPlanCode());
                            currentPlan = inventory.getSkuDetails("loclite_plus_monthly_a");
                        }else if (circleModel.getPlanType() == 2){ // premium
                            inventory.getPurchase(yearlyPlan.getPremiumCode());
                            // Overwriting the plan code with the premium code makes onCheckout
                            // receive the premium product.
                            yearlyPlan.setPlanCode(yearlyPlan.getPremiumCode());
                            currentPlan = inventory.getSkuDetails("loclite_premium_monthly_a");
                        }

                        // The store's currency, formatted price and micros amount replace whatever
                        // the entity held, so checkout and savings use the store's values.
                        switch (circleModel.getPlanType()){
                            case 1:
                                yearlyPlan.setCurrencyCode(plusYearlyPlan.getPriceCurrencyCode());
                                yearlyPlan.setLocalPrice(plusYearlyPlan.getPrice());
                                yearlyPlan.setAmountMicro(plusYearlyPlan.getPriceAmountMicros());

                                break;
                            case 2:
                                yearlyPlan.setCurrencyCode(premiumYearlyPlan.getPriceCurrencyCode());
                                yearlyPlan.setLocalPrice(premiumYearlyPlan.getPrice());
                                yearlyPlan.setAmountMicro(premiumYearlyPlan.getPriceAmountMicros());

                                break;
                        }
                    }

                    // Marks the plan as an upgrade from the circle's current plan code, which the
                    // checkout path can read.
                    if (yearlyPlan != null){
                        yearlyPlan.setPlanType(circleModel.getPlanType());
                        yearlyPlan.setCurrentPlan(circleModel.getPlanCode());
                        yearlyPlan.setUpgrade(true);
                    }

                    // Called only on the purchased, billing-1 path, so the annual section stays
                    // hidden on every other path.
                    updateSaving();
                }
        }

    }

    /**
     * Builds a new entity holding only the five identifying fields of temp; prices and upgrade
     * flags are left at their defaults.
     */
    private PlanEntity GetPlan(PlanEntity temp){
        PlanEntity plan = new PlanEntity();

        plan.setPlanCode(temp.getPlanCode());
        plan.setPlanId(temp.getPlanId());
        plan.setBilling(temp.getBilling());
        plan.setCircleCode(temp.getCircleCode());
        plan.setPremiumCode(temp.getPremiumCode());

        return plan;
    }

    /**
     * Views are looked up through the activity, which finds this fragment's views because they sit
     * in the activity's hierarchy.
     */
    private void updateSaving() {
        // get the view where the savings label should be placed
        if (circleModel.getPayer() && circleModel.getBilling() == 1) {
            // show sections
            FragmentActivity coord_layout = getActivity();
            // The annual section appears only when the circle's payer flag is set and its billing
            // is 1; otherwise it stays GONE.
            coord_layout.findViewById(R.id.upgrade_to_annual_section).setVisibility(View.VISIBLE);

            TextView tvSavings = (TextView) coord_layout.findViewById(R.id.icon_savings);

            TextView upgradeBody = (TextView) coord_layout.findViewById(R.id.upgrade_body);
            // The label is hidden first and shown again only after a savings value has been
            // written into it.
            tvSavings.setVisibility(View.GONE);
            // Micros are divided by one million to get a decimal price, so 4990000 micros becomes
            // "4.99".
            boolean setSavingsText = setSavingsText(
                    tvSavings, String.valueOf(currentPlan.getPriceAmountMicros()/1000000d),
                    String.valueOf(yearlyPlan.getAmountMicro()/1000000d), yearlyPlan.getCurrencyCode(), true);

            if (!setSavingsText) {
                tvSavings.setVisibility(View.GONE);
            } else {
                if (tvSavings.getVisibility() != View.VISIBLE) {
                    tvSavings.setVisibility(View.VISIBLE);
                }
            }

        }else {
            FragmentActivity coord_layout = getActivity();
            coord_layout.findViewById(R.id.upgrade_to_annual_section).setVisibility(View.GONE);
        }
    }



    /**
     * Returns false and leaves both views unchanged when calcYearlySavings returns null.
     */
    public boolean setSavingsText(TextView tvSavings, String monthlyCost, String annualCost, String currencyCode, boolean useDeviceLocale) {
        // With useDeviceLocale false, the locale pairs the device language with currencyCode used
        // as the country part.
        Locale locale =
                useDeviceLocale ? getActivity().getResources().getConfiguration().locale
                        : new Locale(getActivity().getResources().getConfiguration().locale.getLanguage(),
                        currencyCode);

        BigDecimal savings = BillingManager.calcYearlySavings(locale, monthlyCost,
                annualCost);

        if (savings != null) {
            String savePerc = getActivity().getResources().getString(R.string.prem_save_percent);
            // numStart comes from the unformatted string and numEnd from the formatted one; for a
            // string such as "Save %d%%", numStart is 5, the result reads "Save 30%", and numEnd
            // is 7.
            int numStart = savePerc.indexOf("%d");
            savePerc = getActivity().getResources().getString(R.string.prem_save_percent, savings.intValue());
            int numEnd = savePerc.indexOf("%");
            if (numStart >= 0 && numEnd >= 0 && numStart < numEnd) {
                // Following that example, numEnd becomes 8, so the bold, enlarged span covers
                // "30%".
                numEnd++; // move over to include % character
                Spannable sb = new SpannableString(savePerc);
                sb.setSpan(new RelativeSizeSpan(1.2f), numStart, numEnd, 0);
                sb.setSpan(new StyleSpan(Typeface.BOLD), numStart, numEnd, 0);
                tvSavings.setText(sb);
            } else {
                // If either marker is missing or out of order, the text is shown without styling.
                tvSavings.setText(savePerc);
            }

            // Replaces the placeholder body written in onViewCreated with the computed
            // whole-number percentage.
            TextView upgradeBody = getActivity().findViewById(R.id.upgrade_body);
            upgradeBody.setText(String.format(getString(R.string.prem_upgrade_to_annual_desc), savings.intValue()));
        }

        return savings != null;
    }



    
    
    /**
     *  lifecycle and communication
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching fails at once with a
        // RuntimeException.
        if (context instanceof OnPlusPlanListener) {
            mListener = (OnPlusPlanListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so the upgrade click must not run after the fragment has left its
        // activity.
        mListener = null;
    }

    /**
     * listener interface
     */
    public interface OnPlusPlanListener {
        /**
         * Takes the fragment as its argument so the host can react to or show it.
         */
        void OnPlusPlanDetails(Fragment fragment);
        /**
         * Receives the chosen yearly plan, already priced and flagged as an upgrade.
         */
        void onCheckout(PlanEntity plan);
        /**
         * Passes an OnInventory receiver to the host so the host can later deliver the inventory
         * to it.
         */
        void onInventory(OnInventory inventory);
    }


    @Override
    public void onGetInventory(Inventory _inventory) {
        // A null inventory is ignored, so an inventory stored earlier and the plan built from it
        // stay in place.
        if (_inventory != null){
            inventory = _inventory;
            initializePlan();
        }

    }

}
