/*
 * Shown when the user has no emergency contacts: it hides the header's add-contact and save
 * buttons and offers a button in its own layout that asks the host to open AddPeople with the
 * user's profile. The host activity must implement OnLaunchEmergencyListener, or onAttach throws.
 */
package com.jaldalix.gpstracker.fragments.emergency;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.models.ProfileModel;

public class LaunchEmergency extends Fragment {

    /**
     * Initialize filed
     */
    private static final String ARG_PARAM1 = "profileModel";
    private OnLaunchEmergencyListener mListener;

    /**
     * Initialize components
     */
    private Button btnAddEmergency, btnSave;
    private ImageButton btnAddContact;

    /**
     * User profile
     */
    private ProfileModel profileModel;

    /**
     * The host receives the AddPeople fragment and decides how to show it.
     */
    public interface OnLaunchEmergencyListener {
        void onInitAddContact(Fragment fragment);
    }

    /**
     * The profile is stored in the arguments so it survives recreation and is read back in
     * onCreate.
     */
    public static LaunchEmergency newInstance(ProfileModel profileModel) {
        LaunchEmergency fragment = new LaunchEmergency();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, profileModel);
        fragment.setArguments(args);
        return fragment;
    }

    public LaunchEmergency() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            profileModel = getArguments().getParcelable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_launch_emergency, container, false);

        // btnAddEmergency belongs to this fragment's layout, while the two header buttons are
        // found in the host activity's view tree.
        btnAddEmergency = v.findViewById(R.id.btnAdContact);
        btnAddContact = getActivity().findViewById(R.id.btn_add_contact);
        btnSave = getActivity().findViewById(R.id.btnSave);

        // Both header buttons are hidden here; HelpAlert shows the add-contact button again once
        // contacts exist.
        btnAddContact.setVisibility(View.GONE);
        btnSave.setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        btnAddEmergency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = AddPeople.newInstance(profileModel);
                mListener.onInitAddContact(fragment);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnLaunchEmergencyListener) {
            mListener = (OnLaunchEmergencyListener) context;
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

}
