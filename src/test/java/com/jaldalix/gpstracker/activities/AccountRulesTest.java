package com.jaldalix.gpstracker.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaldalix.gpstracker.Host;
import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.Start;
import com.jaldalix.gpstracker.authenticator.Authenticate;
import com.jaldalix.gpstracker.data.CircleData;
import com.jaldalix.gpstracker.data.MemberData;
import com.jaldalix.gpstracker.data.PlaceData;
import com.jaldalix.gpstracker.data.ScheduleData;
import com.jaldalix.gpstracker.data.UserData;
import com.jaldalix.gpstracker.data.migrations.Restore;
import com.jaldalix.gpstracker.fragments.login.LoginEmail;
import com.jaldalix.gpstracker.fragments.login.LoginPassword;
import com.jaldalix.gpstracker.fragments.login.LoginPhone;
import com.jaldalix.gpstracker.fragments.password.PasswordForgot;
import com.jaldalix.gpstracker.fragments.password.PasswordOTP;
import com.jaldalix.gpstracker.fragments.password.PasswordReset;
import com.jaldalix.gpstracker.fragments.password.PasswordResetOTP;
import com.jaldalix.gpstracker.fragments.register.UserEmail;
import com.jaldalix.gpstracker.fragments.register.UserName;
import com.jaldalix.gpstracker.fragments.register.UserPassword;
import com.jaldalix.gpstracker.fragments.register.UserPhone;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.PlaceModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.services.local.RefreshService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static com.jaldalix.gpstracker.activities.AccountJobsTest.account;
import static com.jaldalix.gpstracker.activities.AccountJobsTest.app;
import static com.jaldalix.gpstracker.activities.AccountJobsTest.assertScreen;
import static com.jaldalix.gpstracker.activities.AccountJobsTest.circle;
import static com.jaldalix.gpstracker.activities.AccountJobsTest.click;
import static com.jaldalix.gpstracker.activities.AccountJobsTest.launchIntent;
import static com.jaldalix.gpstracker.activities.AccountJobsTest.newUser;
import static com.jaldalix.gpstracker.activities.AccountJobsTest.next;
import static com.jaldalix.gpstracker.activities.AccountJobsTest.open;
import static com.jaldalix.gpstracker.activities.AccountJobsTest.register;
import static com.jaldalix.gpstracker.activities.AccountJobsTest.step;
import static com.jaldalix.gpstracker.activities.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules and error paths the account and start-up jobs rest on: the answers to harmless
 * mistakes, the token's days left, the login restore, the join and web page branches.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /** Waits for a dialog showing this message. */
    private static void assertShown(final String message) throws Exception {
        assertTrue(message, Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // No dialog may have been shown yet, and a dialog may lack the standard message
                // view; both count as not shown.
                TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
                return dialog != null && dialog.isShowing() && text != null && message.contentEquals(text.getText());
            }
        }));
        // Dismissed so that a later wait for the same message cannot match this dialog; the next
        // one must be newly shown.
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** Sends a step's request and leaves the step with Back before the answer comes. */
    private static void leave(RegisterActivity screen, View view, int button) throws Exception {
        view.findViewById(button).performClick();
        // Taken right after the click, this is the progress dialog of the step's request. The wait
        // below passes only if the answer arriving after Back still closes it.
        final Dialog progress = ShadowDialog.getLatestDialog();
        screen.onBackPressed();
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        }));
    }

    @Test
    public void registrationRefusesABadPhoneAShortPasswordAndAUsedEmail() throws Exception {
        account("taken@example.com", "2015550177");
        RegisterActivity screen = register(R.id.btnGetStarted);
        View view = step(screen, UserPhone.class);
        // Eight digits keep Next disabled; the ten digits below enable it.
        type(view, R.id.txtUserPhone, "20155501");
        assertFalse(view.findViewById(R.id.btn_next).isEnabled());
        // A number that has an account goes on to log in, greeting its owner.
        type(view, R.id.txtUserPhone, "2015550177");
        click(view, R.id.btn_next);
        TextView welcome = step(screen, LoginPassword.class).findViewById(R.id.textWelcomeBack);
        assertEquals("Welcome back, Cy Ray", welcome.getText().toString());

        screen = register(R.id.btnGetStarted);
        view = step(screen, UserPhone.class);
        type(view, R.id.txtUserPhone, "2015550178");
        // An error status, then an empty answer that cannot be read (a failed call).
        Host.backend().failNext("auth/ExistPhone", 500);
        click(view, R.id.btn_next);
        assertShown("Unable to process your request!");
        Host.backend().failNext("auth/ExistPhone", 200);
        click(view, R.id.btn_next);
        assertShown("Unable to process your request!");
        click(view, R.id.btn_next);
        view = step(screen, UserPassword.class);
        // Five characters keep Next disabled; six, as in "abc123", are the fewest accepted.
        type(view, R.id.txtUserPassword, "abc12");
        assertFalse(view.findViewById(R.id.btn_next).isEnabled());
        type(view, R.id.txtUserPassword, "abc123");
        click(view, R.id.btn_next);
        view = step(screen, UserEmail.class);
        type(view, R.id.txtUserEmail, "taken@example.com");
        Host.backend().failNext("auth/ExistEmail", 500);
        click(view, R.id.btn_next);
        assertShown("Unable to process your request!");
        Host.backend().failNext("auth/ExistEmail", 200);
        click(view, R.id.btn_next);
        assertShown("Unable to process your request!");
        click(view, R.id.btn_next);
        assertShown("Your email is already registered with us!");
        // After the refusal the email step stays on screen.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof UserEmail);
    }

    @Test
    public void loginRefusesAnUnknownNumberAnUnknownEmailAndAWrongPasswordAndShowsServerErrors() throws Exception {
        account("known@example.com", "2015550166");
        RegisterActivity screen = register(R.id.link_login);
        View view = step(screen, LoginPhone.class);
        type(view, R.id.txtUserPhone, "2015550165");
        // An error status, then an empty answer that cannot be read.
        Host.backend().failNext("auth/ExistPhone", 500);
        click(view, R.id.btn_next);
        assertShown("Unable to process your request!");
        Host.backend().failNext("auth/ExistPhone", 200);
        click(view, R.id.btn_next);
        assertShown("Unable to process your request!");
        click(view, R.id.btn_next);
        assertShown("This number is not registered with us!");

        view.findViewById(R.id.link_email_login).performClick();
        view = step(screen, LoginEmail.class);
        type(view, R.id.txtUserEmail, "nobody@example.com");
        Host.backend().failNext("auth/ExistEmail", 500);
        click(view, R.id.btn_login_email);
        assertShown("Unable to process your request!");
        Host.backend().failNext("auth/ExistEmail", 200);
        click(view, R.id.btn_login_email);
        assertShown("Unable to process your request!");
        click(view, R.id.btn_login_email);
        assertShown("This email id is not registered with us!");

        type(view, R.id.txtUserEmail, "known@example.com");
        click(view, R.id.btn_login_email);
        view = step(screen, LoginPassword.class);
        type(view, R.id.txtUserPassword, "short");
        assertFalse(view.findViewById(R.id.btn_login_pass).isEnabled());
        type(view, R.id.txtUserPassword, "wrong12");
        Host.backend().failNext("auth/Login", 500);
        click(view, R.id.btn_login_pass);
        // A server error and a wrong password both show the same invalid-login message, and no
        // token is stored either way.
        assertShown(screen.getString(R.string.invalid_login));
        click(view, R.id.btn_login_pass);
        assertShown(screen.getString(R.string.invalid_login));
        assertNull(new Authenticate(app()).GetProfile().getAccessToken());
    }

    @Test
    public void loginStepsLeftBeforeTheServerAnswersStayLeft() throws Exception {
        account("left@example.com", "2015550188");
        RegisterActivity screen = register(R.id.link_login);
        step(screen, LoginPhone.class).findViewById(R.id.link_email_login).performClick();
        View view = step(screen, LoginEmail.class);
        type(view, R.id.txtUserEmail, "left@example.com");
        leave(screen, view, R.id.btn_login_email);

        step(screen, LoginPhone.class).findViewById(R.id.link_email_login).performClick();
        view = step(screen, LoginEmail.class);
        type(view, R.id.txtUserEmail, "left@example.com");
        click(view, R.id.btn_login_email);
        view = step(screen, LoginPassword.class);
        type(view, R.id.txtUserPassword, "secret1");
        leave(screen, view, R.id.btn_login_pass);
        final Authenticate auth = new Authenticate(app());
        // Leaving the password step before the answer keeps the login from storing a token.
        assertNull(auth.GetProfile().getAccessToken());

        // Left between the login and the restore that follows it.
        view = step(screen, LoginEmail.class);
        type(view, R.id.txtUserEmail, "left@example.com");
        click(view, R.id.btn_login_email);
        view = step(screen, LoginPassword.class);
        type(view, R.id.txtUserPassword, "secret1");
        view.findViewById(R.id.btn_login_pass).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        // One task at a time, so that Back comes right after the login's answer stored the profile.
        UserData user = new UserData(app());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs the main looper one task at a time and stops as soon as the login's answer has
        // stored a token. That way the Back below lands after the login but before the restore it
        // starts. It sleeps 20 ms only when the looper is idle, and 500 rounds bound the wait.
        for (int i = 0; i < 500 && user.getUserDetails().getAccessToken() == null; i++) {
            if (looper.isIdle()) {
                Thread.sleep(20);
            } else {
                looper.runOneTask();
            }
        }
        assertTrue(user.getUserDetails().getAccessToken() != null);
        screen.onBackPressed();

        assertTrue(Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        }));
        // Back after the token is stored still returns to the email step; the restore that follows
        // does not carry the screen forward.
        step(screen, LoginEmail.class);
    }

    @Test
    public void registrationStepsLeftBeforeTheServerAnswersStayLeft() throws Exception {
        // Sticky, so any later registration for battery changes reads a level of 50 out of 100.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Activity welcome = Start.launch();
        welcome.findViewById(R.id.btnGetStarted).performClick();
        // Built here rather than through register so the controller can destroy the activity
        // below.
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class, next(welcome)).setup();
        RegisterActivity screen = controller.get();
        View view = step(screen, UserPhone.class);
        type(view, R.id.txtUserPhone, "2015550189");
        click(view, R.id.btn_next);
        view = step(screen, UserPassword.class);
        type(view, R.id.txtUserPassword, "abc123");
        click(view, R.id.btn_next);
        view = step(screen, UserEmail.class);
        type(view, R.id.txtUserEmail, "left2@example.com");
        leave(screen, view, R.id.btn_next);

        view = step(screen, UserPassword.class);
        type(view, R.id.txtUserPassword, "abc123");
        click(view, R.id.btn_next);
        view = step(screen, UserEmail.class);
        type(view, R.id.txtUserEmail, "left2@example.com");
        click(view, R.id.btn_next);
        view = step(screen, UserName.class);
        type(view, R.id.txtUserName, "Eve");
        leave(screen, view, R.id.btn_next);
        // Back from the name step returns to the email step.
        step(screen, UserEmail.class);
        // The account the server made is kept.
        assertEquals(Host.backend().user("left2@example.com").accessToken, new Authenticate(app()).GetProfile().getAccessToken());

        // The first step, left by closing the screen.
        screen.onBackPressed();
        screen.onBackPressed();
        view = step(screen, UserPhone.class);
        type(view, R.id.txtUserPhone, "2015550190");
        view.findViewById(R.id.btn_next).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        // The activity is destroyed while the request is pending; its progress dialog must still
        // close.
        controller.pause().stop().destroy();
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        }));
    }

    @Test
    public void aWrongEmailedCodeLeadsBackToTheCodeStep() throws Exception {
        account("code@example.com", "2015550144");
        RegisterActivity screen = register(R.id.link_login);
        View view = step(screen, LoginPhone.class);
        view.findViewById(R.id.link_email_login).performClick();
        view = step(screen, LoginEmail.class);
        type(view, R.id.txtUserEmail, "code@example.com");
        click(view, R.id.btn_login_email);
        step(screen, LoginPassword.class).findViewById(R.id.link_password_reset).performClick();
        // An email login has no phone to send a code to: only the email way is left.
        view = step(screen, PasswordOTP.class);
        assertEquals(screen.getString(R.string.password_otp_no_phone),
                ((TextView) view.findViewById(R.id.lblOtpSent)).getText().toString());
        view.findViewById(R.id.link_use_email).performClick();
        view = step(screen, PasswordForgot.class);
        type(view, R.id.txtUserEmail, "code@example.com");
        click(view, R.id.btn_login_email);
        view = step(screen, PasswordReset.class);
        String sent = Host.backend().otp("code@example.com");
        // The typed code always differs from the one the backend sent: "111111" when the sent code
        // is "000000", else "000000". The server therefore always refuses it.
        type(view, R.id.txtOtp, sent.equals("000000") ? "111111" : "000000");
        click(view, R.id.btn_next);
        view = step(screen, PasswordResetOTP.class);
        type(view, R.id.txtNew, "better1");
        type(view, R.id.txtRetype, "better2");
        assertFalse(view.findViewById(R.id.btn_reset).isEnabled());
        type(view, R.id.txtRetype, "better1");
        Host.backend().failNext("user/ResetPassword", 500);
        click(view, R.id.btn_reset);
        assertShown("Unable to process your request!");
        Host.backend().failNext("user/ResetPassword", 200);
        click(view, R.id.btn_reset);
        assertShown("Unable to process your request!");
        click(view, R.id.btn_reset);
        assertShown("Invalid OTP!");

        // Left with Back before the refusal comes: the code step stays.
        view = step(screen, PasswordReset.class);
        type(view, R.id.txtOtp, sent.equals("000000") ? "111111" : "000000");
        click(view, R.id.btn_next);
        view = step(screen, PasswordResetOTP.class);
        type(view, R.id.txtNew, "better1");
        type(view, R.id.txtRetype, "better1");
        leave(screen, view, R.id.btn_reset);
        step(screen, PasswordReset.class);
        // The password stays the one the account was made with, so the refused reset changed
        // nothing.
        assertEquals("secret1", Host.backend().user("code@example.com").password);
    }

    @Test
    public void expiryDaysCountsWholeDaysAndRefreshWaitsForTheLastWeek() throws Exception {
        Authenticate auth = new Authenticate(app());
        // A date that cannot be read counts as 0 days left.
        assertEquals(0, auth.expiryDays("not a date"));
        // A long-past date gives a negative count; 8000 days is about 22 years.
        assertTrue(auth.expiryDays("2001-02-03") < -8000);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // 73 hours ahead, written in UTC without a zone, is 3 days and 1 hour. Only whole days are
        // counted, so the answer is 3, not 4.
        assertEquals(3, auth.expiryDays(utc.format(new Date(System.currentTimeMillis() + 73 * 3600000L))));

        // More than a week left: the job asks for nothing.
        final ProfileModel profile = Host.signIn("later@example.com");
        long expiry = Host.backend().user("later@example.com").expiry;
        // The job is started directly, with no parameters.
        Robolectric.buildService(RefreshService.class).create().get().onStartJob(null);
        // Used as a fixed pause, not a condition: the callable turns true on its 21st call. That
        // gives the refresh job time to send a request if it were going to. The result is ignored
        // because nothing is expected to happen.
        Host.waitFor(new Callable<Boolean>() {
            int rounds;

            public Boolean call() {
                return ++rounds > 20;
            }
        });
        // Neither the server's expiry nor the stored profile's expiry moves.
        assertEquals(expiry, Host.backend().user("later@example.com").expiry);
        assertEquals(profile.getExpiry(), auth.GetProfile().getExpiry());
    }

    @Test
    public void loginRestoreReplacesTheEarlierAccountsData() throws Exception {
        // Left over from another account on this phone.
        Host.signIn("before@example.com");
        // Cleared so that the four schedules counted at the end are the ones the restore writes.
        new ScheduleData(app()).deleteAllSchedule();
        // The earlier account's circle, whose members must be gone after the restore.
        int oldCircle = new CircleData(app()).getCircles().get(0).getCircleId();

        ProfileModel profile = account("after@example.com", "2015550133");
        CircleModel circle = circle(profile, "Home");
        RestService.getInterface(app()).placeAdd(new PlaceModel(0, "home", "House", circle.getCircleId(), 10.5, 50.25,
                150, true, profile.getAccessToken())).execute();
        // Restore.Init is given only the "Response" object of the initLife answer.
        String body = new JSONObject(RestService.getInterface(app()).initLife(profile.getAccessToken()).execute().body())
                .getJSONObject("Response").toString();
        new Restore(app()).Init(new JSONObject(body));

        assertEquals(1, new CircleData(app()).getCount());
        assertEquals("Home", new CircleData(app()).getCircles().get(0).getTitle());
        assertEquals(0, new MemberData(app()).getCount(oldCircle));
        // The restored member list marks the signed-in user as self.
        assertTrue(new MemberData(app()).getMembers(circle.getCircleId()).get(0).getSelf());
        assertEquals("House", new PlaceData(app()).getPlaces(circle.getCircleId()).get(0).getName());
        assertEquals(4, new ScheduleData(app()).getCount());
    }

    @Test
    public void joinScreenGoesOnForAMemberAndShowsTheRefusalOfABadCode() throws Exception {
        ProfileModel profile = newUser("member@example.com", "2015550122");
        CircleModel circle = circle(profile, "Mine");
        String code = circle.getCode();
        // Already a member: straight on to the map.
        Activity join = open(new Intent(app(), JoinActivity.class).putExtra("userProfile", profile)
                .putExtra("code", code.substring(0, 2) + "-" + code.substring(2, 4) + "-" + code.substring(4)));
        assertScreen(DashboardActivity.class, next(join));

        // A code typed by hand: Join is there without a lookup, and the server's refusal is shown.
        join = open(new Intent(app(), JoinActivity.class).putExtra("userProfile", profile));
        // Typed into the hidden field behind the pin boxes.
        type(join.getWindow().getDecorView(), R.id.pin_hidden_edittext, "ZZZZZZ");
        click(join.getWindow().getDecorView(), R.id.btnJoinCircle);
        assertShown("Invalid circle code!");
    }

    @Test
    public void launchScreenGoesOnWhenThePermissionDialogIsClosedWithBack() throws Exception {
        ProfileModel profile = newUser("back@example.com", "2015550111");
        Activity launch = open(launchIntent(profile, null));
        // cancel() is what Back does to a dialog; the screen must still move on.
        ShadowDialog.getLatestDialog().cancel();
        assertScreen(CircleLaunchActivity.class, next(launch));
    }

    @Test
    public void webPageWithoutATypeLoadsTheAddressItIsGiven() throws Exception {
        // No type extra is set, so the data address is loaded unchanged.
        Activity web = open(new Intent(app(), WebActivity.class).setData(Uri.parse("https://play.google.com/store/account")));
        assertEquals("https://play.google.com/store/account", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
