package com.jaldalix.gpstracker.adapters.timeline;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.activities.HistoryReplay;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.DriveEntity;
import com.jaldalix.gpstracker.models.TimelineModel;
import com.jaldalix.gpstracker.models.timeline.Orientation;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A timeline row that the list reuses for another trip shows that trip's route alone.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeLineRowTest {

    /**
     * Builds a TRIP entry with two points 0.01 apart in latitude. The first point's latitude tells
     * trips apart: trip(40) starts at 40.0, trip(41) at 41.0.
     */
    private static TimelineModel trip(double lat) {
        TimelineModel trip = new TimelineModel();
        trip.setType("TRIP");
        trip.setTitle("trip");
        List<DriveEntity> points = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            DriveEntity point = new DriveEntity();
            point.setLatitude(lat + i * 0.01);
            point.setLongitude(-75.0);
            points.add(point);
        }
        trip.setActivityList(points);
        return trip;
    }

    @Test
    public void aReusedTripRowDrawsOnlyItsOwnRoute() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two trips whose routes start at 40.0 and 41.0, so the drawn polyline shows which one the
        // row shows.
        TimeLineAdapter adapter = new TimeLineAdapter(Arrays.asList(trip(40), trip(41)), Orientation.VERTICAL, false, null);
        // A single holder is bound to position 0 and then to position 1, as the list does when it
        // reuses a scrolled-off row.
        TimeLineViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        // Lets the first bind's map callback draw trip(40) before the rebind, so there is a stale
        // route to clear.
        shadowOf(Looper.getMainLooper()).idle();
        adapter.onBindViewHolder(row, 1);
        shadowOf(Looper.getMainLooper()).idle();
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) row.itemView.findViewById(R.id.lite_listrow_map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // One polyline means trip(40)'s route was removed. A first point at 41.0 means the line is
        // trip(41)'s.
        assertEquals(1, map[0].getPolylines().size());
        assertEquals(41.0, map[0].getPolylines().get(0).getPoints().get(0).latitude, 1e-9);
    }

    @Test
    public void aTripWithNoPointsShowsAnEmptyRowAndReplay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimelineModel empty = trip(40);
        // A trip with zero points; both the row and the replay must cope without drawing a route.
        empty.setActivityList(new ArrayList<DriveEntity>());
        TimeLineAdapter adapter = new TimeLineAdapter(Arrays.asList(empty), Orientation.VERTICAL, false, null);
        TimeLineViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Slot 0 takes the first map to report and slot 1 the second. The checks below expect the
        // row's map first and the replay's second.
        final GoogleMap[] map = new GoogleMap[2];
        OnMapReadyCallback keep = new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[map[0] == null ? 0 : 1] = googleMap;
            }
        };
        ((MapView) row.itemView.findViewById(R.id.lite_listrow_map)).getMapAsync(keep);

        // The row opens its replay, which draws no route.
        HistoryReplay replay = Robolectric.buildActivity(HistoryReplay.class, new Intent(activity, HistoryReplay.class)
                .putExtra("userProfile", new ProfileModel()).putExtra("timeline", empty)).setup().get();
        ((SupportMapFragment) replay.getSupportFragmentManager().findFragmentByTag("map")).getMapAsync(keep);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, map[0].getPolylines().size());
        assertEquals(0, map[1].getMarkers().size());
    }
}
