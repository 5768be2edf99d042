/*
 * One registration step: it takes an email address, asks the server through RestService whether
 * that address is already registered, and moves on only when it is free. The RegisterModel arrives
 * in the fragment arguments from newInstance and is read back in onCreate. The Next click sets its
 * email and passes it in UserName.newInstance's arguments to the host activity through
 * OnUserEmailListener. The host must implement that interface, and mListener is set only between
 * onAttach and onDetach, so the network callbacks check it before touching the screen.
 */
package com.jaldalix.gpstracker.fragments.register;

import android.app.Activity;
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.helpers.TextValidator;
import com.jaldalix.gpstracker.models.RegisterModel;
import com.jaldalix.gpstracker.models.UserExistModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.utils.DialogBuilder;
import com.jaldalix.gpstracker.utils.Validation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserEmail extends Fragment {

    /**
     * Key under which newInstance stores the RegisterModel and onCreate reads it back; both must
     * use the same string.
     */
    private static final String ARG_PARAM1 = "registerModel";
    private OnUserEmailListener mListener;
    private EditText txtUserEmail;
    private Button btnNext;

    /**
     * Set only in onCreate from the arguments, so the fragment has to be created through
     * newInstance.
     */
    private RegisterModel registerModel;
    /**
     * A new dialog is made on each Next press and dismissed in whichever network callback runs.
     */
    private ProgressDialog progress;
    private DialogBuilder builder;

    public UserEmail() {
    }

    /**
     * Parcels the model into the arguments, so the framework can rebuild the fragment with the
     * same data after it is destroyed.
     */
    public static UserEmail newInstance(RegisterModel registerModel) {
        UserEmail fragment = new UserEmail();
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
        View view =  inflater.inflate(R.layout.register_email, container, false);
        txtUserEmail = view.findViewById(R.id.txtUserEmail);
        btnNext = view.findViewById(R.id.btn_next);
        // The title view belongs to the host activity's layout, so the activity must contain
        // R.id.toolbar_title.
        TextView titleView = getActivity().findViewById(R.id.toolbar_title);
        titleView.setText(R.string.email_toolbar_title);
        // Bound to the activity here and reused by both network callbacks for their dialogs.
        builder = new DialogBuilder(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Re-checked on every edit, so Next is enabled only while Validation.Email accepts the
        // current text.
        txtUserEmail.addTextChangedListener(new TextValidator(txtUserEmail) {
            @Override
            public void validate(TextView textView, String text) {
                btnNext.setEnabled(Validation.Email(textView));
            }
        });

        txtUserEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Runs on both gaining and losing focus, because the flag b is never read. Posting
                // delays the keyboard request until the current event is done, and the activity
                // check skips it if the fragment has left its activity by then.
                final Runnable viewAction = new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = getActivity();
                        if (activity != null) {
                            InputMethodManager mgr = (InputMethodManager) activity.
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                            mgr.showSoftInput(txtUserEmail, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                };
                txtUserEmail.post(viewAction);
            }
        });

        // Taking focus on creation fires the listener above, so the keyboard opens without a tap.
        txtUserEmail.requestFocus();

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field shows an inline error and nothing is sent.
                if (TextUtils.isEmpty(txtUserEmail.getText()))
                    txtUserEmail.setError("Invalid Email!");
                else{
                    // The email is written into the model before the server answers, so a taken
                    // address stays there until the next press overwrites it.
                    registerModel.setEmail(txtUserEmail.getText().toString());

                    progress = builder.processing();
                    progress.show();

                    // Retrofit runs the request off the main thread and delivers both callbacks
                    // back on it, where dialogs can be shown.
                    RestService
                            .getInterface(getActivity())
                            .emailExist(txtUserEmail.getText().toString())
                            .enqueue(new Callback<UserExistModel>() {
                                @Override
                                public void onResponse(@NonNull Call<UserExistModel> call, @NonNull Response<UserExistModel> response) {
                                    if(progress!=null)
                                        progress.dismiss();
                                    // Left before the answer: mListener was cleared in onDetach.
                                    if (mListener == null)
                                        return;
                                    UserExistModel payload = response.body();
                                    // A non-2xx response or empty body gives a null body here.
                                    if (payload == null)
                                        builder.getMessageDialog("Error", "Unable to process your request!").show();
                                    else if(payload.isExist()){
                                        // Taken address: the user stays on this step to enter
                                        // another one.
                                        builder.getMessageDialog("Already registered!",
                                                "Your email is already registered with us!").show();
                                    }
                                    else {
                                        // Free address: the model, now holding the email, goes
                                        // into the name step, and the host activity shows that
                                        // fragment.
                                        UserName userNameFragment = UserName.newInstance(registerModel);
                                        mListener.onUserEmailInput(userNameFragment);
                                    }
                                }

                                @Override
                                public void onFailure(@NonNull Call<UserExistModel> call, @NonNull Throwable t) {
                                    // On network failure the dialog is closed and the error shown;
                                    // the user stays on this step and can press Next again.
                                    if(progress!=null)
                                        progress.dismiss();
                                    if (mListener != null)
                                        builder.getMessageDialog("Error", "Unable to process your request!").show();
                                }
                            });
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host lacks the listener, rather than at the first
        // callback.
        if (context instanceof OnUserEmailListener) {
            mListener = (OnUserEmailListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving late can tell the fragment is gone.
        mListener = null;
    }

    /**
     * Implemented by the host activity, which receives the next step's fragment to display.
     */
    public interface OnUserEmailListener {
        void onUserEmailInput(Fragment fragment);
    }
}
