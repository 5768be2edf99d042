/*
 * Turns org.json objects and arrays into the app's model objects. Each single-object parser reads
 * fixed keys with the strict get methods, so a missing key or a value of the wrong type throws
 * JSONException instead of leaving a default. Each array parser runs the matching single-object
 * parser over every element in index order. TimelineParse exists twice: one builds a timeline from
 * JSON, the other reworks an already built timeline, and both apply the same title rules. The
 * class holds no fields, so one instance can serve any number of calls.
 */
package com.jaldalix.gpstracker.models.parse;

import com.jaldalix.gpstracker.helpers.ReverseGeocode;
import com.jaldalix.gpstracker.models.AlertModel;
import com.jaldalix.gpstracker.models.BatteryModel;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.DriveEntity;
import com.jaldalix.gpstracker.models.EmergencyModel;
import com.jaldalix.gpstracker.models.GeoMemberModel;
import com.jaldalix.gpstracker.models.MemberModel;
import com.jaldalix.gpstracker.models.NearByModel;
import com.jaldalix.gpstracker.models.PlaceModel;
import com.jaldalix.gpstracker.models.ShareModel;
import com.jaldalix.gpstracker.models.SnapshotEntity;
import com.jaldalix.gpstracker.models.SpeedModel;
import com.jaldalix.gpstracker.models.StatusModel;
import com.jaldalix.gpstracker.models.TimelineModel;
import com.jaldalix.gpstracker.utils.DateTimeUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseEntity {

	/**
	 * Reads the member identity keys that most parsers here share, then the boolean Status; any
	 * absent key aborts the whole parse with JSONException.
	 */
	public BatteryModel BatteryParse(JSONObject object) throws JSONException{
		BatteryModel b = new BatteryModel();
		b.setCircleId(object.getInt("CircleId"));

		b.setMemberId(object.getInt("MemberId"));
		b.setUserId(object.getInt("UserId"));
		b.setNickName(object.getString("NickName"));
		b.setAvatar(object.getString("Avatar"));

		b.setStatus(object.getBoolean("Status"));
		return b;
	}

	/**
	 * An empty array gives an empty list; if any element is not an object or fails BatteryParse,
	 * the exception escapes and the elements parsed so far are lost.
	 */
	public List<BatteryModel> BatteryArrayParse(JSONArray object) throws JSONException{
		List<BatteryModel> batteryArray = new ArrayList<BatteryModel>();

		for(int i=0; i<object.length(); i++){
			batteryArray.add(BatteryParse(object.getJSONObject(i)));
		}

		return batteryArray;

	}

	/**
	 * Uses the same identity keys as BatteryParse, but the trailing boolean is Owner instead of
	 * Status.
	 */
	public MemberModel MemberParse(JSONObject object) throws JSONException{
		MemberModel r = new MemberModel();
		r.setCircleId(object.getInt("CircleId"));

		r.setMemberId(object.getInt("MemberId"));
		r.setUserId(object.getInt("UserId"));
		r.setNickName(object.getString("NickName"));
		r.setAvatar(object.getString("Avatar"));

		r.setOwner(object.getBoolean("Owner"));
		return r;
	}

	public List<MemberModel> MemberArrayParse(JSONArray object) throws JSONException{
		List<MemberModel> memberArray = new ArrayList<MemberModel>();

		for(int i=0; i<object.length(); i++){
			memberArray.add(MemberParse(object.getJSONObject(i)));
		}

		return memberArray;

	}

	/**
	 * Expiry is the only key here read as a long; the other numeric keys go through getInt.
	 */
	public CircleModel CircleParse(JSONObject object) throws JSONException{
		CircleModel c = new CircleModel();
		c.setCircleId(object.getInt("CircleId"));

		c.setCode(object.getString("Code"));
		c.setTitle(object.getString("Title"));

		c.setOwner(object.getBoolean("Owner"));
		c.setMembers(object.getInt("Members"));

		c.setGuid(object.getString("Guid"));
		c.setOrderId(object.getInt("OrderId"));
		c.setPlanType(object.getInt("PlanType"));
		c.setPlanCode(object.getString("PlanCode"));
		c.setBilling(object.getInt("Billing"));
		c.setExpiry(object.getLong("Expiry"));
		return c;
	}

	public List<CircleModel> CircleArrayParse(JSONArray object) throws JSONException{
		List<CircleModel> circleArray = new ArrayList<CircleModel>();

		for(int i=0; i<object.length(); i++){
			circleArray.add(CircleParse(object.getJSONObject(i)));
		}

		return circleArray;

	}

	public SpeedModel SpeedParse(JSONObject object) throws JSONException{
		SpeedModel speed = new SpeedModel();
		speed.setCircleId(object.getInt("CircleId"));
		speed.setMemberId(object.getInt("MemberId"));

		speed.setUserId(object.getInt("UserId"));
		speed.setNickName(object.getString("NickName"));
		speed.setAvatar(object.getString("Avatar"));

		speed.setSpeed(object.getInt("Speed"));
		speed.setVelocity(object.getDouble("Velocity"));
		speed.setUnitType(object.getInt("UnitType"));

		speed.setStatus(object.getBoolean("Status"));
		return speed;
	}

	public List<SpeedModel> SpeedArrayParse(JSONArray object) throws JSONException{
		List<SpeedModel> speedArray = new ArrayList<SpeedModel>();

		for(int i=0; i<object.length(); i++){
			speedArray.add(SpeedParse(object.getJSONObject(i)));
		}

		return speedArray;

	}

	/**
	 * The JSON Status value is stored through setPaused, and this class has no array form of this
	 * parser.
	 */
	public ShareModel ShareParse(JSONObject object) throws JSONException{
		ShareModel share = new ShareModel();
		share.setCircleId(object.getInt("CircleId"));
		share.setMemberId(object.getInt("MemberId"));

		share.setUserId(object.getInt("UserId"));
		share.setNickName(object.getString("NickName"));
		share.setAvatar(object.getString("Avatar"));

		share.setPaused(object.getBoolean("Status"));
		return share;
	}

	/**
	 * Reads aggregate counters only, with no identity keys; Processed is the single long among
	 * them.
	 */
	public SnapshotEntity SnapshotParse(JSONObject object) throws JSONException{
		SnapshotEntity m = new SnapshotEntity();
		m.setTotalDrive(object.getInt("TotalDrive"));
		m.setTotalDistance(object.getInt("TotalDistance"));
		m.setTopSpeed(object.getInt("TopSpeed"));
		m.setPhoneUsage(object.getInt("PhoneUsage"));
		m.setHighSpeed(object.getInt("HighSpeed"));
		m.setHardBreak(object.getInt("HardBreak"));
		m.setWalkDistance(object.getInt("WalkDistance"));
		m.setProcessed(object.getLong("Processed"));
		return m;
	}

	/**
	 * Every contact field is a required string, so an absent Email or Phone key throws rather than
	 * yielding an empty value.
	 */
	public EmergencyModel EmergencyParse(JSONObject object) throws JSONException{
		EmergencyModel e = new EmergencyModel();

		e.setEmergencyId(object.getInt("EmergencyId"));
		e.setFirstName(object.getString("FirstName"));
		e.setLastName(object.getString("LastName"));
		e.setEmail(object.getString("Email"));
		e.setCode(object.getString("Code"));
		e.setPhone(object.getString("Phone"));
		e.setGuid(object.getString("Guid"));
		e.setAccepted(object.getBoolean("Accepted"));
		e.setMemberId(object.getInt("MemberId"));

		return e;
	}

	public List<EmergencyModel> EmergencyArrayParse(JSONArray object) throws JSONException{
		List<EmergencyModel> emergencyArray = new ArrayList<EmergencyModel>();

		for(int i=0; i<object.length(); i++){
			emergencyArray.add(EmergencyParse(object.getJSONObject(i)));
		}

		return emergencyArray;
	}

	/**
	 * Enter and Leave are two independent booleans, so both, one or neither may be true for a
	 * member.
	 */
	public GeoMemberModel GeoMemberParse(JSONObject object) throws JSONException{
		GeoMemberModel m = new GeoMemberModel();

		m.setCircleId(object.getInt("CircleId"));
		m.setMemberId(object.getInt("MemberId"));

		m.setUserId(object.getInt("UserId"));
		m.setNickName(object.getString("NickName"));
		m.setAvatar(object.getString("Avatar"));

		m.setEnter(object.getBoolean("Enter"));
		m.setLeave(object.getBoolean("Leave"));

		return m;
	}

	public List<GeoMemberModel> GeoMemberArrayParse(JSONArray object) throws JSONException{
		List<GeoMemberModel> geoMemberArray = new ArrayList<GeoMemberModel>();

		for(int i=0; i<object.length(); i++){
			geoMemberArray.add(GeoMemberParse(object.getJSONObject(i)));
		}

		return geoMemberArray;
	}

	/**
	 * The place name comes from the key PlaceName, and owner is forced to true whatever the JSON
	 * holds.
	 */
	public PlaceModel PlaceParse(JSONObject object) throws JSONException{
		PlaceModel p = new PlaceModel();

		p.setPlaceId(object.getInt("PlaceId"));
		p.setType(object.getString("Type"));
		p.setName(object.getString("PlaceName"));
		p.setCircleId(object.getInt("CircleId"));

		p.setLongitude(object.getDouble("Longitude"));
		p.setLatitude(object.getDouble("Latitude"));
		p.setRadius(object.getDouble("Radius"));

		p.setOwner(true);

		return p;
	}

	/**
	 * The id comes from the caller rather than from JSON, so callers choose it, for example an
	 * array index.
	 */
	public StatusModel StatusParse(JSONObject object, int id) throws JSONException{
		StatusModel m = new StatusModel();
		m.setCircleId(object.getInt("CircleId"));
		m.setMemberId(object.getInt("MemberId"));

		m.setUserId(object.getInt("UserId"));
		m.setNickName(object.getString("NickName"));
		m.setAvatar(object.getString("Avatar"));

		m.setLevel(object.getInt("Level"));
		m.setAddress(object.getString("Address"));
		m.setLongitude(object.getDouble("Longitude"));
		m.setLatitude(object.getDouble("Latitude"));

		// The JSON key "Self" feeds the setter named setSelf.
		m.setSelf(object.getBoolean("Self"));
		m.setShare(object.getBoolean("Share"));

		m.setEventTime(object.getLong("EventTime"));
		m.setSinceTime(object.getLong("SinceTime"));

		// EventTime and SinceTime are each read twice, once kept raw and once passed to
		// DateTimeUtils for the display stamps, so the raw and formatted values come from the same
		// number.
		m.setTimeStamp(DateTimeUtils.getEventTime(object.getLong("EventTime")));
		m.setSinceStamp(DateTimeUtils.getSinceTime(object.getLong("SinceTime")));

		m.setId(id);

		return m;
	}

	/**
	 * Builds a timeline entry from JSON; reverse is used only for RANDOM entries, unit picks
	 * kilometres or miles for TRIP titles, and ratio scales each waypoint's Sp into its velocity.
	 */
	public TimelineModel TimelineParse(JSONObject object, ReverseGeocode reverse, int unit, double ratio) throws JSONException{
		TimelineModel tl = new TimelineModel();
		tl.setStartTime(object.getLong("StartTime"));
		tl.setEndTime(object.getLong("EndTime"));
		tl.setType(object.getString("Type"));

		// NearBy with Latitude and Longitude is required for every type, even TRIP, whose title
		// never uses the coordinates.
		JSONObject nearBy = object.getJSONObject("NearBy");
		NearByModel nb = new NearByModel();
		nb.setLatitude(nearBy.getDouble("Latitude"));
		nb.setLongitude(nearBy.getDouble("Longitude"));

		// Type matching ignores case; any type other than these three leaves the title unset while
		// the rest of the parse continues.
		if(tl.getType().equalsIgnoreCase("RANDOM")){
			tl.setTitle(reverse.Address(new LatLng(nb.getLatitude(), nb.getLongitude())));
		}else if(tl.getType().equalsIgnoreCase("GEOFENCE")){
			// NearBy Type and Name are read only for GEOFENCE entries, so other types may omit
			// them.
			nb.setType(nearBy.getString("Type"));
			nb.setName(nearBy.getString("Name"));
			tl.setTitle("At " +  nb.getName());
		}else if(tl.getType().equalsIgnoreCase("TRIP")){
			double distance = object.getDouble("Distance");
			tl.setDistance(distance);
			// A positive unit selects kilometres, and zero or negative selects miles. A Distance
			// of 5000 gives 5000/1000 as "5.00km trip", or 5000/1609.344 as "3.11 mi trip.".
			// String.format uses the default locale, so the decimal separator can be a comma.
			if(unit > 0){
				tl.setTitle(String.format("%.2f", distance/1000) + "km trip");
			}else{
				tl.setTitle(String.format("%.2f", distance/1609.344) + " mi trip.");
			}
		}

		tl.setNearBy(nb);

		// WayPoints is required even when empty. Velocity is Sp times ratio, so Sp 10 with ratio
		// 3.6 stores 36 while the raw 10 stays in speed.
		JSONArray points = object.getJSONArray("WayPoints");
		List<DriveEntity> driveList = new ArrayList<DriveEntity>();
		for(int i=0; i<points.length(); i++){
			JSONObject drive = points.getJSONObject(i);
			DriveEntity d = new DriveEntity();
			d.setLongitude(drive.getDouble("Lon"));
			d.setLatitude(drive.getDouble("Lat"));

			d.setBattery(drive.getInt("Bat"));

			d.setAccuracy(drive.getDouble("Ac"));
			d.setSpeed(drive.getDouble("Sp"));
			d.setVelocity(drive.getDouble("Sp") * ratio);

			d.setPlace(drive.getString("Pl"));

			d.setPhone(drive.getInt("Ph"));
			d.setStop(drive.getInt("Br"));
			d.setRapid(drive.getInt("Ra"));

			d.setTime(drive.getLong("Ti"));
			// This overload formats device time as dd MMM, yy HH:mm, with the year, while the
			// model-based overload below uses MMM dd, HH:mm.
			d.setDeviceTime(DateTimeUtils.getDate(drive.getLong("Ti"), "dd MMM, yy HH:mm"));

			driveList.add(d);
		}
		tl.setActivityList(driveList);

		return tl;
	}

	/**
	 * Code is read as an int here, while circle and emergency codes elsewhere in this class are
	 * strings.
	 */
	public AlertModel AlertParse(JSONObject object) throws JSONException{
		AlertModel alert = new AlertModel();

		alert.setAlertId(object.getInt("AlertId"));
		alert.setUserId(object.getInt("UserId"));
		alert.setCode(object.getInt("Code"));

		alert.setNickName(object.getString("NickName"));
		alert.setPlaceName(object.getString("PlaceName"));

		alert.setTime(object.getLong("Time"));
		alert.setEventTime(object.getLong("EventTime"));
		return alert;
	}

	public List<AlertModel> AlertArrayParse(JSONArray object) throws JSONException{
		List<AlertModel> alertArray = new ArrayList<AlertModel>();

		for(int i=0; i<object.length(); i++){
			alertArray.add(AlertParse(object.getJSONObject(i)));
		}

		return alertArray;
	}

	/**
	 * Reworks an existing timeline without any JSON. It rebuilds the title by the same rules as
	 * the JSON overload and rewrites every waypoint's velocity and display time in place, then
	 * returns the object passed in. Type and the activity list must be non-null, and nearBy must
	 * be too for RANDOM and GEOFENCE entries.
	 */
	public TimelineModel TimelineParse(TimelineModel tl, ReverseGeocode reverse, int unit, double ratio){
		if(tl.getType().equalsIgnoreCase("RANDOM")){
			tl.setTitle(reverse.Address(new LatLng(tl.getNearBy().getLatitude(), tl.getNearBy().getLongitude())));
		}else if(tl.getType().equalsIgnoreCase("GEOFENCE")){
			tl.getNearBy().setType(tl.getNearBy().getType());
			tl.setTitle("At " +  tl.getNearBy().getName());
		}else if(tl.getType().equalsIgnoreCase("TRIP")){
			// Distance comes from the stored model, so it must already be set; the unit rule and
			// rounding match the JSON overload.
			double distance = tl.getDistance();
			if(unit > 0){
				tl.setTitle(String.format("%.2f", distance/1000) + "km trip");
			}else{
				tl.setTitle(String.format("%.2f", distance/1609.344) + " mi trip.");
			}
		}

		
		// Speed is left unchanged, so calling this again with a new ratio rescales from the raw
		// value rather than compounding.
		Iterator<DriveEntity> iterate = tl.getActivityList().iterator();
		while(iterate.hasNext()){
			DriveEntity d = iterate.next();
			//adjust speed
			d.setVelocity(d.getSpeed() * ratio);
			//adjust time
			d.setDeviceTime(DateTimeUtils.getDate(d.getTime(), "MMM dd, HH:mm"));
		}

		return tl;
	}
}
