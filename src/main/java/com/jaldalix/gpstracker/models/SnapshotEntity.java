/*
 * Plain mutable holder of seven int totals plus a long Processed value. It has no Parcel support
 * and no toString. Values go in through the full constructor or the setters and come out through
 * the getters, with no checks or derived values.
 */
package com.jaldalix.gpstracker.models;

public class SnapshotEntity {
    private long Processed;
    private int TotalDrive;
    private int TotalDistance;
    private int TopSpeed;
    private int PhoneUsage;
    private int HighSpeed;
    private int HardBreak;
    private int WalkDistance;

    /**
     * Leaves every total at 0 and Processed at 0.
     */
    public SnapshotEntity() { }
    /**
     * Processed is declared first among the fields but is the last constructor argument, so
     * positional callers must put it at the end; an int passed there widens to long without
     * complaint.
     */
    public SnapshotEntity(final int totalDrive, final int totalDistance, final int topSpeed, final int phoneUsage, final int highSpeed, final int hardBreak, final int walkDistance, final long processed) {
        this.TotalDrive = totalDrive;
        this.TotalDistance = totalDistance;
        this.TopSpeed = topSpeed;
        this.PhoneUsage = phoneUsage;
        this.HighSpeed = highSpeed;
        this.HardBreak = hardBreak;
        this.WalkDistance = walkDistance;
        this.Processed = processed;
    }
    public void setTotalDrive(final int totalDrive) { this.TotalDrive = totalDrive; }
    public int getTotalDrive() { return this.TotalDrive; }
    public void setTotalDistance(final int totalDistance) { this.TotalDistance = totalDistance; }
    public int getTotalDistance() {
        return this.TotalDistance;
    }
    public void setTopSpeed(final int topSpeed) { this.TopSpeed = topSpeed; }
    public int getTopSpeed() {
        return this.TopSpeed;
    }
    public void setPhoneUsage(final int phoneUsage) { this.PhoneUsage = phoneUsage; }
    public int getPhoneUsage() {
        return this.PhoneUsage;
    }
    public void setHighSpeed(final int highSpeed) { this.HighSpeed = highSpeed; }
    public int getHighSpeed() {
        return this.HighSpeed;
    }
    public void setHardBreak(final int hardBreak) { this.HardBreak = hardBreak; }
    public int getHardBreak() {
        return this.HardBreak;
    }
    public void setWalkDistance(final int walkDistance) { this.WalkDistance = walkDistance; }
    public int getWalkDistance() {
        return this.WalkDistance;
    }
    public void setProcessed(final long processed) { this.Processed = processed; }
    public long getProcessed() { return this.Processed; }
}
