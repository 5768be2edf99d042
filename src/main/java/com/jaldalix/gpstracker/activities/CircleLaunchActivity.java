package com.jaldalix.gpstracker.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.fragments.circle.LaunchCircle;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.ProfileModel;

/**
 * First-circle screen for a user without circles (from LaunchActivity and from DashboardActivity
 * when no circle is stored). It hosts LaunchCircle and, once a circle is created or joined, opens
 * the dashboard and finishes.
 */
public class CircleLaunchActivity extends AppCompatActivity implements LaunchCircle.OnLaunchCircleListener {

    /**
     * Read once in onCreate and handed both to LaunchCircle and to DashboardActivity, so the
     * dashboard opens for the same user.
     */
    private ProfileModel profileModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_launch);
        Toolbar toolbar = findViewById(R.id.appToolbar);
        setSupportActionBar(toolbar);
        // No up arrow: there is no screen to go back to before the first circle.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        profileModel = getIntent().getParcelableExtra("userProfile");
        // LaunchActivity passes "code" (null or empty on this path); DashboardActivity does not.
        String code = getIntent().getStringExtra("code");

        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // The profile and code go in as fragment arguments, so the fragment can read them
            // again after the activity is recreated.
            LaunchCircle fragment = LaunchCircle.newInstance(profileModel, code);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    /**
     * The dashboard fragment is not shown here: DashboardActivity is started instead, and it opens
     * on the circle LaunchCircle has just saved as the current one.
     */
    @Override
    public void onJoinOrCreate(Fragment fragment, CircleModel circleModel) {
        // Only the profile is passed on. The new circle reaches the dashboard as the saved current
        // circle, not as an extra.
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.putExtra("userProfile", profileModel);
        startActivity(intent);
        // Finishing here keeps Back on the dashboard from returning to the first-circle screen.
        finish();
    }
}
