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
import com.jaldalix.gpstracker.data.PreferData;
import com.jaldalix.gpstracker.data.migrations.Restore;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.utils.DialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for joining a circle by its code, as JoinActivity does: POST circle/Join, then the
 * returned circle and its members are stored and the circle becomes the current one. The hosting
 * activity must implement OnJoinCircleListener and show a btnSave view and a toolbar_title view,
 * because this fragment looks both up on the activity.
 */
public class JoinCircle extends Fragment {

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
    private OnJoinCircleListener mListener;
    private EditText txtCircleCode;
    private Button btnJoinCircle;

    public JoinCircle() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters. There is only this one two-argument overload, so callers may pass a literal null
     * code.
     *
     * @param profileModel The signed in profile.
     * @param code Invite code to fill in ("XX-XX-XX"), or null.
     * @return A new instance of fragment JoinCircle.
     */
    public static JoinCircle newInstance(ProfileModel profileModel, String code) {
        JoinCircle fragment = new JoinCircle();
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
            // These values come only from newInstance's arguments. A null code is allowed and
            // leaves the code field blank.
            profileModel = getArguments().getParcelable(ARG_PARAM1);
            code = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_join_circle, container, false);
        // The toolbar and the shared save button belong to the activity. The save button is
        // hidden because this screen has its own join button.
        TextView toolbarTitle = getActivity().findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.join_circle_toolbar_title);
        Button btnSave = getActivity().findViewById(R.id.btnSave);
        btnSave.setVisibility(View.GONE);
        builder = new DialogBuilder(getActivity());
        txtCircleCode = view.findViewById(R.id.txtCircleCode);
        btnJoinCircle = view.findViewById(R.id.btnJoinCircle);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Codes are upper case, as JoinActivity's hidden code field keeps them.
        txtCircleCode.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // The filter is set before the text because setText runs through it, so a passed-in code
        // is upper-cased as well.
        if (!TextUtils.isEmpty(code)) {
            txtCircleCode.setText(code);
        }

        btnJoinCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in JoinActivity, only an empty code is refused here; the server judges the
                // rest.
                if (TextUtils.isEmpty(txtCircleCode.getText())) {
                    builder.getMessageDialog("Invalid code", "You must enter a valid circle code to join!").show();
                    return;
                }
                joinCircle();
            }
        });
    }

    /**
     * POST circle/Join with the code (dashes removed) and the access token. The reply is an
     * untyped map with "Status", "Response" and "Message".
     */
    private void joinCircle() {
        // Every path of the callback below dismisses this dialog, so each new branch there must
        // dismiss it too.
        progress = builder.processing();
        progress.show();

        // Only the code and the access token carry data; the other arguments are zero, empty or
        // fixed values. Dashes are stripped, so "XX-XX-XX" is sent as "XXXXXX".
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
                // The dialog is dismissed first, so no branch below leaves it on screen.
                progress.dismiss();
                Map<String, Object> result = response.body();
                // Retrofit gives a null body for a non-2xx reply or an empty one, and that gets
                // the generic error.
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
                        // The circle is stored and saved as current before the host is told, so
                        // the host finds it when it navigates.
                        preferData.updateCircle(profileModel.getAccessToken(), model.getCode());
                        mListener.onJoinCircle();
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
        // A host without the listener fails here on attach, not later on the first join.
        if (context instanceof OnJoinCircleListener) {
            mListener = (OnJoinCircleListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnJoinCircleListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the activity that hosts this fragment.
     */
    public interface OnJoinCircleListener {
        /**
         * Called once the circle is joined and stored as the current circle.
         */
        void onJoinCircle();
    }
}
