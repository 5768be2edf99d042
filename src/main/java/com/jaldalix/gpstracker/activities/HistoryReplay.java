/*
 * Shows one recorded timeline entry, passed in as intent extras, on a Google Map and can replay it
 * point by point. onCreate reads the extras, adds a map fragment and builds a one-second
 * CountDownTimer. onMapReady then calls initMap, which draws every point as a marker, frames the
 * route, fills the address and time fields, and counts events for the summary. The play button
 * clears the map and starts the timer. Each tick draws one marker, and for trips one segment, and
 * onFinish adds the end marker. Tapping again while it runs cancels the timer and calls initMap to
 * draw the full route. pointIndex, pointStart and isStart are the state shared by the button, the
 * ticks and onFinish.
 */
package com.jaldalix.gpstracker.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.controls.DriveInfoWindow;
import com.jaldalix.gpstracker.data.PreferData;
import com.jaldalix.gpstracker.helpers.ReverseGeocode;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.DriveEntity;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.TimelineModel;
import com.jaldalix.gpstracker.utils.DateTimeUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnMapReadyCallback so that the fragment's getMapAsync delivers the map to onMapReady.
 */
public class HistoryReplay extends AppCompatActivity implements OnMapReadyCallback {

    private static final String TAG = "LocLite";
    /**
     * Stays null until onMapReady runs. The play button and onFinish check it before drawing.
     */
    private GoogleMap mMap;
    private SupportMapFragment mMapFragment;
    /**
     * The last point a tick drew, used as the start of the next segment.
     */
    private LatLng pointStart;
    private ProfileModel profileModel;
    private TimelineModel timelineModel;
    private CircleModel circleModel;
    /**
     * Rebuilt on each initMap call and filled with every route point. It is read later in the
     * map-loaded callback to frame them all.
     */
    private LatLngBounds.Builder builder;
    private CountDownTimer replayTimer;
    private PolylineOptions lineOptions;
    private TextView fromAddress, toAddress, startTime, endTime, txtTopSpeed, lblUnit, txtPhoneUsage,
            txtOverSpeed, txtHardBreak, txtRapid;
    private LatLng pointEnd;
    /**
     * replayCounter is the number of activity points and pointIndex is the next one to replay.
     * unitType and mapType start at 0, and initMap sets them to 1 from preferences but never back
     * to 0.
     */
    private int replayCounter, pointIndex, unitType = 0, mapType = 0;
    /**
     * isStart is true while the replay timer runs. isTrip decides whether segments and start/end
     * markers are drawn.
     */
    private boolean isStart, isTrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_replay);
        Toolbar toolbar = findViewById(R.id.appToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // These extras are read before createReplay, which uses timelineModel straight away.
        profileModel = getIntent().getParcelableExtra("userProfile");
        circleModel = getIntent().getParcelableExtra("circleModel");
        timelineModel = getIntent().getParcelableExtra("timeline");

        fromAddress = findViewById(R.id.fromAddress);
        toAddress = findViewById(R.id.toAddress);
        startTime = findViewById(R.id.startTime);
        endTime = findViewById(R.id.endTime);
        txtTopSpeed = findViewById(R.id.txtTopSpeed);
        lblUnit = findViewById(R.id.lblUnit);
        txtPhoneUsage = findViewById(R.id.txtPhoneUsage);
        txtOverSpeed = findViewById(R.id.txtOverSpeed);
        txtHardBreak = findViewById(R.id.txtHardBreak);
        txtRapid = findViewById(R.id.txtRapid);

        // The map fragment is added into mapContainer in code. Its map arrives later and
        // asynchronously.
        mMapFragment = SupportMapFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.mapContainer, mMapFragment, "map");
        fragmentTransaction.commit();

        // The map request is only queued here. createReplay does not need the map, because it only
        // builds the timer the play button uses.
        setUpMapIfNeeded();

        createReplay();
    }

    /**
     * Requests the map only if none is held yet. The result arrives in onMapReady.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            mMapFragment.getMapAsync(this);
        }
    }

    /**
     * Sets the toolbar title, wires the play button and builds the replay timer. Nothing is drawn
     * on the map here.
     */
    public void createReplay() {
        TextView title = findViewById(R.id.toolbar_title);
        final ImageButton btnDrivePlay = findViewById(R.id.btnDrivePlay);
        title.setText(timelineModel.getTitle());
        btnDrivePlay.setImageResource(R.drawable.ic_drive);
        btnDrivePlay.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.SRC_IN);

        btnDrivePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop path: cancel the ticks, then initMap draws the whole route and refreshes
                // the summary fields before the button tint goes back to white.
                if (isStart) {
                    replayTimer.cancel();
                    isStart = false;
                    initMap();
                    btnDrivePlay.setColorFilter(ContextCompat.getColor(HistoryReplay.this, R.color.colorWhite), PorterDuff.Mode.SRC_IN);
                } else if (mMap != null) {
                    // Restart from the first point on a cleared map. The timer object is reused,
                    // and start() begins the full duration again. Until the map is delivered there
                    // is nothing to draw on, so a tap on play does nothing.
                    pointIndex = 0;
                    if (mMap != null)
                        mMap.clear();

                    // The primary-dark tint marks the button as playing. onFinish or a stop tap
                    // sets it back to white.
                    btnDrivePlay.setColorFilter(ContextCompat.getColor(HistoryReplay.this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
                    replayTimer.start();
                    isStart = true;
                }
            }
        });

        // Only a type of "trip", in any case, gets connecting lines and start/end markers, here
        // and in initMap.
        isTrip = timelineModel.getType().equalsIgnoreCase("trip");

        final List<DriveEntity> activityList = timelineModel.getActivityList();
        replayCounter = timelineModel.getActivityList().size();

        // One tick per activity point, one second apart: 12 points give a 12 000 ms timer. The int
        // product overflows only past about two million points. An empty list gives a zero-length
        // timer that goes straight to onFinish with pointIndex 0, so nothing is drawn.
        replayTimer = new CountDownTimer(replayCounter * 1000, 1000) {

            // Draws the point at pointIndex. From the second point on, it also draws a black 8 px
            // segment from pointStart, but only for trips.
            public void onTick(long millisUntilFinished) {
                if (activityList != null) {
                    lineOptions = new PolylineOptions();
                    // pointIndex starts at 0 for each replay and rises by one per tick, so it
                    // indexes the same list the timer length was sized from.
                    DriveEntity newLocation = activityList.get(pointIndex);
                    pointEnd = new LatLng(newLocation.getLatitude(), newLocation.getLongitude());
                    // The first point has no previous point, so it gets no segment.
                    if (pointIndex == 0) {
                        pointEnd = new LatLng(newLocation.getLatitude(), newLocation.getLongitude());
                    } else {
                        pointEnd = new LatLng(newLocation.getLatitude(), newLocation.getLongitude());
                        lineOptions.add(pointStart);
                        lineOptions.add(pointEnd);
                        lineOptions.width(8);
                        lineOptions.color(Color.BLACK);
                        if (isTrip)
                            mMap.addPolyline(lineOptions);
                    }

                    MarkerOptions markerOptions;
                    // The first matching rule picks the icon: trip start, then speed above
                    // 22.2222, then speed 0, then phone use, then rapid acceleration. For example,
                    // a point with speed 0 and phone use 1 gets the idle dot. Unlike initMap, this
                    // uses getSpeed rather than getOverSpeed and getStop.
                    if (isTrip && pointIndex == 0)
                        markerOptions = new MarkerOptions().position(pointEnd)
                                .icon(getBitmapDescriptor(R.drawable.map_dot_start, false))
                                .anchor(0.5f, 0.5f);
                    else if (newLocation.getSpeed() > 22.2222)
                        markerOptions = new MarkerOptions().position(pointEnd)
                                .icon(getBitmapDescriptor(R.drawable.map_dot_high_speed, false))
                                .anchor(0.5f, 0.5f);
                    else if (newLocation.getSpeed() == 0)
                        markerOptions = new MarkerOptions().position(pointEnd)
                                .icon(getBitmapDescriptor(R.drawable.map_dot_ideal, false))
                                .anchor(0.5f, 0.5f);
                    else if (newLocation.getPhone() > 0)
                        markerOptions = new MarkerOptions().position(pointEnd)
                                .icon(getBitmapDescriptor(R.drawable.map_dot_phone_usage, false))
                                .anchor(0.5f, 0.5f);
                    else if (newLocation.getRapid() > 0)
                        markerOptions = new MarkerOptions().position(pointEnd)
                                .icon(getBitmapDescriptor(R.drawable.map_dot_rapid_acc, false))
                                .anchor(0.5f, 0.5f);
                    else
                        markerOptions = new MarkerOptions().position(pointEnd)
                                .icon(getBitmapDescriptor(R.drawable.map_dot_normal, false))
                                .anchor(0.5f, 0.5f);

                    // The adapter is set again on every tick with the current unitType. The marker
                    // carries its DriveEntity as its tag.
                    mMap.setInfoWindowAdapter(new DriveInfoWindow(HistoryReplay.this, unitType));
                    mMap.addMarker(markerOptions).setTag(newLocation);
                    // Moves pointStart forward so the next tick's segment starts at this point.
                    pointStart = pointEnd;
                    pointIndex++;
                }
            }

            // Runs when the timer's full duration has passed, whether or not any tick drew
            // anything.
            public void onFinish() {
                if (mMap != null) {
                    // pointIndex is 0 only when no tick ran, so there is no last point and no end
                    // marker to draw.
                    if (pointIndex != 0) {
                        PolylineOptions lineOptions = new PolylineOptions();
                        // pointIndex - 1 is the index of the last point a tick drew. The segment
                        // closes from pointStart, which already equals that point, and the end
                        // marker goes on top.
                        DriveEntity oldLocation = timelineModel.getActivityList().get(pointIndex - 1);
                        pointEnd = new LatLng(oldLocation.getLatitude(), oldLocation.getLongitude());
                        lineOptions.add(pointStart);
                        lineOptions.add(pointEnd);
                        lineOptions.width(8);
                        lineOptions.color(Color.BLACK);
                        if (isTrip)
                            mMap.addPolyline(lineOptions);
                        // The end marker uses the larger end size and no anchor, so it keeps the
                        // Maps default bottom-centre anchor.
                        MarkerOptions markerOptions = new MarkerOptions().position(pointEnd)
                                .icon(getBitmapDescriptor(R.drawable.map_dot_end, true));
                        mMap.addMarker(markerOptions);
                    }
                    btnDrivePlay.setColorFilter(ContextCompat.getColor(HistoryReplay.this, R.color.colorWhite), PorterDuff.Mode.SRC_IN);
                }
                // Cleared even when the map is null, so the next tap starts a new replay.
                isStart = false;
            }
        };
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed();
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Once the map exists, initMap draws the static view of the whole route.
        mMap = googleMap;
        if (mMap != null) {
            initMap();
        }
    }

    /**
     * On API 21 and above, draws the drawable into a square ARGB bitmap whose side comes from the
     * marker dimension, using the end size when isEnd is true. Below that, the resource is used as
     * it is, so isEnd has no effect.
     */
    private BitmapDescriptor getBitmapDescriptor(int id, boolean isEnd) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            int size = getResources().getDimensionPixelSize(isEnd ? R.dimen.map_dot_marker_end_size
                    : R.dimen.map_dot_marker_size);

            Bitmap bm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            Drawable drawable = getResources().getDrawable(id);
            drawable.setBounds(0, 0, bm.getWidth(), bm.getHeight());
            drawable.draw(canvas);

            return BitmapDescriptorFactory.fromBitmap(bm);
        } else {
            return BitmapDescriptorFactory.fromResource(id);
        }
    }

    /**
     * Draws the full route and fills the summary. Preferences are read by the profile's access
     * token.
     */
    private void initMap() {
        ReverseGeocode reverseGeocode = new ReverseGeocode(this);
        builder = new LatLngBounds.Builder();
        List<DriveEntity> location = timelineModel.getActivityList();
        PreferData preferData = new PreferData(HistoryReplay.this);
        // Only the value "1" selects satellite. Any other value leaves mapType as it was.
        if (preferData.getMapMode(profileModel.getAccessToken()).equalsIgnoreCase("1")) {
            mapType = 1;
        }
        // Only "1" selects km/h. Otherwise speeds are shown in mph.
        if (preferData.getUnit(profileModel.getAccessToken()).equalsIgnoreCase("1")) {
            unitType = 1;
        }
        startTime.setText(DateTimeUtils.getFromTime(timelineModel.getStartTime()));
        endTime.setText(DateTimeUtils.getToTime(timelineModel.getEndTime(), timelineModel.getStartTime()));

        // An empty route has no bounds to frame, so nothing is drawn.
        if (location != null && location.size() > 0) {
            double topSpeed = 0, speed;
            // k counts down from the list size, so it is 0 exactly on the last point, which marks
            // the trip end.
            int hardBreak = 0, overSpeed = 0, phoneUsage = 0, rapidAccel = 0, k = location.size();
            lineOptions = new PolylineOptions();
            List<LatLng> pointsArray = new ArrayList<LatLng>();
            MarkerOptions markerOptions = null;
            for (int i = 0; i < location.size(); i++) {
                k--;
                DriveEntity newLocation = location.get(i);
                LatLng position = new LatLng(newLocation.getLatitude(), newLocation.getLongitude());
                pointsArray.add(position);
                // A point that is no end and has no event gets a plain dot, as in the replay.
                markerOptions = new MarkerOptions().position(position)
                        .icon(getBitmapDescriptor(R.drawable.map_dot_normal, false))
                        .anchor(0.5f, 0.5f);
                // For a trip's first and last points, the place text fills the address fields
                // unless it is empty or the literal "null". In that case the position is
                // reverse-geocoded.
                if (isTrip && i == 0) {
                    markerOptions = new MarkerOptions().position(position)
                            .icon(getBitmapDescriptor(R.drawable.map_dot_start, false))
                            .anchor(0.5f, 0.5f);
                    if (!TextUtils.isEmpty(newLocation.getPlace()) && !newLocation.getPlace().equalsIgnoreCase("null"))
                        fromAddress.setText(newLocation.getPlace());
                    else
                        fromAddress.setText(reverseGeocode.Address(position));
                } else if (isTrip && k == 0) {
                    markerOptions = new MarkerOptions().position(position)
                            .icon(getBitmapDescriptor(R.drawable.map_dot_end, true));
                    if (!TextUtils.isEmpty(newLocation.getPlace()) && !newLocation.getPlace().equalsIgnoreCase("null"))
                        toAddress.setText(newLocation.getPlace());
                    else
                        toAddress.setText(reverseGeocode.Address(position));
                }

                // These event checks run after the start/end choice and replace its icon, though
                // the address is still set. Each point counts toward at most one total. For
                // example, a point with both overspeed and phone use adds only to overSpeed.
                if (newLocation.getOverSpeed() > 0.0) {
                    markerOptions = new MarkerOptions().position(position)
                            .icon(getBitmapDescriptor(R.drawable.map_dot_high_speed, false))
                            .anchor(0.5f, 0.5f);
                    overSpeed++;
                } else if (newLocation.getStop() > 0) {
                    markerOptions = new MarkerOptions().position(position)
                            .icon(getBitmapDescriptor(R.drawable.map_dot_ideal, false))
                            .anchor(0.5f, 0.5f);
                    hardBreak++;
                } else if (newLocation.getPhone() > 0) {
                    markerOptions = new MarkerOptions().position(position)
                            .icon(getBitmapDescriptor(R.drawable.map_dot_phone_usage, false))
                            .anchor(0.5f, 0.5f);
                    phoneUsage++;
                } else if (newLocation.getRapid() > 0) {
                    markerOptions = new MarkerOptions().position(position)
                            .icon(getBitmapDescriptor(R.drawable.map_dot_rapid_acc, false))
                            .anchor(0.5f, 0.5f);
                    rapidAccel++;
                }

                // The adapter is set on each marker with the unitType read above. Each marker is
                // tagged with its DriveEntity.
                mMap.setInfoWindowAdapter(new DriveInfoWindow(HistoryReplay.this, unitType));
                mMap.addMarker(markerOptions).setTag(newLocation);
                builder.include(position);
                speed = newLocation.getSpeed();
                if (topSpeed < speed) {
                    topSpeed = speed;
                }
                // Zooms to level 14 on the first point over 1000 ms. The bounds animation after
                // the map loads then frames every point.
                if (i == 0) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 14), 1000, null);
                }
            }
            // One polyline joins all points in list order. It is drawn only for trips.
            lineOptions.addAll(pointsArray);
            lineOptions.width(8);
            lineOptions.color(Color.BLACK);
            if (isTrip)
                mMap.addPolyline(lineOptions);
            // The 20 px map padding comes on top of the 20 px padding passed to newLatLngBounds.
            mMap.setPadding(20, 20, 20, 20);
            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    // The bounds are built only once the map has loaded. builder then holds every
                    // point added by the loop.
                    CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), 20);
                    mMap.animateCamera(update);
                }
            });
            mMap.getUiSettings().setMapToolbarEnabled(false);

            if (mapType == 0)
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            else
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

            // topSpeed is scaled by 3.6 for KMH or 2.23694 for MPH and truncated by the int cast.
            // For example, 25 becomes 90 KMH, or 55.92, which is shown as 55 MPH.
            if (unitType > 0) {
                lblUnit.setText("KMH");
                topSpeed *= 3.6;
            } else {
                lblUnit.setText("MPH");
                topSpeed *= 2.23694;
            }
            txtTopSpeed.setText(String.valueOf((int) topSpeed));
            txtHardBreak.setText(String.valueOf(hardBreak));
            txtOverSpeed.setText(String.valueOf(overSpeed));
            txtPhoneUsage.setText(String.valueOf(phoneUsage));
            txtRapid.setText(String.valueOf(rapidAccel));
        }
    }
}
