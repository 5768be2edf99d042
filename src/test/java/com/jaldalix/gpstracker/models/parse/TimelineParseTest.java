package com.jaldalix.gpstracker.models.parse;

import com.jaldalix.gpstracker.helpers.ReverseGeocode;
import com.jaldalix.gpstracker.models.DriveEntity;
import com.jaldalix.gpstracker.models.TimelineModel;
import com.jaldalix.gpstracker.utils.DateTimeUtils;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * ResponseEntity's timeline rules: titles by entry type and the unit, waypoint speeds by the ratio.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineParseTest {

    /**
     * One waypoint: speed 10, time 90,000,000 ms, Ph 1.
     */
    private static final String POINT = "{\"Lon\":-75,\"Lat\":40,\"Pl\":\"\",\"Bat\":50,\"Ac\":5,\"Sp\":10,"
            + "\"Os\":0,\"Ra\":0,\"Br\":1,\"Ti\":90000000,\"Ph\":1}";

    /**
     * A timeline entry of the given type with a 5000 m distance and a nearby place of type "work".
     */
    private static String entry(String type, String place) {
        return "{\"Type\":\"" + type + "\",\"StartTime\":1000,\"EndTime\":2000,\"Distance\":5000,"
                + "\"NearBy\":{\"Latitude\":40,\"Longitude\":-75,\"Type\":\"work\",\"Name\":\"" + place + "\"},"
                + "\"WayPoints\":[" + POINT + "]}";
    }

    @Test
    public void tripTitleAndWaypointSpeedFollowTheUnit() throws Exception {
        ReverseGeocode geocode = new ReverseGeocode(RuntimeEnvironment.getApplication());
        ResponseEntity parse = new ResponseEntity();
        // Unit 1 with ratio 3.6 is kilometres. 5000 m gives "5.00km trip", and speed 10 × 3.6
        // gives 36.
        TimelineModel km = parse.TimelineParse(new JSONObject(entry("TRIP", "")), geocode, 1, 3.6);
        assertEquals("5.00km trip", km.getTitle());
        DriveEntity point = km.getActivityList().get(0);
        assertEquals(36.0, point.getVelocity(), 1e-9);
        assertEquals(1, point.getStop());
        assertEquals(1, point.getPhone());
        // Unit 0 with ratio 2.23694 is miles. 5000 m is 3.107 mi, giving "3.11 mi trip." with a
        // space and a trailing period. Speed 10 × 2.23694 = 22.3694.
        TimelineModel miles = parse.TimelineParse(new JSONObject(entry("TRIP", "")), geocode, 0, 2.23694);
        assertEquals("3.11 mi trip.", miles.getTitle());
        assertEquals(22.3694, miles.getActivityList().get(0).getVelocity(), 1e-9);
        // A parsed entry reworked for another unit keeps its distance and its waypoint time.
        parse.TimelineParse(km, geocode, 0, 2.23694);
        assertEquals("3.11 mi trip.", km.getTitle());
        // The time text is Ti formatted as "MMM dd, HH:mm", and the rework leaves it unchanged.
        assertEquals(DateTimeUtils.getDate(90000000, "MMM dd, HH:mm"), point.getDeviceTime());

        // The Timeline page reworks the model Gson read: the same titles, speeds and the time text.
        TimelineModel read = new Gson().fromJson(entry("TRIP", ""), TimelineModel.class);
        parse.TimelineParse(read, geocode, 0, 2.23694);
        assertEquals("3.11 mi trip.", read.getTitle());
        assertEquals(22.3694, read.getActivityList().get(0).getVelocity(), 1e-9);
        assertEquals(DateTimeUtils.getDate(90000000, "MMM dd, HH:mm"), read.getActivityList().get(0).getDeviceTime());
        // Reworked back to kilometres, the speed is 36 rather than 22.3694 × 3.6 ≈ 80.53. The
        // ratio applies to the raw speed each time, not to the previous result.
        parse.TimelineParse(read, geocode, 1, 3.6);
        assertEquals("5.00km trip", read.getTitle());
        assertEquals(36.0, read.getActivityList().get(0).getVelocity(), 1e-9);
    }

    @Test
    public void aStayAtAPlaceIsTitledByThePlace() throws Exception {
        ReverseGeocode geocode = new ReverseGeocode(RuntimeEnvironment.getApplication());
        ResponseEntity parse = new ResponseEntity();
        TimelineModel parsed = parse.TimelineParse(new JSONObject(entry("GEOFENCE", "Work")), geocode, 1, 3.6);
        // A GEOFENCE entry is titled "At " plus the nearby place's name, whatever the unit.
        assertEquals("At Work", parsed.getTitle());
        assertEquals("At Work", parse.TimelineParse(parsed, geocode, 0, 2.23694).getTitle());
        TimelineModel read = new Gson().fromJson(entry("GEOFENCE", "Work"), TimelineModel.class);
        assertEquals("At Work", parse.TimelineParse(read, geocode, 1, 3.6).getTitle());
        // The nearby type read by Gson is kept as is.
        assertEquals("work", read.getNearBy().getType());
    }
}
