package com.jaldalix.gpstracker.fragments.password;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.helpers.TextValidator;
import com.jaldalix.gpstracker.models.PasswordModel;
import com.jaldalix.gpstracker.models.UserModel;
import com.jaldalix.gpstracker.utils.DialogBuilder;

import java.util.concurrent.TimeUnit;

/**
 * First password recovery step. It sends a code to the user's phone through Firebase phone
 * verification and, once the typed code signs the phone in, hands a PasswordResetOTP fragment
 * carrying the Firebase ID token to the host. The "use email" link hands PasswordForgot instead.
 * The host must implement OnPasswordOtpListener, or onAttach throws.
 */
public class PasswordOTP extends Fragment {

    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "userModel";

    private UserModel userModel;
    private DialogBuilder builder;
    private ProgressDialog progress;

    private TextView lblOtpSent, linkUseEmail;
    private EditText txtOtp;
    private Button btnNext;

    // Set by onCodeSent; the code field stays disabled until then, so Next never runs without it.
    private String verificationId;

    private OnPasswordOtpListener mListener;

    public PasswordOTP() {
    }

    public static PasswordOTP newInstance(UserModel userModel) {
        PasswordOTP fragment = new PasswordOTP();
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
        View view = inflater.inflate(R.layout.fragment_password_otp, container, false);
        TextView txtTitle = getActivity().findViewById(R.id.toolbar_title);
        txtTitle.setText(R.string.password_recover_toolbar_title);
        builder = new DialogBuilder(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        lblOtpSent = view.findViewById(R.id.lblOtpSent);
        txtOtp = view.findViewById(R.id.txtOtp);
        btnNext = view.findViewById(R.id.btn_next);
        linkUseEmail = view.findViewById(R.id.link_use_email);

        linkUseEmail.setText(Html.fromHtml(getString(R.string.password_otp_use_email)));
        linkUseEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordForgot fragment = PasswordForgot.newInstance(userModel);
                mListener.onUseEmail(fragment);
            }
        });

        txtOtp.addTextChangedListener(new TextValidator(txtOtp) {
            @Override
            public void validate(TextView textView, String text) {
                // Firebase phone codes have six digits.
                btnNext.setEnabled(text.length() == 6);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed by signIn's callbacks on both success and failure.
                progress = builder.processing();
                progress.show();
                signIn(PhoneAuthProvider.getCredential(verificationId, txtOtp.getText().toString()));
            }
        });

        // A user who logged in by email has no number in userModel, so only the email route is
        // left and no code is sent.
        if (TextUtils.isEmpty(userModel.getUserPhone())) {
            lblOtpSent.setText(R.string.password_otp_no_phone);
            return;
        }

        // Phone code and number are joined with no separator. Firebase reads the result as an
        // E.164 number, so the stored phone code must begin with "+".
        String phoneNumber = userModel.getPhoneCode() + userModel.getUserPhone();
        lblOtpSent.setText(String.format(getString(R.string.password_otp_sending), phoneNumber));

        // Firebase waits up to 60 seconds to read the SMS by itself. A typed code still works
        // after that through verificationId.
        PhoneAuthOptions options = PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                .setPhoneNumber(phoneNumber)
                .setTimeout(60L, TimeUnit.SECONDS)
                .setActivity(getActivity())
                .setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {
                        // The code was read from the SMS without the user typing it.
                        progress = builder.processing();
                        progress.show();
                        signIn(credential);
                    }

                    @Override
                    public void onVerificationFailed(@NonNull FirebaseException e) {
                        // When verification fails, onCodeSent never runs, so the code field stays
                        // disabled and only the email link is left.
                        builder.getMessageDialog("Error", e.getMessage()).show();
                    }

                    @Override
                    public void onCodeSent(@NonNull String id, @NonNull PhoneAuthProvider.ForceResendingToken token) {
                        // verificationId must be kept for getCredential when the user taps Next.
                        verificationId = id;
                        lblOtpSent.setText(String.format(getString(R.string.password_otp_sent),
                                userModel.getPhoneCode() + userModel.getUserPhone()));
                        txtOtp.setEnabled(true);
                        txtOtp.requestFocus();
                    }
                })
                .build();
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    /**
     * Signs the phone in with the credential, then reads the user's ID token. The token goes to
     * user/ResetPassword (through PasswordResetOTP) as the proof that the phone was verified, with
     * Security left empty so the server takes the phone path.
     */
    private void signIn(PhoneAuthCredential credential) {
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            // The dialog is dismissed on failure as well, so a wrong code leaves
                            // the screen usable for another try.
                            if (progress != null) {
                                progress.dismiss();
                            }
                            builder.getMessageDialog("Error", getString(R.string.password_otp_invalid)).show();
                            return;
                        }
                        // Passing false returns the cached ID token unless it has expired. A fresh
                        // sign-in has just issued one.
                        task.getResult().getUser().getIdToken(false)
                                .addOnCompleteListener(getActivity(), new OnCompleteListener<GetTokenResult>() {
                                    @Override
                                    public void onComplete(@NonNull Task<GetTokenResult> task) {
                                        if (progress != null) {
                                            progress.dismiss();
                                        }
                                        if (!task.isSuccessful()) {
                                            // A failed task always carries its exception, so
                                            // getMessage has an object to read.
                                            builder.getMessageDialog("Error", task.getException().getMessage()).show();
                                            return;
                                        }
                                        // Only the ID token is filled. The four other fields stay
                                        // empty for PasswordResetOTP and the server.
                                        PasswordModel passwordModel = new PasswordModel(task.getResult().getToken(),
                                                "", "", "", "");
                                        PasswordResetOTP fragment = PasswordResetOTP.newInstance(userModel, passwordModel);
                                        // After onDetach mListener is null, so a late result does
                                        // not navigate.
                                        if (mListener != null) {
                                            mListener.onOTP(fragment);
                                        }
                                    }
                                });
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener fails here on attach, not on the first tap.
        if (context instanceof OnPasswordOtpListener) {
            mListener = (OnPasswordOtpListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnPasswordOtpListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnPasswordOtpListener {
        void onOTP(Fragment fragment);

        void onUseEmail(Fragment fragment);
    }
}
