/*
 * Shows the user's app preferences (map mode, distance unit and notification channels), loads them
 * from local storage keyed by the user's access token, and saves changes from the activity's Save
 * button. Each setting is stored as a short string: mode and unit are "0" or "1", and
 * notifications are a combination of the letters P and E. After a successful local update, the
 * host activity is given a SettingOption fragment to show.
 */
package com.jaldalix.gpstracker.fragments.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.data.PreferData;
import com.jaldalix.gpstracker.models.PreferModel;
import com.jaldalix.gpstracker.models.ProfileModel;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SettingApp#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingApp extends Fragment {
    private final String TAG = "LocLite";
    private OnSettingsAppListener mListener;
    /**
     * Taken from the arguments; only its access token is used, to look up and save this user's
     * preferences.
     */
    private ProfileModel profileModel;
    private RadioButton btnSatellite;
    private RadioButton btnStreet;
    private CheckBox btnEmail;
    private CheckBox btnPush;
    private RadioButton btnKilometer;
    private RadioButton btnMile;

    private static final String ARG_PARAM1 = "profileModel";

    public SettingApp() {
        // Required empty public constructor
    }


    public static SettingApp newInstance(ProfileModel profileModel) {
        SettingApp fragment = new SettingApp();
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
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_setting_app, container, false);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView title = getActivity().findViewById(R.id.toolbar_title);
        title.setText(R.string.setting_toolbar_app_text);

        btnStreet = view.findViewById(R.id.btnStreet);
        btnSatellite = view.findViewById(R.id.btnSatellite);
        btnMile = view.findViewById(R.id.btnMile);
        btnKilometer = view.findViewById(R.id.btnKilometer);
        btnPush = view.findViewById(R.id.btnPush);
        btnEmail = view.findViewById(R.id.btnEmail);

        // Final so that the Save listener below can use the same instance.
        final PreferData preferData = new PreferData(getActivity());
        // If no preferences are stored, every control keeps its state from the layout.
        PreferModel prefer = preferData.getPrefer(profileModel.getAccessToken());
        if(prefer!=null) {
            // Any mode other than "0", including null, checks the satellite button.
            if (prefer.getMode()!=null && prefer.getMode().equals("0")) {
                btnStreet.setChecked(true);
            } else {
                btnSatellite.setChecked(true);
            }
            // Likewise, any unit other than "0" checks kilometres.
            if (prefer.getUnit()!=null && prefer.getUnit().equals("0")) {
                btnMile.setChecked(true);
            } else {
                btnKilometer.setChecked(true);
            }
            // Only the exact strings "P", "E" and "PE" check any box; "EP", for example, reaches
            // default and clears both.
            switch (prefer.getNotify()) {
                case "":
                    btnPush.setChecked(false);
                    btnEmail.setChecked(false);
                    break;

                case "P":
                    btnPush.setChecked(true);
                    btnEmail.setChecked(false);
                    break;

                case "E":
                    btnPush.setChecked(false);
                    btnEmail.setChecked(true);
                    break;
                case "PE":
                    btnPush.setChecked(true);
                    btnEmail.setChecked(true);
                    break;

                default:
                    btnPush.setChecked(false);
                    btnEmail.setChecked(false);
                    break;
            }
        }

        Button button = getActivity().findViewById(R.id.btnSave);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh model is built purely from the current control states.
                PreferModel model = new PreferModel();
                model.setToken(profileModel.getAccessToken());
                if(btnStreet.isChecked())
                    model.setMode("0");
                else
                    model.setMode("1");

                if(btnMile.isChecked())
                    model.setUnit("0");
                else
                    model.setUnit("1");

                // Appending P before E gives "PE" when both are checked, which matches the case
                // read back above, so a saved value round-trips.
                String notify = "";
                if(btnPush.isChecked())
                    notify +="P";
                if(btnEmail.isChecked())
                    notify +="E";
                model.setNotify(notify);

                // Navigation happens only when the update reports success; otherwise the screen
                // stays as it is.
                if(preferData.updatePreferSetting(model)){
                    Fragment fragment = SettingOption.newInstance(profileModel);
                    mListener.onUpdateAppSetting(fragment);
                }

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // As in SettingAccount, a host without the listener fails on attach.
        if (context instanceof OnSettingsAppListener) {
            mListener = (OnSettingsAppListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnSettingsAppListener {
        void onUpdateAppSetting(Fragment fragment);
    }
}
