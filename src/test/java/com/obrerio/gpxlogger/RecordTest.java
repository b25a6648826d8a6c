package com.obrerio.gpxlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    private ServiceGps service;
    private ActivityController<ActivityMain> controller;
    private ActivityMain activity;

    @Before
    public void openMainScreen() {
        AppHost.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.app().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putBoolean("firstRun", false).putInt("saveAccuracy", 2).commit();
        service = AppHost.createService();
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        activity = controller.get();
        AppHost.deliverStarts(service);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private File saveDirectory() {
        return new File(new AppSettings(activity).saveDirectory);
    }

    @Test
    public void recordsPausesAndClosesATrack() throws Exception {
        activity.findViewById(R.id.start).performClick();
        assertEquals(activity.getString(R.string.recording), text(R.id.msg));
        AppHost.fix(48.1, 11.5, 3);
        AppHost.fix(48.101, 11.5, 3);
        AppHost.fix(48.2, 11.5, 50); // less accurate than 10 m: dropped
        AppHost.satellites(2, 5, 12, 30);

        assertEquals(AppUtils.formatCoordinate(48.2, 0), text(R.id.lat));
        assertEquals("2", text(R.id.points));
        assertEquals("2/3", text(R.id.sats));
        assertTrue(text(R.id.distance).endsWith("m"));
        assertTrue(text(R.id.file).matches("\\d{8}-\\d{6} \\(\\d+(\\.\\d)? [kM]?B\\)"));

        activity.findViewById(R.id.start).performClick();
        assertEquals(activity.getString(R.string.paused), text(R.id.msg));
        AppHost.fix(48.3, 11.5, 3);
        activity.findViewById(R.id.start).performClick();
        AppHost.fix(48.102, 11.5, 3);
        activity.findViewById(R.id.stop).performClick();

        assertEquals(activity.getString(R.string._none_), text(R.id.file));
        File[] files = saveDirectory().listFiles();
        assertEquals(1, files.length);
        List<android.location.Location> points = new GpxParser().parse(files[0]).getSegments().get(0);
        assertEquals(3, points.size());
        assertEquals(48.102, points.get(2).getLatitude(), 1e-6);
    }
}
