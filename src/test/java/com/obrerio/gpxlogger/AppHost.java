package com.obrerio.gpxlogger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The host's part, which Robolectric leaves out: it creates ServiceGps for startService and
 * bindService, and plays the device's GPS and the user's permission answers.
 */
final class AppHost {
    private static int startId;

    private AppHost() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /** Creates the service as Android does on the first startService, and hands bindService its binder. */
    static ServiceGps createService() {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceGps service = Robolectric.buildService(ServiceGps.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), ServiceGps.class), service.onBind(null));
        // As on a device, unbinding does not report the service as disconnected.
        shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
        return service;
    }

    /** Hands each intent that the app started to the service's onStartCommand, then runs what was posted. */
    static void deliverStarts(ServiceGps service) {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, ++startId);
        }
        ShadowLooper.idleMainLooper();
    }

    static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A GPS fix two seconds after the last one, past the service's minimum time. */
    static Location fix(double lat, double lon, float accuracy) {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        location.setAltitude(100);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime()));
        shadowOf(locationManager()).simulateLocation(location);
        ShadowLooper.idleMainLooper();
        return location;
    }

    /**
     * The receiver's satellite status: constellation and svid pairs, with the SNRs 10, 14, 18, ...
     * in turn, the first ones used in the fix.
     */
    static void satellites(int usedInFix, int... constellationAndSvid) {
        GnssStatus.Builder builder = new GnssStatus.Builder();
        for (int i = 0; i < constellationAndSvid.length / 2; i++) {
            builder.addSatellite(constellationAndSvid[2 * i], constellationAndSvid[2 * i + 1], 10 + 4 * i,
                    45, 90, true, true, i < usedInFix, false, 0, false, 0);
        }
        shadowOf(locationManager()).simulateGnssStatus(builder.build());
        ShadowLooper.idleMainLooper();
    }

    /**
     * The user grants each permission that the activity asks for; the system's dialog pauses the
     * activity meanwhile, as on a device.
     */
    static void answerPermissions(ActivityController<? extends Activity> controller, ServiceGps service) {
        ShadowActivity.PermissionsRequest request;
        ShadowActivity.PermissionsRequest answered = null;
        while ((request = shadowOf(controller.get()).getLastRequestedPermission()) != answered) {
            answered = request;
            controller.pause();
            grant(request.requestedPermissions);
            controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] { PackageManager.PERMISSION_GRANTED });
            controller.resume();
            deliverStarts(service);
        }
    }
}
