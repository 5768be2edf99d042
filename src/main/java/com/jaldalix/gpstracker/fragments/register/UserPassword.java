/*
 * Registration step that takes a password of at least six characters and writes it into the
 * RegisterModel received in the fragment arguments. It then hands a UserEmail step built with that
 * model to the host activity. Next is enabled only while validateInput accepts the text, and an
 * empty field on click shows an inline error instead. The host must implement
 * OnUserPasswordListener, which onAttach checks.
 */
package com.jaldalix.gpstracker.fragments.register;

import android.app.Activity;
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
import com.jaldalix.gpstracker.models.RegisterModel;

public class UserPassword extends Fragment {

    private static final String ARG_PARAM1 = "registerModel";
    private OnUserPasswordListener mListener;
    private EditText txtUserPassword;
    private Button btnNext;

    /**
     * Read from the arguments in onCreate, so the fragment has to be created through newInstance.
     */
    private RegisterModel registerModel;

    public UserPassword() {
    }

    public static UserPassword newInstance(RegisterModel registerModel) {
        UserPassword fragment = new UserPassword();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1,  registerModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.registerModel = getArguments().getParcelable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.register_password, container, false);
        txtUserPassword = view.findViewById(R.id.txtUserPassword);
        btnNext = view.findViewById(R.id.btn_next);
        // Sets the host activity's toolbar title, so the activity layout must contain
        // R.id.toolbar_title.
        TextView titleView = getActivity().findViewById(R.id.toolbar_title);
        titleView.setText(R.string.password_toolbar_title);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        txtUserPassword.addTextChangedListener(new TextValidator(txtUserPassword) {
            @Override
            public void validate(TextView textView, String text) {
                validateInput(textView);
            }
        });
        txtUserPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Posted so the keyboard request runs after the current focus event; it is skipped
                // when the fragment no longer has an activity. The focus flag is ignored.
                final Runnable viewAction = new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = getActivity();
                        if (activity != null) {
                            InputMethodManager mgr = (InputMethodManager) activity.
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                            mgr.showSoftInput(txtUserPassword, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                };
                txtUserPassword.post(viewAction);
            }
        });
        // Focusing the field on creation fires the listener above and opens the keyboard.
        txtUserPassword.requestFocus();
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(txtUserPassword.getText()))
                    txtUserPassword.setError("Invalid Password!");
                else{
                    // The password goes into the model, and the model goes into the email step's
                    // arguments.
                    registerModel.setPassword(txtUserPassword.getText().toString());
                    // The next step is created here but shown by the host activity.
                    UserEmail emailFragment = UserEmail.newInstance(registerModel);
                    ((OnUserPasswordListener) getActivity()).onUserPasswordInput(emailFragment);
                }
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host does not implement the listener.
        if (context instanceof OnUserPasswordListener) {
            mListener = (OnUserPasswordListener) context;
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

    public interface OnUserPasswordListener {
        void onUserPasswordInput(Fragment fragment);
    }

    /**
     * Enables Next only for six or more characters: "abcde" (5) keeps it disabled, while "abcdef"
     * (6) enables it.
     */
    private void validateInput(TextView textView){
        String password = textView.getText().toString();
        if(!TextUtils.isEmpty(textView.getText()) && password.length()>5)
            btnNext.setEnabled(true);
        else
            btnNext.setEnabled(false);
    }
}
