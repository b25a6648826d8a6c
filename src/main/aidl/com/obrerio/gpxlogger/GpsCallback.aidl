package com.obrerio.gpxlogger;

import android.location.Location;

/**
 * Events that ServiceGps sends to its bound screens.
 */
interface GpsCallback {
    void onSatellitesChanged();
    void onGpsStopped();
    void onLocationChanged(in Location location);
}
