/*
 * Collects a new emergency contact's name, phone and email, validates them and registers the
 * contact through the REST helpAdd call. The SIM's country, or US when none is found, supplies the
 * default dial code shown in the code field and the region used to parse numbers. On a successful
 * reply the contact is saved locally through HelpData, the host activity receives a HelpAlert
 * fragment through OnAddPeopleListener, and an SMS composer opens with an invitation built from
 * the contact's guid. The Save button and toolbar title belong to the host activity and are
 * reconfigured here when the view is created.
 */
package com.jaldalix.gpstracker.fragments.emergency;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.data.HelpData;
import com.jaldalix.gpstracker.models.EmergencyModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.utils.DialogBuilder;
import com.jaldalix.gpstracker.utils.InputControl;
import com.jaldalix.gpstracker.utils.Validation;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import in.jaldalix.libcountrycombo.Country;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddPeople extends Fragment {
    private static final String ARG_PARAM1 = "profileModel";
    private ProfileModel profileModel;
    private OnAddPeopleListener mListener;
    private ImageButton btnAddContact;
    private Button btnSave;
    private DialogBuilder builder;
    private EditText txtCode,txtPhone,txtFirstName,txtLastName,txtUserEmail;
    /**
     * countryCode is the region passed to the phone parser and dialPrefix fills the code field;
     * both stay null if no country is found.
     */
    private String countryCode,dialPrefix;
    private ProgressDialog progress;

    public AddPeople() { }
    public static AddPeople newInstance(ProfileModel profileModel) {
        AddPeople fragment = new AddPeople();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, profileModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            profileModel = getArguments().getParcelable(ARG_PARAM1);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_emergency, container, false);
        // The title view is looked up in the host activity, so the activity layout must contain
        // it.
        TextView hTitle = getActivity().findViewById(R.id.toolbar_title);
        hTitle.setText(R.string.title_activity_help_add);
        builder = new DialogBuilder(getActivity());
        btnAddContact = getActivity().findViewById(R.id.btn_add_contact);
        btnSave = getActivity().findViewById(R.id.btnSave);
        // The activity's add-contact button is hidden and its Save button reused as this form's
        // submit button.
        btnAddContact.setVisibility(View.GONE);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setText("Save");
        txtCode = v.findViewById(R.id.txtCode);
        txtPhone = v.findViewById(R.id.txtPhone);
        txtFirstName = v.findViewById(R.id.txtFirstName);
        txtLastName = v.findViewById(R.id.txtLastName);
        txtUserEmail = v.findViewById(R.id.txtUserEmail);
        return v;
    }
    @Override
    public void onViewCreated(View v,Bundle savedInstanceState){

        // The SIM's country wins; US is only the fallback, and a null from both lookups leaves the
        // code fields unset.
        Country country = Country.getCountryFromSIM(getActivity());
        if(country == null){
            country = Country.getCountryByISO("US");
        }
        if(country != null){
            countryCode = country.getCode();
            dialPrefix = country.getDialCode();
        }
        txtCode.setText(dialPrefix);
        InputControl ic = new InputControl();
        ic.Required(txtCode);
        ic.Required(txtPhone);
        ic.RequiredTitle(txtFirstName);
        ic.RequiredTitle(txtLastName);
        ic.Required(txtUserEmail);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Computed before the checks but used only after the empty-field checks pass.
                boolean phoneValid = numberValidate(txtPhone);
                // Only the first failing check marks its field and the rest are skipped. The order
                // is first name, last name, code, phone, phone validity, email, email format, own
                // phone, own email. For example, an empty last name with a bad email marks only
                // the last name.
                if(TextUtils.isEmpty(txtFirstName.getText())){
                    ic.setError(txtFirstName);
                } else if(TextUtils.isEmpty(txtLastName.getText())){
                    ic.setError(txtLastName);
                } else if(TextUtils.isEmpty(txtCode.getText())){
                    ic.setError(txtCode);
                } else if(TextUtils.isEmpty(txtPhone.getText())){
                    ic.setError(txtPhone);
                } else if(!phoneValid){
                    ic.setError(txtCode);
                    ic.setError(txtPhone);
                }else if(TextUtils.isEmpty(txtUserEmail.getText())) {
                    ic.setError(txtUserEmail);
                } else if (!Validation.Email(txtUserEmail)) {
                    ic.setError(txtUserEmail);
                }else if(txtCode.getText().toString().equals(profileModel.getPhoneCode()) && txtPhone.getText().toString().equals(profileModel.getMobile())){
                    builder.getMessageDialog("Hey there!","You cannot add yourself. Please add someone outside your circle.").show();
                    ic.setError(txtPhone);
                } else if(txtUserEmail.getText().toString().equals(profileModel.getEmail())){
                    builder.getMessageDialog("Hey there!","You cannot add yourself. Please add someone outside your circle.").show();
                    ic.setError(txtUserEmail);
                } else{
                    progress = builder.processing();
                    progress.show();

                    // Carries the field texts exactly as typed, without trimming, plus the user's
                    // access token.
                    EmergencyModel model = new EmergencyModel(0,txtFirstName.getText().toString(),txtLastName.getText().toString(), txtUserEmail.getText().toString(), txtCode.getText().toString(), txtPhone.getText().toString(),0,"",false,profileModel.getAccessToken());
                    // enqueue runs the request off the main thread; Retrofit on Android delivers
                    // these callbacks on the main thread, so they can touch dialogs directly.
                    RestService.getInterface(getActivity()).helpAdd(model).enqueue(new Callback <ResponseModel<EmergencyModel>> () {
                        @Override
                        public void onResponse(Call <ResponseModel<EmergencyModel>> call, Response <ResponseModel<EmergencyModel>> response) {

                            // Dismissed first in both callbacks so the dialog never outlives the
                            // request.
                            progress.dismiss();
                            ResponseModel<EmergencyModel> responseModel = response.body();
                            // response.body() is null for non-2xx responses, which is shown as a
                            // failed request.
                            if (responseModel != null && responseModel.isStatus()) {
                                EmergencyModel emergencyModel = responseModel.getResponse();
                                //Save Help Contact
                                // Stored through the Save button's context, so the contact is kept
                                // even when the user has left the form before the reply.
                                HelpData dataSource = new HelpData(v.getContext());
                                dataSource.addHelp(emergencyModel);
                                // Once detached there is no host to show the alert screen, so the
                                // invitation is skipped after saving.
                                if (mListener == null) {
                                    return;
                                }
                                HelpAlert helpAlert = HelpAlert.newInstance(profileModel);
                                mListener.onAddContact(helpAlert);
                                //Send Invitation
                                String smsto = "smsto:" + emergencyModel.getPhone();
                                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(smsto));
                                sendIntent.putExtra("sms_body", String.format(getString(R.string.help_invite), emergencyModel.getGuid()));
                                sendIntent.putExtra("compose_mode", true);
                                startActivity(sendIntent);
                            } else {
                                // The server's message is shown when a body came back; a missing
                                // body gets the generic text.
                                builder.getMessageDialog("Error",responseModel == null ? "Error in processing your request!" : responseModel.getMessage()).show();
                            }
                        }
                        @Override
                        public void onFailure(Call <ResponseModel<EmergencyModel>> call, Throwable t) {
                            progress.dismiss();
                            builder.getMessageDialog("Error","Error in processing your request!").show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Numbers of seven characters or fewer return false without parsing, as do numbers the parser
     * rejects; for example "12345" fails on length alone.
     */
    private boolean numberValidate(TextView txtUserMobile){
        String phone = txtUserMobile.getText().toString();
        if(phone.length()>7) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // The entered code is prepended and parsed with the region code, which counts only when
            // the code lacks its "+". For example, code "+44" and number "7400123456" give
            // "+447400123456".
            String pNumber = txtCode.getText().toString()+phone;
            try {
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(pNumber, countryCode);
                boolean isValid = phoneUtil.isValidNumber(phoneNumber);
                if (isValid){
                    phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
                }
                return isValid;
            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
            }
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time with a
        // RuntimeException.
        if (context instanceof OnAddPeopleListener) {
            mListener = (OnAddPeopleListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so a network reply that arrives after detaching skips the host and
        // the invitation.
        mListener = null;
    }
    /**
     * Implemented by the host activity, which receives the fragment to show after a contact is
     * added.
     */
    public interface OnAddPeopleListener {
        void onAddContact(Fragment f);
    }


}
