/*
 * Hosts the login, registration and password-recovery screens as a chain of fragments in one
 * container. Each fragment hands the next step to a listener method, which pushes it with a slide
 * animation onto the back stack, so Back walks to the previous step. The "userLogin" extra picks
 * the starting screen: phone registration or phone login. Both flows end by starting
 * LaunchActivity with the returned profile and the circle code from the intent, then finishing
 * this activity.
 */
package com.jaldalix.gpstracker.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.fragments.login.LoginEmail;
import com.jaldalix.gpstracker.fragments.login.LoginPassword;
import com.jaldalix.gpstracker.fragments.login.LoginPhone;
import com.jaldalix.gpstracker.fragments.password.PasswordForgot;
import com.jaldalix.gpstracker.fragments.password.PasswordOTP;
import com.jaldalix.gpstracker.fragments.password.PasswordReset;
import com.jaldalix.gpstracker.fragments.register.UserEmail;
import com.jaldalix.gpstracker.fragments.register.UserName;
import com.jaldalix.gpstracker.fragments.register.UserPassword;
import com.jaldalix.gpstracker.fragments.register.UserPhone;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.RegisterModel;
import com.jaldalix.gpstracker.models.UserModel;

public class RegisterActivity extends AppCompatActivity implements UserPhone.OnUserPhoneListener,UserPassword.OnUserPasswordListener,
        UserEmail.OnUserEmailListener, UserName.OnUserNameListener, LoginPhone.OnLoginPhoneListener, LoginEmail.OnLoginEmailListener,
        LoginPassword.OnLoginPasswordListener, PasswordForgot.OnPasswordForgotListener, PasswordReset.OnPasswordResetListener, PasswordOTP.OnPasswordOtpListener {

    private UserModel userModel;
    private RegisterModel registerModel;
    private String circleCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Toolbar toolbar = findViewById(R.id.loginToolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.login_phone_toolbar_title);
        // True starts registration; false or a missing extra starts login.
        boolean user = getIntent().getBooleanExtra("userLogin", false);
        // The "code" extra is passed on to LaunchActivity after either login or registration. It is
        // read on every create, since the intent outlives a recreation.
        circleCode = getIntent().getStringExtra("code");
        // On recreation the fragments are restored by the system.
        if (findViewById(R.id.fragment_container) != null) {
            if (savedInstanceState != null) {
                return;
            }
            // Empty models are created only on a fresh start and passed to the first fragment of
            // the chosen flow.
            userModel = new UserModel();
            registerModel = new RegisterModel();
            if (user) {
                UserPhone firstFragment = UserPhone.newInstance(registerModel);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, firstFragment).commit();
            } else {
                LoginPhone loginFragment = LoginPhone.newInstance(userModel);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, loginFragment).commit();
            }
        }
    }

    @Override
    public void onUserPhoneInput(Fragment fragment) {
        replaceFragment(fragment);
    }
    @Override
    public void onUserPasswordInput(Fragment fragment) {
        replaceFragment(fragment);
    }

    /**
     * Each call adds a back-stack entry tagged with the fragment's toString(), so every step can
     * be undone with Back.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        transaction.replace(R.id.fragment_container, fragment, fragment.toString());
        transaction.addToBackStack(fragment.toString());
        transaction.commit();
    }

    @Override
    public void onUserRegistered(boolean status, ProfileModel profileModel) {
        // The current registration fragment is removed before leaving; the login path below skips
        // this step.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        getSupportFragmentManager().beginTransaction()
                .remove(fragment).commit();
        Intent launch = new Intent(this, LaunchActivity.class);
        launch.putExtra("userProfile", profileModel);
        launch.putExtra("code", circleCode);
        startActivity(launch);
        // Finishing keeps Back in LaunchActivity from returning to these screens.
        finish();
    }

    @Override
    public void onUserNameInput(Fragment fragment) {
        replaceFragment(fragment);
    }

    @Override
    public void onUserEmailInput(Fragment fragment) {
        replaceFragment(fragment);
    }

    @Override
    public void onLoginPhoneInput(Fragment fragment) {
        replaceFragment(fragment);
    }

    @Override
    public void onUserLoggedIn(boolean success, ProfileModel profileModel) {
        Intent launch = new Intent(this, LaunchActivity.class);
        launch.putExtra("userProfile", profileModel);
        launch.putExtra("code", circleCode);
        startActivity(launch);
        finish();
    }

    @Override
    public void onLoginPasswordInput(Fragment fragment) {
        replaceFragment(fragment);
    }

    @Override
    public void onLoginEmailInput(Fragment fragment) {
        replaceFragment(fragment);
    }


    @Override
    public void onForgot(Fragment fragment) {
        replaceFragment(fragment);
    }

    @Override
    public void onReset(Fragment fragment) {
        replaceFragment(fragment);
    }

    @Override
    public void onOTP(Fragment fragment) {
        replaceFragment(fragment);
    }

    @Override
    public void onUseEmail(Fragment fragment) {
        replaceFragment(fragment);
    }
}
