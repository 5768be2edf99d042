package com.jaldalix.gpstracker.utils;

import android.text.format.DateUtils;

import com.jaldalix.gpstracker.models.DayEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time helpers for the app's times, which are epoch milliseconds. They give the elapsed
 * time for the status and plan checks and the display texts of the status cards, timeline,
 * history replay, snapshot weeks and plan expiry. Texts use the device's zone and locale.
 */
public class DateTimeUtils {

    /**
     * How many weeks the snapshot screen can page through; Snapshot sets totalPages to the same
     * number.
     */
    private static final int SNAPSHOT_WEEKS = 4;

    /**
     * The form of the status TimeStamp string from status/GetMembers. The server keeps its times
     * in UTC (see getLocalDateFromUTC), so the string is read as UTC.
     */
    private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Milliseconds from t until now: positive once t has passed. Restriction and the drawer badge
     * count a plan as lapsed when this is positive for its expiry, and the status cards use it as
     * the age of the last fix.
     */
    public static long getTimeDifference(long t) {
        return System.currentTimeMillis() - t;
    }

    /**
     * Whole minutes from sinceTime (when the member arrived where they are) to eventTime (their
     * last fix). The status cards show the since-time once this is over 60.
     */
    public static long getSinceEventDifference(long eventTime, long sinceTime) {
        // Integer division truncates toward zero: 119,999 ms gives 1 minute, and a sinceTime after
        // eventTime gives a negative value.
        return (eventTime - sinceTime) / DateUtils.MINUTE_IN_MILLIS;
    }

    /**
     * When a member's last fix was taken: only the time for today, otherwise date and time.
     */
    public static String getEventTime(long eventTime) {
        // isToday compares calendar days in the device's zone, not the last 24 hours.
        if (DateUtils.isToday(eventTime)) {
            return format(eventTime, "h:mm a");
        }
        return format(eventTime, "MMM dd, h:mm a");
    }

    /**
     * Since when a member has been at the same place, worded to stand alone on the status card.
     */
    public static String getSinceTime(long sinceTime) {
        return "Since " + getEventTime(sinceTime);
    }

    /**
     * Date and time, always with the date: it is used for alerts and "disconnected since", which
     * are usually older than today.
     */
    public static String getTime(long time) {
        return format(time, "MMM dd, h:mm a");
    }

    /**
     * Turns the server's TimeStamp string into the same display form as getEventTime. A string in
     * another form is kept as it came, so the card still shows something.
     */
    public static String getStatusTime(String timeStamp) {
        // Locale.US keeps the digits and the literal 'T' readable whatever the device locale.
        // parse(String) stops where the pattern ends, so trailing fractional seconds or a zone
        // suffix are ignored.
        SimpleDateFormat parser = new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.US);
        parser.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return getEventTime(parser.parse(timeStamp).getTime());
        } catch (ParseException e) {
            return timeStamp;
        }
    }

    /**
     * The time in the caller's own pattern, for the drive waypoints.
     */
    public static String getDate(long time, String pattern) {
        return format(time, pattern);
    }

    /**
     * Start label of a replayed trip, with its date.
     */
    public static String getFromTime(long startTime) {
        return format(startTime, "MMM dd, h:mm a");
    }

    /**
     * End label of a replayed trip. The start is passed so that the date is left out when the trip
     * ends on the day it began.
     */
    public static String getToTime(long endTime, long startTime) {
        if (isSameDay(endTime, startTime)) {
            return format(endTime, "h:mm a");
        }
        return format(endTime, "MMM dd, h:mm a");
    }

    /**
     * The time span of a timeline entry, e.g. "9:05 AM - 9:40 AM".
     */
    public static String getTimelineTimeTitle(long startTime, long endTime) {
        // No date in either part, so a span across midnight shows only the two times.
        return format(startTime, "h:mm a") + " - " + format(endTime, "h:mm a");
    }

    /**
     * A short date, used for timeline entries and the plan badge's expiry.
     */
    public static String getTimelineDateTitle(long time) {
        return format(time, "MMM dd, yyyy");
    }

    /**
     * The full expiry date for the "valid till" line of the plan screen.
     */
    public static String getExpiryDateTitle(long expiry) {
        return format(expiry, "MMMM dd, yyyy");
    }

    /**
     * True while the expiry still lies ahead, so the free plan's badge can say until when it runs.
     */
    public static boolean planExpiry(long expiry) {
        // Exactly now already counts as expired, since a difference of 0 is not below 0.
        return getTimeDifference(expiry) < 0;
    }

    /**
     * The snapshot weeks, newest first: index 0 is the current week and each next index the week
     * before. A week runs from the start of the locale's first weekday to the last millisecond
     * before the next week.
     */
    public static List<DayEntity> getWeeklyCalender() {
        Calendar start = Calendar.getInstance();
        // HOUR_OF_DAY rather than HOUR, so the start is midnight whether it is currently morning
        // or afternoon.
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // Stepping back day by day avoids Calendar's partly-updated fields when setting
        // DAY_OF_WEEK directly.
        while (start.get(Calendar.DAY_OF_WEEK) != start.getFirstDayOfWeek()) {
            start.add(Calendar.DAY_OF_MONTH, -1);
        }

        List<DayEntity> weeks = new ArrayList<>();
        for (int i = 0; i < SNAPSHOT_WEEKS; i++) {
            Calendar end = (Calendar) start.clone();
            // Adds seven calendar days, not seven times 24 hours, so a week with a daylight saving
            // change still ends at midnight.
            end.add(Calendar.DAY_OF_MONTH, 7);
            // Minus 1 makes the end the week's last millisecond, so neighbouring weeks never share
            // an instant.
            long endTime = end.getTimeInMillis() - 1;
            weeks.add(new DayEntity(format(start.getTimeInMillis(), "MMM dd"), format(endTime, "MMM dd"),
                    start.getTimeInMillis(), endTime));
            // Moves to the previous week's start for the next index.
            start.add(Calendar.DAY_OF_MONTH, -7);
        }
        return weeks;
    }

    /**
     * When the server last processed a snapshot. The value is an instant in UTC milliseconds, so
     * formatting it in the device zone gives the local date and time.
     */
    public static String getLocalDateFromUTC(long processed) {
        return format(processed, "MMM dd, yyyy h:mm a");
    }

    private static String format(long time, String pattern) {
        // A new formatter on every call, because a shared SimpleDateFormat must not be used from
        // more than one thread.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    private static boolean isSameDay(long first, long second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        // Both calendars use the device's zone, so "same day" means the same local date.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
