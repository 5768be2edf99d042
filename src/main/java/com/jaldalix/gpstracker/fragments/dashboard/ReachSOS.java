/*
 * Runs an SOS countdown: when the view appears it starts a ripple animation and a chronometer
 * whose tick listener counts down from five, vibrating and shaking the timer on each tick. When
 * the count reaches zero it sends a help request carrying the device's last known location.
 * Tapping the timer or the cancel button aborts, and both leave the screen through the activity's
 * back navigation. triggerAlert posts the circle's guid, coordinates and access token to the
 * server, shows the outcome in a dialog and stores the location locally only on a confirmed
 * success. The host activity must implement OnSOSNotificationListner.
 */
package com.jaldalix.gpstracker.fragments.dashboard;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.adapters.EmergencyAdapter;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.HelpModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.models.StatusModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.services.DataProcess;
import com.jaldalix.gpstracker.utils.DialogBuilder;
import com.jaldalix.gpstracker.utils.RippleBackground;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ReachSOS#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ReachSOS extends Fragment {
    private static final String ARG_PARAM1 = "profileModel";
    private static final String ARG_PARAM2 = "statusModel";
    private static final String ARG_PARAM3 = "circleModel";

    private ProfileModel profileModel;
    private StatusModel statusModel;
    private CircleModel circleModel;

    private OnSOSNotificationListner mListener;
    private ListView listView;
    private EmergencyAdapter adapter;
    private ImageButton btnAddContact;

    private Chronometer mainTimer;
    /**
     * mStartValue only feeds the chronometer base; counter starts at ten here, but onViewCreated
     * resets it to five before the countdown begins.
     */
    long mStartValue = 10;
    int counter = 10;

    private Button btnCancel, btnSave;

    private RippleBackground rippleBackground;
    private ProgressDialog progress;
    private DialogBuilder builder;

    public ReachSOS() {
        // Required empty public constructor
    }

    /**
     * The models go into the argument bundle so they survive the framework recreating the
     * fragment; triggerAlert later needs circleModel and profileModel.
     */
    public static ReachSOS newInstance(ProfileModel profile, StatusModel status, CircleModel circleModel) {
        ReachSOS fragment = new ReachSOS();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, profile);
        args.putParcelable(ARG_PARAM2, status);
        args.putParcelable(ARG_PARAM3, circleModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave the models null, and triggerAlert dereferences them when the
        // countdown ends.
        if (getArguments() != null) {
            profileModel = getArguments().getParcelable(ARG_PARAM1);
            statusModel = getArguments().getParcelable(ARG_PARAM2);
            circleModel = getArguments().getParcelable(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_reach_sos, container, false);
        ((TextView) getActivity().findViewById(R.id.toolbar_title)).setText(R.string.help_sos);
        builder = new DialogBuilder(getActivity());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // These are activity-level toolbar buttons; this fragment hides three of them and never
        // shows them again.
        ImageButton btnExpand = getActivity().findViewById(R.id.btn_expand);
        ImageButton btnCheckIn = getActivity().findViewById(R.id.btn_check_in);
        ImageButton btnInviteMember = getActivity().findViewById(R.id.btn_invite_member);
        ImageButton btnDrivePlay = getActivity().findViewById(R.id.btnDrivePlay);

        btnExpand.setVisibility(View.GONE);
        btnCheckIn.setVisibility(View.GONE);
        btnInviteMember.setVisibility(View.GONE);


        btnCancel = view.findViewById(R.id.btnCancel);

        // The cancel button stays hidden until the timer has started at the end of this method.
        btnCancel.setVisibility(View.GONE);
        rippleBackground = view.findViewById(R.id.content);
        mainTimer = view.findViewById(R.id.chronometer);
        rippleBackground.startRippleAnimation();

        // Every view creation resets the counter to five, so a rebuilt view runs the full
        // countdown again.
        counter = 5;
        // The base lies 10 × 1100 = 11000 ms ahead; the text on screen is set explicitly, here and
        // on every tick, rather than derived from the base.
        mainTimer.setBase(SystemClock.elapsedRealtime() + (mStartValue * 1100));
        mainTimer.setText(R.string.sos_text);
        // Tapping the countdown itself aborts by navigating back; triggerAlert is called only from
        // the tick listener.
        mainTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        final Animation shake =  AnimationUtils.loadAnimation(getActivity(), R.anim.shake);

        // Count down once per tick and fire the alert when the counter reaches zero
        mainTimer.setOnChronometerTickListener(
                new Chronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(Chronometer chronometer) {
                        // The post-decrement shows the value before lowering it. Starting from
                        // five, the ticks show 5, 4, 3, 2 and 1, and the fifth tick leaves counter
                        // at zero, which stops the timer and sends the alert.
                        mainTimer.setText(counter-- + "");
                        // Each tick vibrates for 200 ms and replays the shake animation as
                        // feedback that the countdown is still running.
                        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(200);
                        mainTimer.startAnimation(shake);
                        if (counter==0){
                            mainTimer.stop();
                            triggerAlert();
                        }
                    }
                });

        btnCancel.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Cancel puts everything back in its idle state before navigating back: the text,
                // the counter at five, the running ripple and its own hidden visibility.
                mainTimer.stop();
                mainTimer.setText(R.string.sos_text);

                counter = 5;
                rippleBackground.startRippleAnimation();
                btnCancel.setVisibility(View.GONE);
                getActivity().onBackPressed();
            }
        });

        // The timer starts only after the tick listener is set, so no tick is missed, and the
        // cancel button appears only once the countdown is running.
        mainTimer.start();
        btnCancel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without OnSOSNotificationListner makes attaching fail with a RuntimeException.
        if (context instanceof OnSOSNotificationListner) {
            mListener = (OnSOSNotificationListner) context;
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
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnSOSNotificationListner {
        void onNotification(Fragment fragment);
    }

    /**
     * Sends the help request only when location access is granted and a last known location
     * exists.
     */
    private void triggerAlert(){
        // On API level M and later the alert is dropped silently when neither fine nor coarse
        // location is granted, and it goes ahead if either is granted. Earlier levels grant these
        // permissions at install, so the check is skipped there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // getLastLocation returns a cached fix and may yield null. Registering with the activity
        // ties the success listener to that activity's lifecycle, so it is removed once the
        // activity stops.
        LocationServices.getFusedLocationProviderClient(getActivity()).getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(final Location location) {
                // With a null location nothing is sent and no dialog tells the user.
                if (location != null) {
                    progress = builder.processing();
                    progress.show();
                    // The single-element list is the form DataProcess.Process receives on success.
                    final List<Location> locationList = new ArrayList<Location>();
                    locationList.add(location);
                    // Longitude is passed before latitude in this call, so any change to
                    // HelpModel's parameter order must be mirrored here.
                    HelpModel helpModel = new HelpModel(circleModel.getGuid(), location.getLongitude(), location.getLatitude(), profileModel.getAccessToken());
                    RestService.getInterface(getActivity()).helpTrigger(helpModel).enqueue(new Callback<ResponseModel<Boolean>>() {
                        @Override
                        public void onResponse(Call<ResponseModel<Boolean>> call, Response<ResponseModel<Boolean>> response) {
                            progress.dismiss();
                            // Retrofit leaves body() null for non-2xx replies and empty bodies,
                            // and both cases land in the first error branch.
                            ResponseModel<Boolean> responseModel = response.body();
                            if (responseModel == null) {
                                builder.getMessageDialog("Error", "Error in processing your request!").show();
                            } else if (responseModel.isStatus() && responseModel.getResponse()) {
                                // The location is stored locally only when the server reports both
                                // success status and a true result, through the countdown's context
                                // so it is kept even when the fragment was detached meanwhile.
                                new DataProcess(mainTimer.getContext()).Process(locationList, null, "E");
                                builder.getMessageDialog("Success", responseModel.getMessage()).show();
                            } else {
                                builder.getMessageDialog("Error", responseModel.getMessage()).show();
                            }
                            // After any response the screen is left, unless it was already left.
                            // A network failure instead keeps the user here with an error dialog.
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseModel<Boolean>> call, Throwable t) {
                            // Nothing is retried and the chronometer stays stopped at zero, so the
                            // user has to leave the screen with back or cancel.
                            progress.dismiss();
                            builder.getMessageDialog("Error", "Error in processing your request!").show();
                        }
                    });
                }


            }
        });
    }


}
