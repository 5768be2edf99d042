/*
 * Sends a support question typed by the user to the server, together with the app version name,
 * the device model and manufacturer, and the Android SDK level. The question must be non-empty
 * before any request is made; an empty field is flagged through InputControl instead. The server's
 * message is shown under the form, and on success the input and send button are hidden so the same
 * question is not sent again from this view. The host activity must implement OnQuestion.
 */
package com.jaldalix.gpstracker.fragments.faq;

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
import android.widget.ImageButton;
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

public class AskQuestion extends Fragment {
    /**
     * Initialize filed
     */
    private static final String ARG_PARAM1 = "profileModel";
    private OnQuestion mListener;

    /**
     * Initialize components
     */
    private ImageButton btnAskQuestion;
    private Button btnSendQuestion;
    private EditText txtQuestion;
    private TextView lblMessage;

    /**
     * User profile
     */
    private ProfileModel profileModel;

    /**
     * Initialize dialogs(s)
     */
    private DialogBuilder builder;
    private ProgressDialog progress;

    /**
     * Callback contract for the host activity; onAttach requires the host to implement it.
     */
    public interface OnQuestion {
        void onNewQuestion(Fragment fragment);
    }

    public static AskQuestion newInstance(ProfileModel profileModel) {
        AskQuestion fragment = new AskQuestion();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, profileModel);
        fragment.setArguments(args);
        return fragment;
    }

    public AskQuestion() {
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
        View v = inflater.inflate(R.layout.fragment_ask_question, container, false);

        //Initialize components
        ((TextView) getActivity().findViewById(R.id.toolbar_title)).setText(R.string.fragment_ask_question_toolbar);

        //Get button from header
        btnAskQuestion = getActivity().findViewById(R.id.btn_ask_question);
        // FAQs shows this header button, so it is hidden while the question form is open.
        btnAskQuestion.setVisibility(View.GONE);

        txtQuestion = v.findViewById(R.id.txtQuestion);
        lblMessage = v.findViewById(R.id.lblMessage);
        TextView lblMessageNote = v.findViewById(R.id.lblMessageNote);
        // The note string is parsed with Html.fromHtml so markup in the string resource is
        // rendered as formatted text.
        lblMessageNote.setText(Html.fromHtml(getString(R.string.support_question_way)));

        //Initialize Dialog class
        builder = new DialogBuilder(getActivity());

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // txtQuestion is registered as required; the same InputControl later sets the error on it
        // when the send button is pressed with empty text.
        final InputControl inputControl = new InputControl();
        inputControl.Required(txtQuestion);

        //Request focus on editText
        txtQuestion.requestFocus();

        btnSendQuestion = view.findViewById(R.id.btnSendQuestion);
        btnSendQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty treats null and zero-length text as empty; text of only spaces
                // still passes and is sent.
                if (!TextUtils.isEmpty(txtQuestion.getText())) {
                    progress = builder.processing();
                    progress.show();

                    // Stays empty when the package lookup fails, so the enquiry is still sent with
                    // a blank version.
                    String appVersion = "";

                    try {
                        // Looks up this app's own package with no extra flags, only to read its
                        // versionName.
                        PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                        if (info != null) {
                            appVersion = info.versionName;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    //Build enquiry
                    EnquiryModel enquiryModel = new EnquiryModel();
                    enquiryModel.setQuestion(txtQuestion.getText().toString());
                    enquiryModel.setToken(profileModel.getAccessToken());
                    enquiryModel.setVersion(appVersion);
                    enquiryModel.setDevice(Build.MODEL);
                    enquiryModel.setBrand(Build.MANUFACTURER);
                    // The OS field is the integer SDK level, for example 33, not a release name.
                    enquiryModel.setOS(Build.VERSION.SDK_INT);

                    RestService.getInterface(getActivity()).enquiry(enquiryModel).enqueue(new Callback<ResponseModel<Boolean>>() {
                        @Override
                        public void onResponse(Call<ResponseModel<Boolean>> call, Response<ResponseModel<Boolean>> response) {

                            progress.dismiss();

                            // A response with no body, as for an HTTP error status, is shown as a
                            // failed request; a missing response flag counts as false.
                            ResponseModel<Boolean> result = response.body();

                            // Boolean.TRUE.equals treats a missing response flag the same as
                            // false, without unboxing a null.
                            if (result != null && result.isStatus() && Boolean.TRUE.equals(result.getResponse())) {
                                lblMessage.setText(result.getMessage());
                                txtQuestion.setText("");
                                txtQuestion.setVisibility(View.GONE);
                                btnSendQuestion.setVisibility(View.GONE);
                            } else if (result != null) {
                                lblMessage.setText(result.getMessage());
                            } else {
                                builder.getMessageDialog("Error", "Error in processing your request!").show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseModel<Boolean>> call, Throwable t) {
                            progress.dismiss();
                            builder.getMessageDialog("Error", "Error in processing your request!").show();
                        }
                    });
                } else {
                    //Set Errors on controls
                    inputControl.setError(txtQuestion);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnQuestion) {
            mListener = (OnQuestion) context;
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

}
