/*
 * Gates the creation of circles, places and members, and use of an expired plan, against limits
 * for the circle's plan type. The constructor loads the circle, member and place caps once from
 * RestrictData. Each Check method compares either a count from the data layer or the plan's expiry
 * against those caps. On failure it starts PlanActivity for result with the profile, the circle,
 * type "restrict" and an "upgrade" reason, then returns false. A true result lets the caller go
 * on.
 */
package com.jaldalix.gpstracker.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jaldalix.gpstracker.activities.PlanActivity;
import com.jaldalix.gpstracker.data.CircleData;
import com.jaldalix.gpstracker.data.MemberData;
import com.jaldalix.gpstracker.data.PlaceData;
import com.jaldalix.gpstracker.data.RestrictData;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.RestrictModel;
import com.jaldalix.gpstracker.utils.DateTimeUtils;

public class Restriction {
    /**
     * Request code for every upgrade launch, so the calling activity's onActivityResult can
     * recognise the return.
     */
    private static final int RESULT_PAYMENT = 501;

    public static final int freeMembers = 2;
    public static final int freeCircles = 1;
    public static final int freePlaces = 2;
    public static final int PlusMembers = 2;
    public static final int plusPlaces = 2;
    public static final int premiumMembers = 2;
    public static final int premiumPlaces = 2;

    /**
     * Caps are read once in the constructor; a plan change made later is not seen by an existing
     * instance.
     */
    private int circles, members, places;
    private CircleModel circleModel;
    private ProfileModel profileModel;
    private Context context;
    private Activity activity;

    public Restriction(Context context, Activity activity, CircleModel circleModel, ProfileModel profileModel) {
        this.context = context;
        this.activity = activity;
        this.circleModel = circleModel;
        this.profileModel = profileModel;
        RestrictData restrictData = new RestrictData(context);
        RestrictModel restrictModel = restrictData.getRestriction(circleModel.getPlanType());
        circles = restrictModel.getCircle();
        members = restrictModel.getMember();
        places = restrictModel.getPlace();
    }

    /**
     * False means expired and the upgrade screen was opened. Plan type 0 is expired when the time
     * difference to its expiry is positive. Types 1 and 2 count as expired only when the grace
     * flag is set, the difference is positive and the stored circle still carries the same expiry.
     * Any other plan type never expires here.
     */
    public boolean CheckExpiry() {
        boolean result = false;

        switch (circleModel.getPlanType()){
            case 0 : result = DateTimeUtils.getTimeDifference(circleModel.getExpiry()) > 0; break;

            case 1 :
            case 2 :
                if (circleModel.getGrace())
                    result = DateTimeUtils.getTimeDifference(circleModel.getExpiry()) > 0;
                if (result) {
                    CircleData circleData = new CircleData(context);
                    result = (circleData.getCircleDetail(circleModel.getCircleId()).getExpiry() == circleModel.getExpiry());
                }
                break;
        }

        if (result) {
            Intent upgradeIntent = new Intent(context, PlanActivity.class);
            upgradeIntent.putExtra("userProfile", profileModel);
            upgradeIntent.putExtra("circleModel", circleModel);
            upgradeIntent.putExtra("type", "restrict");
            upgradeIntent.putExtra("upgrade", "expired");
            activity.startActivityForResult(upgradeIntent, RESULT_PAYMENT);
            return false;
        }
        return true;
    }

    public boolean CheckCircles() {
        CircleData circleData = new CircleData(context);
        int countCircles = circleData.getFreeCount();
        // Reaching the cap blocks: with a cap of 1 and one free circle stored, 1 >= 1 returns
        // false.
        if (countCircles >= circles) {
            // Overwrites the field with the stored free circle, so both the upgrade screen and any
            // later check on this instance use that circle.
            circleModel = circleData.getFreeCircleDetail();
            Intent upgradeIntent = new Intent(context, PlanActivity.class);
            upgradeIntent.putExtra("userProfile", profileModel);
            upgradeIntent.putExtra("circleModel", circleModel);
            upgradeIntent.putExtra("type", "restrict");
            upgradeIntent.putExtra("upgrade", "circle");
            activity.startActivityForResult(upgradeIntent, RESULT_PAYMENT);
            return false;
        }
        return true;
    }

    public boolean CheckPlaces() {
        PlaceData placeData = new PlaceData(context);
        int countPlaces = placeData.getCount(circleModel.getCircleId());
        // Counts only this circle's places; with a cap of 2, a third place is refused.
        if (countPlaces >= places) {
            Intent upgradeIntent = new Intent(context, PlanActivity.class);
            upgradeIntent.putExtra("userProfile", profileModel);
            upgradeIntent.putExtra("circleModel", circleModel);
            upgradeIntent.putExtra("type", "restrict");
            upgradeIntent.putExtra("upgrade", "place");
            activity.startActivityForResult(upgradeIntent, RESULT_PAYMENT);
            return false;
        }
        return true;
    }

    public boolean CheckMembers() {
        MemberData memberData = new MemberData(context);
        int countMembers = memberData.getCount(circleModel.getCircleId());
        // Same rule per circle: two members against a cap of 2 opens the upgrade screen.
        if (countMembers >= members) {
            Intent upgradeIntent = new Intent(context, PlanActivity.class);
            upgradeIntent.putExtra("userProfile", profileModel);
            upgradeIntent.putExtra("circleModel", circleModel);
            upgradeIntent.putExtra("type", "restrict");
            upgradeIntent.putExtra("upgrade", "member");
            activity.startActivityForResult(upgradeIntent, RESULT_PAYMENT);
            return false;
        }
        return true;
    }
}
