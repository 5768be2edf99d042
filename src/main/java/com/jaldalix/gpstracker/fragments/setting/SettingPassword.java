/*
 * Lets a signed-in user change their password from inside a host activity, which must implement
 * OnChangePasswordListener. newInstance packs a ProfileModel into the arguments, and onCreate
 * reads it back. onCreateView binds the three password fields, and onViewCreated wires the
 * activity's shared save button. A click checks that the new and retyped passwords match, builds a
 * PasswordModel carrying the profile's access token, and sends it asynchronously through
 * RestService while a progress dialog is shown. On a successful reply the host is handed a
 * SettingOption fragment to move to; on an error reply a dialog shows the server's message.
 */
package com.jaldalix.gpstracker.fragments.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.models.PasswordModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.utils.DialogBuilder;
import com.jaldalix.gpstracker.utils.InputControl;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingPassword extends Fragment {

    /**
     * Argument key under which newInstance stores the profile and from which onCreate reads it.
     */
    private static final String ARG_PARAM1 = "profileModel";

    private ProfileModel profileModel;

    private ProgressDialog progress;
    private DialogBuilder builder;

    /**
     * Set in onAttach and cleared in onDetach; the network callback checks it before navigating.
     */
    private OnChangePasswordListener mListener;
    private EditText txtNew;
    private EditText txtRetype;
    private EditText txtCurrent;
    /**
     * Rebuilt on every save click, so it only ever holds the most recent request.
     */
    private PasswordModel passwordModel;

    public SettingPassword() {
        // Required empty public constructor
    }

    /**
     * Use this instead of the constructor so the profile survives fragment re-creation through the
     * arguments bundle; without it profileModel stays null and a save click fails when it reads
     * the token.
     */
    public static SettingPassword newInstance(ProfileModel profileModel) {
        SettingPassword fragment = new SettingPassword();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, profileModel);
        fragment.setArguments(args);
        return fragment;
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

        View view = inflater.inflate(R.layout.fragment_setting_password, container, false);

        // Both the mismatch dialog and the progress dialog come from this builder, which needs the
        // activity that is available once the view is being built.
        builder = new DialogBuilder(getActivity());

        txtNew = view.findViewById(R.id.txtNew);
        txtRetype = view.findViewById(R.id.txtRetype);
        txtCurrent = view.findViewById(R.id.txtCurrent);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The title view belongs to the host activity's toolbar, not to this fragment's layout, so
        // the activity must contain that id.
        TextView lblTitle = getActivity().findViewById(R.id.toolbar_title);
        lblTitle.setText(R.string.setting_toolbar_password_text);

        final InputControl inputControl = new InputControl();

        inputControl.Required(txtCurrent);
        inputControl.Required(txtNew);
        inputControl.Required(txtRetype);

        // The save button also lives in the activity and is shared with other setting screens:
        // this screen shows it and replaces its click listener, while SupportTicket hides it.
        Button btnSave = getActivity().findViewById(R.id.btnSave);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // TextUtils.equals compares the text contents, and two empty fields count as
                // equal; only a mismatch stops the request here.
                if (!TextUtils.equals(txtNew.getText(), txtRetype.getText())) {
                    builder.getMessageDialog("Invalid input", "Password doesn't match!").show();
                    return;
                }

                passwordModel = new PasswordModel();
                passwordModel.setNewPassword(txtNew.getText().toString());
                passwordModel.setOldPassword(txtCurrent.getText().toString());
                passwordModel.setToken(profileModel.getAccessToken());

                // Kept in a field so that both callbacks can dismiss the same dialog.
                progress = builder.processing();
                progress.show();

                Call<ResponseModel<Boolean>> call = RestService.getInterface(getActivity()).changePassword(passwordModel);
                call.enqueue(new Callback<ResponseModel<Boolean>>() {
                    @Override
                    public void onResponse(Call<ResponseModel<Boolean>> call, Response<ResponseModel<Boolean>> response) {

                        // response.body() is null for a non-success HTTP code, which is shown as a
                        // failed request.
                        if (progress != null)
                            progress.dismiss();

                        ResponseModel<Boolean> responseModel = response.body();
                        if (responseModel != null && responseModel.isStatus()) {
                            // mListener is cleared in onDetach, so a reply arriving after detach
                            // has no screen to update.
                            if (mListener == null) {
                                return;
                            }
                            builder.getMessageDialog("Success", "Password changed successfully!").show();
                            Fragment fragment = SettingOption.newInstance(profileModel);
                            mListener.onPasswordUpdate(fragment);
                        } else {
                            // A null body falls back to a generic message; otherwise the server's
                            // own message is shown, which also covers a body whose status is
                            // false.
                            builder.getMessageDialog("Error", responseModel == null ? "Unable to process your request!" : responseModel.getMessage()).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseModel<Boolean>> call, Throwable t) {
                        // A network failure only closes the progress dialog and leaves the form as
                        // the user typed it.
                        if (progress != null)
                            progress.dismiss();
                    }
                });

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is the listener; attaching to any other context throws, so this
        // fragment can only be hosted by an implementing activity.
        if (context instanceof OnChangePasswordListener) {
            mListener = (OnChangePasswordListener) context;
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

    public interface OnChangePasswordListener {
        void onPasswordUpdate(Fragment fragment);
    }
}
