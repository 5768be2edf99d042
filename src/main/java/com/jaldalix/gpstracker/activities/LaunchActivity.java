/*
 * Launch screen that syncs the user's token, checks location and activity-recognition permissions,
 * and then forwards to the right next screen. onCreate reads the launch extras and, if either
 * permission is missing, shows a permission dialog. Otherwise it goes straight to
 * proceedAfterPermission. Permission results come back through onRequestPermissionsResult, which
 * may chain a second request before proceeding. proceedAfterPermission starts the background
 * service, sends the channel broadcast and calls activityLaunch, which picks Join, Dashboard or
 * CircleLaunch and finishes this activity. The fields circleCode, profileModel and notifyModel
 * carry the launch extras through to the next screen.
 */
package com.jaldalix.gpstracker.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.data.CircleData;
import com.jaldalix.gpstracker.models.NotifyModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.services.local.AwarenessService;
import com.jaldalix.gpstracker.services.receivers.ChannelReceiver;
import com.jaldalix.gpstracker.services.receivers.NotificationReceiver;
import com.jaldalix.gpstracker.services.receivers.PowerStateReceiver;
import com.jaldalix.gpstracker.sync.firebase.TokenService;
import com.jaldalix.gpstracker.utils.Notify;
import com.jaldalix.gpstracker.utils.ServiceState;

public class LaunchActivity extends AppCompatActivity {

    private final String TAG="LocLite";

    /**
     * One request code is shared by every permission request here, so the result handler tells
     * them apart by the permission names it receives, not by the code.
     */
    private static final int PERMISSION_CALLBACK_CONSTANT = 100;

    private NotifyModel notifyModel;
    private String circleCode;
    private ProfileModel profileModel;

    /**
     * Holds only fine location on Android 9 and below; onCreate replaces it on Android 10 and up,
     * where background location is also needed.
     */
    String[] permissionsRequired =   new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    private boolean locationGranted;
    private boolean activityGranted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        Log.d(TAG, "System start launch activity " + System.currentTimeMillis());

        // circleCode, profileModel and notifyModel are read first because syncToken and
        // activityLaunch use them. profileModel must be non-null, since syncToken calls
        // getAccessToken on it without a check.
        circleCode = getIntent().getStringExtra("code");

        profileModel = getIntent().getParcelableExtra("userProfile");
        notifyModel = getIntent().getParcelableExtra("notifyModel");

        syncToken();

        // SDK_INT above P is the same as Android 10 (Q) and up, the first level where background
        // location is a separate runtime permission.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            permissionsRequired =   new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        }

        activityGranted = isActivityGranted();
        locationGranted = isLocationGranted();

        // If either check fails, the flow continues only from a dialog button, from Back, or from
        // a permission result. Passing false to proceedAfterPermission gives the launch its 200 ms
        // delay.
        if(!locationGranted || !activityGranted) {
            openDialog(locationGranted, activityGranted);
        }
        else {
            proceedAfterPermission(false);
        }

        // The label falls back to an empty version string if the package lookup fails.
        String appVersion = "";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            if(info!=null) {
                appVersion = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView lblBuild = findViewById(R.id.buildVersion);

        String strBuildVersion = String.format(getString(R.string.build_version), appVersion);
        lblBuild.setText(strBuildVersion);

        // Runs on every launch, whichever permission path is taken.
        aliveReceiver();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_CALLBACK_CONSTANT) {

            // Both flags are read again after the user's answer, so the checks below see the
            // current grants rather than the values from onCreate.
            activityGranted = isActivityGranted();
            locationGranted = isLocationGranted();

            // i keeps grantResults in step with permissions, since both arrays share the same
            // order.
            int i = 0;

            for (String permission : permissions) {

                switch (permission) {

                    // On Android 10 and up this entry is ignored and the background-location entry
                    // decides the flow. Example: on Android 10 with nothing granted, the fine
                    // entry does nothing. The background entry then asks for activity recognition,
                    // and that third result calls proceedAfterPermission.
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            new Notify(LaunchActivity.this).requestPermission(getString(R.string.permission_location_title), getString(R.string.permission_location_detail));
                        }

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            proceedAfterPermission(true);
                        }
                        break;

                    case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
                        // Chains the activity-recognition request from inside this callback when
                        // it is still missing. Its result returns here under the
                        // ACTIVITY_RECOGNITION case.
                        if(!activityGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            ActivityCompat.requestPermissions(LaunchActivity.this, new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, PERMISSION_CALLBACK_CONSTANT);
                        }
                        else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            new Notify(LaunchActivity.this).requestPermission(getString(R.string.permission_location_title), getString(R.string.permission_location_detail));
                            proceedAfterPermission(true);
                        }
                        else {
                            proceedAfterPermission(true);
                        }
                        break;

                    case Manifest.permission.ACTIVITY_RECOGNITION:
                        proceedAfterPermission(true);
                        break;

                }

                i++;
            }
        }
    }

    /**
     * isBackground is false only on the direct path from onCreate, where every permission was
     * already granted. That path waits 200 ms before launching. Every path from a dialog or
     * permission result launches at once.
     */
    private void proceedAfterPermission(boolean isBackground) {

        // Checking first avoids starting AwarenessService again when it is already running.
        if(!ServiceState.isRunning(this, AwarenessService.class)) {
            startService(new Intent(getBaseContext(), AwarenessService.class));
            Log.d(TAG,"Awareness service started");
        }

        Intent channelIntent = new Intent(this, ChannelReceiver.class);
        channelIntent.setAction("com.jaldalix.gpstracker.CHANNEL_START");
        sendBroadcast(channelIntent);

        if(!isBackground) {
            // new Handler() binds to the looper of the calling thread, which here is the main
            // thread, so activityLaunch runs on the UI thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                 activityLaunch();
                }
            }, 200);
        }
        else {
            activityLaunch();
        }
    }

    /**
     * Chooses in a fixed order. An invite code always wins and opens JoinActivity. Otherwise at
     * least one stored circle opens DashboardActivity, and zero circles opens
     * CircleLaunchActivity. Only the Dashboard also receives notifyModel.
     */
    private void activityLaunch() {
        CircleData circleData = new CircleData(this);
        int countCircles = circleData.getCount();
        Intent intent;

        if(!TextUtils.isEmpty(circleCode)) {
            intent = new Intent(this, JoinActivity.class);
        }
        else if(countCircles>0) {
            intent = new Intent(this, DashboardActivity.class);

            if(notifyModel!=null) {
                intent.putExtra("notifyModel", notifyModel);
            }
        }
        else {
            intent = new Intent(this, CircleLaunchActivity.class);
        }

        // The profile and code are forwarded whichever screen is chosen.
        intent.putExtra("userProfile", profileModel);
        intent.putExtra("code", circleCode);

        startActivity(intent);
        // finish() takes the launch screen off the back stack, so Back from the next screen does
        // not come here.
        finish();
    }

    private void syncToken() {
        Intent intent = new Intent(this, TokenService.class);
        intent.putExtra("com.jaldalix.gpstracker.firebase.TOKEN_DATA_EXTRA", profileModel.getAccessToken());
        startService(intent);
    }

    /**
     * The arguments shadow the fields of the same names, so the tick and cross icons and the
     * button logic use the values passed at the call. The boolean result is true only when both
     * are granted.
     */
    private boolean openDialog(boolean locationGranted, boolean activityGranted) {

        final Dialog dialog = new Dialog(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_permission);

        Window window = dialog.getWindow();

        if (window != null) {
            // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the window behind it
            // instead of being taken by the dialog.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }

        RelativeLayout layoutUserAction = dialog.findViewById(R.id.user_activity);

        final ImageView boxLocation = dialog.findViewById(R.id.check_location);
        final ImageView boxActivity = dialog.findViewById(R.id.check_storage);

        if(locationGranted) {
            setTick(boxLocation);
        }
        else {
            setCross(boxLocation);
        }

        if(activityGranted) {
            setTick(boxActivity);
        }
        else {
            setCross(boxActivity);
        }

        // The activity-recognition row is shown only on Android 10 and up, because
        // isActivityGranted reports true below that level.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            layoutUserAction.setVisibility(View.VISIBLE);
        }
        else {
            layoutUserAction.setVisibility(View.GONE);
        }

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView buttonOK  = dialog.findViewById(R.id.dialog_ok);

        TextView buttonCancel  = dialog.findViewById(R.id.dialog_cancel);
        buttonCancel.setVisibility(View.VISIBLE);

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not fire the cancel listener, so OK moves on only through
                // onRequestPermissionsResult.
                dialog.dismiss();

                // When location is missing, only the location set is requested here. Activity
                // recognition follows from the result handler, and the second if below is false in
                // that case, so one tap never sends two requests at once.
                if(!locationGranted) {

                    ActivityCompat.requestPermissions(LaunchActivity.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                }


                if(locationGranted && !activityGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ActivityCompat.requestPermissions(LaunchActivity.this, new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, PERMISSION_CALLBACK_CONSTANT);
                }

            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                proceedAfterPermission(true);
            }
        });

        // Back cancels the dialog; that moves on like Cancel, so the screen is never left waiting.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                proceedAfterPermission(true);
            }
        });

        dialog.show();

        if(locationGranted && activityGranted) {
            return true;
        }

        return false;
    }

    /**
     * SRC_IN keeps the icon's shape and alpha but paints it in one solid color: green for granted,
     * red for missing.
     */
    private void setTick(ImageView imageView) {
        imageView.setImageResource(R.drawable.ic_tick);
        imageView.setColorFilter(ContextCompat.getColor(this, R.color.colorGreenLime), PorterDuff.Mode.SRC_IN);
    }

    private void setCross(ImageView imageView) {
        imageView.setImageResource(R.drawable.ic_cross);
        imageView.setColorFilter(ContextCompat.getColor(this, R.color.colorRedLight), PorterDuff.Mode.SRC_IN);
    }

    private void aliveReceiver()
    {
        // Enables the power-state and notification receivers as components, which can take effect
        // even after they were disabled. DONT_KILL_APP keeps the app process alive while the
        // setting changes.
        ComponentName pstateReceiver = new ComponentName(this, PowerStateReceiver.class);
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(pstateReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        //enable
        ComponentName notificationReceiver = new ComponentName(this, NotificationReceiver.class);
        pm.setComponentEnabledSetting(notificationReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    private boolean isActivityGranted() {

        // Activity recognition became a runtime permission only in Android 10, so below that it
        // counts as granted.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return true;
        }

        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * On Android 10 and up only background location counts as granted. Fine location alone still
     * shows as a cross.
     */
    private boolean isLocationGranted() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED :
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * If the app is not yet exempt, this opens the system prompt asking to exempt it from battery
     * optimization. isIgnoringBatteryOptimizations exists only from Android 6 (M), hence the
     * version guard.
     */
    private void requestWhiteListing() {
        Intent batteryIntent = new Intent();
        String packageName = this.getPackageName();
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                batteryIntent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                batteryIntent.setData(Uri.parse("package:" + packageName));
                this.startActivityForResult(batteryIntent, 0);
            }
        }
    }
}
