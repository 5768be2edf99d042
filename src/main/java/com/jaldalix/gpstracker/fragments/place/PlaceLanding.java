/*
 * Empty-state screen that PlaceList asks its host to show when a circle has no stored places. Its
 * own add button builds a Restriction for the circle and profile, and only when CheckPlaces allows
 * it hands a new PlaceAdd to the host through OnPlaceLandingListener. It also hides the activity's
 * shared save button.
 */
package com.jaldalix.gpstracker.fragments.place;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.framework.Restriction;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.utils.DialogBuilder;

public class PlaceLanding extends Fragment {

    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "profileModel";
    private static final String ARG_PARAM2 = "circleModel";

    private ProfileModel profileModel;

    private CircleModel circleModel;

    private OnPlaceLandingListener mListener;

    private ProgressDialog progress;
    private DialogBuilder builder;

    public PlaceLanding() {
    }

    /**
     * Both models go into the arguments, so they are restored along with the fragment.
     */
    public static PlaceLanding newInstance(ProfileModel profileModel, CircleModel circleModel) {
        PlaceLanding fragment = new PlaceLanding();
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
        View view = inflater.inflate(R.layout.fragment_place_landing, container, false);
        builder = new DialogBuilder(getActivity());
        Button btnAddPlace = view.findViewById(R.id.btnAddPlace);

        // Set in code, so this label overrides any text the layout gives the button.
        btnAddPlace.setText("ADD PLACE");
        btnAddPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Restriction restriction = new Restriction(
                        getActivity(),
                        getActivity(),
                        circleModel,
                        profileModel
                );
                // CheckPlaces decides whether another place may be added; when it returns false
                // the click does nothing here.
                boolean canAdd = restriction.CheckPlaces();
                if(canAdd) {
                    PlaceAdd placeAdd = PlaceAdd.newInstance(profileModel, circleModel);
                    mListener.onAddPlaceForm(placeAdd);
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The shared save button is hidden and given an empty handler, so a handler left by
        // PlaceEdit or PlaceList cannot run from this screen.
        final Button btnSave = getActivity().findViewById(R.id.btnSave);
        btnSave.setVisibility(View.GONE);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {           }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnPlaceLandingListener, otherwise attaching fails with
        // a RuntimeException.
        if (context instanceof OnPlaceLandingListener) {
            mListener = (OnPlaceLandingListener) context;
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
     * Host callback that receives the PlaceAdd form to display.
     */
    public interface OnPlaceLandingListener {
        void onAddPlaceForm(Fragment addPlace);
    }
}
