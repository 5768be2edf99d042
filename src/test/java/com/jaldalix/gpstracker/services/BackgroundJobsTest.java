package com.jaldalix.gpstracker.services;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.ResultReceiver;
import android.os.SystemClock;

import com.jaldalix.gpstracker.Host;
import com.jaldalix.gpstracker.activities.WelcomeActivity;
import com.jaldalix.gpstracker.data.CircleData;
import com.jaldalix.gpstracker.data.DispatcherData;
import com.jaldalix.gpstracker.data.LocationData;
import com.jaldalix.gpstracker.data.TransitionData;
import com.jaldalix.gpstracker.data.ScheduleData;
import com.jaldalix.gpstracker.data.UserData;
import com.jaldalix.gpstracker.data.migrations.Restore;
import com.jaldalix.gpstracker.helpers.LocationHelper;
import com.jaldalix.gpstracker.helpers.Synchronize;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.DispatcherModel;
import com.jaldalix.gpstracker.models.LocationModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.ScheduleModel;
import com.jaldalix.gpstracker.models.StatusModel;
import com.jaldalix.gpstracker.models.TokenModel;
import com.jaldalix.gpstracker.models.TransitionModel;
import com.jaldalix.gpstracker.models.parse.Dispatcher;
import com.jaldalix.gpstracker.network.NetworkStateReceiver;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.activities.DashboardActivity;
import com.jaldalix.gpstracker.services.local.AlertService;
import com.jaldalix.gpstracker.services.local.AwarenessService;
import com.jaldalix.gpstracker.services.local.AwarenessServiceException;
import com.jaldalix.gpstracker.services.local.DispatcherService;
import com.jaldalix.gpstracker.services.local.HistoryService;
import com.jaldalix.gpstracker.services.local.LiveUserService;
import com.jaldalix.gpstracker.services.local.LocateService;
import com.jaldalix.gpstracker.services.local.LifelineService;
import com.jaldalix.gpstracker.services.local.LocationService;
import com.jaldalix.gpstracker.services.local.LocationServiceException;
import com.jaldalix.gpstracker.services.local.NotificationService;
import com.jaldalix.gpstracker.services.local.OrderService;
import com.jaldalix.gpstracker.services.local.ServiceException;
import com.jaldalix.gpstracker.services.local.TransitionService;
import com.jaldalix.gpstracker.services.monitor.DemandService;
import com.jaldalix.gpstracker.services.receivers.ChannelReceiver;
import com.jaldalix.gpstracker.services.utils.Schedule;
import com.jaldalix.gpstracker.sync.Constants;
import com.jaldalix.gpstracker.sync.SyncLocation;
import com.jaldalix.gpstracker.sync.SyncService;
import com.jaldalix.gpstracker.sync.firebase.DataSync;
import com.jaldalix.gpstracker.sync.firebase.MessagingService;
import com.jaldalix.gpstracker.sync.firebase.TokenService;
import com.google.android.gms.awareness.FenceClient;
import com.google.android.gms.awareness.fence.FenceState;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background jobs, each started the way the system or the app starts it, and
 * the rules they rest on: which fixes DispatcherService keeps, and the offline queue's flush.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private Application app;
    /**
     * The JVM's own handler, saved before any service replaces it.
     */
    private Thread.UncaughtExceptionHandler jvmHandler;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AwarenessService and LocationService install process-wide handlers that end the
        // process; the test JVM gets its own back after each test.
        jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Fine location is granted by default. The check-in test denies it and grants it again
        // itself.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // What a phone always has: the sticky battery broadcast and a (maybe empty) Wi-Fi scan list.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // An empty scan list, so Wi-Fi reads get a list rather than nothing.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>());
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    /**
     * Only the provider, latitude and time vary. Tests tell fixes apart by latitude. Longitude
     * -0.12 and 10 m accuracy are fixed.
     */
    private static Location fix(String provider, double lat, long time) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(-0.12);
        location.setAccuracy(10);
        location.setTime(time);
        return location;
    }

    private void feed(Location location) {
        // Delivers the fix to whatever listeners are registered at that moment. A listener
        // registered later never sees it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    private void setOnline(boolean online) {
        // A mobile network that is both available and connected when online, and disconnected
        // otherwise.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_MOBILE, 0, true, online));
    }

    /** Waits until the backend holds this many fixes of the user, and returns them. */
    private static List<Store.Fix> fixes(String email, final int count) throws Exception {
        // The user must already exist on the backend, i.e. be signed in.
        final Store.User user = Host.backend().user(email);
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The backend adds fixes from its own thread, so the size is read under the
                // store's lock.
                synchronized (Host.backend().store()) {
                    return user.fixes.size() >= count;
                }
            }
        }));
        return user.fixes;
    }

    private Intent nextService() {
        // Takes the oldest start not yet taken, so starts must be read in the order they happened.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void pushTokensReachTheBackend() throws Exception {
        final ProfileModel profile = Host.signIn("bg.token@example.com");
        final Store.User user = Host.backend().user("bg.token@example.com");
        // The install's token, made here first so that the service's request finds it made.
        final String fcm = FirebaseMessaging.getInstance().getToken().getResult();
        // LaunchActivity.syncToken
        Intent intent = new Intent(app, TokenService.class)
                .putExtra("com.jaldalix.gpstracker.firebase.TOKEN_DATA_EXTRA", profile.getAccessToken());
        final TokenService service = Robolectric.buildService(TokenService.class, intent).create().startCommand(0, 1).get();
        // The service stops itself only once the token is uploaded.
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf();
            }
        }));
        // The backend holds the same token the install produced.
        assertEquals(fcm, user.pushToken);

        // FCM hands a new token to the messaging service.
        Robolectric.buildService(MessagingService.class).create().get().onNewToken("fcm-renewed");
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The upload runs asynchronously, so the test waits for the stored token to
                // change.
                return "fcm-renewed".equals(user.pushToken);
            }
        }));
    }

    @Test
    public void pushNotificationOpensWelcomeWithItsExtras() throws Exception {
        Host.signIn("bg.notify@example.com");
        int userId = Host.backend().user("bg.notify@example.com").id;
        // A notification push. The user id is sent as a string.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, MessagingService.class)
                .putExtra("app", "LocLite").putExtra("type", "5").putExtra("message", "Ann arrived at Home")
                .putExtra("userid", String.valueOf(userId));
        Robolectric.buildService(MessagingService.class, push).create().startCommand(0, 1);

        // The notification is posted under the user's id.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(userId);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Ann arrived at Home", open.getStringExtra("message"));
        assertEquals(String.valueOf(userId), open.getStringExtra("userid"));
        // The member's circle, looked up in the local members table.
        assertEquals(String.valueOf(new CircleData(app).getCircles().get(0).getCircleId()), open.getStringExtra("circleid"));
    }

    @Test
    public void dataPushSyncsTheCircles() throws Exception {
        ProfileModel profile = Host.signIn("bg.datasync@example.com");
        // A second circle, next to the one stored at sign-in; the local count must reach 2.
        RestService.getInterface(app).circleAdd(new CircleModel(0, "", "Work", true, 0, profile.getAccessToken(), "",
                false, 0, 0, "", 0, false, 0)).execute();
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, MessagingService.class)
                .putExtra("app", "LocLite").putExtra("syncdata", "true").putExtra("option", "1");
        Robolectric.buildService(MessagingService.class, push).create().startCommand(0, 1);

        // MessagingService does not sync by itself; it starts DataSync, which the test then runs.
        Intent job = nextService();
        assertEquals(DataSync.class.getName(), job.getComponent().getClassName());
        Robolectric.buildService(DataSync.class, job).create().startCommand(0, 1);
        final CircleData circles = new CircleData(app);
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return circles.getCount() == 2;
            }
        }));
    }

    @Test
    public void routineSyncFetchesOnlyTheDueKindsOfANewAccountsSchedules() throws Exception {
        Host.signIn("bg.routine@example.com");
        // The defaults a new account gets (UserName after auth/Register); only "place" is due.
        new Restore(app).InitSettingFallback();
        final ScheduleData schedules = new ScheduleData(app);
        final long start = System.currentTimeMillis();
        ScheduleModel place = schedules.getSchedule("place");
        // Moved 7 hours back so that "place" is due. "member" keeps its restored time and must not
        // change.
        place.setSyncTime(start - 7 * 3600000L);
        schedules.updateSyncTime(place);
        long member = schedules.getSchedule("member").getSyncTime();

        // DashboardActivity schedules DataSync with an empty bundle.
        new Synchronize(app).scheduleJobSyncDatabase(new Bundle());
        Robolectric.buildService(DataSync.class, nextService()).create().startCommand(0, 1);
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Updated at or after the test began.
                return schedules.getSchedule("place").getSyncTime() >= start;
            }
        }));
        assertEquals(member, schedules.getSchedule("member").getSyncTime());
    }

    @Test
    public void heartbeatAlarmSendsAFix() throws Exception {
        Host.signIn("bg.beat@example.com");
        new Schedule().startNotificationService(app);
        Robolectric.buildService(NotificationService.class, nextService()).create().startCommand(0, 1);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Repeats every 15 minutes: 900,000 ms.
        assertEquals(15 * 60 * 1000, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        Intent heartbeat = nextService();
        assertEquals(DemandService.class.getName(), heartbeat.getComponent().getClassName());
        Robolectric.buildService(DemandService.class, heartbeat).create().startCommand(0, 1);
        // Fed only after DemandService has started, so its listener is registered.
        feed(fix(LocationManager.GPS_PROVIDER, 51.5, System.currentTimeMillis()));

        assertEquals(51.5, fixes("bg.beat@example.com", 1).get(0).lat, 1e-9);
    }

    @Test
    public void offlineHeartbeatQueuesOneFixAndEnds() throws Exception {
        Host.signIn("bg.beat.off@example.com");
        setOnline(false);
        // Two heartbeats before a fix arrives: the second start replaces the first one's request.
        ServiceController<DemandService> service = Robolectric.buildService(DemandService.class)
                .create().startCommand(0, 1).startCommand(0, 2);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // One listener, not two.
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
        feed(fix(LocationManager.GPS_PROVIDER, 51.4, System.currentTimeMillis()));
        // Runs the posted work, so the offline path finishes.
        shadowOf(Looper.getMainLooper()).idle();

        // Offline, so the fix is queued locally. The listener is removed and the foreground state
        // ends.
        assertEquals(1, new LocationData(app).getCount());
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void movingFenceTracksAndSendsFixes() throws Exception {
        Host.signIn("bg.move@example.com");
        Robolectric.buildService(AwarenessService.class).create().startCommand(0, 1);
        // A FALSE state for "awarenessFence" reaches AwarenessService, which starts
        // LocationService.
        assertTrue(FenceClient.deliver(app, "awarenessFence", FenceState.FALSE));
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, nextService())
                .create().startCommand(0, 1);
        // A network-provider fix is sent as well.
        feed(fix(LocationManager.NETWORK_PROVIDER, 51.6, System.currentTimeMillis()));

        assertEquals(51.6, fixes("bg.move@example.com", 1).get(0).lat, 1e-9);
        // The sent fix also becomes the stored recent location.
        assertEquals(51.6, new DispatcherData(app).getRecentLocation().getLatitude(), 1e-9);

        // A start after the wake lock's one-day timeout takes a new lock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(25));
        service.startCommand(0, 2);
        // Held again after 25 hours, past the one-day timeout.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Stopped (on logout), the service lets go of the lock and the updates.
        service.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void activityTransitionsAreRecorded() throws Exception {
        Robolectric.buildService(TransitionService.class).create().startCommand(0, 1);
        // The event time is in elapsed-realtime nanoseconds. The stored time must come out as
        // wall-clock time within 5 s of now.
        ActivityTransitionEvent walking = new ActivityTransitionEvent(DetectedActivity.WALKING,
                ActivityTransition.ACTIVITY_TRANSITION_ENTER, SystemClock.elapsedRealtimeNanos());
        assertTrue(ActivityRecognitionClient.deliver(app, new ActivityTransitionResult(Arrays.asList(walking))));
        shadowOf(Looper.getMainLooper()).idle();

        TransitionModel recent = new TransitionData(app).getRecentActivity();
        assertEquals(DetectedActivity.WALKING, recent.getActivity());
        assertEquals(ActivityTransition.ACTIVITY_TRANSITION_ENTER, recent.getTransition());
        assertTrue(Math.abs(System.currentTimeMillis() - recent.getEventTime()) < 5000);
    }

    @Test
    public void queuedFixesGoWhenTheNetworkReturns() throws Exception {
        Host.signIn("bg.queue@example.com");
        LocationModel queued = new LocationModel();
        queued.setLatitude(51.7);
        queued.setLongitude(-0.12);
        // Queued one minute before now.
        queued.setEventTime(System.currentTimeMillis() - 60000);
        new LocationData(app).addLocation(queued);

        // The connectivity broadcast, to the receiver the manifest declares for it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(51.7, fixes("bg.queue@example.com", 1).get(0).lat, 1e-9);
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The queue is emptied once its fix is uploaded.
                return new LocationData(app).getCount() == 0;
            }
        }));
    }

    @Test
    public void checkInJobSendsTheLastKnownFix() throws Exception {
        Host.signIn("bg.checkin@example.com");
        // Denied when the job is scheduled and the service created; granted just before the start.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 51.8, System.currentTimeMillis()));
        // DashboardActivity's check-in button
        new LocationHelper().scheduleJob(app, "C");
        Intent job = nextService();
        // The job's service may be created before the user grants the permission.
        ServiceController<?> service = Robolectric.buildService(
                com.jaldalix.gpstracker.sync.firebase.LocationService.class, job).create();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Called directly, so the last-location callback waits on the main looper: the job is
        // still running and ends once the fix is sent.
        service.get().onStartCommand(job, 0, 1);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        assertEquals(51.8, fixes("bg.checkin@example.com", 1).get(0).lat, 1e-9);
        // Ends itself only after the fix has been sent.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void dashboardSchedulesTheLocateJobThatSendsTheLastKnownFix() throws Exception {
        ProfileModel profile = Host.signIn("bg.lifeline@example.com");
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 51.9, System.currentTimeMillis()));
        Robolectric.buildActivity(DashboardActivity.class, new Intent().putExtra("userProfile", profile)).setup();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The dashboard schedules LifelineService under this job id.
        assertEquals(LifelineService.class.getName(),
                shadowOf(scheduler).getPendingJob(20067676).getService().getClassName());
        // The scheduler binds the job service and calls onStartJob.
        assertFalse(Robolectric.buildService(LifelineService.class).create().get().onStartJob(null));

        assertEquals(51.9, fixes("bg.lifeline@example.com", 1).get(0).lat, 1e-9);
    }

    @Test
    public void accountSyncIsSetUpAndRuns() throws Exception {
        Host.signIn("bg.account@example.com");
        // The code of the circle stored at sign-in.
        final String code = new CircleData(app).getCircles().get(0).getCode();
        // LaunchActivity.proceedAfterPermission
        app.sendBroadcast(new Intent(app, ChannelReceiver.class).setAction("com.jaldalix.gpstracker.CHANNEL_START"));
        // Runs the receiver's posted work before the account is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Account[] accounts = AccountManager.get(app).getAccountsByType(Constants.ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        assertEquals(1, ContentResolver.getIsSyncable(accounts[0], Constants.CONTENT_AUTHORITY));
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], Constants.CONTENT_AUTHORITY));
        // Hourly: 3600 s.
        assertEquals(3600, ContentResolver.getPeriodicSyncs(accounts[0], Constants.CONTENT_AUTHORITY).get(0).period);
        // The same start also launches TransitionService.
        assertEquals(TransitionService.class.getName(), nextService().getComponent().getClassName());

        // A sync: the framework binds SyncService, whose start event restarts AwarenessService,
        // then runs the adapter, which needs the authority's provider.
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AwarenessService.class.getName(), nextService().getComponent().getClassName());
        // The adapter answers only the system's calls.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        IBinder binder = service.onBind(new Intent("android.content.SyncAdapter"));
        // The periodic sync's empty bundle syncs everything; a sync push's "app" bundle its option.
        Bundle push = new Bundle();
        push.putString("app", "");
        push.putString("syncdata", "true");
        push.putString("option", "1");
        String[] titles = {"Renamed", "Again"};
        Bundle[] bundles = {new Bundle(), push};
        for (int i = 0; i < 2; i++) {
            // Renamed on the backend under the store's lock. Each pass uses a new title, so the
            // second pass can't pass on the first pass's result.
            synchronized (Host.backend().store()) {
                Host.backend().circle(code).title = titles[i];
            }
            sync(binder, accounts[0], bundles[i]);
            final String title = titles[i];
            assertTrue(Host.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return new CircleData(app).getCircleDetail(code).getTitle().equals(title);
                }
            }));
        }
    }

    /** Runs one sync through the adapter's binder, as the framework does, until it returns. */
    private static void sync(IBinder binder, Account account, Bundle extras) throws Exception {
        // onFinished may run on another thread; the AtomicReference makes the result visible here.
        final AtomicReference<SyncResult> done = new AtomicReference<>();
        ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                done.set(result);
            }
        }, Constants.CONTENT_AUTHORITY, account, extras);
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.get() != null;
            }
        }));
        // The sync reports no database error.
        assertFalse(done.get().databaseError);
    }

    @Test
    public void servicesInstallTheirCrashHandlers() {
        // The platform's handler, which reports the crash and ends the process (here it ends the
        // call instead, before the handlers' System.exit).
        final List<Throwable> reported = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                reported.add(e);
                throw new IllegalStateException("process ended");
            }
        });
        // Each service installs its handler over the one before it: Awareness, then Location, then
        // Alert.
        Robolectric.buildService(AwarenessService.class).create();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof AwarenessServiceException);
        Robolectric.buildService(LocationService.class).create();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof LocationServiceException);
        Robolectric.buildService(AlertService.class).create();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ServiceException);

        // A crash with no message passes through each handler in turn to the platform's.
        RuntimeException crash = new RuntimeException();
        try {
            // The outermost handler, ServiceException, is called first.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        } catch (IllegalStateException ended) {
            assertEquals("process ended", ended.getMessage());
        }
        // The platform's handler saw the original crash exactly once.
        assertEquals(Arrays.asList(crash), reported);
    }

    @Test
    public void dispatcherKeepsOnlyFixesThatAreNewOrPlausible() throws Exception {
        Host.signIn("bg.rules@example.com");
        // Offline, so a kept fix lands in the queue at once.
        setOnline(false);
        DispatcherData stored = new DispatcherData(app);
        LocationData queue = new LocationData(app);
        DispatcherService dispatcher = new DispatcherService(app);
        long now = System.currentTimeMillis();

        // A stored fix under 59 s old: the new one is dropped before any check.
        stored.addLocation(new Dispatcher().ParseLocation(
                fix(LocationManager.GPS_PROVIDER, 50.0, now - 30000), "", 0, DetectedActivity.IN_VEHICLE));
        // 30 s after the stored fix, under 59 s, so it is dropped.
        dispatcher.dispatchLocation(fix(LocationManager.GPS_PROVIDER, 50.1, now), "L");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, queue.getCount());

        // An old stored fix: a fix older still, after a change of activity, is neither better nor
        // possible, and is dropped.
        DispatcherModel old = stored.getRecentLocation();
        // The stored fix moves to 2 minutes ago. The new fix, 5 minutes ago, is 3 minutes older
        // still.
        old.setEventTime(now - 120000);
        stored.updateLocation(old);
        dispatcher.dispatchLocation(fix(LocationManager.GPS_PROVIDER, 50.2, now - 300000), "L");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, queue.getCount());
        assertEquals(50.0, stored.getRecentLocation().getLatitude(), 1e-9);

        // A newer fix is kept: stored as the recent location and queued with its device code.
        dispatcher.dispatchLocation(fix(LocationManager.GPS_PROVIDER, 50.3, now), "D");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50.3, stored.getRecentLocation().getLatitude(), 1e-9);
        assertEquals(1, queue.getCount());
        assertEquals("D", queue.getLocations().get(0).getDeviceCode());

        // A later, rougher network fix 30 s after the stored one but 100 km away is no walk, and
        // is dropped.
        DispatcherModel recent = stored.getRecentLocation();
        // The stored fix is back at 2 minutes ago. The jump, at 90 s ago, is 30 s later.
        recent.setEventTime(now - 120000);
        stored.updateLocation(recent);
        // 51.2 − 50.3 = 0.9° of latitude, about 100 km. Over 30 s that is about 3,300 m/s, with 50
        // m accuracy against 10 m.
        Location jump = fix(LocationManager.NETWORK_PROVIDER, 51.2, now - 90000);
        jump.setAccuracy(50);
        dispatcher.dispatchLocation(jump, "L");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, queue.getCount());
        // Neither the queue nor the recent location changed.
        assertEquals(50.3, stored.getRecentLocation().getLatitude(), 1e-9);
    }

    @Test
    public void fixesTheServerRefusesStayQueued() throws Exception {
        Host.signIn("bg.refused@example.com");
        final LocationData queue = new LocationData(app);
        // An error status for a live fix queues it.
        Host.backend().failNext("android/v1/geo/Process", 500);
        new DispatcherService(app).dispatchLocation(fix(LocationManager.GPS_PROVIDER, 52.2, System.currentTimeMillis()), "L");
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return queue.getCount() == 1;
            }
        }));
        // An error status for the queue's upload keeps it, and so does a failed connection.
        Host.backend().failNext("android/v1/geo/Process", 500);
        new SyncLocation().syncOffline(app);
        // The reply arrives on the main looper, so the test waits for it before counting.
        runReply();
        assertEquals(1, queue.getCount());
        // Nothing listens on port 1 on the loopback address, so the connection fails. The finally
        // block restores the backend for later tests.
        System.setProperty("gpstracker.backend", "http://127.0.0.1:1");
        try {
            new SyncLocation().syncOffline(app);
            runReply();
        } finally {
            System.setProperty("gpstracker.backend", Host.backend().url());
        }
        assertEquals(1, queue.getCount());
    }

    /** Waits until a network reply is posted to the main looper, then runs it. */
    private static void runReply() throws Exception {
        // Gives up after 10 s.
        long deadline = System.currentTimeMillis() + 10000;
        // While nothing is posted, keeps waiting. The loop ends as soon as a reply is queued.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statusAndMemberLookupsAnswerEachCaller() throws Exception {
        ProfileModel profile = Host.signIn("bg.lookup@example.com");
        CircleModel circle = new CircleData(app).getCircles().get(0);
        StatusModel status = new StatusModel();
        status.setUserId(Host.backend().user("bg.lookup@example.com").id);
        status.setCircleId(circle.getCircleId());
        Intent request = new Intent().putExtra("com.jaldalix.gpstracker.status.DATA_EXTRA", status)
                .putExtra("com.jaldalix.gpstracker.status.TOKEN_DATA_EXTRA", profile.getAccessToken())
                .putExtra("com.jaldalix.gpstracker.circle.LOCATION_DATA_EXTRA", circle)
                .putExtra("com.jaldalix.gpstracker.circle.PROFILE_DATA_EXTRA", profile);
        // History, live-user and locate each answer both callers with code 0.
        answersEachCaller(HistoryService.class, request, "com.jaldalix.gpstracker.status.RECEIVER", 0);
        answersEachCaller(LiveUserService.class, request, "com.jaldalix.gpstracker.status.RECEIVER", 0);
        answersEachCaller(LocateService.class, request, "com.jaldalix.gpstracker.circle.location.RECEIVER", 0);
        // No order is stored, so the server refuses each send.
        answersEachCaller(OrderService.class, request, "com.jaldalix.gpstracker.order.RECEIVER", 1);
    }

    /** Two callers' requests, both handled before either reply runs: each caller gets its own. */
    private void answersEachCaller(Class<? extends IntentService> type, Intent request, String receiverKey, int code) throws Exception {
        final List<String> answers = new ArrayList<>();
        // One service instance handles both callers' requests.
        IntentService service = Robolectric.buildService(type).create().get();
        String[] callers = {"first", "second"};
        for (int i = 0; i < 2; i++) {
            final String caller = callers[i];
            // With a null handler, onReceiveResult runs on whichever thread sends the result.
            ResultReceiver receiver = new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    answers.add(caller + " " + resultCode);
                }
            };
            // Not through the controller, which runs the main looper (and so a reply) after each.
            service.onStartCommand(new Intent(request).putExtra(receiverKey, receiver), 0, i + 1);
        }
        long deadline = System.currentTimeMillis() + 10000;
        // Stopping with start id 2 means both starts have been handled.
        while (shadowOf(service).getStopSelfId() != 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answers.size() == 2;
            }
        }));
        // The replies may arrive in either order, so they are sorted first.
        Collections.sort(answers);
        assertEquals(Arrays.asList("first " + code, "second " + code), answers);
    }

    @Test
    public void offlineQueueWaitsForNetworkAndTokenThenGoesFirst() throws Exception {
        Host.signIn("bg.flush@example.com");
        LocationModel queued = new LocationModel();
        queued.setLatitude(52.0);
        queued.setLongitude(-0.12);
        // Queued 10 minutes ago, so it is older than the live fix sent below.
        queued.setEventTime(System.currentTimeMillis() - 600000);
        final LocationData queue = new LocationData(app);
        queue.addLocation(queued);
        NetworkStateReceiver receiver = new NetworkStateReceiver();

        // No network: the queue stays.
        setOnline(false);
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Online but with no stored token (signed out): nothing is sent and the queue stays.
        setOnline(true);
        // The profile is kept so that it can be stored again after the sign-out.
        ProfileModel user = new UserData(app).getUserDetails();
        new UserData(app).deleteProfile();
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, queue.getCount());

        // Signed in again, the next fix flushes the queue before it is sent itself.
        new UserData(app).addProfile(user, new TokenModel(user.getAccessToken(), "", user.getExpiry()));
        new DispatcherService(app).dispatchLocation(fix(LocationManager.GPS_PROVIDER, 52.1, System.currentTimeMillis()), "L");
        List<Store.Fix> sent = fixes("bg.flush@example.com", 2);
        // The queued fix reaches the backend first, then the live one.
        assertEquals(52.0, sent.get(0).lat, 1e-9);
        assertEquals(52.1, sent.get(1).lat, 1e-9);
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return queue.getCount() == 0;
            }
        }));
    }
}
