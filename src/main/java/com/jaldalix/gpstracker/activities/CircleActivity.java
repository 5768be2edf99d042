/*
 * Hosts one of five circle fragments, chosen by the "type" intent extra, and handles their
 * callbacks. onCreate reads the profile, circle, type and invite code from the intent and, only on
 * a fresh start, adds AddCircle, JoinCircle, InviteCircle, EditCircle or Circle to
 * fragment_container. Fragments that lead to a further step hand the next fragment back through
 * onAddCircle, onUpdateCircle, onShareInvite or onAddJoin, and each of these calls replaceFragment
 * with the back stack cleared. The callbacks that end the flow (onShared, onJoinCircle and
 * onCircleDelete) and Up navigation start DashboardActivity with the profile and finish this
 * activity.
 */
package com.jaldalix.gpstracker.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.fragments.circle.AddCircle;
import com.jaldalix.gpstracker.fragments.circle.Circle;
import com.jaldalix.gpstracker.fragments.circle.EditCircle;
import com.jaldalix.gpstracker.fragments.circle.InviteCircle;
import com.jaldalix.gpstracker.fragments.circle.JoinCircle;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.ProfileModel;

public class CircleActivity extends AppCompatActivity implements AddCircle.OnAddCircleListener, InviteCircle.OnShareCircleCodeListener, JoinCircle.OnJoinCircleListener, EditCircle.OnUpdateCircleListener, Circle.OnAddJoinListener {
    private CircleModel circleModel;
    /**
     * Read from the "code" extra and passed only to JoinCircle; it is null when the extra is
     * absent.
     */
    private String inviteCode;
    private ProfileModel profileModel;
    /**
     * Selects which fragment is added first.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle);
        Toolbar toolbar = findViewById(R.id.appToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.profileModel = getIntent().getParcelableExtra("userProfile");
        this.circleModel = getIntent().getParcelableExtra("circleModel");
        this.type = getIntent().getStringExtra("type");
        this.inviteCode = getIntent().getStringExtra("code");
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.title_activity_add_circle);
        // A fragment is added only when the layout contains fragment_container.
        if (findViewById(R.id.fragment_container) != null) {
            // On recreation the fragment manager restores the fragment that was already shown, so
            // adding one again would place a second copy on top.
            if (savedInstanceState != null) {
                return;
            }
            // c starts at 65535 (a char cannot be -1) to mean no match, so a type outside the five
            // cases adds no fragment; for example, "update" sets c to 3 and adds EditCircle. The
            // type extra must be present, because a switch on a null String throws
            // NullPointerException.
            char c = 65535;
            switch (this.type) {
                case "invite":
                    c = 2;
                    break;
                case "update":
                    c = 3;
                    break;
                case "add":
                    c = 0;
                    break;
                case "join":
                    c = 1;
                    break;
                case "none":
                    c = 4;
                    break;
            }
            if (c == 0) {
                AddCircle addCircleFragment = AddCircle.newInstance(this.profileModel);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, addCircleFragment).commit();
            } else if (c == 1) {
                JoinCircle joinCircleFragment = JoinCircle.newInstance(this.profileModel, this.inviteCode);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, joinCircleFragment).commit();
            } else if (c == 2) {
                InviteCircle shareCodeFragment = InviteCircle.newInstance(this.profileModel, this.circleModel);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, shareCodeFragment).commit();
            } else if (c == 3) {
                EditCircle editCircleFragment = EditCircle.newInstance(this.profileModel, this.circleModel);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, editCircleFragment).commit();
            } else if (c == 4) {
                Circle actionFragment = Circle.newInstance(this.profileModel, this.circleModel);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, actionFragment).commit();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Instead of popping back, Up starts the dashboard with the profile attached, and finish
        // removes this activity from the task.
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.putExtra("userProfile", this.profileModel);
        startActivity(intent);
        finish();
        return true;
    }

    /**
     * Sharing the invite ends the flow the same way Up navigation does.
     */
    @Override
    public void onShared() {
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.putExtra("userProfile", this.profileModel);
        startActivity(intent);
        finish();
    }

    @Override
    public void onAddCircle(Fragment fragment) {
        replaceFragment(fragment, true);
    }

    /**
     * When skipBackStack is true, the existing back-stack entries are popped first and the new
     * transaction is not recorded, so Back from the new fragment does not return to the previous
     * step.
     */
    private void replaceFragment(Fragment fragment, boolean skipBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (skipBackStack) {
            for (int i = 0; i <= fragmentManager.getBackStackEntryCount(); i++) {
                fragmentManager.popBackStack();
            }
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // These animations apply to the enter and exit of this replace only; no pop animations are
        // given.
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        // The fragment's toString() serves as its tag, and also as the back-stack name when the
        // transaction is kept.
        ft.replace(R.id.fragment_container, fragment, fragment.toString());
        if (!skipBackStack) {
            ft.addToBackStack(fragment.toString());
        }
        ft.commit();
    }

    @Override
    public void onJoinCircle() {
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.putExtra("userProfile", this.profileModel);
        startActivity(intent);
        finish();
    }

    @Override
    public void onUpdateCircle(Fragment fragment) {
        replaceFragment(fragment, true);
    }

    @Override
    public void onShareInvite(Fragment fragment) {
        replaceFragment(fragment, true);
    }

    /**
     * Deleting the circle returns to the dashboard with the profile and closes this screen.
     */
    @Override
    public void onCircleDelete() {
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.putExtra("userProfile", this.profileModel);
        startActivity(intent);
        finish();
    }

    @Override
    public void onAddJoin(Fragment fragment) {
        replaceFragment(fragment, true);
    }
}
