/*
 * Asks for the account email to start password recovery, requests a one-time code from the server,
 * and on success moves to the reset step. A TextValidator enables Next only while Validation.Email
 * accepts the text. Next builds a PasswordModel from the email, shows a progress dialog, and calls
 * requestOTP. A successful response shows the server's message and hands a PasswordReset fragment,
 * built from the incoming user model and the same PasswordModel, to the host through
 * OnPasswordForgotListener.
 */
package com.jaldalix.gpstracker.fragments.password;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.helpers.TextValidator;
import com.jaldalix.gpstracker.models.PasswordModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.models.UserModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.utils.DialogBuilder;
import com.jaldalix.gpstracker.utils.Validation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PasswordForgot extends Fragment {

    /**
     * Must match the key used by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "userModel";
    private DialogBuilder builder;
    private UserModel userModel;
    private EditText txtUserEmail;
    private Button btnNext;
    /**
     * Held in a field so the asynchronous callbacks can dismiss the dialog shown in the click
     * handler.
     */
    private ProgressDialog progress;

    private OnPasswordForgotListener mListener;

    public PasswordForgot() {
    }

    public static PasswordForgot newInstance(UserModel userModel) {
        PasswordForgot fragment = new PasswordForgot();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, userModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userModel = getArguments().getParcelable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_forgot, container, false);
        // Relies on the host activity's toolbar containing R.id.toolbar_title.
        TextView txtTitle = getActivity().findViewById(R.id.toolbar_title);
        txtTitle.setText(R.string.password_recover_toolbar_title);
        builder = new DialogBuilder(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        txtUserEmail = view.findViewById(R.id.txtUserEmail);
        btnNext = view.findViewById(R.id.btn_login_email);

        // Keeps Next enabled only while the text is a valid email according to Validation.Email.
        txtUserEmail.addTextChangedListener(new TextValidator(txtUserEmail) {
            @Override
            public void validate(TextView textView, String text) {
                btnNext.setEnabled(Validation.Email(textView));
            }
        });
        txtUserEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Defers showing the keyboard until focus has settled, and skips it once the
                // fragment is detached.
                txtUserEmail.post(new Runnable() {
                    @Override
                    public void run() {
                        Context context = getActivity();
                        if (context != null) {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(txtUserEmail, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                });
            }
        });

        // Fires the focus listener above so the keyboard opens right away.
        txtUserEmail.requestFocus();

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty(txtUserEmail.getText())) {
                    txtUserEmail.setError("Invalid Password!");
                } else {
                    // The email goes in the second constructor slot with the other fields empty;
                    // this same object is later passed to PasswordReset.
                    final PasswordModel passwordModel = new PasswordModel("", txtUserEmail.getText().toString(),
                            "", "", "");

                    // The dialog stays on screen until one of the callbacks dismisses it.
                    progress = builder.processing();
                    progress.show();

                    RestService.getInterface(getActivity())
                            .requestOTP(passwordModel)
                            .enqueue(new Callback<ResponseModel<Boolean>>() {
                                @Override
                                public void onResponse(Call<ResponseModel<Boolean>> call, Response<ResponseModel<Boolean>> response) {
                                    if (progress != null) {
                                        progress.dismiss();
                                    }

                                    ResponseModel<Boolean> resp = response.body();
                                    // A response without a body dismisses the dialog and ends here
                                    // with no message.
                                    if (resp == null) {
                                        return;
                                    }

                                    // Both the success and the error dialog show the server's own
                                    // message.
                                    if (resp.isStatus()) {
                                        builder.getInfoDialog("Success", resp.getMessage()).show();

                                        // The reset step receives the original user model plus the
                                        // PasswordModel holding the email.
                                        PasswordReset passwordReset = PasswordReset.newInstance(userModel, passwordModel);
                                        if (mListener != null) {
                                            mListener.onForgot(passwordReset);
                                        }
                                    } else {
                                        builder.getMessageDialog("Error", resp.getMessage()).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseModel<Boolean>> call, Throwable t) {
                                    // A failed request only closes the progress dialog and shows
                                    // no error.
                                    if (progress != null) {
                                        progress.dismiss();
                                    }
                                }
                            });
                }
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws while attaching if the host does not implement OnPasswordForgotListener.
        if (context instanceof OnPasswordForgotListener) {
            mListener = (OnPasswordForgotListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so callbacks that finish after detach do not reach the old activity.
        mListener = null;
    }


    /**
     * The host activity implements this to display the fragment passed to onForgot.
     */
    public interface OnPasswordForgotListener {
        void onForgot(Fragment fragment);
    }

}
