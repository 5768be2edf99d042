/*
 * Collects a phone number and dial code during sign-up, enables Next only when libphonenumber
 * accepts the number for the chosen country, and then asks the server whether that number is
 * already registered. onViewCreated finds the views, builds the country picker in initialize, and
 * wires it in setListener, which also seeds a default country. The fields dialPrefix and
 * countryCode are shared by the picker, the validation and the request. When the server answers,
 * the host activity, which must implement OnUserPhoneListener, gets either a LoginPassword
 * fragment for an existing number or a UserPassword fragment carrying a new RegisterModel.
 */
package com.jaldalix.gpstracker.fragments.register;

import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.activities.WebActivity;
import com.jaldalix.gpstracker.fragments.login.LoginPassword;
import com.jaldalix.gpstracker.helpers.TextValidator;
import com.jaldalix.gpstracker.models.RegisterModel;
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

/**
 * {@link UserPhone.OnUserPhoneListener} interface
 * to handle interaction events.
 * Use the {@link UserPhone#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UserPhone extends Fragment {

    /**
     * Bundle key under which newInstance stores the RegisterModel and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "registerModel";

    private RegisterModel registerModel;
    private OnUserPhoneListener mListener;
    private Button btnNext;
    private TextView linkEmailLogin;
    private ImageView mCountryFlagImageView;
    private TextView mCountryNameTextView;
    private CountryPicker mCountryPicker;
    private LinearLayout countryPicker;
    private TextView mCountryDialCodeTextView;
    private TextView mCountryIsoCodeTextView;
    /**
     * ISO region code passed to PhoneNumberUtil.parse as the default region; set by
     * getUserCountryInfo and by each picker selection.
     */
    private String countryCode;
    /**
     * Dial code that is prefixed to the typed digits for validation and sent separately to
     * mobileExist; it changes together with countryCode.
     */
    private String dialPrefix;
    private TextView  txtUserPhone;
    private ProgressDialog progress;

    private DialogBuilder builder;

    public UserPhone() {
        // Required empty public constructor
    }

    /**
     * The model travels in the arguments Bundle, so it is restored when the system recreates the
     * fragment through the empty constructor.
     */
    public static UserPhone newInstance(RegisterModel registerModel) {
        UserPhone fragment = new UserPhone();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, registerModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            registerModel = getArguments().getParcelable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.register_phone, container, false);
        // The toolbar belongs to the host activity's layout, so the host must contain a
        // toolbar_title view or this line throws.
        TextView toolbarTitle = getActivity().findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.phone_signUp_toolbar_title);
        builder = new DialogBuilder(getActivity());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The offline dialog is only a warning; setup continues and a later request fails through
        // onFailure.
        Network network = new Network(getActivity());
        if (!network.isAvailable()) {
            builder.getNetworkDialog().show();
        }
        txtUserPhone = view.findViewById(R.id.txtUserPhone);
        linkEmailLogin = view.findViewById(R.id.link_email_login);
        countryPicker = view.findViewById(R.id.countrySelect);
        btnNext = view.findViewById(R.id.btn_next);

        // initialize must run first: setListener and getUserCountryInfo use mCountryPicker and the
        // country views that initialize assigns.
        initialize();
        setListener();

        // Every edit re-runs validation, so Next is enabled only while the current text is a valid
        // number for the selected country.
        txtUserPhone.addTextChangedListener(new TextValidator(txtUserPhone) {
            @Override
            public void validate(TextView textView, String text) {
                validateInput(textView);
            }
        });
        txtUserPhone.requestFocus();

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(txtUserPhone.getText())) {
                    txtUserPhone.setError("Invalid Mobile Number!");
                } else {
                    // Replaces any model passed in the arguments with one that holds only the dial
                    // prefix and the phone; the other fields are empty strings or zero.
                    registerModel = new RegisterModel(dialPrefix, txtUserPhone.getText().toString(), "", "",
                            "", "", "", 0.0, 0.0, 0,"");


                    // Kept in a field so the asynchronous callbacks can dismiss it.
                    progress = builder.processing();
                    progress.show();

                    RestService.getInterface(getActivity())
                            .mobileExist(dialPrefix, txtUserPhone.getText().toString())
                            .enqueue(new Callback<UserExistModel>() {
                                @Override
                                public void onResponse(Call<UserExistModel> call, Response<UserExistModel> response) {

                                    if (progress != null)
                                        progress.dismiss();
                                    // Left before the answer: mListener was cleared in onDetach.
                                    if (mListener == null)
                                        return;

                                    UserExistModel userExistModel = response.body();
                                    // A non-successful response or empty body shows the error and
                                    // leaves the user on this screen.
                                    if (response.isSuccessful() && userExistModel != null) {

                                        // An existing number goes to the login password step with
                                        // the server's nickname; otherwise registration continues
                                        // to the password step with registerModel.
                                        if (userExistModel.isExist()) {
                                            UserModel userModel = new UserModel();
                                            userModel.setUserName(userExistModel.getNickName());
                                            userModel.setPhoneCode(dialPrefix);
                                            // Reads the phone from the model built when Next was
                                            // tapped, not from the text field, which may have
                                            // changed since.
                                            userModel.setUserPhone(registerModel.getPhone());

                                            LoginPassword loginPassword = LoginPassword.newInstance(userModel);
                                            mListener.onUserPhoneInput(loginPassword);

                                        } else {
                                            UserPassword userPassword = UserPassword.newInstance(registerModel);
                                            mListener.onUserPhoneInput(userPassword);
                                        }
                                    } else {
                                        builder.getMessageDialog("Error", "Unable to process your request!").show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<UserExistModel> call, Throwable t) {
                                    // The progress dialog is closed even if the fragment has
                                    // detached, but the error dialog is shown only while it is
                                    // still attached.
                                    if (progress != null)
                                        progress.dismiss();
                                    if (mListener != null)
                                        builder.getMessageDialog("Error", "Unable to process your request!").show();
                                }
                            });
                }
            }
        });


        linkEmailLogin.setClickable(true);
        linkEmailLogin.setMovementMethod(LinkMovementMethod.getInstance());

        // Two page addresses fill the placeholders of the signUp_terms string; makeLinkClickable
        // later tells them apart by the words "condition" and "privacy" in each address.
        String termCondition = String.format(getString(R.string.signUp_terms), "http://www.tracker-site.example/page/app/terms-and-conditions",
                "http://www.tracker-site.example/page/app/privacy-policy");

        setTextViewHTML(linkEmailLogin, termCondition);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails immediately, not later
        // when the server answers.
        if (context instanceof OnUserPhoneListener) {
            mListener = (OnUserPhoneListener) context;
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
     * Swaps a URLSpan for a ClickableSpan over the same range with the same flags, so a tap opens
     * WebActivity instead of the default handler.
     */
    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
    {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {

                String url = span.getURL();
                Intent myIntent = new Intent(getActivity(), WebActivity.class);
                // A URL containing "condition" sends type "term", one containing only "privacy"
                // sends "privacy", and any other URL sends no type extra.
                if(url.contains("condition"))
                    myIntent.putExtra("type","term");
                else if(url.contains("privacy"))
                    myIntent.putExtra("type", "privacy");

                myIntent.setData(Uri.parse(url));
                startActivity(myIntent);

            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        // Removing the original span leaves only one click handler on that range.
        strBuilder.removeSpan(span);
    }

    private void setTextViewHTML(TextView text, String html)
    {
        // Html.fromHtml turns each anchor into a URLSpan, and the loop below replaces each one
        // found.
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for(URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        // Without LinkMovementMethod, taps on the ClickableSpans are not delivered.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void setListener()
    {

        mCountryPicker.setListener(new CountryPickerListener() {
            @Override public void onSelectCountry(String name, String code, String dialCode,int flagDrawableResID) {
                // Same "name (dial code)" label format as getUserCountryInfo.
                mCountryNameTextView.setText(name+" ("+dialCode+")");
                mCountryFlagImageView.setImageResource(flagDrawableResID);

                mCountryPicker.dismiss();
                countryCode=code;
                dialPrefix=dialCode;
                // Re-validates the current text, because the same digits can be valid in one
                // region and invalid in another.
                validateInput(txtUserPhone);
            }
        });

        countryPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCountryPicker.show(getActivity().getSupportFragmentManager(), "COUNTRY_PICKER");
            }
        });
        // Sets the default country before the user picks one, so dialPrefix and countryCode are
        // set before any validation.
        getUserCountryInfo();

    }

    private void initialize()
    {

        // These views are looked up through the activity, not through this fragment's view.
        mCountryNameTextView = getActivity().findViewById(R.id.selected_country_name_text_view);
        mCountryFlagImageView = getActivity().findViewById(R.id.selected_country_flag_image_view);

        mCountryPicker = CountryPicker.newInstance("Select Country"); // dialog title

        // Copies the full country list and reverses it, so the picker lists the countries in the
        // reverse of getAllCountries order.
        ArrayList<Country> countries = new ArrayList<>();
        for (Country country:Country.getAllCountries()) {
            countries.add(country);
        }
        Collections.reverse(countries);
        mCountryPicker.setCountriesList(countries);
    }


    private void getUserCountryInfo()
    {
        // The SIM's country is used first, then "US"; if both lookups return null, countryCode and
        // dialPrefix stay null.
        Country country = Country.getCountryFromSIM(getActivity());
        if(country==null)
            country = Country.getCountryByISO("US");
        if(country!=null) {
            mCountryFlagImageView.setImageResource(country.getFlag());
            mCountryNameTextView.setText(country.getName() + " (" + country.getDialCode() + ")");
            countryCode = country.getCode();
            dialPrefix = country.getDialCode();
        }

    }


    /**
     * Next is enabled only for non-empty text that numberValidate accepts.
     */
    private void validateInput(TextView editText) {
        if (!TextUtils.isEmpty(editText.getText())) {
            if (numberValidate(editText))
                btnNext.setEnabled(true);
            else
                btnNext.setEnabled(false);
        } else {
            btnNext.setEnabled(false);
        }
    }

    private boolean numberValidate(TextView textView) {
        String phone = textView.getText().toString();
        boolean isValid=false;
        // Input of seven characters or fewer is rejected without parsing; for example, "5551234"
        // has length 7 and returns false.
        if(phone.length()>7) {
            try {
                String checkNumber = dialPrefix + phone;
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                // The dial prefix is joined to the digits, and countryCode is given as the region
                // used when the string has no international prefix.
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(checkNumber, countryCode);
                isValid = phoneUtil.isValidNumber(phoneNumber);
                if (isValid)
                    phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);

            } catch (NumberParseException e) {
                // A parse failure leaves isValid false, so Next stays disabled.
                System.err.println("NumberParseException was thrown: " + e.toString());

            }
        }
        return isValid;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnUserPhoneListener {
        /**
         * Receives the next fragment to show; the host decides how to display it.
         */
        void onUserPhoneInput(Fragment fragment);
    }
}
