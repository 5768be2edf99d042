/*
 * Shows a confirmation screen for deleting the signed-in account and sends the delete request. The
 * profile arrives parcelled in the fragment arguments, is unpacked in onCreate, and onViewCreated
 * fills the avatar, phone and name from it. The delete button is enabled only through the terms
 * checkbox. A click copies the profile into a UserModel, shows a progress dialog and posts the
 * model with Retrofit. A successful reply is passed to the host through OnSettingDeleteListener,
 * which onAttach requires the host activity to implement.
 */
package com.jaldalix.gpstracker.fragments.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.activities.WebActivity;
import com.jaldalix.gpstracker.helpers.ProcessImage;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.models.UserModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.utils.DialogBuilder;
import com.jaldalix.gpstracker.utils.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingDelete extends Fragment {

    /**
     * Bundle key shared by newInstance and onCreate; both must use the same key or the profile is
     * not found and stays null.
     */
    private static final String ARG_PARAM1 = "profileModel";
    /**
     * Set only from the arguments in onCreate; onViewCreated and the delete click read it without
     * a null check, so the fragment must be built through newInstance with a profile.
     */
    private ProfileModel profileModel;
    private OnSettingDeleteListener mListener;
    /**
     * Created in onCreateView, so it exists before any click can reach the delete handler.
     */
    private DialogBuilder builder;
    /**
     * Shared between the click that shows the dialog and the callback that dismisses it; a second
     * click replaces the reference with a new dialog.
     */
    private ProgressDialog progress;

    public SettingDelete() {
        // Required empty public constructor
    }


    /**
     * Use this instead of the empty constructor so the profile survives fragment re-creation
     * through the argument Bundle.
     */
    public static SettingDelete newInstance(ProfileModel profileModel) {
        SettingDelete fragment = new SettingDelete();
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
        View view = inflater.inflate(R.layout.fragment_setting_delete, container, false);
        builder = new DialogBuilder(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        // The toolbar title and save button belong to the host activity's layout, not this
        // fragment's, so the host must contain both ids; save is hidden because this screen has
        // nothing to save.
        TextView title = getActivity().findViewById(R.id.toolbar_title);
        title.setText(R.string.setting_toolbar_delete_text);

        final Button btnSave = getActivity().findViewById(R.id.btnSave);
        btnSave.setVisibility(View.GONE);

        Utility utility = new Utility(getActivity());
        // When no bitmap comes back the member icon keeps whatever the layout sets; otherwise the
        // bitmap is cropped to a circle before display.
        Bitmap capture = utility.GetProfileAvatar(profileModel.getAvatar(), profileModel.getNickName(), 0);
        if (capture != null) {
            ProcessImage processImage = new ProcessImage();
            final Bitmap bitmap = processImage.getCircleBitmap(capture);
            ImageView memberIcon = view.findViewById(R.id.member_icon);
            memberIcon.setImageBitmap(bitmap);
        }
        TextView phone = view.findViewById(R.id.member_phone);
        TextView name = view.findViewById(R.id.member_name);
        TextView subscription = view.findViewById(R.id.subscription_info);
        final CheckBox termsAccept = view.findViewById(R.id.termsAccept);

        phone.setText(profileModel.getPhoneCode() + " " + profileModel.getMobile());
        name.setText(profileModel.getFirstName() + " " + profileModel.getLastName());

        // Whether the button starts enabled comes from the layout; after that only the terms
        // checkbox below changes it.
        final Button btnDelete = view.findViewById(R.id.btnDelete);
        btnDelete.setVisibility(View.VISIBLE);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request carries the access token plus the user's contact fields; the first
                // name goes into the user name field.
                final UserModel userModel = new UserModel();
                userModel.setToken(profileModel.getAccessToken());
                userModel.setUserAvatar(profileModel.getAvatar());
                userModel.setUserEmail(profileModel.getEmail());
                userModel.setUserPhone(profileModel.getMobile());
                userModel.setPhoneCode(profileModel.getPhoneCode());
                userModel.setUserName(profileModel.getFirstName());
                userModel.setLastName(profileModel.getLastName());
                progress = builder.processing();
                progress.show();
                // enqueue runs the call off the main thread and Retrofit delivers onResponse or
                // onFailure back on the main thread, so the callbacks may touch the dialog and the
                // listener.
                Call<ResponseModel<Boolean>> responseCall = RestService.getInterface(getActivity()).deleteAccount(userModel);
                responseCall.enqueue(new Callback<ResponseModel<Boolean>>() {
                    @Override
                    public void onResponse(Call<ResponseModel<Boolean>> call, Response<ResponseModel<Boolean>> response) {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        final ResponseModel<Boolean> data = response.body();
                        // The listener fires only when the body parsed and its status is true. An
                        // HTTP error, a null body or a false status leaves the screen unchanged
                        // with no message, as does a reply that arrives after the fragment was
                        // detached and mListener cleared.
                        if (data != null && data.isStatus() && mListener != null) {
                            mListener.onDeleteInteraction();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseModel<Boolean>> call, Throwable t) {
                        if (progress != null) {
                            progress.dismiss();
                        }

                    }
                });
            }
        });
        subscription.setText(R.string.subscription_cancel);

        TextView link = view.findViewById(R.id.link);
        link.setMovementMethod(LinkMovementMethod.getInstance());
        // LinkMovementMethod must be set for the anchor in this HTML to react to taps; the URLSpan
        // it creates opens the address with the system's default handler, not WebActivity.
        link.setText(Html.fromHtml("<a href='https://play.google.com/store/account/subscriptions'>https://play.google.com/store/account</a>"));

        // Ticking the box enables deletion and unticking disables it again, so a delete click can
        // only happen while the box is ticked.
        termsAccept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                btnDelete.setEnabled(b);
            }
        });


    }

    /**
     * Parses the HTML, then swaps every URLSpan for a ClickableSpan through makeLinkClickable so
     * links open in WebActivity. The movement method is set after the text so the new spans
     * receive taps.
     */
    protected void setTextViewHTML(TextView text, String html) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Start, end and flags are read before anything changes so the ClickableSpan covers exactly
     * the same characters; removing the URLSpan afterwards leaves one handler per link, otherwise
     * a tap would also fire the default view intent.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Open the link in the in-app web view
                String url = span.getURL();
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * A host that does not implement OnSettingDeleteListener fails at attach time with a
     * RuntimeException, so the listener is non-null for as long as the fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSettingDeleteListener) {
            mListener = (OnSettingDeleteListener) context;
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

    public interface OnSettingDeleteListener {
        /**
         * Called once the server confirms deletion with a true status.
         */
        void onDeleteInteraction();
    }
}
