/*
 * Shows one FAQ group as an expandable list, with each question as a group row and the details
 * supplied by FAQListAdapter from the same FAQ list. The toolbar title is set to the group's
 * title, and the header's ask button is shown and opens AskQuestion through the host's OnFAQSwtich
 * callback. Both arguments are read in onCreate; faqModel must be non-null, because onCreateView
 * and onViewCreated use it directly.
 */
package com.jaldalix.gpstracker.fragments.faq;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.adapters.FAQListAdapter;
import com.jaldalix.gpstracker.models.FAQGroupModel;
import com.jaldalix.gpstracker.models.FAQModel;
import com.jaldalix.gpstracker.models.ProfileModel;

import java.util.ArrayList;
import java.util.List;

public class FAQs extends Fragment {

    private static final String ARG_PARAM1 = "profileModel";
    /**
     * Key for the FAQ group whose title and questions this screen shows.
     */
    private static final String ARG_PARAM2 = "faqModel";

    private OnFAQSwtich mListener;

    /**
     * Initialize components
     */
    private ImageButton btnAskQuestion;
    ExpandableListView expandableListView;
    ExpandableListAdapter expandableListAdapter;
    List<String> expandableListTitle;
    /**
     * User profile
     */
    private ProfileModel profileModel;

    /**
     * FAQ group
     */
    private FAQGroupModel faqModel;

    /**
     * The host receives the AskQuestion fragment and performs the switch.
     */
    public interface OnFAQSwtich {
        void onSwtich(Fragment fragment);
    }

    /**
     * Both models go into the fragment arguments so they survive recreation; onCreate reads them
     * back under the same keys.
     */
    public static FAQs newInstance(ProfileModel profileModel, FAQGroupModel faqModel) {
        FAQs fragment = new FAQs();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, profileModel);
        args.putParcelable(ARG_PARAM2, faqModel);
        fragment.setArguments(args);
        return fragment;
    }

    public FAQs() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            profileModel = getArguments().getParcelable(ARG_PARAM1);
            faqModel = getArguments().getParcelable(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_faqs, container, false);

        //Initialize components
        ((TextView) getActivity().findViewById(R.id.toolbar_title)).setText(faqModel.getTitle());

        //Get button from header
        btnAskQuestion = getActivity().findViewById(R.id.btn_ask_question);
        // The ask button is shown here and hidden again by AskQuestion when the form opens.
        btnAskQuestion.setVisibility(View.VISIBLE);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        btnAskQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = AskQuestion.newInstance(profileModel);
                mListener.onSwtich(fragment);
            }
        });

        expandableListView = view.findViewById(R.id.expandableListView);

        // The titles follow the FAQ list's order, so title i is the question of FAQ i, which the
        // adapter relies on to pair each title with its entry.
        expandableListTitle = new ArrayList<>();
        // One title for each question of the group.
        for(FAQModel faq: faqModel.getFaqList()) {
            expandableListTitle.add(faq.getQuestion());
        }

        expandableListAdapter = new FAQListAdapter(getActivity(), expandableListTitle, faqModel.getFaqList());
        expandableListView.setAdapter(expandableListAdapter);

        // The expand and collapse listeners are empty, so expanding rows keeps the list's default
        // behaviour.
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Returning false reports the child click as not handled, so the list's default
                // handling still applies.
                return false;
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFAQSwtich) {
            mListener = (OnFAQSwtich) context;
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

}
