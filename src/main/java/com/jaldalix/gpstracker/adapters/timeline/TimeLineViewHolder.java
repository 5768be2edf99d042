/*
 * Holds one timeline row's views and, for trip rows, draws the route on a Google MapView. The
 * adapter sets the row's model as the MapView's tag and then calls initializeMapView, which
 * creates the map and requests it asynchronously. onMapReady reads the tag at that later moment,
 * so the tag has to be set before the request. The points become a black polyline for trip types
 * or one marker each for other types, and the camera is fitted to cover them all.
 */
package com.jaldalix.gpstracker.adapters.timeline;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.models.DriveEntity;
import com.jaldalix.gpstracker.models.TimelineModel;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import in.jaldalix.timelineview.TimelineView;

import java.util.ArrayList;
import java.util.List;

public class TimeLineViewHolder extends RecyclerView.ViewHolder implements OnMapReadyCallback {
    
    TextView mTime;
    TextView mDate;
    TextView mMessage;
    TimelineView mTimelineView;
    MapView mapView;
    GoogleMap map;
    Context appContext;
    
    public TimeLineViewHolder(View itemView, int viewType) {
        super(itemView);
        mTime = itemView.findViewById(R.id.text_timeline_time);
        mDate = itemView.findViewById(R.id.text_timeline_date);
        mMessage = itemView.findViewById(R.id.text_timeline_title);
        mTimelineView = itemView.findViewById(R.id.time_marker);
        mapView = itemView.findViewById(R.id.lite_listrow_map);
        // The view type from the adapter decides how the timeline line is drawn for this row.
        mTimelineView.initLine(viewType);
        appContext = itemView.getContext();
    }

    
    /**
     * Initialise Map view
     */
    public void initializeMapView() {
        if (mapView != null) {
            // A null bundle means the map starts with no saved state on each call.
            mapView.onCreate(null);
            mapView.getMapAsync(this);
        }
    }

    
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The Maps SDK is initialised here, before CameraUpdateFactory is used further down.
        MapsInitializer.initialize(appContext);
        map = googleMap;
        // A recycled row keeps its map, so the previous row's route is removed first.
        map.clear();
        MarkerOptions marker = new MarkerOptions();
        
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // The tag is read when the callback fires, so if the holder was rebound before then, the
        // newer model's route is drawn.
        TimelineModel timelineModel = (TimelineModel) mapView.getTag();
        List<DriveEntity> driverHistoryList = timelineModel.getActivityList();
        // Matched ignoring case, so "trip" in any casing draws a polyline, and any other type
        // draws markers.
        boolean isTripPolyline = timelineModel.getType().equalsIgnoreCase("trip");
        
        // An empty list leaves the cleared map as it is, since bounds need at least one point.
        if (driverHistoryList != null && driverHistoryList.size() > 0) {
            PolylineOptions polyline = new PolylineOptions();
            ArrayList<LatLng> latLngs = new ArrayList<>();
        
            for (int i = 0; i < driverHistoryList.size(); i++) {
                DriveEntity driverHistory = driverHistoryList.get(i);
        
                LatLng latLng = new LatLng(driverHistory.getLatitude(), driverHistory.getLongitude());
        
                latLngs.add(latLng);
        
                if (!isTripPolyline) {
                    map.addMarker(new MarkerOptions().position(latLng));
                }
        
                // Every point goes into the bounds, so the camera covers the whole route; two
                // points give a box spanning both.
                builder.include(latLng);
            }
        
            polyline.addAll(latLngs);
            polyline.width(8f);
            polyline.color(Color.BLACK);
        
            if (isTripPolyline) {
                map.addPolyline(polyline);
            }
        
            // With newLatLngBounds this padding is in pixels around the fitted box.
            int padding = 10;
        
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
            map.moveCamera(cameraUpdate);
            UiSettings settings = map.getUiSettings();
            // Turning off the map toolbar stops it from appearing over the small row map.
            settings.setMapToolbarEnabled(false);
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    /**
     * Centres the camera on a single point at zoom 13 and puts a marker there.
     */
    private static void setMapLocation(GoogleMap map, LatLng data) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(data, 13));
        map.addMarker(new MarkerOptions().position(data));
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }
    
}
