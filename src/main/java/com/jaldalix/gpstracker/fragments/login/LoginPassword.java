/*
 * Second login step: it sends the password for the model received from the email step, and on
 * success stores the profile, token and fresh preferences locally, then requests the account's
 * data and restores it. Control runs from the Next click to loginResponse, then to syncResponse,
 * and finally to the host's onUserLoggedIn. A single progress dialog shown on click stays open
 * across both requests and is dismissed by whichever callback ends the chain. profileModel is
 * written by the first callback and read by the second, so the second request is sent only after
 * the first succeeds. The reset link signs out of Firebase and hands a PasswordOTP step to the
 * host.
 */
package com.jaldalix.gpstracker.fragments.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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
import com.jaldalix.gpstracker.data.PreferData;
import com.jaldalix.gpstracker.data.UserData;
import com.jaldalix.gpstracker.data.migrations.Restore;
import com.jaldalix.gpstracker.fragments.password.PasswordOTP;
import com.jaldalix.gpstracker.helpers.FileDownloader;
import com.jaldalix.gpstracker.helpers.ResizeDrawable;
import com.jaldalix.gpstracker.helpers.TextValidator;
import com.jaldalix.gpstracker.models.PreferModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.models.TokenModel;
import com.jaldalix.gpstracker.models.UserModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.preferences.SessionManager;
import com.jaldalix.gpstracker.utils.DialogBuilder;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link LoginPassword.OnLoginPasswordListener} interface
 * to handle interaction events.
 * Use the {@link LoginPassword#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LoginPassword extends Fragment {

    private final String TAG = "LocLite";

    // the fragment initialization parameter
    private static final String ARG_PARAM1 = "userModel";

    private EditText txtUserPassword;
    private TextView linkPasswordReset;
    private Button btnNext;

    private DialogBuilder builder;
    private ProgressDialog progress;

    /**
     * Must be present: onViewCreated reads its user name and the Next handler writes the password
     * into it.
     */
    private UserModel userModel;
    /**
     * Written by loginResponse on a successful login and read by syncResponse when it reports to
     * the host.
     */
    private ProfileModel profileModel;

    private OnLoginPasswordListener mListener;

    private TextView textWelcomeBack;

    public LoginPassword() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment LoginPassword.
     */
    public static LoginPassword newInstance(UserModel login) {
        LoginPassword fragment = new LoginPassword();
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
        View rootView = inflater.inflate(R.layout.user_login_password, container, false);

        TextView txtTitle = getActivity().findViewById(R.id.toolbar_title);
        txtTitle.setText(R.string.password_toolbar_title);

        builder = new DialogBuilder(getActivity());
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        txtUserPassword = view.findViewById(R.id.txtUserPassword);
        linkPasswordReset = view.findViewById(R.id.link_password_reset);
        btnNext = view.findViewById(R.id.btn_login_pass);

        // The forget-password string is rendered as HTML, and the movement method lets link spans
        // in it respond to touches.
        linkPasswordReset.setText(Html.fromHtml(getString(R.string.forget_password)));
        linkPasswordReset.setMovementMethod(LinkMovementMethod.getInstance());
        linkPasswordReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signing out of Firebase first means the reset flow starts with no Firebase user
                // signed in.
                FirebaseAuth.getInstance().signOut();

                PasswordOTP fragment = PasswordOTP.newInstance(userModel);
                // mListener is non-null here only while the fragment is attached; it is set in
                // onAttach.
                mListener.onLoginPasswordInput(fragment);
            }
        });

        txtUserPassword.addTextChangedListener(new TextValidator(txtUserPassword) {
            @Override public void validate(TextView textView, String text) {
                validateInput(textView);
            }
        });

        txtUserPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, boolean hasFocus) {
                // Posted so the keyboard request runs after focus handling; a detached fragment
                // returns a null activity and is skipped.
                txtUserPassword.post(new Runnable() {
                    @Override
                    public void run() {
                        Context context = getActivity();
                        if (context != null) {
                            InputMethodManager inputMethodManager = (InputMethodManager)
                                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.showSoftInput(txtUserPassword, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                });
            }
        });
        txtUserPassword.requestFocus();

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text shows the invalid-password error and sends nothing.
                if (TextUtils.isEmpty(txtUserPassword.getText())) {
                    txtUserPassword.setError(getString(R.string.invalid_password));
                    return;
                }

                progress = builder.processing();
                progress.show();

                // The password is written into the shared argument model, so that model is the
                // request body sent to login.
                userModel.setUserPassword(txtUserPassword.getText().toString());

                Call<ResponseModel<ProfileModel>> call = RestService.getInterface(getActivity()).login(userModel);
                // The same callback instance is reused on every click; as an inner class it reads
                // and writes this fragment's fields.
                call.enqueue(loginResponse);
            }
        });

        textWelcomeBack = view.findViewById(R.id.textWelcomeBack);

        ResizeDrawable helper = new ResizeDrawable();
        Drawable originalDrawable = getResources().getDrawable(R.drawable.ic_user);
        // setCompoundDrawables uses whatever bounds the drawable already has, so setBounds to 25
        // by 25 is needed, otherwise the icon would be drawn with empty bounds.
        Drawable resizedDrawable = helper.ChangeSize(originalDrawable, 12, 12);
        resizedDrawable.setBounds(0, 0, 25, 25);

        // Set the Drawable on the left of the text.
        textWelcomeBack.setCompoundDrawables(resizedDrawable, null, null, null);
        // The user name here is the nickname that the email step copied into the model.
        textWelcomeBack.setText(String.format(getString(R.string.welcome_back), userModel.getUserName()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time when the host lacks the interface, since mListener is called
        // without a type check later.
        if (context instanceof OnLoginPasswordListener) {
            mListener = (OnLoginPasswordListener) context;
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
     * For example, "abcde" (5 characters) keeps Next disabled, while "abcdef" (6 characters)
     * enables it.
     */
    private void validateInput(TextView text) {
        String password = text.getText().toString();
        if (TextUtils.isEmpty(text.getText())
                || password.length() <= 5
            ) {
            btnNext.setEnabled(false);
        } else {
            btnNext.setEnabled(true);
        }
    }

    /**
     * Handles the login answer: on success it saves the data and starts the sync request;
     * otherwise it ends the spinner and shows an error.
     */
    class loginResponse implements Callback<ResponseModel<ProfileModel>> {
        @Override
        public void onResponse(@NonNull Call<ResponseModel<ProfileModel>> call, @NonNull Response<ResponseModel<ProfileModel>> response) {
            // Left before the answer: there is no screen to store or go on from.
            if (getActivity() == null) {
                progress.dismiss();
                return;
            }
            ResponseModel<ProfileModel> responseModel = response.body();

            // body() is null on a non-2xx response, which fails as a refused login. On success the
            // spinner stays up until the sync callback.
            if (responseModel != null && responseModel.isStatus()) {
                profileModel = responseModel.getResponse();

                FileDownloader fileDownloader = new FileDownloader(getActivity());
                // Starts fetching the avatar from the value in the returned profile.
                fileDownloader.execute(profileModel.getAvatar());

                // The token record holds the access token, an empty second field and the expiry,
                // all taken from the profile.
                TokenModel tokenModel = new TokenModel(profileModel.getAccessToken(), "", profileModel.getExpiry());

                UserData userData = new UserData(getActivity());
                // Profile and token are saved before the sync call, so they stay stored even if
                // that call later fails.
                userData.addProfile(profileModel, tokenModel);

                // region
                String countryISO = Locale.getDefault().getCountry();
                // The default locale decides the value: en_US or a lowercase "us" gives "0";
                // de_DE, any other country, or an empty country gives "1".
                String region = (!TextUtils.isEmpty(countryISO)
                        && (countryISO.equalsIgnoreCase("US")
                        || countryISO.equalsIgnoreCase("MM")
                        || countryISO.equalsIgnoreCase("LR")))
                        ? "0" : "1";

                // init preferences
                PreferData preferData = new PreferData(getActivity());
                // Existing stored preferences are cleared first, so only the newly built record
                // remains.
                preferData.deletePrefer();
                preferData.addPrefer(new PreferModel(profileModel.getAccessToken(),
                        "", region, "0", "PE"));

                // initialize life data
                Call<Map<String, Object>> syncAll = RestService.getInterface(getActivity())
                        .initLife(profileModel.getAccessToken());
                // The spinner is left open on purpose; syncResponse dismisses it.
                syncAll.enqueue(syncResponse);
            } else {
                // auth failed...
                progress.dismiss();
                // Also reached on a non-2xx reply, because body() is then null.
                builder.getMessageDialog(getString(R.string.authentication_failed),
                        getString(R.string.invalid_login)).show();
            }
        }
        @Override
        public void onFailure(@NonNull Call<ResponseModel<ProfileModel>> call, @NonNull Throwable t) {
            // The spinner is dismissed before the attached check, so it closes even when the
            // fragment has left.
            if (progress != null)
                progress.dismiss();
            if (getActivity() == null)
                return;

            builder.getWarningDialog(getString(R.string.authentication_failed),
                    getString(R.string.invalid_login)).show();
        }
    }
    /**
     * Handles the data sync: it restores the returned data, marks the session logged in and
     * reports to the host.
     */
    class syncResponse implements Callback<Map<String, Object>> {
        @Override
        public void onResponse(@NonNull Call<Map<String, Object>> call, @NonNull Response<Map<String, Object>> response) {
            // Dismissed first, so the spinner closes whatever the outcome of the sync.
            if (progress != null)
                progress.dismiss();
            if (getActivity() == null)
                return;

            Map<String, Object> jsonResponse = response.body();

            // A null body (for example on a non-2xx reply) ends here: the session is not marked
            // logged in and the host is not called.
            if(jsonResponse != null) {
                // restore user data...
                JSONObject result = new JSONObject(jsonResponse);

                // status stays false when "Status" is missing or not a boolean, because getBoolean
                // throws and the catch keeps the default.
                boolean status = false;
                try {
                    status = result.getBoolean("Status");
                    if (status) {
                        JSONObject jsonObject = result.getJSONObject("Response");
                        Restore restore = new Restore(getActivity());
                        restore.Init(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // login success...
                SessionManager session = new SessionManager(getActivity());
                // The session is marked logged in whenever a body arrived, whatever the status;
                // the host receives that status to decide what follows.
                session.setLoggedIn(true);

                mListener.onUserLoggedIn(status, profileModel);
            }
        }
        @Override
        public void onFailure(@NonNull Call<Map<String, Object>> call, @NonNull Throwable t) {
            // A transport failure only closes the spinner; the profile and preferences saved by
            // loginResponse remain stored.
            if (progress != null)
                progress.dismiss();
        }
    }

    /**
     * Both callbacks are created when the fragment is constructed, so they exist before any click
     * can use them.
     */
    private Callback<ResponseModel<ProfileModel>> loginResponse = new loginResponse();
    private Callback<Map<String, Object>> syncResponse = new syncResponse();

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnLoginPasswordListener {
        // jumps to next fragment
        void onLoginPasswordInput(Fragment fragment);

        /**
         * Receives the Status read from the sync reply (false if it was absent or unreadable) and
         * the profile from the login reply.
         */
        void onUserLoggedIn(boolean loginSuccess, ProfileModel profileModel);
    }
}
