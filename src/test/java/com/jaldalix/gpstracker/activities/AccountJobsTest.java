package com.jaldalix.gpstracker.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.PhoneAuthProvider;
import com.jaldalix.gpstracker.Host;
import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.Start;
import com.jaldalix.gpstracker.authenticator.Authenticate;
import com.jaldalix.gpstracker.data.CircleData;
import com.jaldalix.gpstracker.data.MemberData;
import com.jaldalix.gpstracker.data.PreferData;
import com.jaldalix.gpstracker.data.RestrictData;
import com.jaldalix.gpstracker.data.ScheduleData;
import com.jaldalix.gpstracker.data.UserData;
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
import com.jaldalix.gpstracker.models.NotifyModel;
import com.jaldalix.gpstracker.models.PreferModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.RegisterModel;
import com.jaldalix.gpstracker.models.TokenModel;
import com.jaldalix.gpstracker.network.RestApi;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.preferences.SessionManager;
import com.jaldalix.gpstracker.services.local.AwarenessService;
import com.jaldalix.gpstracker.services.local.RefreshService;
import com.jaldalix.gpstracker.services.receivers.ChannelReceiver;
import com.jaldalix.gpstracker.services.receivers.PowerStateReceiver;
import com.jaldalix.gpstracker.sync.firebase.TokenService;
import com.jaldalix.gpstracker.utils.Notify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account and start-up jobs, each from where its user starts, against the backend
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the activity an Intent names, as the system would. */
    static Activity open(Intent intent) throws Exception {
        // Built from the Intent's own component and extras, so the screen sees what its caller put
        // in.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the next screen this activity starts and returns its Intent. */
    static Intent next(final Activity activity) throws Exception {
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the Intent queued for the getNextStartedActivity call below.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        }));
        // Takes the Intent off the queue, so the next call waits for a newer one.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void assertScreen(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    /** Waits until the register screen shows a step of this class and returns its view. */
    static View step(final RegisterActivity activity, final Class<? extends Fragment> type) throws Exception {
        // The step's class name is the failure message, to tell which step never came.
        assertTrue(type.getSimpleName(), Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                // The view is awaited as well, since a step can be added before its view is
                // created.
                return type.isInstance(shown) && shown.getView() != null;
            }
        }));
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    /**
     * setText fires the field's TextWatchers as typing does, so the Next buttons get enabled.
     */
    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static void click(View root, int id) {
        View view = root.findViewById(id);
        // performClick runs the listener even on a disabled view. This check keeps the test to
        // what a user could press.
        assertTrue("enabled " + view, view.isEnabled());
        view.performClick();
        // Runs the work the click posted before the test looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The welcome screen of a signed-out start, and the register screen its button or link opens. */
    static RegisterActivity register(int button) throws Exception {
        // With no session stored, the launch ends on WelcomeActivity, whose button is pressed
        // here.
        Activity welcome = Start.launch();
        welcome.findViewById(button).performClick();
        return (RegisterActivity) open(next(welcome));
    }

    /** An account on the backend only, as if made on another phone. */
    static ProfileModel account(String email, String phone) throws Exception {
        Host.backend();
        RestApi api = RestService.getInterface(app());
        return api.register(new RegisterModel("+1", phone, "secret1", email, "Cy Ray", "", "", 0, 0, 70, ""))
                .execute().body().getResponse();
    }

    /** A signed-in user with no circle yet, stored as registration stores one. */
    static ProfileModel newUser(String email, String phone) throws Exception {
        ProfileModel profile = account(email, phone);
        new UserData(app()).addProfile(profile, new TokenModel(profile.getAccessToken(), "", profile.getExpiry()));
        // No current circle code yet, so start-up routes to creating or joining a circle.
        new PreferData(app()).addPrefer(new PreferModel(profile.getAccessToken(), "", "0", "0", "PE"));
        new SessionManager(app()).setLoggedIn(true);
        return profile;
    }

    static CircleModel circle(ProfileModel owner, String title) throws Exception {
        // Made with the owner's token, so the owner is the circle's only member.
        return RestService.getInterface(app()).circleAdd(new CircleModel(0, "", title, true, 0, owner.getAccessToken(),
                "", false, 0, 0, "", 0, false, 0)).execute().body().getResponse();
    }

    static Intent launchIntent(ProfileModel profile, String code) {
        return new Intent(app(), LaunchActivity.class).putExtra("userProfile", profile).putExtra("code", code);
    }

    @Test
    public void startRoutesSignedInUsersInviteLinksAndNotificationTaps() throws Exception {
        ProfileModel profile = Host.signIn("start@example.com");
        // Launcher: Welcome hands on to LaunchActivity, whose permission dialog leads on to the map.
        Activity launch = Start.launch();
        assertTrue(launch instanceof LaunchActivity);
        // Cancelling the permission dialog still moves on to the dashboard, with the permissions
        // left ungranted.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        Intent dashboard = next(launch);
        assertScreen(DashboardActivity.class, dashboard);
        // The profile travels on as a Parcelable extra.
        assertEquals(profile.getAccessToken(), ((ProfileModel) dashboard.getParcelableExtra("userProfile")).getAccessToken());

        // An invite link carries its last path segment on as the circle code.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.tracker.example/join/AB-CD-EF"))
                .setClass(app(), WelcomeActivity.class);
        // The class is set explicitly, so WelcomeActivity opens without the link being resolved.
        assertEquals("AB-CD-EF", next(open(link)).getStringExtra("code"));

        // A notification tap carries its extras on to the dashboard as a NotifyModel.
        new Notify(app()).initNotification(new NotifyModel("LocLite", false, "C", "Ann checked in", 7, 3), 7);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the user id passed above, 7. The saved Intent is the one a tap
        // would start.
        Intent tap = shadowOf(shadowOf(manager).getNotification(7).contentIntent).getSavedIntent();
        // WelcomeActivity, opened by the tap, hands the message on to LaunchActivity.
        Intent toLaunch = next(open(tap));
        assertScreen(LaunchActivity.class, toLaunch);
        Activity launched = open(toLaunch);
        // Cancelled again: the dialog shows whenever permissions are missing.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        NotifyModel notify = next(launched).getParcelableExtra("notifyModel");
        // Circle id 3 survives the String round trip through the tap's extras.
        assertEquals(3, notify.getCircleId());
        assertEquals("Ann checked in", notify.getMessage());
    }

    @Test
    public void registerWithPhonePasswordEmailNameAndAvatar() throws Exception {
        Host.backend();
        // A sticky battery broadcast at 64 of 100. The registration reports the level from it.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 64).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        RegisterActivity screen = register(R.id.btnGetStarted);

        View view = step(screen, UserPhone.class);
        // Typed without the country code. The screen adds +1, as the stored number below shows.
        type(view, R.id.txtUserPhone, "2125550111");
        click(view, R.id.btn_next);
        view = step(screen, UserPassword.class);
        type(view, R.id.txtUserPassword, "secret1");
        click(view, R.id.btn_next);
        view = step(screen, UserEmail.class);
        type(view, R.id.txtUserEmail, "new@example.com");
        click(view, R.id.btn_next);
        view = step(screen, UserName.class);
        // Next is not pressed yet, because the avatar is picked first.
        type(view, R.id.txtUserName, "Dee");

        // The avatar: a gallery pick, cropped, then uploaded with the registration.
        File picked = new File(app().getCacheDir(), "picked.png");
        OutputStream out = new FileOutputStream(picked);
        // A real PNG, so the picked file decodes as an image.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        view.findViewById(R.id.imgPreview).performClick();
        ShadowActivity shadow = shadowOf(screen);
        // The gallery's result, with the file's Uri as its data.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        // Receiving the pick starts the crop screen for a result.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        Activity cropper = open(crop);
        // The cropper's own result is passed back, as the system would when it finishes.
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        click(view, R.id.btn_next);

        Intent launch = next(screen);
        assertScreen(LaunchActivity.class, launch);
        final Store.User user = Host.backend().user("new@example.com");
        // The backend keeps the country code apart from the mobile number. Joined, they give 1 and
        // 2125550111.
        assertEquals("12125550111", user.code.replace("+", "") + user.mobile);
        // The member card shows this battery until a first location is sent.
        assertEquals(64, user.level);
        // The upload can finish after the hand-on, so it is awaited.
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Host.backend().store().pictures.containsKey(user.avatar);
            }
        }));
        ProfileModel stored = new Authenticate(app()).GetProfile();
        assertEquals(user.accessToken, stored.getAccessToken());
        // Registered in the US: miles, as a login there gives.
        assertEquals("0", new PreferData(app()).getUnit(user.accessToken));
        // 21600000 ms is 6 hours, the place interval stored at registration.
        assertEquals(21600000, new ScheduleData(app()).getSchedule("place").getInterval());
        assertEquals(5, new RestrictData(app()).getRestriction(1).getMember());
    }

    /** Logs in from the password step and returns the next screen's Intent. */
    static Intent password(RegisterActivity screen, String password) throws Exception {
        View view = step(screen, LoginPassword.class);
        type(view, R.id.txtUserPassword, password);
        click(view, R.id.btn_login_pass);
        // A login ends by handing on to another screen.
        return next(screen);
    }

    static void assertRestored(ProfileModel profile, CircleModel circle) {
        assertEquals(profile.getAccessToken(), new Authenticate(app()).GetProfile().getAccessToken());
        assertEquals(circle.getTitle(), new CircleData(app()).getCircleDetail(circle.getCode()).getTitle());
        // Only the owner, since circle() adds no other member.
        assertEquals(1, new MemberData(app()).getCount(new CircleData(app()).getCircleId(circle.getCode())));
        // A +1 account logs in with miles, "0".
        assertEquals("0", new PreferData(app()).getUnit(profile.getAccessToken()));
    }

    @Test
    public void logInByPhoneRestoresTheAccount() throws Exception {
        ProfileModel profile = account("phone.login@example.com", "3125550142");
        CircleModel circle = circle(profile, "Work");
        RegisterActivity screen = register(R.id.link_login);
        View view = step(screen, LoginPhone.class);
        type(view, R.id.txtUserPhone, "3125550142");
        click(view, R.id.btn_next);
        assertScreen(LaunchActivity.class, password(screen, "secret1"));
        assertRestored(profile, circle);
    }

    @Test
    public void logInByEmail() throws Exception {
        ProfileModel profile = account("email.login@example.com", "4155550163");
        CircleModel circle = circle(profile, "Club");
        RegisterActivity screen = register(R.id.link_login);
        // The link switches the login from phone to email.
        step(screen, LoginPhone.class).findViewById(R.id.link_email_login).performClick();
        View view = step(screen, LoginEmail.class);
        type(view, R.id.txtUserEmail, "email.login@example.com");
        click(view, R.id.btn_login_email);
        assertScreen(LaunchActivity.class, password(screen, "secret1"));
        assertRestored(profile, circle);
    }

    @Test
    public void logInAfterARotationKeepsTheInviteCode() throws Exception {
        account("rotation@example.com", "4155550164");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.tracker.example/join/AB-CD-EF"))
                .setClass(app(), WelcomeActivity.class);
        Activity welcome = open(link);
        welcome.findViewById(R.id.link_login).performClick();
        // recreate destroys and rebuilds the activity as a rotation does. The invite code has to
        // survive this to reach the next Intent.
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, next(welcome)).setup().recreate().get();
        View view = step(screen, LoginPhone.class);
        type(view, R.id.txtUserPhone, "4155550164");
        click(view, R.id.btn_next);
        assertEquals("AB-CD-EF", password(screen, "secret1").getStringExtra("code"));
    }

    /** From the login's password step to the recovery's first step. */
    static View forgot(RegisterActivity screen, String phone) throws Exception {
        View view = step(screen, LoginPhone.class);
        type(view, R.id.txtUserPhone, phone);
        click(view, R.id.btn_next);
        step(screen, LoginPassword.class).findViewById(R.id.link_password_reset).performClick();
        return step(screen, PasswordOTP.class);
    }

    static void newPassword(RegisterActivity screen, String password) throws Exception {
        View view = step(screen, PasswordResetOTP.class);
        type(view, R.id.txtNew, password);
        type(view, R.id.txtRetype, password);
        click(view, R.id.btn_reset);
        // A finished reset returns the flow to the phone login.
        step(screen, LoginPhone.class);
    }

    @Test
    public void resetAForgottenPasswordByPhoneCodeOrByEmailCode() throws Exception {
        account("reset@example.com", "6175550184");
        // By the code sent to the phone.
        RegisterActivity screen = register(R.id.link_login);
        View view = forgot(screen, "6175550184");
        // Sent codes are looked up by the full number: "+1" followed by the typed phone.
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PhoneAuthProvider.getSentCode("+16175550184") != null;
            }
        });
        type(view, R.id.txtOtp, PhoneAuthProvider.getSentCode("+16175550184"));
        click(view, R.id.btn_next);
        newPassword(screen, "phone99");
        // The backend stores the new password as it was set.
        assertEquals("phone99", Host.backend().user("reset@example.com").password);

        // By the code sent to the email.
        screen = register(R.id.link_login);
        forgot(screen, "6175550184").findViewById(R.id.link_use_email).performClick();
        view = step(screen, PasswordForgot.class);
        type(view, R.id.txtUserEmail, "reset@example.com");
        click(view, R.id.btn_login_email);
        view = step(screen, PasswordReset.class);
        // The backend keeps the code it mailed, and otp reads it back.
        type(view, R.id.txtOtp, Host.backend().otp("reset@example.com"));
        click(view, R.id.btn_next);
        newPassword(screen, "email99");
        assertEquals("email99", Host.backend().user("reset@example.com").password);
    }

    @Test
    public void startUpAsksForPermissionsStartsTheBackgroundPartsAndRoutes() throws Exception {
        ProfileModel profile = newUser("startup@example.com", "7185550198");
        Activity launch = open(launchIntent(profile, null));
        Application app = app();
        // TokenService is started first, before any permission is granted.
        assertEquals(TokenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // OK on the explanation dialog leads on to the location request.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        String[] location = shadowOf(launch).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(location);
        // No system dialog runs, so the result is delivered by hand under request code 100. The
        // location request holds two permissions, hence two grants.
        launch.onRequestPermissionsResult(100, location, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        String[] activity = shadowOf(launch).getLastRequestedPermission().requestedPermissions;
        // Activity recognition is asked for only after location is granted.
        assertEquals(Manifest.permission.ACTIVITY_RECOGNITION, activity[0]);
        shadowOf(app).grantPermissions(activity);
        launch.onRequestPermissionsResult(100, activity, new int[]{PackageManager.PERMISSION_GRANTED});

        assertScreen(CircleLaunchActivity.class, next(launch));
        // AwarenessService starts only once the permissions are in.
        assertEquals(AwarenessService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(ChannelReceiver.class.getName(), shadowOf(app).getBroadcastIntents().get(0).getComponent().getClassName());
        // PowerStateReceiver is switched on in the package manager at start-up.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, PowerStateReceiver.class)));

        // With everything granted there is no dialog; a code leads to the join screen.
        shadowOf(launch).clearNextStartedActivities();
        launch = open(launchIntent(profile, "AB-CD-EF"));
        // idleFor moves the main looper 200 ms ahead, so work posted with a delay runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertScreen(JoinActivity.class, next(launch));
    }

    @Test
    public void firstCircleIsCreatedOrJoinedByCode() throws Exception {
        ProfileModel owner = newUser("first.circle@example.com", "2015550155");
        Activity screen = open(new Intent(app(), CircleLaunchActivity.class).putExtra("userProfile", owner));
        type(screen.getWindow().getDecorView(), R.id.txtCircleTitle, "Home");
        click(screen.getWindow().getDecorView(), R.id.btnAddCircle);
        assertScreen(DashboardActivity.class, next(screen));
        // The only circle stored on the device.
        CircleModel home = new CircleData(app()).getCircles().get(0);
        assertEquals("Home", home.getTitle());
        // Creating a circle makes it the user's current circle.
        assertEquals(home.getCode(), new PreferData(app()).getPrefer(owner.getAccessToken()).getCircle());
        assertEquals("Home", Host.backend().circle(home.getCode()).title);

        // The joiner has no data on the device. The join goes through the backend by code.
        ProfileModel joiner = account("circle.joiner@example.com", "2015550123");
        screen = open(new Intent(app(), CircleLaunchActivity.class).putExtra("userProfile", joiner));
        type(screen.getWindow().getDecorView(), R.id.txtCircleCode, home.getCode());
        click(screen.getWindow().getDecorView(), R.id.btnJoinCircle);
        assertScreen(DashboardActivity.class, next(screen));
        // The owner and the joiner.
        assertEquals(2, Host.backend().circle(home.getCode()).members.size());
    }

    @Test
    public void joinFromAnInviteLinkShowsTheMembersAndJoins() throws Exception {
        CircleModel circle = circle(account("invite.owner@example.com", "7185550111"), "Team");
        ProfileModel profile = newUser("invite.joiner@example.com", "7185550122");
        String code = circle.getCode();
        // The code is given in link form, with dashes after every two characters: "ABCDEF" becomes
        // "AB-CD-EF". JoinActivity has to accept it in this form.
        final Activity join = open(new Intent(app(), JoinActivity.class).putExtra("userProfile", profile)
                .putExtra("code", code.substring(0, 2) + "-" + code.substring(2, 4) + "-" + code.substring(4)));
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView list = join.findViewById(R.id.list);
                // One row, the owner, loaded from the backend before the join.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
            }
        }));
        click(join.getWindow().getDecorView(), R.id.btnJoinCircle);
        assertScreen(DashboardActivity.class, next(join));
        assertEquals(2, Host.backend().circle(code).members.size());
        // After the join the device stores both members.
        assertEquals(2, new MemberData(app()).getCount(new CircleData(app()).getCircleId(code)));
        assertEquals(code, new PreferData(app()).getPrefer(profile.getAccessToken()).getCircle());
    }

    @Test
    public void termsAndPrivacyPagesLoad() throws Exception {
        RegisterActivity screen = register(R.id.btnGetStarted);
        // On the phone step this id holds the terms text, whose first link is the terms.
        TextView terms = step(screen, UserPhone.class).findViewById(R.id.link_email_login);
        Spanned text = (Spanned) terms.getText();
        // The span is clicked directly, because performClick on the TextView would not reach a
        // span.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(terms);
        Activity web = open(next(screen));
        assertEquals("http://www.app-pages.example/page/app/terms-and-conditions",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(web.getString(R.string.terms_of_service), ((TextView) web.findViewById(R.id.toolbar_title)).getText());

        // The settings' privacy entry passes an empty address and the type.
        web = open(new Intent(app(), WebActivity.class).setData(Uri.parse("")).putExtra("type", "privacy"));
        // An empty Uri falls back to the page picked by the type extra.
        assertEquals("http://www.app-pages.example/page/app/privacy-policy",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void tokenIsRefreshedWhenAWeekOrLessIsLeft() throws Exception {
        ProfileModel profile = Host.signIn("refresh@example.com");
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // An expiry three days from now, in the UTC form yyyy-MM-dd'T'HH:mm:ss. That is inside the
        // 7-day window.
        new UserData(app()).updateToken(new TokenModel(profile.getAccessToken(), "",
                utc.format(new Date(System.currentTimeMillis() + 3 * 24L * 3600 * 1000))));

        Start.launch();
        JobScheduler scheduler = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Start-up schedules the refresh job under this fixed id.
        assertEquals(RefreshService.class.getName(), scheduler.getPendingJob(19191919).getService().getClassName());
        // An error status with no body leaves the token as it was; the job still ends.
        Host.backend().failNext("auth/Refresh", 500);
        // Built and called by hand with null parameters, as the scheduler would run it.
        final RefreshService failed = Robolectric.buildService(RefreshService.class).create().get();
        // true means the work goes on in the background and the job finishes later.
        assertTrue(failed.onStartJob(null));
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(failed).getIsJobFinished();
            }
        }));
        // The job runs until the refresh is stored.
        final RefreshService job = Robolectric.buildService(RefreshService.class).create().get();
        assertTrue(job.onStartJob(null));
        final Authenticate auth = new Authenticate(app());
        // Still three days, because the refresh has not been stored yet.
        assertTrue(auth.expiryDays(auth.GetProfile().getExpiry()) <= 7);
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return auth.expiryDays(auth.GetProfile().getExpiry()) > 7 && shadowOf(job).getIsJobFinished();
            }
        }));
        // The refresh keeps the access token and moves only the expiry on.
        assertEquals(profile.getAccessToken(), auth.GetProfile().getAccessToken());
    }
}
