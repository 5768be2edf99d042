package com.jaldalix.gpstracker.models;

/**
 * One week of the snapshot calendar: its first and last day as labels, and its start and end as
 * epoch milliseconds for the snapshot request.
 */
public class DayEntity {
    private String StartDay;
    private String EndDay;
    private long StartTime;
    private long EndTime;

    /**
     * Nothing checks that startTime is not after endTime; the caller keeps them in order.
     */
    public DayEntity(String startDay, String endDay, long startTime, long endTime) {
        this.StartDay = startDay;
        this.EndDay = endDay;
        this.StartTime = startTime;
        this.EndTime = endTime;
    }

    public String getStartDay() {
        return StartDay;
    }

    public String getEndDay() {
        return EndDay;
    }

    public long getStartTime() {
        return StartTime;
    }

    public long getEndTime() {
        return EndTime;
    }
}
