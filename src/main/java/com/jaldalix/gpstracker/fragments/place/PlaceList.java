/*
 * Lists the places that PlaceData stores for one circle and sends every navigation through the
 * host via OnPlaceListListener. Tapping a row sends a PlaceDetail for that place. The activity's
 * shared button, relabelled as add, sends a PlaceAdd once Restriction.CheckPlaces allows it. An
 * empty circle sends a PlaceLanding instead of a list. PlaceEdit returns here after a successful
 * save, and the places are read again each time the view is created.
 */
package com.jaldalix.gpstracker.fragments.place;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.adapters.PlaceAdapter;
import com.jaldalix.gpstracker.data.PlaceData;
import com.jaldalix.gpstracker.framework.Restriction;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.PlaceModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.utils.DialogBuilder;

import java.util.List;

public class PlaceList extends Fragment {

    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "profileModel";
    private static final String ARG_PARAM2 = "circleModel";

    private ProfileModel profileModel;

    private CircleModel circleModel;

    private TextView heading;
    private ListView listView;
    private PlaceAdapter adapter;

    private OnPlaceListListener mListener;

    private ProgressDialog progress;
    private DialogBuilder builder;

    public PlaceList() {
        // Required empty public constructor
    }

    /**
     * Both models go into the arguments, so they are restored along with the fragment.
     */
    public static PlaceList newInstance(ProfileModel profileModel, CircleModel circleModel) {
        PlaceList fragment = new PlaceList();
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
            this.profileModel = getArguments().getParcelable(ARG_PARAM1);
            this.circleModel = getArguments().getParcelable(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_place_list, container, false);
        builder = new DialogBuilder(getActivity());
        heading = view.findViewById(R.id.heading);
        TextView toolbarTitle = getActivity().findViewById(R.id.toolbar_title);
        // The toolbar belongs to the activity; its title is the circle's title followed by "
        // Places".
        toolbarTitle.setText(circleModel.getTitle() + " Places");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The shared save button is relabelled and rebound as this screen's add action, replacing
        // the previous screen's handler.
        final Button btnSave = getActivity().findViewById(R.id.btnSave);
        btnSave.setText(R.string.btn_add);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Restriction restriction = new Restriction(
                        getContext(),
                        getActivity(),
                        circleModel,
                        profileModel
                );

                // The add form is requested only when CheckPlaces returns true; otherwise the
                // click does nothing here.
                boolean canAdd = restriction.CheckPlaces();
                if(canAdd) {
                    PlaceAdd placeAdd = PlaceAdd.newInstance(profileModel, circleModel);
                    mListener.onPlaceList(placeAdd);
                }
            }
        });
        
        String headingText = String.format(getString(R.string.title_place_circle), circleModel.getTitle());
        heading.setText(headingText);
        PlaceData placeData = new PlaceData(getActivity());
        // Declared final so the item handler can index the same list that the adapter shows.
        final List<PlaceModel> placeList = placeData.getPlaces(circleModel.getCircleId());
        
        // An empty list hands the host a PlaceLanding instead, and the list view is never bound.
        if(placeList.size() > 0 ) {
            listView = view.findViewById(R.id.list);
            adapter = new PlaceAdapter(getActivity(), placeList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row position indexes placeList, the list that was passed to the adapter.
                    PlaceDetail placeFragment = PlaceDetail.newInstance(
                            profileModel,
                            circleModel,
                            placeList.get(position));
                    mListener.onPlaceList(placeFragment);
                }
            });
        } else {
            PlaceLanding landing = PlaceLanding.newInstance(profileModel, circleModel);
            mListener.onPlaceLanding(landing);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnPlaceListListener, otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnPlaceListListener) {
            mListener = (OnPlaceListListener) context;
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
     * onPlaceList receives the detail or add fragment opened from this screen; onPlaceLanding
     * receives the empty-state screen.
     */
    public interface OnPlaceListListener {
        void onPlaceList(Fragment placeFragment);
        void onPlaceLanding(Fragment placeLanding);
    }
}
