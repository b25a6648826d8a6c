/*
 * Checks, under Robolectric, the small rules that the screens and the recording service rest on.
 * These are how AppSettings reads accuracy indexes and older preference keys, and how AppUtils
 * formats distances and speeds in both unit systems. They also cover how GeoUtils sums distance
 * and climb, what GpxParser keeps or rejects, and what ServiceGps writes for one fix.
 */
package com.obrerio.gpxlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.Manifest;
import android.content.Context;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules that the jobs rest on: settings, units, track stats, GPX reading and writing. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = AppHost.app();

    @Test
    public void accuracyIndexZeroOrOutOfRangeAcceptsEveryFix() {
        // Index 0 and an index past the end both come back as Float.MAX_VALUE, so no fix is
        // refused for accuracy; only an index inside the range maps to a limit, here 10.
        assertEquals(Float.MAX_VALUE, AppSettings.accuracyFromIndex(context, 0), 0);
        assertEquals(10f, AppSettings.accuracyFromIndex(context, 2), 0);
        assertEquals(Float.MAX_VALUE, AppSettings.accuracyFromIndex(context, 6), 0);
    }

    @Test
    public void olderSettingsAreReadInTheirNewForm() {
        // commit writes at once, so the AppSettings made next sees the old keys: a boolean
        // gpxTimezone of true becomes timezone 2, and a long minTime of 5 becomes the float 5.
        context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putBoolean("gpxTimezone", true).putLong("minTime", 5).commit();
        AppSettings settings = new AppSettings(context);
        assertEquals(2, settings.timezone);
        assertEquals(5f, settings.minTime, 0);
    }

    @Test
    public void distancesAndSpeedsSwitchUnits() {
        // Metres stay metres below 1000 m. Worked through: 1000 m is 3280.8 ft, 2000 m is 1.24 mi
        // shown as 1.2, and 10 m/s is 36.0 km/h or 22.4 mph.
        assertEquals("999.9 m", AppUtils.formatDistance(999.9f, 0));
        assertEquals("1.5 km", AppUtils.formatDistance(1500f, 0));
        assertEquals("3280.8 ft", AppUtils.formatDistance(1000f, 1));
        assertEquals("1.2 mi", AppUtils.formatDistance(2000f, 1));
        assertEquals("36.0 km/h", AppUtils.formatSpeed(10, 0));
        assertEquals("22.4 mph", AppUtils.formatSpeed(10, 1));
        assertEquals("gpx", AppUtils.getFileExtension("a.b.gpx"));
    }

    private static Location point(double lat, double altitude) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setAltitude(altitude);
        return location;
    }

    @Test
    public void statsCountOnlyClimbsAndRunAcrossSegments() {
        // Altitudes go 100, 90, then 95 in the next segment. The 10 m drop is not counted, but the
        // 5 m rise across the segment break is. All points lie on longitude 0, so the summed
        // distance equals the straight run from first to last, within 1 m.
        List<Location> first = Arrays.asList(point(47, 100), point(47.001, 90));
        List<Location> second = Collections.singletonList(point(47.002, 95));
        GeoUtils.TrackStats stats = GeoUtils.computeStats(Arrays.asList(first, second));
        assertEquals(5f, stats.ascent, 1e-3);
        assertEquals(first.get(0).distanceTo(second.get(0)), stats.distance, 1);
    }

    @Test
    public void theParserSkipsOtherElementsAndRefusesOtherTimes() throws Exception {
        // The empty trkseg yields no segment, and metadata and sat are passed over, so one segment
        // with the single point remains.
        File file = MapTest.write(new File(context.getCacheDir(), "t.gpx"), "<gpx><metadata><name>x</name></metadata>"
                + "<trk><trkseg></trkseg><trkseg><trkpt lat=\"1\" lon=\"2\"><sat>5</sat></trkpt></trkseg></trk></gpx>");
        List<List<Location>> segments = new GpxParser().parse(file).getSegments();
        assertEquals(1, segments.size());
        assertEquals(2, segments.get(0).get(0).getLongitude(), 0);

        // A time with fractional seconds (.5) must make parse throw GpxFormatException.
        MapTest.write(file, "<gpx><trk><trkseg><trkpt lat=\"1\" lon=\"2\"><time>2024-01-01T10:00:00.5Z</time>"
                + "</trkpt></trkseg></trk></gpx>");
        try {
            new GpxParser().parse(file);
            fail();
        } catch (GpxParser.GpxFormatException expected) {
        }
    }

    @Test
    public void theServiceWritesLocalTimesWithOffsetAndSpeeds() throws Exception {
        AppHost.grant(Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceGps service = AppHost.createService();
        File directory = new File(context.getCacheDir(), "tracks");
        GpsLink link = GpsLink.Stub.asInterface(service.onBind(null));
        link.start(directory.getPath(), 2, true, 0);
        service.onStartCommand(new android.content.Intent(), 0, 1);
        Location fix = new Location("gps");
        fix.setSpeed(3.5f);
        fix.setTime(1700000000000L);
        // This fix's time has no milliseconds, so the regex below expects .000 followed by a
        // numeric offset instead of Z; the speed of 3.5 is written with six decimals.
        service.onLocationChanged(fix);
        link.stop();
        String gpx = new String(Files.readAllBytes(directory.listFiles()[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(gpx.contains("<speed>3.500000</speed>"));
        assertTrue(gpx, gpx.matches("(?s).*<time>\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.000[+-]\\d{4}</time>.*"));
    }
}
