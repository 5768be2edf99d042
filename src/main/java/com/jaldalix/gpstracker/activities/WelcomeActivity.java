/*
 * Entry screen that reads optional notification extras and an optional deep link, then decides
 * where to go based on whether a stored profile has an access token. With an "app" extra it may
 * start a data sync and builds a NotifyModel. An ACTION_VIEW link supplies a circle code.
 * Signed-out users stay here, and both buttons lead to RegisterActivity. Signed-in users are sent
 * straight to LaunchActivity with the profile, the code and the notification. Back is disabled on
 * this screen.
 */
package com.jaldalix.gpstracker.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.authenticator.Authenticate;
import com.jaldalix.gpstracker.data.MemberData;
import com.jaldalix.gpstracker.helpers.RefreshHelper;
import com.jaldalix.gpstracker.models.NotifyModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.sync.SyncUtils;

public class WelcomeActivity extends AppCompatActivity {

    private final String TAG = "LocLite";

    /**
     * Stays null unless the activity was opened by an ACTION_VIEW intent with data; it is passed
     * on as the "code" extra either way.
     */
    private String circleCode;
    /**
     * Built only when the extras contain "app"; otherwise it stays null and LaunchActivity gets no
     * notifyModel extra.
     */
    private NotifyModel notifyModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        Log.d(TAG, "System start welcome activity " + System.currentTimeMillis());

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("app")) {
            // Boolean.valueOf is true only for the string "true", in any case; a missing
            // "syncdata" gives false, so no sync is triggered.
            Boolean syncData = Boolean.valueOf(extras.getString("syncdata"));
            if (syncData) {
                SyncUtils.TriggerDataSync(extras);
            }
            notifyModel = new NotifyModel();
            notifyModel.setAppName(extras.getString("app"));
            notifyModel.setSyncData(Boolean.valueOf(extras.getString("syncdata")));
            notifyModel.setNotyType(extras.getString("type"));
            notifyModel.setMessage(extras.getString("message"));
            String userId = extras.getString("userid");
            // The "userid" extra must be a numeric string, because Integer.valueOf throws on null
            // or non-digits.
            notifyModel.setUserId(Integer.valueOf(userId));
            String circleId = extras.getString("circleid");
            // When no circle id comes with the notification, the circle is looked up from the
            // stored member data for that user id.
            if (!TextUtils.isEmpty(circleId)) {
                notifyModel.setCircleId(Integer.valueOf(circleId));
            } else {
                MemberData memberData = new MemberData(this);
                notifyModel.setCircleId(memberData.getMemberCircle(notifyModel.getUserId()));
            }
        }
        Intent appLinkIntent = getIntent();
        String appLinkAction = appLinkIntent.getAction();
        String appLinkData = appLinkIntent.getDataString();
        if (Intent.ACTION_VIEW.equals(appLinkAction) && appLinkData != null) {
            // Keeps the text after the last slash, so data ending in "/join/ABC123" gives
            // "ABC123". With no slash, lastIndexOf returns -1 and the whole string is kept.
            circleCode = appLinkData.substring(appLinkData.lastIndexOf("/") + 1);
        }

        Authenticate auth = new Authenticate(getApplicationContext());
        ProfileModel profileModel = auth.GetProfile();

        // A missing profile and a profile with an empty token are both treated as signed out.
        if (profileModel == null || TextUtils.isEmpty(profileModel.getAccessToken())) {
            Button btnGetStarted = findViewById(R.id.btnGetStarted);
            btnGetStarted.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), RegisterActivity.class);
                    // The two entry points differ only in this flag: true here for Get Started,
                    // false for the login link.
                    intent.putExtra("userLogin", true);
                    intent.putExtra("code", circleCode);
                    startActivity(intent);
                    finish();
                }
            });

            TextView linkLogin = findViewById(R.id.link_login);
            // The welcome_login string is parsed as HTML, so markup in the resource is shown as
            // styled text.
            linkLogin.setText(Html.fromHtml(getString(R.string.welcome_login)));
            linkLogin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), RegisterActivity.class);
                    intent.putExtra("userLogin", false);
                    intent.putExtra("code", circleCode);
                    startActivity(intent);
                    finish();
                }
            });

        } else {

            // Signed-in path: this screen is skipped, but onCreate still runs to the end below.
            Intent intent = new Intent(WelcomeActivity.this, LaunchActivity.class);
            intent.putExtra("userProfile", profileModel);
            intent.putExtra("code", circleCode);
            if (notifyModel != null) {
                intent.putExtra("notifyModel", notifyModel);
            }

            RefreshHelper refreshHelper = new RefreshHelper();
            // The refresh job is scheduled only on the signed-in path, before LaunchActivity
            // starts.
            refreshHelper.scheduleJob(WelcomeActivity.this);

            startActivity(intent);
            finish();
        }

        // Runs on both paths, because finish() above does not end onCreate. If the package lookup
        // fails, versionName stays empty.
        String versionName = "";
        PackageInfo pInfo;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (pInfo != null) {
                versionName = pInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView txtVersion = findViewById(R.id.buildVersion);
        txtVersion.setText(String.format(getString(R.string.build_version), versionName));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is passed to super and reported as handled. Any other key returns false
        // without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            super.onKeyDown(keyCode, event);
            return true;
        }
        return false;
    }

    /**
     * Empty on purpose, so back does nothing here. onSupportNavigateUp calls it, so the up arrow
     * does nothing either.
     */
    @Override
    public void onBackPressed() {
        // do nothing.
    }

}
