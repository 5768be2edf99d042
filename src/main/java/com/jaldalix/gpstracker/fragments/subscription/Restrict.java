/*
 * Shows an upgrade prompt whose title and text depend on a type string ("circle", "expired",
 * "place" or "member") and on the circle's plan type. It also builds a subtitle that names the
 * circle and highlights the tail after the circle title. The button creates a Purchase fragment
 * and passes it to the host together with "plus" or "premium". In the "circle" case, both the
 * subtitle and the purchase use the free circle that CircleData reports rather than the circle
 * passed in.
 */
package com.jaldalix.gpstracker.fragments.subscription;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.data.CircleData;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.ProfileModel;

public class Restrict extends Fragment {
    private static final String TAG = "Restrict";
    private static final String ARG_PARAM1 = "profileModel";
    private static final String ARG_PARAM2 = "circleModel";
    private static final String ARG_PARAM3 = "type";
    private ProfileModel profileModel;
    private TextView btnGetStarted;
    private CircleModel circleModel;
    private OnRestrictListener mListener;
    /**
     * planType is set only in the click handler and keeps its last value between clicks.
     */
    private String type, planType;

    /**
     * The type string chooses the message set in onViewCreated; a value that matches no branch
     * leaves the layout's default text.
     */
    public static Restrict newInstance(ProfileModel profileModel, CircleModel circleModel, String type) {
        Restrict fragment = new Restrict();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, profileModel);
        args.putParcelable(ARG_PARAM2, circleModel);
        args.putString(ARG_PARAM3, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            profileModel = getArguments().getParcelable(ARG_PARAM1);
            circleModel = getArguments().getParcelable(ARG_PARAM2);
            type = getArguments().getString(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_restrict, container, false);
        btnGetStarted = view.findViewById(R.id.btnGetStarted);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView title = view.findViewById(R.id.plan_title);
        TextView planDetail = view.findViewById(R.id.plan_detail);
        ImageView shieldIcon = view.findViewById(R.id.icon_shield);
        TextView subTitle = view.findViewById(R.id.sub_title);
        TextView warningText = view.findViewById(R.id.warningText);

        // The template takes two values, the circle title and the plan name; its length is used
        // later to place the highlight.
        String draftPrem = getString(R.string.prem_circle_plan_type2);
        String circleSubTitle = circleModel.getTitle();
        String circlePlan = "";
        // Plan types 0, 1 and 2 map to free, plus and premium; any other type leaves circlePlan
        // empty.
        if (circleModel.getPlanType() == 0) {
            circlePlan = String.format(draftPrem, circleModel.getTitle(), getString(R.string.prem_plan_free));
        } else if (circleModel.getPlanType() == 1) {
            circlePlan = String.format(draftPrem, circleModel.getTitle(), getString(R.string.prem_plan_plus));

        } else if (circleModel.getPlanType() == 2) {
            circlePlan = String.format(draftPrem, circleModel.getTitle(), getString(R.string.prem_plan_premium));

        }

        // Upgrade prompt for a free circle; the free circle is read again from CircleData at click
        // time.
        if (TextUtils.equals(type, "circle")) {
            CircleData service = new CircleData(getActivity());
            CircleModel freeCircle = service.getFreeCircleDetail();
            title.setText(R.string.upgrade_circle);
            planDetail.setText(String.format(getString(R.string.upgrade_circle_text), freeCircle.getTitle()));

            // For a free plan with a positive id, the subtitle names the free circle, and
            // circleSubTitle changes with it so that the highlight offset uses the same title.
            if (freeCircle.getPlanType() == 0 && freeCircle.getCircleId() > 0) {
                circlePlan = String.format(draftPrem, freeCircle.getTitle(), getString(R.string.prem_plan_free));
                circleSubTitle = freeCircle.getTitle();
            } else if (freeCircle.getPlanType() > 0 && freeCircle.getCircleId() > 0 && freeCircle.getGrace()) {
                planDetail.setText(String.format(getString(R.string.upgrade_circle_upgrade_text), freeCircle.getTitle()));
                title.setText(R.string.payment_circle);
            }
        } else if (TextUtils.equals(type, "expired")) {
            title.setText(R.string.upgrade_expired_plan);
            planDetail.setText(String.format(getString(R.string.upgrade_expired_plan_text), circleModel.getTitle()));
            warningText.setText(R.string.upgrade_expired_plan_warning);
            btnGetStarted.setText(R.string.upgrade_expired_plan_button);
        } else if (TextUtils.equals(type, "place")) {
            title.setText(R.string.upgrade_plan);
            planDetail.setText(R.string.upgrade_plan_text);
        } else if(TextUtils.equals(type, "member")) {
            title.setText(R.string.upgrade_plan);
            planDetail.setText(R.string.upgrade_plan_member_text);
        }

        SpannableString span = new SpannableString(circlePlan);
        // The highlight starts at template length plus title length minus 4 and runs to the end;
        // for example, a template of 20 characters and a 4-character title start it at index 20.
        span.setSpan(new RelativeSizeSpan(1.2f), draftPrem.length() + circleSubTitle.length() - 4, circlePlan.length(), 0);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPinkDark)), draftPrem.length() + circleSubTitle.length() - 4, circlePlan.length(), 0);

        subTitle.setText(span);
        btnGetStarted = view.findViewById(R.id.btnGetStarted);
        btnGetStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Purchase purchase;
                // The "circle" case always asks for "plus" on the free circle; other types use the
                // passed circle.
                if (TextUtils.equals(type, "circle")) {
                    CircleData service = new CircleData(getActivity());
                    CircleModel freeCircle = service.getFreeCircleDetail();
                    purchase = Purchase.newInstance(profileModel, freeCircle);
                    planType = "plus";
                    mListener.onPurchase(purchase, planType);
                } else {
                    purchase = Purchase.newInstance(profileModel, circleModel);
                    // Plan type 0 asks for "plus" and type 1 for "premium"; any other type leaves
                    // planType unchanged, which is null on the first click.
                    switch (circleModel.getPlanType()) {
                        case 0:
                            planType = "plus";
                            break;
                        case 1:
                            planType = "premium";
                            break;
                    }
                    mListener.onPurchase(purchase, planType);
                }
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnRestrictListener, or attaching throws.
        if (context instanceof OnRestrictListener) {
            mListener = (OnRestrictListener) context;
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


    public interface OnRestrictListener {
        void onPurchase(Fragment fragment, String planType);
    }
}
