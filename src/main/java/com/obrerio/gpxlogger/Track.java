package com.obrerio.gpxlogger;

import java.io.File;

/**
 * A GPX file in the list. Its stats fields stay null until one of the stats constructors or
 * setters runs, and hasStats records that.
 */
public class Track {
    private final String name;
    private final String path;
    private final long length;
    private final long lastModified;
    private Long time;
    private Float averageSpeed;
    private Float maxSpeed;
    private boolean hasStats;
    private boolean selected;

    public Track(String name, String path, long length, long lastModified) {
        this.name = name;
        this.path = path;
        this.length = length;
        this.lastModified = lastModified;
    }

    public Track(String name, String path, long length, long lastModified, long time, float speedAvg, float speedMax) {
        this.name = name;
        this.path = path;
        this.length = length;
        this.lastModified = lastModified;
        this.time = time;
        averageSpeed = speedAvg;
        maxSpeed = speedMax;
        hasStats = true;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /**
     * Boxes the primitive length; it is never null.
     */
    public Long getLength() {
        return length;
    }

    public long getLastModified() {
        return lastModified;
    }

    public Long getTime() {
        return time;
    }

    public Float getAverageSpeed() {
        return averageSpeed;
    }

    public Float getMaxSpeed() {
        return maxSpeed;
    }

    /**
     * Returns the same value as getTime().
     */
    public Long getStatsTime() {
        return time;
    }

    public boolean hasStats() {
        return hasStats;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean fileExists() {
        File file = new File(path);
        return file.exists();
    }

    public void select() {
        selected = true;
    }

    public boolean isSamePathAs(Track track) {
        return hasPath(track.getPath());
    }

    public boolean hasPath(String path) {
        // Two null paths never match.
        return path != null && this.path != null && this.path.equals(path);
    }

    public void copyStatsFrom(Track source) {
        averageSpeed = source.averageSpeed;
        maxSpeed = source.maxSpeed;
        time = source.time;
        hasStats = true;
    }

    /**
     * Stores stats.distance as average speed, stats.ascent as max speed and stats.startTime as
     * time.
     */
    public void applyFix(GeoUtils.TrackStats stats) {
        averageSpeed = stats.distance;
        maxSpeed = stats.ascent;
        time = stats.startTime;
        hasStats = true;
    }
}
