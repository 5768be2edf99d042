package com.jaldalix.gpstracker.fragments.dashboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.adapters.timeline.TimeLineAdapter;
import com.jaldalix.gpstracker.data.PreferData;
import com.jaldalix.gpstracker.helpers.ReverseGeocode;
import com.jaldalix.gpstracker.interfaces.OnTimelineItemClick;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.models.StatusModel;
import com.jaldalix.gpstracker.models.TimelineModel;
import com.jaldalix.gpstracker.models.parse.ResponseEntity;
import com.jaldalix.gpstracker.models.timeline.Orientation;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.utils.DialogBuilder;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One circle member's timeline for the last seven days: trips and stays from status/GetTimeline,
 * in the order the server sends them. Tapping an entry hands it to the host, which opens the trip
 * replay or the place visit.
 */
public class Timeline extends Fragment implements OnTimelineItemClick {
    /**
     * Bundle keys shared by newInstance and onCreate. Change them together or the models come back
     * null.
     */
    private static final String ARG_PARAM1 = "profileModel";
    private static final String ARG_PARAM2 = "statusModel";
    private static final String ARG_PARAM3 = "circleModel";

    private DialogBuilder builder;
    private ProgressDialog progress;

    private ProfileModel profileModel;
    private StatusModel statusModel;
    private CircleModel circleModel;
    private int unitType;
    private RecyclerView recyclerView;

    private OnHistoryItemListener mListener;

    public Timeline() {
        // Required empty public constructor
    }

    /**
     * The three models travel in the arguments Bundle so they are restored when the system
     * recreates the fragment.
     */
    public static Timeline newInstance(ProfileModel profileModel, StatusModel statusModel, CircleModel circleModel) {
        Timeline fragment = new Timeline();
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timeline, container, false);
        builder = new DialogBuilder(getActivity());
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // unitType stays 0 (miles) unless the saved unit for this access token is "1" (kilometres).
        PreferData preferData = new PreferData(getActivity());
        if (preferData.getUnit(profileModel.getAccessToken()).equalsIgnoreCase("1"))
            unitType = 1;

        GetTimeline();
    }

    /**
     * Fetches the member's timeline and rebuilds each entry's title, speeds and times through
     * ResponseEntity.TimelineParse, which Gson alone does not fill. A progress dialog stays up until
     * the call ends.
     */
    private void GetTimeline() {
        // The dialog is dismissed on every path of the callback below.
        progress = builder.processing();
        progress.show();
        // The window is the seven days ending now, in epoch milliseconds. For example, endTime
        // 1,000,000,000,000 gives startTime 999,395,200,000, because a week is 604,800,000 ms.
        long endTime = System.currentTimeMillis();
        long startTime = endTime - DateUtils.WEEK_IN_MILLIS;
        // memberId is sent as the query is named; Snapshot sends the user id for its own memberId
        // query, and which one the server expects is not known.
        Call<ResponseModel<TimelineModel>> call = RestService.getInterface(getActivity()).getTimeline(
                profileModel.getAccessToken(),
                circleModel.getCircleId(),
                statusModel.getMemberId(),
                startTime,
                endTime);
        call.enqueue(new Callback<ResponseModel<TimelineModel>>() {
            @Override
            public void onResponse(Call<ResponseModel<TimelineModel>> call, Response<ResponseModel<TimelineModel>> response) {
                progress.dismiss();
                ResponseModel<TimelineModel> responseModel = response.body();
                // A body with Status false shows the server's message. A null body (a non-2xx or
                // empty reply) shows a fixed one. In both cases the list keeps its previous
                // adapter.
                if (responseModel != null && responseModel.isStatus()) {
                    List<TimelineModel> timelineList = responseModel.getResponseArray();
                    ResponseEntity responseEntity = new ResponseEntity();
                    ReverseGeocode reverseGeocode = new ReverseGeocode(getActivity());
                    // m/s to km/h or mi/h for the waypoints' Velocity.
                    double ratio = (unitType > 0) ? 3.6 : 2.23694;
                    // With these ratios, a Velocity of 10 m/s reads 36 km/h or about 22.4 mi/h.
                    for (TimelineModel timelineModel : timelineList) {
                        // The entries are changed in place, so this loop must finish before the
                        // list is handed to the adapter.
                        responseEntity.TimelineParse(timelineModel, reverseGeocode, unitType, ratio);
                    }
                    // A new adapter is set on each successful load, with this fragment receiving
                    // the item taps.
                    recyclerView.setAdapter(new TimeLineAdapter(timelineList, Orientation.VERTICAL, false, Timeline.this));
                } else if (responseModel != null) {
                    builder.getMessageDialog("Error", responseModel.getMessage()).show();
                } else {
                    builder.getMessageDialog("Error", "Failed to receive timeline data").show();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<TimelineModel>> call, Throwable t) {
                progress.dismiss();
                builder.getMessageDialog("Error", "Unable to get timeline data!").show();
            }
        });
    }

    /**
     * Trips and place visits both go to onDetailView; the host tells them apart from the model.
     */
    @Override
    public void onTimelineDetail(int position, TimelineModel timelineModel) {
        mListener.onDetailView(timelineModel);
    }

    @Override
    public void onTimelinePlaceDetail(int position, TimelineModel timelineModel) {
        mListener.onDetailView(timelineModel);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnHistoryItemListener, or attaching fails at once.
        if (context instanceof OnHistoryItemListener) {
            mListener = (OnHistoryItemListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnHistoryItemListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the host: opens a timeline entry (a trip replay or a place visit).
     */
    public interface OnHistoryItemListener {
        void onDetailView(TimelineModel timelineModel);
    }
}
