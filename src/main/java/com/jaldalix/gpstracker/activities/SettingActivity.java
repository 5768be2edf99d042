/*
 * Hosts the settings screens in a single fragment container, starting with the account, device or
 * option-list screen chosen by the "type" extra. Fragments pass the next screen to listener
 * methods. Opening an option from the list pushes it so that Back returns to the list, while the
 * other screens replace the whole stack. The toolbar's Save button is hidden on Up and before the
 * app or device settings screen is shown. Logout and account deletion both empty the local stores
 * in clearDatabase, end the session, stop the location services and restart at the Welcome screen.
 */
package com.jaldalix.gpstracker.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.data.AlertData;
import com.jaldalix.gpstracker.data.CircleData;
import com.jaldalix.gpstracker.data.DispatcherData;
import com.jaldalix.gpstracker.data.EventData;
import com.jaldalix.gpstracker.data.HelpData;
import com.jaldalix.gpstracker.data.HistoryData;
import com.jaldalix.gpstracker.data.LocationData;
import com.jaldalix.gpstracker.data.MemberData;
import com.jaldalix.gpstracker.data.OrderData;
import com.jaldalix.gpstracker.data.PlaceData;
import com.jaldalix.gpstracker.data.PreferData;
import com.jaldalix.gpstracker.data.RestrictData;
import com.jaldalix.gpstracker.data.ScheduleData;
import com.jaldalix.gpstracker.data.SensorData;
import com.jaldalix.gpstracker.data.TransitionData;
import com.jaldalix.gpstracker.data.UserData;
import com.jaldalix.gpstracker.fragments.setting.PrivacyPolicy;
import com.jaldalix.gpstracker.fragments.setting.SettingAccount;
import com.jaldalix.gpstracker.fragments.setting.SettingApp;
import com.jaldalix.gpstracker.fragments.setting.SettingDelete;
import com.jaldalix.gpstracker.fragments.setting.SettingDevice;
import com.jaldalix.gpstracker.fragments.setting.SettingOption;
import com.jaldalix.gpstracker.fragments.setting.SettingPassword;
import com.jaldalix.gpstracker.fragments.setting.SupportTicket;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.preferences.SessionManager;
import com.jaldalix.gpstracker.services.local.AwarenessService;
import com.jaldalix.gpstracker.services.local.LocationService;

public class SettingActivity extends AppCompatActivity implements SettingOption.OnSettingOptionListener,
        SettingAccount.OnSettingAccountListener, SettingDelete.OnSettingDeleteListener, SettingApp.OnSettingsAppListener,
        SupportTicket.OnSupportListener, PrivacyPolicy.OnPrivacyPolicyListener, SettingPassword.OnChangePasswordListener,
        SettingDevice.OnSettingsDeviceListener {

    private Button btnSave;
    private ProfileModel profileModel;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = findViewById(R.id.appToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar has its own title view, so the action bar title is turned off.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        btnSave = toolbar.findViewById(R.id.btnSave);
        TextView textView = toolbar.findViewById(R.id.toolbar_title);
        textView.setText(R.string.title_activity_settings);
        profileModel = getIntent().getParcelableExtra("userProfile");
        type = getIntent().getStringExtra("type");
        if (findViewById(R.id.fragment_container) != null) {
            if (savedInstanceState != null) {
                return;
            }
            Fragment fragment;
            // A missing "type" extra throws here, because switch on a null String does. Any other
            // unknown value opens the option list.
            switch (type) {
                case "profile":
                    fragment = SettingAccount.newInstance(profileModel);
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment_container, fragment).commit();
                    break;
                case "device":
                    fragment = SettingDevice.newInstance(profileModel);
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment_container, fragment).commit();
                    break;
                default:
                    fragment = SettingOption.newInstance(profileModel);
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment_container, fragment).commit();
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back and also hides the Save button.
        onBackPressed();
        btnSave.setVisibility(View.GONE);
        return true;
    }

    @Override
    public void onSelectedOption(Fragment fragment) {
        replaceFragment(fragment, false);
    }

    @Override
    public void onLogout() {
        clearDatabase();
        SessionManager sessionManager = new SessionManager(this);
        sessionManager.setLogout();
        Intent intent = new Intent(this, WelcomeActivity.class);
        // Welcome becomes the only screen, so Back cannot return to the signed-out Dashboard.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        stopService(new Intent(getBaseContext(), LocationService.class));
        stopService(new Intent(getBaseContext(), AwarenessService.class));
    }

    @Override
    public void onUpdateAccount(Fragment fragment) {
        replaceFragment(fragment, true);
    }

    @Override
    public void onDeleteInteraction() {
        clearDatabase();
        // onLogout runs clearDatabase again and then signs out, so the stores are emptied twice.
        onLogout();
    }

    /**
     * With isBack, the back stack is popped and the new fragment is committed without an entry, so
     * it becomes the base screen. Otherwise it is pushed so that Back returns to the screen before
     * it.
     */
    private void replaceFragment(Fragment fragment, boolean isBack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (isBack) {
            // popBackStack only queues the pops, so the count read by the loop stays fixed while
            // it runs.
            for (int i = 0; i <= fragmentManager.getBackStackEntryCount(); i++) {
                fragmentManager.popBackStack();
            }
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, fragment.toString());
        if (!isBack) {
            transaction.addToBackStack(fragment.toString());
        }
        transaction.commit();
    }

    @Override
    public void onUpdateAppSetting(Fragment fragment) {
        // Save is hidden before the app settings screen replaces the stack.
        btnSave.setVisibility(View.GONE);
        replaceFragment(fragment, true);
    }

    @Override
    public void onSupportRequest(Fragment fragment) {
        replaceFragment(fragment, true);
    }

    @Override
    public void onPrivacy(Fragment fragment) {
        replaceFragment(fragment, true);
    }

    @Override
    public void onPasswordUpdate(Fragment fragment) {
        replaceFragment(fragment, true);
    }

    /**
     * Empties each local store through its own helper. Any local table without a matching call
     * here keeps its rows after logout and account deletion.
     */
    private void clearDatabase() {
        UserData userData = new UserData(this);
        userData.deleteProfile();
        ScheduleData scheduleData = new ScheduleData(this);
        scheduleData.deleteAllSchedule();
        RestrictData restrictSetting = new RestrictData(this);
        restrictSetting.deleteAllRestrictions();
        CircleData circleData = new CircleData(this);
        circleData.deleteAllCircle();
        PlaceData placedata = new PlaceData(this);
        placedata.deleteAllPlaces();
        MemberData memberData = new MemberData(this);
        memberData.deleteAllMembers();
        HelpData helpData = new HelpData(this);
        helpData.deleteAllHelp();
        AlertData alertData = new AlertData(this);
        alertData.deleteAllAlert();
        HistoryData historyData = new HistoryData(this);
        historyData.deleteAllRecords();
        PreferData preferData = new PreferData(this);
        preferData.deletePrefer();
        // The queued locations and orders would otherwise be sent later with the next user's
        // token.
        new OrderData(this).deleteAllOrder();
        new DispatcherData(this).deleteLocations();
        new LocationData(this).deleteLocations();
        new TransitionData(this).deleteAllRecords();
        new EventData(this).deleteAllRecords();
        new SensorData(this).deleteAllRecords();
    }

    @Override
    public void onDeviceSetting(Fragment fragment) {
        // Save is hidden before the device settings screen replaces the stack.
        btnSave.setVisibility(View.GONE);
        replaceFragment(fragment, true);
    }
}
