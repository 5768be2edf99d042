/*
 * A settings screen that shows the fragment_privacy_policy layout and adjusts the host activity's
 * chrome: it sets the toolbar title and hides the activity's Save button. It gets a ProfileModel
 * through its arguments. The host must implement OnPrivacyPolicyListener, and the listener is held
 * only from attach to detach.
 */
package com.jaldalix.gpstracker.fragments.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.utils.DialogBuilder;

/**
 * {@link PrivacyPolicy.OnPrivacyPolicyListener} interface
 * to handle interaction events.
 * Use the {@link PrivacyPolicy#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PrivacyPolicy extends Fragment {

    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "profileModel";
    private final String TAG = "SupportTicket";

    private OnPrivacyPolicyListener mListener;

    private ProfileModel profileModel;
    private ProgressDialog progress;
    private DialogBuilder builder;


    public PrivacyPolicy() {
        // Required empty public constructor
    }

    /**
     * Arguments survive recreation through the required empty constructor.
     */
    public static PrivacyPolicy newInstance(ProfileModel profileModel) {
        PrivacyPolicy fragment = new PrivacyPolicy();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, profileModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            profileModel = getArguments().getParcelable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        builder = new DialogBuilder(getActivity());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Both views belong to the host activity's layout, so the host must provide toolbar_title
        // and btnSave.
        TextView toolbarTitle = getActivity().findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Privacy Policy");

        Button save=getActivity().findViewById(R.id.btnSave);
        // GONE, not INVISIBLE, so the hidden Save button takes up no layout space.
        save.setVisibility(View.GONE);


    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener makes attaching fail at once.
        if (context instanceof OnPrivacyPolicyListener) {
            mListener = (OnPrivacyPolicyListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that nothing calls into the host after it detaches.
        mListener = null;
    }


    public interface OnPrivacyPolicyListener {
        void onPrivacy(Fragment fragment);
    }
}
