/*
 * Shows the members of one circle as map markers and as swipeable status cards, and lets the user
 * zoom, open history, invite people or raise an SOS. newInstance packs the profile, circle and
 * notification models into arguments, and onCreate reads them back. onViewCreated loads saved
 * places, starts the member request and wires the pager, zoom and SOS controls. onActivityCreated
 * adds the map as a child fragment. Both the member response and onMapReady call setPosition,
 * which draws only once memberList and mMap both exist, so the two may finish in either order.
 * onStart registers periodic location updates and onStop removes them.
 */
package com.jaldalix.gpstracker.fragments.dashboard;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.activities.CircleActivity;
import com.jaldalix.gpstracker.activities.SettingActivity;
import com.jaldalix.gpstracker.adapters.StatusAdapter;
import com.jaldalix.gpstracker.data.PlaceData;
import com.jaldalix.gpstracker.data.SensorData;
import com.jaldalix.gpstracker.framework.Restriction;
import com.jaldalix.gpstracker.helpers.MapUtil;
import com.jaldalix.gpstracker.interfaces.OnHistoryClick;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.NotifyModel;
import com.jaldalix.gpstracker.models.PlaceModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.models.SensorModel;
import com.jaldalix.gpstracker.models.StatusModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.preferences.SessionManager;
import com.jaldalix.gpstracker.utils.DialogBuilder;
import com.jaldalix.gpstracker.utils.LocationAccuracy;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.net.UnknownHostException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnMapReadyCallback because the map is delivered asynchronously after
 * setUpMapIfNeeded. Implements OnHistoryClick because StatusAdapter is given Dashboard.this and
 * reports card actions back through onViewHistory and onAddMember.
 */
public class Dashboard extends Fragment implements OnMapReadyCallback, OnHistoryClick {
    private static final String TAG = "LocLite";

    // fragment argument keys
    private static final String ARG_PROFILE_MODEL = "profileModel";
    private static final String ARG_CIRCLE_MODEL = "circleModel";
    private static final String ARG_NOTIFY_MODEL = "notifyModel";

    /**
     * Set in onAttach. The SOS button and onViewHistory hand new fragments to the host through it.
     */
    private OnDashboardListener mListener;

    private ViewPager viewPager;
    private ProfileModel profileModel;
    private CircleModel circleModel;
    private NotifyModel notifyModel;

    private AddressResultReceiver mResultReceiver;
    private List<StatusModel> memberList;
    private StatusAdapter statusAdapter;
    private List<PlaceModel> placeList;

    private DialogBuilder builder;
    /**
     * Only getStatus changes it, adding one per call. The retry checks compare it with 2, so the
     * member request is sent at most twice per fragment instance.
     */
    private int retry;
    private ProgressDialog progress;
    private RelativeLayout configDialog;

    /**
     * Request code for the device settings screen that the config banner opens.
     */
    private static final int RESULT_SETTINGS = 1111;
    /**
     * Request code passed to startResolutionForResult when location settings need the user's
     * approval.
     */
    private static final int PERMISSION_HIGH_ACCURACY = 1010;

    private MapUtil mapUtil;
    /**
     * Inflated without a parent and never added to this fragment's layout; they are only handed to
     * MapUtil when members and places are drawn.
     */
    private View mapMarker;
    private View fenceMarker;
    private GoogleMap mMap;
    /**
     * Last point the camera was sent to. It is recorded even while mMap is null, so onMapReady can
     * position a late-arriving map there.
     */
    private LatLng currentTarget;
    /**
     * Member the camera returns to when fit-all mode is switched off with the zoom button.
     */
    private StatusModel currentMember;
    private Marker mLocationMarker;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    private ImageView btnZoom;
    /**
     * True while the camera frames all members. zoomToFit sets it; page selection, marker clicks
     * and the zoom button clear it. When true, marker clicks are handled by this fragment.
     */
    private boolean zoomEnabled;

    /**
     * The models go into the arguments Bundle as Parcelables so they are restored when the system
     * recreates the fragment; onCreate reads them with the same keys.
     */
    public static Dashboard newInstance(ProfileModel profileModel, CircleModel circleModel, NotifyModel notifyModel) {
        Dashboard fragment = new Dashboard();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PROFILE_MODEL, profileModel);
        args.putParcelable(ARG_CIRCLE_MODEL, circleModel);
        args.putParcelable(ARG_NOTIFY_MODEL, notifyModel);
        fragment.setArguments(args);
        return fragment;
    }

    public Dashboard() {
        // required empty public constructor
    }

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        // Without arguments the models stay null, and onViewCreated reads circleModel with no
        // check, so the fragment is expected to be built through newInstance.
        if (getArguments() != null) {
            profileModel = getArguments().getParcelable(ARG_PROFILE_MODEL);
            circleModel = getArguments().getParcelable(ARG_CIRCLE_MODEL);
            notifyModel = getArguments().getParcelable(ARG_NOTIFY_MODEL);
        }
    }/*oncreate*/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        builder = new DialogBuilder(getContext());
        mapMarker = inflater.inflate(R.layout.map_marker_layout, null);
        fenceMarker = inflater.inflate(R.layout.view_map_icon, null);
        return view;
    }/*onCreateView*/

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // MapUtil needs a Context, so it is created here rather than at field initialisation.
        mapUtil = new MapUtil(getContext());
        mResultReceiver = new AddressResultReceiver(new Handler());
        PlaceData placeData = new PlaceData(getContext());
        // Places for this circle come from local storage now; they are drawn only later, in
        // onMapReady, through initPlaces.
        placeList = placeData.getPlaces(circleModel.getCircleId());
        viewPager = view.findViewById(R.id.viewPager);
        Button sosView = view.findViewById(R.id.btn_sos);
        sosView.setVisibility(View.VISIBLE);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
        // Starts the asynchronous member request. memberList stays null until the response
        // arrives, which is why every listener below checks it or relies on the pager having an
        // adapter.
        getStatus();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The adapter is built from memberList, so page index and list index match. Only
                // sharing members move the camera and become currentMember; selecting a
                // non-sharing card leaves both as they were.
                StatusModel member = memberList.get(position);
                if (member.getShare()) {
                    animateToLocation(member);
                    currentMember = member;
                    btnZoom.setImageResource(R.drawable.ic_map_expand);
                    zoomEnabled = false;
                }
            }

            @Override
            public void onPageScrolled(int position, float offset, int pixelOffset) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        sosView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second argument is passed as null.
                ReachSOS reachSOS = ReachSOS.newInstance(profileModel, null, circleModel);
                mListener.onDashboardInteraction(reachSOS);
            }
        });
        final SessionManager session = new SessionManager(getContext());
        // Swipe hint: while the stored count is at most 5, the pager scrolls to its second page
        // five seconds after the view is created. The count is raised only when the scroll
        // actually runs, so a circle with fewer than two members by then does not use up the
        // allowance.
        if (session.getAutoDragCount() <= 5) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (memberList != null && memberList.size() >= 2) {
                        viewPager.setCurrentItem(1, true);
                        session.setAutoDragCount();
                    }

                }
            }, 5000);
        }
        //zoom button
        btnZoom = view.findViewById(R.id.button_fit_zoom);
        // Hidden until the member response shows at least two members.
        btnZoom.setVisibility(View.GONE);
        btnZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between two views. The first tap frames everyone; the next tap returns
                // to currentMember and restores the expand icon. With one member or no map, taps
                // do nothing.
                if (memberList != null && memberList.size() > 1 && mMap != null) {
                    if (!zoomEnabled) {
                        zoomToFit();
                    } else {
                        moveToLocation(currentMember);
                        zoomEnabled = false;
                        btnZoom.setImageResource(R.drawable.ic_map_expand);
                    }
                }
            }
        });
        //config dialog
        configDialog = view.findViewById(R.id.config_dialog);
        // Must run after configDialog is assigned, because checkAccuracy sets its visibility and
        // click listener.
        checkAccuracy();
    }/*onViewCreated*/

    /**
     * Frames every member in memberList, whether or not they share. LatLngBounds.Builder.build
     * fails when nothing was included, and callers only reach this method with a non-empty list.
     */
    private void zoomToFit() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (StatusModel b : memberList) {
            LatLng p = new LatLng(b.getLatitude(), b.getLongitude());
            builder.include(p);
        }
        LatLngBounds bounds = builder.build();
        DisplayMetrics display = getResources().getDisplayMetrics();
        int ht = display.heightPixels;
        int wid = display.widthPixels;

        // Padding is 20% of the shorter screen side. For a 1080×2340 screen, min is 1080, so
        // padding = 216 px around the bounds.
        int padding = (int) (Math.min(wid, ht) * 0.2);

        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        mMap.animateCamera(cu);
        zoomEnabled = true;
        btnZoom.setImageResource(R.drawable.ic_map_minimize);
    }

    /**
     * Each call shows a fresh progress dialog and raises retry. Retries call this method again
     * from inside the callback, so the first attempt sets retry to 1 and a retry sets it to 2,
     * which ends further attempts.
     */
    private void getStatus() {
        progress = builder.processing();
        progress.show();
        retry = retry + 1;
        String auth = profileModel.getAccessToken();
        RestService.getInterface(getActivity()).getMembers(auth, circleModel.getCircleId())
                .enqueue(new Callback<ResponseModel<StatusModel>>() {
                    @Override
                    public void onResponse(Call<ResponseModel<StatusModel>> call, Response<ResponseModel<StatusModel>> response) {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        // body() can be null for unsuccessful responses. The && below reads
                        // isStatus only when isSuccessful is true.
                        ResponseModel<StatusModel> responseModel = response.body();
                        if (response.isSuccessful() && responseModel.isStatus()) {
                            memberList = responseModel.getResponseArray();
                            if (memberList != null && memberList.size() > 0) {
                                // The pager opens on the first member, which stays current until
                                // another page is chosen, whether or not the map is ready.
                                currentMember = memberList.get(0);
                                FragmentActivity context = Dashboard.this.getActivity();
                                // getActivity() is null if the fragment was detached while the
                                // request was in flight. The adapter and markers are then skipped,
                                // but the zoom button is still updated.
                                if (context != null) {
                                    statusAdapter = new StatusAdapter(context, memberList, Dashboard.this);
                                    viewPager.setAdapter(statusAdapter);
                                    // Covers the case where the map became ready before the
                                    // response; otherwise onMapReady draws the markers.
                                    setPosition();
                                }
                                // With a single member there is nothing to fit, so the zoom button
                                // stays hidden and an invite prompt may appear, subject to its own
                                // 30-minute throttle.
                                if (memberList.size() < 2) {
                                    btnZoom.setVisibility(View.GONE);
                                    //invite warning
                                    inviteSomeone();
                                } else {
                                    btnZoom.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // An empty or null list is retried once. After that nothing is
                                // shown to the user.
                                if (retry < 2) {
                                    getStatus();
                                }
                            }
                        } else {
                            if (retry < 2) {
                                getStatus();
                            } else {
                                // Shown only after the second unsuccessful attempt.
                                builder.getMessageDialog("Error", "Unable to process request!").show();
                            }
                        }
                    }


                    @Override
                    public void onFailure(Call<ResponseModel<StatusModel>> call, Throwable t) {
                        // An unknown host is reported at once, without a retry. Any other failure
                        // is retried once before the generic error is shown.
                        progress.dismiss();
                        if (t instanceof UnknownHostException) {
                            builder.getMessageDialog("Network error", "You are not connected to active internet").show();
                        } else if (retry < 2) {
                            getStatus();
                        } else {
                            builder.getMessageDialog("Error", "Unable to process your request!").show();
                        }
                    }
                });

    }/*getstatus*/

    /**
     * Adds a marker for every sharing member. The user's own marker (getSelf) is kept in
     * mLocationMarker so location updates can move it. Each member also gets its list index as its
     * id, which the marker click handler uses to select the matching pager page.
     */
    private void setPosition() {
        // Called from both the member response and onMapReady. Whichever of the two happens second
        // finds both fields set, so the markers are added once in either order.
        if (memberList != null && mMap != null) {
            int position = 0;
            int i = 0;
            StatusModel notifiedMember = null;
            for (StatusModel member : memberList) {
                if (member.getShare()) {
                    if (member.getSelf()) {
                        mLocationMarker = mMap.addMarker(mapUtil.Marker(member, mapMarker));
                        mLocationMarker.setTag(member);
                    } else {
                        Marker staticMarker = mMap.addMarker(mapUtil.Marker(member, mapMarker));
                        staticMarker.setTag(member);
                    }
                }
                // When the screen was opened from a notification, the member whose user id matches
                // is remembered. If several matched, the last one would win.
                if (notifyModel != null && notifyModel.getUserId() == member.getUserId()) {
                    position = i;
                    notifiedMember = member;
                }
                // Ids are assigned after the markers are tagged, but a tag holds the same
                // StatusModel object, so marker clicks still see the index set here.
                member.setId(i++);
            }
            // A notified member takes priority: the camera jumps to them and the pager opens on
            // their card.
            if (notifiedMember != null) {
                moveToLocation(notifiedMember);
                viewPager.setCurrentItem(position);
            } else if (!zoomEnabled && memberList.size() > 0) {
                currentMember = memberList.get(0);
                currentTarget = new LatLng(currentMember.getLatitude(), currentMember.getLongitude());
                zoomToFit();
            } else {
                if (memberList.size() > 0) {
                    currentMember = memberList.get(0);
                    moveToLocation(currentMember);
                }
            }
        }
    }/*map set position*/

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnDashboardListener; otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnDashboardListener) {
            mListener = (OnDashboardListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }/*onAttach*/

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        // The map is set up here, after the activity exists, because the child fragment manager
        // and getMapAsync are used.
        setUpMapIfNeeded();
    }

    private void setUpMapIfNeeded() {
        // The first call adds a SupportMapFragment into mapContainer and asks for the map
        // asynchronously. Later calls, once mMap is set, only clear it.
        if (mMap == null) {
            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction tx = getChildFragmentManager().beginTransaction();
            tx.add(R.id.mapContainer, mapFragment, "map");
            tx.commit();
            mapFragment.getMapAsync(this);
        } else {
            mMap.clear();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (mMap != null) {
            // A target may already exist from a location update or a page selection that happened
            // before the map was ready.
            if (currentTarget != null) {
                mapUtil.setPosition(mMap, currentTarget);
            }
            mapUtil.initMap(mMap, profileModel.getAccessToken());
            mapUtil.initPlaces(mMap, placeList, fenceMarker);
            setPosition();
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Clicks are intercepted only in fit-all mode. The card whose index was stored
                    // as the member id is selected, fit mode is left, and true consumes the click.
                    // Otherwise false leaves the map's default marker behaviour in place.
                    if (zoomEnabled) {
                        StatusModel member = (StatusModel) marker.getTag();
                        if (member != null) {
                            viewPager.setCurrentItem(member.getId());
                            btnZoom.setImageResource(R.drawable.ic_map_expand);
                            zoomEnabled = false;
                            //move to location of own marker
                            if (member.getSelf()) {
                                moveToLocation(member);
                            }
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks for a high-accuracy fix every 600000 ms (10 minutes). The fastest interval is the
        // same, so updates are not delivered more often than that.
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(600000);
        mLocationRequest.setFastestInterval(600000);
        //check permission for tracker, don't request
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without fine or coarse permission the method returns early: no updates, no settings
            // check and no activity-recognition request. mLocationCallback then stays null, so
            // onStop skips removal.
            return;
        }
        mLocationCallback = new LocationCallback(){
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null){
                    return;
                }
                Location location = locationResult.getLastLocation();
                // Only the user's own marker follows the device. Other members' markers keep the
                // positions from the member response.
                currentTarget = new LatLng(location.getLatitude(), location.getLongitude());
                if (mLocationMarker != null) mLocationMarker.setPosition(currentTarget);
                if (memberList != null){
                    // When the user is the only member and their entry still holds 0.0,0.0, the
                    // device fix replaces those coordinates and the camera moves there.
                    if (memberList.size() == 1 && currentMember.getSelf() && currentMember.getLatitude() == 0.0 && currentMember.getLongitude() == 0.0){
                        currentMember.setLatitude(currentTarget.latitude);
                        currentMember.setLongitude(currentTarget.longitude);
                        moveToLocation(currentMember);
                    }
                }
            }
        };
        // A null Looper makes the client deliver callbacks on the calling thread's looper, here
        // the main thread, so UI objects can be touched directly.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);

        LocationAccuracy.setPermissionHighAccuracy(getActivity(), mLocationRequest);

        // From Android 10 onward activity recognition is a runtime permission, so it is requested
        // here if it is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //check app permission activity, request if not granted
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED)
                this.requestPermissions(new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, 10121);
        }
    }

    @Override
    public void onStop(){
        // Pairs with the registration in onStart. A new callback is created on every start, and
        // the one stored in the field is the one removed here.
        if (mFusedLocationClient!= null && mLocationCallback!= null) mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Dismisses a progress dialog left open by a request that is still pending when the
        // fragment is destroyed.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        super.onDestroy();
    }

    private void moveToLocation(StatusModel member) {
        // Jumps instantly through MapUtil. The target is stored even without a map, so onMapReady
        // can apply it later.
        currentTarget = new LatLng(member.getLatitude(), member.getLongitude());
        if (mMap != null) mapUtil.setPosition(mMap, currentTarget);
    }

    private void animateToLocation(StatusModel member) {
        currentTarget = new LatLng(member.getLatitude(), member.getLongitude());
        // Animates over 1000 ms to zoom level 17. The pager uses this method, while marker clicks
        // and the zoom button use the instant jump in moveToLocation.
        if (mMap != null) mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentTarget, 17), 1000, null);
    }

    @Override
    public void onViewHistory(int pos, StatusModel memberModel) {
        FragmentActivity context = this.getActivity();
        Restriction restrict = new Restriction(context, getActivity(), circleModel, profileModel);
        // History opens only when Restriction.CheckExpiry returns true; otherwise nothing happens
        // here.
        if (restrict.CheckExpiry()){
            Fragment container = HistoryContainer.newInstance(profileModel, memberModel, circleModel);
            mListener.onHistoryView(container);
        }
    }

    @Override
    public void onAddMember(int pos, StatusModel memberModel) {
        FragmentActivity context = this.getActivity();
        Restriction restrict = new Restriction(context, getActivity(), circleModel, profileModel);
        // Opens CircleActivity in invite mode under the same expiry check used for history.
        if (restrict.CheckExpiry()){
            Intent circleIntent = new Intent(getActivity(), CircleActivity.class);
            circleIntent.putExtra("type", "invite");
            circleIntent.putExtra("userProfile", profileModel);
            circleIntent.putExtra("circleModel", circleModel);
            startActivity(circleIntent);
        }
    }

    /**
     * Implemented by the host activity, which decides how to show the SOS and history fragments it
     * receives.
     */
    public interface OnDashboardListener {
        void onDashboardInteraction(Fragment fragment);
        void onHistoryView(Fragment fragment);
    }

    private class AddressResultReceiver extends ResultReceiver {
        /**
         * The Handler is created on the main thread in onViewCreated, so results are delivered
         * there.
         */
        AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // memberList is replaced for every result code; only a result code of 0 goes on to
            // updateUIWidgets.
            memberList = resultData.getParcelableArrayList("com.jaldalix.gpstracker.locationaddress.RESULT_DATA_KEY");
            if (resultCode == 0) {
                updateUIWidgets();
            }
        }

    }

    private void updateUIWidgets() {
    }

    /**
     * Checks the device location settings against the request, including BLE. If the user has to
     * resolve something, the system dialog is launched with PERMISSION_HIGH_ACCURACY. Any other
     * status code, and success, lead to no action.
     */
    private void setPermissionHighAccuracy(LocationRequest request) {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(request);
        builder.setNeedBle(true);
        SettingsClient client = LocationServices.getSettingsClient(getActivity());

        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        // access response from task object
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                resolvable.startResolutionForResult(getActivity(), PERMISSION_HIGH_ACCURACY);
                            } catch (IntentSender.SendIntentException | ClassCastException e) {
                                //cannot do anything
                            }
                    }
                }
            }
        });
    }

    /**
     * Gathers the device conditions tracking depends on, shows the config banner unless every one
     * holds, and records them as 1-flags in SensorData. batteryApproved means battery
     * optimisation is ignored for this app, and activityApproved means activity recognition is
     * granted.
     */
    private void checkAccuracy() {
        String packageName = getActivity().getPackageName();
        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        boolean batteryApproved = false;
        boolean activityApproved = false;
        boolean backgroundLocked = false;
        boolean locationApproved = false;
        boolean wifiApproved = false;
        boolean internetApproved = false;
        if (powerManager != null) {
            // Before Android N there is no battery-optimisation check, so battery counts as
            // approved. Background restriction is read only on Android P and later; otherwise it
            // stays false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                batteryApproved = powerManager.isIgnoringBatteryOptimizations(packageName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                    if (manager != null) {
                        backgroundLocked = manager.isBackgroundRestricted();
                    }
                }
            } else
                batteryApproved = true;//excluded
        }
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            // Only the GPS provider is checked. Network-based location alone leaves
            // locationApproved false.
            locationApproved = manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED) {
                activityApproved = true;
            }
        } else {
            activityApproved = true;
        }
        ConnectivityManager connMan = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMan != null){
            // Any active network counts as internet, whether or not it actually reaches the
            // server.
            if (connMan.getActiveNetworkInfo() != null) {
                internetApproved = true;
            }
        }
        WifiManager wifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            wifiApproved = wifi.isWifiEnabled();
        }

        // The banner is hidden only when all six conditions hold, including Wi-Fi being switched
        // on.
        if (batteryApproved && !backgroundLocked && locationApproved && activityApproved && internetApproved && wifiApproved) {
            configDialog.setVisibility(View.GONE);
        } else {
            configDialog.setVisibility(View.VISIBLE);
        }
        configDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), SettingActivity.class);
                i.putExtra("type", "device");
                i.putExtra("userProfile", profileModel);
                i.putExtra("circleModel", circleModel);
                // Opens the device section of the settings screen with RESULT_SETTINGS as the
                // request code.
                startActivityForResult(i, RESULT_SETTINGS);
            }
        });
        SensorData sensorData = new SensorData(getContext());
        SensorModel sensorModel = new SensorModel();
        // Each condition that holds is stored as 1; the others are left at SensorModel's default.
        // Background restriction and the config banner state are not stored.
        sensorModel.setTime(System.currentTimeMillis());
        //check if battery is locked or not
        if (batteryApproved)
            sensorModel.setBattery(1);
        if (locationApproved) sensorModel.setLocation(1);
        if (activityApproved) sensorModel.setAwareness(1);
        if (internetApproved) sensorModel.setInternet(1);
        if (wifiApproved) sensorModel.setWiFi(1);
        //insert all locks states
        sensorData.addSensor(sensorModel);
        // Runs after the new row is added, so the current snapshot is stored before older rows are
        // trimmed.
        sensorData.deleteSensorBacklog();
    }

    /**
     * Shows the invite dialog at most once per 30 minutes. The timestamp is saved before the
     * dialog appears, so dismissing the dialog still counts as shown.
     */
    private void inviteSomeone(){
        //if null force to return
        if (this.getContext() == null) return;
        SessionManager manager = new SessionManager(this.getContext());
        long dateInvited = manager.getInvite();
        long now = System.currentTimeMillis();
        // 1000 × 60 × 30 = 1,800,000 ms, which fits in int before widening to long. With a last
        // invite at time T, the dialog can next appear after T + 1,800,000.
        long period = 1000 * 60 * 30; //minute interval for notification
        if (now > dateInvited + period) {
            manager.setInvite();
            final Dialog dialog = new Dialog(this.getContext());
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.dialog_invite);
            TextView code = dialog.findViewById(R.id.circle_code);
            code.setText(circleModel.getCode());
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Despite its name, this button dismisses the dialog and then opens CircleActivity in
            // invite mode.
            TextView cancel = dialog.findViewById(R.id.dialog_ok);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(v.getContext(), CircleActivity.class);
                    intent.putExtra("userProfile", profileModel);
                    intent.putExtra("circleModel", circleModel);
                    intent.putExtra("type", "invite");
                    startActivity(intent);
                }
            });

            dialog.show();
        }
    }/*invite someone*/
}
