/*
 * Shows a confirmation after a plan payment, chosen by the circle's plan type, and passes the user
 * on to the plan details. newInstance stores a profile and a circle in the arguments, and onCreate
 * restores them. onViewCreated sets the title and description for plan types 1, 2 and 3 and
 * records a plan-type string. The get-started click then hands a next fragment and that string to
 * the host through OnPlusPayListener.
 */
package com.jaldalix.gpstracker.fragments.subscription;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.ProfileModel;

public class PlusPay extends Fragment {

    private static final String ARG_PARAM1 = "profileModel";
    private static final String ARG_PARAM2 = "circleModel";

    private ProfileModel profileModel;
    private CircleModel circleModel;
    private TextView btnGetStarted;
    private static final String TAG = "PlusPay";
    /**
     * Set only in the switch in onViewCreated; for a plan type other than 1, 2 or 3 it stays null
     * and is passed to the listener as null.
     */
    private String planType;

    private OnPlusPayListener mListener;

    public PlusPay() {
        // Required empty public constructor
    }

    public static PlusPay newInstance(ProfileModel profileModel, CircleModel circleModel) {
        PlusPay fragment = new PlusPay();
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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pluspay, container, false);
        btnGetStarted = view.findViewById(R.id.btnGetStarted);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final TextView planTitle = view.findViewById(R.id.plan_title);
        final TextView planDetail = view.findViewById(R.id.plan_detail);
        final ImageView shieldIcon = view.findViewById(R.id.icon_shield);

        // Each known type fills the shared success string with a member-count phrase and a number:
        // type 1 gives "up to 5" and "5", type 2 gives "up to 10" and "10", and type 3 gives
        // "Unlimited" twice. Any other type leaves the title and detail as the layout defines
        // them.
        switch (circleModel.getPlanType()) {
            case 1:
                this.planType = "plus";
                planTitle.setText(R.string.prem_plan_plus);
                planDetail.setText(
                    String.format(
                            getString(R.string.prem_pay_success_desc), "up to 5", "5"
                    )
                );

                break;
            case 2:
                this.planType = "premium";
                planTitle.setText(R.string.prem_plan_premium);
                planDetail.setText(
                  String.format(
                        getString(R.string.prem_pay_success_desc), "up to 10", "10"
                  )
                );
                break;
            case 3:
                this.planType = "ultimate";
                planTitle.setText(R.string.prem_plan_ultimate);
                planDetail.setText(
                 String.format(
                        getString(R.string.prem_pay_success_desc), "Unlimited", "Unlimited"
                 )
                );
                break;
        }

        // Looks up the same view that onCreateView already bound.
        btnGetStarted = view.findViewById(R.id.btnGetStarted);
        btnGetStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = null;
                // Types 1 and 2 both open PlusPlan with the same models. Type 3, and any other
                // type, leave fragment null, so the host receives null together with the plan
                // string and must handle that.
                switch (circleModel.getPlanType()) {
                    case 1:
                        fragment = PlusPlan.newInstance(profileModel, circleModel);
                        break;
                    case 2:
                        fragment = PlusPlan.newInstance(profileModel, circleModel);
                        break;
                    case 3:
                        break;
                }

                // mListener is cleared in onDetach, so this call needs the fragment to still be
                // attached when the button is clicked.
                mListener.onPlusPayDetail(fragment, planType);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host activity doesn't implement OnPlusPayListener.
        if (context instanceof OnPlusPayListener) {
            mListener = (OnPlusPayListener) context;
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

    public interface OnPlusPayListener {
        /**
         * Receives the next fragment, which may be null, and the lower-case plan name ("plus",
         * "premium" or "ultimate"), which may also be null.
         */
        void onPlusPayDetail(Fragment fragment, String planType);
    }
}
