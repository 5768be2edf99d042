/*
 * Shows one person's weekly driving summary on the dashboard, one calendar week at a time. The
 * fragment is built through newInstance, which stores its models as arguments. onCreate reads them
 * back, and onViewCreated binds the views, picks the unit system and loads the first week. The
 * arrow buttons move currentPage, and each move goes through toggleButtons and then GetSnapshot.
 * GetSnapshot requests that week's figures from the REST service and writes the converted numbers
 * into the text views.
 */
package com.jaldalix.gpstracker.fragments.dashboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.data.PreferData;
import com.jaldalix.gpstracker.helpers.ProcessImage;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.DayEntity;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.models.SnapshotEntity;
import com.jaldalix.gpstracker.models.StatusModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.utils.DateTimeUtils;
import com.jaldalix.gpstracker.utils.DialogBuilder;
import com.jaldalix.gpstracker.utils.Utility;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Owns the progress dialog and a page index shared by the button handlers and the network
 * callback, so every reload reads the same currentPage.
 */
public class Snapshot extends Fragment {
    private static final String TAG = "LocLite";

    /**
     * Bundle keys that newInstance writes and onCreate reads, so the two must stay in step.
     */
    private static final String ARG_PARAM1 = "profileModel";
    private static final String ARG_PARAM2 = "statusModel";
    private static final String ARG_PARAM3 = "circleModel";

    private DialogBuilder builder;
    private ProgressDialog progress;

    private ProfileModel profileModel;
    private StatusModel statusModel;
    private CircleModel circleModel;
    /**
     * Stays 0, which means miles and mph, unless the stored unit preference is "1", which switches
     * every figure to kilometres and km/h.
     */
    private int unitType;
    private ImageView profileIcon;
    private TextView txtCalender;
    private ImageView btnPrevious;
    private ImageView btnNext;
    private TextView txtTrips;
    private TextView txtDistance;
    private TextView txtTopSpeed;
    private TextView txtPhoneUsage;
    private TextView txtOverSpeed;
    private TextView txtHardBreak;
    private TextView txtWalkDistance;

    private TextView totalDistanceLabel;

    /**
     * Index into weeklyDay for the week on screen; it starts at 0 in onCreateView and is changed
     * only by the two arrow buttons.
     */
    private int currentPage;
    /**
     * Fixed at 4 in onCreateView, so weeklyDay must hold at least indexes 0 to 3, or get() throws
     * while paging.
     */
    private int totalPages;
    private List<DayEntity> weeklyDay;

    private OnDriverListener mListener;
    private TextView txtSpeedUnitLabel;
    private TextView txtDistanceUnitLabel;
    private TextView txtLastProcessed;


    /**
     * Use this factory rather than the constructor: onViewCreated dereferences profileModel and
     * statusModel, which are only set from these arguments.
     */
    public static Snapshot newInstance(ProfileModel profileModel, StatusModel statusModel, CircleModel circleModel) {
        Snapshot fragment = new Snapshot();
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
            profileModel = getArguments().getParcelable(Snapshot.ARG_PARAM1);
            statusModel = getArguments().getParcelable(Snapshot.ARG_PARAM2);
            circleModel = getArguments().getParcelable(Snapshot.ARG_PARAM3);
        }
    }

    /**
     * The page index and page count are reset here, so a recreated view always opens on the week
     * at index 0.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_driver, container, false);
        builder = new DialogBuilder(getContext());

        currentPage = 0;
        totalPages = 4;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        profileIcon = view.findViewById(R.id.driveProfileIcon);
        // The avatar is cropped to a circle only when one is returned; otherwise the layout's
        // default image stays.
        Utility utility = new Utility(getActivity());
        Bitmap avatar = utility.GetProfileAvatar(statusModel.getAvatar(), statusModel.getNickName(), 0);
        if (avatar != null) {
            ProcessImage processImage = new ProcessImage();
            avatar = processImage.getCircleBitmap(avatar);
            profileIcon.setImageBitmap(avatar);
        }
        txtCalender = view.findViewById(R.id.txtCalender);
        btnPrevious = view.findViewById(R.id.btnPrevious);
        btnNext = view.findViewById(R.id.btnNext);

        txtTrips = view.findViewById(R.id.txtTrips);
        txtDistance = view.findViewById(R.id.txtDistance);
        txtTopSpeed = view.findViewById(R.id.txtTopSpeed);
        txtPhoneUsage = view.findViewById(R.id.txtPhoneUsage);
        txtOverSpeed = view.findViewById(R.id.txtOverSpeed);
        txtHardBreak = view.findViewById(R.id.txtHardBreak);
        txtWalkDistance = view.findViewById(R.id.txtWalkDistance);
        totalDistanceLabel = view.findViewById(R.id.totalDistanceLabel);

        txtSpeedUnitLabel = view.findViewById(R.id.txtSpeedUnitLabel);
        txtDistanceUnitLabel = view.findViewById(R.id.txtDistanceUnitLabel);
        txtLastProcessed = view.findViewById(R.id.txtLastProcessed);

        // Both toggleButtons and GetSnapshot take the week range from this list by currentPage, so
        // it must be loaded before either runs.
        weeklyDay = DateTimeUtils.getWeeklyCalender();
        PreferData preferData = new PreferData(getActivity());
        // The preference is stored per access token, so different accounts can keep different unit
        // choices.
        String unit = preferData.getUnit(profileModel.getAccessToken());
        if (unit.equalsIgnoreCase("1"))
            unitType = 1;

        // Buttons and the date label are set before the first request, so the week range shows
        // while the data loads.
        toggleButtons();
        GetSnapshot();

        // Previous raises the index and Next lowers it. With totalPages 4, index 0 allows only
        // Previous and index 3 allows only Next. These guards in toggleButtons keep the index
        // within 0 to 3.
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage++;
                toggleButtons();
                GetSnapshot();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage--;
                toggleButtons();
                GetSnapshot();
            }
        });
    }

    /**
     * Enables or greys the arrows for the current index, then writes the week's start and end days
     * into the calendar label. Example with 4 pages: at index 3 Previous is disabled and greyed,
     * at 0 Next is, and at 1 or 2 both are enabled and turned black.
     */
    private void toggleButtons() {
        if (totalPages <= 1) {
            btnNext.setEnabled(false);
            btnPrevious.setEnabled(false);
            btnNext.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorGrayL), PorterDuff.Mode.SRC_IN);
            btnPrevious.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorGrayL), PorterDuff.Mode.SRC_IN);
        } else if (currentPage == totalPages - 1) {
            btnNext.setEnabled(true);
            btnPrevious.setEnabled(false);
            btnPrevious.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorGrayL), PorterDuff.Mode.SRC_IN);
        } else if (currentPage == 0) {
            btnPrevious.setEnabled(true);
            btnNext.setEnabled(false);
            btnNext.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorGrayL), PorterDuff.Mode.SRC_IN);
        } else if (currentPage >= 1 && currentPage < totalPages) {
            btnNext.setEnabled(true);
            btnPrevious.setEnabled(true);
            btnNext.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorBlack), PorterDuff.Mode.SRC_IN);
            btnPrevious.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorBlack), PorterDuff.Mode.SRC_IN);
        }
        txtCalender.setText(weeklyDay.get(currentPage).getStartDay() + " - " + weeklyDay.get(currentPage).getEndDay());
    }

    /**
     * The host activity must implement OnDriverListener, or the attach fails with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnDriverListener) {
            mListener = (OnDriverListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback contract the host activity implements so the fragment can hand itself back to it.
     */
    public interface OnDriverListener {
        void onFragmentInteraction(Fragment fragment);
    }


    /**
     * Shows a blocking progress dialog, then queries the service with the access token, the viewed
     * user's id and the start and end times of the selected week. Both callbacks dismiss the
     * dialog before updating the screen.
     */
    private void GetSnapshot() {
        progress = builder.processing();
        progress.show();
        Call<ResponseModel<SnapshotEntity>> responseModelCall
                = RestService.getInterface(getActivity()).getSnapshot(
                profileModel.getAccessToken(),
                statusModel.getUserId(),
                weeklyDay.get(currentPage).getStartTime(),
                weeklyDay.get(currentPage).getEndTime());
        // enqueue runs the request off the main thread; Retrofit delivers these callbacks on the
        // Android main thread, so the views can be updated directly.
        responseModelCall.enqueue(new Callback<ResponseModel<SnapshotEntity>>() {
            @Override
            public void onResponse(Call<ResponseModel<SnapshotEntity>> call, Response<ResponseModel<SnapshotEntity>> response) {
                progress.dismiss();
                ResponseModel<SnapshotEntity> responseModel = response.body();
                // Three outcomes: a body with a true status fills the figures, a body with a false
                // status shows the server's message, and no body at all shows a generic error.
                if (responseModel != null && responseModel.isStatus()) {
                    SnapshotEntity snapshotEntity = responseModel.getResponse();
                    String processed = DateTimeUtils.getLocalDateFromUTC(snapshotEntity.getProcessed());
                    txtLastProcessed.setText("As on: " + processed);

                    // m/s to km/h or mph
                    double ratio = (unitType > 0) ? 3.6 : 2.23694;
                    // Distances arrive in metres and speeds in metres per second, and both are
                    // converted to the chosen unit below.
                    double totalDistance = snapshotEntity.getTotalDistance();
                    double walkDistance = snapshotEntity.getWalkDistance();
                    String speedUnit, distanceUnit;
                    // Example: 5000 m becomes 5 km, or 5000 / 1609.344 ≈ 3.11, which is then shown
                    // as 4 mi.
                    if (unitType > 0) {
                        totalDistance = totalDistance / 1000;
                        walkDistance = walkDistance / 1000;
                        totalDistanceLabel.setText("Total Distance");
                        speedUnit = "k/h";
                        distanceUnit = "km";
                    } else {
                        totalDistance = totalDistance / 1609.344;
                        walkDistance = walkDistance / 1609.344;
                        totalDistanceLabel.setText("Total Miles");
                        speedUnit = "mph";
                        distanceUnit = "mi";
                    }
                    txtSpeedUnitLabel.setText(speedUnit);
                    txtDistanceUnitLabel.setText(distanceUnit);
                    txtTrips.setText(String.valueOf(snapshotEntity.getTotalDrive()));
                    // Math.ceil rounds every figure up, so any fraction of a unit, such as 0.2 km,
                    // shows as a whole 1.
                    txtDistance.setText(String.valueOf((int) Math.ceil(totalDistance)));
                    // Example: a top speed of 25 m/s shows as 90 km/h, or 25 × 2.23694 ≈ 55.9,
                    // which shows as 56 mph.
                    txtTopSpeed.setText(String.valueOf((int) Math.ceil(snapshotEntity.getTopSpeed() * ratio)));
                    txtPhoneUsage.setText(String.valueOf(snapshotEntity.getPhoneUsage()));
                    txtOverSpeed.setText(String.valueOf((int) Math.ceil(snapshotEntity.getHighSpeed() * ratio)));
                    txtHardBreak.setText(String.valueOf(snapshotEntity.getHardBreak()));
                    // Walk distance carries its unit in the same text, while the total distance
                    // takes its unit from the separate label set above.
                    txtWalkDistance.setText(String.valueOf((int) Math.ceil(walkDistance)) + " " + distanceUnit);
                } else if (responseModel != null) {
                    builder.getMessageDialog("Error", responseModel.getMessage()).show();
                } else {
                    builder.getMessageDialog("Error", "Failed to receive weekly summary data").show();
                }
            }

            // Called for network or conversion failures rather than HTTP error codes; those reach
            // onResponse with a null body and take the generic error branch there.
            @Override
            public void onFailure(Call<ResponseModel<SnapshotEntity>> call, Throwable t) {
                progress.dismiss();
                builder.getMessageDialog("Error", "Unable to get snapshot data!").show();
            }
        });
    }
}
