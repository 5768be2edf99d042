/*
 * A Fragment where the user creates a place with a radius for a circle and saves it to the server.
 * The centre comes from the last known location, from the place-autocomplete picker, or from the
 * camera centre while the map is panned. currentTarget is the shared state that the marker, the
 * circle, reverse geocoding and the save all read. A location that arrives before onMapReady waits
 * in currentTarget until the map exists. Saving posts a PlaceModel, stores the returned place
 * locally as owned, and asks the host through OnPlaceAddListener to show PlaceList.
 */
package com.jaldalix.gpstracker.fragments.place;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.data.PlaceData;
import com.jaldalix.gpstracker.data.PreferData;
import com.jaldalix.gpstracker.helpers.MapUtil;
import com.jaldalix.gpstracker.helpers.ReverseGeocode;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.PlaceModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.utils.DialogBuilder;
import com.jaldalix.gpstracker.utils.InputControl;
import com.jaldalix.gpstracker.utils.Measurement;
import com.jaldalix.gpstracker.utils.Units;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlaceAdd extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener {
    /**
     * Bundle keys under which newInstance stores the models and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "profileModel";
    private static final String ARG_PARAM2 = "circleModel";

    private static final String TAG = "PlaceAdd";
    /**
     * Request code for the picker; onActivityResult acts only on results that carry it.
     */
    private int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    private ProfileModel profileModel;
    private CircleModel circleModel;

    private EditText txtAddress, txtPlaceName;
    private TextView mMinText, mCurrentText, mMaxText;
    private MapUtil mapUtil;
    private DialogBuilder builder;
    private ProgressDialog progress;

    private OnPlaceAddListener mListener;

    private SeekBar radiusBar;
    private GoogleMap mMap;
    /**
     * Centre of the new place, sent as longitude and latitude on save; it stays null until a
     * location fix, a picker result or a map pan supplies one.
     */
    private LatLng currentTarget;
    private LocationCallback mLocationCallback;
    /**
     * Inflated once and passed to mapUtil.PlaceMarker when the marker is first created.
     */
    private View fenceMarker;
    /**
     * Marker and circle are created on the first location and only moved after that. mCircle being
     * non-null is how the radius listener knows the map already has a location.
     */
    private Marker marker;
    private Circle mCircle;
    /**
     * minRadius is the metre offset added to the seek bar progress. unitType becomes 1 for
     * kilometres and stays 0, meaning miles, for any other stored unit setting.
     */
    private int minRadius, unitType;
    /**
     * Radius in metres that is sent with the save; it is updated each time the seek bar is
     * released.
     */
    private double radius;

    public PlaceAdd() {
    }

    public static PlaceAdd newInstance(ProfileModel profileModel, CircleModel circleModel) {
        PlaceAdd fragment = new PlaceAdd();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, profileModel);
        args.putParcelable(ARG_PARAM2, circleModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            profileModel = getArguments().getParcelable(ARG_PARAM1);
            circleModel = getArguments().getParcelable(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_place_add, container, false);
        builder = new DialogBuilder(getActivity());
        txtAddress = view.findViewById(R.id.txtAddress);
        txtPlaceName = view.findViewById(R.id.txtPlaceName);
        radiusBar = view.findViewById(R.id.raidusBar);

        mMinText = view.findViewById(R.id.minValue);
        mMaxText = view.findViewById(R.id.maxValue);
        mCurrentText = view.findViewById(R.id.curentValue);

        fenceMarker = inflater.inflate(R.layout.view_map_icon, null);
        ((TextView) getActivity().findViewById(R.id.toolbar_title)).setText(R.string.add_place);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        mapUtil = new MapUtil(getActivity());

        final InputControl inputControl = new InputControl();
        inputControl.RequiredTitle(txtPlaceName);
        inputControl.Required(txtAddress);

        PreferData preferData = new PreferData(getActivity());
        // Only a stored value of 1 selects kilometres, and the preference is looked up per access
        // token.
        if (preferData.getUnit(profileModel.getAccessToken()).equalsIgnoreCase("1")) {
            unitType = 1;
        }

        minRadius = 100;
        radius = 0.3 * minRadius * 10; //300 m initial radius
        if (unitType > 0) { //kilometer
            radiusBar.setMax(3000);
        } else {
            radiusBar.setMax(3219);
        }
        // Starting progress 200 plus the 100 m offset equals the initial 300 m radius, so the bar
        // and the saved value agree before any touch.
        radiusBar.setProgress(200);

        mMinText.setText(String.format("%d m", minRadius));
        mCurrentText.setText(R.string.place_zone_radius);
        // The end label shows the bar maximum converted to the chosen unit and truncated to a
        // whole number; the 100 m offset is not added here.
        if (unitType > 0) {
            int km = (int) Measurement.convertLength(radiusBar.getMax(), Units.METRE, Units.KILOMETRE);
            mMaxText.setText(String.format("%s km", km));
        } else {
            int miles = (int) Measurement.convertLength(radiusBar.getMax(), Units.METRE, Units.MILE);
            mMaxText.setText(String.format("%s mi", miles));
        }

        radiusBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Last progress the bar reported; onStopTrackingTouch overwrites it with the offset
            // radius in metres.
            int progressChangedValue = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressChangedValue = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is an offset, so the real radius runs from 100 m up to max + 100 m. For
                // example, progress 400 gives 500 m, which switches the label to km or mi. It is
                // read from the bar, as a touch without a move reports no progress change.
                progressChangedValue = seekBar.getProgress() + minRadius;
                if (progressChangedValue >= 500) {
                    if (unitType > 0) {
                        double km = Measurement.convertLength(progressChangedValue, Units.METRE, Units.KILOMETRE);
                        mCurrentText.setText(String.format(getContext().getString(R.string.place_range_km), km));
                    } else {
                        double mi = Measurement.convertLength(progressChangedValue, Units.METRE, Units.MILE);
                        mCurrentText.setText(String.format(getContext().getString(R.string.place_range_mi), mi));
                    }
                } else {
                    mCurrentText.setText(String.format(getContext().getString(R.string.place_range_progress), progressChangedValue));
                }
                // The saved radius stays in metres, while the map circle is drawn with the scaled
                // value from getRadius at the zoom from getExtent.
                radius = progressChangedValue;

                // The map circle exists only once a location has been set on the map; until then
                // the radius is only kept for it and for the save.
                if (mCircle != null) {
                    mCircle.setRadius(getRadius(progressChangedValue));
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentTarget, getExtent(progressChangedValue)));
                }
            }
        });

        // The picker opens both on a click and when the field gains focus, so reaching the field
        // without a tap also opens it.
        txtAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPlaceAutocompleteActivityIntent();
            }
        });

        txtAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    callPlaceAutocompleteActivityIntent();
                }
            }
        });

        // Putting focus on the name field keeps it off the address field, whose focus listener
        // would open the picker.
        txtPlaceName.requestFocus();
        // The save button belongs to the host activity's layout; this fragment relabels it, shows
        // it and gives it this handler.
        Button btnSave = getActivity().findViewById(R.id.btnSave);
        btnSave.setText(R.string.button_save);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(txtPlaceName.getText())) {
                    inputControl.setError(txtPlaceName);
                    return;
                }
                // A typed address with no location picked or found gives no centre to save.
                if (TextUtils.isEmpty(txtAddress.getText()) || currentTarget == null) {
                    inputControl.setError(txtAddress);
                    return;
                }
                progress = builder.processing();
                progress.show();
                // new places are sent with id 0, a blank server id and visible
                PlaceModel placeModel = new PlaceModel(0, "", txtPlaceName.getText().toString(),
                        circleModel.getCircleId(), currentTarget.longitude, currentTarget.latitude, radius, true,
                        profileModel.getAccessToken());

                Call<ResponseModel<PlaceModel>> call = RestService.getInterface(getActivity()).placeAdd(placeModel);
                call.enqueue(new Callback<ResponseModel<PlaceModel>>() {
                    @Override
                    public void onResponse(Call<ResponseModel<PlaceModel>> call, Response<ResponseModel<PlaceModel>> response) {
                        // The dialog is dismissed first on every response, whether or not the
                        // fragment is still attached.
                        progress.dismiss();
                        ResponseModel<PlaceModel> responseModel = response.body();
                        // Only a body with status true counts as success. The place the server
                        // returns, not the one sent, is marked as owned and stored.
                        if (responseModel != null && responseModel.isStatus()) {
                            //store the new place locally
                            PlaceModel model = responseModel.getResponse();
                            model.setOwner(true);
                            // Through the button's context, so the place is kept after the
                            // screen is gone; then nothing is left to hand on.
                            PlaceData data = new PlaceData(v.getContext());
                            data.addPlace(model);
                            if (mListener == null) {
                                return;
                            }

                            PlaceList fragment = PlaceList.newInstance(profileModel, circleModel);
                            mListener.onPlaceAdded(fragment);
                        } else if (mListener != null) {
                            // A null body, for example from an HTTP error status, falls back to
                            // the generic message.
                            builder.getMessageDialog("Error", responseModel == null ? "Error in processing your request!" : responseModel.getMessage()).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseModel<PlaceModel>> call, Throwable t) {
                        progress.dismiss();
                        builder.getMessageDialog("Error", "Error in processing your request!").show();
                    }
                });
            }
        });

        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        // Without either location permission, the rest of this method is skipped.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // getLastLocation can deliver null when no fix is cached. In that case the
                        // map waits for the picker or panning. A fix that comes before the map is
                        // kept in currentTarget for onMapReady.
                        if (location != null) {
                            currentTarget = new LatLng(location.getLatitude(), location.getLongitude());
                            if (mMap != null) setInitialLocation(currentTarget);
                        }
                    }
                });


        // The map is a child fragment inside this layout, so it is found through the child
        // fragment manager, and onMapReady is called once it is ready.
        FragmentManager fm = getChildFragmentManager();
        SupportMapFragment mFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
        mFragment.getMapAsync(this);
    }


    private void callPlaceAutocompleteActivityIntent() {
        // Suggestions are limited to the country of the device's current locale. LAT_LNG must be
        // among the requested fields for getLatLng to return a value in onActivityResult.
        String locale = getContext().getResources().getConfiguration().locale.getCountry();
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).setCountry(locale).build(getActivity());
        startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            // Only OK and error results are handled; a cancelled picker leaves the fields and the
            // target as they were.
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                Log.i(TAG, "Place:" + place.toString());
                txtAddress.setText(String.format("%s %s", place.getName(), place.getAddress()));
                txtPlaceName.requestFocus();
                currentTarget = place.getLatLng();
                // setInitialLocation reverse-geocodes the target and writes that address into the
                // same field, replacing the name and address set just above.
                setInitialLocation(currentTarget);

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.i(TAG, status.getStatusMessage());
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnPlaceAddListener) {
            mListener = (OnPlaceAddListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The zoom level is 17 minus the radius converted to kilometres, so the camera zooms out as
     * the radius grows; for example, a conversion result of 2 gives zoom 15.
     */
    private float getExtent(int radius) {
        return 17 - (float) (Measurement.convertLength(radius, Units.METRE, Units.KILOMETRE));
    }

    /**
     * The circle radius is the kilometre conversion times 250, never below 35. For example, a
     * conversion result of 0.1 gives 25, which is raised to 35, while a result of 1 gives 250.
     */
    private float getRadius(int radius) {
        float setRadius = (float) (Measurement.convertLength(radius, Units.METRE, Units.KILOMETRE) * 50 * 5);
        if (setRadius <= 35) {
            setRadius = 35;
        }
        return setRadius;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mMap is stored before the permission check, so a later picker result can still position
        // the map. Without permission, the my-location layer and the camera listeners are not set
        // up, so panning does not move the marker.
        mMap = googleMap;
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);
        mMap.setOnCameraMoveStartedListener(this);
        mMap.setOnCameraIdleListener(this);
        mMap.setOnCameraMoveListener(this);
        // A location fix that arrived before the map was ready is applied now.
        if (currentTarget != null) setInitialLocation(currentTarget);
    }

    /**
     * Needs mMap set. Centres the camera at zoom 17, places or moves the marker and the circle,
     * and fills the address field.
     */
    private void setInitialLocation(LatLng target) {
        currentTarget = target;
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentTarget, 17));
        setMarker();
        setCircle();
        getAddress(currentTarget);
    }

    /**
     * Runs on every camera move, so the marker and circle follow the screen centre, which becomes
     * the saved centre. The address lookup waits until the camera goes idle instead of running on
     * each move.
     */
    private void onPanMap() {
        currentTarget = mMap.getCameraPosition().target;
        setMarker();
        setCircle();
    }

    /**
     * Replaces the address field with ReverseGeocode's result for the point.
     */
    private void getAddress(LatLng latLng) {
        ReverseGeocode reverseGeocode = new ReverseGeocode(getActivity());
        String address = reverseGeocode.Address(latLng);
        txtAddress.setText(address);
    }

    /**
     * Adds the marker on the first call and only moves it afterwards, so at most one marker
     * exists.
     */
    private void setMarker() {
        if (marker != null) {
            marker.setPosition(currentTarget);
        } else {
            MarkerOptions options = mapUtil.PlaceMarker(getString(R.string.add_place), "", new LatLng(currentTarget.latitude, currentTarget.longitude), fenceMarker);
            marker = mMap.addMarker(options);
        }
    }

    /**
     * Adds the circle on the first call and only moves its centre afterwards; its radius changes
     * only in the seek bar listener.
     */
    private void setCircle() {
        if (mCircle != null) {
            mCircle.setCenter(currentTarget);
        } else {
            mCircle = mapUtil.FenceRadius(mMap, currentTarget);
        }
    }

    /**
     * Required by the listener interface; the start of a move needs no action.
     */
    @Override
    public void onCameraMoveStarted(int i) {

    }

    @Override
    public void onCameraMove() {
        onPanMap();
    }

    @Override
    public void onCameraIdle() {
        getAddress(currentTarget);
    }

    /**
     * Implemented by the host activity and checked in onAttach; it receives the PlaceList fragment
     * to show after a place is saved.
     */
    public interface OnPlaceAddListener {
        void onPlaceAdded(Fragment fragment);
    }
}
