/*
 * Runs the main screen after sign-in: a toolbar with a circle picker, a navigation drawer, and a
 * fragment container whose first fragment is the Dashboard. The selected circle, circleModel, is
 * shared state. initCircle picks it at start, onSwitchClick and onJoinOrCreate replace it, and
 * refreshCircle, the payment broadcast receiver and onActivityResult update its plan fields.
 * setPaymentInit and setPlanStatus then redraw the premium badge and set planPay, which is later
 * passed to PlanActivity. Fragments report navigation through the listener interfaces, and
 * backCounter with toggleBackNavigation keeps the toolbar's left button in step with the fragment
 * back stack. onCreate also creates the notification channel, schedules sync jobs, and starts
 * AlertService and OrderService, whose ResultReceivers report back through Handlers made on the
 * main thread.
 */
package com.jaldalix.gpstracker.activities;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.adapters.CircleAdapter;
import com.jaldalix.gpstracker.authenticator.Authenticate;
import com.jaldalix.gpstracker.data.AlertData;
import com.jaldalix.gpstracker.data.CircleData;
import com.jaldalix.gpstracker.data.OrderData;
import com.jaldalix.gpstracker.data.PreferData;
import com.jaldalix.gpstracker.data.TransitionData;
import com.jaldalix.gpstracker.fragments.circle.LaunchCircle;
import com.jaldalix.gpstracker.fragments.dashboard.Dashboard;
import com.jaldalix.gpstracker.fragments.dashboard.HistoryContainer;
import com.jaldalix.gpstracker.fragments.dashboard.ReachSOS;
import com.jaldalix.gpstracker.fragments.dashboard.Snapshot;
import com.jaldalix.gpstracker.fragments.dashboard.Timeline;
import com.jaldalix.gpstracker.framework.Restriction;
import com.jaldalix.gpstracker.helpers.LocationHelper;
import com.jaldalix.gpstracker.helpers.ReverseGeocode;
import com.jaldalix.gpstracker.helpers.Synchronize;
import com.jaldalix.gpstracker.interfaces.OnCircleDetailClick;
import com.jaldalix.gpstracker.models.AlertModel;
import com.jaldalix.gpstracker.models.CheckInModel;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.NotifyModel;
import com.jaldalix.gpstracker.models.OrderModel;
import com.jaldalix.gpstracker.models.PreferModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.models.TimelineModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.services.local.AlertService;
import com.jaldalix.gpstracker.services.local.OrderService;
import com.jaldalix.gpstracker.services.utils.Schedule;
import com.jaldalix.gpstracker.utils.DateTimeUtils;
import com.jaldalix.gpstracker.utils.DialogBuilder;
import com.jaldalix.gpstracker.utils.Utility;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the callback target for the drawer, the dashboard fragments, the circle launcher and
 * each CircleAdapter row, so these screens never hold references to each other.
 */
public class DashboardActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        Dashboard.OnDashboardListener, Timeline.OnHistoryItemListener,
        LaunchCircle.OnLaunchCircleListener, OnCircleDetailClick, HistoryContainer.OnHistoryContainerListener,
        Snapshot.OnDriverListener, ReachSOS.OnSOSNotificationListner {

    /**
     * Request codes given to startActivityForResult and matched in onActivityResult;
     * RESULT_PAYMENT below is one more of the same kind.
     */
    private static final int REQUEST_CIRCLE = 150;
    /**
     * Has a case in onActivityResult that does nothing.
     */
    private static final int PERMISSION_HIGH_ACCURACY = 1010;
    private static final int RESULT_SETTINGS = 1111;
    private final String TAG = "LocLite";
    private TextView toolbarTitle, txtCircleCode, txtCircleTitle;
    private TextView btnAddCircle;
    private ImageButton btnInvite, btnExpand, btnCheckIn, btnDrivePlay;
    private View circleSlide, header;
    private ListView listView;
    private CircleAdapter adapter;
    private ActionBarDrawerToggle toggle;
    /**
     * Counts how many screens are pushed over the dashboard. onFragmentInteraction and
     * onHistoryView raise it, each back press lowers it, and clearing the back stack, closing the
     * drawer or restoring the drawer icon resets it to 0.
     */
    private int backCounter;
    private CircleModel circleModel;
    private ProfileModel profileModel;
    private NotifyModel notifyModel;
    /**
     * currentCircle holds the title that onBackPressed puts back on the toolbar when returning to
     * the top screen.
     */
    private String currentCircle, joinCircle;
    private List<CircleModel> circleList;
    private ProgressDialog progress;
    private DialogBuilder builder;
    private BroadcastReceiver receiver;
    private NavigationView navigationView;
    /**
     * True while the drawer shows the account menu; setPlanStatus returns at once while this is
     * set.
     */
    private boolean profileListOpen;
    /**
     * Keeps toggleBackNavigation from attaching a second toolbar navigation listener while one is
     * already set.
     */
    private boolean mToolBarNavigationListenerIsRegistered = false;
    private TextView txtAlertCount;

    /**
     * The "type" extra sent to PlanActivity. It is one of "free", "plus", "premium", "pay" or
     * "success", and setPaymentInit, setPlanStatus and the payment result each overwrite it.
     */
    private String planPay;
    private static final int RESULT_PAYMENT = 501;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The title is drawn by the custom toolbar_title view, so the built-in title is turned
        // off.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        builder = new DialogBuilder(DashboardActivity.this);
        // The dialog is only created here, not shown; initCircle dismisses it, and triggerAlert
        // replaces it with a new one for each check-in.
        progress = builder.processing();
        backCounter = 0;

        // The profile extra is dereferenced without a null check by initCircle, setAvatar,
        // refreshCircle and both sync calls.
        profileModel = getIntent().getParcelableExtra("userProfile");
        notifyModel = getIntent().getParcelableExtra("notifyModel");
        joinCircle = getIntent().getStringExtra("code");

        circleSlide = findViewById(R.id.circleSlide);

        navigationView = findViewById(R.id.nav_view);
        header = navigationView.getHeaderView(0);
        btnExpand = toolbar.findViewById(R.id.btn_expand);

        btnAddCircle = findViewById(R.id.btn_add_circle);

        btnDrivePlay = findViewById(R.id.btnDrivePlay);

        txtCircleCode = header.findViewById(R.id.txtCircleCode);
        txtCircleTitle = header.findViewById(R.id.txtCircleTitle);
        txtAlertCount = header.findViewById(R.id.txtAlertCount);

        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);

        listView = findViewById(R.id.list);

        final View accountTab = header.findViewById(R.id.currentProfile);
        final ImageView accountSwitch = header.findViewById(R.id.accountSwitch);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState draws the hamburger icon to match the drawer's current open or closed state.
        toggle.syncState();
        setNavigation();
        // Must come before the fragment is added, because Dashboard.newInstance and refreshCircle
        // below read the circleModel that initCircle chooses.
        initCircle();
        // With no circle left, initCircle has already gone on to CircleLaunchActivity.
        if (isFinishing()) {
            return;
        }

        // Only on a fresh start; after recreation the FragmentManager restores the container's
        // fragment itself, and adding here too would stack a second Dashboard.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, Dashboard.newInstance(profileModel, circleModel, notifyModel));
            fragmentTransaction.commit();
            Log.d(TAG, "Live Status new fragment has been created");
        }

        setAvatar();

        // The title, the expand button and the slide panel each toggle the circle list in the same
        // way, and the arrow icon follows the panel's visibility.
        toolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (circleSlide.getVisibility() == View.VISIBLE) {
                    circleSlide.setVisibility(View.GONE);
                    btnExpand.setImageResource(R.drawable.ic_expand);
                } else {
                    circleSlide.setVisibility(View.VISIBLE);
                    btnExpand.setImageResource(R.drawable.ic_collapse);
                }

            }
        });

        btnExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (circleSlide.getVisibility() == View.VISIBLE) {
                    circleSlide.setVisibility(View.GONE);
                    btnExpand.setImageResource(R.drawable.ic_expand);
                } else {
                    circleSlide.setVisibility(View.VISIBLE);
                    btnExpand.setImageResource(R.drawable.ic_collapse);
                }

            }
        });

        circleSlide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (circleSlide.getVisibility() == View.VISIBLE) {
                    circleSlide.setVisibility(View.GONE);
                    btnExpand.setImageResource(R.drawable.ic_expand);
                } else {
                    circleSlide.setVisibility(View.VISIBLE);
                    btnExpand.setImageResource(R.drawable.ic_collapse);
                }

            }
        });

        btnAddCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens CircleActivity in "none" mode with the current profile and circle, without
                // waiting for a result.
                Restriction restriction = new Restriction(DashboardActivity.this, DashboardActivity.this, circleModel, profileModel);
                Context context = v.getContext();
                Intent intent = new Intent(context, CircleActivity.class);
                intent.putExtra("userProfile", profileModel);
                intent.putExtra("circleModel", circleModel);
                intent.putExtra("type", "none");
                startActivity(intent);
            }
        });

        btnInvite = toolbar.findViewById(R.id.btn_invite_member);
        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Restriction restriction = new Restriction(DashboardActivity.this, DashboardActivity.this, circleModel, profileModel);
                // The invite screen opens only when restriction.CheckMembers() returns true.
                if (restriction.CheckMembers()) {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, CircleActivity.class);
                    intent.putExtra("userProfile", profileModel);
                    intent.putExtra("circleModel", circleModel);
                    intent.putExtra("type", "invite");
                    startActivity(intent);
                }
            }
        });
        // Starts hidden, and onBackPressed hides it again on returning to the top screen.
        btnInvite.setVisibility(View.GONE);

        btnCheckIn = toolbar.findViewById(R.id.btn_check_in);
        btnCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The check-in post and the LocationHelper job tagged "C" run independently, so
                // the job is scheduled even when triggerAlert returns early for lack of location
                // permission.
                triggerAlert();
                LocationHelper locationHelper = new LocationHelper();
                locationHelper.scheduleJob(DashboardActivity.this, "C");
            }
        });

        accountTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap swaps the whole drawer menu between the account list and the main list
                // and flips the arrow icon.
                if (!profileListOpen) {

                    navigationView.getMenu().clear();
                    navigationView.inflateMenu(R.menu.activity_dashboard_drawer_account);
                    accountSwitch.setImageResource(R.drawable.ic_up_arrow);

                    profileListOpen = true;
                } else {

                    navigationView.getMenu().clear();
                    navigationView.inflateMenu(R.menu.activity_dashboard_drawer);
                    accountSwitch.setImageResource(R.drawable.ic_down_arrow);

                    profileListOpen = false;
                    // The main menu was just re-inflated, so its badge view is new and blank. The
                    // flag is cleared first because setPlanStatus does nothing while
                    // profileListOpen is true.
                    setPaymentInit();
                }
            }
        });

        // Notification channels exist only from API 26, and creating a channel with an existing id
        // keeps the settings the user already has.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String group = getString(R.string.default_notification_group);
            String channelId = getString(R.string.firebase_notification_channel_id);
            String name = getString(R.string.default_notification_channel_name);
            String description = getString(R.string.default_notification_channel_description);
            String groupOne = "my_group_01";

            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.

            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);

                // The group is registered on its own; the channel above is not assigned to it.
                notificationManager.createNotificationChannelGroup(new NotificationChannelGroup(groupOne, group));
            }
        }

        // The receiver is registered before the first badge update and stays registered until
        // onDestroy.
        registerPaymentAcknowledge();
        setPaymentInit();


        TransitionData transitionData = new TransitionData(this);
        // Passes the current time to deleteDayOld as its reference point.
        transitionData.deleteDayOld(System.currentTimeMillis());

        // Schedule the database synchronization job.
        Bundle bundle = new Bundle();
        Synchronize synchronize = new Synchronize(this);
        synchronize.scheduleJobSyncDatabase(bundle);

        ImageView alertIcon = header.findViewById(R.id.alertIcon);
        alertIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Restriction restriction = new Restriction(DashboardActivity.this, DashboardActivity.this, circleModel, profileModel);
                // Only when CheckExpiry passes: setAlertCount(true) clears the stored alerts and
                // redraws the count before AlertActivity opens.
                if (restriction.CheckExpiry()) {
                    setAlertCount(true);
                    Intent intent = new Intent(DashboardActivity.this, AlertActivity.class);
                    intent.putExtra("userProfile", profileModel);
                    intent.putExtra("circleModel", circleModel);
                    startActivity(intent);
                }
            }
        });

        Handler handler = new Handler();
        // Alert sync starts 2000 ms after onCreate on the main thread, so setAlertCount runs there
        // when the result comes back.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                syncAlert();
            }
        }, 2000);

        // Relies on circleModel being non-null; the isFinishing return above keeps this from
        // running when no circle was found.
        refreshCircle();
        // Re-sends an order that PlanActivity stored but could not upload (OrderService).
        syncOrder();

        Schedule schedule = new Schedule();
        schedule.startNotificationService(this);
        schedule.periodicUpdate(this);

    }

    @Override
    public void onBackPressed() {

        // The counter drops first. A depth of 1 becomes 0, which means this press leaves the last
        // pushed screen, so the toolbar goes back to its top state. A depth of 2 becomes 1 and
        // keeps the up arrow.
        backCounter--;

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // With the drawer open, back only closes it; no fragment is popped and the activity stays.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            backCounter = 0;
        } else {
            if (backCounter <= 0) {
                btnExpand.setVisibility(View.VISIBLE);
                btnCheckIn.setVisibility(View.VISIBLE);
                btnInvite.setVisibility(View.GONE);
                btnDrivePlay.setVisibility(View.GONE);
                toolbarTitle.setText(currentCircle);
                toggleBackNavigation(false);
                backCounter = 0;

                TabLayout tabLayout = findViewById(R.id.tab_layout);
                tabLayout.setVisibility(View.GONE);

                Toolbar toolbar = findViewById(R.id.toolbar);
                AppBarLayout.LayoutParams toolbarLayoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
                // Scroll flags of 0 pin the toolbar so it no longer scrolls away with the content
                // once the tabs are hidden.
                toolbarLayoutParams.setScrollFlags(0);

            } else {
                toggleBackNavigation(true);
            }

            // Pops the top back-stack entry, or finishes the activity when the stack is empty.
            super.onBackPressed();
        }
    }

    /**
     * Switches the toolbar's left button between the drawer icon and an up arrow. While the drawer
     * indicator is off, ActionBarDrawerToggle sends clicks to the toolbar navigation listener,
     * which here runs onBackPressed.
     */
    private void toggleBackNavigation(boolean enabled) {

        if (enabled) {

            toggle.setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            if (!mToolBarNavigationListenerIsRegistered) {
                toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

                mToolBarNavigationListenerIsRegistered = true;
            }

        } else {

            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            toggle.setDrawerIndicatorEnabled(true);

            // Removing the listener together with the flag lets the next enable attach a fresh
            // one.
            toggle.setToolbarNavigationClickListener(null);
            mToolBarNavigationListenerIsRegistered = false;
            backCounter = 0;

        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        // Each case either leaves intent null (no screen opens) or sets it. If forResult is true,
        // the screen is started for a result under requestCode, and onActivityResult handles that
        // code.
        boolean result = true;
        Intent intent = null;
        boolean forResult = false;
        int requestCode = 0;

        // Built once per tap and consulted only by the create and invite cases.
        Restriction restriction = new Restriction(DashboardActivity.this, DashboardActivity.this, circleModel, profileModel);

        switch (menuItem.getItemId()) {
            case R.id.nav_create_circle: {

                // A new circle can be created only when CheckCircles returns true; otherwise
                // intent stays null and only the drawer closes.
                if (restriction.CheckCircles()) {
                    intent = new Intent(this, CircleActivity.class);
                    intent.putExtra("type", "add");
                    requestCode = REQUEST_CIRCLE;
                    forResult = true;
                }
                break;
            }
            case R.id.nav_join_circle: {

                // Joining has no Restriction check.
                intent = new Intent(this, CircleActivity.class);
                intent.putExtra("type", "join");
                requestCode = REQUEST_CIRCLE;
                forResult = true;
                break;
            }
            // Here forResult stays false, so the invite screen is started without a result. The
            // circle is not reloaded afterwards.
            case R.id.nav_invite: {

                if (restriction.CheckMembers()) {
                    intent = new Intent(this, CircleActivity.class);
                    intent.putExtra("type", "invite");
                }
                break;
            }
            case R.id.nav_locationshare: {

                intent = new Intent(this, LocationActivity.class);
                forResult = false;
                break;
            }
            case R.id.nav_place: {

                intent = new Intent(this, PlaceActivity.class);
                forResult = false;
                break;
            }
            case R.id.nav_warning: {

                intent = new Intent(this, HelpActivity.class);
                forResult = false;
                break;
            }
            case R.id.nav_premium: {
                intent = new Intent(this, PlanActivity.class);
                requestCode = RESULT_PAYMENT;
                // Sends whatever planPay holds at this moment, as last set by the badge logic.
                intent.putExtra("type", planPay);
                forResult = true;
                break;
            }
            case R.id.nav_setting: {

                intent = new Intent(this, SettingActivity.class);
                intent.putExtra("type", "default");
                requestCode = RESULT_SETTINGS;
                forResult = true;
                break;
            }
            case R.id.nav_faq: {
                intent = new Intent(this, FaqActivity.class);
                forResult = false;
                break;
            }
            case R.id.nav_speed: {
                intent = new Intent(this, DriveActivity.class);
                forResult = false;
                break;
            }
            case R.id.nav_battery: {
                intent = new Intent(this, BatteryActivity.class);
                forResult = false;
                break;
            }
        }

        // Every screen opened from the drawer receives the same profile and circle extras.
        if (intent != null) {
            intent.putExtra("userProfile", profileModel);
            intent.putExtra("circleModel", circleModel);
            if (forResult) {
                startActivityForResult(intent, requestCode);
            } else {
                startActivity(intent);
            }
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer closes even when a restriction left intent null.
        drawer.closeDrawer(GravityCompat.START);
        return result;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CIRCLE: {
                // Runs after any return from CircleActivity, cancelled or not. circleModel is
                // still set, so initCircle keeps the current circle and only reloads the list, but
                // it finishes this activity if no circle is left.
                btnExpand.setImageResource(R.drawable.ic_expand);
                initCircle();
                break;
            }
            case PERMISSION_HIGH_ACCURACY: {
                break;
            }
            case RESULT_SETTINGS: {

                Authenticate authenticate = new Authenticate(this);
                // Settings may have changed the stored profile, so it is read again; a null result
                // keeps the old profile.
                ProfileModel response = authenticate.GetProfile();
                if (response != null) {
                    profileModel = response;
                }
                setAvatar();
                // Rebuilds the dashboard with an empty back stack so it shows the new avatar and
                // profile.
                replaceFragment(Dashboard.newInstance(profileModel, circleModel, null), true);
                break;
            }
            case RESULT_PAYMENT: {

                // Only RESULT_OK is handled, and the result Intent must carry "orderResponse",
                // because paymentSuccess dereferences it.
                if (resultCode == Activity.RESULT_OK) {

                    // Set before paymentSuccess so that the PlanActivity it reopens receives
                    // "success" as its type.
                    planPay = "success";
                    CircleModel orderResponse = data.getParcelableExtra("orderResponse");
                    paymentSuccess(orderResponse);
                    builder.reopenDialog();
                }
                break;
            }
            default: {
                // Any other request code rebuilds the Dashboard for the current circle with an
                // empty back stack.
                replaceFragment(Dashboard.newInstance(profileModel, circleModel, null), true);
                break;
            }
        }
    }

    @Override
    public void onFragmentInteraction(Fragment fragment) {
        // Only records that the fragment pushed a level and shows the up arrow; the fragment runs
        // its own transaction.
        backCounter++;
        toggleBackNavigation(true);
    }

    @Override
    public void onNotification(Fragment fragment) {

    }

    @Override
    public void onDashboardInteraction(Fragment fragment) {

        // Adds the fragment to the back stack but leaves backCounter alone, so the toolbar keeps
        // the drawer icon.
        replaceFragment(fragment, false);

    }

    @Override
    public void onHistoryView(Fragment fragment) {

        // Counts the level before replacing, so the first back press lowers backCounter to 0 and
        // restores the top toolbar.
        backCounter++;
        toggleBackNavigation(true);
        replaceFragment(fragment, false);

    }

    @Override
    public void onDetailView(TimelineModel timelineModel) {

        // A type of "TRIP" in any letter case opens the replay screen, and every other type opens
        // the place view; getType must not return null.
        if (timelineModel.getType().equalsIgnoreCase("TRIP")) {
            Context context = this;
            Class destinationActivity = HistoryReplay.class;
            Intent intent = new Intent(context, destinationActivity);
            intent.putExtra("userProfile", profileModel);
            intent.putExtra("circleModel", circleModel);
            intent.putExtra("timeline", timelineModel);
            startActivity(intent);
        } else {
            Context context = this;
            Class destinationActivity = HistoryPlace.class;
            Intent intent = new Intent(context, destinationActivity);
            intent.putExtra("userProfile", profileModel);
            intent.putExtra("circleModel", circleModel);
            intent.putExtra("timeline", timelineModel);
            startActivity(intent);
        }
    }

    @Override
    public void onJoinOrCreate(Fragment fragment, CircleModel circleModel) {

        // Clears the back stack and updates the drawer header and field. Unlike onSwitchClick, it
        // does not save the preferred circle or change the toolbar title or currentCircle.
        replaceFragment(fragment, true);
        txtCircleCode.setText(String.format(getString(R.string.drawer_circle_code), circleModel.getCode()));
        txtCircleTitle.setText(String.format(getString(R.string.drawer_circle_title), circleModel.getTitle()));
        this.circleModel = circleModel;

    }

    private void replaceFragment(Fragment fragment, boolean clearBackStack) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (clearBackStack) {

            // popBackStack only queues a pop, so the count stays the same during the loop. With 2
            // entries, i runs from 0 to 2 and three pops are queued, and the last finds nothing
            // left to pop.
            for (int i = 0; i <= fragmentManager.getBackStackEntryCount(); ++i) {
                fragmentManager.popBackStack();
            }
            backCounter = 0;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment's toString serves as both its tag and its back-stack name.
        fragmentTransaction.replace(R.id.fragment_container, fragment, fragment.toString());
        // When the stack is cleared, the new fragment is not added to it, so back from it leaves
        // the activity.
        if (!clearBackStack) {
            fragmentTransaction.addToBackStack(fragment.toString());
        }
        fragmentTransaction.commit();

    }

    /**
     * Loads the stored circles and picks the current one. The order of preference is the notified
     * circle, then the saved preference, then the first stored circle. When no circles are stored,
     * this goes to CircleLaunchActivity and finishes.
     */
    private void initCircle() {

        String token = profileModel.getAccessToken();
        PreferData preferData = new PreferData(this);
        // preferModel is dereferenced below whenever notifyModel is null, so getPrefer must return
        // a model.
        PreferModel preferModel = preferData.getPrefer(token);

        CircleData circleData = new CircleData(this);
        circleList = circleData.getCircles();

        // emptyCircle finishes the activity; onCreate checks isFinishing to stop there.
        if (circleList.size() == 0) {
            emptyCircle();
            return;
        }

        // An existing selection survives a reload; the choice is made only when none is held yet.
        if (circleModel == null) {
            if (notifyModel != null) {
                circleModel = circleData.getCircleDetail(notifyModel.getCircleId());
            } else if (!TextUtils.isEmpty(preferModel.getCircle())) {
                circleModel = circleData.getCircleDetail(preferModel.getCircle());
            }
            if (circleList.size() > 0) {
                // A lookup that returns null, or a model with circleId 0, falls back to the first
                // stored circle, for example when a notification names a circle that is no longer
                // stored.
                if (circleModel == null || circleModel.getCircleId() == 0) {
                    circleModel = circleList.get(0);
                }
            }
        }

        txtCircleCode.setText(String.format(getString(R.string.drawer_circle_code), circleModel.getCode()));
        txtCircleTitle.setText(String.format(getString(R.string.drawer_circle_title), circleModel.getTitle()));

        currentCircle = circleModel.getTitle();
        toolbarTitle.setText(currentCircle);

        // Raises the slide panel above the fragment container so the list draws over the
        // dashboard.
        circleSlide.bringToFront();
        // A new adapter is built on each call with this activity as its click target, so row taps
        // reach onSettingClick and onSwitchClick.
        adapter = new CircleAdapter(this, circleList, this);
        listView.setAdapter(adapter);
        circleSlide.setVisibility(View.GONE);

        // Dismisses the processing dialog, which is never shown when the activity starts.
        if (progress != null) {
            progress.dismiss();
        }
    }

    private void emptyCircle() {

        Intent intent = new Intent(this, CircleLaunchActivity.class);
        intent.putExtra("userProfile", profileModel);
        startActivity(intent);
        // Finishing removes this screen, so back from the launch screen does not return to a
        // dashboard without circles.
        finish();

    }

    private void setNavigation() {

        navigationView.setNavigationItemSelectedListener(this);
        navigationView.inflateMenu(R.menu.activity_dashboard_drawer);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The drawer width is the screen width minus 56 dp. For example, a 1080 px screen at
        // density 3 gives 56 dp = 168 px and a width of 912 px.
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, metrics);
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) navigationView.getLayoutParams();
        params.width = metrics.widthPixels - (int) pixels;
        navigationView.setLayoutParams(params);

    }

    private void setAvatar() {

        Utility utility = new Utility(this);
        // A null bitmap leaves the layout's default image in place.
        Bitmap circleImage = utility.getCircleProfile(profileModel.getAvatar(), profileModel.getNickName(), 0);
        ImageView imageView = header.findViewById(R.id.dashboardProfileIcon);

        if (circleImage != null) {
            imageView.setImageBitmap(circleImage);
        }

        // Each call replaces the click listener. Profile edits come back as RESULT_SETTINGS, which
        // reloads the profile and calls this method again.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Context context = view.getContext();
                Intent intent = new Intent(context, SettingActivity.class);
                intent.putExtra("userProfile", profileModel);
                intent.putExtra("type", "profile");
                startActivityForResult(intent, RESULT_SETTINGS);
            }
        });
    }

    @Override
    public void onSettingClick(int position, CircleModel circleModel) {

        Context context = this;
        Class destinationActivity = CircleActivity.class;
        Intent intent = new Intent(context, destinationActivity);
        intent.putExtra("userProfile", profileModel);
        intent.putExtra("circleModel", circleModel);
        intent.putExtra("type", "update");
        // Uses REQUEST_CIRCLE so that initCircle reloads the list when the edit screen closes.
        startActivityForResult(intent, REQUEST_CIRCLE);

    }

    @Override
    public void onSwitchClick(int position, CircleModel circleModel) {

        this.circleModel = circleModel;

        toolbarTitle.setText(circleModel.getTitle());
        btnExpand.setImageResource(R.drawable.ic_expand);
        circleSlide.setVisibility(View.GONE);

        txtCircleCode.setText(String.format(getString(R.string.drawer_circle_code), this.circleModel.getCode()));
        txtCircleTitle.setText(String.format(getString(R.string.drawer_circle_title), this.circleModel.getTitle()));

        currentCircle = this.circleModel.getTitle();

        PreferData preferData = new PreferData(this);
        // Saves the circle's code as the preferred circle, which initCircle reads back on the next
        // start.
        preferData.updateCircle(profileModel.getAccessToken(), this.circleModel.getCode());
        replaceFragment(Dashboard.newInstance(profileModel, this.circleModel, null), true);
        // Draws the badge from the locally stored plan first; refreshCircle then asks the server
        // and redraws it if the plan changed.
        setPaymentInit();

        refreshCircle();

    }

    private void triggerAlert() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Returns quietly when neither fine nor coarse location is granted; no permission is
            // requested here.
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        fusedLocationProviderClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // The last known location can be null, for example right after boot; then
                        // no request is sent and no dialog appears.
                        if (location != null) {

                            ReverseGeocode reverseGeocode = new ReverseGeocode(DashboardActivity.this);
                            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                            String address = reverseGeocode.AddressLong(latLng);

                            // A new dialog is made for each check-in, replacing the field the
                            // callbacks dismiss.
                            progress = builder.processing();
                            progress.show();

                            List<Location> locationList = new ArrayList<>();
                            locationList.add(location);

                            // CheckInModel takes longitude before latitude.
                            CheckInModel checkInModel = new CheckInModel(location.getLongitude(), location.getLatitude(), profileModel.getAccessToken(), address, circleModel.getCircleId());
                            RestService.getInterface(DashboardActivity.this)
                                    .checkIn(checkInModel)
                                    .enqueue(new Callback<ResponseModel<Boolean>>() {
                                        @Override
                                        public void onResponse(Call<ResponseModel<Boolean>> call, Response<ResponseModel<Boolean>> response) {

                                            progress.dismiss();

                                            ResponseModel<Boolean> responseModel = response.body();
                                            // Retrofit returns a null body for non-2xx responses
                                            // and for empty bodies; both show the generic error.
                                            if (responseModel == null) {
                                                builder.getMessageDialog("Error", "Error in processing your request!").show();
                                                return;
                                            }
                                            // Success needs both the status flag and a true
                                            // response value; otherwise the server's message is
                                            // shown as an error.
                                            if (responseModel.isStatus() == true && responseModel.getResponse()) {
                                                builder.getMessageDialog("Success", responseModel.getMessage()).show();
                                            } else {
                                                builder.getMessageDialog("Error", responseModel.getMessage()).show();
                                            }

                                        }

                                        @Override
                                        public void onFailure(Call<ResponseModel<Boolean>> call, Throwable t) {
                                            progress.dismiss();
                                            builder.getMessageDialog("Error", "Error in processing your request!").show();
                                        }
                                    });

                        }
                    }
                });
    }

    /**
     * Decides the badge state from the plan type (0, 1 or 2) and whether expiry lies in the
     * future. Plan 0 counts as active only while it has not expired. Plans 1 and 2 depend only on
     * the grace flag. Any other plan type sets planPay to "pay" and leaves the badge unchanged.
     */
    private void setPaymentInit() {

        // active is 1 when getTimeDifference(expiry) is positive, and 0 otherwise.
        int active = 0;

        if (DateTimeUtils.getTimeDifference(circleModel.getExpiry()) > 0) {
            active = 1;
        }

        // setPlanStatus overwrites planPay again unless the account menu is open. For example,
        // plan 1 with grace false calls setPlanStatus(true), which sets planPay to "plus" even
        // after this case set "pay".
        switch (circleModel.getPlanType()) {
            case 0: {
                // Plan 0 with active 0 gives "free" and badge state true; with active 1 it gives
                // "pay" and state false.
                if (active == 0) {
                    planPay = "free";
                    setPlanStatus(true);
                } else {
                    planPay = "pay";
                    setPlanStatus(false);
                }
                break;
            }
            case 1: {
                planPay = "plus";
                // The badge state is the inverse of the grace flag whether or not the plan is
                // active; only planPay differs between the branches.
                if (active != 0) {
                    planPay = "pay";
                    setPlanStatus(!circleModel.getGrace());
                } else {
                    setPlanStatus(!circleModel.getGrace());
                }
                break;
            }
            case 2: {
                planPay = "premium";
                if (active != 0) {
                    planPay = "pay";
                    setPlanStatus(!circleModel.getGrace());
                } else {
                    setPlanStatus(!circleModel.getGrace());
                }
                break;
            }
            default: {
                // PlanActivity needs a type; the paywall is offered for a plan it has no screen for.
                planPay = "pay";
                break;
            }
        }

    }

    private void refreshCircle() {

        // The access token travels inside the circle model as the request's credential.
        circleModel.setToken(profileModel.getAccessToken());
        RestService.getInterface(this)
                .circleStatus(circleModel)
                .enqueue(new Callback<ResponseModel<CircleModel>>() {
                    @Override
                    public void onResponse(Call<ResponseModel<CircleModel>> call, Response<ResponseModel<CircleModel>> response) {

                        ResponseModel<CircleModel> responseModel = response.body();
                        // Needs both an HTTP success and the status flag; any other response
                        // leaves the local plan untouched.
                        if (response.isSuccessful() && responseModel.isStatus()) {

                            CircleData circleData = new CircleData(DashboardActivity.this);
                            CircleModel newCircle = responseModel.getResponse();

                            // Only plan and payment fields are copied from the server; title, code
                            // and the rest stay as stored.
                            circleModel.setPayer(newCircle.getPayer());
                            circleModel.setOrderId(newCircle.getOrderId());
                            circleModel.setPlanType(newCircle.getPlanType());
                            circleModel.setPlanCode(newCircle.getPlanCode());
                            circleModel.setBilling(newCircle.getBilling());
                            circleModel.setGrace(newCircle.getGrace());
                            circleModel.setExpiry(newCircle.getExpiry());
                            // Saved locally before redrawing, so the next initCircle loads the
                            // same plan.
                            circleData.updateCirclePayment(circleModel);

                            setPaymentInit();

                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseModel<CircleModel>> call, Throwable t) {
                    }
                });

    }

    private void registerPaymentAcknowledge() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jaldalix.gpstracker.PAYMENT_COMPLETE");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                CircleData circleData = new CircleData(DashboardActivity.this);
                circleList = circleData.getCircles();
                // "orderResponse" must be present, because its guid is read without a null check.
                CircleModel orderResponse = (CircleModel) intent.getParcelableExtra("orderResponse");

                // Only a payment for the circle now shown changes it; these fields are copied into
                // memory and not saved here.
                if (orderResponse.getGuid().equals(circleModel.getGuid())) {
                    circleModel.setOrderId(orderResponse.getOrderId());
                    circleModel.setPlanType(orderResponse.getPlanType());
                    circleModel.setPlanCode(orderResponse.getPlanCode());
                    circleModel.setBilling(orderResponse.getBilling());
                    circleModel.setExpiry(orderResponse.getExpiry());
                    circleModel.setGrace(orderResponse.getGrace());
                    circleModel.setPayer(orderResponse.getPayer());

                    setPlanStatus(true);
                }

            }
        };

        // RECEIVER_NOT_EXPORTED accepts only broadcasts sent from within this app.
        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Reloads the circle list for the drawer. If the order belongs to the current circle, copies
     * the order fields in and reopens PlanActivity with planPay ("success"), then redraws the
     * badge, which sets planPay to the plan's name for the drawer.
     */
    private void paymentSuccess(CircleModel orderResponse) {

        CircleData circleData = new CircleData(this);
        circleList = circleData.getCircles();
        // Uses the adapter that initCircle created; the drawer list then shows the reloaded plans.
        adapter.updateData(circleList);

        if (orderResponse.getGuid().equals(circleModel.getGuid())) {
            circleModel.setOrderId(orderResponse.getOrderId());
            circleModel.setPlanType(orderResponse.getPlanType());
            circleModel.setPlanCode(orderResponse.getPlanCode());
            circleModel.setBilling(orderResponse.getBilling());
            circleModel.setExpiry(orderResponse.getExpiry());
            circleModel.setGrace(orderResponse.getGrace());
            circleModel.setPayer(orderResponse.getPayer());

            Log.d(TAG, "Current Circle updated payment: " + circleModel.toString());

            Context context = this;
            Class destinationActivity = PlanActivity.class;
            Intent intent = new Intent(context, destinationActivity);
            intent.putExtra("type", planPay);
            intent.putExtra("userProfile", profileModel);
            intent.putExtra("circleModel", circleModel);
            startActivityForResult(intent, RESULT_PAYMENT);

            setPlanStatus(true);
        }

    }

    private void setPlanStatus(boolean status) {

        // Returns while the account menu is open, where the badge view is not read.
        if (profileListOpen) {
            return;
        }

        int planExpiry = 0;
        int planType = circleModel.getPlanType();

        // planExpiry is 1 when getTimeDifference(expiry) is positive; only the Grace/Expired
        // choice for plans 1 and 2 uses it.
        if (DateTimeUtils.getTimeDifference(circleModel.getExpiry()) > 0) {
            planExpiry = 1;
        }

        // The badge is a child of the premium item's action view; the cast requires that view to
        // be a RelativeLayout.
        TextView view = ((RelativeLayout) navigationView.getMenu()
                .findItem(R.id.nav_premium)
                .getActionView())
                .findViewById(R.id.badge);
        view.setTextColor(getResources().getColor(R.color.colorWhite));

        Log.d(TAG, "setPlanStatus: " + status + planType);

        // A plan type outside 0 to 2 keeps "Unknown" on the pink background and leaves planPay
        // unchanged.
        String planStatus = "Unknown";

        long expiry = circleModel.getExpiry();
        String formattedDate = DateTimeUtils.getTimelineDateTitle(expiry);

        int resource = R.drawable.badge_background_pink;

        switch (planType) {
            case 0: {

                planStatus = "Expired";

                // With status true, the badge reads "Free ", with "till (date)" added when
                // DateTimeUtils.planExpiry(expiry) is true. With status false, it reads "Expired
                // on (date)" on orange.
                if (status) {
                    planStatus = "Free ";
                    planPay = "free";

                    if (DateTimeUtils.planExpiry(expiry)) {
                        planStatus += "till (" + formattedDate + ")";
                    }

                } else {
                    planPay = "pay";

                    planStatus += " on (" + formattedDate + ")";
                    resource = R.drawable.badge_background_orange;
                }

                break;
            }
            case 1: {
                if (status) {
                    planStatus = "Plus";
                    planPay = "plus";
                    resource = R.drawable.badge_background_purple;
                } else {
                    planPay = "pay";
                    planStatus = "Expired";
                    resource = R.drawable.badge_background_orange;

                    // A lapsed paid plan shows "Grace" when planExpiry is 0 and "Expired" when it
                    // is 1, both on orange.
                    if (planExpiry == 0) {
                        planStatus = "Grace";
                    }
                }
                break;
            }
            case 2: {
                if (status) {
                    planStatus = "Premium";
                    planPay = "premium";
                    resource = R.drawable.badge_background_green;
                } else {
                    planPay = "pay";
                    planStatus = "Expired";
                    resource = R.drawable.badge_background_orange;

                    if (planExpiry == 0) {
                        planStatus = "Grace";
                    }
                }
                break;
            }
        }

        view.setText(planStatus);
        view.setBackgroundResource(resource);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate, and clears the field so a second call
        // skips this step.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    /**
     * Receives OrderService's result on the main-thread Handler given in syncOrder.
     */
    private class OrderResultReceiver extends ResultReceiver {

        OrderResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // Dismisses the shared progress dialog whichever way the result turns out.
            if (progress != null) {
                progress.dismiss();
            }

            // resultCode 0 means the service succeeded and put the order in the bundle.
            if (resultCode == 0) {
                OrderModel orderModel = resultData.getParcelable("com.jaldalix.gpstracker.order.RESULT_DATA_KEY");

                Log.d(TAG, "Status updated");

            } else {

                builder.getMessageDialog("Update failure", "Please check your internet connectivity and even if the problem persist please contact us!");
            }
        }
    }

    private void syncAlert() {

        // The Handler is created on the main thread, so onReceiveResult runs there and can update
        // the alert badge.
        AlertResultReceiver resultReceiver = new AlertResultReceiver(new Handler());
        Intent intent = new Intent(this, AlertService.class);
        intent.putExtra("com.jaldalix.gpstracker.alert.RECEIVER", resultReceiver);
        intent.putExtra("com.jaldalix.gpstracker.alert.TOKEN_DATA_EXTRA", profileModel.getAccessToken());
        startService(intent);
    }

    private class AlertResultReceiver extends ResultReceiver {

        AlertResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // Only resultCode 0 is handled; other codes are ignored.
            if (resultCode == 0) {

                AlertModel alertModel = resultData.getParcelable("com.jaldalix.gpstracker.alert.RESULT_DATA_KEY");
                setAlertCount(false);

                if (alertModel != null) {
                    // If the newest alert is more than 3 days old, sync runs again after 5 s. For
                    // example, an alert 4 days old gives 345,600,000 ms, which exceeds 259,200,000
                    // ms. Each such result schedules one more sync.
                    if (alertModel.getTime() > 0) {
                        long cycle = DateUtils.DAY_IN_MILLIS * 3;
                        long difference = System.currentTimeMillis() - alertModel.getTime();
                        if (difference > cycle) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    syncAlert();
                                }
                            }, 5000);
                        }
                    }
                }

                Log.d(TAG, "Status updated");

            }
        }
    }


    private void setAlertCount(boolean update) {

        AlertData alertData = new AlertData(this);

        // Passing true clears every stored alert before counting, so the badge then hides unless
        // new alerts arrive.
        if (update) {
            alertData.clearAlerts();
        }

        int count = alertData.getCount();
        // A count of 0 hides the badge instead of showing "0".
        if (count > 0) {
            txtAlertCount.setText(String.valueOf(count));
            txtAlertCount.setVisibility(View.VISIBLE);
        } else {
            txtAlertCount.setVisibility(View.GONE);
        }

    }

    private void syncOrder() {

        OrderData orderData = new OrderData(this);
        int count = orderData.getCount();

        // OrderService starts only when OrderData holds at least one stored order.
        if (count > 0) {

            OrderResultReceiver resultReceiver = new OrderResultReceiver(new Handler());
            Intent intent = new Intent(this, OrderService.class);
            intent.putExtra("com.jaldalix.gpstracker.order.RECEIVER", resultReceiver);
            intent.putExtra("com.jaldalix.gpstracker.order.TOKEN_DATA_EXTRA", profileModel.getAccessToken());
            startService(intent);

        }
    }

}
