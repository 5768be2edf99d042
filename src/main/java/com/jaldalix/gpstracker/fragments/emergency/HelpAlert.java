/*
 * Lists the user's emergency contacts from local storage, first asking the server which unaccepted
 * contacts have since accepted, and lets the user delete a contact or open the add-contact screen.
 * initMembers drives the screen: it runs once the view exists and again after each confirmed
 * deletion, and when no contacts remain it hands the host a LaunchEmergency fragment through
 * onClean. Deletion comes back through onDeleteContact, because this fragment is passed to each
 * EmergencyAdapter as its handler. The host activity must implement OnAlertListener, and the
 * toolbar title and header buttons it owns are reset in onCreateView.
 */
package com.jaldalix.gpstracker.fragments.emergency;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.adapters.EmergencyAdapter;
import com.jaldalix.gpstracker.data.HelpData;
import com.jaldalix.gpstracker.interfaces.OnEmergencyContactDeleteClick;
import com.jaldalix.gpstracker.models.EmergencyModel;
import com.jaldalix.gpstracker.models.EmergencyRequestModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.utils.DialogBuilder;
import com.jaldalix.gpstracker.utils.RippleBackground;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HelpAlert extends Fragment implements OnEmergencyContactDeleteClick {
    /**
     * Initialize filed
     */
    private static final String ARG_PARAM1 = "profileModel";
    /**
     * Host activity, set in onAttach and cleared in onDetach; the delete reply checks it for null
     * before refreshing the list.
     */
    private OnAlertListener mListener;
    /**
     * Replaced by a new adapter each time initMembers shows the list.
     */
    private EmergencyAdapter adapter;

    /**
     * Initialize components
     */
    private Button btnSave, btnCancel;

    private RippleBackground rippleBackground;
    private Chronometer mainTimer;

    private ListView listView;
    private ImageButton btnAddContact;

    /**
     * User profile
     */
    private ProfileModel profileModel;

    /**
     * Initialize dialogs(s)
     */
    private DialogBuilder builder;
    /**
     * Holds the processing dialog of the latest request; each network callback dismisses the
     * dialog this field holds when the reply arrives.
     */
    private ProgressDialog progress;
    // Set timer which will count down to zero
    long mStartValue = 10;
    int counter = 10;

    /**
     * onNotification opens another screen over this one; onClean replaces this screen once the
     * contact list is empty.
     */
    public interface OnAlertListener {
        void onNotification(Fragment fragment);
        void onClean(Fragment fragment);
    }

    /**
     * The profile goes into the fragment arguments, which the framework restores when it recreates
     * the fragment, and onCreate reads it back from there.
     */
    public static HelpAlert newInstance(ProfileModel profileModel) {
        HelpAlert fragment = new HelpAlert();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, profileModel);
        fragment.setArguments(args);
        return fragment;
    }

    public HelpAlert() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            profileModel = getArguments().getParcelable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title and both header buttons are looked up in the activity's layout, not in this
        // fragment's view, so the host layout must contain those ids.
        View v = inflater.inflate(R.layout.fragment_help_notification, container, false);

        //Initialize components
        ((TextView) getActivity().findViewById(R.id.toolbar_title)).setText(R.string.title_activity_help_alert);

        //Initialize Dialog class
        builder = new DialogBuilder(getActivity());

        //Get button from header
        btnAddContact = getActivity().findViewById(R.id.btn_add_contact);
        btnSave = getActivity().findViewById(R.id.btnSave);

        // Save is hidden and add-contact shown; bringToFront draws the add button above any header
        // views that overlap it.
        btnSave.setVisibility(View.GONE);
        btnAddContact.setVisibility(View.VISIBLE);
        btnAddContact.bringToFront();

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        listView = view.findViewById(R.id.list);

        // The add button passes the current profile to AddPeople and leaves navigation to the
        // host.
        btnAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = AddPeople.newInstance(profileModel);
                mListener.onNotification(fragment);
            }
        });

        initMembers();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnAlertListener) {
            mListener = (OnAlertListener) context;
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
     * Deletion of Members
     *
     * @param position
     * @param contact
     */
    @Override
    public void onDeleteContact(int position, EmergencyModel contact) {

        // The processing dialog stays up until the delete request either answers or fails.
        progress = builder.processing();
        progress.show();
        // The profile's access token is put on the contact so the server can tie the removal to
        // this user.
        contact.setToken(profileModel.getAccessToken());

        // The request runs asynchronously; the local copy is changed only inside the reply, never
        // before the server answers.
        RestService.getInterface(getActivity()).helpRemove(contact).enqueue(new Callback<ResponseModel<Integer>>() {
            @Override
            public void onResponse(Call<ResponseModel<Integer>> call, Response<ResponseModel<Integer>> response) {

                progress.dismiss();

                ResponseModel<Integer> result = response.body();

                // A response with no body, as for an HTTP error status, is shown as a failed
                // request.
                if (result != null && result.isStatus() && result.getResponse() > 0) {

                    //Remove from local copy
                    // Through the list's context, so the removal is kept even when the user has
                    // left the screen before the reply.
                    HelpData helpData = new HelpData(listView.getContext());
                    // The local row is deleted only when the server reports status true and a
                    // positive count.
                    helpData.deleteHelp(contact.getEmergencyId());
                    // If the fragment was detached while the request ran, it stops after the local
                    // delete, because initMembers needs the host listener and activity.
                    if (mListener == null) {
                        return;
                    }

                    //Refresh list listView
                    initMembers();

                } else {
                    // A body that came back with a failed status shows the server's own message.
                    builder.getMessageDialog("Error", result == null ? "Error in processing your request!" : result.getMessage()).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<Integer>> call, Throwable t) {
                progress.dismiss();
                builder.getMessageDialog("Error", "Error in processing your request!").show();
            }
        });

    }

    /**
     * Reads the stored contacts and picks one of three paths: none left, so switch to
     * LaunchEmergency; none pending, so list them at once; otherwise send the pending IDs to the
     * server, mark the IDs it returns as accepted, re-read and list. For example, stored IDs 3, 5
     * and 8 with only 5 accepted give pending [3, 8]; a reply of [8] marks 8, so the list shows 5
     * and 8 accepted and 3 still pending.
     */
    private void initMembers() {

        final HelpData helpData = new HelpData(getActivity());
        final List<EmergencyModel> data = helpData.getHelp();

        if (data.size() <= 0) {
            Fragment fragment = LaunchEmergency.newInstance(profileModel);
            mListener.onClean(fragment);
        } else {
            // Collects the IDs of contacts that have not accepted yet.
            List<Integer> pending = new ArrayList<>();
            // Each contact whose accepted flag is false adds its emergency ID to the request.
            for (EmergencyModel model: data) {
                if (!model.getAccepted()) {
                    pending.add(model.getEmergencyId());
                }
            }

            // With every contact already accepted, no request is needed and the stored list is
            // shown directly.
            if (pending.size() == 0) {
                adapter = new EmergencyAdapter(getActivity(), data, this);
                listView.setAdapter(adapter);
            } else {
                progress = builder.processing();
                progress.show();

                // The request pairs the user's access token with the list of pending IDs.
                final EmergencyRequestModel requestModel = new EmergencyRequestModel(profileModel.getAccessToken(), pending);

                RestService.getInterface(getActivity()).helpAccepted(requestModel).enqueue(new Callback<ResponseModel<Integer>>() {
                    @Override
                    public void onResponse(Call<ResponseModel<Integer>> call, Response<ResponseModel<Integer>> response) {

                        progress.dismiss();

                        ResponseModel<Integer> result = response.body();

                        if (result != null && result.isStatus()) {

                            // Only IDs in the response array change; pending contacts the server
                            // leaves out stay unaccepted locally.
                            for (int emergencyId: result.getResponseArray()) {

                                //Mark as accepted in local copy
                                helpData.updateAccepted(emergencyId);
                            }

                            // The list is read again after the updates so the adapter shows the
                            // new accepted flags.
                            final List<EmergencyModel> data = helpData.getHelp();

                            //Initialize adapter
                            adapter = new EmergencyAdapter(getActivity(), data, HelpAlert.this);

                            listView.setAdapter(adapter);
                        } else if (result == null) {
                            builder.getMessageDialog("Error", "Error in processing your request!").show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseModel<Integer>> call, Throwable t) {
                        progress.dismiss();
                        builder.getMessageDialog("Error", "Error in processing your request!").show();
                    }
                });
            }
        }
    }
}
