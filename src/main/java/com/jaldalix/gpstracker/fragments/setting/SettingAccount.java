/*
 * Shows the signed-in user's profile in editable fields, lets the user pick and crop a new photo,
 * and sends the edited profile to the server. The ProfileModel comes in through the fragment
 * arguments, fills the fields in onViewCreated, and is updated in place once the server accepts
 * the change. Photo handling runs through onActivityResult, which leaves the chosen image's URI in
 * fileUri. The Save click reads fileUri to decide whether to upload a new avatar. On success the
 * locally stored profile is rewritten, and the host activity, held as the listener between
 * onAttach and onDetach, is given a SettingOption fragment to show.
 */
package com.jaldalix.gpstracker.fragments.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.data.UserData;
import com.jaldalix.gpstracker.helpers.FileUploader;
import com.jaldalix.gpstracker.helpers.ProcessImage;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.models.TokenModel;
import com.jaldalix.gpstracker.models.UserModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.utils.CameraPicture;
import com.jaldalix.gpstracker.utils.DialogBuilder;
import com.jaldalix.gpstracker.utils.InputControl;
import com.jaldalix.gpstracker.utils.Utility;
import com.jaldalix.gpstracker.utils.Validation;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SettingAccount#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingAccount extends Fragment {
    private final String TAG = "LocLite";
    /**
     * Host activity, set in onAttach and cleared in onDetach; the server reply checks it for null
     * before navigating.
     */
    private OnSettingAccountListener mListener;

    /**
     * Read from the arguments in onCreate; onViewCreated uses it directly, so the fragment expects
     * to be built through newInstance with a model.
     */
    private ProfileModel profileModel;
    private EditText txtCode;
    private EditText txtLastName;
    private EditText txtFirstName;
    private EditText txtUserEmail;
    private EditText txtPhone;
    private DialogBuilder builder;
    private ProgressDialog progress;
    private ImageView profileImage;

    private CameraPicture cameraPicture;
    /**
     * Null until an image has been picked or cropped; a non-null value makes Save upload the file
     * and send fileName as the avatar.
     */
    private Uri fileUri;
    /**
     * Built once per view creation and used twice: as the name the cropped image is saved under,
     * and as the avatar value sent to the server.
     */
    private String fileName;
    private String timeStamp;

    private static final String ARG_PARAM1 = "profileModel";

    public SettingAccount() {
        // Required empty public constructor
    }


    /**
     * The model goes into the argument bundle rather than a field, so the framework restores it
     * when it recreates the fragment.
     */
    public static SettingAccount newInstance(ProfileModel profileModel) {
        SettingAccount fragment = new SettingAccount();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_setting_account, container, false);
        // Created here so that the Save handler and its server callbacks can build progress and
        // message dialogs later.
        builder = new DialogBuilder(getActivity());

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The toolbar title and the Save button belong to the activity's layout, not this
        // fragment's view, so they are looked up through getActivity().
        TextView title = getActivity().findViewById(R.id.toolbar_title);
        title.setText(R.string.setting_toolbar_account_text);

        Utility utility = new Utility(getActivity());
        Bitmap bitmap = utility.getCircleProfile(profileModel.getAvatar(), profileModel.getNickName(), 0);
        if(bitmap!=null) {
            // profileImage is assigned only in this branch, and previewCapturedImage later draws
            // the cropped photo into it.
            profileImage = view.findViewById(R.id.profileImage);
            profileImage.setImageBitmap(bitmap);
        }

        txtCode = view.findViewById(R.id.txtCode);
        txtPhone = view.findViewById(R.id.txtPhone);
        txtFirstName = view.findViewById(R.id.txtFirstName);
        txtLastName = view.findViewById(R.id.txtLastName);
        txtUserEmail = view.findViewById(R.id.txtUserEmail);

        txtCode.setText(profileModel.getPhoneCode());
        txtPhone.setText(profileModel.getMobile());
        txtFirstName.setText(profileModel.getFirstName());
        txtLastName.setText(profileModel.getLastName());
        txtUserEmail.setText(profileModel.getEmail());

        // The name is the first name, then "IMG_", the timestamp and ".jpg", all lowercased; for
        // the first name "Ann" it has the form "annimg_<timestamp>.jpg".
        timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        fileName = ((profileModel.getFirstName()+"IMG_" + timeStamp) +".jpg").toLowerCase();

        cameraPicture = new CameraPicture(getActivity());

        ImageView imgPreview =  view.findViewById(R.id.imgPreview);
        imgPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When init returns false the chooser is not started here;
                // onRequestPermissionsResult repeats these two steps once the
                // SELECT_PICTURE_CAMERA request is granted.
                if(cameraPicture.init(SettingAccount.this)){
                    Intent in = cameraPicture.getChooserIntent();
                    startActivityForResult(in, CameraPicture.CHOOSE_PHOTO_INTENT);
                }
            }
        });

        // Marks the fields as required up front; the Save handler later calls setError on
        // whichever field fails.
        final InputControl c = new InputControl();
        c.Required(txtCode);
        c.Required(txtPhone);
        c.RequiredTitle(txtFirstName);
        c.RequiredTitle(txtLastName);
        c.Required(txtUserEmail);

        Button button = getActivity().findViewById(R.id.btnSave);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in screen order and only the first failing one gets an error,
                // so the user fixes one field per tap; the email must also pass Validation.Email.
                if(TextUtils.isEmpty(txtCode.getText())) {
                    c.setError(txtCode);
                }
                else if(TextUtils.isEmpty(txtPhone.getText())) {
                    c.setError(txtPhone);
                }
                else if(TextUtils.isEmpty(txtFirstName.getText())) {
                    c.setError(txtFirstName);
                }
                else if(TextUtils.isEmpty(txtLastName.getText())) {
                    c.setError(txtLastName);
                }
                else if(TextUtils.isEmpty(txtUserEmail.getText()) || !Validation.Email(txtUserEmail)) {
                    c.setError(txtUserEmail);
                }
                else {
                    final UserModel userModel = new UserModel();
                    userModel.setPhoneCode(txtCode.getText().toString());
                    userModel.setUserPhone(txtPhone.getText().toString());
                    userModel.setUserName(txtFirstName.getText().toString());
                    userModel.setLastName(txtLastName.getText().toString());
                    userModel.setUserEmail(txtUserEmail.getText().toString());
                    // The request is authorised with the access token of the profile being edited.
                    userModel.setToken(profileModel.getAccessToken());

                    String userName = txtFirstName.getText().toString();
                    // With a new photo, the upload starts first and is not awaited; the profile
                    // request carries only fileName, not the file path.
                    if(fileUri!=null) {
                        String filePath = fileUri.getPath();
                        new FileUploader(getActivity()).execute(filePath, userName);
                        userModel.setUserAvatar(fileName);
                    }
                    else{
                        userModel.setUserAvatar(profileModel.getAvatar());
                    }

                    // Kept in a field so that both onResponse and onFailure can dismiss it.
                    progress = builder.processing();
                    progress.show();

                    RestService.getInterface(getActivity()).profile(userModel).enqueue(new Callback<ResponseModel<ProfileModel>>() {
                        @Override
                        public void onResponse(Call<ResponseModel<ProfileModel>> call, Response<ResponseModel<ProfileModel>> response) {
                            if(progress!=null)
                                progress.dismiss();

                            ResponseModel<ProfileModel> res = response.body();
                            // On success the local model is rebuilt from the field text, not from
                            // the response body, and the nick name takes the first name.
                            if(res !=null && res.isStatus()) {
                                profileModel.setNickName(txtFirstName.getText().toString());
                                profileModel.setFirstName(txtFirstName.getText().toString());
                                profileModel.setLastName(txtLastName.getText().toString());
                                profileModel.setEmail(txtUserEmail.getText().toString());
                                profileModel.setPhoneCode(txtCode.getText().toString());
                                profileModel.setMobile(txtPhone.getText().toString());
                                // This is fileName when a photo was picked, otherwise the previous
                                // avatar value set before the request.
                                profileModel.setAvatar(userModel.getUserAvatar());

                                // The access token and expiry are carried over from the stored
                                // profile with an empty second token argument, and the stored
                                // profile is replaced by deleting and re-adding it.
                                // Through the Save button's context, so the stored profile follows
                                // the server even when the user has left before the reply.
                                UserData userData = new UserData(v.getContext());
                                ProfileModel profile = userData.getUserDetails();
                                TokenModel model = new TokenModel(profile.getAccessToken(), "", profile.getExpiry());
                                userData.deleteProfile();
                                // The updated model is stored together with the carried-over
                                // token.
                                userData.addProfile(profileModel, model);

                                // If the fragment was detached before the reply, the stored
                                // profile is still updated but no screen change is requested.
                                if (mListener == null) {
                                    return;
                                }
                                Fragment fragment = SettingOption.newInstance(profileModel);
                                mListener.onUpdateAccount(fragment);
                            }
                            else if(res !=null) {
                                // A body whose status is false is shown as an alert carrying the
                                // server's own message.
                                Dialog dialog = builder.getMessageDialog("Alert", res.getMessage());
                                dialog.show();
                            }
                            else {
                                // Retrofit gives a null body for unsuccessful HTTP responses, so a
                                // generic error is shown.
                                Dialog dialog = builder.getMessageDialog("Error", "Error while processing your request");
                                dialog.show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseModel<ProfileModel>> call, Throwable t) {
                            // Network failures only close the progress dialog; no message is
                            // shown.
                            if(progress!=null)
                                progress.dismiss();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity that does not implement the listener fails at once, instead of
        // when a save completes.
        if (context instanceof OnSettingAccountListener) {
            mListener = (OnSettingAccountListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnSettingAccountListener {
       void onUpdateAccount(Fragment fragment);
    }

    File photoFile = null;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three results are handled: the chooser, the custom crop, and the cropper library's crop;
        // cancelled results leave fileUri as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CameraPicture.CHOOSE_PHOTO_INTENT) {

                // A gallery pick returns its URI in the intent, while a camera capture returns
                // none, so the URI prepared by cameraPicture is used instead.
                if(data!=null && data.getData()!=null){
                    fileUri = data.getData();
                } else{
                    fileUri = cameraPicture.getCameraUri();
                }

                // Passing this fragment sends the crop result back to its onActivityResult under
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(fileUri).setGuidelines(CropImageView.Guidelines.ON).setFixAspectRatio(true).start(getContext(), this);

            }
            else if (requestCode == CameraPicture.SELECTED_IMG_CROP) {
                // On this path the preview is drawn from the crop URI, and the image is saved
                // afterwards.
                Uri resultUri = cameraPicture.getCropImageUrl();
                previewCapturedImage(resultUri);
                fileUri = cameraPicture.SaveImage(resultUri, fileName);

            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                fileUri = result.getUri();
                // On this path the crop is saved under fileName first, and the preview and the
                // later upload both use the saved file's URI.
                fileUri = cameraPicture.SaveImage(fileUri, fileName);
                previewCapturedImage(fileUri);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CameraPicture.SELECT_PICTURE_CAMERA) {
            // Only the first grant result is checked, so the chooser opens when the first
            // requested permission is granted.
            if(grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                if (cameraPicture.init(SettingAccount.this)) {
                    Intent in = cameraPicture.getChooserIntent();
                    startActivityForResult(in, CameraPicture.CHOOSE_PHOTO_INTENT);
                }
            }
        }
    }

    /**
     * BitmapFactory.decodeFile takes a filesystem path from the URI; when decoding yields null,
     * the preview is left unchanged, and a NullPointerException is only printed.
     */
    private void previewCapturedImage(Uri resultUri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            final Bitmap bitmap = BitmapFactory.decodeFile(resultUri.getPath(), options);
            if (bitmap != null) {
                ProcessImage processImage = new ProcessImage();
                Bitmap circle = processImage.getCircleBitmap(bitmap);
                profileImage.setImageBitmap(circle);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
