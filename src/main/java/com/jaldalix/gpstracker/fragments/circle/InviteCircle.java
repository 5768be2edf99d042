package com.jaldalix.gpstracker.fragments.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.ProfileModel;

/**
 * Invite screen: shows the circle's join code as XX-XX-XX and shares it through the system share
 * sheet. When the share sheet closes, the host is told through OnShareCircleCodeListener. The
 * hosting activity must show a btnSave view and a toolbar_title view, because this fragment looks
 * both up on the activity.
 */
public class InviteCircle extends Fragment {

    private static final String ARG_PARAM1 = "profileModel";
    private static final String ARG_PARAM2 = "circleModel";
    /**
     * Marks the share sheet's return in onActivityResult.
     */
    private static final int REQUEST_SHARE = 160;

    private CircleModel circleModel;
    private OnShareCircleCodeListener mListener;
    private TextView txtInviteMessage;
    private TextView txtCircleCode;
    private Button btnShareCode;

    public InviteCircle() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @param profileModel The signed in profile.
     * @param circleModel The circle whose code is shared.
     * @return A new instance of fragment InviteCircle.
     */
    public static InviteCircle newInstance(ProfileModel profileModel, CircleModel circleModel) {
        // The profile travels with the circle as every circle screen's arguments do; this screen
        // itself reads only the circle.
        InviteCircle fragment = new InviteCircle();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, profileModel);
        args.putParcelable(ARG_PARAM2, circleModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments circleModel stays null, so the fragment must be made through
            // newInstance.
            circleModel = getArguments().getParcelable(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_circle, container, false);
        // The toolbar and the shared save button belong to the activity. The save button is
        // hidden because sharing has its own button.
        TextView toolbarTitle = getActivity().findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.invite_circle_toolbar_title);
        Button btnSave = getActivity().findViewById(R.id.btnSave);
        btnSave.setVisibility(View.GONE);
        txtInviteMessage = view.findViewById(R.id.txtInviteMessage);
        txtCircleCode = view.findViewById(R.id.circle_code);
        btnShareCode = view.findViewById(R.id.btnShareCode);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Formatted once, so the code on screen and the shared code are the same text.
        final String code = formatCode(circleModel.getCode());
        // The message names the circle by its title.
        txtInviteMessage.setText(String.format(getString(R.string.invite_circle_message), circleModel.getTitle()));
        txtCircleCode.setText(code);

        btnShareCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain-text send; the chooser shows the share sheet every time instead of going
                // straight to a default app.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        String.format(getString(R.string.invite_circle_share_text), circleModel.getTitle(), code));
                // Started for a result so the host moves on only after the share sheet closes;
                // moving on at once would start the dashboard on top of the share sheet.
                startActivityForResult(Intent.createChooser(sendIntent, getString(R.string.invite_circle_share_title)), REQUEST_SHARE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the share sheet's return is handled; other request codes pass through untouched.
        super.onActivityResult(requestCode, resultCode, data);
        // The share sheet does not report whether anything was sent, so any return counts as
        // shared.
        if (requestCode == REQUEST_SHARE && mListener != null) {
            mListener.onShared();
        }
    }

    /**
     * The server's code is six characters (the join screens send it without dashes); it is shown
     * and shared in the XX-XX-XX form the join screens accept. Any other length is shown as it is.
     */
    private String formatCode(String code) {
        // A null code comes back null and a code of any other length unchanged.
        if (code == null || code.length() != 6) {
            return code;
        }
        // For example "ABC123" becomes "AB-C1-23".
        return code.substring(0, 2) + "-" + code.substring(2, 4) + "-" + code.substring(4, 6);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at once on attach rather than later,
        // when the share sheet closes.
        if (context instanceof OnShareCircleCodeListener) {
            mListener = (OnShareCircleCodeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnShareCircleCodeListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a return arriving after detach calls nothing and the activity is not held.
        mListener = null;
    }

    /**
     * Implemented by the activity that hosts this fragment.
     */
    public interface OnShareCircleCodeListener {
        /**
         * Called when the share sheet has closed.
         */
        void onShared();
    }
}
