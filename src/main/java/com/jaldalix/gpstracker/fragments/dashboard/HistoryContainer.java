/*
 * Shows one circle member's history screen from the profile, member status and circle passed
 * through newInstance. onCreate unpacks those models into fields, and onViewCreated, the refresh
 * click and the pager adapter all read them from there. onViewCreated retitles and reconfigures
 * the host activity's shared toolbar and hosts a three-page ViewPager whose pages receive the same
 * three models. The activity's TabLayout and the pager are linked both ways, and the screen opens
 * on the middle page. The host must implement OnHistoryContainerListener or attaching fails.
 */
package com.jaldalix.gpstracker.fragments.dashboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.RemoveModel;
import com.jaldalix.gpstracker.models.StatusModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.utils.DialogBuilder;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link HistoryContainer#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HistoryContainer extends Fragment {
    /**
     * Bundle keys for the three parcelable models; newInstance writes them and onCreate reads them
     * back, so each model must use the same key in both places.
     */
    private static final String ARG_PARAM1 = "profileModel";
    private static final String ARG_PARAM2 = "statusModel";
    private static final String ARG_PARAM3 = "circleModel";

    private ProfileModel profileModel;
    private StatusModel statusModel;
    private CircleModel circleModel;

    private OnHistoryContainerListener mListener;
    private ProgressDialog progress;
    private DialogBuilder builder;

    private ImageButton btnDrivePlay;

    public HistoryContainer() {
        // Required empty public constructor
    }

    /**
     * Putting the models in the arguments rather than in fields lets the framework rebuild the
     * fragment through the empty constructor and still restore them.
     */
    public static HistoryContainer newInstance(ProfileModel profile, StatusModel status, CircleModel circleModel) {
        HistoryContainer fragment = new HistoryContainer();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, profile);
        args.putParcelable(ARG_PARAM2, status);
        args.putParcelable(ARG_PARAM3, circleModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the three models stay null, and onViewCreated reads statusModel
        // without a check, so callers must create the fragment through newInstance.
        if (getArguments() != null) {
            profileModel = getArguments().getParcelable(ARG_PARAM1);
            statusModel = getArguments().getParcelable(ARG_PARAM2);
            circleModel = getArguments().getParcelable(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_history_container, container, false);
        // The dialog helper is built once per view and is shared by the refresh click's progress
        // dialog and its error dialog.
        builder = new DialogBuilder(getActivity());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((TextView) getActivity().findViewById(R.id.toolbar_title)).setText(String.format(getActivity().getString(R.string.member_timeline_title), statusModel.getNickName()));
        // These controls belong to the activity rather than this fragment's layout, and this
        // fragment never restores the visibility it changes on them.
        ImageButton btnExpand = getActivity().findViewById(R.id.btn_expand);
        ImageButton btnCheckIn = getActivity().findViewById(R.id.btn_check_in);
        ImageButton btnInviteMember = getActivity().findViewById(R.id.btn_invite_member);
        btnDrivePlay = getActivity().findViewById(R.id.btnDrivePlay);

        btnExpand.setVisibility(View.GONE);
        btnCheckIn.setVisibility(View.GONE);
        btnInviteMember.setVisibility(View.GONE);

        // The drive/refresh button is offered only when getSelf() is false.
        if (statusModel.getSelf()){
            btnDrivePlay.setVisibility(View.GONE);
        }else {
            btnDrivePlay.setVisibility(View.VISIBLE);
        }

        btnDrivePlay.setImageResource(R.drawable.ic_refresh);
        btnDrivePlay.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorWhite), PorterDuff.Mode.SRC_IN);
        // Refresh asks the member's phone for a fresh location (status/OnDemand). The answer holds
        // only flags; the new fix reaches the screens through the server later.
        btnDrivePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress = builder.processing();
                progress.show();
                RemoveModel request = new RemoveModel(statusModel.getUserId(), circleModel.getCircleId(), profileModel.getAccessToken());
                // Retrofit sends only transport failures to onFailure; a reply with any HTTP
                // status goes to onResponse, which just closes the progress dialog without reading
                // the returned flags.
                RestService.getInterface(getActivity()).demand(request).enqueue(new Callback<Map<String, Boolean>>() {
                    @Override
                    public void onResponse(Call<Map<String, Boolean>> call, Response<Map<String, Boolean>> response) {
                        progress.dismiss();
                    }

                    @Override
                    public void onFailure(Call<Map<String, Boolean>> call, Throwable t) {
                        progress.dismiss();
                        builder.getMessageDialog("Error", "Unable to process your request!").show();
                    }
                });
            }
        });
        TabLayout tabLayout = getActivity().findViewById(R.id.tab_layout);
        // The TabLayout lives in the activity and keeps its tabs when this view is recreated, so
        // tabs are added only when it is empty; otherwise a second set of three would be appended.
        if (tabLayout.getTabCount() <= 0) {
            tabLayout.addTab(tabLayout.newTab().setText("Live"));
            tabLayout.addTab(tabLayout.newTab().setText("Timeline"));
            tabLayout.addTab(tabLayout.newTab().setText("Snapshot"));
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }
        tabLayout.setVisibility(View.VISIBLE);

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // With the scroll and enter-always flags the toolbar slides away as the page content
        // scrolls and comes back as soon as scrolling reverses.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);

        final ViewPager viewPager = view.findViewById(R.id.pager);
        // The page count is read from the TabLayout, so it is three after the block above, or
        // whatever number of tabs the activity already held.
        viewPager.setAdapter(new HistoryPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount()));
        // ViewPager raises any limit below one to one, so the pages next to the current one are
        // still created and kept.
        viewPager.setOffscreenPageLimit(0);
        // This listener moves the tab highlight as pages are swiped, and the tab listener below
        // turns pages when a tab is tapped; together they keep tabs and pages in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Position 1 is the Timeline page, so the screen opens there rather than on Live, and the
        // smooth flag animates the move from page 0.
        viewPager.setCurrentItem(1, true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attaching fail at once with a
        // RuntimeException.
        if (context instanceof OnHistoryContainerListener) {
            mListener = (OnHistoryContainerListener) context;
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
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnHistoryContainerListener {
        void onFragmentInteraction(Fragment fragment);
    }

    /**
     * The adapter is an inner class, not a static one, so getItem reads the enclosing fragment's
     * models at the moment each page is built. FragmentStatePagerAdapter can drop pages and call
     * getItem again later.
     */
    public class HistoryPagerAdapter  extends FragmentStatePagerAdapter {
        int mNumOfTabs;
        public HistoryPagerAdapter(FragmentManager fm, int numOfTabs) {
            super(fm);
            this.mNumOfTabs = numOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions follow tab order: 0 is Live, 1 is Timeline and 2 is Snapshot. Any other
            // position, which can occur only when the tab count exceeds three, also gets a live
            // page.
            switch (position){
                case 0:
                    return UserLive.newInstance(profileModel, statusModel, circleModel);
                case 1:
                    return Timeline.newInstance(profileModel, statusModel, circleModel);
                case 2:
                    return Snapshot.newInstance(profileModel, statusModel, circleModel);
                default:
                    return UserLive.newInstance(profileModel, statusModel, circleModel);
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }

    Fragment historyTimeline;


}
