/*
 * Shows whether the device is set up for background tracking: battery exemption, GPS together with
 * the activity recognition permission, an active network and Wi-Fi, each drawn as a tinted icon
 * with a tick or cross. onViewCreated wires each row to the matching system settings screen and
 * draws the status once through setStatus. A row click calls refreshStatus, which cancels any
 * pending check and runs mStatusChecker at once; that runnable redraws through setStatus and posts
 * itself again on mHandler. mHandler must exist before refreshStatus runs, and onDetach and
 * onDestroy remove the pending runnable. The reply to the activity recognition request is handled
 * in onRequestPermissionsResult.
 */
package com.jaldalix.gpstracker.fragments.setting;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.utils.Notify;

public class SettingDevice extends Fragment {


    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "profileModel";
    private ProfileModel profileModel;
    private OnSettingsDeviceListener mListener;
    private Handler mHandler;
    /**
     * Log tag for the refresh and teardown messages.
     */
    private final String TAG = "LocLite";
    /**
     * Request code sent with the activity recognition request and matched in
     * onRequestPermissionsResult to pick out this screen's reply.
     */
    private static final int PERMISSION_CALLBACK_CONSTANT = 10121;

    // Refreshes the health status every 3 seconds
    private Runnable mStatusChecker = new Runnable() {
        // The finally block reschedules the next run 3000 ms later even when setStatus throws.
        // Nothing posts this runnable until refreshStatus first runs it, because onViewCreated
        // calls setStatus directly.
        @Override
        public void run() {
            try {
                View view = getView();
                if (view != null) {
                    setStatus(view);
                } else {
                    mHandler.removeCallbacks(mStatusChecker);
                }
                Log.d(TAG, "Health Status Refreshed");
            } finally {
                mHandler.postDelayed(mStatusChecker, 3000);
            }
        }
    };


    public SettingDevice() {
        // Required empty public constructor
    }

    /**
     * Use this factory so the profile is kept in the arguments across re-creation.
     */
    public static SettingDevice newInstance(ProfileModel profileModel) {
        SettingDevice fragment = new SettingDevice();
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
        return inflater.inflate(R.layout.fragment_setting_device, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView title = getActivity().findViewById(R.id.toolbar_title);
        title.setText(R.string.setting_toolbar_device_text);
        // The handler is created with the view, so mHandler is null before the first
        // onViewCreated; onDetach and onDestroy check it.
        mHandler = new Handler();
        // The save button lives in the host activity and is hidden because this screen only links
        // to system settings.
        final Button btnSave = getActivity().findViewById(R.id.btnSave);
        btnSave.setVisibility(View.GONE);

        RelativeLayout batteryBtn = view.findViewById(R.id.btnBattery);
        // setStatus checks battery only on N and above, so below N the row and its label, divider
        // and check icon are hidden and never drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            batteryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // refreshStatus runs before leaving so the 3-second loop is running when
                        // the user returns; an ActivityNotFoundException from a missing settings
                        // screen is ignored and the click does nothing more.
                        refreshStatus();
                        Intent backgroundIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        backgroundIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        startActivity(backgroundIntent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            });
        } else {
            batteryBtn.setVisibility(View.GONE);
            view.findViewById(R.id.battery_label).setVisibility(View.GONE);
            view.findViewById(R.id.battery_line).setVisibility(View.GONE);
            view.findViewById(R.id.check_battery).setVisibility(View.GONE);
        }
        RelativeLayout locationBtn = view.findViewById(R.id.btnGPS);
        locationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshStatus();
                try {
                    // On Q and above the location row counts as fixed only with activity
                    // recognition granted, so the click asks for it first; the settings screen
                    // then opens from onRequestPermissionsResult once granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (ActivityCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED) {
                            Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(gpsIntent);
                        } else {
                            // The fragment's own requestPermissions is used so the result comes
                            // back to this fragment's onRequestPermissionsResult with the same
                            // request code.
                            requestPermissions(new String[]{Manifest.permission.ACTIVITY_RECOGNITION},
                                    PERMISSION_CALLBACK_CONSTANT);
                        }
                    } else {
                        Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(gpsIntent);
                    }

                } catch (ActivityNotFoundException e) {
                }
            }
        });

        RelativeLayout wifiBtn = view.findViewById(R.id.btnWiFi);
        wifiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    refreshStatus();
                    Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(wifiIntent);

                } catch (ActivityNotFoundException e) {
                }

            }
        });

        RelativeLayout internetBtn = view.findViewById(R.id.btnInternet);
        internetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    refreshStatus();
                    // The internet row opens the mobile operator settings screen; if the device
                    // has none, the exception is swallowed.
                    Intent gpsIntent = new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
                    startActivity(gpsIntent);

                } catch (ActivityNotFoundException e) {
                }

            }
        });

        // Draws the status once at creation; this alone does not start the periodic loop.
        setStatus(view);
    }

    /**
     * Removing pending callbacks first keeps a single chain: run() posts a new one, so without the
     * removal each click would add another 3-second loop. Must be called after onViewCreated,
     * since it dereferences mHandler.
     */
    private void refreshStatus() {
        mHandler.removeCallbacks(mStatusChecker);
        mStatusChecker.run();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSettingsDeviceListener) {
            mListener = (OnSettingsDeviceListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Clearing the pending run here and in onDestroy keeps setStatus, which calls getActivity(),
     * from running on a fragment with no activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        if (mHandler != null) mHandler.removeCallbacks(mStatusChecker);
        Log.d(TAG, "Health Status onDestroy");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) mHandler.removeCallbacks(mStatusChecker);
        Log.d(TAG, "Health Status onDestroy");
    }

    public interface OnSettingsDeviceListener {
        /**
         * onAttach requires the host activity to implement this interface.
         */
        void onDeviceSetting(Fragment fragment);
    }

    /**
     * Each of the four checks runs only when its system service is available; a null service
     * leaves that row's icons as they were. Row icons are tinted green when the condition holds
     * and pink when not, and the check mark beside them becomes a green tick or a red cross.
     */
    private void setStatus(View view) {
        final ImageView batteryStatus = view.findViewById(R.id.check_battery);
        final ImageView locationStatus = view.findViewById(R.id.check_location);
        final ImageView internetStatus = view.findViewById(R.id.check_internet);
        final ImageView wifiStatus = view.findViewById(R.id.check_wifi);

        final String packageName = getActivity().getPackageName();
        final PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        final LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        final ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi manager is taken from the application context, unlike the other services.
        final WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Starts true so devices below Q, which have no runtime activity recognition permission,
        // depend on the GPS provider alone.
        boolean foregroundPermission = true;
        // Battery
        if (powerManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                final ImageView imageView = view.findViewById(R.id.battery_icon);
                // Stays false below P, where background restriction is not queried, so only the
                // optimization exemption decides the result there.
                boolean isBackgroundRestricted = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    final ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                    if (activityManager != null) {
                        isBackgroundRestricted = activityManager.isBackgroundRestricted();
                    }
                }
                boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName);
                // Both conditions must pass for a tick: on P and above, an app exempt from battery
                // optimization but restricted in the background still gets a cross.
                if (!isIgnoringBatteryOptimizations || isBackgroundRestricted) {
                    imageView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPinkDark), PorterDuff.Mode.SRC_IN);
                    setCross(batteryStatus);
                } else {
                    imageView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorGreenLime), PorterDuff.Mode.SRC_IN);
                    setTick(batteryStatus);
                }
            }
        }

        // Location
        if (locationManager != null) {
            // Only the GPS provider is checked; network-based location being on does not count.
            boolean locationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            final ImageView locationIcon = view.findViewById(R.id.location_icon);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
                    foregroundPermission = false;
                }
            }
            if (locationEnabled && foregroundPermission) {
                locationIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorGreenLime), PorterDuff.Mode.SRC_IN);
                setTick(locationStatus);
            } else {
                locationIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPinkDark), PorterDuff.Mode.SRC_IN);
                setCross(locationStatus);
            }
        }
        // Internet
        if (cm != null) {
            final ImageView imageView = view.findViewById(R.id.mobile_icon);
            // Any active network counts, even one that reports no connection; the type of network
            // is not looked at.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                imageView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorGreenLime), PorterDuff.Mode.SRC_IN);
                setTick(internetStatus);
            } else {
                imageView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPinkDark), PorterDuff.Mode.SRC_IN);
                setCross(internetStatus);
            }
        }

        // Wifi
        if (wm != null) {
            final ImageView imageView = view.findViewById(R.id.wifi_icon);

            // Checks that the Wi-Fi radio is switched on, not that it is connected to a network.
            if (wm.isWifiEnabled()) {
                imageView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorGreenLime), PorterDuff.Mode.SRC_IN);
                setTick(wifiStatus);
            } else {
                imageView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPinkDark), PorterDuff.Mode.SRC_IN);
                setCross(wifiStatus);
            }
        }
    }

    /**
     * Sets the drawable and its tint together, so a row flipping between states never shows a tick
     * in red or a cross in green.
     */
    private void setTick(ImageView img) {
        img.setImageResource(R.drawable.ic_tick);
        img.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorGreenLime), PorterDuff.Mode.SRC_IN);
    }

    private void setCross(ImageView img) {
        img.setImageResource(R.drawable.ic_cross);
        img.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorRedLight), PorterDuff.Mode.SRC_IN);
    }


    // *** RUNTIME Permission Handler *** //
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // permissions and grantResults are parallel arrays, and index tracks the position in
        // grantResults as the loop walks permissions. Only activity recognition is acted on; a
        // cancelled request arrives with empty arrays and does nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CALLBACK_CONSTANT) {
            int index = 0;
            for (String permission : permissions) {

                switch (permission) {

                    case Manifest.permission.ACTIVITY_RECOGNITION: {

                        // A denial shows a Notify dialog explaining the permission; a grant
                        // finishes the original click by opening the location settings.
                        if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                            Notify notify = new Notify(getContext());
                            notify.requestPermission(getString(R.string.permission_activity_title),
                                    getString(R.string.permission_activity_detail));
                        } else {

                            Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(gpsIntent);

                        }
                        break;
                    }

                }
                index++;
            }
        }
    }
}
