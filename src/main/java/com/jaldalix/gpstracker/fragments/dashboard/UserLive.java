/*
 * Shows one circle member's last known position on a map and, while a switch is on, refreshes it
 * every minute. newInstance packs a profile, status and circle into the arguments, and onCreate
 * reads them back. onViewCreated fills the last-tracked text and wires the switch, and
 * onActivityCreated adds a child map fragment whose readiness triggers onMapReady, which draws the
 * circle's places, the member's marker and the address. While live, a Handler reposts a Runnable
 * each minute that starts LiveUserService with a ResultReceiver, and the receiver moves the marker
 * and camera and updates the time and address. Switching off, or tearing down the view or
 * fragment, removes the pending Runnable.
 */
package com.jaldalix.gpstracker.fragments.dashboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.data.PlaceData;
import com.jaldalix.gpstracker.helpers.MapUtil;
import com.jaldalix.gpstracker.helpers.ReverseGeocode;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.PlaceModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.StatusModel;
import com.jaldalix.gpstracker.services.local.LiveUserService;
import com.jaldalix.gpstracker.utils.DateTimeUtils;
import com.jaldalix.gpstracker.utils.DialogBuilder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

public class UserLive extends Fragment implements OnMapReadyCallback {
    private static final String ARG_PARAM1 = "profileModel";
    private static final String ARG_PARAM2 = "statusModel";
    private static final String ARG_PARAM3 = "circleModel";
    private DialogBuilder builder;
    private static final String TAG = "LocLite";
    private GoogleMap mMap;
    private SupportMapFragment mMapFragment;
    private ProgressDialog progress;
    private ProfileModel profileModel;
    private StatusModel statusModel;
    private CircleModel circleModel;
    private Marker mLocationMarker;
    private TextView txtAddress,txtLastTracked;
    private View mapMarker,fenceMarker;
    /**
     * Created once in onCreate and sent with every service start, so all results come back through
     * this one receiver.
     */
    private StatusResultReceiver mResultReceiver;
    private Handler mHandler;
    private MapUtil mapUtil;
    private List<PlaceModel> placeList;
    /**
     * Mirrors the switch; the receiver reads it after each result to decide whether the refresh
     * loop may keep going.
     */
    private boolean liveFlag;
    public UserLive() {
        // Required empty public constructor
    }

    /**
     * The models travel in the arguments bundle, so onCreate can read them again when the system
     * recreates the fragment.
     */
    public static UserLive newInstance(ProfileModel profileModel,StatusModel statusModel, CircleModel circleModel) {
        UserLive fragment = new UserLive();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, profileModel);
        args.putParcelable(ARG_PARAM2, statusModel);
        args.putParcelable(ARG_PARAM3, circleModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            profileModel = getArguments().getParcelable(ARG_PARAM1);
            statusModel = getArguments().getParcelable(ARG_PARAM2);
            circleModel = getArguments().getParcelable(ARG_PARAM3);
        }
        // Handler() binds to the looper of the thread running onCreate, the main thread, so
        // onReceiveResult can touch views directly.
        mResultReceiver = new StatusResultReceiver(new Handler());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_live, container, false);
        txtAddress = view.findViewById(R.id.txtAddress);
        txtLastTracked = view.findViewById(R.id.txtLastTracked);
        // Inflated without a parent, so these views are never on screen; they are only handed to
        // MapUtil as templates for the member marker and the place icons.
        mapMarker = inflater.inflate(R.layout.map_marker_layout, null);

        fenceMarker = inflater.inflate(R.layout.view_map_icon, null);
        return view;
    }

    @Override
    public void onViewCreated(View view,Bundle savedInstanceState) {

        builder = new DialogBuilder(getActivity());
        mapUtil = new MapUtil(getActivity());
        // These buttons belong to the host activity's layout, not this fragment's, so the activity
        // must contain them or setVisibility fails on a null view.
        ImageButton btnExpand = getActivity().findViewById(R.id.btn_expand);
        ImageButton btnCheckIn = getActivity().findViewById(R.id.btn_check_in);
        ImageButton btnInviteMember = getActivity().findViewById(R.id.btn_invite_member);
        ImageButton btnDrivePlay = getActivity().findViewById(R.id.btnDrivePlay);
        Switch liveSwitch = view.findViewById(R.id.liveStatus);
        btnExpand.setVisibility(View.GONE);
        btnCheckIn.setVisibility(View.GONE);
        btnInviteMember.setVisibility(View.GONE);
        // statusModel must be non-null here; the drive-play button is hidden only when the status
        // is the user's own.
        if(statusModel.getSelf()){
            btnDrivePlay.setVisibility(View.GONE);
        }else{
            btnDrivePlay.setVisibility(View.VISIBLE);
        }
        mHandler = new Handler();
        // Stays up until initMap dismisses it once the map is ready.
        progress = builder.processing();
        progress.show();

        // Loaded before the map exists so initMap can draw the circle's places as soon as
        // onMapReady fires.
        placeList = new PlaceData(getActivity()).getPlaces(circleModel.getCircleId());
        long timeDifference = DateTimeUtils.getTimeDifference(statusModel.getEventTime());
        long sinceEventDifference = DateTimeUtils.getSinceEventDifference(statusModel.getEventTime(), statusModel.getSinceTime());
        // Up to one hour old shows the since time when the since-to-event gap exceeds 60,
        // otherwise the event time. From one day old the disconnected-since text is shown. For
        // example, an event five hours old falls to the last branch and shows the event time.
        if(timeDifference <= DateUtils.HOUR_IN_MILLIS){
            if(sinceEventDifference > 60){
                txtLastTracked.setText(DateTimeUtils.getSinceTime(statusModel.getSinceTime()));
            }else{
                txtLastTracked.setText(DateTimeUtils.getEventTime(statusModel.getEventTime()));
            }
        }else if(timeDifference >= DateUtils.DAY_IN_MILLIS){
            txtLastTracked.setText(String.format(getContext().getString(R.string.status_disconnected_since),DateTimeUtils.getTime(statusModel.getEventTime())));
        }else{
            txtLastTracked.setText(DateTimeUtils.getEventTime(statusModel.getEventTime()));
        }
        liveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (CompoundButton buttonView,boolean isChecked){
                AppBarLayout appBar = getActivity().findViewById(R.id.appbarTool);
                // The app bar collapses while live and expands again when the switch goes off.
                appBar.setExpanded(!isChecked, true);
                if(isChecked){
                    // run() starts the service and queues the next run a minute later; setRealTime
                    // then starts the service once more straight away.
                    mStatusChecker.run();
                    setRealTime();
                }else{
                    cancelRealTime();
                }
                // Set after the calls; on switch-off cancelRealTime has already cleared it, so
                // this only repeats that value.
                liveFlag = isChecked;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map lives in a child fragment inside mapContainer; its GoogleMap arrives
        // asynchronously through onMapReady.
        mMapFragment = SupportMapFragment.newInstance();
        FragmentTransaction fragmentTransaction =
                getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.mapContainer, mMapFragment, "map");
        fragmentTransaction.commit();
        setUpMapIfNeeded();
    }
    /**
     * mMap is null until onMapReady and again after onDestroyView, so the map is requested only
     * when none is held.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            mMapFragment.getMapAsync(this);
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment may wait on the back stack without its view: the refresh loop stops, and
        // the map and marker go with the view, so a new view asks its new map fragment again.
        cancelRealTime();
        mMap = null;
        mLocationMarker = null;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Repeated in the later teardown callbacks; removing callbacks when nothing is pending has
        // no effect.
        cancelRealTime();
        Log.d(TAG, "Live Status onDetach");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelRealTime();
        Log.d(TAG, "Live Status onDestroy");
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // A null map leaves the progress dialog showing, since only initMap dismisses it.
        if (mMap != null) {
            initMap();
        }
    }
    private void initMap(){
        mapUtil.initMap(mMap,profileModel.getAccessToken());
        mapUtil.initPlaces(mMap,placeList,fenceMarker);
        if (statusModel != null) {
            LatLng latLng = new LatLng(statusModel.getLatitude(), statusModel.getLongitude());
            // An empty address or the "----" marker counts as missing and is reverse-geocoded from
            // the coordinates instead.
            if(TextUtils.isEmpty(statusModel.getAddress())||statusModel.getAddress().equals("----")) {
                ReverseGeocode geocoder = new ReverseGeocode(getActivity());
                txtAddress.setText(geocoder.Address(latLng));
            }else{
                txtAddress.setText(statusModel.getAddress());
            }
            mapUtil.setPosition(mMap,latLng);
            // Kept so the receiver can move it later; until it exists the receiver skips the map
            // update.
            mLocationMarker = mMap.addMarker(mapUtil.Marker(statusModel,mapMarker));
        }
        if(progress!=null){
            progress.dismiss();
        }
    }
    /**
     * Rescheduling sits in finally, so an exception in setRealTime does not break the minute loop;
     * only removeCallbacks stops it.
     */
    private Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                setRealTime();
                Log.d(TAG, "Live Status Refreshed");
            } finally {
                mHandler.postDelayed(mStatusChecker, DateUtils.MINUTE_IN_MILLIS);
            }
        }
    };
    private void setRealTime(){
        // Create an intent for the service that fetches the live status.
        Intent intent = new Intent(getActivity(), LiveUserService.class);
        // Pass the result receiver as an extra to the service.
        intent.putExtra("com.jaldalix.gpstracker.status.RECEIVER", mResultReceiver);
        // Pass the status data as an extra to the service.
        intent.putExtra("com.jaldalix.gpstracker.status.DATA_EXTRA", statusModel);
        //Access Token
        intent.putExtra("com.jaldalix.gpstracker.status.TOKEN_DATA_EXTRA", profileModel.getAccessToken());
        // Start the service, or stop the refresh loop once the fragment is detached.
        Context context = getContext();
        if(context!=null) {
            try {
                getContext().startService(intent);
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
        }else if(mHandler != null) {
            cancelRealTime();
        }
    }
    /**
     * Receiver for data sent from LiveUserService.
     */
    private class StatusResultReceiver extends ResultReceiver {

        /**
         * The handler passed in decides which thread runs onReceiveResult.
         */
        StatusResultReceiver(Handler handler) {
            super(handler);
        }

        /**
         *  Receives data sent from LiveUserService and updates the marker, time and address.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Display the live location update
            if(resultCode == 0){
                // This local copy shadows the field, so the fragment's original status is left
                // unchanged.
                StatusModel statusModel = resultData.getParcelable("com.jaldalix.gpstracker.status.RESULT_DATA_KEY");
                LatLng latLng = new LatLng(statusModel.getLatitude(),statusModel.getLongitude());
                // Before the map is ready there is no marker, so the result only logs.
                if(mLocationMarker !=null){
                    mLocationMarker.setPosition(latLng);
                    txtLastTracked.setText(statusModel.getTimeStamp());
                    // Zoom 17, animated over 1000 ms.
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,17),1000,null);
                    ReverseGeocode geocoder = new ReverseGeocode(getActivity());
                    txtAddress.setText(geocoder.Address(latLng));
                }
                Log.d(TAG, "Status updated");
            }
            // Runs for any result code, so after the switch goes off even a late reply clears any
            // rerun still queued.
            if(!liveFlag){
                mHandler.removeCallbacks(mStatusChecker);
            }
        }
    }
    /**
     * Clears the flag first so a result still in flight also stops the loop.
     */
    private void cancelRealTime(){
        liveFlag = false;
        if(mHandler!=null){
            mHandler.removeCallbacks(mStatusChecker);
        }
    }
}
