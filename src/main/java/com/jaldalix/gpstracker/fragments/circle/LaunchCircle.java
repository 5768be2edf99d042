package com.jaldalix.gpstracker.fragments.circle;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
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
import com.jaldalix.gpstracker.data.migrations.Restore;
import com.jaldalix.gpstracker.fragments.dashboard.Dashboard;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.utils.DialogBuilder;
import com.jaldalix.gpstracker.utils.InputControl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * First-circle screen for a user with no circle yet: create one (POST circle/Add, as AddCircle
 * does) or join one by code (POST circle/Join, as JoinActivity does). Either way the circle is
 * stored and made the current one, and the host gets the dashboard for it through
 * OnLaunchCircleListener. The hosting activity must show a toolbar_title view.
 */
public class LaunchCircle extends Fragment {

    /**
     * Bundle keys shared by newInstance and onCreate. Change both together or the arguments come
     * back null.
     */
    private static final String ARG_PARAM1 = "profileModel";
    private static final String ARG_PARAM2 = "code";
    private static final String TAG = "LocLite";

    private ProfileModel profileModel;
    private String code;
    private ProgressDialog progress;
    private DialogBuilder builder;
    private OnLaunchCircleListener mListener;
    private EditText txtCircleTitle;
    private EditText txtCircleCode;
    private Button btnAddCircle;
    private Button btnJoinCircle;

    public LaunchCircle() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @param profileModel The signed in profile.
     * @param code Invite code to fill in ("XX-XX-XX"), or null.
     * @return A new instance of fragment LaunchCircle.
     */
    public static LaunchCircle newInstance(ProfileModel profileModel, String code) {
        LaunchCircle fragment = new LaunchCircle();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, profileModel);
        args.putString(ARG_PARAM2, code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            profileModel = getArguments().getParcelable(ARG_PARAM1);
            // A null code is allowed and leaves the code field blank.
            code = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_launch_circle, container, false);
        TextView toolbarTitle = getActivity().findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.launch_circle_toolbar_title);
        builder = new DialogBuilder(getActivity());
        txtCircleTitle = view.findViewById(R.id.txtCircleTitle);
        txtCircleCode = view.findViewById(R.id.txtCircleCode);
        btnAddCircle = view.findViewById(R.id.btnAddCircle);
        btnJoinCircle = view.findViewById(R.id.btnJoinCircle);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final InputControl inputControl = new InputControl();
        inputControl.RequiredTitle(txtCircleTitle);
        // Codes are upper case, as JoinActivity's hidden code field keeps them.
        txtCircleCode.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // The filter is set before the text because setText runs through it, so a passed-in code
        // is upper-cased as well.
        if (!TextUtils.isEmpty(code)) {
            txtCircleCode.setText(code);
        }

        btnAddCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty title only marks the field and sends no request.
                if (TextUtils.isEmpty(txtCircleTitle.getText())) {
                    inputControl.setError(txtCircleTitle);
                } else {
                    addCircle();
                }
            }
        });

        btnJoinCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in JoinActivity, only an empty code is refused here; the server judges the
                // rest.
                if (TextUtils.isEmpty(txtCircleCode.getText())) {
                    builder.getMessageDialog("Invalid code", "You must enter a valid circle code to join!").show();
                } else {
                    joinCircle();
                }
            }
        });
    }

    /**
     * POST circle/Add with the title and the access token, as AddCircle does.
     */
    private void addCircle() {
        // Every path of the callback below dismisses this dialog, so each new branch there must
        // dismiss it too.
        progress = builder.processing();
        progress.show();

        // Only the title and the access token carry data. The code is left empty for the server to
        // assign, and the new code is read back from the reply.
        CircleModel circleModel = new CircleModel(0,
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

        RestService.getInterface(getActivity()).circleAdd(circleModel).enqueue(new Callback<ResponseModel<CircleModel>>() {
            @Override
            public void onResponse(Call<ResponseModel<CircleModel>> call, Response<ResponseModel<CircleModel>> response) {
                // The dialog is dismissed first, so no branch below leaves it on screen.
                progress.dismiss();
                ResponseModel<CircleModel> responseModel = response.body();
                // Retrofit gives a null body for a non-2xx reply or an empty one, and that gets
                // the generic error.
                if (responseModel == null) {
                    builder.getMessageDialog("Error", "Error in processing your request!").show();
                } else if (responseModel.isStatus()) {
                    CircleModel circleModelNew = responseModel.getResponse();

                    // Stored locally and saved as the current circle, so the dashboard opens on
                    // it.
                    CircleData circleData = new CircleData(getActivity());
                    circleData.addCircle(circleModelNew);
                    PreferData preferData = new PreferData(getActivity());
                    preferData.updateCircle(profileModel.getAccessToken(), circleModelNew.getCode());

                    // The new circle is stored and saved as current before the dashboard for it is
                    // built and handed to the host.
                    mListener.onJoinOrCreate(Dashboard.newInstance(profileModel, circleModelNew, null), circleModelNew);
                } else {
                    builder.getMessageDialog("Error", responseModel.getMessage()).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<CircleModel>> call, Throwable t) {
                progress.dismiss();
                builder.getMessageDialog("Error", "Error in processing your request!").show();
            }
        });
    }

    /**
     * POST circle/Join with the code (dashes removed) and the access token, as JoinActivity does.
     * The reply is an untyped map with "Status", "Response" and "Message".
     */
    private void joinCircle() {
        // Every path of the callback below dismisses this dialog, so each new branch there must
        // dismiss it too.
        progress = builder.processing();
        progress.show();

        // Dashes are stripped, so "XX-XX-XX" is sent as "XXXXXX". Only the code and the access
        // token carry data.
        CircleModel circleModel = new CircleModel(0,
                txtCircleCode.getText().toString().replace("-", ""),
                "",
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
                0L);

        RestService.getInterface(getActivity()).circleJoin(circleModel).enqueue(new Callback<Map<String, Object>>() {
            @Override
            public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {
                progress.dismiss();
                Map<String, Object> result = response.body();
                if (result == null) {
                    builder.getMessageDialog("Error", "Error in processing your request!").show();
                    return;
                }

                // If "Status" or "Response" is missing or has the wrong type, the get calls below
                // throw JSONException, and the catch shows the generic error.
                JSONObject responseBody = new JSONObject(result);
                try {
                    if (responseBody.getBoolean("Status")) {
                        // The joined circle, its members and places are stored, and its code is
                        // saved as the current circle so the dashboard opens on it.
                        Restore restore = new Restore(getActivity());
                        CircleModel model = restore.InitCircle(responseBody.getJSONObject("Response"));
                        PreferData preferData = new PreferData(getActivity());
                        preferData.updateCircle(profileModel.getAccessToken(), model.getCode());
                        // The dashboard is built from the circle that InitCircle stored, the same
                        // one just saved as current.
                        mListener.onJoinOrCreate(Dashboard.newInstance(profileModel, model, null), model);
                    } else {
                        builder.getMessageDialog("Error", responseBody.getString("Message")).show();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Join circle reply not understood", e);
                    builder.getMessageDialog("Error", "Error in processing your request!").show();
                }
            }

            @Override
            public void onFailure(Call<Map<String, Object>> call, Throwable t) {
                progress.dismiss();
                builder.getMessageDialog("Error", "Error in processing your request!").show();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener fails here on attach, not later on the first create or join.
        if (context instanceof OnLaunchCircleListener) {
            mListener = (OnLaunchCircleListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnLaunchCircleListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the activities that host this fragment (CircleLaunchActivity, and
     * DashboardActivity, which shows the fragment in place).
     */
    public interface OnLaunchCircleListener {
        /**
         * Called once a circle is created or joined and stored as the current circle.
         *
         * @param fragment The dashboard for that circle.
         * @param circleModel The circle.
         */
        void onJoinOrCreate(Fragment fragment, CircleModel circleModel);
    }
}
