/*
 * Stand-in for the app's REST server (the backend behind network/RestApi): turns a member's
 * posted locations into the timeline entries (status/GetTimeline) and the weekly driving summary
 * (status/GetSnapshot) that the app shows.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Splits a time range of fixes into stays and trips. A stay is two or more fixes in a row within
 * Store.STAY_RADIUS of the first; the fixes between stays are a trip, which also takes the last fix
 * of the stay before it and the first of the stay after it. Speeds are worked out between fixes,
 * because the app posts none.
 */
class History {

    /** The app's own high-speed mark (HistoryReplay, 80 km/h), in m/s. */
    static final double HIGH_SPEED = 22.2222;
    /** A trip whose top speed stays under this (m/s) is a walk, not a drive. */
    static final double WALK_SPEED = 3.0;
    /** Change of speed (m/s per second) that counts as rapid acceleration or a hard brake. */
    static final double HARD_CHANGE = 3.0;

    /** One stay or trip, as indexes into the range's fixes. */
    private static class Segment {
        boolean trip;
        final List<Integer> points = new ArrayList<>();
    }

    private final List<Store.Fix> fixes = new ArrayList<>();
    private final double[] speeds;
    private final List<Segment> segments = new ArrayList<>();

    History(List<Store.Fix> all, long start, long end) {
        for (Store.Fix f : all) {
            if (f.time >= start && f.time <= end) fixes.add(f);
        }
        int n = fixes.size();
        speeds = new double[n];
        for (int i = 1; i < n; i++) {
            speeds[i] = speed(fixes.get(i - 1), fixes.get(i));
        }
        Segment trip = new Segment();
        trip.trip = true;
        Segment lastStay = null;
        int i = 0;
        while (i < n) {
            int j = i;
            while (j + 1 < n && distance(fixes.get(i), fixes.get(j + 1)) <= Store.STAY_RADIUS) j++;
            if (j == i && n > 1) {
                trip.points.add(i++);
                continue;
            }
            Segment stay = new Segment();
            for (int k = i; k <= j; k++) stay.points.add(k);
            if (lastStay != null || !trip.points.isEmpty()) {
                if (lastStay != null) trip.points.add(0, last(lastStay));
                trip.points.add(i);
                addTrip(trip);
                trip = new Segment();
                trip.trip = true;
            }
            segments.add(stay);
            lastStay = stay;
            i = j + 1;
        }
        if (!trip.points.isEmpty() && lastStay != null) trip.points.add(0, last(lastStay));
        addTrip(trip);
    }

    private void addTrip(Segment trip) {
        if (trip.points.size() >= 2) segments.add(trip);
    }

    private static int last(Segment s) {
        return s.points.get(s.points.size() - 1);
    }

    /**
     * TimelineModel entries in time order: TRIP, GEOFENCE (a stay inside one of the circle's
     * places) or RANDOM, each with NearBy and its WayPoints.
     */
    List<Map<String, Object>> timeline(List<Store.Place> places) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int s = 0; s < segments.size(); s++) {
            Segment seg = segments.get(s);
            Store.Fix first = fixes.get(seg.points.get(0));
            Store.Fix lastFix = fixes.get(last(seg));
            Store.Place at = seg.trip ? null : placeAt(places, first);
            Map<String, Object> near = new LinkedHashMap<>();
            String type;
            String title;
            if (seg.trip) {
                type = "TRIP";
                title = String.format(Locale.US, "%.2fkm trip", length(seg) / 1000);
                near.put("Latitude", lastFix.lat);
                near.put("Longitude", lastFix.lon);
                near.put("Type", "");
                near.put("Name", "");
            } else if (at != null) {
                type = "GEOFENCE";
                title = "At " + at.name;
                near.put("Latitude", at.lat);
                near.put("Longitude", at.lon);
                near.put("Type", at.type);
                near.put("Name", at.name);
            } else {
                type = "RANDOM";
                title = "";
                near.put("Latitude", first.lat);
                near.put("Longitude", first.lon);
                near.put("Type", "");
                near.put("Name", "");
            }
            List<Map<String, Object>> points = new ArrayList<>();
            for (int k : seg.points) {
                points.add(wayPoint(k, seg.trip, places));
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Key", type + "-" + first.time);
            m.put("Title", title);
            m.put("StartTime", first.time);
            m.put("EndTime", lastFix.time);
            m.put("From", name(placeAt(places, first)));
            m.put("To", name(placeAt(places, lastFix)));
            m.put("Type", type);
            m.put("Distance", seg.trip ? length(seg) : 0.0);
            m.put("NearBy", near);
            m.put("WayPoints", points);
            list.add(m);
        }
        return list;
    }

    /** A DriveEntity: the JSON keys are its @SerializedName short names. */
    private Map<String, Object> wayPoint(int k, boolean trip, List<Store.Place> places) {
        Store.Fix f = fixes.get(k);
        double change = change(k);
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("Lon", f.lon);
        w.put("Lat", f.lat);
        w.put("Pl", name(placeAt(places, f)));
        w.put("Bat", f.battery);
        w.put("Ac", f.accuracy);
        w.put("Sp", speeds[k]);
        w.put("Os", speeds[k] > HIGH_SPEED ? 1 : 0);
        w.put("Ra", change > HARD_CHANGE ? 1 : 0);
        w.put("Br", change < -HARD_CHANGE ? 1 : 0);
        w.put("Ti", f.time);
        w.put("Ph", trip && f.screen == 1 ? 1 : 0);
        return w;
    }

    /**
     * The SnapshotEntity for the range: drives are trips with a top speed of WALK_SPEED or more,
     * the other trips are walks. Distances in metres, speeds in m/s.
     */
    Map<String, Object> snapshot() {
        int drives = 0, phone = 0, brakes = 0;
        double driveDistance = 0, walkDistance = 0, top = 0, high = 0;
        for (Segment seg : segments) {
            if (!seg.trip) continue;
            double segTop = 0;
            for (int k : seg.points) segTop = Math.max(segTop, speeds[k]);
            if (segTop < WALK_SPEED) {
                walkDistance += length(seg);
                continue;
            }
            drives++;
            driveDistance += length(seg);
            top = Math.max(top, segTop);
            for (int k : seg.points) {
                if (fixes.get(k).screen == 1) phone++;
                if (change(k) < -HARD_CHANGE) brakes++;
                if (speeds[k] > HIGH_SPEED) high = Math.max(high, speeds[k]);
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Processed", System.currentTimeMillis());
        m.put("TotalDrive", drives);
        m.put("TotalDistance", (int) Math.round(driveDistance));
        m.put("TopSpeed", (int) Math.round(top));
        m.put("PhoneUsage", phone);
        m.put("HighSpeed", (int) Math.round(high));
        m.put("HardBreak", brakes);
        m.put("WalkDistance", (int) Math.round(walkDistance));
        return m;
    }

    /** Speed change per second arriving at fix k. */
    private double change(int k) {
        if (k == 0) return 0;
        long dt = fixes.get(k).time - fixes.get(k - 1).time;
        return dt <= 0 ? 0 : (speeds[k] - speeds[k - 1]) * 1000 / dt;
    }

    private double length(Segment seg) {
        double d = 0;
        for (int i = 1; i < seg.points.size(); i++) {
            d += distance(fixes.get(seg.points.get(i - 1)), fixes.get(seg.points.get(i)));
        }
        return d;
    }

    private static Store.Place placeAt(List<Store.Place> places, Store.Fix f) {
        for (Store.Place p : places) {
            if (distance(p.lat, p.lon, f.lat, f.lon) <= p.radius) return p;
        }
        return null;
    }

    private static String name(Store.Place p) {
        return p == null ? "" : p.name;
    }

    /** Metres per second from a to b; 0 when no time passed. */
    static double speed(Store.Fix a, Store.Fix b) {
        long dt = b.time - a.time;
        return dt <= 0 ? 0 : distance(a, b) * 1000 / dt;
    }

    static double distance(Store.Fix a, Store.Fix b) {
        return distance(a.lat, a.lon, b.lat, b.lon);
    }

    /** Great-circle distance in metres (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
