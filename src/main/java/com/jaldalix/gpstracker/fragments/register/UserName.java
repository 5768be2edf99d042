/*
 * Registration step that takes the user's full name and an optional profile photo, then sends the
 * whole RegisterModel to the server. On success it stores the returned profile, token, default
 * preferences and logged-in session, then tells the host through OnUserNameListener. The photo
 * takes this path: an imgPreview tap opens CameraPicture's chooser, onActivityResult passes the
 * pick to the cropper, and SaveImage stores the crop, leaving fileUri on a file named fileName.
 * The Next click uploads that file and records fileName as the avatar. mListener is set in
 * onAttach and cleared in onDetach, so the callbacks check it before reporting.
 */
package com.jaldalix.gpstracker.fragments.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.data.PreferData;
import com.jaldalix.gpstracker.data.UserData;
import com.jaldalix.gpstracker.data.migrations.Restore;
import com.jaldalix.gpstracker.helpers.FileDownloader;
import com.jaldalix.gpstracker.helpers.FileUploader;
import com.jaldalix.gpstracker.helpers.ProcessImage;
import com.jaldalix.gpstracker.helpers.TextValidator;
import com.jaldalix.gpstracker.models.DeviceStateEntity;
import com.jaldalix.gpstracker.models.PreferModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.RegisterModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.models.TokenModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.preferences.SessionManager;
import com.jaldalix.gpstracker.services.utils.DeviceStatus;
import com.jaldalix.gpstracker.utils.CameraPicture;
import com.jaldalix.gpstracker.utils.DialogBuilder;
import com.jaldalix.gpstracker.utils.Validation;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserName extends Fragment {

    private static final String ARG_PARAM1 = "registerModel";
    private OnUserNameListener mListener;
    private EditText txtUserName;
    private Button btnNext;
    private ImageView imgPreview;

    /**
     * Name of the saved cropped photo, also sent as the avatar. It is fixed once per view
     * creation, so the saved file and the registered name match.
     */
    private String fileName;
    /**
     * Null until a photo is picked. After a crop it points at the saved copy, which Next uploads.
     */
    private Uri fileUri;

    private RegisterModel registerModel;
    private DialogBuilder builder;
    private ProfileModel profileModel;
    private ProgressDialog progress;
    /**
     * Created in onViewCreated and used by the click, permission and activity-result paths, so the
     * camera and crop URIs it holds are shared between them.
     */
    private CameraPicture cameraPicture;
    private final String TAG = "LocLite";
    private Callback<Map<String, Object>> appSetting = new settingResponse();

    public UserName() {
    }

    public static UserName newInstance(RegisterModel registerModel) {
        UserName fragment = new UserName();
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
        View view =  inflater.inflate(R.layout.register_name, container, false);
        txtUserName = view.findViewById(R.id.txtUserName);
        btnNext = view.findViewById(R.id.btn_next);
        imgPreview = view.findViewById(R.id.imgPreview);
        builder = new DialogBuilder(getActivity());
        TextView titleView = getActivity().findViewById(R.id.toolbar_title);
        titleView.setText(R.string.username_toolbar_title);
        // Same keyboard pattern as the other steps: the focus flag is ignored, and the request is
        // posted to run after the current event and skipped once the fragment is detached.
        txtUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                final Runnable viewAction = new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = getActivity();
                        if (activity != null) {
                            InputMethodManager mgr = (InputMethodManager) activity.
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                            mgr.showSoftInput(txtUserName, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                };
                txtUserName.post(viewAction);
            }
        });
        // Requesting focus fires the listener above and opens the keyboard when the screen
        // appears.
        txtUserName.requestFocus();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Next follows Validation.Name on every edit; before the first edit it keeps the enabled
        // state set in the layout.
        txtUserName.addTextChangedListener(new TextValidator(txtUserName) {
            @Override
            public void validate(TextView textView, String text) {
                btnNext.setEnabled(Validation.Name(textView));
            }
        });

        // The pattern yields digits and an underscore only, so lowercasing changes just the
        // prefix: new_img_, then the 15-character stamp, then .jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        fileName = ("NEW_IMG_" + timeStamp + ".jpg").toLowerCase();

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(txtUserName.getText()))
                    txtUserName.setError("Invalid Password!");
                else{
                    String fullName =  txtUserName.getText().toString();

                    // With a photo, the uploader is started with the file path and the name, and
                    // the avatar field gets fileName, the name SaveImage wrote. Without a photo
                    // the avatar is an empty string.
                    if(fileUri!=null) {
                        String filePath = fileUri.getPath();
                        FileUploader fileUploader = new FileUploader(getActivity());
                        fileUploader.execute(filePath, fullName);
                        registerModel.setAvatar(fileName);
                    }
                    else
                        registerModel.setAvatar("");

                    registerModel.setName(fullName);
                    // Location is sent as 0, 0; only the battery level comes from the device
                    // state.
                    DeviceStatus deviceStatus = new DeviceStatus(getContext());
                    DeviceStateEntity deviceStateEntity = deviceStatus.GetStatus();
                    registerModel.setLatitude(0);
                    registerModel.setLongitude(0);
                    registerModel.setBattery(deviceStateEntity.getLevel());

                    progress = builder.processing();
                    progress.show();

                    // Sends the whole model, filled field by field over the earlier steps.
                    Call<ResponseModel<ProfileModel>> call = RestService.getInterface(getActivity()).register(registerModel);
                    call.enqueue(new Callback<ResponseModel<ProfileModel>>() {
                        @Override
                        public void onResponse(final Call<ResponseModel<ProfileModel>> call, final Response<ResponseModel<ProfileModel>> response) {

                            if (progress != null)
                                progress.dismiss();
                            ResponseModel<ProfileModel> payload = response.body();
                            // Requires both a 2xx status and a parsed body; anything else shows
                            // the error dialog.
                            if (response.isSuccessful() && payload != null) {
                                profileModel = payload.getResponse();
                                // The nickname starts out as the first name the server returned.
                                profileModel.setNickName(profileModel.getFirstName());
                                // An empty access token counts as failure even on a successful
                                // response, and nothing is stored.
                                if (!TextUtils.isEmpty(profileModel.getAccessToken())) {
                                    FileDownloader fileDownloader = new FileDownloader(view.getContext());
                                    fileDownloader.execute(profileModel.getAvatar());

                                    // The token is stored with an empty second field and the
                                    // expiry from the server.
                                    TokenModel tokenModel = new TokenModel(profileModel.getAccessToken(), "", profileModel.getExpiry());
                                    UserData userData = new UserData(view.getContext());
                                    userData.addProfile(profileModel, tokenModel);

                                    String country = Locale.getDefault().getCountry();
                                    String unitType = "1";

                                    // US, MM and LR get unit type "0" (miles), as at login; every
                                    // other country, and an empty country code, keeps "1" (km).
                                    if (!TextUtils.isEmpty(country) &&
                                            (country.equalsIgnoreCase("US") || country.equalsIgnoreCase("MM") ||
                                                    country.equalsIgnoreCase("LR")))
                                        unitType = "0";

                                    //Add as default
                                    PreferData preferData = new PreferData(view.getContext());
                                    // Stored preferences are cleared through deletePrefer before
                                    // the defaults are added: the chosen unit type, then "0" and
                                    // "PE".
                                    preferData.deletePrefer();
                                    preferData.addPrefer(new PreferModel(profileModel.getAccessToken(), "", unitType, "0", "PE"));

                                    final SessionManager session = new SessionManager(view.getContext());
                                    session.setLoggedIn(true);
                                    Log.d(TAG, "User logged in successfully");

                                    // Default settings are applied locally here; this path makes
                                    // no settings request.
                                    Restore restore = new Restore(view.getContext());
                                    restore.InitSettingFallback();

                                    session.setLoggedIn(true);
                                    // Left before the answer (mListener cleared in onDetach): the
                                    // account is kept, through the button's context, with no
                                    // screen to go on to.
                                    if (mListener == null)
                                        return;
                                    // Reports success with the stored profile; the host decides
                                    // what to show next.
                                    mListener.onUserRegistered(true, profileModel);
                                    if (progress != null)
                                        progress.dismiss();

                                } else if (mListener != null)
                                    builder.getMessageDialog("Error", "Unable to create your account!").show();
                            } else if (mListener != null)
                                builder.getMessageDialog("Error", "Unable to create your account!").show();

                        }

                        // On network failure the dialog closes and an error shows. The typed name
                        // stays in the field, so the user can press Next again.
                        @Override
                        public void onFailure(Call<ResponseModel<ProfileModel>> call, Throwable t) {
                            if (progress != null)
                                progress.dismiss();
                            builder.getMessageDialog("Error", "Unable to create account!").show();
                        }
                    });
                }
            }
        });

        cameraPicture = new CameraPicture(getActivity());
        // Photo selection starts only when CameraPicture.init returns true; otherwise
        // onRequestPermissionsResult repeats the same two steps after a SELECT_PICTURE_CAMERA
        // grant.
        imgPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cameraPicture.init(UserName.this)) {
                    Intent chooserIntent = cameraPicture.getChooserIntent();
                    startActivityForResult(chooserIntent, CameraPicture.CHOOSE_PHOTO_INTENT);
                }
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnUserNameListener) {
            mListener = (OnUserNameListener) context;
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

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result leaves fileUri and the preview unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CameraPicture.CHOOSE_PHOTO_INTENT) {
                // A gallery pick returns its URI in data; a camera capture returns none, so the
                // URI CameraPicture prepared is used instead.
                if (data != null && data.getData() != null)
                    fileUri = data.getData();
                else {
                    fileUri = cameraPicture.getCameraUri();
                }

                // Either source goes to the cropper with a fixed aspect ratio; its result comes
                // back under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(fileUri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setFixAspectRatio(true)
                        .start(getContext(), this);
            } else if (requestCode == CameraPicture.SELECTED_IMG_CROP) {
                // CameraPicture's own crop result is previewed from the crop URL, then saved as
                // fileName, so fileUri ends on the saved copy.
                Uri selectedUri = cameraPicture.getCropImageUrl();
                previewCapturedImage(selectedUri);
                fileUri = cameraPicture.SaveImage(selectedUri, fileName);
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // Cropper result: the image is saved under fileName first, and that saved file is
                // what is previewed and later uploaded.
                CropImage.ActivityResult activityResult = CropImage.getActivityResult(data);
                fileUri = activityResult.getUri();
                fileUri = cameraPicture.SaveImage(fileUri, fileName);
                previewCapturedImage(fileUri);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CameraPicture.SELECT_PICTURE_CAMERA) {
            // Only a first grant result of PERMISSION_GRANTED retries; a denial or an empty result
            // array does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (cameraPicture.init(UserName.this)) {
                    Intent chooserIntent = cameraPicture.getChooserIntent();
                    startActivityForResult(chooserIntent, CameraPicture.CHOOSE_PHOTO_INTENT);
                }
            }
        }
    }

    private void previewCapturedImage(Uri fileUri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 decodes the image at full resolution.
            options.inSampleSize = 1;

            // A missing or undecodable file gives a null bitmap and leaves the preview as it was;
            // a null URI ends in the caught NullPointerException instead.
            final Bitmap bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
            if (bitmap != null) {
                ProcessImage processImage = new ProcessImage();
                // The bitmap is clipped to a circle before it is displayed.
                Bitmap clipBitmap = processImage.getCircleBitmap(bitmap);
                imgPreview.setImageBitmap(clipBitmap);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a settings response into local settings, then marks the session logged in and reports
     * the outcome to the host with profileModel from the register callback.
     */
    class settingResponse implements Callback<Map<String, Object>> {
        @Override
        public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {
            boolean success;
            if (response.body() != null) {
                Map<String, Object> body = response.body();
                // The body map is wrapped as a JSONObject so that Status and Response can be read
                // with JSON getters.
                JSONObject settings = new JSONObject(body);
                success = false;
                try {
                    // A missing or non-boolean Status throws before success is set, so it stays
                    // false. A missing Response after a true Status throws with success already
                    // true, so no settings are applied but success is still reported.
                    success = settings.getBoolean("Status");
                    if (success) {
                        JSONObject settingResponse = settings.getJSONObject("Response");
                        new Restore(getActivity()).InitSetting(settingResponse);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // No settings from the server, use the defaults
                new Restore(getActivity()).InitSettingFallback();
                success = true;
            }
            // The session is marked logged in whatever value success ends up with.
            new SessionManager(getActivity()).setLoggedIn(true);
            mListener.onUserRegistered(success, profileModel);
            if (progress != null)
                progress.dismiss();
        }

        @Override
        public void onFailure(Call<Map<String, Object>> call, Throwable t) {
        }
    }

    /**
     * Implemented by the host activity; onUserRegistered receives the server's profile after
     * registration.
     */
    public interface OnUserNameListener {
        void onUserNameInput(Fragment fragment);
        void onUserRegistered(boolean success, ProfileModel profileModel);
    }

}
