/*
 * Sends a free-text support question to the server, together with the app version, device model,
 * manufacturer and SDK level. newInstance stores the profile in the arguments and onCreate
 * restores it. onCreateView binds the question field and the result label. onViewCreated sets the
 * toolbar title, hides the activity's shared save button and wires the fragment's own send button.
 * A click rejects an empty question, builds an EnquiryModel carrying the profile's access token
 * and enqueues it through RestService under a progress dialog. The callback then does one of three
 * things: it shows the server's message and hides the form, shows the message and keeps the form,
 * or shows an error dialog.
 */
package com.jaldalix.gpstracker.fragments.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.models.EnquiryModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.utils.DialogBuilder;
import com.jaldalix.gpstracker.utils.InputControl;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SupportTicket extends Fragment {

    /**
     * Argument key shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "profileModel";

    /**
     * Set in onAttach and cleared in onDetach; the host activity must implement OnSupportListener.
     */
    private OnSupportListener mListener;
    private ProfileModel profileModel;

    /**
     * Held in a field so that both network callbacks can dismiss the same dialog.
     */
    private ProgressDialog progress;
    private DialogBuilder builder;
    private EditText txtQuestion;
    /**
     * Kept as a field because the success branch of the callback hides it together with the
     * question field.
     */
    private Button btnSendQuestion;
    /**
     * Receives the server's reply text, whether the question was accepted or rejected.
     */
    private TextView lblMessage;

    private final String TAG = "SupportTicket";

    public SupportTicket() {
    }

    /**
     * The profile travels in the arguments bundle so it is restored with the fragment; its access
     * token is sent with each question.
     */
    public static SupportTicket newInstance(ProfileModel profileModel) {
        SupportTicket fragment = new SupportTicket();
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

        View view = inflater.inflate(R.layout.fragment_support_ticket, container, false);

        txtQuestion = view.findViewById(R.id.txtQuestion);
        lblMessage = view.findViewById(R.id.lblMessage);

        builder = new DialogBuilder(getActivity());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        TextView lblTitle = getActivity().findViewById(R.id.toolbar_title);
        lblTitle.setText(R.string.setting_toolbar_report_text);

        TextView lblMessageNote = view.findViewById(R.id.lblMessageNote);
        // The note comes from a string resource parsed as HTML, so any markup in it is rendered as
        // styled text.
        lblMessageNote.setText(Html.fromHtml(getString(R.string.support_question_way)));

        txtQuestion.requestFocus();
        // This screen uses its own send button, so the activity's shared save button, which
        // SettingPassword makes visible, is hidden here.
        Button btnSave = getActivity().findViewById(R.id.btnSave);
        btnSave.setVisibility(View.GONE);

        final InputControl inputControl = new InputControl();
        inputControl.Required(txtQuestion);

        btnSendQuestion = view.findViewById(R.id.btnSendQuestion);
        btnSendQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Empty text stops the request before any dialog opens. Only emptiness is checked,
                // so text made only of spaces is still sent.
                if (TextUtils.isEmpty(txtQuestion.getText())) {
                    inputControl.setError(txtQuestion);
                    return;
                }

                progress = builder.processing();
                progress.show();

                // The version stays an empty string when the package lookup throws, so the enquiry
                // is still sent, just without a version.
                String version = "";
                try {
                    PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                    // A null PackageInfo also leaves the version empty.
                    version = pInfo != null ? pInfo.versionName : "";
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                EnquiryModel enquiryModel = new EnquiryModel();

                enquiryModel.setQuestion(txtQuestion.getText().toString());
                // profileModel must have come through newInstance; the token ties the question to
                // the signed-in user.
                enquiryModel.setToken(profileModel.getAccessToken());
                enquiryModel.setVersion(version);
                enquiryModel.setDevice(Build.MODEL);
                enquiryModel.setBrand(Build.MANUFACTURER);
                // Build.VERSION.SDK_INT is the numeric API level, for example 29, not the release
                // name.
                enquiryModel.setOS(Build.VERSION.SDK_INT);

                Call<ResponseModel<Boolean>> call = RestService.getInterface(getActivity()).enquiry(enquiryModel);

                call.enqueue(new Callback<ResponseModel<Boolean>>() {
                    @Override
                    public void onResponse(Call<ResponseModel<Boolean>> call, Response<ResponseModel<Boolean>> response) {
                        progress.dismiss();

                        ResponseModel<Boolean> responseModel = response.body();
                        // Success needs both the status flag and a true response value; otherwise
                        // the server message is shown and the form stays editable. A response with
                        // no body, as for an HTTP error status, is shown as a failed request.
                        if (responseModel != null && responseModel.isStatus() && Boolean.TRUE.equals(responseModel.getResponse())) {
                            lblMessage.setText(responseModel.getMessage());
                            // After acceptance the field is cleared and hidden along with the send
                            // button, leaving only the reply message, so the same question cannot
                            // be sent again from this view.
                            txtQuestion.setText("");
                            txtQuestion.setVisibility(View.GONE);
                            btnSendQuestion.setVisibility(View.GONE);
                        } else if (responseModel != null) {
                            lblMessage.setText(responseModel.getMessage());
                        } else {
                            builder.getMessageDialog("Error", "Error in processing your request!").show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseModel<Boolean>> call, Throwable t) {
                        // Retrofit calls onFailure for network errors and for exceptions while
                        // building the request or reading the reply; all of these show the same
                        // generic dialog as a reply with no body.
                        progress.dismiss();
                        builder.getMessageDialog("Error", "Error in processing your request!").show();
                    }
                });
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host activity doesn't implement OnSupportListener.
        if (context instanceof OnSupportListener) {
            mListener = (OnSupportListener) context;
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

    public interface OnSupportListener {
        void onSupportRequest(Fragment fragment);
    }
}
