package com.obrerio.compass;

/**
 * The compass's resource ids, pointing at the app's resources.
 */
public final class R {
    public static final class Layout {
        public static final int vc_compass = com.obrerio.gpxlogger.R.layout.vc_compass;
    }

    public static final class Id {
        public static final int vc_compass = com.obrerio.gpxlogger.R.id.vc_compass;
        public static final int vc_toggleTrack = com.obrerio.gpxlogger.R.id.vc_toggleTrack;
        public static final int vc_toggleScale = com.obrerio.gpxlogger.R.id.vc_toggleScale;
    }

    public static final class StringRes {
        public static final int vc_distance = com.obrerio.gpxlogger.R.string.vc_distance;
        public static final int vc_waiting_for_location =
                com.obrerio.gpxlogger.R.string.vc_waiting_for_location;
    }
}
