package com.jaldalix.gpstracker.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.material.navigation.NavigationView;
import com.jaldalix.gpstracker.Host;
import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.data.CircleData;
import com.jaldalix.gpstracker.data.MemberData;
import com.jaldalix.gpstracker.data.PlaceData;
import com.jaldalix.gpstracker.data.PreferData;
import com.jaldalix.gpstracker.helpers.Synchronize;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.LocateModel;
import com.jaldalix.gpstracker.models.LocationModel;
import com.jaldalix.gpstracker.models.PlaceModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.RegisterModel;
import com.jaldalix.gpstracker.network.RestApi;
import com.jaldalix.gpstracker.network.RestService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import backend.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the dashboard drawer: places (list, add, detail with arrive/leave switches, edit,
 * delete), location sharing, low-battery and speed alerts; then the radius and place-limit rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaceSettingJobsTest.AddressBook.class)
public class PlaceSettingJobsTest {

    /**
     * The device's last fix and the first spot the geocoder knows.
     */
    private static final double BEN_LAT = 51.5007, BEN_LON = -0.1246;

    private ProfileModel profile;
    private CircleModel circle;

    /** The device: location allowed, its last fix at Big Ben, and a geocoder that knows three spots. */
    @Before
    public void device() {
        // Granted before any screen opens, so the add form can use the last known fix below.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(BEN_LAT);
        here.setLongitude(BEN_LON);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The shadow's list is static and outlives each test, so it is emptied before the spots
        // are added again.
        AddressBook.known.clear();
        AddressBook.add("Big Ben", "Westminster", BEN_LAT, BEN_LON);
        AddressBook.add("Tower Bridge", "Tower Bridge Road", 51.5055, -0.0754);
        AddressBook.add("London Eye", "Belvedere Road", 51.5033, -0.1196);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static RestApi api() {
        return RestService.getInterface(app());
    }

    private void signIn(String email) throws Exception {
        profile = Host.signIn(email);
        // The first circle stored locally after sign-in; places and members are checked against
        // it.
        circle = new CircleData(app()).getCircles().get(0);
    }

    /** Opens the dashboard, taps the drawer item and opens the screen it starts. */
    private <T extends Activity> T fromDrawer(int item, Class<T> screen) {
        // The dashboard reads the profile from the "userProfile" extra.
        Intent start = new Intent(app(), DashboardActivity.class).putExtra("userProfile", profile);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, start).setup().get();
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Intent next;
        // Skips any other activity the dashboard started on the way. If the screen is never
        // started, next becomes null and the loop fails with a NullPointerException.
        do {
            next = shadowOf(dashboard).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** A place added on the backend and stored as PlaceAdd stores it. */
    private PlaceModel addPlace(String name) throws Exception {
        PlaceModel place = api().placeAdd(new PlaceModel(0, "", name, circle.getCircleId(), BEN_LON, BEN_LAT, 300,
                true, profile.getAccessToken())).execute().body().getResponse();
        // Marks the place as owned, as the app does for its own additions, so the local copy
        // matches what the add screen stores.
        place.setOwner(true);
        new PlaceData(app()).addPlace(place);
        return place;
    }

    /**
     * A second member, Bo, joins the circle and the app learns of it through its member sync;
     * gives Bo's token.
     */
    private String joinBo(String email) throws Exception {
        // Email hashes give each test's Bo a different phone number, most of the time. The modulo
        // comes before Math.abs, so abs never sees Integer.MIN_VALUE; the suffix stays within
        // 0..99999.
        String phone = String.valueOf(7700000000L + Math.abs(email.hashCode() % 100000));
        String bo = api().register(new RegisterModel("+44", phone, "secret1", email, "Bo Day", "", "", 0, 0, 90, ""))
                .execute().body().getResponse().getAccessToken();
        api().circleJoin(new CircleModel(0, circle.getCode(), "", true, 0, bo, "", false, 0, 0, "", 0, false, 0L)).execute();
        // The member count reaching 2 is the signed-in user plus Bo.
        new Synchronize(app()).onDemand(2);
        waitTrue(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new MemberData(app()).getCount(circle.getCircleId()) == 2;
            }
        });
        return bo;
    }

    /** Posts one fix of the token's user the way the app's location services do (geo/Process). */
    private void locate(String token, double lat, double lon, int battery, long time) throws Exception {
        LocationModel fix = new LocationModel();
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setBatteryState(battery);
        fix.setEventTime(time);
        api().locate(new LocateModel(token, "1.3.5", time, "UTC", "Pixel", "Google", 35,
                Collections.singletonList(fix))).execute();
    }

    /** The alerts the backend raised in the circle, as "code user-id". */
    private List<String> alerts() {
        List<String> raised = new ArrayList<String>();
        for (Store.Alert a : Host.backend().store().alerts) {
            if (a.circleId == circle.getCircleId()) raised.add(a.code + " " + a.userId);
        }
        return raised;
    }

    private Store.Circle backendCircle() {
        return Host.backend().circle(circle.getCode());
    }

    private static void until(final Activity screen, final int id) throws Exception {
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(id) != null;
            }
        }));
    }

    /** Row i of a list, once its adapter is set. */
    private static View row(final ListView list, int i) throws Exception {
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        }));
        // Without populating, the ListView has no laid-out children under Robolectric, and
        // getChildAt returns null.
        shadowOf(list).populateItems();
        return list.getChildAt(i);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void waitTrue(Callable<Boolean> done) throws Exception {
        assertTrue(Host.waitFor(done));
    }

    /** Waits for the add or edit form to show the reverse-geocoded address of the map's centre. */
    private static EditText addForm(Activity places) throws Exception {
        until(places, R.id.txtAddress);
        final EditText address = places.findViewById(R.id.txtAddress);
        waitTrue(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return address.length() > 0;
            }
        });
        return address;
    }

    /** The map of the place form on screen, as its map fragment hands it over. */
    private static GoogleMap map(PlaceActivity places) throws Exception {
        Fragment form = places.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) form.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        waitTrue(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return map[0] != null;
            }
        });
        return map[0];
    }

    /** The place list, then the first place's detail with its members' switches. */
    private PlaceActivity placeDetail() throws Exception {
        PlaceActivity places = fromDrawer(R.id.nav_place, PlaceActivity.class);
        ListView list = places.findViewById(R.id.list);
        list.performItemClick(row(list, 0), 0, 0);
        until(places, R.id.btn_delete);
        return places;
    }

    @Test
    public void placesOpenOnTheLandingUntilThereIsAPlaceThenOnTheList() throws Exception {
        signIn("places@example.com");
        PlaceActivity empty = fromDrawer(R.id.nav_place, PlaceActivity.class);
        assertEquals("ADD PLACE", text(empty.getWindow().getDecorView(), R.id.btnAddPlace));

        addPlace("Home");
        PlaceActivity places = fromDrawer(R.id.nav_place, PlaceActivity.class);
        assertEquals("Places of Family", text(places.getWindow().getDecorView(), R.id.heading));
        assertEquals("Home", text(row((ListView) places.findViewById(R.id.list), 0), R.id.place_name));
    }

    @Test
    public void addPlaceOnTheMapAtTheSearchedAddress() throws Exception {
        signIn("addplace@example.com");
        final PlaceActivity places = fromDrawer(R.id.nav_place, PlaceActivity.class);
        places.findViewById(R.id.btnAddPlace).performClick();
        final EditText address = addForm(places);
        // The form opens at the last known fix, Big Ben, whose address line is "Westminster,
        // London".
        assertEquals("Westminster, London", address.getText().toString());

        // Panning the map moves the marker and, once the camera rests, looks up the address.
        GoogleMap map = map(places);
        // These are the London Eye's coordinates, so the idle lookup must give Belvedere Road.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(51.5033, -0.1196)));
        // The move and idle listeners are called by hand, so the marker update and the address
        // lookup run in that order.
        map.getOnCameraMoveListener().onCameraMove();
        map.getOnCameraIdleListener().onCameraIdle();
        assertEquals(51.5033, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals("Belvedere Road, London", address.getText().toString());

        address.performClick();
        Intent search = shadowOf(places).getNextStartedActivity();
        AutocompleteActivity picker = Robolectric.buildActivity(AutocompleteActivity.class, search).setup().get();
        EditText typed = (EditText) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        typed.setText("Tower Bridge");
        typed.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Hands the picker's result back to the place screen as if the user had chosen a result. A
        // name search for "Tower Bridge" finds 51.5055, -0.0754, checked on save.
        shadowOf(places).receiveResult(search, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Tower Bridge Road, London", address.getText().toString());

        ((EditText) places.findViewById(R.id.txtPlaceName)).setText("Work");
        places.findViewById(R.id.btnSave).performClick();
        until(places, R.id.heading);
        Store.Place stored = backendCircle().places.get(0);
        assertEquals("Work", stored.name);
        assertEquals(51.5055, stored.lat, 1e-9);
        assertEquals(-0.0754, stored.lon, 1e-9);
        assertEquals(300, stored.radius, 0);
        PlaceModel local = new PlaceData(app()).getPlaces(circle.getCircleId()).get(0);
        assertEquals(stored.id, local.getPlaceId());
        assertEquals("Work", text(row((ListView) places.findViewById(R.id.list), 0), R.id.place_name));
    }

    @Test
    public void placeDetailSwitchesArriveAlertsOfAMember() throws Exception {
        signIn("fence@example.com");
        String bo = joinBo("bo.fence@example.com");
        addPlace("Home");
        PlaceActivity places = placeDetail();
        assertEquals("Home", text(places.getWindow().getDecorView(), R.id.toolbar_title));
        View member = row((ListView) places.findViewById(R.id.list), 1);
        assertEquals("Bo Day", text(member, R.id.member_name));
        member.findViewById(R.id.switch_enter).performClick();
        final Store.Place place = backendCircle().places.get(0);
        // Member 0 is the signed-in user and member 1 is Bo, in the order they joined.
        final int memberId = backendCircle().members.get(1).id;
        waitTrue(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return place.fence.containsKey(memberId);
            }
        });
        // The first flag is arrive, switched on; the second is leave, still off.
        assertArrayEquals(new boolean[]{true, false}, place.fence.get(memberId));

        // Arriving raises the alert; leaving does not, its switch being off.
        long now = System.currentTimeMillis();
        // 51.52, -0.10 lies far outside Home's 300 m radius around Big Ben. Times go up by a
        // minute each, so the backend sees away, then arrive, then leave.
        locate(bo, 51.52, -0.10, 90, now - 120000);
        locate(bo, BEN_LAT, BEN_LON, 90, now - 60000);
        locate(bo, 51.52, -0.10, 90, now);
        // Exactly one alert: the leave step raises nothing while its switch is off.
        assertEquals(Collections.singletonList("5 " + Host.backend().user("bo.fence@example.com").id), alerts());
    }

    @Test
    public void editPlaceRenamesItOnTheBackendAndInTheList() throws Exception {
        signIn("editplace@example.com");
        addPlace("Home");
        PlaceActivity places = placeDetail();
        // On the detail screen btnSave opens the edit form for the shown place.
        places.findViewById(R.id.btnSave).performClick();
        addForm(places);
        ((EditText) places.findViewById(R.id.txtPlaceName)).setText("Office");
        places.findViewById(R.id.btnSave).performClick();
        until(places, R.id.heading);
        assertEquals("Office", backendCircle().places.get(0).name);
        assertEquals("Office", new PlaceData(app()).getPlaces(circle.getCircleId()).get(0).getName());
        assertEquals("Office", text(row((ListView) places.findViewById(R.id.list), 0), R.id.place_name));
    }

    @Test
    public void deletePlaceRemovesItAndShowsTheLanding() throws Exception {
        signIn("deleteplace@example.com");
        addPlace("Home");
        PlaceActivity places = placeDetail();
        places.findViewById(R.id.btn_delete).performClick();
        until(places, R.id.btnAddPlace);
        assertTrue(backendCircle().places.isEmpty());
        assertEquals(0, new PlaceData(app()).getCount(circle.getCircleId()));
    }

    @Test
    public void locationSharingIsPausedAndResumed() throws Exception {
        signIn("share@example.com");
        joinBo("bo.share@example.com");
        final LocationActivity screen = fromDrawer(R.id.nav_locationshare, LocationActivity.class);
        ListView sharedWith = screen.findViewById(R.id.list);
        // Only Bo is listed; the signed-in user does not share with itself.
        assertEquals(1, sharedWith.getAdapter().getCount());
        assertEquals("Bo Day", text(row(sharedWith, 0), R.id.member_name));
        final TextView status = screen.findViewById(R.id.lblStatus);
        SwitchCompat published = screen.findViewById(R.id.published);
        waitTrue(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status.getText().toString().equals(screen.getString(R.string.location_share_on));
            }
        });
        assertTrue(published.isChecked());
        published.performClick();
        waitTrue(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status.getText().toString().equals(screen.getString(R.string.location_share_off));
            }
        });
        assertTrue(backendCircle().members.get(0).paused);
        published.performClick();
        waitTrue(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !backendCircle().members.get(0).paused;
            }
        });
    }

    @Test
    public void lowBatteryAlertIsSwitchedOnForAMember() throws Exception {
        signIn("battery@example.com");
        String bo = joinBo("bo.battery@example.com");
        BatteryActivity screen = fromDrawer(R.id.nav_battery, BatteryActivity.class);
        // Row 1 is Bo; row 0 belongs to the signed-in user.
        View member = row((ListView) screen.findViewById(R.id.list), 1);
        assertEquals("Bo Day", text(member, R.id.member_name));
        assertFalse(((SwitchCompat) member.findViewById(R.id.status)).isChecked());
        member.findViewById(R.id.status).performClick();
        waitTrue(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backendCircle().members.get(1).batteryAlert;
            }
        });
        locate(bo, BEN_LAT, BEN_LON, 10, System.currentTimeMillis());
        assertEquals(Collections.singletonList("3 " + Host.backend().user("bo.battery@example.com").id), alerts());
    }

    @Test
    public void sharingBatteryAndSpeedScreensShowRefusedRequests() throws Exception {
        signIn("refused@example.com");
        joinBo("bo.refused@example.com");
        Host.backend().failNext("share/GetStatus", 500);
        // The first opening meets the refused status request. The screen is opened again below to
        // get a working one.
        fromDrawer(R.id.nav_locationshare, LocationActivity.class);
        shows("Unable to process your request!");
        // A refused switch goes back to what the server keeps.
        final LocationActivity share = fromDrawer(R.id.nav_locationshare, LocationActivity.class);
        final SwitchCompat published = share.findViewById(R.id.published);
        waitTrue(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return published.isChecked();
            }
        });
        Host.backend().failNext("share/Update", 500);
        published.performClick();
        shows("Error in processing your request!");
        // The switch goes back to checked and the backend stays unpaused, since the update never
        // reached it.
        assertTrue(published.isChecked());
        assertFalse(backendCircle().members.get(0).paused);

        Host.backend().failNext("battery/GetMembers", 500);
        fromDrawer(R.id.nav_battery, BatteryActivity.class);
        shows("Unable to process your request!");
        BatteryActivity battery = fromDrawer(R.id.nav_battery, BatteryActivity.class);
        Host.backend().failNext("battery/Update", 500);
        CompoundButton low = row((ListView) battery.findViewById(R.id.list), 1).findViewById(R.id.status);
        // The switch state is read before the tap, so the test expects it back whatever the
        // starting value.
        boolean kept = low.isChecked();
        low.performClick();
        shows("Error in processing your request!");
        assertEquals(kept, ((CompoundButton) row((ListView) battery.findViewById(R.id.list), 1).findViewById(R.id.status)).isChecked());

        Host.backend().failNext("speed/GetMembers", 500);
        fromDrawer(R.id.nav_speed, DriveActivity.class);
        shows("Unable to process your request!");
        DriveActivity speed = fromDrawer(R.id.nav_speed, DriveActivity.class);
        Host.backend().failNext("speed/Update", 500);
        CompoundButton fast = row((ListView) speed.findViewById(R.id.list), 1).findViewById(R.id.status);
        kept = fast.isChecked();
        fast.performClick();
        shows("Error in processing your request!");
        assertEquals(kept, ((CompoundButton) row((ListView) speed.findViewById(R.id.list), 1).findViewById(R.id.status)).isChecked());
        SeekBar limit = speed.findViewById(R.id.seekSpeedLimit);
        // The last dialog already says "Error in processing your request!" from the battery step,
        // so waiting on its message would pass at once; counting shown dialogs waits for a new one
        // instead.
        final int dialogs = ShadowDialog.getShownDialogs().size();
        Host.backend().failNext("speed/UpdateLimit", 500);
        shadowOf(limit).getOnSeekBarChangeListener().onStopTrackingTouch(limit);
        waitTrue(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getShownDialogs().size() > dialogs;
            }
        });
        assertEquals("Error in processing your request!", Host.dialogMessage());
    }

    @Test
    public void speedAlertIsSwitchedOnAndTheLimitSet() throws Exception {
        signIn("speed@example.com");
        String bo = joinBo("bo.speed@example.com");
        DriveActivity screen = fromDrawer(R.id.nav_speed, DriveActivity.class);
        View member = row((ListView) screen.findViewById(R.id.list), 1);
        assertEquals("Bo Day", text(member, R.id.member_name));
        assertEquals("80 km/h", text(screen.getWindow().getDecorView(), R.id.lblSpeedLimit));
        member.findViewById(R.id.status).performClick();
        SeekBar limit = screen.findViewById(R.id.seekSpeedLimit);
        // The assertion pins progress 40 to a limit of 50 km/h, so the bar reads 10 below the
        // limit; the untouched label shows 80.
        limit.setProgress(40);
        shadowOf(limit).getOnSeekBarChangeListener().onStopTrackingTouch(limit);
        waitTrue(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backendCircle().members.get(1).speedAlert && backendCircle().speedLimit == 50;
            }
        });
        assertEquals("50 km/h", text(screen.getWindow().getDecorView(), R.id.lblSpeedLimit));

        // 1 km in 60 s is 60 km/h: over the limit of 50.
        long now = System.currentTimeMillis();
        locate(bo, BEN_LAT, BEN_LON, 90, now - 60000);
        // 0.009 degrees of latitude is about 0.009 x 111 km, roughly 1.0 km north of the first
        // fix.
        locate(bo, BEN_LAT + 0.009, BEN_LON, 90, now);
        assertEquals(Collections.singletonList("4 " + Host.backend().user("bo.speed@example.com").id), alerts());
    }

    @Test
    public void radiusFromTheSeekBarInKmAndMilesAndANameIsNeeded() throws Exception {
        signIn("radius@example.com");
        String[] units = {"1", "0"};
        int[] progress = {900, 1509};
        String[][] labels = {{"3 km", "1.0 km"}, {"2 mi", "1.0 mi"}};
        for (int i = 0; i < 2; i++) {
            new PreferData(app()).updateUnit(profile.getAccessToken(), units[i]);
            PlaceActivity places = fromDrawer(R.id.nav_place, PlaceActivity.class);
            View add = places.findViewById(R.id.btnAddPlace);
            (add != null ? add : places.findViewById(R.id.btnSave)).performClick();
            addForm(places);
            View form = places.getWindow().getDecorView();
            assertEquals("100 m", text(form, R.id.minValue));
            assertEquals(labels[i][0], text(form, R.id.maxValue));
            SeekBar radius = places.findViewById(R.id.raidusBar);
            radius.setProgress(progress[i]);
            shadowOf(radius).getOnSeekBarChangeListener().onStopTrackingTouch(radius);
            assertEquals(labels[i][1], text(form, R.id.curentValue));

            EditText name = places.findViewById(R.id.txtPlaceName);
            places.findViewById(R.id.btnSave).performClick();
            assertEquals("Please enter a name", String.valueOf(name.getError()));
            name.setText("Zone " + i);
            places.findViewById(R.id.btnSave).performClick();
            until(places, R.id.heading);
            // Radius is progress plus 100 m: 900 gives 1000 m ("1.0 km") and 1509 gives 1609 m
            // ("1.0 mi"). It relies on the backend keeping places in the order they were added.
            assertEquals(progress[i] + 100, backendCircle().places.get(i).radius, 0);
        }
    }

    /** Waits until the dialog shown last carries this message. */
    private static void shows(final String message) throws Exception {
        waitTrue(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.equals(Host.dialogMessage());
            }
        });
    }

    /** Goes back from the place screen while its request runs, then waits for the reply to end the spinner. */
    private static void leave(PlaceActivity places) throws Exception {
        // The spinner is taken before the back-stack pop, because afterwards the form and its
        // dialog reference are gone. The test then checks that the reply still lands on the
        // backend after the form has closed.
        final Dialog spinner = ShadowDialog.getLatestDialog();
        places.getSupportFragmentManager().popBackStackImmediate();
        waitTrue(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !spinner.isShowing();
            }
        });
    }

    /** Releases the radius bar without moving it, then drags it to 400 and releases it. */
    private static void touchRadius(PlaceActivity places, String untouched) {
        View form = places.getWindow().getDecorView();
        SeekBar radius = places.findViewById(R.id.raidusBar);
        // Two releases without a move must leave the label at the untouched value. With location
        // refused there is no map circle, so this also shows the listener copes without one.
        shadowOf(radius).getOnSeekBarChangeListener().onStopTrackingTouch(radius);
        shadowOf(radius).getOnSeekBarChangeListener().onStopTrackingTouch(radius);
        assertEquals(untouched, text(form, R.id.curentValue));
        radius.setProgress(400);
        shadowOf(radius).getOnSeekBarChangeListener().onStopTrackingTouch(radius);
        // Progress 400 plus the 100 m floor is 500 m, which the add and edit tests later find
        // stored as the radius.
        assertEquals("0.5 km", text(form, R.id.curentValue));
    }

    @Test
    public void addPlaceKeepsItsRadiusNeedsALocationAndShowsServerErrors() throws Exception {
        signIn("addrules@example.com");
        // Location refused: no map circle for the radius, and no centre to save.
        PlaceActivity places = fromDrawer(R.id.nav_place, PlaceActivity.class);
        // Permission is refused only after the list screen is open, so it is the add form that
        // finds no location.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        places.findViewById(R.id.btnAddPlace).performClick();
        until(places, R.id.raidusBar);
        touchRadius(places, "300 m");
        EditText address = places.findViewById(R.id.txtAddress);
        address.setText("Westminster");
        ((EditText) places.findViewById(R.id.txtPlaceName)).setText("Home");
        places.findViewById(R.id.btnSave).performClick();
        // Typing an address is not enough; without a location fix there is no centre, and the
        // address field is marked invalid.
        assertEquals("Please enter a valid value", String.valueOf(address.getError()));

        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        places = fromDrawer(R.id.nav_place, PlaceActivity.class);
        places.findViewById(R.id.btnAddPlace).performClick();
        addForm(places);
        touchRadius(places, "300 m");
        ((EditText) places.findViewById(R.id.txtPlaceName)).setText("Home");
        Host.backend().failNext("place/Add", 500);
        places.findViewById(R.id.btnSave).performClick();
        shows("Error in processing your request!");
        assertTrue(backendCircle().places.isEmpty());
        // failNext refuses only the next matching request, so the same tap succeeds the second
        // time.
        places.findViewById(R.id.btnSave).performClick();
        leave(places);
        assertEquals(500, backendCircle().places.get(0).radius, 0);
        assertEquals("Home", new PlaceData(app()).getPlaces(circle.getCircleId()).get(0).getName());
    }

    @Test
    public void editPlaceKeepsItsRadiusAndShowsServerErrors() throws Exception {
        signIn("editrules@example.com");
        addPlace("Home");
        // Location refused: the map draws no circle for the radius bar to resize.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PlaceActivity places = placeDetail();
        places.findViewById(R.id.btnSave).performClick();
        until(places, R.id.raidusBar);
        // Waits for the map so the radius bar is touched with the map ready but without a circle.
        map(places);
        touchRadius(places, "300 m");

        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        places = placeDetail();
        places.findViewById(R.id.btnSave).performClick();
        addForm(places);
        touchRadius(places, "300 m");
        ((EditText) places.findViewById(R.id.txtPlaceName)).setText("Office");
        Host.backend().failNext("place/Update", 500);
        places.findViewById(R.id.btnSave).performClick();
        shows("Error in processing your request!");
        assertEquals("Home", backendCircle().places.get(0).name);
        places.findViewById(R.id.btnSave).performClick();
        leave(places);
        assertEquals("Office", backendCircle().places.get(0).name);
        assertEquals("Office", new PlaceData(app()).getPlaces(circle.getCircleId()).get(0).getName());
        assertEquals(500, backendCircle().places.get(0).radius, 0);
    }

    @Test
    public void placeDetailShowsServerErrorsAndKeepsThePlace() throws Exception {
        signIn("detailrules@example.com");
        joinBo("bo.detailrules@example.com");
        addPlace("Home");
        Host.backend().failNext("geofence/GetMembers", 500);
        placeDetail();
        shows("Unable to process your request!");

        PlaceActivity places = placeDetail();
        View member = row((ListView) places.findViewById(R.id.list), 1);
        Host.backend().failNext("geofence/Update", 500);
        member.findViewById(R.id.switch_enter).performClick();
        shows("Error in processing your request!");
        Host.backend().failNext("place/Remove", 500);
        places.findViewById(R.id.btn_delete).performClick();
        shows("Error in processing your request!");
        assertEquals(1, backendCircle().places.size());
        places.findViewById(R.id.btn_delete).performClick();
        leave(places);
        assertTrue(backendCircle().places.isEmpty());
        assertEquals(0, new PlaceData(app()).getCount(circle.getCircleId()));
    }

    @Test
    public void aFreeCircleAtItsPlaceLimitGoesToTheUpgradeScreen() throws Exception {
        signIn("limit@example.com");
        for (int i = 0; i < 3; i++) {
            addPlace("Place " + i);
        }
        PlaceActivity free = fromDrawer(R.id.nav_place, PlaceActivity.class);
        // With three places the free circle is at its limit. The add button starts the plan screen
        // with "upgrade" set to "place" instead of opening the form.
        free.findViewById(R.id.btnSave).performClick();
        Intent upgrade = shadowOf(free).getNextStartedActivity();
        assertEquals(PlanActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals("place", upgrade.getStringExtra("upgrade"));
        // No radius bar shows that the add form was never opened.
        assertNull(free.findViewById(R.id.raidusBar));

        // The plus plan (type 1) allows five places, so the same circle may add a fourth.
        circle.setPlanType(1);
        // A copy of the free screen's intent, with only the circle replaced by the upgraded one.
        PlaceActivity plus = Robolectric.buildActivity(PlaceActivity.class,
                new Intent(free.getIntent()).putExtra("circleModel", circle)).setup().get();
        plus.findViewById(R.id.btnSave).performClick();
        until(plus, R.id.raidusBar);
    }

    /**
     * The device's geocoder service, knowing a few spots in London: a position within about 100 m
     * of one gives its address, and a search for its name finds it.
     */
    @Implements(Geocoder.class)
    public static class AddressBook {
        static final List<Address> known = new ArrayList<Address>();

        static void add(String name, String street, double lat, double lon) {
            Address a = new Address(Locale.UK);
            a.setFeatureName(name);
            a.setThoroughfare(street);
            a.setLocality("London");
            a.setAddressLine(0, street + ", London");
            a.setLatitude(lat);
            a.setLongitude(lon);
            known.add(a);
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            List<Address> found = new ArrayList<Address>();
            for (Address a : known) {
                // 0.001 degrees is about 111 m of latitude, and about 70 m of longitude at
                // London's latitude. Big Ben and the London Eye are 0.0050 degrees of longitude
                // apart, well outside it, so each position finds one spot at most.
                if (Math.abs(a.getLatitude() - lat) < 0.001 && Math.abs(a.getLongitude() - lon) < 0.001) found.add(a);
            }
            return found;
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            List<Address> found = new ArrayList<Address>();
            for (Address a : known) {
                if (a.getFeatureName().equalsIgnoreCase(name)) found.add(a);
            }
            // The listener is called before this method returns, so the form sees the address in
            // the same call as the search.
            listener.onGeocode(found);
        }
    }
}
