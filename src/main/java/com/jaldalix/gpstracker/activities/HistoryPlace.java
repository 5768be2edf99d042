package com.jaldalix.gpstracker.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.controls.LocationInfoWindow;
import com.jaldalix.gpstracker.data.PreferData;
import com.jaldalix.gpstracker.helpers.ReverseGeocode;
import com.jaldalix.gpstracker.models.DriveEntity;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.TimelineModel;
import com.jaldalix.gpstracker.utils.DateTimeUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

/**
 * Shows one stay from a member's timeline (any entry that is not a trip): the place's name and
 * address, when the member arrived and left, and a map with a marker at the place. The marker's
 * info window shows the last fix taken there.
 */
public class HistoryPlace extends AppCompatActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    private SupportMapFragment mMapFragment;
    private ProfileModel profileModel;
    private TimelineModel timelineModel;
    private LatLng position;
    /**
     * 0 means the normal map and miles. 1 means satellite and kilometres.
     */
    private int unitType = 0, mapType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_place);
        Toolbar toolbar = findViewById(R.id.appToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        profileModel = getIntent().getParcelableExtra("userProfile");
        timelineModel = getIntent().getParcelableExtra("timeline");

        ((TextView) findViewById(R.id.toolbar_title)).setText(timelineModel.getTitle());
        TextView txtPlaceName = findViewById(R.id.txtPlaceName);
        TextView txtAddress = findViewById(R.id.txtAddress);
        TextView startTime = findViewById(R.id.startTime);
        TextView endTime = findViewById(R.id.endTime);

        // The map and unit preferences are keyed by the access token; "1" selects satellite and
        // kilometres, as in HistoryReplay.
        PreferData preferData = new PreferData(this);
        if (preferData.getMapMode(profileModel.getAccessToken()).equalsIgnoreCase("1")) {
            mapType = 1;
        }
        if (preferData.getUnit(profileModel.getAccessToken()).equalsIgnoreCase("1")) {
            unitType = 1;
        }

        // The stay is where the timeline put it: NearBy is a saved place for GEOFENCE entries and
        // the spot the member stayed at for RANDOM ones.
        position = new LatLng(timelineModel.getNearBy().getLatitude(), timelineModel.getNearBy().getLongitude());

        // Only a saved place has a name; otherwise the title (the address for RANDOM) stands in.
        if (!TextUtils.isEmpty(timelineModel.getNearBy().getName())) {
            txtPlaceName.setText(timelineModel.getNearBy().getName());
        } else {
            txtPlaceName.setText(timelineModel.getTitle());
        }

        // A stored place text that is empty or the literal "null" falls back to reverse
        // geocoding, as HistoryReplay does for a trip's ends.
        DriveEntity lastFix = getLastFix();
        if (lastFix != null && !TextUtils.isEmpty(lastFix.getPlace()) && !lastFix.getPlace().equalsIgnoreCase("null")) {
            txtAddress.setText(lastFix.getPlace());
        } else {
            txtAddress.setText(new ReverseGeocode(this).Address(position));
        }

        // The end time is formatted together with the start time, which is passed in as well.
        startTime.setText(DateTimeUtils.getFromTime(timelineModel.getStartTime()));
        endTime.setText(DateTimeUtils.getToTime(timelineModel.getEndTime(), timelineModel.getStartTime()));

        // The map fragment is added from code into mapContainer under the tag "map".
        mMapFragment = SupportMapFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.mapContainer, mMapFragment, "map");
        fragmentTransaction.commit();
        // onMapReady runs once the map is loaded, after the text fields above are already filled.
        mMapFragment.getMapAsync(this);
    }

    /**
     * The last waypoint recorded during the stay, or null when the entry has none.
     */
    private DriveEntity getLastFix() {
        List<DriveEntity> activityList = timelineModel.getActivityList();
        // A null list and an empty list are treated the same way: there is no fix.
        if (activityList == null || activityList.size() == 0) {
            return null;
        }
        // The last element is taken as the latest fix of the stay.
        return activityList.get(activityList.size() - 1);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (mapType == 0)
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        else
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        // Hides the map toolbar that would otherwise appear when the marker is tapped.
        mMap.getUiSettings().setMapToolbarEnabled(false);

        // LocationInfoWindow reads the marker's tag as a DriveEntity, so the marker carries the
        // last fix; with no fix the window keeps its layout defaults.
        mMap.setInfoWindowAdapter(new LocationInfoWindow(this, unitType));
        // The tag may be null when the stay has no fix. The title is shown either way.
        mMap.addMarker(new MarkerOptions().position(position).title(timelineModel.getTitle()))
                .setTag(getLastFix());
        // Zoom 17 is at street level, centred on the stay.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 17));
    }
}
