/*
 * Stand-in for the app's REST server (the backend behind network/RestApi): the in-memory state of
 * accounts, circles, places, posted locations, alerts, emergency contacts and orders, with the
 * rules the server applies to them. BackendServer shapes it into the JSON the app reads.
 */
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Everything the stand-in backend knows, kept in memory for the life of one server. BackendServer
 * calls it while holding the store's lock; tests read it through the same public fields and
 * getters.
 */
public class Store {

    static final long MINUTE = 60000L;
    static final long DAY = 86400000L;
    /** Access tokens live 30 days; the app's RefreshService asks for more when 7 or fewer remain. */
    static final long TOKEN_LIFE = 30 * DAY;
    /** A new circle starts on the free plan 0, which Restriction.CheckExpiry blocks once expired. */
    static final long FREE_PLAN_LIFE = 365 * DAY;
    static final long OTP_LIFE = 15 * MINUTE;
    /** Battery percentage at or under which a member with the battery alert on raises code 3. */
    static final int LOW_BATTERY = 15;
    /** Fixes closer than this to the previous position count as staying at the same place. */
    static final double STAY_RADIUS = 100;

    /** One account, with its token and the status its latest fix or check-in left. */
    public static class User {
        public int id;
        public String code = "", mobile = "", email = "", password = "";
        public String firstName = "", lastName = "", avatar = "";
        public int premium;
        public String accessToken = "", pushToken = "";
        public long expiry;
        public boolean locationDisabled;
        public double lon, lat, speed;
        public int level;
        public long eventTime, sinceTime;
        public String address = "";
        public final List<Fix> fixes = new ArrayList<>();
    }

    /** One posted location (geo/Process), kept in time order in its user's history. */
    public static class Fix {
        public double lon, lat, accuracy;
        public int battery, screen;
        public long time;
    }

    /** A circle, its plan (type 0 = free until expiry), its members and its places. */
    public static class Circle {
        public int id;
        public String code = "", guid = "", title = "";
        public int planType, billing, orderId, payerId;
        public String planCode = "";
        public boolean grace;
        public long expiry;
        /** Speed limit for the members' speed alerts, in unitType's unit: 1 = km/h, 0 = mph. */
        public int speedLimit = 80, unitType = 1;
        public final List<Member> members = new ArrayList<>();
        public final List<Place> places = new ArrayList<>();
    }

    /** A user's membership of one circle, with the per-member settings the app switches. */
    public static class Member {
        public int id, userId, circleId;
        public boolean owner, paused, batteryAlert, speedAlert;
    }

    /** A named spot of a circle, with its radius in metres and per-member arrive/leave switches. */
    public static class Place {
        public int id, circleId, ownerId;
        public String type = "", name = "";
        public double lon, lat, radius;
        /** Member id -> {arrive alert, leave alert}; absent means both off. */
        public final Map<Integer, boolean[]> fence = new HashMap<>();
        /** User id -> whether their latest fix was inside; absent until a first fix is seen. */
        public final Map<Integer, Boolean> inside = new HashMap<>();
    }

    /** An event the circle's members are told about (AlertAdapter codes 1-6). */
    public static class Alert {
        public int id, userId, circleId, code, battery;
        public double speed;
        public String placeName = "";
        public long time, eventTime;
    }

    /** An emergency contact of a user, accepted once the invite (its guid) is opened. */
    public static class Contact {
        public int id, userId;
        public String firstName = "", lastName = "", email = "", code = "", phone = "", guid = "";
        public boolean accepted;
    }

    /** A purchase that set a circle's plan; its order code makes a re-sent order harmless. */
    public static class Order {
        public String orderCode = "", sku = "", purchaseToken = "", planCode = "";
        public int userId, circleId, planType, billing;
        public long purchaseTime;
    }

    /** A support question sent from the app. */
    public static class Enquiry {
        public int userId, os;
        public String question = "", version = "", device = "", brand = "";
    }

    public final List<User> users = new ArrayList<>();
    public final List<Circle> circles = new ArrayList<>();
    public final List<Alert> alerts = new ArrayList<>();
    public final List<Contact> contacts = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Enquiry> enquiries = new ArrayList<>();
    /** Email (lower case) -> {code, expiry millis}. */
    private final Map<String, String[]> otps = new HashMap<>();
    /** User ids whose fresh location was asked for with status/OnDemand (no push server here). */
    public final List<Integer> demands = new ArrayList<>();
    public final Map<String, byte[]> pictures = new HashMap<>();

    private final Random random = new Random();
    private int nextId = 1;
    private long lastAlertTime;

    int nextId() {
        return nextId++;
    }

    // ---- accounts and tokens

    public User userByEmail(String email) {
        for (User u : users) {
            if (!email.isEmpty() && u.email.equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    /** Phone numbers are compared by their digits, so "+1" and "1" are the same dial code. */
    public User userByPhone(String code, String mobile) {
        String number = digits(code) + digits(mobile);
        for (User u : users) {
            if (!digits(mobile).isEmpty() && number.equals(digits(u.code) + digits(u.mobile))) return u;
        }
        return null;
    }

    /** The user whose unexpired access token this is, or null. */
    public User userByToken(String token) {
        User u = userByAnyToken(token);
        return u != null && u.expiry > System.currentTimeMillis() ? u : null;
    }

    /** Also finds an expired token, which auth/Refresh still renews. */
    User userByAnyToken(String token) {
        for (User u : users) {
            if (!u.accessToken.isEmpty() && u.accessToken.equals(token)) return u;
        }
        return null;
    }

    User addUser(String code, String mobile, String email, String password, String firstName,
                 String lastName, String avatar) {
        User u = new User();
        u.id = nextId();
        u.code = code;
        u.mobile = mobile;
        u.email = email.trim();
        u.password = password;
        u.firstName = firstName;
        u.lastName = lastName;
        u.avatar = avatar;
        users.add(u);
        issueToken(u);
        return u;
    }

    /**
     * Keeps the user's token while it is valid, so other sessions stay signed in, and starts a new
     * 30-day period either way.
     */
    void issueToken(User u) {
        long now = System.currentTimeMillis();
        if (u.accessToken.isEmpty() || u.expiry <= now) {
            u.accessToken = UUID.randomUUID().toString().replace("-", "");
        }
        u.expiry = now + TOKEN_LIFE;
    }

    /** Leaves every circle, then forgets the user's contacts and the account itself. */
    void deleteUser(User u) {
        for (Circle c : circlesOf(u)) {
            leave(c, u.id);
        }
        for (int i = contacts.size() - 1; i >= 0; i--) {
            if (contacts.get(i).userId == u.id) contacts.remove(i);
        }
        users.remove(u);
    }

    User user(int id) {
        for (User u : users) {
            if (u.id == id) return u;
        }
        return null;
    }

    // ---- password reset codes

    /** Makes a 6-digit code for the email; there is no mail here, so it is printed instead. */
    String requestOtp(String email) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        otps.put(email.trim().toLowerCase(Locale.US),
                new String[]{code, String.valueOf(System.currentTimeMillis() + OTP_LIFE)});
        System.out.println("BackendServer: password reset code for " + email + " is " + code);
        return code;
    }

    /** The last reset code sent to this email, or null. */
    public String otp(String email) {
        String[] otp = otps.get(email.trim().toLowerCase(Locale.US));
        return otp == null ? null : otp[0];
    }

    /**
     * Null when the code is right and still fresh (it is then used up); otherwise the exact
     * message PasswordResetOTP checks for.
     */
    String useOtp(String email, String code) {
        String key = email.trim().toLowerCase(Locale.US);
        String[] otp = otps.get(key);
        if (otp == null || !otp[0].equals(code.trim())) return "Invalid OTP!";
        if (Long.parseLong(otp[1]) < System.currentTimeMillis()) return "OTP Expired!";
        otps.remove(key);
        return null;
    }

    // ---- circles

    public Circle circleByCode(String code) {
        String wanted = code.replace("-", "").trim().toUpperCase(Locale.US);
        for (Circle c : circles) {
            if (c.code.equals(wanted)) return c;
        }
        return null;
    }

    Circle circle(int id) {
        for (Circle c : circles) {
            if (c.id == id) return c;
        }
        return null;
    }

    Circle circleByGuid(String guid) {
        for (Circle c : circles) {
            if (c.guid.equals(guid)) return c;
        }
        return null;
    }

    public Member member(Circle c, int userId) {
        for (Member m : c.members) {
            if (m.userId == userId) return m;
        }
        return null;
    }

    List<Circle> circlesOf(User u) {
        List<Circle> list = new ArrayList<>();
        for (Circle c : circles) {
            if (member(c, u.id) != null) list.add(c);
        }
        return list;
    }

    /** A new circle on the free plan, with a fresh 6-letter code and the creator as owner. */
    Circle addCircle(User owner, String title) {
        Circle c = new Circle();
        c.id = nextId();
        do {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                code.append((char) ('A' + random.nextInt(26)));
            }
            c.code = code.toString();
        } while (circleByCode(c.code) != null);
        c.guid = UUID.randomUUID().toString();
        c.title = title;
        c.expiry = System.currentTimeMillis() + FREE_PLAN_LIFE;
        circles.add(c);
        join(c, owner).owner = true;
        return c;
    }

    Member join(Circle c, User u) {
        Member m = new Member();
        m.id = nextId();
        m.userId = u.id;
        m.circleId = c.id;
        c.members.add(m);
        return m;
    }

    /**
     * Removes the membership. An owner leaving hands the circle to the longest-standing member;
     * the last one leaving deletes it.
     */
    void leave(Circle c, int userId) {
        Member m = member(c, userId);
        if (m == null) return;
        c.members.remove(m);
        for (Place p : c.places) {
            p.fence.remove(m.id);
        }
        if (c.members.isEmpty()) {
            circles.remove(c);
        } else if (m.owner) {
            c.members.get(0).owner = true;
        }
    }

    Place place(int id) {
        for (Circle c : circles) {
            for (Place p : c.places) {
                if (p.id == id) return p;
            }
        }
        return null;
    }

    /** Sets the circle's paid plan; a repeated order code (a re-sent order) changes nothing. */
    void applyOrder(User u, Circle c, String orderCode, String sku, String purchaseToken, int planType,
                    String planCode, int billing, long purchaseTime) {
        for (Order o : orders) {
            if (o.orderCode.equals(orderCode)) return;
        }
        Order o = new Order();
        o.orderCode = orderCode;
        o.sku = sku;
        o.purchaseToken = purchaseToken;
        o.userId = u.id;
        o.circleId = c.id;
        o.planType = planType;
        o.planCode = planCode;
        o.billing = billing;
        o.purchaseTime = purchaseTime;
        orders.add(o);
        long start = purchaseTime > 0 ? purchaseTime : System.currentTimeMillis();
        // Billing 1 is monthly and 2 yearly (payment/BillingManager).
        c.expiry = start + (billing == 2 ? 365 : 30) * DAY;
        c.planType = planType;
        c.planCode = planCode;
        c.billing = billing;
        c.orderId = nextId();
        c.payerId = u.id;
        c.grace = false;
        u.premium = 1;
    }

    // ---- locations and alerts

    /**
     * Adds posted fixes to the user's history. A fix newer than the user's status also moves the
     * status and raises the alerts that the user's circles have switched on.
     */
    void locate(User u, List<Fix> posted) {
        for (Fix f : posted) {
            int pos = u.fixes.size();
            while (pos > 0 && u.fixes.get(pos - 1).time > f.time) pos--;
            Fix prev = pos > 0 ? u.fixes.get(pos - 1) : null;
            u.fixes.add(pos, f);
            // A fix queued offline and sent late only fills in the history.
            if (f.time < u.eventTime) continue;

            double speed = prev == null ? 0 : History.speed(prev, f);
            boolean first = u.eventTime == 0;
            int oldLevel = first ? 100 : u.level;
            double oldSpeed = u.speed;
            moveStatus(u, f.lon, f.lat, f.time);
            u.level = f.battery;
            u.speed = speed;

            for (Circle c : circlesOf(u)) {
                Member m = member(c, u.id);
                // A member who paused sharing in this circle raises no alerts there.
                boolean alert = !m.paused;
                if (alert && m.batteryAlert && f.battery <= LOW_BATTERY && oldLevel > LOW_BATTERY) {
                    raise(c, u, 3, "", f.time);
                }
                double limit = speedLimit(c);
                if (alert && m.speedAlert && speed > limit && oldSpeed <= limit) {
                    raise(c, u, 4, "", f.time);
                }
                for (Place p : c.places) {
                    boolean in = History.distance(p.lat, p.lon, f.lat, f.lon) <= p.radius;
                    Boolean was = p.inside.put(u.id, in);
                    boolean[] flags = p.fence.get(m.id);
                    if (!alert || was == null || was == in || flags == null) continue;
                    if (in && flags[0]) raise(c, u, 5, p.name, f.time);
                    if (!in && flags[1]) raise(c, u, 6, p.name, f.time);
                }
            }
        }
    }

    /** The circle's speed limit in m/s. */
    static double speedLimit(Circle c) {
        return c.unitType > 0 ? c.speedLimit / 3.6 : c.speedLimit * 0.44704;
    }

    /** Moves the user's status; "since" restarts only when the user has really moved. */
    void moveStatus(User u, double lon, double lat, long time) {
        if (u.eventTime == 0 || History.distance(u.lat, u.lon, lat, lon) > STAY_RADIUS) {
            u.sinceTime = time;
            u.address = "";
        }
        u.lon = lon;
        u.lat = lat;
        u.eventTime = time;
    }

    /**
     * Records an alert for the circle. Time is the server's clock, kept strictly increasing
     * because the app asks for alerts newer than the last one it holds.
     */
    Alert raise(Circle c, User u, int code, String placeName, long eventTime) {
        Alert a = new Alert();
        a.id = nextId();
        a.userId = u.id;
        a.circleId = c.id;
        a.code = code;
        a.battery = u.level;
        a.speed = u.speed;
        a.placeName = placeName;
        lastAlertTime = Math.max(System.currentTimeMillis(), lastAlertTime + 1);
        a.time = lastAlertTime;
        a.eventTime = eventTime;
        alerts.add(a);
        return a;
    }

    // ---- emergency contacts

    Contact addContact(User u, String firstName, String lastName, String email, String code, String phone) {
        Contact c = new Contact();
        c.id = nextId();
        c.userId = u.id;
        c.firstName = firstName;
        c.lastName = lastName;
        c.email = email;
        c.code = code;
        c.phone = phone;
        c.guid = UUID.randomUUID().toString();
        contacts.add(c);
        return c;
    }

    /**
     * The contact opens the invite (its guid) outside the app; a run calls this in its place.
     * False when no contact has that guid.
     */
    public boolean acceptContact(String guid) {
        for (Contact c : contacts) {
            if (c.guid.equals(guid)) {
                c.accepted = true;
                return true;
            }
        }
        return false;
    }

    Contact contact(User u, int id) {
        for (Contact c : contacts) {
            if (c.id == id && c.userId == u.id) return c;
        }
        return null;
    }

    static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }
}
