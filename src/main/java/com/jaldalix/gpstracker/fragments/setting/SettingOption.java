/*
 * Builds the main settings menu. Most rows create a sub-screen fragment through its newInstance
 * with the same profile and hand it to the host activity through onSelectedOption; logout is
 * passed on through onLogout, privacy opens WebActivity directly, and the footer shows the
 * installed version name. onAttach requires the host to implement OnSettingOptionListener, and
 * every click reads mListener, so clicks only work while the fragment is attached.
 */
package com.jaldalix.gpstracker.fragments.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.activities.WebActivity;
import com.jaldalix.gpstracker.models.ProfileModel;

public class SettingOption extends Fragment {

    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "profileModel";
    /**
     * Passed unchanged to every sub-screen so each works on the same profile; null if the fragment
     * was made without arguments.
     */
    private ProfileModel profileModel;
    private OnSettingOptionListener mListener;
    private TextView buildVersion;

    public SettingOption() {
        // Required empty public constructor
    }

    /**
     * Use this factory rather than the empty constructor so the profile is restored after
     * re-creation.
     */
    public static SettingOption newInstance(ProfileModel profileModel) {
        SettingOption fragment = new SettingOption();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_option, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Title and save button belong to the host activity; save is hidden because the menu edits
        // nothing itself.
        TextView title = getActivity().findViewById(R.id.toolbar_title);
        title.setText(R.string.setting_toolbar_text);
        final Button btnSave = getActivity().findViewById(R.id.btnSave);
        btnSave.setVisibility(View.GONE);
        // The rows are looked up in this fragment's view: when the menu comes back after a save,
        // the old menu's view is still attached to the activity and holds the same ids.
        RelativeLayout appBtn = view.findViewById(R.id.btnApp);
        appBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = SettingApp.newInstance(profileModel);
                mListener.onSelectedOption(fragment);
            }
        });
        RelativeLayout deviceBtn = view.findViewById(R.id.btnDevice);
        deviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = SettingDevice.newInstance(profileModel);
                mListener.onSelectedOption(fragment);
            }
        });

        RelativeLayout alertBtn = view.findViewById(R.id.btnAlert);
        alertBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = SupportTicket.newInstance(profileModel);
                mListener.onSelectedOption(fragment);
            }
        });

        RelativeLayout privacyBtn = view.findViewById(R.id.btnPrivacy);
        privacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other rows this one starts an activity itself instead of asking the
                // host, and tells WebActivity what to show through the type extra privacy.
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.setData(Uri.parse(""));
                intent.putExtra("type", "privacy");
                startActivity(intent);
            }
        });


        RelativeLayout profileBtn = view.findViewById(R.id.btnProfile);
        profileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = SettingAccount.newInstance(profileModel);
                mListener.onSelectedOption(fragment);
            }
        });

        RelativeLayout passwordBtn = view.findViewById(R.id.btnPassword);
        passwordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = SettingPassword.newInstance(profileModel);
                mListener.onSelectedOption(fragment);
            }
        });

        RelativeLayout btnLogout = view.findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout builds no fragment; the host decides what happens.
                mListener.onLogout();
            }
        });


        // Looked up in this view: SettingDelete's button has the same id, and its view is still
        // attached while this one is recreated on the way back from it.
        RelativeLayout btnDelete = view.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = SettingDelete.newInstance(profileModel);
                mListener.onSelectedOption(fragment);
            }
        });

        // Starts empty so a failed package lookup still formats the footer, with no version shown.
        String versionName = "";
        try {
            // Flags 0 asks for no extra package details; only versionName is read.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            if (pInfo != null) {
                versionName = pInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        buildVersion = view.findViewById(R.id.buildVersion);
        // build_version is used as a format pattern with the version name as its single argument.
        buildVersion.setText(String.format(getString(R.string.build_version), versionName));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without the interface the fragment throws at attach time.
        if (context instanceof OnSettingOptionListener) {
            mListener = (OnSettingOptionListener) context;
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

    /**
     * Implemented by the host activity; onSelectedOption receives a ready, argument-filled
     * fragment to show.
     */
    public interface OnSettingOptionListener {
        void onSelectedOption(Fragment fragment);

        void onLogout();
    }
}
