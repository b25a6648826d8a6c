/*
 * Value object for one GPX file. Name, path, size and modification time are fixed at construction.
 * Time, distance and climb are optional stats, added later or supplied by the second constructor,
 * and hasStats records whether they are set. selected is a one-way flag.
 */
package com.obrerio.gpxlogger;

import java.io.File;

public class Track {
    private final String name;
    private final String path;
    private final long length;
    private final long lastModified;
    private Long time;
    private Float distance;
    private Float climb;
    private boolean hasStats;
    private boolean selected;

    /**
     * Leaves time, distance and climb null and hasStats false.
     */
    public Track(String name, String path, long length, long lastModified) {
        this.name = name;
        this.path = path;
        this.length = length;
        this.lastModified = lastModified;
    }

    public Track(String name, String path, long length, long lastModified, long time, float distance, float climb) {
        this.name = name;
        this.path = path;
        this.length = length;
        this.lastModified = lastModified;
        this.time = time;
        this.distance = distance;
        this.climb = climb;
        hasStats = true;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Long getLength() {
        return length;
    }

    public long getLastModified() {
        return lastModified;
    }

    public Long getTime() {
        return time;
    }

    public Float getDistance() {
        return distance;
    }

    public Float getClimb() {
        return climb;
    }

    /**
     * Returns the same field as getTime().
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

    /**
     * No method here clears the flag once it is set.
     */
    public void select() {
        selected = true;
    }

    public boolean isSamePathAs(Track track) {
        return hasPath(track.getPath());
    }

    public boolean hasPath(String path) {
        // Returns false when either path is null; otherwise it is an exact, case-sensitive string
        // match.
        return path != null && this.path != null && this.path.equals(path);
    }

    /**
     * Copies the fields as they are, nulls included, and sets hasStats even when the source had
     * none.
     */
    public void copyStatsFrom(Track source) {
        distance = source.distance;
        climb = source.climb;
        time = source.time;
        hasStats = true;
    }

    /**
     * Stores stats.distance as distance, stats.ascent as climb and stats.startTime as time.
     */
    public void applyStats(GeoUtils.TrackStats stats) {
        distance = stats.distance;
        climb = stats.ascent;
        time = stats.startTime;
        hasStats = true;
    }
}
