/*
 * Shows one saved place of a circle: a map centred on the place with a marker and fence circle,
 * and a list of the fence's members loaded from the server. newInstance packs the three models
 * into the arguments and onCreate unpacks them. onViewCreated starts the map load and the member
 * request and wires the Edit and Delete buttons. Navigation goes through the hosting activity via
 * OnPlaceDetailListener. Member switch toggles come back through onCheckedClick, which sends the
 * change to the server. The shared builder and progress fields back the dialogs of every request.
 */
package com.jaldalix.gpstracker.fragments.place;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.adapters.GeofenceAdapter;
import com.jaldalix.gpstracker.data.PlaceData;
import com.jaldalix.gpstracker.helpers.MapUtil;
import com.jaldalix.gpstracker.interfaces.OnFenceSwitchClick;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.GeoMemberModel;
import com.jaldalix.gpstracker.models.PlaceModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.utils.DialogBuilder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlaceDetail extends Fragment implements OnMapReadyCallback, OnFenceSwitchClick {
    private final String TAG="LocLite";
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "profileModel";
    private static final String ARG_PARAM2 = "circleModel";
    private static final String ARG_PARAM3 = "placeMode";

    private ProfileModel profileModel;
    private CircleModel circleModel;
    private PlaceModel placeModel;
    /**
     * Position used for the camera, marker and fence circle; set from the place's coordinates in
     * onCreate and passed through setInitialLocation once the map is ready.
     */
    private LatLng currentTarget;
    /**
     * The hosting activity while attached, null after onDetach; callbacks that navigate or list
     * members check it first.
     */
    private OnPlaceDetailListener mListener;
    private DialogBuilder builder;
    /**
     * Replaced by a new dialog on each delete click; onCheckedClick shows whichever dialog the
     * field holds at that moment.
     */
    private ProgressDialog progress;

    private ListView listView;
    private GeofenceAdapter adapter;

    private GoogleMap mMap;

    private MapUtil mapUtil;
    /**
     * Inflated view that MapUtil.PlaceMarker turns into the marker icon.
     */
    private View mapMarker;
    /**
     * Marker and circle are created on the first setMarker and setCircle calls and only moved on
     * later calls.
     */
    private Marker marker;
    private Circle mCircle;
    private int initLoad;

    public PlaceDetail() {}

    /**
     * Models travel as Parcelable arguments, so the fragment can be rebuilt from its arguments
     * alone.
     */
    public static PlaceDetail newInstance(ProfileModel profileModel, CircleModel circleModel, PlaceModel placeModel) {
        PlaceDetail fragment = new PlaceDetail ();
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
            profileModel = getArguments().getParcelable(ARG_PARAM1);
            circleModel = getArguments().getParcelable(ARG_PARAM2);
            placeModel = getArguments().getParcelable(ARG_PARAM3);

            // currentTarget is only set when arguments exist; onMapReady relies on it.
            currentTarget = new LatLng(placeModel.getLatitude(),placeModel.getLongitude());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate ( R.layout.fragment_place_detail, container, false );
        // Inflated with no parent because it is handed to MapUtil for the marker rather than added
        // to this fragment's layout.
        mapMarker = inflater.inflate ( R.layout.view_map_icon, null );
        // Created here because every request callback and click handler below uses it for dialogs,
        // so it must exist before onViewCreated runs.
        builder = new DialogBuilder(getActivity());

        listView = view.findViewById ( R.id.list );

        ((TextView) getActivity().findViewById(R.id.toolbar_title)).setText(placeModel.getName());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mapUtil = new MapUtil(getActivity());

        // The map is a child fragment of this layout; getMapAsync calls onMapReady later, and that
        // call places the camera, marker and circle.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager ()
                .findFragmentById ( R.id.map );
        mapFragment.getMapAsync (this);

        // The dialog stays up until the member request returns, whether it succeeds or fails.
        progress = builder.processing();
        progress.show();

        // Asks for the members of this place's fence within the current circle, authorised by the
        // profile's access token.
        RestService.getInterface(getActivity()) .fenceMembers(
            profileModel.getAccessToken(),
            placeModel.getPlaceId(),
            circleModel.getCircleId())
            .enqueue(new Callback<ResponseModel<GeoMemberModel>>() {
                @Override
                public void onResponse(@NonNull Call<ResponseModel<GeoMemberModel>> call, @NonNull Response<ResponseModel<GeoMemberModel>> response) {
                    progress.dismiss();
                    // After the fragment is detached there is no activity left to list members in.
                    if (mListener == null) {
                        return;
                    }
                    ResponseModel<GeoMemberModel> resp = response.body();
                    // An unsuccessful HTTP status gives a null body, shown as the failure error.
                    if(resp != null && resp.isStatus()) {
                        List<GeoMemberModel> arrayList = resp.getResponseArray();
                        // Passing this fragment as the OnFenceSwitchClick makes each member switch
                        // in the list call onCheckedClick.
                        adapter = new GeofenceAdapter(getActivity(), arrayList, PlaceDetail.this);
                        listView.setAdapter(adapter);
                    } else {
                        builder.getMessageDialog("Error", resp == null ? "Unable to process your request!" : resp.getMessage()).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseModel<GeoMemberModel>> call, @NonNull Throwable ex) {
                    progress.dismiss();
                    builder.getMessageDialog("Error", "Unable to process your request!").show();
                }
            });

        // btnSave belongs to the activity's toolbar, not this layout; each time the view is
        // created it is relabelled as Edit and its click handler replaced.
        Button btnEdit = getActivity().findViewById ( R.id.btnSave );
        btnEdit.setText ( R.string.button_edit_text );
        btnEdit.setVisibility ( View.VISIBLE );
        btnEdit.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                // The edit screen gets the same three models, and the activity decides how to show
                // it through onPlaceDetail.
                PlaceEdit placeEdit = PlaceEdit.newInstance(profileModel,circleModel,placeModel);
                mListener.onPlaceDetail(placeEdit);
            }
        } );

        Button delete = view.findViewById ( R.id.btn_delete );
        delete.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                // The remove request carries the access token inside the place model itself, so it
                // is stamped on before sending.
                placeModel.setToken(profileModel.getAccessToken());
                progress = builder.processing();
                progress.show();
                RestService.getInterface(getActivity()).placeRemove(placeModel)
                    .enqueue(new Callback<ResponseModel<Boolean>>() {
                        @Override
                        public void onResponse(@NonNull Call<ResponseModel<Boolean>> call, @NonNull Response<ResponseModel<Boolean>> response) {
                            progress.dismiss();
                            // mListener is cleared in onDetach; a response arriving after detach
                            // only deletes the place, through the button's context.
                            ResponseModel<Boolean> resp = response.body();
                            // Both the call status and the Boolean payload must be true before
                            // anything is removed locally; an HTTP error status gives no body.
                            if(resp != null && resp.isStatus() && resp.getResponse()) {
                                // The local row is removed only after the server confirms. The
                                // clicked view's context is used instead of the activity, so this
                                // still works after detach.
                                PlaceData db = new PlaceData(view.getContext());
                                db.deletePlace(placeModel.getPlaceId());
                                if (mListener == null) {
                                    return;
                                }

                                // After deletion the activity is given a fresh list of the
                                // circle's places to show in place of this detail.
                                PlaceList placeList = PlaceList.newInstance(profileModel, circleModel);
                                mListener.onPlaceDelete(placeList);
                            } else if (mListener != null) {
                                builder.getMessageDialog("Error",resp == null ? "Error in processing your request!" : resp.getMessage()).show();
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<ResponseModel<Boolean>> call, @NonNull Throwable ex) {
                            progress.dismiss();
                            builder.getMessageDialog("Error","Error in processing your request!").show();
                        }
                    });
            }
        } );
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing fast here means mListener is never null while the fragment is attached.
        if (context instanceof OnPlaceDetailListener) {
            mListener = (OnPlaceDetailListener) context;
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

    public interface OnPlaceDetailListener {
        void onPlaceDetail(Fragment frag);
        void onPlaceDelete(Fragment frag);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // currentTarget was already set in onCreate, so this only recentres on the same point and
        // draws the overlays.
        setInitialLocation ( currentTarget );
    }

    private void setInitialLocation(LatLng start) {
        currentTarget = start;
        // Zoom level 17 frames the place at street scale so the fence circle is visible around the
        // marker.
        mMap.moveCamera ( CameraUpdateFactory.newLatLngZoom ( currentTarget, 17 ) );
        setMarker ();
        // The marker and circle are drawn after the camera move and both use the updated
        // currentTarget.
        setCircle ();
    }

    private void setMarker() {
        if (marker != null) {
            marker.setPosition ( currentTarget );
        } else {
            // The marker is titled with the place's name and drawn with the inflated mapMarker
            // view as its icon.
            marker = mMap.addMarker ( mapUtil.PlaceMarker ( placeModel.getName(), "",currentTarget, mapMarker )
            );
        }
    }

    private void setCircle() {
        if(mCircle != null) {
            mCircle.setCenter(currentTarget);
        } else {
            // MapUtil adds the circle to mMap around currentTarget and decides its radius and
            // style.
            mCircle = mapUtil.FenceRadius(mMap,currentTarget);
        }
    }

    @Override
    public void onCheckedClick(int checkType, GeoMemberModel geoMemberModel) {
        geoMemberModel.setToken(profileModel.getAccessToken());
        geoMemberModel.setPlaceId(placeModel.getPlaceId());

        // This reuses the dialog from the member request or the latest delete click; it can only
        // run once the adapter exists, which happens after that request succeeds.
        progress.show();
        RestService.getInterface(getActivity()).fenceUpdate(geoMemberModel)
            .enqueue(new Callback<ResponseModel<Boolean>>() {
                @Override
                public void onResponse(Call<ResponseModel<Boolean>> call, Response<ResponseModel<Boolean>> response) {
                    progress.dismiss();
                    ResponseModel<Boolean> resp = response.body();
                    // Only failures are reported, a missing body (HTTP error status) as the failure
                    // error; on success the switch state in the list is left as the user set it.
                    if(resp == null || !resp.isStatus() || !resp.getResponse()) {
                        builder.getMessageDialog("Error",resp == null ? "Error in processing your request!" : resp.getMessage()).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseModel<Boolean>> call, @NonNull Throwable ex) {
                    progress.dismiss();
                    builder.getMessageDialog("Error","Error in processing your request!").show();
                }
            });
    }
}
