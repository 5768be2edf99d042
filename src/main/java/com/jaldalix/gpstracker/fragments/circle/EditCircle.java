/*
 * Edits one circle: it fills the title field for renaming, loads the member list from the server,
 * and lets the user share an invite, remove a member, or leave or delete the circle. Each action
 * shows a progress dialog, enqueues a Retrofit call that carries the profile's access token, and
 * on a successful reply updates the local stores before refreshing the view or notifying the
 * hosting activity through OnUpdateCircleListener. mListener also serves as the attached check:
 * callbacks that arrive after onDetach skip the UI work while it is null. memberList, filled by
 * initMembers, decides whether confirming the leave dialog leaves or deletes the circle.
 */
package com.jaldalix.gpstracker.fragments.circle;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.adapters.MemberAdapter;
import com.jaldalix.gpstracker.data.CircleData;
import com.jaldalix.gpstracker.data.MemberData;
import com.jaldalix.gpstracker.framework.Restriction;
import com.jaldalix.gpstracker.interfaces.OnMemberDeleteClick;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.MemberModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.RemoveModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.utils.DialogBuilder;
import com.jaldalix.gpstracker.utils.InputControl;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment passes itself to MemberAdapter as the OnMemberDeleteClick, so a delete action in a
 * list row arrives in onDeleteMember.
 */
public class EditCircle extends Fragment implements OnMemberDeleteClick {

  /**
   * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
   * constants.
   */
  private static final String ARG_PARAM1 = "profileModel";
  private static final String ARG_PARAM2 = "circleModel";
  private static final String TAG = "LocLite";


  private ProfileModel profileModel;
  private CircleModel circleModel;
  /**
   * Holds the progress dialog of the latest request. Each request creates and shows a new one, and
   * each callback dismisses whatever this field holds when it runs.
   */
  private ProgressDialog progress;
  private DialogBuilder builder;
  /**
   * Set in onAttach and cleared in onDetach. Callbacks test it for null to tell whether the
   * fragment is still attached before they touch the UI or the activity.
   */
  private OnUpdateCircleListener mListener;
  private EditText txtCircleTitle;
  /**
   * This is the activity's shared Save button, not a view from this layout. Here it is reused to
   * save the title.
   */
  private Button btnUpdateCircle;
  private Button btnShareInvite;
  private TextView toolbarTitle;
  private ListView listView;
  private MemberAdapter adapter;
  /**
   * Stays null until initMembers gets a successful reply with a non-null array. It is replaced on
   * each later successful reload.
   */
  private List<MemberModel> memberList;
  private TextView deleteCircle;

  public EditCircle() {
    // Required empty public constructor
  }

  /**
   * Use this factory method to create a new instance of this fragment using the provided
   * parameters.
   *
   * @param profileModel Profile model.
   * @param circleModel Circle to edit.
   * @return A new instance of fragment EditCircle.
   */
  public static EditCircle newInstance(ProfileModel profileModel, CircleModel circleModel) {
    // The models go into the arguments Bundle rather than fields, so they are restored when the
    // system recreates the fragment through the empty constructor.
    EditCircle fragment = new EditCircle();
    Bundle args = new Bundle();
    args.putParcelable(ARG_PARAM1, profileModel);
    args.putParcelable(ARG_PARAM2, circleModel);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The arguments are required in practice: the later lifecycle methods use circleModel and
    // profileModel without null checks.
    if (getArguments() != null) {
      profileModel = getArguments().getParcelable(ARG_PARAM1);
      circleModel = getArguments().getParcelable(ARG_PARAM2);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.circle_update, container, false);
    // The hosting activity's layout must contain toolbar_title and btnSave. The toolbar shows the
    // circle's current title.
    toolbarTitle = getActivity().findViewById(R.id.toolbar_title);
    toolbarTitle.setText(circleModel.getTitle());
    builder = new DialogBuilder(getActivity());
    txtCircleTitle = view.findViewById(R.id.txtCircleTitle);
    btnShareInvite = view.findViewById(R.id.btnShareInvite);
    listView = view.findViewById(R.id.list);
    deleteCircle = view.findViewById(R.id.deleteCircle);
    // AddCircle and Circle hide this same button, so this screen resets its text and makes it
    // visible again each time its view is created.
    btnUpdateCircle = getActivity().findViewById(R.id.btnSave);
    btnUpdateCircle.setText(R.string.button_save);
    btnUpdateCircle.setVisibility(View.VISIBLE);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    txtCircleTitle.setText(circleModel.getTitle());
    // Members are loaded before the delete handler is wired up. Until a load succeeds, memberList
    // is null and the leave/delete choice is not offered, as it rests on the member count.
    initMembers();
    final InputControl inputControl = new InputControl();
    inputControl.RequiredTitle(txtCircleTitle);
    btnShareInvite.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The invite screen is handed to the activity only when the Restriction check on members
        // returns true.
        if (new Restriction(getActivity(), getActivity(), circleModel, profileModel).CheckMembers()) {
          InviteCircle fragment = InviteCircle.newInstance(profileModel, circleModel);
          mListener.onShareInvite(fragment);
        }
      }
    });

    deleteCircle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (memberList == null) {
          return;
        }
        String templateMessage = "You will no longer see or share locations with this Circle.";

        // With one member or fewer, confirming deletes the whole circle. A
        // paid plan outside its grace period also gets a warning that payment and plan settings
        // will be lost. Otherwise the user only leaves the circle.
        if (memberList.size() <= 1) {
          // A paid plan outside its grace period adds the payment warning. For example, planType 2
          // with grace false adds it, while planType 0 or grace true does not.
          if (circleModel.getPlanType() > 0 && !circleModel.getGrace()) {
            templateMessage += "You will also loose your payment and plan settings. ";
          }
        } else {
          // With more than one member, only a space separates the base message from the closing
          // question.
          templateMessage += " ";
        }

        templateMessage += "Are you sure you want to leave?";

        // dialogAction returns a Dialog whose layout supplies the dialog_cancel and dialog_ok
        // views looked up below.
        final Dialog dialog = builder.dialogAction(
                "Leaving Circle?",
                templateMessage
        );
        final TextView dialogCancel = dialog.findViewById(R.id.dialog_cancel);
        final TextView dialogOk = dialog.findViewById(R.id.dialog_ok);
        dialogCancel.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            dialog.dismiss();
          }
        });

        dialogOk.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The size is read again when the user confirms, so a list reloaded after a member
            // removal decides the outcome. For example, a size of 3 leaves the circle, and a size
            // of 1 or 0 deletes it.
            dialog.dismiss();
            // Delete the Circle/Leave
            if (memberList.size() > 1) {
              leaveCircle();
            } else {
              deleteCircle();
            }
          }
        });

        dialog.show();
      }
    });

    btnUpdateCircle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // An empty title sends no request; the field is only marked with an error.
        if (TextUtils.isEmpty(txtCircleTitle.getText())) {
          inputControl.setError(txtCircleTitle);
        } else {
          progress = builder.processing();
          progress.show();

          // The title and token are written into the shared circleModel, which is the request body
          // and, on success, the record written to CircleData.
          circleModel.setTitle(txtCircleTitle.getText().toString());
          circleModel.setToken(profileModel.getAccessToken());

          Call<ResponseModel<CircleModel>> circleTitleResponseCall = RestService.getInterface(getActivity()).circleTitle(circleModel);
          circleTitleResponseCall.enqueue(new Callback<ResponseModel<CircleModel>>() {
            @Override
            public void onResponse(Call<ResponseModel<CircleModel>> call, Response<ResponseModel<CircleModel>> response) {
              // Logs the time the reply arrived.
              Log.d(TAG, "Retro end " + System.currentTimeMillis());

              progress.dismiss();
              final ResponseModel<CircleModel> responseModel = response.body();
              // The toolbar and the stored circle are updated only on success, the circle through
              // the title field's context so that it is kept after the screen is gone.
              if (responseModel != null && responseModel.isStatus()) {
                // Circle updated!
                toolbarTitle.setText(circleModel.getTitle());
                new CircleData(txtCircleTitle.getContext()).addCircle(circleModel);
              } else if (mListener != null) {
                builder.getMessageDialog("Error", responseModel == null ? "Unable to process your request!" : responseModel.getMessage()).show();
              }
            }

            @Override
            public void onFailure(Call<ResponseModel<CircleModel>> call, Throwable t) {
              progress.dismiss();
              // Network or conversion failures always get the same fixed message, whatever the
              // cause.
              builder.getMessageDialog("Error", "Unable to process your request!")
                      .show();
            }
          });
        }
      }
    });
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof OnUpdateCircleListener) {
      mListener = (OnUpdateCircleListener) context;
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
   * Delete member.
   */
  @Override
  public void onDeleteMember(int pos, final MemberModel memberModel) {
    // The removal request names the member by user id and circle id and is authorised by the
    // signed-in profile's token.
    progress = builder.processing();
    progress.show();
    RemoveModel removeModel = new RemoveModel(memberModel.getUserId(),
            memberModel.getCircleId(), profileModel.getAccessToken());

    Call<ResponseModel<CircleModel>> memberRemoveResponseCall = RestService.getInterface(getActivity()).memberRemove(removeModel);
    memberRemoveResponseCall.enqueue(new Callback<ResponseModel<CircleModel>>() {
      @Override
      public void onResponse(Call<ResponseModel<CircleModel>> call, Response<ResponseModel<CircleModel>> response) {
        progress.dismiss();
        final ResponseModel<CircleModel> responseModel = response.body();
        if (responseModel != null && responseModel.isStatus()) {
          // Remove member from local database, through the list's context so that it is kept
          // after the screen is gone.
          MemberData memberData = new MemberData(listView.getContext());
          memberData.removeMember(memberModel.getCircleId(), memberModel.getUserId());
          // The local removal is done even when the fragment is detached. The list is reloaded
          // from the server only while the fragment is attached, and that reload replaces
          // memberList and the adapter.
          if (mListener == null) {
            return;
          }
          initMembers();
        } else if (mListener != null) {
          builder.getMessageDialog("Error", responseModel == null ? "Unable to process your request!" : responseModel.getMessage()).show();
        }
      }

      @Override
      public void onFailure(Call<ResponseModel<CircleModel>> call, Throwable t) {
        progress.dismiss();
        builder.getMessageDialog("Error", "Unable to process your request!")
                .show();
      }
    });
  }

  /**
   * Init members.
   */
  private void initMembers() {
    // Runs when the view is created and again after each successful member removal. Each run
    // starts a fresh fetch of the circle's members.
    progress = builder.processing();
    progress.show();
    Call<ResponseModel<MemberModel>> circleMembersResponseCall = RestService.getInterface(getActivity()).circleMembers(profileModel.getAccessToken(), circleModel.getCircleId());
    circleMembersResponseCall.enqueue(new Callback<ResponseModel<MemberModel>>() {
      @Override
      public void onResponse(Call<ResponseModel<MemberModel>> call, Response<ResponseModel<MemberModel>> response) {
        progress.dismiss();
        // After detach, the reply is dropped once the dialog is dismissed, so memberList is not
        // updated.
        if (mListener == null) {
          return;
        }
        final ResponseModel<MemberModel> responseModel = response.body();
        // A null body (an HTTP error status) is shown as a generic error.
        if (responseModel != null) {
          if (responseModel.isStatus()) {
            // A successful reply whose array is null leaves the previous list and adapter in
            // place.
            memberList = responseModel.getResponseArray();

            if (memberList != null) {
              // The adapter gets the circle's owner value, the member list, and this fragment as
              // its delete callback.
              adapter = new MemberAdapter(getActivity(), circleModel.getOwner(), memberList, EditCircle.this);
              listView.setAdapter(adapter);
            }
          } else {
            builder.getMessageDialog("Error", responseModel.getMessage()).show();
          }
        } else {
          builder.getMessageDialog("Error", "Unable to process your request!").show();
        }
      }

      @Override
      public void onFailure(Call<ResponseModel<MemberModel>> call, Throwable t) {
        progress.dismiss();
        builder.getMessageDialog("Error", "Unable to process your request!")
                .show();
      }
    });
  }

  /**
   * Delete circle.
   */
  private void deleteCircle() {
    // Reached only from the confirm dialog, when memberList holds one member or none.
    progress = builder.processing();
    progress.show();

    // The token travels inside circleModel, which is the request body for the removal.
    circleModel.setToken(profileModel.getAccessToken());
    Call<ResponseModel<CircleModel>> circleRemoveResponseCall = RestService.getInterface(getActivity()).circleRemove(circleModel);
    circleRemoveResponseCall.enqueue(new Callback<ResponseModel<CircleModel>>() {
      @Override
      public void onResponse(Call<ResponseModel<CircleModel>> call, Response<ResponseModel<CircleModel>> response) {
        progress.dismiss();
        // The local circle and its members are deleted only when the server reports success,
        // through the list's context so that this holds after the screen is gone.
        final ResponseModel<CircleModel> responseModel = response.body();
        if (responseModel == null || !responseModel.isStatus()) {
          if (mListener != null) {
            builder.getMessageDialog("Error", responseModel == null ? "Unable to process your request!" : responseModel.getMessage()).show();
          }
          return;
        }

        // Delete Circle.
        CircleData circleData = new CircleData(listView.getContext());
        // Locally, the circle is deleted by its code and its members by its circle id. Both use
        // the list's context, so the deletion still happens after detach.
        circleData.deleteCircle(circleModel.getCode());
        Log.d(TAG, "circle deleted- " + circleModel.toString());

        // Delete Members.
        MemberData memberData = new MemberData(listView.getContext());
        memberData.deleteMember(circleModel.getCircleId());
        if (mListener == null) {
          return;
        }

        // Inform success.
        if (circleModel.getPlanType() > 0 && !circleModel.getGrace()) {
          builder.getMessageDialog("Success",
                  "Circle deleted successfully! Please terminate your subscription from Google Play to avoid any future recurring charges!").show();
        } else {
          builder.getMessageDialog("Success", responseModel.getMessage()).show();
        }

        // The activity is told of the deletion after the success dialog is shown.
        mListener.onCircleDelete();
      }

      @Override
      public void onFailure(Call<ResponseModel<CircleModel>> call, Throwable t) {
        progress.dismiss();
        builder.getMessageDialog("Error", "Unable to process your request!")
                .show();
      }
    });
  }

  /**
   * Leave circle.
   */
  private void leaveCircle() {
    // Reached only when memberList holds more than one member. A successful reply clears the same
    // local data as deleteCircle, but no success dialog is shown.
    progress = builder.processing();
    progress.show();

    circleModel.setToken(profileModel.getAccessToken());
    Call<ResponseModel<CircleModel>> circleLeaveResponseCall = RestService.getInterface(getActivity()).circleLeave(circleModel);
    circleLeaveResponseCall.enqueue(new Callback<ResponseModel<CircleModel>>() {
      @Override
      public void onResponse(Call<ResponseModel<CircleModel>> call, Response<ResponseModel<CircleModel>> response) {
        progress.dismiss();
        final ResponseModel<CircleModel> responseModel = response.body();

        // On leave, local data is removed only when the server reports success, through the
        // list's context so that this holds after the screen is gone.
        if (responseModel != null && responseModel.isStatus()) {

          // Delete Circle.
          CircleData circleData = new CircleData(listView.getContext());
          circleData.deleteCircle(circleModel.getCode());
          Log.d(TAG, "circle left- " + circleModel.toString());

          // Delete Members.
          MemberData memberData = new MemberData(listView.getContext());
          memberData.deleteMember(circleModel.getCircleId());

          if (mListener != null) {
            mListener.onCircleDelete();
          }
        } else {
          // The error dialog is shown only when the builder exists and the fragment is still
          // attached.
          if (null != builder && mListener != null) {
            builder.getMessageDialog("Error", responseModel == null ? "Unable to process your request!" : responseModel.getMessage()).show();
          }
        }
      }

      @Override
      public void onFailure(Call<ResponseModel<CircleModel>> call, Throwable t) {
        progress.dismiss();
        builder.getMessageDialog("Error", "Unable to process your request!")
                .show();
      }
    });
  }

  /**
   * This interface must be implemented by activities that contain this
   * fragment to allow an interaction in this fragment to be communicated
   * to the activity and potentially other fragments contained in that
   * activity.
   */
  public interface OnUpdateCircleListener {
    /**
     * Listen to update circle.
     *
     * @param fragment Circle update screen fragment.
     */
    void onUpdateCircle(Fragment fragment);

    /**
     * Listen to share invite.
     *
     * @param fragment Invite screen fragment.
     */
    void onShareInvite(Fragment fragment);

    /**
     * Listen to Circle delete.
     */
    void onCircleDelete();
  }
}
