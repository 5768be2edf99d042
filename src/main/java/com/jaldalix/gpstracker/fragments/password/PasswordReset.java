package com.jaldalix.gpstracker.fragments.password;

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
import com.jaldalix.gpstracker.models.UserModel;

/**
 * Email recovery step between PasswordForgot and PasswordResetOTP: takes the code that
 * user/requestOTP emailed, puts it in passwordModel's Security and hands a PasswordResetOTP
 * fragment to the host. The server checks the code only when the new password is sent. The host
 * must implement OnPasswordResetListener, or onAttach throws.
 */
public class PasswordReset extends Fragment {

    private static final String ARG_PARAM1 = "userModel";
    private static final String ARG_PARAM2 = "passwordModel";

    private UserModel userModel;
    private PasswordModel passwordModel;

    private TextView lblOtpSent;
    private EditText txtOtp;
    private Button btnNext;

    private OnPasswordResetListener mListener;

    public PasswordReset() {
    }

    /**
     * passwordModel carries the email the code was sent to. PasswordResetOTP passes the same model
     * back here when the server rejects the code, so a new code replaces the old Security.
     */
    public static PasswordReset newInstance(UserModel userModel, PasswordModel passwordModel) {
        PasswordReset fragment = new PasswordReset();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, userModel);
        args.putParcelable(ARG_PARAM2, passwordModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both models stay null, and onViewCreated reads passwordModel, so this
        // fragment must be made through newInstance.
        if (getArguments() != null) {
            userModel = getArguments().getParcelable(ARG_PARAM1);
            passwordModel = getArguments().getParcelable(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_reset, container, false);
        // The toolbar title belongs to the host activity's layout, so the host must have a view
        // with this id.
        TextView txtTitle = getActivity().findViewById(R.id.toolbar_title);
        txtTitle.setText(R.string.password_recover_toolbar_title);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        lblOtpSent = view.findViewById(R.id.lblOtpSent);
        txtOtp = view.findViewById(R.id.txtOtp);
        btnNext = view.findViewById(R.id.btn_next);

        lblOtpSent.setText(String.format(getString(R.string.password_reset_code_sent), passwordModel.getEmail()));

        txtOtp.addTextChangedListener(new TextValidator(txtOtp) {
            @Override
            public void validate(TextView textView, String text) {
                // Next is enabled only while the field holds text. Any non-empty code is accepted
                // here, and the server judges it later.
                btnNext.setEnabled(!TextUtils.isEmpty(text));
            }
        });
        txtOtp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Posted so it runs after the focus change; skipped once the fragment is detached.
                txtOtp.post(new Runnable() {
                    @Override
                    public void run() {
                        Context context = getActivity();
                        if (context != null) {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(txtOtp, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                });
            }
        });
        // Taking focus here fires the listener above, so the keyboard opens with the screen.
        txtOtp.requestFocus();

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code overwrites any earlier Security on the same model, which is then passed
                // on to the next step.
                passwordModel.setSecurity(txtOtp.getText().toString());
                PasswordResetOTP fragment = PasswordResetOTP.newInstance(userModel, passwordModel);
                // The host decides how the next fragment is shown.
                mListener.onReset(fragment);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is the listener, so any activity that shows this fragment must
        // implement OnPasswordResetListener.
        if (context instanceof OnPasswordResetListener) {
            mListener = (OnPasswordResetListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnPasswordResetListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so that the detached fragment keeps no reference to the activity.
        mListener = null;
    }

    /**
     * Implemented by the host activity, which receives the next fragment of the recovery flow.
     */
    public interface OnPasswordResetListener {
        void onReset(Fragment fragment);
    }
}
