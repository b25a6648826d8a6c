/*
 * Static helpers that turn Android locations into map coordinates and sum distance and climb over
 * a track split into segments. computeStats walks every point in order and feeds each consecutive
 * pair to the two pairwise helpers.
 */
package com.obrerio.gpxlogger;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

class GeoUtils {
    static class TrackStats {
        float distance;
        float ascent;
        Long startTime;
    }

    static LatLng toLatLng(Location location) {
        return new LatLng(location.getLatitude(),
                location.getLongitude());
    }

    static float distanceBetween(Location prev, Location trkPt) {
        if (prev == null || trkPt == null) {
            return 0.0f;
        } else {
            return prev.distanceTo(trkPt);
        }
    }

    static float ascentBetween(Location prev, Location trkPt) {
        if (prev == null || trkPt == null) {
            return 0.0f;
        } else {
            // Only climbs count: prev at 100 m and trkPt at 120 m give 20, while 120 then 110
            // gives 0.
            double gain = trkPt.getAltitude() - prev.getAltitude();
            return (float) (gain < 0.0 ? 0.0 : gain);
        }
    }

    static TrackStats computeStats(List<List<Location>> segments) {
        TrackStats stats = new TrackStats();

        if (segments.isEmpty()) {
            return stats;
        }
        stats.startTime = segments.get(0).get(0).getTime();

        // prev is not reset between segments, so the step from one segment's last point to the
        // next segment's first point is added too. The very first point pairs with null and adds
        // 0.
        Location prev = null;

        for (List<Location> segment : segments) {
            for (Location trkPt : segment) {
                stats.distance += GeoUtils.distanceBetween(prev, trkPt);
                stats.ascent += GeoUtils.ascentBetween(prev, trkPt);

                prev = trkPt;
            }
        }

        return stats;
    }
}
