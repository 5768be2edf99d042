package com.jaldalix.gpstracker.fragments.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jaldalix.gpstracker.Host;
import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.activities.DashboardActivity;
import com.jaldalix.gpstracker.activities.HistoryPlace;
import com.jaldalix.gpstracker.activities.HistoryReplay;
import com.jaldalix.gpstracker.data.CircleData;
import com.jaldalix.gpstracker.data.PreferData;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.DayEntity;
import com.jaldalix.gpstracker.models.LocateModel;
import com.jaldalix.gpstracker.models.LocationModel;
import com.jaldalix.gpstracker.models.PlaceModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.RegisterModel;
import com.jaldalix.gpstracker.network.RestApi;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.services.local.LiveUserService;
import com.jaldalix.gpstracker.services.utils.Locator;
import com.jaldalix.gpstracker.utils.DateTimeUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A member's history opened from their card on the dashboard, from the fixes that
 * member's phone posted.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * STEP is 0.0018° of latitude, about 200 m. The drive covers 6.5 steps, about 1.30 km.
     */
    private static final double LAT = 40.0, LON = -75.0, STEP = 0.0018;
    /**
     * Together with nanoTime, makes each test's emails unique on the shared backend.
     */
    private static int count;

    private ProfileModel ann, bob;
    private long start;
    private DashboardActivity dashboard;

    /**
     * Ann signed in with Bob in her circle and her place "Work". Bob's phone posted a stay, a
     * drive to Work (phone in use at the 2nd point, 30 m/s at the 4th) and a stay there.
     */
    private void family() throws Exception {
        String id = "history" + (++count) + "." + System.nanoTime();
        ann = Host.signIn(id + "ann@example.com");
        Context context = RuntimeEnvironment.getApplication();
        RestApi api = RestService.getInterface(context);
        CircleModel circle = new CircleData(context).getCircles().get(0);
        // A ten-digit number starting with 6, varied per run so repeated registrations do not
        // collide.
        bob = api.register(new RegisterModel("+1", String.valueOf(6000000000L + System.nanoTime() % 1000000000L), "secret1",
                id + "bob@example.com", "Bob", "Ray", "", 0, 0, 70, "")).execute().body().getResponse();
        api.circleJoin(new CircleModel(0, circle.getCode(), "", true, 0, bob.getAccessToken(), "", false, 0, 0, "",
                0, false, 0L)).execute();
        // Work is centred on the trip's last point, LAT + 6.5 STEP, so the closing stay falls
        // inside it.
        api.placeAdd(new PlaceModel(0, "work", "Work", circle.getCircleId(), LON, LAT + 6.5 * STEP, 100, true,
                ann.getAccessToken())).execute();
        // Just before this week when it began under three days ago, else just after it began: the
        // trip then lies in one snapshot week and in the timeline's last seven days.
        long weekStart = DateTimeUtils.getWeeklyCalender().get(0).getStartTime();
        // 3 * 86400000 ms is three days. The start is 10 min (600000 ms) before the week or 1 min
        // after it; the 180 s of fixes fit either way.
        start = System.currentTimeMillis() - weekStart < 3 * 86400000L ? weekStart - 600000 : weekStart + 60000;
        // Steps 0 at 0 s and 60 s form the first stay, and 6.5 at 120 s and 180 s the stay at
        // Work. From 60 s to 120 s lie 7 distinct drive points. From 3 to 4.5 is 300 m in 10 s,
        // about 30 m/s.
        double[] steps = {0, 0, 1, 2, 3, 4.5, 5.5, 6.5, 6.5};
        int[] seconds = {0, 60, 70, 80, 90, 100, 110, 120, 180};
        List<LocationModel> fixes = new ArrayList<>();
        for (int i = 0; i < steps.length; i++) {
            // Only the fifth fix, at step 2, reports screen state 1.
            fixes.add(fix(LAT + steps[i] * STEP, start + seconds[i] * 1000L, i == 3 ? 1 : 0));
        }
        post(fixes);
    }

    private static LocationModel fix(double lat, long time, int screen) {
        LocationModel fix = new LocationModel();
        fix.setLatitude(lat);
        fix.setLongitude(LON);
        fix.setAccuracy(10);
        fix.setBatteryState(70);
        fix.setScreenState(screen);
        fix.setEventTime(time);
        return fix;
    }

    /** Posts as Bob's phone does: the app's locate model, with Bob's token. */
    private void post(List<LocationModel> fixes) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Starts from the app's own model so the request matches the phone's; only the token is
        // swapped so the fixes count as Bob's.
        LocateModel model = new Locator(context).getInitialLocateModel();
        model.setToken(bob.getAccessToken());
        model.setLocations(fixes);
        RestService.getInterface(context).locate(model).execute();
    }

    /** Opens Ann's dashboard and taps the history button on Bob's card. */
    private HistoryContainer openBobsHistory() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class);
        intent.putExtra("userProfile", ann);
        dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        final ViewPager cards = dashboard.findViewById(R.id.viewPager);
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One card each for Ann and Bob.
                return cards.getChildCount() == 2;
            }
        }));
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            // Finds Bob's card by name, since the card order is not relied on.
            if (((TextView) card.findViewById(R.id.member_name)).getText().toString().equals("Bob")) {
                card.findViewById(R.id.btn_history).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return (HistoryContainer) dashboard.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static <T extends Fragment> T page(HistoryContainer container, Class<T> type) {
        for (Fragment f : container.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        // No page of that type has been added to the container.
        return null;
    }

    @Test
    public void historyOpensFromTheCardWithThreeTabsOnTimeline() throws Exception {
        family();
        HistoryContainer container = openBobsHistory();
        TextView title = dashboard.findViewById(R.id.toolbar_title);
        assertEquals("History of Bob", title.getText().toString());
        TabLayout tabs = dashboard.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Live", tabs.getTabAt(0).getText());
        assertEquals("Timeline", tabs.getTabAt(1).getText());
        assertEquals("Snapshot", tabs.getTabAt(2).getText());
        assertTrue(tabs.isShown());
        // Index 1 is the Timeline tab, opened by default.
        assertEquals(1, ((ViewPager) container.getView().findViewById(R.id.pager)).getCurrentItem());
        assertTrue(dashboard.findViewById(R.id.btnDrivePlay).isShown());
        // The pages belong to the container, so they leave with it.
        assertTrue(page(container, Timeline.class).isAdded());
        dashboard.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
            assertTrue(f instanceof Dashboard);
        }
        assertFalse(tabs.isShown());
    }

    @Test
    public void liveTabShowsTheMemberAndFollowsNewFixes() throws Exception {
        family();
        long now = System.currentTimeMillis();
        // A fix 20 steps north, one minute old and newer than the trip, becomes Bob's latest
        // position.
        post(list(fix(LAT + 20 * STEP, now - 60000, 0)));
        HistoryContainer container = openBobsHistory();
        ((TabLayout) dashboard.findViewById(R.id.tab_layout)).getTabAt(0).select();
        UserLive live = page(container, UserLive.class);
        GoogleMap map = map(live);
        assertEquals(1, map.getMarkers().size());
        assertEquals(LAT + 20 * STEP, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        TextView lastTracked = live.getView().findViewById(R.id.txtLastTracked);
        assertEquals(DateTimeUtils.getEventTime(now - 60000), lastTracked.getText().toString());

        // Live mode asks LiveUserService for status/GetStatus and moves the marker to the answer.
        post(list(fix(LAT + 30 * STEP, now, 0)));
        // Cleared so the next started service is the one the switch starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        ((Switch) live.getView().findViewById(R.id.liveStatus)).setChecked(true);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LiveUserService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services. Running it here makes the status request
        // happen.
        Robolectric.buildService(LiveUserService.class, service).create().startCommand(0, 1);
        final Marker marker = map.getMarkers().get(0);
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Math.abs(marker.getPosition().latitude - (LAT + 30 * STEP)) < 1e-9;
            }
        }));
        assertEquals(DateTimeUtils.getEventTime(now), lastTracked.getText().toString());

        // Another screen over the history stops the refresh loop; back again, the page's new map
        // shows the member.
        dashboard.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new Fragment())
                .addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Three minutes of idle time would let any leftover refresh start the service again; none
        // may start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            assertFalse(started.getComponent().getClassName().equals(LiveUserService.class.getName()));
        }
        dashboard.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        live = page(container, UserLive.class);
        assertEquals(1, map(live).getMarkers().size());
        // The latest dialog must not be left showing after returning.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void timelineListsTheDayAndOpensEntries() throws Exception {
        family();
        RecyclerView list = timeline(openBobsHistory());
        // Row 0 is the first stay, row 1 the drive of 6.5 × 200 m and row 2 the stay at Work.
        assertEquals("1.30km trip", text(row(list, 1), R.id.text_timeline_title));
        assertEquals("At Work", text(row(list, 2), R.id.text_timeline_title));
        // Only the trip row shows its route, on the row's own small map.
        assertFalse(row(list, 2).findViewById(R.id.lite_listrow_map).isShown());
        View tripMap = row(list, 1).findViewById(R.id.lite_listrow_map);
        assertTrue(tripMap.isShown());
        GoogleMap rowMap = mapOf(tripMap);
        assertEquals(1, rowMap.getPolylines().size());
        // The 7 drive points; the repeated stay points do not add to the route.
        assertEquals(7, rowMap.getPolylines().get(0).getPoints().size());

        row(list, 1).performClick();
        Intent replay = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(HistoryReplay.class.getName(), replay.getComponent().getClassName());
        row(list, 2).performClick();
        assertEquals(HistoryPlace.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        // Refresh asks Bob's phone for a fresh location.
        dashboard.findViewById(R.id.btnDrivePlay).performClick();
        // The backend records in demands the ids of users asked for a fresh location.
        final int bobId = Host.backend().user(bob.getEmail()).id;
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.backend().store().demands.contains(bobId);
            }
        }));
    }

    @Test
    public void snapshotShowsTheWeekInChosenUnits() throws Exception {
        family();
        // Unit "0" for Ann's token gives the mile labels checked below. Without it the replay
        // shows KMH.
        new PreferData(RuntimeEnvironment.getApplication()).updateUnit(ann.getAccessToken(), "0");
        HistoryContainer container = openBobsHistory();
        ((TabLayout) dashboard.findViewById(R.id.tab_layout)).getTabAt(2).select();
        final View view = page(container, Snapshot.class).getView();
        List<DayEntity> weeks = DateTimeUtils.getWeeklyCalender();
        // Week 0 is the current week. A trip that began before it lies in week 1, one tap back.
        int week = start < weeks.get(0).getStartTime() ? 1 : 0;
        if (week == 1) {
            view.findViewById(R.id.btnPrevious).performClick();
        }
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(view, R.id.txtTrips).equals("1");
            }
        }));
        assertEquals(weeks.get(week).getStartDay() + " - " + weeks.get(week).getEndDay(), text(view, R.id.txtCalender));
        assertEquals("Total Miles", text(view, R.id.totalDistanceLabel));
        assertEquals("mi", text(view, R.id.txtDistanceUnitLabel));
        assertEquals("mph", text(view, R.id.txtSpeedUnitLabel));
        // 1.30 km is about 0.81 mi and 108 km/h about 67.2 mph; the page shows 1 and 68.
        assertEquals("1", text(view, R.id.txtDistance));
        assertEquals("68", text(view, R.id.txtTopSpeed));
        assertEquals("68", text(view, R.id.txtOverSpeed));
        assertEquals("1", text(view, R.id.txtPhoneUsage));
        assertEquals("0", text(view, R.id.txtHardBreak));
        assertEquals("0 mi", text(view, R.id.txtWalkDistance));
        // The week before holds no fixes.
        view.findViewById(R.id.btnPrevious).performClick();
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(view, R.id.txtTrips).equals("0");
            }
        }));
    }

    @Test
    public void replayDrawsTheRouteAndPlaysItPointByPoint() throws Exception {
        family();
        RecyclerView list = timeline(openBobsHistory());
        row(list, 1).performClick();
        HistoryReplay replay = Robolectric.buildActivity(HistoryReplay.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        GoogleMap map = map(replay);
        double[] steps = {0, 1, 2, 3, 4.5, 5.5, 6.5};
        // One marker per drive point, in route order.
        assertEquals(7, map.getMarkers().size());
        for (int i = 0; i < steps.length; i++) {
            assertEquals(LAT + steps[i] * STEP, map.getMarkers().get(i).getPosition().latitude, 1e-9);
        }
        assertEquals(7, map.getPolylines().get(0).getPoints().size());
        assertEquals("KMH", text(replay, R.id.lblUnit));
        assertEquals("108", text(replay, R.id.txtTopSpeed));
        assertEquals("1", text(replay, R.id.txtOverSpeed));
        assertEquals("1", text(replay, R.id.txtPhoneUsage));
        assertEquals("0", text(replay, R.id.txtHardBreak));
        // Marker 4 is step 4.5, reached after 300 m in 10 s: 30 m/s is about 108.1 km/h.
        Marker fast = map.getMarkers().get(4);
        fast.showInfoWindow();
        assertEquals("Speed: 108.1 km/h", text(fast.getInfoWindowView(), R.id.lblSpeed));

        // Play: one point a second on a cleared map, then the end marker.
        replay.findViewById(R.id.btnDrivePlay).performClick();
        // Counts after 2.5 s of playback at one point per second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(3, map.getMarkers().size());
        assertEquals(2, map.getPolylines().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After playback, all 7 points plus the end marker, which sits on the last point.
        assertEquals(8, map.getMarkers().size());
        assertEquals(LAT + 6.5 * STEP, map.getMarkers().get(7).getPosition().latitude, 1e-9);
    }

    @Test
    public void placeVisitShowsThePlaceAndTheStay() throws Exception {
        family();
        RecyclerView list = timeline(openBobsHistory());
        row(list, 2).performClick();
        HistoryPlace place = Robolectric.buildActivity(HistoryPlace.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        assertEquals("At Work", text(place, R.id.toolbar_title));
        assertEquals("Work", text(place, R.id.txtPlaceName));
        assertEquals("Work", text(place, R.id.txtAddress));
        // The stay begins with the first fix at Work, 120 s after start.
        assertEquals(DateTimeUtils.getFromTime(start + 120000), text(place, R.id.startTime));
        GoogleMap map = map(place);
        assertEquals(1, map.getMarkers().size());
        assertEquals(LAT + 6.5 * STEP, map.getMarkers().get(0).getPosition().latitude, 1e-9);
    }

    /** The Timeline page's list once its rows are laid out. */
    private RecyclerView timeline(HistoryContainer container) throws Exception {
        final RecyclerView list = page(container, Timeline.class).getView().findViewById(R.id.list);
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getChildCount() > 0;
            }
        }));
        // Stay, trip and stay at Work.
        assertEquals(3, list.getAdapter().getItemCount());
        return list;
    }

    /** The row at this position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // A holder exists only for a laid-out row; without the scroll and idle,
        // findViewHolderForAdapterPosition can return null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<LocationModel> list(LocationModel fix) {
        List<LocationModel> fixes = new ArrayList<>();
        fixes.add(fix);
        return fixes;
    }

    private static GoogleMap map(Fragment host) {
        // Both pages and activities add their map fragment under the tag "map".
        return mapOf((SupportMapFragment) host.getChildFragmentManager().findFragmentByTag("map"));
    }

    private static GoogleMap map(FragmentActivity host) {
        return mapOf((SupportMapFragment) host.getSupportFragmentManager().findFragmentByTag("map"));
    }

    /** The map a map fragment or map view hands out. */
    private static GoogleMap mapOf(Object mapHolder) {
        final GoogleMap[] map = new GoogleMap[1];
        OnMapReadyCallback callback = new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        };
        if (mapHolder instanceof MapView) {
            ((MapView) mapHolder).getMapAsync(callback);
        } else {
            ((SupportMapFragment) mapHolder).getMapAsync(callback);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Stays null if the map did not report ready during the idle.
        return map[0];
    }
}
