/*
 * Shows the subscription plans for one circle as slides in a ViewPager and turns a tap on a slide
 * into a checkout request for the host. Fixed fallback prices are shown until the host delivers a
 * store Inventory through onGetInventory. initializePlan then picks a plus and a premium plan,
 * each monthly and yearly, from the BillingManager lists and fills them with store prices.
 * updatePrice pushes those prices into the adapter if the view already exists. If the view is
 * created later, onViewCreated reads them directly because isPlayPrice is already true.
 */
package com.jaldalix.gpstracker.fragments.subscription;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.SkuDetails;
import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.activities.PlanActivity;
import com.jaldalix.gpstracker.adapters.PremiumAdapter;
import com.jaldalix.gpstracker.data.CircleData;
import com.jaldalix.gpstracker.framework.PremiumTier;
import com.jaldalix.gpstracker.interfaces.OnInventory;
import com.jaldalix.gpstracker.interfaces.OnPremiumClick;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.PlanEntity;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.payment.BillingManager;
import com.jaldalix.gpstracker.payment.Inventory;
import com.jaldalix.gpstracker.utils.DialogBuilder;

import in.jaldalix.indicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives slide taps through OnPremiumClick and store data through OnInventory.
 */
public class Purchase extends Fragment implements OnPremiumClick, OnInventory {
    private static final String TAG = "Premium";
    private static final String ARG_PARAM1 = "profileModel";
    private static final String ARG_PARAM2 = "circleModel";
    private ProfileModel profileModel;
    private CircleModel circleModel;
    private OnPurchaseListener mListener;
    private DialogBuilder builder;
    private ViewPager mViewPager;
    private ProgressDialog progress;
    private Inventory inventory;
    /**
     * Stays false until initializePlan has run, so onViewCreated uses the fixed prices; once true,
     * onViewCreated reads the four plan fields instead.
     */
    private boolean isPlayPrice;
    /**
     * Set only by initializePlan; they are the objects handed to checkout, and onPurchase changes
     * them in place.
     */
    private PlanEntity plusMonthly, plusYearly, premiumMonthly, premiumYearly;
    private ImageView mCloseButton;
    private CirclePageIndicator mIndicator;
    private int planType;

    /**
     * The host must create the fragment this way, because onViewCreated reads circleModel without
     * a null check.
     */
    public static Purchase newInstance(ProfileModel profileModel, CircleModel circleModel) {
        Purchase fragment = new Purchase();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, profileModel);
        args.putParcelable(ARG_PARAM2, circleModel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * After reading the arguments, onCreate passes this fragment to the host through setSendData,
     * so the host activity must be a PlanActivity or the cast fails.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            profileModel = getArguments().getParcelable(ARG_PARAM1);
            circleModel = getArguments().getParcelable(ARG_PARAM2);

        }

        ((PlanActivity) getActivity()).setSendData(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_purchase, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        builder = new DialogBuilder(getActivity());
        final List<PremiumAdapter.ViewInfo> viewInfos = new ArrayList<>();
        String counryCode = getResources().getConfiguration().locale.getCountry();
        String plusMonthly;
        String plusYearly;
        String premiumMonthly;
        String premiumYearly;
        long plusMonthlyMicro;
        long plusYearlyMicro;
        long premiumMonthlyMicro;
        long premiumYearlyMicro;
        // Without store data, fixed decimal strings are shown; the adapter is told through
        // isPlayPrice that they are not store prices.
        if (!isPlayPrice) {
            plusMonthly = "2.99";
            plusYearly = "29.9";
            premiumMonthly = "4.99";
            premiumYearly = "49.9";
            // Converts to micro-units by scaling by one million and truncating, so "2.99" gives
            // about 2,990,000; the cast drops any fraction left by the double product.
            plusMonthlyMicro = (long) (Double.parseDouble(plusMonthly) * 1000000);
            plusYearlyMicro = (long) (Double.parseDouble(plusYearly) * 1000000);
            premiumMonthlyMicro = (long) (Double.parseDouble(premiumMonthly) * 1000000);
            premiumYearlyMicro = (long) (Double.parseDouble(premiumYearly) * 1000000);
        } else {
            // Store path: the local price strings and micro amounts come from the entities that
            // setPlans filled.
            plusMonthly = this.plusMonthly.getLocalPrice();
            plusYearly = this.plusYearly.getLocalPrice();
            premiumMonthly = this.premiumMonthly.getLocalPrice();
            premiumYearly = this.premiumYearly.getLocalPrice();
            plusMonthlyMicro = this.plusMonthly.getAmountMicro();
            plusYearlyMicro = this.plusYearly.getAmountMicro();
            premiumMonthlyMicro = this.premiumMonthly.getAmountMicro();
            premiumYearlyMicro = this.premiumYearly.getAmountMicro();
        }

        // The plus slide is left out only for a circle already on plan type 1 that is not in
        // grace; types 0 and 2, or type 1 in grace, get both slides.
        if (!(circleModel.getPlanType() == 1) || (circleModel.getPlanType() == 1 && circleModel.getGrace())) {
            PremiumAdapter.ViewInfo viewInfo = new PremiumAdapter.ViewInfo(PremiumTier.TIER_2, R.layout.layout_plan_plus_slide,
                    R.layout.layout_plan_slide_details_plus, false, false, plusMonthly, plusYearly,
                    plusMonthlyMicro, plusYearlyMicro, isPlayPrice, circleModel.getTitle());
            viewInfo.setLocaleCountry(counryCode);
            viewInfos.add(viewInfo);
        }
        // The premium slide is always added and always comes last, which updatePrice relies on
        // through getCount() - 1.
        PremiumAdapter.ViewInfo viewInfo = new PremiumAdapter.ViewInfo(PremiumTier.TIER_3, R.layout.layout_plan_premium_slide,
                R.layout.layout_plan_slide_details_premium, false, false, premiumMonthly, premiumYearly,
                premiumMonthlyMicro, premiumYearlyMicro, isPlayPrice, circleModel.getTitle());
        viewInfo.setLocaleCountry(counryCode);
        viewInfos.add(viewInfo);

        final View leftArrow = view.findViewById(R.id.arrow_left);
        final View rightArrow = view.findViewById(R.id.arrow_right);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mViewPager.setAdapter(new PremiumAdapter(getActivity(), viewInfos, this));

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Cross-fades the two visible slides; at position 0 with offset 0.4, the current
                // slide gets alpha 1 - 0.3 = 0.7 and the next gets 0.25 + 0.3 = 0.55.
                PremiumAdapter.ViewInfo currentInfo = viewInfos.get(position);
                if (currentInfo.getView() != null) {
                    currentInfo.getView().setAlpha(1 - positionOffset * 0.75f);
                }
                // The last slide has no neighbour to fade in, so the lookup of position + 1 is
                // skipped there.
                if (position < (viewInfos.size() - 1)) {
                    PremiumAdapter.ViewInfo nextInfo = viewInfos.get(position + 1);
                    if (nextInfo.getView() != null) {
                        nextInfo.getView().setAlpha(0.25f + positionOffset * 0.75f);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateNavigationArrows(position, viewInfos.size(), leftArrow, rightArrow);

                // Indicator colour follows the slide: lavender for the first, lime for the second,
                // gray for any later one.
                switch (position) {
                    case 0:
                        mIndicator.setFillColor(getActivity().getResources().getColor(R.color.colorLavender));
                        break;
                    case 1:
                        mIndicator.setFillColor(getActivity().getResources().getColor(R.color.colorGreenLime));
                        break;
                    default:
                        mIndicator.setFillColor(getActivity().getResources().getColor(R.color.colorGray));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        CirclePageIndicator circleIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        mIndicator = circleIndicator;
        mIndicator.setViewPager(mViewPager);
        // always pin indicator to a page
        mIndicator.setSnap(true);

        // With one slide the indicator is forced visible; with two its starting fill matches the
        // lavender used for page 0.
        if (viewInfos.size() == 1) {
            mIndicator.setVisibility(View.VISIBLE);
        } else {
            mIndicator.setFillColor(getResources().getColor(R.color.colorLavender));
        }
        // Opens on the second slide, which is premium when both slides exist; ViewPager clamps the
        // index to the last page when there is only one.
        mViewPager.setCurrentItem(1);

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.arrowScroll(View.FOCUS_LEFT);
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.arrowScroll(View.FOCUS_RIGHT);
            }
        });

        // Uses the same index 1 as setCurrentItem: with two slides only the left arrow shows, and
        // with one slide the count check hides both.
        updateNavigationArrows(1, viewInfos.size(), leftArrow, rightArrow); // Initial state setup


        // Get close button and attach event
        mCloseButton = (ImageView) view.findViewById(R.id.back_icon);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing goes through the activity's back handling rather than removing the
                // fragment directly.
                getActivity().onBackPressed();
            }
        });

    }

    @Override
    public void onGetInventory(Inventory inventory) {
        // A null inventory is ignored, so the fallback prices stay.
        if (inventory != null) {
            this.inventory = inventory;
            initializePlan();
        }
    }

    /**
     * Both tiers draw from the same monthly and yearly lists, so the inventory must be set before
     * this runs.
     */
    private void initializePlan() {

        BillingManager billingManager = new BillingManager();
        List<PlanEntity> plistMonthly = billingManager.GetMonthlyPlans(circleModel);
        List<PlanEntity> plistAnualy = billingManager.GetYearlyPlans(circleModel);

        SkuDetails spd1, spd2, spd3, spd4;
        spd1 = inventory.getSkuDetails("loclite_plus_monthly_a");
        spd2 = inventory.getSkuDetails("loclite_plus_yearly_a");

        spd3 = inventory.getSkuDetails("loclite_premium_monthly_a");
        spd4 = inventory.getSkuDetails("loclite_premium_yearly_a");

        // Plus and premium choose from the same monthly and yearly lists; the SKU details and the
        // code checked (plus or premium) differ.
        plusMonthly = setPlans(plistMonthly, spd1, false);
        plusYearly = setPlans(plistAnualy, spd2, false);
        premiumMonthly = setPlans(plistMonthly, spd3, true);
        premiumYearly = setPlans(plistAnualy, spd4, true);

        // The flag is set before the adapter update, so that a view created later also picks up
        // store prices in onViewCreated.
        isPlayPrice = true;
        updatePrice();
    }

    private void updatePrice() {
        // Before onViewCreated there is no pager and nothing to update.
        if (mViewPager != null) {
            PremiumAdapter premiumAdapter = (PremiumAdapter) mViewPager.getAdapter();
            // Premium is the last slide and plus the one before it; with the plus slide left out,
            // the plus slot is -1, which the adapter ignores.
            premiumAdapter.updatePrices(premiumAdapter.getCount() - 2, plusMonthly.getLocalPrice(), plusYearly.getLocalPrice(),
                    0, 0, plusMonthly.getCurrencyCode(), true);

            premiumAdapter.updatePrices(premiumAdapter.getCount() - 1, premiumMonthly.getLocalPrice(), premiumYearly.getLocalPrice(),
                    0, 0, premiumMonthly.getCurrencyCode(), true);
        }
    }

    /**
     * Walks the list and returns a copy of the first plan whose plus or premium code is neither
     * already purchased in the inventory nor recorded for another circle, filled in with store
     * price data when available. If every entry is skipped, the copy of the last entry is returned
     * without those checks passing. An empty list gives null.
     */
    private PlanEntity setPlans(List<PlanEntity> planEntityList, SkuDetails skuDetails, boolean premium) {
        PlanEntity planEntity = null;

        CircleData circleData = new CircleData(getActivity());
        for (int i = 0; i < planEntityList.size(); i++) {
            // Works on a copy, so the price and currency written below never reach the entries in
            // the BillingManager list.
            planEntity = GetPlan(planEntityList.get(i));
            String code = premium ? planEntity.getPremiumCode() : planEntity.getPlanCode();
            // Skips a code that the store already shows as purchased.
            if (inventory.getPurchase(code) != null)
                continue;
            // Skips a code that CircleData reports for this circle's guid.
            if (circleData.getCirclePlan(this.circleModel.getGuid(), code))
                continue;
            // The first entry that passes both checks ends the loop; store price data is copied
            // only when the SKU details exist.
            if (skuDetails != null) {
                planEntity.setCurrencyCode(skuDetails.getPriceCurrencyCode());
                planEntity.setLocalPrice(skuDetails.getPrice());
                planEntity.setAmountMicro(skuDetails.getPriceAmountMicros());
                break;
            } else break;
        }
        return planEntity;
    }

    /**
     * Copies only plan code, id, billing, circle code and premium code; price fields and plan type
     * start out unset on the copy.
     */
    private PlanEntity GetPlan(PlanEntity planEntity) {
        PlanEntity entity = new PlanEntity();
        entity.setPlanCode(planEntity.getPlanCode());
        entity.setPlanId(planEntity.getPlanId());
        entity.setBilling(planEntity.getBilling());
        entity.setCircleCode(planEntity.getCircleCode());
        entity.setPremiumCode(planEntity.getPremiumCode());
        return entity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnPurchaseListener, otherwise attaching fails at once with a
        // RuntimeException.
        if (context instanceof OnPurchaseListener) {
            mListener = (OnPurchaseListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a detached fragment holds no reference to the activity.
        mListener = null;
    }

    /**
     * One slide hides both arrows; otherwise the first page hides the left arrow, the last page
     * hides the right arrow, and any middle page shows both.
     */
    private void updateNavigationArrows(int position, int count, View leftArrow, View rightArrow) {
        if (count == 1) {
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
        } else if (position == 0) {
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.VISIBLE);
        } else if (position == count - 1) {
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.GONE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPurchase(int itemId, PremiumTier tier, boolean isMonthly) {
        PlanEntity planEntity = new PlanEntity();
        switch (tier) {
            case TIER_1:
                this.plusMonthly.setPlanType(0);
                this.plusYearly.setPlanType(0);
                planEntity = isMonthly ? this.plusMonthly : this.plusYearly;
                break;
            case TIER_2:
                this.plusMonthly.setPlanType(1);
                this.plusYearly.setPlanType(1);
                planEntity = isMonthly ? this.plusMonthly : this.plusYearly;
                break;
            case TIER_3:
                this.premiumMonthly.setPlanType(2);
                this.premiumYearly.setPlanType(2);
                // For premium the plan code is replaced by the premium code, so checkout receives
                // the code that setPlans checked for premium.
                premiumMonthly.setPlanCode(premiumMonthly.getPremiumCode());
                premiumYearly.setPlanCode(premiumYearly.getPremiumCode());
                planEntity = isMonthly ? this.premiumMonthly : this.premiumYearly;
                break;
        }
        // If the tier matches no case, the blank PlanEntity created above is sent to checkout.
        mListener.onCheckout(planEntity);
    }

    /**
     * The host's callbacks; this fragment calls onCheckout only when a slide is tapped.
     */
    public interface OnPurchaseListener {
        public void onCheckout(PlanEntity planEntity);

        public void onPremiumComplete(Fragment fragment);

        public void onInventory(OnInventory onInventory);
    }
}
