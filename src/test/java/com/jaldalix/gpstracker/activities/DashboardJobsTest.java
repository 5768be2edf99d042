package com.jaldalix.gpstracker.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;
import com.jaldalix.gpstracker.Host;
import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.Start;
import com.jaldalix.gpstracker.authenticator.Authenticate;
import com.jaldalix.gpstracker.data.AlertData;
import com.jaldalix.gpstracker.data.CircleData;
import com.jaldalix.gpstracker.data.LocationData;
import com.jaldalix.gpstracker.data.PlaceData;
import com.jaldalix.gpstracker.data.PreferData;
import com.jaldalix.gpstracker.data.SensorData;
import com.jaldalix.gpstracker.data.migrations.Restore;
import com.jaldalix.gpstracker.fragments.circle.InviteCircle;
import com.jaldalix.gpstracker.fragments.circle.JoinCircle;
import com.jaldalix.gpstracker.fragments.dashboard.Dashboard;
import com.jaldalix.gpstracker.models.CheckInModel;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.NotifyModel;
import com.jaldalix.gpstracker.models.PlaceModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.RegisterModel;
import com.jaldalix.gpstracker.network.RestApi;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.services.local.AlertService;
import com.jaldalix.gpstracker.utils.DateTimeUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dashboard and circle jobs, each from the dashboard as the app opens it for a signed-in user
 * (Host.signIn: a circle "Family" owned by "Ann Lee"), then the plan badge and the gates.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {

    /**
     * Milliseconds in a day: 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();

    private static RestApi api() {
        return RestService.getInterface(RuntimeEnvironment.getApplication());
    }

    /** Another user on the backend; joins the circle with this code unless it is null. */
    private static ProfileModel user(String email, String name, String code) throws Exception {
        // Remainder before Math.abs keeps the value within ±999999, so abs cannot overflow the way
        // Math.abs(Integer.MIN_VALUE) does. A remainder of -123456 gives "7700123456". Phones stay
        // in 7700000000..7700999999, and two emails can land on the same one.
        String phone = String.valueOf(7700000000L + Math.abs(email.hashCode() % 1000000));
        ProfileModel other = api().register(new RegisterModel("+44", phone, "secret1", email, name, "", "", 0, 0, 90, ""))
                .execute().body().getResponse();
        // A null code leaves the user registered but outside the circle.
        if (code != null) {
            api().circleJoin(new CircleModel(0, code, "", true, 0, other.getAccessToken(), "", false, 0, 0, "", 0, false, 0L)).execute();
        }
        return other;
    }

    private static CircleModel addCircle(ProfileModel owner, String title) throws Exception {
        return api().circleAdd(new CircleModel(0, "", title, true, 0, owner.getAccessToken(), "", false, 0, 0, "", 0, false, 0))
                .execute().body().getResponse();
    }

    /** Joins another user's circle through circle/Join and stores it as JoinCircle does. */
    private CircleModel join(ProfileModel me, String code) throws Exception {
        return restore(api().circleJoin(new CircleModel(0, code, "", true, 0, me.getAccessToken(), "", false, 0, 0,
                "", 0, false, 0L)).execute().body());
    }

    /** Stores a circle, its members and places from a reply in Restore.InitCircle's shape. */
    private CircleModel restore(Map<String, Object> reply) throws Exception {
        return new Restore(app).InitCircle(new JSONObject(reply).getJSONObject("Response"));
    }

    /**
     * Checks a user in to a circle on the backend. Note that CheckInModel takes longitude before
     * latitude.
     */
    private static void checkIn(ProfileModel who, int circleId, double lat, double lon) throws Exception {
        api().checkIn(new CheckInModel(lon, lat, who.getAccessToken(), "High St", circleId)).execute();
    }

    /**
     * The first stored circle: the one Host.signIn creates.
     */
    private CircleModel family() {
        return new CircleData(app).getCircles().get(0);
    }

    /** Sets a circle's plan on the backend, as a purchase or a lapse elsewhere would. */
    private static void plan(String code, int planType, boolean grace, long expiry) {
        Store.Circle circle = Host.backend().circle(code);
        // All three fields change under the store's lock, the same lock alerts() and circlesOf()
        // take, so a reader never sees a half-set plan.
        synchronized (Host.backend().store()) {
            circle.planType = planType;
            circle.grace = grace;
            circle.expiry = expiry;
        }
    }

    /** The backend's alerts of this code in this circle. */
    private static int alerts(int circleId, int code) {
        int count = 0;
        synchronized (Host.backend().store()) {
            for (Store.Alert alert : Host.backend().store().alerts) {
                // Only alerts that match both the circle and the code count.
                count += alert.circleId == circleId && alert.code == code ? 1 : 0;
            }
        }
        return count;
    }

    /** A location fix the device's GPS provider hands out, and the permission to read it. */
    private void located(double lat, double lon) {
        // Granted before the fix is simulated, so the app is allowed to read it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** The dashboard as LaunchActivity opens it for the stored profile. */
    private DashboardActivity open() {
        return open(null);
    }

    /** The same, as a notification about this member of the stored circle opens it. */
    private DashboardActivity open(ProfileModel about) {
        Intent intent = new Intent(app, DashboardActivity.class);
        // The stored profile; the dashboard opens on this user.
        intent.putExtra("userProfile", new Authenticate(app).GetProfile());
        if (about != null) {
            // Carries the member's backend user id, not a profile field, together with the stored
            // circle's id.
            intent.putExtra("notifyModel", new NotifyModel("gpstracker", false, "checkin", "",
                    Host.backend().user(about.getEmail()).id, family().getCircleId()));
        }
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
    }

    /**
     * Builds the screen that this activity started last, after checking it is of the expected
     * class.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Takes the intent off the queue, so the next call returns the one after it. With none
        // started, the null intent fails the test here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Runs a drawer menu item as a tap on it would.
     */
    private static void drawer(DashboardActivity dashboard, int item) {
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    private static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Row n of the drawer's circle list, opened by a tap on the toolbar title. */
    private static View row(DashboardActivity dashboard, int n) {
        dashboard.findViewById(R.id.toolbar_title).performClick();
        // Lets the list lay out. getChildAt returns null for a row that is not laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((ListView) dashboard.findViewById(R.id.list)).getChildAt(n);
    }

    /** A circle code as the invite screens show it and the join screens take it: XX-XX-XX. */
    private static String dashed(String code) {
        // "ABCDEF" becomes "AB-CD-EF". Codes shorter than 4 characters make substring throw, and
        // anything past the fourth character stays in the last group.
        return code.substring(0, 2) + "-" + code.substring(2, 4) + "-" + code.substring(4);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The text of the plan badge on the drawer's premium item.
     */
    private static String badge(DashboardActivity dashboard) {
        NavigationView nav = dashboard.findViewById(R.id.nav_view);
        return ((TextView) nav.getMenu().findItem(R.id.nav_premium).getActionView().findViewById(R.id.badge)).getText().toString();
    }

    /** The messages of the dialogs shown so far. */
    private static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            // Dialogs with no message view add "", so the list keeps one entry per shown dialog.
            messages.add(message == null ? "" : message.getText().toString());
        }
        return messages;
    }

    private static void until(Callable<Boolean> done) throws Exception {
        // Fails the test when Host.waitFor reports the condition was never met.
        assertTrue(Host.waitFor(done));
    }

    /**
     * Waits until the member pager holds this many cards.
     */
    private static void pages(final Activity activity, final int count) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewPager pager = activity.findViewById(R.id.viewPager);
                // The adapter stays null until the members arrive, so the count alone can't be
                // read.
                return pager.getAdapter() != null && pager.getAdapter().getCount() == count;
            }
        });
    }

    /** The map that the dashboard's map fragment holds. */
    private static GoogleMap map(DashboardActivity dashboard) throws Exception {
        SupportMapFragment fragment = (SupportMapFragment) shown(dashboard).getChildFragmentManager().findFragmentByTag("map");
        // A one-slot array, because the anonymous callback can only capture an effectively final
        // local.
        final GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // getMapAsync may answer later, so this waits for the callback.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return map[0] != null;
            }
        });
        return map[0];
    }

    // ---- jobs

    @Test
    public void liveMapShowsMemberCardsMarkersPlacesAndTheDeviceBanner() throws Exception {
        ProfileModel me = Host.signIn("map@dashboard.example");
        CircleModel family = family();
        ProfileModel bo = user("bo.map@dashboard.example", "Bo Day", family.getCode());
        // Two fixes half a degree of latitude apart, for the fit-zoom check below.
        checkIn(me, family.getCircleId(), 51.50, -0.12);
        checkIn(bo, family.getCircleId(), 51.52, -0.10);
        // A place at 51.51, -0.11 with radius 100, stored locally as the app stores a place reply.
        new PlaceData(app).addPlace(api().placeAdd(new PlaceModel(0, "home", "Home", family.getCircleId(), -0.11, 51.51, 100,
                true, me.getAccessToken())).execute().body().getResponse());

        DashboardActivity dashboard = open();
        // One card per member.
        pages(dashboard, 2);
        List<String> cards = Start.visibleTexts(dashboard.findViewById(R.id.viewPager));
        assertTrue(cards.contains("Ann Lee") && cards.contains("Bo Day") && cards.contains("High St"));
        GoogleMap map = map(dashboard);
        List<String> markers = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            markers.add(marker.getTitle());
        }
        assertTrue(markers.contains("Ann Lee") && markers.contains("Bo Day") && markers.contains("Home"));
        assertEquals(1, map.getCircles().size());
        // The place is drawn as the one map circle, with the place's radius.
        assertEquals(100, map.getCircles().get(0).getRadius(), 0);
        // Zoomed to fit both members, with the button to leave that view.
        assertEquals(51.51, map.getCameraPosition().target.latitude, 0.001);
        assertTrue(dashboard.findViewById(R.id.button_fit_zoom).isShown());
        // The host does not exempt the app from battery optimisation, so the device-health banner shows.
        assertTrue(dashboard.findViewById(R.id.config_dialog).isShown());
        assertEquals(1, new SensorData(app).getCount());
    }

    @Test
    public void switchingCircleFromTheListAndOpeningItsSettings() throws Exception {
        ProfileModel me = Host.signIn("switch@dashboard.example");
        ProfileModel cy = user("cy.switch@dashboard.example", "Cy Oak", null);
        // The joined circle sorts after the user's own, as row 1 below.
        CircleModel work = join(me, addCircle(cy, "Work").getCode());
        DashboardActivity dashboard = open();
        assertEquals("Family", text(dashboard, R.id.toolbar_title));

        row(dashboard, 1).findViewById(R.id.circle_title).performClick();
        assertEquals("Work", text(dashboard, R.id.toolbar_title));
        // The chosen circle is saved in the preference kept under the user's access token.
        assertEquals(work.getCode(), new PreferData(app).getPrefer(me.getAccessToken()).getCircle());
        pages(dashboard, 2);
        assertTrue(Start.visibleTexts(dashboard.findViewById(R.id.viewPager)).contains("Cy Oak"));

        // Row 1 still belongs to the joined circle after the switch.
        row(dashboard, 1).findViewById(R.id.circle_setting).performClick();
        Intent settings = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("update", settings.getStringExtra("type"));
        assertEquals(work.getCode(), ((CircleModel) settings.getParcelableExtra("circleModel")).getCode());
    }

    @Test
    public void checkInSendsTheLastLocationAndSchedulesTheLocationJob() throws Exception {
        Host.signIn("checkin@dashboard.example");
        int circleId = family().getCircleId();
        located(48.85, 2.35);
        DashboardActivity dashboard = open();
        // The last location comes from the fix simulated above.
        dashboard.findViewById(R.id.btn_check_in).performClick();
        final Store.User user = Host.backend().user("checkin@dashboard.example");
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return messages().contains("You have checked in successfully!");
            }
        });
        assertEquals(48.85, user.lat, 0);
        assertEquals(2.35, user.lon, 0);
        // Check-ins are recorded as alert code 2; SOS uses code 1 below.
        assertEquals(1, alerts(circleId, 2));
        boolean job = false;
        for (Intent service : shadowOf(app).getAllStartedServices()) {
            // The location job's extras sit in a bundle under this key; only a job with device
            // code "C" counts.
            job |= service.getComponent().getClassName().endsWith("sync.firebase.LocationService")
                    && "C".equals(service.getBundleExtra("com.firebase.jobdispatcher.EXTRAS").getString("deviceCode"));
        }
        assertTrue(job);
    }

    @Test
    public void sosCountsDownFiveSecondsThenAlertsTheCircleAndKeepsTheFix() throws Exception {
        Host.signIn("sos@dashboard.example");
        final CircleModel family = family();
        located(48.85, 2.35);
        // The battery state a device always holds as a sticky broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        final DashboardActivity dashboard = open();
        dashboard.findViewById(R.id.btn_sos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The host leaves the window's visibility at GONE; a device shows it, and only a shown
        // Chronometer ticks.
        dashboard.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // The countdown starts at 5.
        assertEquals("5", text(dashboard, R.id.chronometer));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds in, tick timing allows either 3 or 4.
        assertTrue(text(dashboard, R.id.chronometer).matches("[34]"));
        // Nothing is stored before the countdown ends.
        assertEquals(0, new LocationData(app).getCount());
        // Six seconds in all, past the five-second countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(dashboard) instanceof Dashboard;
            }
        });
        assertTrue(messages().contains("Your circle has been alerted!"));
        assertEquals(48.85, Host.backend().user("sos@dashboard.example").lat, 0);
        assertEquals(1, alerts(family.getCircleId(), 1));
        // The SOS fix is kept with device code "E".
        assertEquals("E", new LocationData(app).getLocations().get(0).getDeviceCode());

        // Left while the alert is being sent: the circle is still alerted and the fix kept.
        dashboard.findViewById(R.id.btn_sos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dashboard.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // One task at a time, so that the reply cannot come in before the screen is left.
        for (int i = 0; i < 1000 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Leaves the SOS screen while its request is still out.
        dashboard.getSupportFragmentManager().popBackStackImmediate();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One stored location per SOS: the first send and this one.
                return new LocationData(app).getCount() == 2;
            }
        });
        // The reply that came after the screen was left still alerted the circle.
        assertEquals(2, alerts(family.getCircleId(), 1));
        assertTrue(shown(dashboard) instanceof Dashboard);
    }

    @Test
    public void openedFromANotificationTheMapFollowsTheFixAndTheZoomButton() throws Exception {
        ProfileModel me = Host.signIn("notified@dashboard.example");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DashboardActivity dashboard = open(me);
        // Alone in the circle, so one card.
        pages(dashboard, 1);
        // Alone and never located by the server, the user's own fix places them.
        located(48.85, 2.35);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(48.85, map(dashboard).getCameraPosition().target.latitude, 0.001);

        checkIn(me, family().getCircleId(), 51.50, -0.12);
        checkIn(user("bo.notified@dashboard.example", "Bo Day", family().getCode()), family().getCircleId(), 52.50, -0.10);
        // Reopened so the dashboard loads both new check-ins.
        dashboard = open(me);
        pages(dashboard, 2);
        GoogleMap map = map(dashboard);
        // Fit to both members, then back to the one the notification was about.
        dashboard.findViewById(R.id.button_fit_zoom).performClick();
        // 52.0 is the midpoint of 51.50 and 52.50.
        assertEquals(52.0, map.getCameraPosition().target.latitude, 0.001);
        dashboard.findViewById(R.id.button_fit_zoom).performClick();
        // A second tap returns to the member the notification was about.
        assertEquals(51.50, map.getCameraPosition().target.latitude, 0.001);
    }

    @Test
    public void circleHubOffersJoinInviteAndNew() throws Exception {
        Host.signIn("hub@dashboard.example");
        DashboardActivity dashboard = open();
        dashboard.findViewById(R.id.btn_add_circle).performClick();
        Intent hub = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("none", hub.getStringExtra("type"));

        // Each choice gets a freshly built screen from the same intent, so none starts on a
        // fragment left by the one before.
        CircleActivity circles = Robolectric.buildActivity(CircleActivity.class, hub).setup().get();
        assertTrue(text(circles, R.id.circle_invite_label).contains("Family"));
        circles.findViewById(R.id.btnInvite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(circles) instanceof InviteCircle);

        circles = Robolectric.buildActivity(CircleActivity.class, hub).setup().get();
        circles.findViewById(R.id.btnJoin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(circles) instanceof JoinCircle);

        // The user already owns the one circle the free plan allows, so New goes to the upgrade screen.
        circles = Robolectric.buildActivity(CircleActivity.class, hub).setup().get();
        circles.findViewById(R.id.btnNew).performClick();
        assertEquals("circle", shadowOf(circles).getNextStartedActivity().getStringExtra("upgrade"));
    }

    @Test
    public void createdCircleIsStoredMadeCurrentAndItsCodeShown() throws Exception {
        ProfileModel me = Host.signIn("create@dashboard.example");
        // On the premium plan the circle does not count against the one free circle.
        plan(family().getCode(), 2, false, System.currentTimeMillis() + 30 * DAY);
        final DashboardActivity dashboard = open();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the premium reply; before it, the free limit would send New to the
                // upgrade screen.
                return badge(dashboard).equals("Premium");
            }
        });
        drawer(dashboard, R.id.nav_create_circle);
        final CircleActivity add = next(dashboard, CircleActivity.class);
        ((EditText) add.findViewById(R.id.txtCircleTitle)).setText("Trip");
        add.findViewById(R.id.btnAddCircle).performClick();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(add) instanceof InviteCircle;
            }
        });
        CircleModel trip = new CircleData(app).getCircleDetail(new PreferData(app).getPrefer(me.getAccessToken()).getCircle());
        assertEquals("Trip", trip.getTitle());
        // The creator is the new circle's only member.
        assertEquals(1, Host.backend().circle(trip.getCode()).members.size());
        assertEquals(dashed(trip.getCode()), text(add, R.id.circle_code));
    }

    @Test
    public void joiningByCodeFromTheDrawerOpensTheDashboardOnThatCircle() throws Exception {
        ProfileModel me = Host.signIn("join@dashboard.example");
        CircleModel club = addCircle(user("cy.join@dashboard.example", "Cy Oak", null), "Club");
        DashboardActivity dashboard = open();
        drawer(dashboard, R.id.nav_join_circle);
        final CircleActivity join = next(dashboard, CircleActivity.class);
        String code = club.getCode();
        ((EditText) join.findViewById(R.id.txtCircleCode)).setText(dashed(code));
        join.findViewById(R.id.btnJoinCircle).performClick();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return join.isFinishing();
            }
        });
        // The owner and the user who joined.
        assertEquals(2, Host.backend().circle(code).members.size());
        // The joined circle is stored beside the user's own.
        assertEquals(2, new CircleData(app).getCircles().size());
        DashboardActivity joined = next(join, DashboardActivity.class);
        assertEquals("Club", text(joined, R.id.toolbar_title));
        pages(joined, 2);
    }

    @Test
    public void invitingSharesTheCircleCodeThenReturnsToTheDashboard() throws Exception {
        Host.signIn("invite@dashboard.example");
        String code = family().getCode();
        DashboardActivity dashboard = open();
        drawer(dashboard, R.id.nav_invite);
        CircleActivity invite = next(dashboard, CircleActivity.class);
        String shown = dashed(code);
        assertEquals(shown, text(invite, R.id.circle_code));
        invite.findViewById(R.id.btnShareCode).performClick();
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(shown));
        // A completed share ends the invite screen and opens the dashboard again.
        shadowOf(invite).receiveResult(chooser, Activity.RESULT_OK, null);
        assertTrue(invite.isFinishing());
        assertEquals(DashboardActivity.class.getName(), shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
    }

    /** The circle settings screen from the circle list's settings icon of row n. */
    private CircleActivity settings(DashboardActivity dashboard, int row) {
        row(dashboard, row).findViewById(R.id.circle_setting).performClick();
        return next(dashboard, CircleActivity.class);
    }

    /** Waits until the screen's list shows this many rows. */
    private static void rows(final Activity screen, final int count) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = screen.findViewById(R.id.list);
                // Also waits on the child count, so callers can use getChildAt on every row.
                return list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() == count;
            }
        });
    }

    @Test
    public void ownerRenamesRemovesAMemberAndDeletesTheLastCircle() throws Exception {
        Host.signIn("edit@dashboard.example");
        final String code = family().getCode();
        user("bo.edit@dashboard.example", "Bo Day", code);
        final CircleActivity edit = settings(open(), 0);
        // The owner and the second member.
        rows(edit, 2);

        ((EditText) edit.findViewById(R.id.txtCircleTitle)).setText("Home Crew");
        edit.findViewById(R.id.btnSave).performClick();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(edit, R.id.toolbar_title).equals("Home Crew");
            }
        });
        assertEquals("Home Crew", Host.backend().circle(code).title);
        // Up opens a fresh dashboard, which reads the stored circle.
        assertEquals("Home Crew", text(open(), R.id.toolbar_title));

        ListView list = edit.findViewById(R.id.list);
        // Member order is not fixed, so the row is picked by name.
        int row = ((TextView) list.getChildAt(0).findViewById(R.id.member_name)).getText().equals("Bo Day") ? 0 : 1;
        // The user's own row offers no remove button.
        assertFalse(list.getChildAt(1 - row).findViewById(R.id.btnRemove).isShown());
        list.getChildAt(row).findViewById(R.id.btnRemove).performClick();
        rows(edit, 1);
        assertEquals(1, Host.backend().circle(code).members.size());

        edit.findViewById(R.id.deleteCircle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        // Deleting by the owner removes the circle on the backend as well.
        assertNull(Host.backend().circle(code));
        assertEquals(0, new CircleData(app).getCircles().size());
        // With no circle left, the dashboard hands on to the first-circle screen.
        DashboardActivity empty = next(edit, DashboardActivity.class);
        // With no circle stored, the dashboard finishes at once.
        assertTrue(empty.isFinishing());
        next(empty, CircleLaunchActivity.class);
    }

    @Test
    public void memberLeavesAnotherUsersCircle() throws Exception {
        ProfileModel me = Host.signIn("leave@dashboard.example");
        CircleModel work = join(me, addCircle(user("cy.leave@dashboard.example", "Cy Oak", null), "Work").getCode());
        final CircleActivity edit = settings(open(), 1);
        assertEquals("Work", text(edit, R.id.toolbar_title));
        rows(edit, 2);
        edit.findViewById(R.id.deleteCircle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        // Leaving removes only this user; the owner stays in the circle.
        assertEquals(1, Host.backend().circle(work.getCode()).members.size());
        assertEquals(1, new CircleData(app).getCircles().size());
        // The dashboard falls back to the circle the user still has.
        assertEquals("Family", text(next(edit, DashboardActivity.class), R.id.toolbar_title));
    }

    /** Waits until the dialog shown last carries this message. */
    private static void shows(final String message) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.equals(Host.dialogMessage());
            }
        });
    }

    @Test
    public void circleSettingsShowEachServerErrorAndKeepTheCircle() throws Exception {
        Host.signIn("errors@dashboard.example");
        final String code = family().getCode();
        user("bo.errors@dashboard.example", "Bo Day", code);
        // Without the member list the settings cannot tell leaving from deleting, so offer neither.
        Host.backend().failNext("circle/GetMembers", 500);
        CircleActivity edit = settings(open(), 0);
        shows("Unable to process your request!");
        edit.findViewById(R.id.deleteCircle).performClick();
        // With no member list, the delete dialog has no OK button.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok));

        edit = settings(open(), 0);
        rows(edit, 2);
        ListView list = edit.findViewById(R.id.list);
        // The second member's row is kept and reused after the failures below.
        View bo = list.getChildAt(((TextView) list.getChildAt(0).findViewById(R.id.member_name)).getText().equals("Bo Day") ? 0 : 1);
        ((EditText) edit.findViewById(R.id.txtCircleTitle)).setText("Home Crew");
        Host.backend().failNext("circle/UpdateTitle", 500);
        edit.findViewById(R.id.btnSave).performClick();
        shows("Unable to process your request!");
        Host.backend().failNext("circle/RemoveMember", 500);
        bo.findViewById(R.id.btnRemove).performClick();
        shows("Unable to process your request!");
        Host.backend().failNext("circle/Leave", 500);
        edit.findViewById(R.id.deleteCircle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        shows("Unable to process your request!");
        // None of the failed requests changed the circle.
        assertEquals("Family", Host.backend().circle(code).title);
        assertEquals(2, Host.backend().circle(code).members.size());

        // Not failed this time, so the user becomes the circle's only member.
        bo.findViewById(R.id.btnRemove).performClick();
        rows(edit, 1);
        // A delete that the server answers with an error or refuses keeps the circle.
        Host.backend().failNext("circle/Remove", 500);
        edit.findViewById(R.id.deleteCircle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        shows("Unable to process your request!");
        // Clearing the owner flag makes the server refuse the delete.
        Host.backend().circle(code).members.get(0).owner = false;
        edit.findViewById(R.id.deleteCircle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        shows("Only the owner can delete this circle!");
        assertEquals(1, new CircleData(app).getCircles().size());
        // Both refused deletes leave the screen open.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void circleRepliesAfterTheScreenIsGoneKeepWhatTheServerDidAndACreateErrorIsShown() throws Exception {
        Host.signIn("late@dashboard.example");
        plan(family().getCode(), 2, false, System.currentTimeMillis() + 30 * DAY);
        final DashboardActivity dashboard = open();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge(dashboard).equals("Premium");
            }
        });
        drawer(dashboard, R.id.nav_create_circle);
        ActivityController<CircleActivity> add = Robolectric.buildActivity(CircleActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup();
        ((EditText) add.get().findViewById(R.id.txtCircleTitle)).setText("Trip");
        // Only the first Add fails; the retry below reaches the server.
        Host.backend().failNext("circle/Add", 500);
        add.get().findViewById(R.id.btnAddCircle).performClick();
        shows("Error in processing your request!");
        add.get().findViewById(R.id.btnAddCircle).performClick();
        gone(add);
        // The retried Add went through even though its screen was gone.
        assertEquals(2, circlesOf("late@dashboard.example"));
        // The app keeps what the server did.
        assertEquals(2, new CircleData(app).getCircles().size());

        // The owner alone deletes the circle and leaves the screen before the reply.
        row(dashboard, 0).findViewById(R.id.circle_setting).performClick();
        ActivityController<CircleActivity> edit = Robolectric.buildActivity(CircleActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup();
        rows(edit.get(), 1);
        edit.get().findViewById(R.id.deleteCircle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        gone(edit);
        // The delete went through after its screen was gone, and the circle left the app's store
        // as well.
        assertEquals(1, circlesOf("late@dashboard.example"));
        assertEquals(1, new CircleData(app).getCircles().size());
    }

    /** How many circles on the backend have this user as a member. */
    private static int circlesOf(String email) {
        int id = Host.backend().user(email).id;
        int count = 0;
        synchronized (Host.backend().store()) {
            for (Store.Circle circle : Host.backend().store().circles) {
                for (Store.Member member : circle.members) {
                    count += member.userId == id ? 1 : 0;
                }
            }
        }
        return count;
    }

    /** Closes the screen while its request runs, then waits for the reply to end the spinner. */
    private static void gone(ActivityController<CircleActivity> screen) throws Exception {
        // Taken before destroy, because later dialogs would replace what getLatestDialog returns.
        final Dialog spinner = ShadowDialog.getLatestDialog();
        // Destroys the screen while the request runs, so the reply has to cope with the screen
        // being gone.
        screen.destroy();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !spinner.isShowing();
            }
        });
    }

    @Test
    public void alertsAreSyncedIntoTheBadgeAndListedInTheInbox() throws Exception {
        Host.signIn("alerts@dashboard.example");
        CircleModel family = family();
        checkIn(user("bo.alerts@dashboard.example", "Bo Day", family.getCode()), family.getCircleId(), 51.5, -0.1);
        final DashboardActivity dashboard = open();
        // Gives the dashboard time to start AlertService.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent sync = null;
        for (Intent service : shadowOf(app).getAllStartedServices()) {
            // Keeps the last AlertService intent started. If none was started, sync stays null.
            sync = service.getComponent().getClassName().equals(AlertService.class.getName()) ? service : sync;
        }
        // Robolectric only records started services, so the service is run here by hand.
        Robolectric.buildService(AlertService.class, sync).create().startCommand(0, 1);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dashboard.findViewById(R.id.txtAlertCount).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("1", text(dashboard, R.id.txtAlertCount));

        dashboard.findViewById(R.id.alertIcon).performClick();
        // Tapping the icon clears the count.
        assertEquals(View.GONE, dashboard.findViewById(R.id.txtAlertCount).getVisibility());
        AlertActivity inbox = next(dashboard, AlertActivity.class);
        rows(inbox, 1);
        assertTrue(Start.visibleTexts(inbox.findViewById(R.id.list)).contains("Bo Day"));
        // Opening the inbox empties the stored alerts.
        assertEquals(0, new AlertData(app).getCount());
    }

    @Test
    public void planBadgeFollowsTheServersPlanAndOpensThatPlan() throws Exception {
        Host.signIn("plan@dashboard.example");
        String code = family().getCode();
        plan(code, 1, false, System.currentTimeMillis() + 30 * DAY);
        final DashboardActivity dashboard = open();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge(dashboard).equals("Plus");
            }
        });
        assertEquals(1, new CircleData(app).getCircleDetail(code).getPlanType());
        drawer(dashboard, R.id.nav_premium);
        assertEquals("plus", shadowOf(dashboard).getNextStartedActivity().getStringExtra("type"));
    }

    // ---- rules

    private static void badge(final DashboardActivity dashboard, final String text, String type) throws Exception {
        // The result of the wait is ignored; the assertEquals below then reports expected against
        // actual text.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge(dashboard).equals(text);
            }
        });
        assertEquals(text, badge(dashboard));
        drawer(dashboard, R.id.nav_premium);
        assertEquals(type, shadowOf(dashboard).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void planBadgeShowsEachPlanStateAndOpensItsPlanScreen() throws Exception {
        Host.signIn("badge@dashboard.example");
        String code = family().getCode();
        long ahead = System.currentTimeMillis() + 10 * DAY;
        long past = System.currentTimeMillis() - DAY;
        // Dates formatted with the app's own helper, so they match the badge.
        String aheadDate = DateTimeUtils.getTimelineDateTitle(ahead);
        String pastDate = DateTimeUtils.getTimelineDateTitle(past);
        plan(code, 0, false, ahead);
        DashboardActivity dashboard = open();
        badge(dashboard, "Free till (" + aheadDate + ")", "free");
        // Each state below comes from circle/Status, which the dashboard asks again on a switch to the circle.
        plan(code, 0, false, past);
        row(dashboard, 0).findViewById(R.id.circle_title).performClick();
        badge(dashboard, "Expired on (" + pastDate + ")", "pay");
        plan(code, 1, false, ahead);
        row(dashboard, 0).findViewById(R.id.circle_title).performClick();
        badge(dashboard, "Plus", "plus");
        plan(code, 2, false, ahead);
        row(dashboard, 0).findViewById(R.id.circle_title).performClick();
        badge(dashboard, "Premium", "premium");
        plan(code, 1, true, ahead);
        row(dashboard, 0).findViewById(R.id.circle_title).performClick();
        badge(dashboard, "Grace", "pay");
        plan(code, 2, true, past);
        row(dashboard, 0).findViewById(R.id.circle_title).performClick();
        badge(dashboard, "Expired", "pay");
        // The grace flag is stored with the circle, even for the expired state.
        assertTrue(new CircleData(app).getCircleDetail(code).getGrace());
    }

    @Test
    public void expiredFreeCircleSendsHistoryInvitesAndAlertsToTheUpgradeScreen() throws Exception {
        Host.signIn("expired@dashboard.example");
        // Free plan that expired a day ago.
        plan(family().getCode(), 0, false, System.currentTimeMillis() - DAY);
        final DashboardActivity first = open();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge(first).startsWith("Expired on");
            }
        });
        // Opened again, the dashboard works on the circle as stored by that refresh.
        DashboardActivity dashboard = open();
        pages(dashboard, 1);
        View card = ((ViewPager) dashboard.findViewById(R.id.viewPager)).getChildAt(0);
        card.findViewById(R.id.btn_history).performClick();
        card.findViewById(R.id.btn_swipe).performClick();
        dashboard.findViewById(R.id.alertIcon).performClick();
        // Three intents in tap order, one each for history, invites and alerts.
        for (int i = 0; i < 3; i++) {
            Intent upgrade = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(PlanActivity.class.getName(), upgrade.getComponent().getClassName());
            assertEquals("expired", upgrade.getStringExtra("upgrade"));
        }
        // No fourth screen was started, and the dashboard stays on its own fragment.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertTrue(shown(dashboard) instanceof Dashboard);
    }

    @Test
    public void freeCircleLimitsGateCreatingAndInvitingFromTheDrawer() throws Exception {
        ProfileModel me = Host.signIn("limits@dashboard.example");
        CircleModel family = family();
        user("bo.limits@dashboard.example", "Bo Day", family.getCode());
        user("di.limits@dashboard.example", "Di Fox", family.getCode());
        // Stores the circle again with both joiners, so the local copy has three members.
        restore(api().initCircle(me.getAccessToken(), family.getCircleId()).execute().body());
        DashboardActivity dashboard = open();
        drawer(dashboard, R.id.nav_create_circle);
        // The user already owns one circle.
        assertEquals("circle", shadowOf(dashboard).getNextStartedActivity().getStringExtra("upgrade"));
        drawer(dashboard, R.id.nav_invite);
        // The circle with three members can't take another on the free plan.
        assertEquals("member", shadowOf(dashboard).getNextStartedActivity().getStringExtra("upgrade"));
    }

    @Test
    public void aloneInACircleTheUserIsAskedToInviteAtMostEveryHalfHour() throws Exception {
        Host.signIn("alone@dashboard.example");
        String code = family().getCode();
        DashboardActivity dashboard = open();
        pages(dashboard, 1);
        // The prompt comes up on its own when the user is alone.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(code, ((TextView) prompt.findViewById(R.id.circle_code)).getText().toString());
        prompt.findViewById(R.id.dialog_ok).performClick();
        assertEquals("invite", shadowOf(dashboard).getNextStartedActivity().getStringExtra("type"));

        // Only dialogs shown after this point are checked.
        int shown = ShadowDialog.getShownDialogs().size();
        pages(open(), 1);
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
            // Reopened straight away, so no new prompt carries the circle code.
            assertNull(dialog.findViewById(R.id.circle_code));
        }
    }
}
