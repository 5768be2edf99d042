package com.jaldalix.gpstracker.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.navigation.NavigationView;
import com.jaldalix.gpstracker.Host;
import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.Start;
import com.jaldalix.gpstracker.data.CircleData;
import com.jaldalix.gpstracker.data.OrderData;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.services.local.OrderService;
import com.jaldalix.gpstracker.utils.DateTimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The plan and purchase jobs from where the user starts them: the drawer's plan entry and a
 * refused limit on the dashboard. Each purchase is completed by the test's own call on the billing
 * stand-in, and checked in the circle stored here, on the backend and in the drawer's badge. Then
 * the paywall's rules: which lettered plan is bought, and the slides a plus circle is offered.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanActivityTest {

    /**
     * Kept as long so products such as 360 * DAY (31,104,000,000 ms) do not overflow int; one DAY
     * is 86,400,000 ms.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * JUnit makes a new instance for each test, so this starts null in every test. A test that
     * sets it itself can then call dashboard(null) to reuse that account.
     */
    private ProfileModel profile;

    /** Signs in with the email unless already signed in; the dashboard as LaunchActivity opens it. */
    private DashboardActivity dashboard(String email) throws Exception {
        // Signs in only once per test. A later dashboard in the same test opens on the same
        // account and circle, which is what a second start needs.
        if (profile == null) {
            profile = Host.signIn(email);
        }
        return Robolectric.buildActivity(DashboardActivity.class,
                new Intent().putExtra("userProfile", profile)).setup().get();
    }

    /**
     * The premium entry's badge text, such as "Free till (...", "Plus", "Premium" or "Expired on
     * ...", as the tests below read it.
     */
    private static String badge(Activity dashboard) {
        NavigationView nav = dashboard.findViewById(R.id.nav_view);
        View item = nav.getMenu().findItem(R.id.nav_premium).getActionView();
        return ((TextView) item.findViewById(R.id.badge)).getText().toString();
    }

    /** Taps a drawer entry and returns the screen it starts. */
    private static Intent drawer(DashboardActivity dashboard, int item) {
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // This pops the oldest start still queued, so starts left over from earlier taps come out
        // first. It is null if nothing was started.
        return shadowOf(dashboard).getNextStartedActivity();
    }

    /** Opens the plan screen as the intent asks; billing answers with its inventory on the way. */
    private static PlanActivity open(Intent intent) {
        // Fails at once when the tap or gate started another screen, before any view of it is
        // read.
        assertEquals(PlanActivity.class.getName(), intent.getComponent().getClassName());
        PlanActivity plan = Robolectric.buildActivity(PlanActivity.class, intent).setup().get();
        // Billing answers on the main looper, so prices and slides exist only after this idle.
        shadowOf(plan.getMainLooper()).idle();
        return plan;
    }

    private static List<String> texts(Activity screen) {
        return Start.visibleTexts(screen.getWindow().getDecorView());
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idles so the work a click posts to the main looper has run before the next check.
        shadowOf(screen.getMainLooper()).idle();
    }

    /** The free plan's screen from the drawer, then its Upgrade button: the paywall. */
    private static PlanActivity paywall(DashboardActivity dashboard) {
        Intent intent = drawer(dashboard, R.id.nav_premium);
        // On the free plan's screen, btn_upgrade_monthly is the button that opens the paywall's
        // slides.
        assertEquals("free", intent.getStringExtra("type"));
        PlanActivity plan = open(intent);
        click(plan, R.id.btn_upgrade_monthly);
        return plan;
    }

    /**
     * Taps a buy button on the paywall slide of the tier ("Plus", "Premium"); the purchase is
     * completed by the test, as the store would after the user pays. Returns its sku.
     */
    private static String pay(PlanActivity plan, String tier, int button) {
        // A ViewPager holds as children only the pages it has created, so a tier whose slide is
        // not among them is never clicked.
        ViewGroup pager = plan.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View slide = pager.getChildAt(i);
            // Slides are matched by their shown title, and every slide with that title gets the
            // click.
            if (((TextView) slide.findViewById(R.id.plan_title)).getText().toString().equals(tier)) {
                slide.findViewById(button).performClick();
            }
        }
        // The pending purchase is completed here, as the store would. Its sku shows which lettered
        // plan the screen chose.
        return BillingClient.completePendingPurchase().getSku();
    }

    /** Waits for order/Purchase, then hands the plan screen's result back to the dashboard. */
    private static void paid(DashboardActivity dashboard, PlanActivity plan) throws Exception {
        // The result is asserted, so a timeout fails the test instead of letting later checks read
        // state from before the purchase.
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return plan.isFinishing();
            }
        }));
        // The dashboard's result handler runs only when this hands it the plan screen's result
        // code and data; that is how it learns of the new plan.
        shadowOf(dashboard).receiveResult(plan.getIntent(), shadowOf(plan).getResultCode(), shadowOf(plan).getResultIntent());
    }

    private static CircleModel stored() {
        // Always the first stored circle; each signed-in account here has one.
        return new CircleData(RuntimeEnvironment.getApplication()).getCircles().get(0);
    }

    private static Store.Circle server() {
        return Host.backend().circle(stored().getCode());
    }

    @Test
    public void drawerPlanEntryShowsTheFreePlan() throws Exception {
        DashboardActivity dashboard = dashboard("plan.free@example.com");
        // A free account's badge shows its expiry before any plan screen opens.
        assertTrue(badge(dashboard).startsWith("Free till ("));
        PlanActivity plan = open(drawer(dashboard, R.id.nav_premium));
        List<String> shown = texts(plan);
        assertTrue(shown.contains("Current plan: Free"));
        // Formatted with the screen's own helper from the backend's expiry, so no date is written
        // into the test.
        assertTrue(shown.contains("Valid till " + DateTimeUtils.getExpiryDateTitle(server().expiry)));
        assertTrue(shown.contains("Extended history"));
        click(plan, R.id.close_button);
        assertTrue(plan.isFinishing());
    }

    @Test
    public void refusedCircleLimitOffersTheUpgradeThatLiftsIt() throws Exception {
        DashboardActivity dashboard = dashboard("plan.limit@example.com");
        // The circle hub's New: a gate that another screen than the dashboard reaches.
        dashboard.findViewById(R.id.btn_add_circle).performClick();
        CircleActivity hub = Robolectric.buildActivity(CircleActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        click(hub, R.id.btnNew);
        Intent gate = shadowOf(hub).getNextStartedActivity();
        // The gate says which limit was hit; "circle" opens the upgrade for making another circle.
        assertEquals("circle", gate.getStringExtra("upgrade"));
        PlanActivity plan = open(gate);
        assertTrue(texts(plan).contains("Upgrade your circle"));
        assertTrue(texts(plan).contains("You already have a free circle, Family. Upgrade it to create another circle."));
        click(plan, R.id.btnGetStarted);
        assertTrue(texts(plan).contains("For the circle Family"));

        assertEquals("loclite_plus_monthly_a", pay(plan, "Plus", R.id.btn_buy_monthly));
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return plan.isFinishing();
            }
        }));
        // Plan type 1 is the one the badge shows as "Plus".
        assertEquals(1, server().planType);
        // The dashboard behind it takes the new plan at once.
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge(dashboard).equals("Plus");
            }
        }));
        // After the upgrade, the drawer opens the plus plan's screen and New circle goes straight
        // to the hub instead of a gate.
        assertEquals("plus", drawer(dashboard, R.id.nav_premium).getStringExtra("type"));
        Intent next = drawer(dashboard, R.id.nav_create_circle);
        assertEquals(CircleActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void boughtPlanIsStoredHereAndOnTheServerAndShownInTheDrawer() throws Exception {
        DashboardActivity dashboard = dashboard("plan.bought@example.com");
        PlanActivity plan = paywall(dashboard);
        // The yearly price with its monthly share: 49.90 / 12 = 4.158, shown as $4.16.
        assertTrue(texts(plan).contains("$49.90 / year ($4.16 / month)"));
        assertEquals("loclite_premium_yearly_a", pay(plan, "Premium", R.id.btn_buy_yearly));
        paid(dashboard, plan);

        CircleModel circle = stored();
        assertEquals(2, circle.getPlanType());
        assertEquals("loclite_premium_yearly_a", circle.getPlanCode());
        // Billing 2 goes with a yearly sku, billing 1 with a monthly one.
        assertEquals(2, circle.getBilling());
        assertTrue(circle.getPayer());
        assertEquals(2, server().planType);
        assertEquals("loclite_premium_yearly_a", server().planCode);
        // A yearly term; 360 days leaves slack below a full year for the clock moving on.
        assertTrue(server().expiry > System.currentTimeMillis() + 360 * DAY);
        // A sent order is removed from the local queue; compare the failed send below, which keeps
        // it.
        assertEquals(0, new OrderData(plan).getCount());
        assertEquals("Premium", badge(dashboard));
        // The plan screen reopens on the after-purchase screen; the drawer keeps the plan's own.
        Intent reopened = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("success", reopened.getStringExtra("type"));
        assertEquals("premium", drawer(dashboard, R.id.nav_premium).getStringExtra("type"));
        PlanActivity current = open(reopened);
        assertTrue(texts(current).contains("Your circle can now have up to 10 members and 10 places."));
        click(current, R.id.btnGetStarted);
        assertTrue(texts(current).contains("Current plan: Premium"));
        assertTrue(texts(current).contains("Up to 10 members"));
    }

    @Test
    public void monthlyPlanIsUpgradedToYearly() throws Exception {
        DashboardActivity dashboard = dashboard("plan.yearly@example.com");
        PlanActivity plan = paywall(dashboard);
        pay(plan, "Plus", R.id.btn_buy_monthly);
        paid(dashboard, plan);
        PlanActivity current = open(shadowOf(dashboard).getNextStartedActivity());
        click(current, R.id.btnGetStarted);
        assertTrue(texts(current).contains("Current plan: Plus"));
        // Offered only while billed monthly; the yearly case below hides the button.
        assertTrue(texts(current).contains("Save 16%"));

        // On a monthly plan this button buys the same tier billed yearly, so the plan type stays
        // 1.
        current.findViewById(R.id.btn_upgrade_monthly).performClick();
        assertEquals("loclite_plus_yearly_a", BillingClient.completePendingPurchase().getSku());
        paid(dashboard, current);
        assertEquals(2, stored().getBilling());
        assertEquals("loclite_plus_yearly_a", stored().getPlanCode());
        assertEquals(2, server().billing);
        assertEquals(1, server().planType);
        assertEquals("Plus", badge(dashboard));
        // Billed yearly: no offer to switch to yearly.
        PlanActivity yearly = open(shadowOf(dashboard).getNextStartedActivity());
        click(yearly, R.id.btnGetStarted);
        assertFalse(yearly.findViewById(R.id.btn_upgrade_monthly).isShown());
    }

    @Test
    public void renewalAfterExpiryEndsOnTheWelcomeScreen() throws Exception {
        // Sign in first so the backend has the circle, then backdate its expiry before the
        // dashboard loads it.
        profile = Host.signIn("plan.renewal@example.com");
        // A day in the past: the dashboard must read this circle as expired.
        server().expiry = System.currentTimeMillis() - DAY;
        DashboardActivity dashboard = dashboard(null);
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge(dashboard).startsWith("Expired on");
            }
        }));
        // With the drawer's account list open (no plan entry), paying leads to the welcome screen.
        dashboard.findViewById(R.id.currentProfile).performClick();
        dashboard.findViewById(R.id.alertIcon).performClick();
        Intent gate = shadowOf(dashboard).getNextStartedActivity();
        // "expired" opens the renewal gate rather than the circle-limit one.
        assertEquals("expired", gate.getStringExtra("upgrade"));
        PlanActivity plan = open(gate);
        assertTrue(texts(plan).contains("Renew plan"));
        click(plan, R.id.btnGetStarted);
        pay(plan, "Plus", R.id.btn_buy_monthly);
        paid(dashboard, plan);

        Intent welcome = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("success", welcome.getStringExtra("type"));
        PlanActivity success = open(welcome);
        // Plus allows 5 members and places; Premium allows 10.
        assertTrue(texts(success).contains("Your circle can now have up to 5 members and 5 places."));
        click(success, R.id.btnGetStarted);
        assertTrue(texts(success).contains("Current plan: Plus"));
    }

    @Test
    public void orderTheServerNeverGotIsResentOnTheNextStart() throws Exception {
        DashboardActivity first = dashboard("plan.resent@example.com");
        PlanActivity plan = paywall(first);
        // No connection while the purchase is registered: the three uploads fail.
        System.setProperty("gpstracker.backend", "http://127.0.0.1:1");
        try {
            pay(plan, "Plus", R.id.btn_buy_monthly);
            assertTrue(Host.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // getShownDialogs counts every dialog shown so far in the test, so 3 means all
                    // three uploads reported failure.
                    return errors() == 3;
                }
            }));
        } finally {
            // Restored in finally, so the rest of the test reaches the backend even when the wait
            // failed.
            System.setProperty("gpstracker.backend", Host.backend().url());
        }
        // The unsent order stays queued here and the server plan is still free (0).
        assertEquals(1, new OrderData(plan).getCount());
        assertEquals(0, server().planType);

        // A new dashboard stands for the next start; among the services it starts is the one that
        // resends orders.
        DashboardActivity next = dashboard(null);
        Intent service;
        // Services started before OrderService are skipped. If it is never started, the loop ends
        // on a null intent and the test fails.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(OrderService.class.getName()));
        // One of two sends meets an error status with no body; the order stays for the other.
        Host.backend().failNext("order/Update", 500);
        // Two separate starts of the service. failNext affects only one of them, and the order
        // must survive that failure for the other.
        Robolectric.buildService(OrderService.class, service).create().startCommand(0, 1);
        Robolectric.buildService(OrderService.class, service).create().startCommand(0, 1);
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge(next).equals("Plus");
            }
        }));
        // The queue is empty only once a send has succeeded.
        assertEquals(0, new OrderData(next).getCount());
        assertEquals(1, stored().getPlanType());
        assertEquals("loclite_plus_monthly_a", server().planCode);
        assertEquals(1, server().billing);
    }

    /** The error dialogs shown (DialogBuilder's message dialogs). */
    private static long errors() {
        // Only AlertDialogs count, so progress dialogs shown during the uploads are not taken for
        // errors.
        return ShadowDialog.getShownDialogs().stream().filter(new Predicate<Dialog>() {
            @Override
            public boolean test(Dialog dialog) {
                return dialog instanceof AlertDialog;
            }
        }).count();
    }

    @Test
    public void planWithNoScreenOfItsOwnOpensThePaywall() throws Exception {
        profile = Host.signIn("plan-other@example.com");
        // Plan type 3 is set on the server before the dashboard syncs, then awaited locally.
        server().planType = 3;
        DashboardActivity dashboard = dashboard(null);
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stored().getPlanType() == 3;
            }
        }));
        Intent intent = drawer(dashboard, R.id.nav_premium);
        // A plan with no screen of its own opens as "pay", the paywall.
        assertEquals("pay", intent.getStringExtra("type"));
        assertTrue(texts(open(intent.putExtra("type", "guide"))).contains("$49.90 / year ($4.16 / month)"));
    }

    /** The plan screen for a circle (stored here only), as the app opens it. */
    private static PlanActivity open(String type, CircleModel circle) {
        // The profile is empty and the circle exists only in local storage, so lettered choices
        // rest on stored circles alone.
        return open(new Intent(RuntimeEnvironment.getApplication(), PlanActivity.class).putExtra("type", type)
                .putExtra("userProfile", new ProfileModel()).putExtra("circleModel", circle));
    }

    @Test
    public void letteredPlanSkipsIdsOwnedHereOrCarriedByAnotherCircle() {
        Host.backend();
        CircleModel family = new CircleModel(1, "AAAAAA", "Family", true, 1, "", "g1", false, 0, 0, "", 0, false, 0);
        CircleModel work = new CircleModel(2, "BBBBBB", "Work", true, 1, "", "g2", false, 0, 0, "", 0, false, 0);
        new CircleData(RuntimeEnvironment.getApplication()).addCircle(family);
        new CircleData(RuntimeEnvironment.getApplication()).addCircle(work);
        // Nothing is owned yet, so the first plus monthly is lettered a.
        assertEquals("loclite_plus_monthly_a", pay(open("pay", family), "Plus", R.id.btn_buy_monthly));
        // Family now carries premium monthly a (paid by another member), plus monthly a stays owned here.
        family.setPlanCode("loclite_premium_monthly_a");
        // Persisted so the next screen sees Family carrying premium monthly a.
        new CircleData(RuntimeEnvironment.getApplication()).updateCirclePayment(family);

        PlanActivity plan = open("pay", work);
        // Plus monthly a is owned here, so b. Premium monthly a is carried by Family, so b as
        // well. Plus yearly a is free, so a.
        assertEquals("loclite_plus_monthly_b", pay(plan, "Plus", R.id.btn_buy_monthly));
        assertEquals("loclite_premium_monthly_b", pay(plan, "Premium", R.id.btn_buy_monthly));
        assertEquals("loclite_plus_yearly_a", pay(plan, "Plus", R.id.btn_buy_yearly));
        // The yearly upgrade of Work's plus monthly b passes over the owned yearly a.
        CircleModel plus = new CircleModel(2, "BBBBBB", "Work", true, 1, "", "g2", true, 1, 1, "loclite_plus_monthly_b", 1, false, 0);
        // Opened as "plus" for a circle billed monthly, this button asks for the yearly sku.
        click(open("plus", plus), R.id.btn_upgrade_monthly);
        // Yearly a counts as owned after the purchase above, so the upgrade takes b.
        assertEquals("loclite_plus_yearly_b", BillingClient.completePendingPurchase().getSku());
    }

    @Test
    public void plusCircleIsOfferedOnlyPremiumAtPremiumPrices() {
        Host.backend();
        CircleModel plus = new CircleModel(3, "CCCCCC", "Home", true, 1, "", "g3", true, 1, 1, "loclite_plus_monthly_a", 1, false, 0);
        PlanActivity plan = open("pay", plus);
        // A plus circle gets a single slide, Premium's.
        assertEquals(1, ((ViewPager) plan.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertTrue(texts(plan).contains("$4.99 / month"));
        assertEquals("loclite_premium_monthly_a", pay(plan, "Premium", R.id.btn_buy_monthly));
    }
}
