package com.obrerio.gpxlogger;

import android.location.Location;
import com.obrerio.gpxlogger.GpsCallback;
import com.obrerio.gpxlogger.LatLngPoint;
import com.obrerio.gpxlogger.SatelliteInfo;
import com.obrerio.gpxlogger.Waypoint;

/**
 * The screens' link to ServiceGps: recording control, the current fix, the track and the
 * satellites.
 */
interface GpsLink {
    void start(String saveDirectory, int timeFormat, boolean logExtras, int accuracy);
    void setPaused(boolean paused);
    void stop();
    void shutdown();
    boolean isStarted();
    boolean isPaused();
    void addCallback(GpsCallback callback);
    void removeCallback(GpsCallback callback);
    boolean isGpsEnabled();
    Location getLocation();
    LatLngPoint[] getTrackPoints();
    float getDistance();
    List<SatelliteInfo> getSatellites();
    long getUpdateInterval();
    long getPointCount();
    void addWaypoint(in Waypoint waypoint);
    Waypoint[] getWaypoints();
    String getFileName();
    String getFilePath();
    long getFileSize();
}
