/*
 * Shows the details of a circle's free plan and offers upgrade and help routes. newInstance stores
 * a profile and a circle in the arguments, and onCreate restores both. onCreateView only binds
 * views; onViewCreated fills them from the circle and attaches the click handlers. Upgrade hands a
 * Purchase fragment for the same profile and circle to the host through OnFreePlanListener, help
 * opens FaqActivity with both models and finishes this activity, and close just finishes the
 * activity. Six feature rows are filled through setUpRow and made expandable through
 * activateOrHideSection, each with its own ExpandCollapseOnClickListener that toggles a detail
 * view.
 */
package com.jaldalix.gpstracker.fragments.subscription;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.activities.FaqActivity;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.payment.PaymentConfig;
import com.jaldalix.gpstracker.utils.DateTimeUtils;
import com.jaldalix.gpstracker.utils.DialogBuilder;

public class FreePlan extends Fragment {

    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "profileModel";
    private static final String ARG_PARAM2 = "circleModel";

    private ProfileModel profileModel;
    private CircleModel circleModel;

    private ProgressDialog progress;
    private DialogBuilder builder;

    /**
     * Set in onAttach and cleared in onDetach; only the upgrade button uses it.
     */
    private FreePlan.OnFreePlanListener mListener;
    private TextView circleTitle;
    private TextView subTitle;
    private TextView btnUpgrade;
    private TextView expiryDate;
    private ImageView closeButton;
    private TextView btnHelp;

    public FreePlan() {
        // Required empty public constructor
    }

    /**
     * Both models go into the arguments bundle so they are restored with the fragment;
     * onViewCreated reads circleModel straight away, so it must be present.
     */
    public static FreePlan newInstance(ProfileModel profileModel, CircleModel circleModel) {
        FreePlan fragment = new FreePlan();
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

        View view = inflater.inflate(R.layout.fragment_free_plan, container, false);

        circleTitle = view.findViewById(R.id.circle_title);
        subTitle = view.findViewById(R.id.sub_title);
        expiryDate = view.findViewById(R.id.expiry_date);
        closeButton = view.findViewById(R.id.close_button);
        btnUpgrade = view.findViewById(R.id.btn_upgrade_monthly);
        btnHelp = view.findViewById(R.id.btn_help);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        builder = new DialogBuilder(getActivity());

        circleTitle.setText(circleModel.getTitle());

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing finishes the whole host activity, not only this fragment.
                getActivity().finish();
            }
        });

        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The purchase screen receives the same profile and circle, so the upgrade stays
                // tied to this circle.
                Purchase fragment = Purchase.newInstance(profileModel, circleModel);
                mListener.onFreePlan(fragment);
            }
        });

        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FaqActivity.class);
                intent.putExtra("userProfile", profileModel);
                intent.putExtra("circleModel", circleModel);
                startActivity(intent);
                // The host activity is finished after the FAQ is started, so going back from the
                // FAQ does not return here.
                getActivity().finish();
            }
        });

        // At this point only a paying circle whose billing value is 1 gets the annual-upgrade
        // section, with the fixed figure 30 in both texts; every other circle has the section
        // hidden.
        if (circleModel.getPayer() && circleModel.getBilling() == 1) {

            view.findViewById(R.id.upgrade_to_annual_section).setVisibility(View.VISIBLE);
            TextView iconSavings = view.findViewById(R.id.icon_savings);
            TextView upgradeBody = view.findViewById(R.id.upgrade_body);

            iconSavings.setText(String.format(getString(R.string.prem_upgrade_discount), 30));
            upgradeBody.setText(String.format(getString(R.string.prem_upgrade_to_annual_desc), 30));
        } else {
            view.findViewById(R.id.upgrade_to_annual_section).setVisibility(View.GONE);
        }

        SpannableString spannableString;
        String titleFormat = getString(R.string.prem_circle_plan_type);
        String title = String.format(titleFormat, getString(R.string.prem_plan_free));

        spannableString = new SpannableString(title);
        // The last two characters of the format string are treated as its placeholder, so the span
        // starts where the substituted plan name begins and runs to the end of the title. For
        // example, a 12-character format gives a start of 10. Text from there on is enlarged by
        // 1.2 and tinted.
        spannableString.setSpan(new RelativeSizeSpan(1.2f), titleFormat.length() - 2, title.length(), 0);
        spannableString.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.colorGreenLime)),
                titleFormat.length() - 2, title.length(), 0
        );
        subTitle.setText(spannableString);

        // DateTimeUtils turns the circle's expiry value into display text, which is then inserted
        // into the valid-till string.
        expiryDate.setText(
            String.format(
                getString(R.string.prem_plan_valid_till),
                DateTimeUtils.getExpiryDateTitle(circleModel.getExpiry())
            )
        );

        // Each row is a section layout whose title, body and icon are set from resources; the six
        // rows differ only in their ids and resources.
        setUpRow(
                view.findViewById(R.id.unlimited_members_section),
                R.string.prem_free_detail_member_title, R.string.prem_free_detail_member_body,
                R.drawable.ic_user
        );

        setUpRow(
                view.findViewById(R.id.unlimited_places_section),
                R.string.prem_free_detail_places_title, R.string.prem_free_detail_places_body,
                R.drawable.ic_home
        );

        setUpRow(
                view.findViewById(R.id.extended_history_section), R.string.prem_detail_history_title,
                R.string.prem_detail_history_body, R.drawable.ic_history_clock
        );

        setUpRow(
                view.findViewById(R.id.live_tracking_section), R.string.prem_detail_live_tracking_title,
                R.string.prem_detail_live_tracking_body, R.drawable.ic_faq_map_location
        );

        setUpRow(
                view.findViewById(R.id.location_updates_section), R.string.prem_detail_priority_title,
                R.string.prem_detail_priority_body, R.drawable.ic_map_point
        );

        setUpRow(
                view.findViewById(R.id.email_support_section), R.string.prem_detail_email_title,
                R.string.prem_detail_email_body, R.drawable.ic_question
        );

        // Every section is passed true, so each one becomes expandable and none is hidden.
        activateOrHideSection(true, view.findViewById(R.id.unlimited_members_section));
        activateOrHideSection(true, view.findViewById(R.id.unlimited_places_section));
        activateOrHideSection(true, view.findViewById(R.id.extended_history_section));
        activateOrHideSection(true, view.findViewById(R.id.live_tracking_section));
        activateOrHideSection(true, view.findViewById(R.id.location_updates_section));
        activateOrHideSection(true, view.findViewById(R.id.email_support_section));

        // Whatever the payer check above decided, the section is shown here again and both of its
        // texts are overwritten with the default savings from PaymentConfig.
        view.findViewById(R.id.upgrade_to_annual_section).setVisibility(View.VISIBLE);
        TextView iconSavings = view.findViewById(R.id.icon_savings);
        TextView upgradeBody = view.findViewById(R.id.upgrade_body);

        // The savings value is a double that the int cast truncates; for example 33.9 becomes 33
        // in both strings.
        double discount = PaymentConfig.getDefaultSavings();
        iconSavings.setText(String.format(getString(R.string.prem_buy_plan_discount), (int) discount));
        upgradeBody.setText(String.format(getString(R.string.prem_buy_plan_to_annual_desc), (int) discount));
    }

    /**
     * Expects the group to hold children with the ids title, body and icon, of types TextView,
     * TextView and ImageView; a missing id gives null and the call on it fails.
     */
    private void setUpRow(ViewGroup viewGroup, int title, int body, int icon) {
        ((TextView )viewGroup.findViewById(R.id.title)).setText(title);
        ((TextView )viewGroup.findViewById(R.id.body)).setText(body);
        ((ImageView) viewGroup.findViewById(R.id.icon)).setImageDrawable(ContextCompat.getDrawable(getActivity(), icon));
    }

    /**
     * Relies on child positions rather than ids: child 3 is the view that expands and child 1 is
     * the ImageView that shows the toggle icon. Hiding also hides the parent's next child after
     * the section, so the section must not be its parent's last child.
     */
    private void activateOrHideSection(boolean toShow, ViewGroup viewGroup) {

        if (toShow) {
            viewGroup.setOnClickListener(new ExpandCollapseOnClickListener(viewGroup.getChildAt(3), (ImageView) viewGroup.getChildAt(1)));
        } else {
            viewGroup.setVisibility(View.GONE);
            ViewGroup parent = (ViewGroup) viewGroup.getParent();
            parent.getChildAt(parent.indexOfChild(viewGroup) + 1).setVisibility(View.GONE);
        }
    }

    /**
     * Holds the expanded state of one section; activateOrHideSection creates a separate instance
     * for each section.
     */
    private class ExpandCollapseOnClickListener implements View.OnClickListener {

        private View mView;
        private ImageView mButton;
        /**
         * Starts collapsed, so the first click shows the detail view and switches the icon to the
         * minus image.
         */
        private boolean mIsExpanded = false;

        public ExpandCollapseOnClickListener(View view, ImageView button) {
            mView = view;
            mButton = button;
        }

        @Override
        public void onClick(View v) {

            if (mIsExpanded) {
                mView.setVisibility(View.GONE);
                mButton.setImageResource(R.drawable.ic_add_plus_button);
            } else {
                mView.setVisibility(View.VISIBLE);
                mButton.setImageResource(R.drawable.ic_minus_line);
            }

            // Flipped after the views change, so the next click takes the opposite branch.
            mIsExpanded = !mIsExpanded;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host activity doesn't implement OnFreePlanListener.
        if (context instanceof OnFreePlanListener) {
            mListener = (OnFreePlanListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFreePlanListener {
        void onFreePlan(Fragment fragment);
    }
}
