/*
 * Edits one saved place: a form holds its name and address, a seek bar sets its radius, and a map
 * shows a marker and circle at its centre. The centre starts at the place's stored coordinates and
 * moves when the user picks a result in the Places autocomplete screen or pans the map; each move
 * refreshes the address field by reverse geocoding. The save button reads currentTarget and
 * radius, sends an update through RestService, stores the returned place in PlaceData and asks the
 * host to show PlaceList. The marker and circle exist only after onMapReady has found a location
 * permission.
 */
package com.jaldalix.gpstracker.fragments.place;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.Place.Field;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the map-ready callback and as three camera listeners; only the move and idle
 * callbacks do any work.
 */
public class PlaceEdit extends Fragment implements OnMapReadyCallback, 
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraIdleListener{

    /**
     * Argument keys: newInstance writes them and onCreate reads them back, so the two must stay in
     * step.
     */
    private static final String ARG_PARAM1 = "profileModel";
    private static final String ARG_PARAM2 = "circleModel";
    private static final String ARG_PARAM3 = "placeMode";
    private static final String TAG = "PlaceAdd";
    
    private ProfileModel profileModel;
    private CircleModel circleModel;
    private PlaceModel placeModel;

    /**
     * Radius in metres that the save sends; it starts at the stored radius and changes only when a
     * drag on the bar ends.
     */
    private double radius;
    /**
     * Lowest allowed radius in metres; the bar's progress is offset by it, so progress 0 means 100
     * m.
     */
    private int minRadius;

    private EditText txtAddress, txtPlaceName;
    
    /**
     * Matched in onActivityResult to recognise the autocomplete result.
     */
    private int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    private OnPlaceEditListener mListener;
    private SeekBar radiusBar;
    private TextView mMinText, mCurrentText, mMaxText;
    /**
     * Created once by setCircle and afterwards only moved or resized; stays null until the map is
     * ready and location permission is held.
     */
    private Circle mCircle;

    /**
     * Inflated icon view handed to MapUtil when the marker is first built.
     */
    private View mapMarker;
    private Marker marker;
    private MapUtil mapUtil;
    private GoogleMap mMap;
    /**
     * Centre of the place, taken first from the stored coordinates, then from an autocomplete pick
     * or from the camera target while panning; the save sends it.
     */
    private LatLng currentTarget;

    private ProgressDialog progress;
    private DialogBuilder builder;

    /**
     * Stays 0 unless the user's unit preference is "1"; a value above 0 labels distances in
     * kilometres, otherwise in miles.
     */
    private int unitType;
    
    public PlaceEdit() {
        // Required empty public constructor
    }

    /**
     * All three models are parcelled into the arguments, so they are restored along with the
     * fragment.
     */
    public static PlaceEdit newInstance(ProfileModel profileModel, CircleModel circleModel, PlaceModel placeModel) {
        PlaceEdit fragment = new PlaceEdit();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, profileModel);
        args.putParcelable(ARG_PARAM2, circleModel);
        args.putParcelable(ARG_PARAM3, placeModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.profileModel = getArguments().getParcelable(ARG_PARAM1);
            this.circleModel = getArguments().getParcelable(ARG_PARAM2);
            this.placeModel = getArguments().getParcelable(ARG_PARAM3);
            // placeModel must be present whenever arguments exist, since its coordinates seed
            // currentTarget here and its name, radius and id are used later.
            this.currentTarget = new LatLng(placeModel.getLatitude(), placeModel.getLongitude());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_place_edit, container, false);
        builder = new DialogBuilder(getActivity());
        txtAddress = view.findViewById(R.id.txtAddress);
        txtPlaceName = view.findViewById(R.id.txtPlaceName);
        radiusBar = view.findViewById(R.id.raidusBar);
        mMinText = view.findViewById(R.id.minValue);
        mMaxText = view.findViewById(R.id.maxValue);
        mCurrentText = view.findViewById(R.id.curentValue);
        // Inflated without a parent because it only serves as the marker's icon and is never added
        // to this layout.
        mapMarker = inflater.inflate(R.layout.view_map_icon, null);
        // The toolbar belongs to the host activity, so this fragment sets the title each time its
        // view is created.
        TextView toolbarTitle = getActivity().findViewById(R.id.toolbar_title);
        toolbarTitle.setText(String.format(getString(R.string.edit_place), placeModel.getName()));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mapUtil = new MapUtil(getActivity());
        final InputControl inputControl = new InputControl();
        // InputControl marks both fields as required, but the save handler still checks for empty
        // text on its own.
        inputControl.RequiredTitle(txtPlaceName);
        inputControl.Required(txtAddress);

        PreferData prefer = new PreferData(getActivity());
        // The unit preference is stored per access token.
        String unit = prefer.getUnit(profileModel.getAccessToken());
        if (unit.equalsIgnoreCase("1")) {
            unitType = 1;
        }

        minRadius = 100;
        radius = placeModel.getRadius();
        // The bar's maximum depends on the unit: 3000 for kilometres, 3219 for miles.
        if(unitType > 0) {
            radiusBar.setMax(3000);
        } else {
            radiusBar.setMax(3219);
        }

        // The bar holds the radius less minRadius, which the drag handler adds back.
        radiusBar.setProgress((int) placeModel.getRadius() - minRadius);

        mMinText.setText(String.format("%d m", minRadius));

        String progressText;

        // Initial label: a radius above 500 m is shown in km or mi according to unitType; any
        // smaller radius is shown in whole metres, for example 300.
        if(placeModel.getRadius() > 500) {
            if(unitType > 0) {
                double convert = Measurement.convertLength(placeModel.getRadius(), Units.METRE, Units.KILOMETRE);
                progressText = String.format( getContext().getString(R.string.place_range_km), convert);
            } else {
                double convert = Measurement.convertLength(placeModel.getRadius(), Units.METRE, Units.MILE);
                progressText = String.format( getContext().getString(R.string.place_range_mi), convert);
            }
        } else {
            progressText = String.format( getContext().getString(R.string.place_range_progress), (int) placeModel.getRadius());
        }

        mCurrentText.setText(progressText);

        
        // The max label converts the bar's maximum and casts it to int, which drops any fractional
        // part.
        if(unitType > 0) {
            int maxText = (int) Measurement.convertLength(radiusBar.getMax(), Units.METRE, Units.KILOMETRE);

            mMaxText.setText(String.format("%s km", maxText));
        } else {
            int maxText = (int) Measurement.convertLength(radiusBar.getMax(), Units.METRE, Units.MILE);

            mMaxText.setText(String.format("%s mi", maxText));
        }

        radiusBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the last progress value reported; onStopTrackingTouch overwrites it with the
            // bar's value plus minRadius before using it.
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
                 // Runs once per drag on release, so the label, radius, circle and camera change
                 // only when the finger lifts. Example: raw 400 becomes 500 m. The raw value is
                 // read from the bar, as a touch without a move reports no progress change.
                 progressChangedValue = seekBar.getProgress() + minRadius;
                 String progressText;

                 // Drag label: from 500 m upward it shows km or mi according to unitType, and
                 // below 500 m it shows whole metres.
                 if(progressChangedValue >= 500) {
                     if(unitType > 0) {
                         double convert = Measurement.convertLength(progressChangedValue, Units.METRE, Units.KILOMETRE);
                         progressText = String.format( getContext().getString(R.string.place_range_km), convert);
                         mCurrentText.setText(progressText);
                     } else {
                         double convert = Measurement.convertLength(progressChangedValue, Units.METRE, Units.MILE);
                         progressText = String.format( getContext().getString(R.string.place_range_mi), convert);
                         mCurrentText.setText(progressText);
                     }
                 } else {
                     progressText = String.format( getContext().getString(R.string.place_range_progress), progressChangedValue);
                     mCurrentText.setText(progressText);
                 }

                // The save reads this field, so the dragged value is kept even when the map shows
                // nothing.
                radius = progressChangedValue;
                // mCircle is set only in onMapReady with location permission; before the map is
                // ready, or after permission was refused, only the radius is kept for the save.
                if (mCircle != null) {
                    // The drawn circle uses getRadius's scaled size and the camera zooms by
                    // getExtent; both are computed from the same metre value.
                    mCircle.setRadius(getRadius(progressChangedValue));
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentTarget, getExtent(progressChangedValue)));
                }
            }
        });
       
        // A tap and gaining focus both open autocomplete: the first tap on an unfocused field only
        // gives it focus, so the focus listener covers that case and the click covers later taps.
        txtAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPlaceAutocompleteActivityIntent();
            }
        });

        txtAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    callPlaceAutocompleteActivityIntent();
                }
            }
        });

        txtPlaceName.setText(placeModel.getName());

        // Putting focus on the name field keeps it off the address field, whose focus listener
        // would otherwise open autocomplete.
        txtPlaceName.requestFocus();

        // The activity's shared save button is rebound here, replacing whatever handler the
        // previous screen set on it.
        Button btnSave = getActivity().findViewById(R.id.btnSave);
        btnSave.setText(R.string.button_save);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is checked before the address, so each click marks at most one empty
                // field with an error.
                if(TextUtils.isEmpty(txtPlaceName.getText())) {
                    inputControl.setError(txtPlaceName);
                } else if(TextUtils.isEmpty(txtAddress.getText())) {
                    inputControl.setError(txtAddress);
                } else {
                    // The progress dialog is dismissed in both callbacks.
                    progress = builder.processing();
                    progress.show();

                    // The update keeps the place's id and type from placeModel, takes the name
                    // from the form, and takes the centre and radius from currentTarget and
                    // radius.
                    PlaceModel place = new PlaceModel(
                            placeModel.getPlaceId(),
                            placeModel.getType(),
                            txtPlaceName.getText().toString(),
                            circleModel.getCircleId(), 
                            currentTarget.longitude,
                            currentTarget.latitude,
                            radius,
                            true,
                            profileModel.getAccessToken()
                    );
                    
                    // Replacing placeModel means a second save starts from these values.
                    placeModel = place;

                    // Retrofit on Android delivers these callbacks on the main thread, so they can
                    // touch views directly.
                    Call<ResponseModel<PlaceModel>> call = RestService.getInterface(getActivity()).placeUpdate(placeModel);
                    call.enqueue(new Callback<ResponseModel<PlaceModel>>() {
                        @Override
                        public void onResponse(@NonNull Call<ResponseModel<PlaceModel>> call, @NonNull Response<ResponseModel<PlaceModel>> response) {
                            progress.dismiss();
                            // mListener is null once the fragment is detached; a late response
                            // after leaving only stores the place, through the button's context.
                            ResponseModel<PlaceModel> responseModel = response.body();
                            // A body is null on an HTTP error status, shown as the failure error.
                            if(responseModel != null && responseModel.isStatus()) {
                                PlaceModel placeModel = responseModel.getResponse();
                                PlaceData placeData = new PlaceData(v.getContext());
                                placeData.updatePlace(placeModel);
                                if (mListener == null) {
                                    return;
                                }
                                // On success the host receives a fresh PlaceList for the same
                                // profile and circle.
                                PlaceList placeList = PlaceList.newInstance(profileModel, circleModel);
                                mListener.onPlaceEdit(placeList);
                            } else if (mListener != null) {
                                // A response whose status is false shows the server's own message.
                                builder.getMessageDialog("Error", responseModel == null ? "Error in processing your request!" : responseModel.getMessage()).show();
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<ResponseModel<PlaceModel>> call, @NonNull Throwable t) {
                            progress.dismiss();
                            // Network and conversion failures both show the same generic error.
                            builder.getMessageDialog("Error", "Error in processing your request!").show();
                        }
                    });
                }
            }
        });

        // The map is a child fragment of this layout; getMapAsync calls onMapReady once the map is
        // usable.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnPlaceEditListener, otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnPlaceEditListener) {
            mListener = (OnPlaceEditListener) context;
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
     * Opens the full-screen Places autocomplete, limited to the device locale's country, and asks
     * for the id, name, address and coordinates that onActivityResult reads.
     */
    private void callPlaceAutocompleteActivityIntent() {
        String countryCode = getContext().getResources().getConfiguration().locale.getCountry();
        List<Place.Field> fields = Arrays.asList(Field.ID, Field.NAME, Field.ADDRESS, Field.LAT_LNG);
        Intent intent = new Autocomplete.IntentBuilder(
                        AutocompleteActivityMode.FULLSCREEN, fields).setCountry(countryCode)
                .build(getActivity());
        startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only a RESULT_OK pick moves the place; an error is only logged and a cancel is ignored.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                Log.i(TAG, "Place:" + place.toString());
                // The chosen name and address fill the field first, but the reverse geocode inside
                // setInitialLocation then overwrites it with that lookup's text.
                txtAddress.setText(String.format("%s %s", place.getName(), place.getAddress()));
                // Moving focus back to the name field lets a later focus on the address field open
                // autocomplete again.
                txtPlaceName.requestFocus();
                currentTarget = place.getLatLng();
                // setInitialLocation uses mMap, so it depends on onMapReady having already run.
                setInitialLocation(currentTarget);
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.i(TAG, status.getStatusMessage()); }
        }
    }

    /**
     * Camera zoom is 17 minus the radius converted to kilometres, so larger radii zoom further
     * out; for example 2000 m gives 15 and 100 m gives 16.9.
     */
    private float getExtent(int radius) {
        return 17f - (float) Measurement.convertLength(radius, Units.METRE, Units.KILOMETRE);
    }

    /**
     * Size given to the drawn circle: the radius in kilometres times 250, with a floor of 35. For
     * example, 100 m gives 25, which is raised to 35, and 1000 m gives 250.
     */
    private float getRadius(int radius) {
        float fRadius = (float) (Measurement.convertLength(radius, Units.METRE, Units.KILOMETRE) * 50 * 5);
        return fRadius <= 35 ? 35 : fRadius;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mMap = googleMap;
        // Without either location permission the method returns before the location layer, camera
        // listeners, marker and circle are set up, so panning does nothing and the bar handler
        // skips the map.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        this.mMap.setMyLocationEnabled(true);
        this.mMap.setOnCameraMoveStartedListener(this);
        this.mMap.setOnCameraIdleListener(this);
        this.mMap.setOnCameraMoveListener(this);
        
        // Centres the camera on the stored coordinates, builds the marker and circle, and fills
        // the address field.
        setInitialLocation(currentTarget);
    }

    private void setInitialLocation(LatLng location) {
        currentTarget = location;
        // Always zooms to 17 whatever the radius; only a bar drag applies getExtent.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentTarget, 17f));
        setMarker();
        setCircle();
        getAddress(currentTarget);
    }

    /**
     * Runs on every camera move and keeps the marker and circle on the camera's centre; the
     * address is refreshed only when the camera goes idle.
     */
    private void onPanMap() {
        currentTarget = mMap.getCameraPosition().target;
        setMarker();
        setCircle();
    }

    private void getAddress(LatLng location) {
        ReverseGeocode reverseGeocode = new ReverseGeocode(getActivity());
        // The lookup result replaces the field's text, including any typed or autocomplete value.
        String address = reverseGeocode.Address(location);
        txtAddress.setText(address);
    }
    
    private void setMarker() {
        // The marker is built once, titled with the place's name, and afterwards only moved.
        if (marker != null) {
            marker.setPosition(currentTarget);
        } else {
            MarkerOptions markerOptions = 
                    mapUtil.PlaceMarker(placeModel.getName(), "", currentTarget, mapMarker);
            marker = mMap.addMarker(markerOptions);
        }
    }

    private void setCircle() {
        // MapUtil builds the circle once around the centre; later calls only move it, and its size
        // changes only in the bar handler.
        if(mCircle != null) {
            mCircle.setCenter(currentTarget);
        } else {
            mCircle = mapUtil.FenceRadius(mMap, currentTarget);
        }
    }

    @Override
    public void onCameraMove() {
        onPanMap();
    }

    /**
     * Left empty; the move and idle callbacks do the work.
     */
    @Override
    public void onCameraMoveStarted(int i) {
        
    }

    @Override
    public void onCameraIdle() {
        // Reverse geocoding only when the camera stops limits the lookup to once per pan instead
        // of once per move event.
        getAddress(currentTarget);
    }

    /**
     * Implemented by the host activity, which receives the fragment to show after a successful
     * save.
     */
    public interface OnPlaceEditListener {
        void onPlaceEdit(Fragment place);
    }
}
