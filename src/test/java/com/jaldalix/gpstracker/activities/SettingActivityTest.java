package com.jaldalix.gpstracker.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.Host;
import com.jaldalix.gpstracker.R;
import com.google.android.gms.maps.GoogleMap;
import com.jaldalix.gpstracker.authenticator.Authenticate;
import com.jaldalix.gpstracker.data.CircleData;
import com.jaldalix.gpstracker.data.DispatcherData;
import com.jaldalix.gpstracker.data.PreferData;
import com.jaldalix.gpstracker.data.UserData;
import com.jaldalix.gpstracker.helpers.MapUtil;
import com.jaldalix.gpstracker.fragments.setting.SettingAccount;
import com.jaldalix.gpstracker.fragments.setting.SettingApp;
import com.jaldalix.gpstracker.fragments.setting.SettingDelete;
import com.jaldalix.gpstracker.fragments.setting.SettingDevice;
import com.jaldalix.gpstracker.fragments.setting.SettingOption;
import com.jaldalix.gpstracker.fragments.setting.SettingPassword;
import com.jaldalix.gpstracker.fragments.setting.SupportTicket;
import com.jaldalix.gpstracker.models.DispatcherModel;
import com.jaldalix.gpstracker.models.PreferModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.preferences.SessionManager;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screens, from the drawer's nav_setting item (type "default") or the
 * drawer header's avatar (type "profile").
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ProfileModel profile;
    private ActivityController<SettingActivity> controller;

    /** Signs in, then opens SettingActivity with the extras DashboardActivity puts in. */
    private SettingActivity open(String email, String type) throws Exception {
        // setup() runs create, start, resume and visible; idle then lets the fragment transactions
        // posted by onCreate finish.
        controller = Robolectric.buildActivity(SettingActivity.class, intent(email, type)).setup();
        idle();
        return controller.get();
    }

    private Intent intent(String email, String type) throws Exception {
        Host.signIn(email);
        // The profile is read back after sign-in, so it carries the access token later compared
        // with what is stored.
        profile = new Authenticate(app).GetProfile();
        Intent intent = new Intent(app, SettingActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("userProfile", profile);
        // The first stored circle, as the dashboard passes it.
        intent.putExtra("circleModel", new CircleData(app).getCircles().get(0));
        return intent;
    }

    private static void idle() {
        // All activities here share the one main looper, so this idles every screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Fragment current(SettingActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Waits until the screen shown is of this class (the end of a server round trip). */
    private static boolean shows(final SettingActivity activity, final Class<?> screen) throws Exception {
        // The switch happens only after the server answers, so it is polled instead of checked
        // once.
        return Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isInstance(current(activity));
            }
        });
    }

    @Test
    public void menuRowsOpenTheirScreens() throws Exception {
        SettingActivity activity = open("menu@example.com", "default");
        assertTrue(current(activity) instanceof SettingOption);
        // Matches the version sent with a support enquiry below.
        assertEquals("Version 1.3.5", ((TextView) activity.findViewById(R.id.buildVersion)).getText().toString());
        // Parallel arrays: the row at each index opens the screen class at the same index. Add
        // both together.
        int[] rows = {R.id.btnProfile, R.id.btnPassword, R.id.btnApp, R.id.btnDevice, R.id.btnAlert, R.id.btnDelete};
        Class<?>[] screens = {SettingAccount.class, SettingPassword.class, SettingApp.class, SettingDevice.class,
                SupportTicket.class, SettingDelete.class};
        for (int i = 0; i < rows.length; i++) {
            click(activity, rows[i]);
            assertTrue(screens[i].isInstance(current(activity)));
            // Back returns to the menu; the idle lets that fragment change finish.
            activity.onSupportNavigateUp();
            idle();
            assertTrue(current(activity) instanceof SettingOption);
        }
        // Privacy starts another activity instead of swapping a fragment.
        click(activity, R.id.btnPrivacy);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("privacy", web.getStringExtra("type"));
    }

    @Test
    public void profileAndCroppedAvatarAreSavedAndUploaded() throws Exception {
        final SettingActivity activity = open("avatar@example.com", "profile");
        // CAMERA is granted beforehand, so the tap goes straight to the chooser with no permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        click(activity, R.id.imgPreview);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());

        // The gallery answers with a picked picture; the cropper runs from the Intent it was sent.
        File picked = new File(app.getCacheDir(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(picked);
        // A real 300x200 JPEG on disk, so the cropper has a picture it can decode.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Delivered as the chooser's result, the way a gallery answers.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The cropper is only created; its result code and intent as they stand then are handed
        // back.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();

        type(activity, R.id.txtFirstName, "Ann");
        type(activity, R.id.txtLastName, "Moss");
        click(activity, R.id.btnSave);
        assertTrue(shows(activity, SettingOption.class));
        final Store.User user = Host.backend().user("avatar@example.com");
        assertEquals("Moss", user.lastName);
        assertTrue(user.avatar.startsWith("ann leeimg_") && user.avatar.endsWith(".jpg"));
        // The picture upload ends after the profile reply, so it is polled.
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The store is read under its own lock.
                synchronized (Host.backend().store()) {
                    return Host.backend().store().pictures.containsKey(user.avatar);
                }
            }
        }));
        ProfileModel stored = new UserData(app).getUserDetails();
        assertEquals("Moss", stored.getLastName());
        assertEquals(user.avatar, stored.getAvatar());
        // Saving the profile keeps the access token.
        assertEquals(profile.getAccessToken(), stored.getAccessToken());
    }

    @Test
    public void appPreferencesAreStoredLocally() throws Exception {
        SettingActivity activity = open("prefs@example.com", "default");
        click(activity, R.id.btnApp);
        // Host.signIn stored the street map, km and both notifications.
        assertTrue(((RadioButton) activity.findViewById(R.id.btnStreet)).isChecked());
        click(activity, R.id.btnSatellite);
        click(activity, R.id.btnMile);
        click(activity, R.id.btnEmail);
        click(activity, R.id.btnSave);
        assertTrue(current(activity) instanceof SettingOption);
        // The menu that comes back after a save answers its rows.
        assertEquals("Version 1.3.5", ((TextView) activity.findViewById(R.id.buildVersion)).getText().toString());
        click(activity, R.id.btnProfile);
        assertTrue(current(activity) instanceof SettingAccount);
        PreferModel prefer = new PreferData(app).getPrefer(profile.getAccessToken());
        // Satellite, mile and email were picked and are stored as "1", "0" and "P".
        assertEquals("1", prefer.getMode());
        assertEquals("0", prefer.getUnit());
        assertEquals("P", prefer.getNotify());
        // The dashboard's map takes its type from the stored mode.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GoogleMap map = new GoogleMap();
        new MapUtil(app).initMap(map, profile.getAccessToken());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    }

    @Test
    public void deviceHealthShowsEachCheckAndOpensItsSystemSettings() throws Exception {
        // Set before the screen opens, so the device screen reads them when it is created.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS on, the location check shows a tick only once ACTIVITY_RECOGNITION is granted;
        // see the permissions test.
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        SettingActivity activity = open("device@example.com", "device");
        assertTrue(current(activity) instanceof SettingDevice);
        assertEquals(R.drawable.ic_tick, drawn(activity, R.id.check_location));
        assertEquals(R.drawable.ic_cross, drawn(activity, R.id.check_wifi));
        click(activity, R.id.btnGPS);
        // Already granted, so the settings intent is the next start with no permission request
        // before it.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        click(activity, R.id.btnWiFi);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    private static int drawn(Activity activity, int id) {
        // Tells tick from cross by the resource the drawable was made from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void passwordIsChanged() throws Exception {
        SettingActivity activity = open("password@example.com", "default");
        click(activity, R.id.btnPassword);
        type(activity, R.id.txtCurrent, "secret1");
        type(activity, R.id.txtNew, "secret2");
        type(activity, R.id.txtRetype, "secret2");
        click(activity, R.id.btnSave);
        assertTrue(shows(activity, SettingOption.class));
        // The server's password changed.
        assertEquals("secret2", Host.backend().user("password@example.com").password);
        assertEquals("Password changed successfully!", Host.dialogMessage());
    }

    @Test
    public void supportTicketReachesTheServer() throws Exception {
        final SettingActivity activity = open("ticket@example.com", "default");
        click(activity, R.id.btnAlert);
        type(activity, R.id.txtQuestion, "The map stays grey.");
        click(activity, R.id.btnSendQuestion);
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) activity.findViewById(R.id.lblMessage)).getText().length() > 0;
            }
        }));
        // Enquiries are appended, so the last one is this test's.
        Store.Enquiry enquiry = Host.backend().store().enquiries.get(Host.backend().store().enquiries.size() - 1);
        assertEquals("The map stays grey.", enquiry.question);
        assertEquals(Host.backend().user("ticket@example.com").id, enquiry.userId);
        assertEquals("1.3.5", enquiry.version);
    }

    @Test
    public void logOutClearsLocalDataAndGoesToWelcome() throws Exception {
        SettingActivity activity = open("logout@example.com", "default");
        // A queued location row, so the sign-out can be seen clearing it.
        new DispatcherData(app).addLocation(new DispatcherModel(4.9, 52.3, 0, 10, 0, 0, "gps", "", 1, 1000L));
        click(activity, R.id.btnLogout);
        assertSignedOut(activity);
        // Logging out leaves the server account in place.
        assertNotNull(Host.backend().user("logout@example.com"));
    }

    /** Welcome is next (with nothing left under it), the activity ends and the local data is gone. */
    private void assertSignedOut(SettingActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK leaves nothing under the welcome screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
        assertFalse(new SessionManager(app).getLoggedIn());
        assertNull(new Authenticate(app).GetProfile().getAccessToken());
        assertNull(new UserData(app).getUserDetails().getAccessToken());
        assertTrue(new CircleData(app).getCircles().isEmpty());
        // Looked up by the old token, the preferences come back without one.
        assertNull(new PreferData(app).getPrefer(profile.getAccessToken()).getToken());
        assertEquals(0, new DispatcherData(app).getCount());
    }

    @Test
    public void accountIsDeletedOnceTheTermsAreTicked() throws Exception {
        final SettingActivity activity = open("delete@example.com", "default");
        click(activity, R.id.btnDelete);
        // The menu row and the delete screen's confirm button share the id btnDelete. The first
        // click opened the screen, and the id now finds its confirm button, disabled until the
        // terms are ticked.
        assertFalse(activity.findViewById(R.id.btnDelete).isEnabled());
        click(activity, R.id.termsAccept);
        click(activity, R.id.btnDelete);
        // The answer of user/AccountDelete signs out and ends the screen.
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        }));
        assertNull(Host.backend().user("delete@example.com"));
        assertSignedOut(activity);
    }

    @Test
    public void formsShowTheirMessagesAndChangeNothingOnBadInput() throws Exception {
        // Registers another account first, so its email is taken.
        Host.signIn("setting.taken@example.com");
        SettingActivity activity = open("forms@example.com", "default");
        // Counted now to prove the empty question sends nothing.
        int enquiries = Host.backend().store().enquiries.size();

        click(activity, R.id.btnPassword);
        type(activity, R.id.txtCurrent, "secret1");
        type(activity, R.id.txtNew, "secret2");
        type(activity, R.id.txtRetype, "secret3");
        click(activity, R.id.btnSave);
        // The mismatch is caught on the device; no request is made.
        assertEquals("Password doesn't match!", Host.dialogMessage());
        // A wrong current password passes the local checks and is refused by the server.
        type(activity, R.id.txtCurrent, "wrong1");
        type(activity, R.id.txtRetype, "secret2");
        click(activity, R.id.btnSave);
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Your current password is incorrect!".equals(Host.dialogMessage());
            }
        }));
        assertEquals("secret1", Host.backend().user("forms@example.com").password);
        activity.onSupportNavigateUp();
        idle();

        click(activity, R.id.btnProfile);
        type(activity, R.id.txtLastName, "Lee");
        type(activity, R.id.txtUserEmail, "not-an-email");
        click(activity, R.id.btnSave);
        // A malformed email is refused on the field itself.
        assertNotNull(((EditText) activity.findViewById(R.id.txtUserEmail)).getError());
        type(activity, R.id.txtUserEmail, "setting.taken@example.com");
        click(activity, R.id.btnSave);
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "This email id is already registered!".equals(Host.dialogMessage());
            }
        }));
        // A refused change leaves the stored email and the server account as they were.
        assertEquals("forms@example.com", new UserData(app).getUserDetails().getEmail());
        assertNotNull(Host.backend().user("forms@example.com"));
        activity.onSupportNavigateUp();
        idle();

        click(activity, R.id.btnAlert);
        click(activity, R.id.btnSendQuestion);
        assertNotNull(((EditText) activity.findViewById(R.id.txtQuestion)).getError());
        // An empty question gets a field error and no enquiry is stored.
        assertEquals(enquiries, Host.backend().store().enquiries.size());
    }

    @Test
    public void avatarAndLocationRowsAskForTheirPermissionFirst() throws Exception {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SettingActivity activity = open("permissions@example.com", "default");
        click(activity, R.id.btnDevice);
        // GPS is on but ACTIVITY_RECOGNITION is not granted, so the check shows a cross.
        assertEquals(R.drawable.ic_cross, drawn(activity, R.id.check_location));
        click(activity, R.id.btnGPS);
        grant(activity, Manifest.permission.ACTIVITY_RECOGNITION);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, lastStarted(activity).getAction());

        activity.onSupportNavigateUp();
        idle();
        click(activity, R.id.btnProfile);
        click(activity, R.id.imgPreview);
        grant(activity, Manifest.permission.CAMERA);
        assertEquals(Intent.ACTION_CHOOSER, lastStarted(activity).getAction());
    }

    /** The screen opened last (fragments start theirs for a result too), or null. */
    private static Intent lastStarted(Activity activity) {
        Intent last = null;
        // Drains the queue and keeps the last intent, so later calls see only new starts.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            last = next.intent;
        }
        return last;
    }

    /** Nothing opens before the user answers the permission request; then they grant it. */
    private void grant(SettingActivity activity, String permission) {
        Intent request = lastStarted(activity);
        // The request arrives as a started intent whose first name is the permission asked for.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        assertEquals(permission, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        // Granted in the app before the answer is delivered, so the screen's own permission check
        // passes when it handles it.
        shadowOf(app).grantPermissions(permission);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        idle();
    }

    private static void failed(final String message) throws Exception {
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.equals(Host.dialogMessage());
            }
        }));
    }

    @Test
    public void passwordAndTicketShowAFailedReply() throws Exception {
        SettingActivity activity = open("failed@example.com", "default");
        click(activity, R.id.btnPassword);
        type(activity, R.id.txtCurrent, "secret1");
        type(activity, R.id.txtNew, "secret2");
        type(activity, R.id.txtRetype, "secret2");
        // Only the next call to this path answers 500.
        Host.backend().failNext("user/ChangePassword", 500);
        click(activity, R.id.btnSave);
        failed("Unable to process your request!");
        // The password screen stays open after a failed reply.
        assertTrue(current(activity) instanceof SettingPassword);
        activity.onSupportNavigateUp();
        idle();

        click(activity, R.id.btnAlert);
        type(activity, R.id.txtQuestion, "The map stays grey.");
        Host.backend().failNext("contact/Enquiry", 500);
        click(activity, R.id.btnSendQuestion);
        failed("Error in processing your request!");
        // The question field is still shown: the ticket screen stays open.
        assertTrue(activity.findViewById(R.id.txtQuestion).isShown());
    }

    /** Sends the form, then ends the screen, as a rotation does, before the reply comes back. */
    private void sendAndLeave(SettingActivity activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        // Taken before leaving; its dismissal marks that the reply was handled.
        final Dialog spinner = ShadowDialog.getLatestDialog();
        // The activity ends while the request is in flight; the reply must still be applied.
        controller.pause().stop().destroy();
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !spinner.isShowing();
            }
        }));
    }

    @Test
    public void formsLeftBeforeTheReplyKeepItsResult() throws Exception {
        SettingActivity activity = open("left.password@example.com", "default");
        click(activity, R.id.btnPassword);
        type(activity, R.id.txtCurrent, "secret1");
        type(activity, R.id.txtNew, "secret2");
        type(activity, R.id.txtRetype, "secret2");
        sendAndLeave(activity, R.id.btnSave);
        assertEquals("secret2", Host.backend().user("left.password@example.com").password);

        activity = open("left.account@example.com", "profile");
        type(activity, R.id.txtLastName, "Moss");
        sendAndLeave(activity, R.id.btnSave);
        assertEquals("Moss", new UserData(app).getUserDetails().getLastName());

        activity = open("left.delete@example.com", "default");
        click(activity, R.id.btnDelete);
        click(activity, R.id.termsAccept);
        sendAndLeave(activity, R.id.btnDelete);
        assertNull(Host.backend().user("left.delete@example.com"));

        // The health screen ended, as the system may end it, before it was first shown.
        Robolectric.buildActivity(SettingActivity.class, intent("left.device@example.com", "device")).create().destroy();
    }
}
