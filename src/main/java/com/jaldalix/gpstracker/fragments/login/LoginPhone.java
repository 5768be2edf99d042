/*
 * Collects a phone number for login, checks it against the selected country's numbering rules, and
 * asks the server whether that number is registered before moving on to the password step.
 * onViewCreated wires the views, then calls initialize() and setListener(), which picks a default
 * country and stores its ISO code and dial prefix in countryCode and dialPrefix. Every text change
 * and every country change re-runs validateInput, which enables Next only for a number
 * libphonenumber accepts. Next sends dialPrefix and the typed digits to mobileExist, and a
 * registered result hands a LoginPassword fragment to the host activity through
 * OnLoginPhoneListener.
 */
package com.jaldalix.gpstracker.fragments.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.activities.WebActivity;
import com.jaldalix.gpstracker.helpers.TextValidator;
import com.jaldalix.gpstracker.models.UserExistModel;
import com.jaldalix.gpstracker.models.UserModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.utils.DialogBuilder;
import com.jaldalix.gpstracker.utils.Network;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import in.jaldalix.libcountrycombo.Country;
import in.jaldalix.libcountrycombo.CountryPicker;
import in.jaldalix.libcountrycombo.CountryPickerListener;

import java.util.ArrayList;
import java.util.Collections;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginPhone extends Fragment {

    /**
     * Bundle key that newInstance writes and onCreate reads, so both sides must use this same
     * constant.
     */
    private static final String ARG_PARAM1 = "userModel";
    private UserModel userModel;
    private TextView txtUserPhone, txtLoginLink;

    private CountryPicker mCountryPicker;
    private TextView mCountryNameTextView;
    private ImageView mCountryFlagImageView;
    private TextView mCountryDialCodeTextView;
    private TextView mCountryIsoCodeTextView;
    private LinearLayout countryPicker;
    private Button btnNext;
    private DialogBuilder builder;
    /**
     * ISO region code, such as "US", that libphonenumber uses as the default region when parsing.
     */
    private String countryCode;
    /**
     * Dial code of the chosen country, prepended to the typed digits both for validation and in
     * the mobileExist request.
     */
    private String dialPrefix;

    /**
     * Host activity as listener, set in onAttach and cleared in onDetach, so callbacks that arrive
     * after detach find it null.
     */
    private OnLoginPhoneListener mListener;

    public LoginPhone() {
    }

    /**
     * Passes the user model through the arguments Bundle, so it is restored along with the
     * fragment.
     */
    public static LoginPhone newInstance(UserModel userModel) {
        LoginPhone fragment = new LoginPhone();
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
        View view = inflater.inflate(R.layout.user_login_phone, container, false);
        // The title view belongs to the host activity's toolbar, so the activity layout must
        // contain R.id.toolbar_title or this call throws.
        TextView txtTitle = getActivity().findViewById(R.id.toolbar_title);
        txtTitle.setText(R.string.login_phone_toolbar_title);
        builder = new DialogBuilder(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Only warns; the form is still built and usable without a connection.
        if (!new Network(getActivity()).isAvailable()) {
            builder.getNetworkDialog().show();
        }

        txtUserPhone = view.findViewById(R.id.txtUserPhone);
        txtLoginLink = view.findViewById(R.id.link_email_login);
        countryPicker = view.findViewById(R.id.countrySelect);
        btnNext = view.findViewById(R.id.btn_next);

        txtUserPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Posting defers the keyboard request until the focus change has been applied, and
                // the null check skips it if the fragment has been detached by then.
                txtUserPhone.post(new Runnable() {
                    @Override
                    public void run() {
                        Context context = getActivity();
                        if (context != null) {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(txtUserPhone, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                });
            }
        });

        // Requesting focus fires the listener above, so the keyboard opens as soon as the screen
        // appears.
        txtUserPhone.requestFocus();

        txtLoginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to email login, carrying the same user model, and reaches the activity
                // by casting it instead of using mListener.
                LoginEmail loginEmail = LoginEmail.newInstance(userModel);
                ((OnLoginPhoneListener) getActivity()).onLoginPhoneInput(loginEmail);
            }
        });

        // initialize must run first because setListener and getUserCountryInfo use mCountryPicker
        // and the country views it looks up.
        initialize();

        setListener();

        // Re-validates on every edit, so Next tracks the current text.
        txtUserPhone.addTextChangedListener(new TextValidator(txtUserPhone) {
            @Override
            public void validate(TextView textView, String text) {
                validateInput(textView);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Next can only be enabled for valid input, so this mainly catches an empty field.
                if (TextUtils.isEmpty(txtUserPhone.getText())) {
                    txtUserPhone.setError("Invalid Mobile Number!");
                } else {
                    // Replaces whatever model came in through the arguments with a fresh
                    // phone-type model built from the current country prefix and number.
                    userModel = new UserModel("phone", dialPrefix, txtUserPhone.getText().toString(),
                            "", "", "", "", "", "");

                    RestService.getInterface(getActivity()).mobileExist(dialPrefix, txtUserPhone.getText().toString())
                            .enqueue(new Callback<UserExistModel>() {
                                @Override
                                public void onResponse(Call<UserExistModel> call, Response<UserExistModel> response) {
                                    UserExistModel responseModel = response.body();
                                    // A missing body or a false status shows the same error as a
                                    // failed request.
                                    if (responseModel != null && responseModel.isStatus()) {

                                        // For a registered number, the server's nickname becomes
                                        // the user name that the password step receives.
                                        if (responseModel.isExist()) {
                                            userModel.setUserName(responseModel.getNickName());
                                            LoginPassword loginPassword = LoginPassword.newInstance(userModel);
                                            if (mListener != null) {
                                                mListener.onLoginPhoneInput(loginPassword);

                                            }
                                        } else {
                                            builder.getMessageDialog("Error", "This number is not registered with us!").show();

                                        }
                                    } else {
                                        builder.getMessageDialog("Error", "Unable to process your request!").show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<UserExistModel> call, Throwable t) {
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
        // Fails fast while attaching if the host cannot receive the next fragment.
        if (context instanceof OnLoginPhoneListener) {
            mListener = (OnLoginPhoneListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnLoginPhoneListener {
        void onLoginPhoneInput(Fragment fragment);
    }

    /**
     * Replaces one URLSpan with a ClickableSpan over the same range and flags, so tapping the link
     * opens WebActivity with the URL as its data and type "term" instead of handing the URL to the
     * default handler.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                String url = span.getURL();
                Intent intent = new Intent(getActivity(), WebActivity.class);
                Uri data = Uri.parse(url);
                intent.setData(data);
                intent.putExtra("type", "term");
                startActivity(intent);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        // The URLSpan is removed so only the new click handler reacts to taps on that range.
        strBuilder.removeSpan(span);
    }

    /**
     * Renders HTML into the view, then rewrites every URLSpan it contains through
     * makeLinkClickable; the LinkMovementMethod is required or the spans never receive taps.
     */
    protected void setTextViewHTML(TextView text, String html) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setListener() {
        mCountryPicker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                // Updates the label the same way getUserCountryInfo does, then stores the new code
                // and prefix.
                mCountryNameTextView.setText(name + " (" + dialCode + ")");
                mCountryFlagImageView.setImageResource(flagDrawableResID);
                mCountryPicker.dismiss();
                countryCode = code;
                dialPrefix = dialCode;
                // A number that was valid for the old country may not be valid for the new one, so
                // the button state is recomputed.
                validateInput(txtUserPhone);

            }
        });

        countryPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCountryPicker.show(getActivity().getSupportFragmentManager(), "COUNTRY_PICKER");
            }
        });

        // Sets the initial country after the listeners are in place.
        getUserCountryInfo();

    }

    /**
     * The country name and flag views are looked up in the activity, not in this fragment's view.
     */
    private void initialize() {
        mCountryNameTextView = getActivity().findViewById(R.id.selected_country_name_text_view);
        mCountryFlagImageView = getActivity().findViewById(R.id.selected_country_flag_image_view);
        mCountryPicker = CountryPicker.newInstance("Select Country");
        ArrayList<Country> list = new ArrayList<>();
        list.addAll(Country.getAllCountries());
        // The country list is shown in the reverse of the order getAllCountries returns.
        Collections.reverse(list);
        mCountryPicker.setCountriesList(list);
    }

    /**
     * Prefers the country of the SIM and falls back to "US"; if both lookups return null,
     * countryCode and dialPrefix stay null.
     */
    private void getUserCountryInfo() {
        Country userCountry = Country.getCountryFromSIM(getActivity());
        if (userCountry == null) {
            userCountry = Country.getCountryByISO("US");
        }
        if (userCountry != null) {
            mCountryFlagImageView.setImageResource(userCountry.getFlag());
            mCountryNameTextView.setText(userCountry.getName() + " (" + userCountry.getDialCode() + ")");
            countryCode = userCountry.getCode();
            dialPrefix = userCountry.getDialCode();
        }
    }

    /**
     * Next is enabled only when the text is non-empty and numberValidate accepts it.
     */
    private void validateInput(TextView textView) {

        if (!TextUtils.isEmpty(textView.getText())) {
            if (numberValidate(textView)) {
                btnNext.setEnabled(true);
            } else {
                btnNext.setEnabled(false);
            }
        } else {
            btnNext.setEnabled(false);
        }

    }

    /**
     * Returns true only for input longer than seven characters that libphonenumber parses and
     * judges valid; a seven-character entry such as "5550123" is rejected before parsing.
     */
    private boolean numberValidate(TextView textView) {

        String stringPhoneNumber = textView.getText().toString();

        if (stringPhoneNumber.length() > 7) {

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber number;

            try {

                // With dialPrefix "+1" and typed "2025550123", the parsed string is
                // "+12025550123".
                stringPhoneNumber = dialPrefix + stringPhoneNumber;

                // countryCode supplies the default region for parsing.
                number = phoneUtil.parse(stringPhoneNumber, countryCode);
                boolean isValid = phoneUtil.isValidNumber(number);
                if (isValid) {
                    phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
                }
                return isValid;
            } catch (NumberParseException ex) {
                // A parse failure is logged and falls through to return false, which disables
                // Next.
                System.err.println("NumberParseException was thrown: " + ex.toString());
            }
        }
        return false;
    }

}
