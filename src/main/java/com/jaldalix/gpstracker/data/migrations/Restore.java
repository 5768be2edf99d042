/*
 * Replaces locally stored schedules, restrictions, circles, members and places with data parsed
 * from server JSON. Each section clears its table through its data helper, then builds one model
 * per array element and adds it. Init rebuilds all five sections, the single-array methods rebuild
 * one each, InitCircle and InitPlace refresh one circle's rows, and InitSetting and
 * InitSettingFallback reset schedules and restrictions. The org.json getters throw JSONException
 * on a missing key or wrong type; as deletes run before parsing and nothing is rolled back, a
 * failure leaves earlier sections replaced and the current table partly filled.
 */
package com.jaldalix.gpstracker.data.migrations;

import android.content.Context;

import com.jaldalix.gpstracker.data.CircleData;
import com.jaldalix.gpstracker.data.MemberData;
import com.jaldalix.gpstracker.data.PlaceData;
import com.jaldalix.gpstracker.data.RestrictData;
import com.jaldalix.gpstracker.data.ScheduleData;
import com.jaldalix.gpstracker.helpers.FileDownloader;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.MemberModel;
import com.jaldalix.gpstracker.models.PlaceModel;
import com.jaldalix.gpstracker.models.RestrictModel;
import com.jaldalix.gpstracker.models.ScheduleModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Restore {

    /**
     * The only state held; every method builds fresh data helpers from it on each call.
     */
    private Context context;

    public Restore(Context _context) {

        context = _context;
    }

    /**
     * Rebuilds all five sections in the order schedules, restrictions, circles, members, places.
     * Each table is cleared before its array is fetched, so a payload without "Places" still
     * empties the places table before JSONException is thrown, while the four earlier sections
     * stay replaced.
     */
    public void Init(JSONObject data) throws JSONException {

        ScheduleData scheduleData = new ScheduleData(context);

        scheduleData.deleteAllSchedule();

        JSONArray schedules = data.getJSONArray("Schedules");

        for (int i = 0; i < schedules.length(); i++) {
            JSONObject scheduleObject = schedules.getJSONObject(i);

            ScheduleModel scheduleModel = new ScheduleModel();

            // Each element needs Type, Interval and SyncTime; SyncTime is read as a long, Interval
            // as an int.
            scheduleModel.setType(scheduleObject.getString("Type"));
            scheduleModel.setInterval(scheduleObject.getInt("Interval"));
            scheduleModel.setSyncTime(scheduleObject.getLong("SyncTime"));

            scheduleData.addSchedule(scheduleModel);
        }

        RestrictData restrictData = new RestrictData(context);

        restrictData.deleteAllRestrictions();

        JSONArray restrictions = data.getJSONArray("Restrictions");

        for (int i = 0; i < restrictions.length(); i++) {
            JSONObject restrictionObject = restrictions.getJSONObject(i);

            RestrictModel restrictModel = new RestrictModel();

            // Circle, member and place are stored as the int values given, with no check that such
            // rows exist.
            restrictModel.setTypeId(restrictionObject.getInt("TypeId"));
            restrictModel.setCircle(restrictionObject.getInt("Circle"));
            restrictModel.setMember(restrictionObject.getInt("Member"));
            restrictModel.setPlace(restrictionObject.getInt("Place"));

            restrictData.addRestrictions(restrictModel);
        }

        CircleData circleData = new CircleData(context);

        circleData.deleteAllCircle();

        JSONArray circles = data.getJSONArray("Circles");

        for (int i = 0; i < circles.length(); i++) {
            JSONObject object = circles.getJSONObject(i);

            CircleModel circleModel = new CircleModel();
            // Circle JSON names its id "Id", while member and place elements name the circle
            // "CircleId".
            circleModel.setCircleId(object.getInt("Id"));
            circleModel.setCode(object.getString("Code"));
            circleModel.setTitle(object.getString("Title"));
            circleModel.setOwner(object.getBoolean("Owner"));
            circleModel.setMembers(object.getInt("Members"));

            circleModel.setGuid(object.getString("Guid"));
            circleModel.setPayer(object.getBoolean("Payer"));
            circleModel.setOrderId(object.getInt("OrderId"));
            circleModel.setPlanType(object.getInt("PlanType"));
            circleModel.setPlanCode(object.getString("PlanCode"));
            circleModel.setBilling(object.getInt("Billing"));
            circleModel.setGrace(object.getBoolean("Grace"));
            circleModel.setExpiry(object.getLong("Expiry"));

            circleData.addCircle(circleModel);

        }

        MemberData memberData = new MemberData(context);

        memberData.deleteAllMembers();

        JSONArray members = data.getJSONArray("Members");

        for (int i = 0; i < members.length(); i++) {

            JSONObject object = members.getJSONObject(i);

            MemberModel memberModel = new MemberModel();

            memberModel.setMemberId(object.getInt("MemberId"));
            memberModel.setUserId(object.getInt("UserId"));
            memberModel.setCircleId(object.getInt("CircleId"));
            memberModel.setNickName(object.getString("NickName"));
            memberModel.setAvatar(object.getString("Avatar"));
            memberModel.setSelf(object.getBoolean("Self"));
            memberModel.setOwner(object.getBoolean("Owner"));

            memberData.addMember(memberModel);

            // One FileDownloader is started per member, right after that member's row is added,
            // with the avatar value exactly as read from JSON.
            new FileDownloader(context).execute(memberModel.getAvatar());
        }

        PlaceData placeData = new PlaceData(context);

        placeData.deleteAllPlaces();

        JSONArray places = data.getJSONArray("Places");

        for (int i = 0; i < places.length(); i++) {

            JSONObject object = places.getJSONObject(i);

            PlaceModel placeModel = new PlaceModel();
            placeModel.setPlaceId(object.getInt("PlaceId"));
            placeModel.setType(object.getString("Type"));
            // The place name comes from the key "PlaceName", not "Name".
            placeModel.setName(object.getString("PlaceName"));
            placeModel.setCircleId(object.getInt("CircleId"));
            placeModel.setLongitude(object.getDouble("Longitude"));
            placeModel.setLatitude(object.getDouble("Latitude"));
            placeModel.setRadius(object.getDouble("Radius"));
            placeModel.setOwner(object.getBoolean("Owner"));

            placeData.addPlace(placeModel);
        }

    }

    /**
     * Same schedule parsing as in Init, but the caller passes the array itself; an empty array
     * leaves the schedule table empty.
     */
    public void Schedules(JSONArray data) throws JSONException {

        ScheduleData scheduleData = new ScheduleData(context);

        scheduleData.deleteAllSchedule();

        for (int i = 0; i < data.length(); i++) {
            JSONObject scheduleObject = data.getJSONObject(i);

            ScheduleModel scheduleModel = new ScheduleModel();

            scheduleModel.setType(scheduleObject.getString("Type"));
            scheduleModel.setInterval(scheduleObject.getInt("Interval"));
            scheduleModel.setSyncTime(scheduleObject.getLong("SyncTime"));

            scheduleData.addSchedule(scheduleModel);
        }
    }

    /**
     * Replaces every stored circle. The field mapping repeats the one in Init and InitCircle, so a
     * new circle field has to be added in all three.
     */
    public void Circles(JSONArray data) throws JSONException {

        CircleData circleData = new CircleData(context);

        circleData.deleteAllCircle();

        for (int i = 0; i < data.length(); i++) {
            JSONObject object = data.getJSONObject(i);

            CircleModel circleModel = new CircleModel();
            circleModel.setCircleId(object.getInt("Id"));
            circleModel.setCode(object.getString("Code"));
            circleModel.setTitle(object.getString("Title"));
            circleModel.setOwner(object.getBoolean("Owner"));
            circleModel.setMembers(object.getInt("Members"));

            circleModel.setGuid(object.getString("Guid"));
            circleModel.setPayer(object.getBoolean("Payer"));
            circleModel.setOrderId(object.getInt("OrderId"));
            circleModel.setPlanType(object.getInt("PlanType"));
            circleModel.setPlanCode(object.getString("PlanCode"));
            circleModel.setBilling(object.getInt("Billing"));
            circleModel.setGrace(object.getBoolean("Grace"));
            circleModel.setExpiry(object.getLong("Expiry"));

            circleData.addCircle(circleModel);
        }
    }

    /**
     * Replaces all members and starts one avatar download per member, as Init does.
     */
    public void Members(JSONArray data) throws JSONException {

        MemberData memberData = new MemberData(context);

        memberData.deleteAllMembers();

        for (int i = 0; i < data.length(); i++) {

            JSONObject object = data.getJSONObject(i);

            MemberModel memberModel = new MemberModel();
            memberModel.setMemberId(object.getInt("MemberId"));
            memberModel.setUserId(object.getInt("UserId"));
            memberModel.setCircleId(object.getInt("CircleId"));
            memberModel.setNickName(object.getString("NickName"));
            memberModel.setAvatar(object.getString("Avatar"));
            memberModel.setSelf(object.getBoolean("Self"));
            memberModel.setOwner(object.getBoolean("Owner"));

            memberData.addMember(memberModel);

            new FileDownloader(context).execute(memberModel.getAvatar());
        }

    }

    /**
     * Replaces all places; each row keeps the CircleId from its own JSON element.
     */
    public void Places(JSONArray data) throws JSONException {

        PlaceData placeData = new PlaceData(context);

        placeData.deleteAllPlaces();

        for (int i = 0; i < data.length(); i++) {

            JSONObject object = data.getJSONObject(i);

            PlaceModel placeModel = new PlaceModel();
            placeModel.setPlaceId(object.getInt("PlaceId"));
            placeModel.setType(object.getString("Type"));
            placeModel.setName(object.getString("PlaceName"));
            placeModel.setCircleId(object.getInt("CircleId"));
            placeModel.setLongitude(object.getDouble("Longitude"));
            placeModel.setLatitude(object.getDouble("Latitude"));
            placeModel.setRadius(object.getDouble("Radius"));
            placeModel.setOwner(object.getBoolean("Owner"));

            placeData.addPlace(placeModel);
        }

    }

    /**
     * Refreshes one circle from an object holding "Circle", "Members" and "Places", leaving rows
     * of other circles alone, and returns the parsed circle. The old circle row is removed by its
     * Code, its members and places by its circle id.
     */
    public CircleModel InitCircle(JSONObject data) throws JSONException {

        CircleData circleData = new CircleData(context);

        JSONObject circle = data.getJSONObject("Circle");

        CircleModel circleModel = new CircleModel();
        circleModel.setCircleId(circle.getInt("Id"));
        circleModel.setCode(circle.getString("Code"));
        circleModel.setTitle(circle.getString("Title"));
        circleModel.setOwner(circle.getBoolean("Owner"));
        circleModel.setMembers(circle.getInt("Members"));

        circleModel.setGuid(circle.getString("Guid"));
        circleModel.setPayer(circle.getBoolean("Payer"));
        circleModel.setOrderId(circle.getInt("OrderId"));
        circleModel.setPlanType(circle.getInt("PlanType"));
        circleModel.setPlanCode(circle.getString("PlanCode"));
        circleModel.setBilling(circle.getInt("Billing"));
        circleModel.setGrace(circle.getBoolean("Grace"));
        circleModel.setExpiry(circle.getLong("Expiry"));

        // Deleting by code before adding keeps one row for this code when the circle was already
        // stored.
        circleData.deleteCircle(circleModel.getCode());

        circleData.addCircle(circleModel);

        MemberData memberData = new MemberData(context);

        // Members are cleared by the circle id just parsed, but the members added next take
        // CircleId from each JSON element, which is not compared with that id.
        memberData.deleteMember(circleModel.getCircleId());

        JSONArray members = data.getJSONArray("Members");

        for (int i = 0; i < members.length(); i++) {

            JSONObject object = members.getJSONObject(i);

            MemberModel memberModel = new MemberModel();

            memberModel.setMemberId(object.getInt("MemberId"));
            memberModel.setUserId(object.getInt("UserId"));
            memberModel.setCircleId(object.getInt("CircleId"));
            memberModel.setNickName(object.getString("NickName"));
            memberModel.setAvatar(object.getString("Avatar"));
            memberModel.setSelf(object.getBoolean("Self"));
            memberModel.setOwner(object.getBoolean("Owner"));

            memberData.addMember(memberModel);

            new FileDownloader(context).execute(memberModel.getAvatar());
        }

        PlaceData placeData = new PlaceData(context);

        // Only this circle's places are cleared; places of other circles stay.
        placeData.deleteCirclePlaces(circleModel.getCircleId());

        JSONArray places = data.getJSONArray("Places");

        for (int i = 0; i < places.length(); i++) {

            JSONObject object = places.getJSONObject(i);

            PlaceModel placeModel = new PlaceModel();
            placeModel.setPlaceId(object.getInt("PlaceId"));
            placeModel.setType(object.getString("Type"));
            placeModel.setName(object.getString("PlaceName"));
            placeModel.setCircleId(object.getInt("CircleId"));
            placeModel.setLongitude(object.getDouble("Longitude"));
            placeModel.setLatitude(object.getDouble("Latitude"));
            placeModel.setRadius(object.getDouble("Radius"));
            placeModel.setOwner(object.getBoolean("Owner"));

            placeData.addPlace(placeModel);
        }

        return circleModel;
    }

    /**
     * Refreshes one circle's places: only "Id" is read from the "Circle" object, and it is used to
     * clear that circle's places before the "Places" array is added.
     */
    public void InitPlace(JSONObject data) throws JSONException {

        JSONObject circle = data.getJSONObject("Circle");

        CircleModel circleModel = new CircleModel();
        circleModel.setCircleId(circle.getInt("Id"));

        PlaceData placeData = new PlaceData(context);

        placeData.deleteCirclePlaces(circleModel.getCircleId());

        JSONArray places = data.getJSONArray("Places");

        for (int i = 0; i < places.length(); i++) {

            JSONObject object = places.getJSONObject(i);

            PlaceModel placeModel = new PlaceModel();
            placeModel.setPlaceId(object.getInt("PlaceId"));
            placeModel.setType(object.getString("Type"));
            placeModel.setName(object.getString("PlaceName"));
            placeModel.setCircleId(object.getInt("CircleId"));
            placeModel.setLongitude(object.getDouble("Longitude"));
            placeModel.setLatitude(object.getDouble("Latitude"));
            placeModel.setRadius(object.getDouble("Radius"));
            placeModel.setOwner(object.getBoolean("Owner"));

            placeData.addPlace(placeModel);
        }
    }

    /**
     * Resets only schedules and restrictions, with the same parsing and clear-then-add order as
     * the first two sections of Init.
     */
    public void InitSetting(JSONObject data) throws JSONException {

        ScheduleData scheduleData = new ScheduleData(context);

        scheduleData.deleteAllSchedule();

        JSONArray schedules = data.getJSONArray("Schedules");

        for (int i = 0; i < schedules.length(); i++) {
            JSONObject scheduleObject = schedules.getJSONObject(i);

            ScheduleModel scheduleModel = new ScheduleModel();

            scheduleModel.setType(scheduleObject.getString("Type"));
            scheduleModel.setInterval(scheduleObject.getInt("Interval"));
            scheduleModel.setSyncTime(scheduleObject.getLong("SyncTime"));

            scheduleData.addSchedule(scheduleModel);
        }

        RestrictData restrictData = new RestrictData(context);

        restrictData.deleteAllRestrictions();

        JSONArray restrictions = data.getJSONArray("Restrictions");

        for (int i = 0; i < restrictions.length(); i++) {
            JSONObject restrictionObject = restrictions.getJSONObject(i);

            RestrictModel restrictModel = new RestrictModel();

            restrictModel.setTypeId(restrictionObject.getInt("TypeId"));
            restrictModel.setCircle(restrictionObject.getInt("Circle"));
            restrictModel.setMember(restrictionObject.getInt("Member"));
            restrictModel.setPlace(restrictionObject.getInt("Place"));

            restrictData.addRestrictions(restrictModel);
        }

    }

    /**
     * Resets schedules and restrictions to fixed defaults and needs no JSON input.
     */
    public void InitSettingFallback() {

        ScheduleData scheduleData = new ScheduleData(context);

        scheduleData.deleteAllSchedule();

        // Four schedule types, each stamped with the current time; circle, member and place get a
        // half, a third and a quarter of the 86400000 interval given to "all".
        scheduleData.addSchedule(new ScheduleModel("all", 86400000, System.currentTimeMillis()));
        scheduleData.addSchedule(new ScheduleModel("circle", 43200000, System.currentTimeMillis()));
        scheduleData.addSchedule(new ScheduleModel("member", 28800000, System.currentTimeMillis()));
        scheduleData.addSchedule(new ScheduleModel("place", 21600000, System.currentTimeMillis()));

        RestrictData restrictData = new RestrictData(context);

        restrictData.deleteAllRestrictions();

        // Three fixed restriction rows replace whatever was stored; the arguments are positional,
        // so their meaning follows RestrictModel's constructor order.
        restrictData.addRestrictions(new RestrictModel(0, 1, 3, 3, ""));
        restrictData.addRestrictions(new RestrictModel(1, 1, 5, 5, ""));
        restrictData.addRestrictions(new RestrictModel(2, 1, 10, 10, ""));
    }

}
