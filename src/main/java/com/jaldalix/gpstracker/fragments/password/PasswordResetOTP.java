/*
 * A Fragment for the last step of a password reset: the user types a new password twice and sends
 * it with the PasswordModel received as an argument. The reset button is enabled only while both
 * fields hold the same text of at least six characters, and the click handler checks again before
 * calling resetPassword. All navigation goes through the host's
 * PasswordReset.OnPasswordResetListener. Success leads to LoginPhone, an expired or invalid OTP
 * leads back to PasswordReset, and a model with neither a token nor a security value is sent on to
 * PasswordForgot as soon as the view is created.
 */
package com.jaldalix.gpstracker.fragments.password;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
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
import com.jaldalix.gpstracker.fragments.login.LoginPhone;
import com.jaldalix.gpstracker.helpers.TextValidator;
import com.jaldalix.gpstracker.models.PasswordModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.models.UserModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.utils.DialogBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PasswordResetOTP extends Fragment {
    /**
     * Bundle keys under which newInstance stores the two models and onCreate reads them back; both
     * sides must use the same key.
     */
    private static final String ARG_PARAM1 = "userModel";
    private static final String ARG_PARAM2 = "passwordModel";

    private UserModel userModel;
    private PasswordModel passwordModel;

    private DialogBuilder builder;
    private TextView lblStrong;
    private EditText txtNew, txtRetype;
    private Button btnReset;

    private ProgressDialog progress;

    /**
     * Host activity, set in onAttach and cleared in onDetach; the network callbacks test it for
     * null to tell whether the fragment is still attached.
     */
    private PasswordReset.OnPasswordResetListener mListener;

    public PasswordResetOTP() {
    }

    /**
     * Both models travel as Parcelable arguments so that a fragment the system recreates gets them
     * back; onCreate unpacks them.
     */
    public static PasswordResetOTP newInstance(UserModel userModel, PasswordModel passwordModel) {
        PasswordResetOTP fragment = new PasswordResetOTP();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, userModel);
        args.putParcelable(ARG_PARAM2, passwordModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userModel = getArguments().getParcelable(ARG_PARAM1);
            passwordModel = getArguments().getParcelable(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_reset_otp, container, false);
        ((TextView) getActivity().findViewById(R.id.toolbar_title)).setText(R.string.password_recover_toolbar_title);
        builder = new DialogBuilder(getActivity());

        btnReset = view.findViewById(R.id.btn_reset);
        txtNew = view.findViewById(R.id.txtNew);
        txtRetype = view.findViewById(R.id.txtRetype);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        lblStrong = view.findViewById(R.id.lblStrong);
        lblStrong.setText(Html.fromHtml(getString(R.string.fragment_hint_strong)));
        // With neither a token nor a security value in the model, the user is sent to
        // PasswordForgot at once. mListener is already set here because onAttach runs before
        // onViewCreated, and the setup below still runs on this view.
        if (TextUtils.isEmpty(passwordModel.getToken()) && TextUtils.isEmpty(passwordModel.getSecurity())) {
            PasswordForgot fragment = PasswordForgot.newInstance(userModel);
            mListener.onReset(fragment);
        }
        // Both fields run the same check on every change, so the button state follows whichever
        // field was edited last.
        txtNew.addTextChangedListener(new TextValidator(txtNew) {
            @Override
            public void validate(TextView textView, String text) {
                validateInput(textView);
            }
        });
        txtRetype.addTextChangedListener(new TextValidator(txtRetype) {
            @Override
            public void validate(TextView textView, String text) {
                validateInput(textView);
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These repeat the empty and match checks of validateInput, but show dialogs
                // instead of disabling the button; the six-character minimum is kept only through
                // the button's enabled state.
                if (TextUtils.isEmpty(txtNew.getText())) {
                    builder.getMessageDialog("Invalid input", "You must enter new password!").show();
                    return;
                }
                if (TextUtils.isEmpty(txtRetype.getText())) {
                    builder.getMessageDialog("Invalid input", "Please retype new password!").show();
                    return;
                }
                if (!TextUtils.equals(txtNew.getText(), txtRetype.getText())) {
                    builder.getMessageDialog("Invalid input", "Password doesn't match!").show();
                    return;
                }
                // When a token is present, the email field carries the full phone number: the
                // phone code and then the number, joined with no separator, so code 91 and number
                // 12345 give 9112345.
                if (!TextUtils.isEmpty(passwordModel.getToken())) {
                    passwordModel.setEmail(userModel.getPhoneCode() + userModel.getUserPhone());
                }
                passwordModel.setNewPassword(txtNew.getText().toString());

                // The dialog is kept in a field so both callbacks can dismiss it, and it is
                // dismissed before the attachment check so it does not outlive the request.
                progress = builder.processing();
                progress.show();
                Call<ResponseModel<Boolean>> call = RestService.getInterface(getActivity()).resetPassword(passwordModel);
                call.enqueue(new Callback<ResponseModel<Boolean>>() {
                    @Override
                    public void onResponse(Call<ResponseModel<Boolean>> call, Response<ResponseModel<Boolean>> response) {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        // Left before the answer: mListener was cleared in onDetach.
                        if (mListener == null) {
                            return;
                        }
                        ResponseModel<Boolean> model = response.body();
                        // With Retrofit, a null body covers HTTP error statuses, which arrive in
                        // onResponse rather than onFailure.
                        if (model == null) {
                            builder.getMessageDialog("Error", "Unable to process your request!").show();
                        } else if (model.isStatus()) {
                            builder.getMessageDialog("Success", "Password reset successfully. Please login using your new password!").show();
                            LoginPhone fragment = LoginPhone.newInstance(userModel);
                            mListener.onReset(fragment);
                        } else {
                            builder.getMessageDialog("Error", model.getMessage()).show();
                            // Only these two messages, compared ignoring case, send the user back
                            // to PasswordReset with the same models; any other server message only
                            // shows the dialog and leaves the form as it is.
                            if ((model.getMessage().equalsIgnoreCase("OTP Expired!")) || (model.getMessage().equalsIgnoreCase("Invalid OTP!"))) {
                                PasswordReset fragment = PasswordReset.newInstance(userModel, passwordModel);
                                mListener.onReset(fragment);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseModel<Boolean>> call, Throwable t) {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        if (mListener != null) {
                            builder.getMessageDialog("Error", "Unable to process your request!").show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host cannot receive onReset, since every navigation in this fragment
        // goes through it.
        if (context instanceof PasswordReset.OnPasswordResetListener) {
            mListener = (PasswordReset.OnPasswordResetListener) context;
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
     * The changed field's length stands for both fields, because the other tests already require
     * the two texts to be equal. For example, abc123 typed in both fields enables the button,
     * while abc12 in both, or abc123 against abc124, disables it.
     */
    private void validateInput(TextView textView) {
        CharSequence charSequence = textView.getText().toString();
        if (TextUtils.isEmpty(txtNew.getText()) || TextUtils.isEmpty(txtRetype.getText()) || !TextUtils.equals(txtNew.getText(), txtRetype.getText()) || (charSequence.length() < 6)) {
            btnReset.setEnabled(false);
        } else {
            btnReset.setEnabled(true);
        }
    }

    public interface OnPasswordResetListener {
        void onReset(Fragment fragment);
    }

    /**
     * Hides the keyboard for the given field's window and ignores a null field; it needs the
     * fragment attached, because it goes through getActivity().
     */
    public void hideSoftKeyboard(final EditText _text) {
        if (_text == null)
            return;

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(_text.getWindowToken(), 0);
    }

    /**
     * _color is passed to setBackgroundColor as a colour value. A value of 0 returns early and
     * leaves the background unchanged.
     */
    public void setViewBackground(View _v, int _color) {
        if (_v == null || _color == 0)
            return;
        _v.setBackgroundColor(_color);
    }

    /**
     * Asks the input method to show the keyboard for the given field; a null field is ignored.
     */
    public void showSoftKeyboard(final EditText _text) {
        if (_text == null)
            return;
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(_text, 0);
    }
}
