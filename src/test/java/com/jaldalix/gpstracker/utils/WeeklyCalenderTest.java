package com.jaldalix.gpstracker.utils;

import com.jaldalix.gpstracker.models.DayEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The four snapshot weeks: this week first, each a whole week from the first weekday's midnight,
 * back to back, labelled by their first and last day.
 */
@RunWith(RobolectricTestRunner.class)
public class WeeklyCalenderTest {

    @Test
    public void fourWholeWeeksBackToBackFromThisOne() {
        long now = System.currentTimeMillis();
        List<DayEntity> weeks = DateTimeUtils.getWeeklyCalender();
        assertEquals(4, weeks.size());
        assertTrue(weeks.get(0).getStartTime() <= now && now <= weeks.get(0).getEndTime());
        SimpleDateFormat label = new SimpleDateFormat("MMM dd", Locale.getDefault());
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < weeks.size(); i++) {
            DayEntity week = weeks.get(i);
            day.setTimeInMillis(week.getStartTime());
            assertEquals(day.getFirstDayOfWeek(), day.get(Calendar.DAY_OF_WEEK));
            assertEquals(0, day.get(Calendar.HOUR_OF_DAY) + day.get(Calendar.MINUTE) + day.get(Calendar.SECOND));
            assertEquals(label.format(day.getTime()), week.getStartDay());
            day.add(Calendar.DAY_OF_MONTH, 7);
            assertEquals(day.getTimeInMillis() - 1, week.getEndTime());
            day.setTimeInMillis(week.getEndTime());
            assertEquals(label.format(day.getTime()), week.getEndDay());
            if (i > 0) {
                assertEquals(weeks.get(i - 1).getStartTime() - 1, week.getEndTime());
            }
        }
    }
}
