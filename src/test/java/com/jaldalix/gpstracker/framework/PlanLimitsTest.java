package com.jaldalix.gpstracker.framework;

import android.app.Activity;
import android.content.Intent;

import com.jaldalix.gpstracker.data.CircleData;
import com.jaldalix.gpstracker.data.MemberData;
import com.jaldalix.gpstracker.data.PlaceData;
import com.jaldalix.gpstracker.data.migrations.Restore;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.MemberModel;
import com.jaldalix.gpstracker.models.PlaceModel;
import com.jaldalix.gpstracker.models.ProfileModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Restriction's place, member and circle gates per plan, with the limits the app stores when the
 * server sends none (free 3, plus 5, premium 10 places and members; one free circle).
 */
@RunWith(RobolectricTestRunner.class)
public class PlanLimitsTest {

    /**
     * Each test assigns this first; gate() and refusal() both read it.
     */
    private Activity activity;

    /**
     * Builds a Restriction for circle 7 on the given plan type, with an empty profile.
     */
    private Restriction gate(int planType) {
        // Circle id 7 is the circle the places and members from add() belong to. Only the plan
        // type changes between gates.
        CircleModel circle = new CircleModel(7, "HOMEXX", "Home", true, 1, "t", "g7", false, 0, planType, "", 1, false, 0);
        return new Restriction(activity, activity, circle, new ProfileModel());
    }

    private String refusal() {
        // A refused check must have started the upgrade screen. Otherwise this is null and the
        // next line throws.
        Intent upgrade = shadowOf(activity).getNextStartedActivity();
        return upgrade.getStringExtra("upgrade");
    }

    /**
     * Adds one place and one member for each id from `from` to `to` inclusive, all in circle 7.
     * Only id 1 gets the two true flags.
     */
    private void add(int from, int to) {
        for (int i = from; i <= to; i++) {
            new PlaceData(activity).addPlace(new PlaceModel(i, "home", "Place " + i, 7, 0, 0, 100, true, ""));
            new MemberData(activity).addMember(new MemberModel(i, i, 7, "Member " + i, "", i == 1, i == 1));
        }
    }

    @Test
    public void placesAndMembersAreLimitedByTheCirclesPlan() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Stores the fallback limits: free 3, plus 5, premium 10. The counts below are measured
        // against them.
        new Restore(activity).InitSettingFallback();
        // Three of each: a free circle is full at 3 of 3, while plus still has room.
        add(1, 3);
        assertFalse(gate(0).CheckPlaces());
        assertEquals("place", refusal());
        assertFalse(gate(0).CheckMembers());
        assertEquals("member", refusal());
        assertTrue(gate(1).CheckPlaces());
        assertTrue(gate(1).CheckMembers());
        // Five of each: plus is full at 5 of 5, while premium still has room up to 10.
        add(4, 5);
        assertFalse(gate(1).CheckPlaces());
        assertFalse(gate(1).CheckMembers());
        assertTrue(gate(2).CheckPlaces());
        assertTrue(gate(2).CheckMembers());
    }

    @Test
    public void anOwnedFreeOrGraceCircleRefusesAnotherCircle() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new Restore(activity).InitSettingFallback();
        CircleData circles = new CircleData(activity);
        // A second, paid circle (id 8) is stored; the gate's circle 7 is not stored.
        CircleModel paid = new CircleModel(8, "WORKXX", "Work", true, 1, "t", "g8", true, 1, 2, "loclite_premium_monthly_a", 1, false, 0);
        circles.addCircle(paid);
        assertTrue(gate(2).CheckCircles());
        // The grace flag is only on the model until updateCirclePayment writes it back. The gate
        // reads the stored circle.
        paid.setGrace(true);
        circles.updateCirclePayment(paid);
        assertFalse(gate(2).CheckCircles());
        Intent upgrade = shadowOf(activity).getNextStartedActivity();
        assertEquals("circle", upgrade.getStringExtra("upgrade"));
        // The refusal carries the stored circle that blocks the new one.
        assertEquals("Work", ((CircleModel) upgrade.getParcelableExtra("circleModel")).getTitle());
    }
}
