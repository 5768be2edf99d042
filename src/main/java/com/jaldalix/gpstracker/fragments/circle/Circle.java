package com.jaldalix.gpstracker.fragments.circle;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.framework.Restriction;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.utils.DialogBuilder;

/**
 * Hub screen offering Join, Invite and New for the current circle. Each option returns the next
 * fragment to the host through OnAddJoinListener rather than navigating itself.
 */
public class Circle extends Fragment {

  /**
   * Both the profile and the current circle travel as Parcelable arguments; onViewCreated reads
   * the circle title, so circleModel must not be null.
   */
  private static final String ARG_PARAM1 = "profileModel";
  private static final String ARG_PARAM2 = "circleModel";

  private ProfileModel profileModel;
  private CircleModel circleModel;
  private ProgressDialog progress;
  private DialogBuilder builder;
  private OnAddJoinListener mListener;

  public Circle() {
    // Required empty public constructor
  }

  /**
   * Use this factory method to create a new instance of this fragment using the provided
   * parameters.
   *
   * @param profileModel The signed in profile.
   * @param circleModel The current circle.
   * @return A new instance of fragment Circle.
   */
  public static Circle newInstance(ProfileModel profileModel, CircleModel circleModel) {
    Circle fragment = new Circle();
    Bundle args = new Bundle();
    args.putParcelable(ARG_PARAM1, profileModel);
    args.putParcelable(ARG_PARAM2, circleModel);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments both models stay null, and the title lookup in onViewCreated then throws.
    if (getArguments() != null) {
      profileModel = getArguments().getParcelable(ARG_PARAM1);
      circleModel = getArguments().getParcelable(ARG_PARAM2);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_circle, container, false);
    // The toolbar and shared save button are looked up on the host activity, which must provide
    // both ids.
    TextView toolbarTitle = getActivity().findViewById(R.id.toolbar_title);
    toolbarTitle.setText(R.string.add_join_circle_toolbar_title);
    builder = new DialogBuilder(getActivity());
    Button btnSave = getActivity().findViewById(R.id.btnSave);
    btnSave.setVisibility(View.GONE);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Set Circle title on Invite option text.
    TextView inviteLabel = view.findViewById(R.id.circle_invite_label);
    // The string resource is a format with one placeholder for the circle title, and the result is
    // read as HTML so the title can be styled.
    inviteLabel.setText(Html.fromHtml(
            String.format(getString(R.string.circle_activity_option_invite),
                    circleModel.getTitle())));

    // Handle Circle option "Join"
    RelativeLayout btnJoin = view.findViewById(R.id.btnJoin);
    btnJoin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Join starts without a circle, so a null circle is passed on purpose.
        JoinCircle fragment = JoinCircle.newInstance(profileModel, null);
        mListener.onAddJoin(fragment);
      }
    });

    // Handle Circle option "Invite"
    RelativeLayout btnInvite = view.findViewById(R.id.btnInvite);
    btnInvite.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        InviteCircle fragment = InviteCircle.newInstance(profileModel, circleModel);
        mListener.onAddJoin(fragment);
      }
    });

    // Handle Circle option "New"
    RelativeLayout btnNew = view.findViewById(R.id.btnNew);
    btnNew.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // New is offered only when the Restriction check on circles passes. If it fails, nothing
        // is pushed here, and any message to the user comes from Restriction.
        if (new Restriction(getActivity(), getActivity(), circleModel, profileModel).CheckCircles()) {
          AddCircle fragment = AddCircle.newInstance(profileModel);
          mListener.onAddJoin(fragment);
        }
      }
    });
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host must implement OnAddJoinListener, otherwise attaching fails at once.
    if (context instanceof OnAddJoinListener) {
      mListener = (OnAddJoinListener) context;
    } else {
      throw new RuntimeException(context.toString()
              + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared on detach; the click handlers assume the fragment is still attached.
    mListener = null;
  }

  /**
   * This interface must be implemented by activities that contain this
   * fragment to allow an interaction in this fragment to be communicated
   * to the activity and potentially other fragments contained in that
   * activity.
   */
  public interface OnAddJoinListener {
    /**
     * Listens for Add, join, invite click.
     *
     * @param fragment Fragment.
     */
    void onAddJoin(Fragment fragment);
  }
}
