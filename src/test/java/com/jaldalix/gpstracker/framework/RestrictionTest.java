package com.jaldalix.gpstracker.framework;

import android.app.Activity;
import android.content.Intent;

import com.jaldalix.gpstracker.activities.PlanActivity;
import com.jaldalix.gpstracker.authenticator.Authenticate;
import com.jaldalix.gpstracker.data.CircleData;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.preferences.SessionManager;
import com.jaldalix.gpstracker.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The expiry gate and the signed-in rule that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RestrictionTest {

    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Circle 3 with the given plan type, grace flag and expiry time in milliseconds.
     */
    private static CircleModel circle(int planType, boolean grace, long expiry) {
        return new CircleModel(3, "QWERTY", "Family", true, 1, "t", "g3", false, 0, planType, "", 1, grace, expiry);
    }

    @Test
    public void expiredPlanOpensTheUpgradeScreenAndAValidOneDoesNot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProfileModel profile = new ProfileModel();

        // A free plan that expires a day from now passes, and no screen is started.
        assertTrue(new Restriction(activity, activity, circle(0, false, System.currentTimeMillis() + DAY), profile).CheckExpiry());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A paid plan lapses only in grace, and only while the stored circle keeps that expiry.
        CircleModel paid = circle(2, true, System.currentTimeMillis() - DAY);
        // The same expired time without grace still passes on a paid plan.
        assertTrue(new Restriction(activity, activity, circle(2, false, paid.getExpiry()), profile).CheckExpiry());
        new CircleData(activity).addCircle(paid);
        assertFalse(new Restriction(activity, activity, paid, profile).CheckExpiry());

        // A free plan that expired a day ago is refused at once. Grace is not involved.
        assertFalse(new Restriction(activity, activity, circle(0, false, System.currentTimeMillis() - DAY), profile).CheckExpiry());
        Intent upgrade = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlanActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals("expired", upgrade.getStringExtra("upgrade"));
    }

    @Test
    public void signedInOnlyWithTheSessionFlagAndAToken() throws Exception {
        Authenticate auth = new Authenticate(RuntimeEnvironment.getApplication());
        // Before sign-in there is no access token.
        assertNull(auth.GetProfile().getAccessToken());
        ProfileModel profile = Host.signIn("rules@example.com");
        assertEquals(profile.getAccessToken(), auth.GetProfile().getAccessToken());
        // Clearing only the session flag hides the token, although the profile is still stored.
        new SessionManager(RuntimeEnvironment.getApplication()).setLoggedIn(false);
        assertNull(auth.GetProfile().getAccessToken());
        // A null expiry counts as zero days.
        assertEquals(0, auth.expiryDays(null));
        // A freshly signed-in profile has days left.
        assertTrue(auth.expiryDays(profile.getExpiry()) > 0);
    }
}
