/*
 * First login step: it takes an email address, keeps Next enabled only while the text is a valid
 * email longer than seven characters, and asks the server whether that address is registered. The
 * argument model read in onCreate is used only by the link to phone login. The email path builds
 * its own model, adds the returned nickname to it, and hands a LoginPassword step to the host
 * activity. The host is cast to three listener interfaces: OnLoginEmailListener in onAttach, and
 * the LoginPhone and LoginPassword listeners when moving on. The click handler creates the
 * progress dialog and the network callback dismisses it.
 */
package com.jaldalix.gpstracker.fragments.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.helpers.TextValidator;
import com.jaldalix.gpstracker.models.UserExistModel;
import com.jaldalix.gpstracker.models.UserModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.utils.DialogBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link LoginEmail.OnLoginEmailListener} interface
 * to handle interaction events.
 * Use the {@link LoginEmail#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LoginEmail extends Fragment {

    // the fragment initialization parameter
    private static final String ARG_PARAM1 = "userModel";

    private EditText txtUserEmail;
    private TextView txtLoginLink;
    private Button btnNext;

    private DialogBuilder builder;
    /**
     * A new dialog is created on each Next click; both branches of the email check dismiss it.
     */
    private ProgressDialog progress;

    /**
     * Passed through unchanged to LoginPhone; stays null when the fragment was created without
     * arguments.
     */
    private UserModel userModel;

    /**
     * Set in onAttach and cleared in onDetach, so onFailure reads a null value as the fragment
     * having been detached.
     */
    private OnLoginEmailListener mListener;

    public LoginEmail() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment LoginEmail.
     */
    public static LoginEmail newInstance(UserModel login) {
        // Putting the model in the arguments Bundle lets the framework restore it when it
        // recreates the fragment.
        LoginEmail fragment = new LoginEmail();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, login);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            userModel = getArguments().getParcelable(ARG_PARAM1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.user_login_email, container, false);

        // The toolbar title view is looked up in the host activity's layout, not in this
        // fragment's view, so the activity must contain R.id.toolbar_title.
        TextView txtTitle = getActivity().findViewById(R.id.toolbar_title);
        txtTitle.setText(R.string.login_email_toolbar_title);

        // Made here and kept in a field because the network callbacks build their dialogs from it
        // later.
        builder = new DialogBuilder(getActivity());
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        txtLoginLink = view.findViewById(R.id.link_email_login);
        txtUserEmail = view.findViewById(R.id.txtUserEmail);
        btnNext = view.findViewById(R.id.btn_login_email);

        txtLoginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast throws ClassCastException if the host does not implement
                // LoginPhone.OnLoginPhoneListener.
                LoginPhone fragment = LoginPhone.newInstance(userModel);
                ((LoginPhone.OnLoginPhoneListener)getActivity()).onLoginPhoneInput(fragment);
            }
        });

        // Validation runs again on every text change, so the enabled state of Next always follows
        // the current text.
        txtUserEmail.addTextChangedListener(new TextValidator(txtUserEmail) {
            @Override public void validate(TextView textView, String text) {
                validateInput(textView);
            }
        });
        txtUserEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, boolean hasFocus) {
                // Showing the keyboard is posted so it runs after the focus change has been
                // handled; hasFocus is not checked, so it also runs when focus leaves the field.
                txtUserEmail.post(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable can run after the fragment has detached, when getActivity()
                        // returns null.
                        Context context = getActivity();
                        if (context != null) {
                            InputMethodManager inputMethodManager = (InputMethodManager)
                                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.showSoftInput(txtUserEmail, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                });
            }
        });
        // If the field gains focus here, the listener above opens the keyboard as the screen
        // appears.
        txtUserEmail.requestFocus();

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text marks the field with an error and sends no request.
                if (TextUtils.isEmpty(txtUserEmail.getText())) {
                    txtUserEmail.setError("Invalid Password!");
                    return;
                }

                // The email text fills the fifth constructor position and the other positions are
                // empty strings; the user name is added only after the server answers.
                final UserModel model = new UserModel("phone",
                        "", "", "",
                        txtUserEmail.getText().toString(), "",
                        "", "", "");

                progress = builder.processing();
                progress.show();

                // The request runs asynchronously; Retrofit on Android delivers the callbacks on
                // the main thread, where touching the views and dialogs is allowed.
                Call<UserExistModel> call = RestService.getInterface(getActivity())
                        .emailExist(txtUserEmail.getText().toString());
                call.enqueue(new Callback<UserExistModel>() {
                    @Override
                    public void onResponse(@NonNull Call<UserExistModel> call, @NonNull Response<UserExistModel> response) {
                        progress.dismiss();
                        // Left before the answer: there is no screen to go on from.
                        if (getActivity() == null) {
                            return;
                        }
                        UserExistModel userExisted = response.body();

                        // response.body() is null for non-2xx responses; onFailure covers only
                        // transport errors.
                        if (userExisted == null) {
                            builder.getMessageDialog("Error", "Unable to process your request!").show();
                        } else if(userExisted.isExist()) {
                            // The nickname is copied into the model because LoginPassword shows it
                            // in its welcome text.
                            model.setUserName(userExisted.getNickName());

                            // The cast throws ClassCastException if the host does not implement
                            // LoginPassword.OnLoginPasswordListener.
                            LoginPassword fragment = LoginPassword.newInstance(model);
                            ((LoginPassword.OnLoginPasswordListener)getActivity()).onLoginPasswordInput(fragment);
                        }
                        else {
                            builder.getMessageDialog("Error", "This email id is not registered with us!").show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<UserExistModel> call, @NonNull Throwable t) {
                        // A network failure closes the spinner and says so, unless the step was left.
                        progress.dismiss();
                        // mListener stands in for "still attached" here, because getActivity() is
                        // not checked in this branch.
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
        // Failing here, at attach time, surfaces a missing interface at once instead of at the
        // first callback.
        if (context instanceof OnLoginEmailListener) {
            mListener = (OnLoginEmailListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnLoginEmailListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void validateInput(TextView text) {
        String email = text.getText().toString();
        boolean isValidEmail = LoginEmail.isValidEmail(email);

        if (TextUtils.isEmpty(text.getText())
                || email.length() <= 7
                || !isValidEmail) {
            btnNext.setEnabled(false);
        } else {
            btnNext.setEnabled(true);
        }
    }

    /**
     * A null input returns false; matches() requires the whole text to fit the platform email
     * pattern, not just part of it.
     */
    public static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnLoginEmailListener {
        // jumps to next fragment
        void onLoginEmailInput(Fragment fragment);
    }

}
