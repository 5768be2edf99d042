package com.jaldalix.gpstracker.fragments.circle;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.data.CircleData;
import com.jaldalix.gpstracker.data.PreferData;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.utils.DialogBuilder;
import com.jaldalix.gpstracker.utils.InputControl;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for creating a new Circle. The hosting activity must implement OnAddCircleListener and
 * show a btnSave view and a toolbar_title view, because this fragment looks both up on the
 * activity.
 */
public class AddCircle extends Fragment {

  private static final String ARG_PARAM1 = "profileModel";

  private ProfileModel profileModel;
  private ProgressDialog progress;
  private DialogBuilder builder;
  private OnAddCircleListener mListener;
  private EditText txtCircleTitle;
  private Button btnAddCircle;

  /**
   * The framework recreates fragments through this no-argument constructor, so state arrives only
   * through the arguments bundle set in newInstance.
   */
  public AddCircle() {
    // Required empty public constructor
  }

  /**
   * Use this factory method to create a new instance of this fragment using the provided
   * parameters.
   *
   * @param profileModel Profile model.
   * @return A new instance of fragment AddCircle.
   */
  public static AddCircle newInstance(ProfileModel profileModel) {
    // The profile is passed as a Parcelable argument so it survives the fragment being recreated;
    // its access token is sent with the create request.
    AddCircle fragment = new AddCircle();
    Bundle args = new Bundle();
    args.putParcelable(ARG_PARAM1, profileModel);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With no arguments profileModel stays null, and the add click then fails when it reads the
    // access token.
    if (getArguments() != null) {
      profileModel = getArguments().getParcelable(ARG_PARAM1);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.circle_add, container, false);
    // The toolbar and save button belong to the activity, not to this layout, so getActivity()
    // must be non-null here. The shared save button is hidden because this screen uses its own add
    // button.
    TextView toolbarTitle = getActivity().findViewById(R.id.toolbar_title);
    toolbarTitle.setText(R.string.title_activity_add_circle);
    builder = new DialogBuilder(getActivity());
    txtCircleTitle = view.findViewById(R.id.txtCircleTitle);
    Button btnSave = getActivity().findViewById(R.id.btnSave);
    btnSave.setVisibility(View.GONE);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    final InputControl inputControl = new InputControl();
    inputControl.RequiredTitle(txtCircleTitle);
    btnAddCircle = view.findViewById(R.id.btnAddCircle);
    btnAddCircle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          // An empty title is rejected before any request is made, and the field shows the
          // required-title error instead.
          if (TextUtils.isEmpty(txtCircleTitle.getText())) {
            inputControl.setError(txtCircleTitle);
          } else {
            progress = builder.processing();
            progress.show();

            // Only the title and the caller's access token carry values; every other field is
            // zero, empty or false, and the server fills them in on the returned model.
            final CircleModel circleModel = new CircleModel(0,
                    "",
                    txtCircleTitle.getText().toString(),
                    true,
                    0,
                    profileModel.getAccessToken(),
                    "",
                    false,
                    0,
                    0,
                    "",
                    0,
                    false,
                    0);

            Call<ResponseModel<CircleModel>> circleAddResponseCall = RestService.getInterface(getActivity()).circleAdd(circleModel);
            circleAddResponseCall.enqueue(new Callback<ResponseModel<CircleModel>>() {
              @Override
              public void onResponse(Call<ResponseModel<CircleModel>> call, Response<ResponseModel<CircleModel>> response) {
                // The callback runs after the request completes, possibly after the fragment has
                // been detached, and then getActivity() and mListener are null: the new circle is
                // still stored, through the button's context, but nothing is shown or handed on.
                progress.dismiss();
                ResponseModel<CircleModel> responseModel = response.body();
                // A non-2xx reply gives a null body, shown as the failure error.
                if (responseModel != null && responseModel.isStatus()) {
                  final CircleModel circleModelNew = responseModel.getResponse();

                  // Add circle to local database.
                  CircleData circleData = new CircleData(v.getContext());
                  // The circle is stored locally and its code is recorded in preferences before
                  // moving on, so the next screen and later launches see the new circle.
                  circleData.addCircle(circleModelNew);

                  // Update circle code to shared preferences.
                  PreferData preferData = new PreferData(v.getContext());
                  preferData.updateCircle(profileModel.getAccessToken(), circleModelNew.getCode());
                  if (mListener == null) {
                    return;
                  }

                  InviteCircle inviteCircle = InviteCircle.newInstance(profileModel, circleModelNew);

                  // After a successful create the flow goes straight to the invite screen for the
                  // new circle; the host activity decides how to show it.
                  mListener.onAddCircle(inviteCircle);
                } else if (mListener != null) {
                  builder.getMessageDialog("Error", responseModel == null ? "Error in processing your request!" : responseModel.getMessage()).show();
                }
              }

              @Override
              public void onFailure(Call<ResponseModel<CircleModel>> call, Throwable t) {
                progress.dismiss();
                builder.getMessageDialog("Error", "Error in processing your request!")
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
    // Attaching to an activity that does not implement the listener fails immediately rather than
    // at the first callback.
    if (context instanceof OnAddCircleListener) {
      mListener = (OnAddCircleListener) context;
    } else {
      throw new RuntimeException(context.toString()
              + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // The listener is dropped on detach so the activity is not retained; callbacks that arrive
    // later must not use it.
    mListener = null;
  }

  /**
   * This interface must be implemented by activities that contain this
   * fragment to allow an interaction in this fragment to be communicated
   * to the activity and potentially other fragments contained in that
   * activity.
   */
  public interface OnAddCircleListener {
    /**
     * Listens for Add Circle click.
     *
     * @param fragment Circle update screen fragment.
     */
    void onAddCircle(Fragment fragment);
  }
}
