/*
 * Robolectric tests that drive the compass dialog and the satellite table through a real
 * ServiceGps. In setup the test grants the permissions, creates the service and registers an
 * accelerometer and a magnetometer. With those sensors in place the compass can find them and the
 * test can push readings to it. The compass tests open the dialog from a menu item, draw it into
 * bitmaps and compare the drawings before and after the simulated readings. The satellite test
 * feeds a GnssStatus through AppHost and checks each table row: its number, its flag, the colour
 * of its SNR bar and whether it is enabled.
 */
package com.obrerio.gpxlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.obrerio.compass.CompassDialog;
import com.obrerio.compass.ViewCompass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/**
 * Native graphics make drawing into a Bitmap produce real pixels, and the sameAs comparisons below
 * depend on those pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompassSatellitesTest {
    private ServiceGps service;
    private SensorManager sensors;

    @Before
    public void startService() {
        AppHost.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        service = AppHost.createService();
        sensors = (SensorManager) AppHost.app().getSystemService(Context.SENSOR_SERVICE);
        // The sensors must be registered before any activity is built, so that getDefaultSensor
        // can return them.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    private CompassDialog openCompass(AppCompatActivity activity) {
        // Idling the looper runs the fragment transaction that the click posts; without it
        // findFragmentByTag would return null.
        shadowOf(activity).clickMenuItem(R.id.compass);
        ShadowLooper.idleMainLooper();
        return (CompassDialog) activity.getSupportFragmentManager().findFragmentByTag("compass");
    }

    private static Bitmap draw(View view) {
        // The 300 by 300 size matches the measure and layout given to the dial.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void sense(int type, float... values) {
        // The event goes to every listener registered with the manager. getDefaultSensor finds the
        // sensor only because setup added it.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(type)).setValues(values).build());
    }

    @Test
    public void theCompassTurnsWithTheHeadingFromTheSensors() {
        CompassDialog compass = openCompass(Robolectric.buildActivity(ActivityMain.class).setup().get());
        View dialog = compass.getDialog().getWindow().getDecorView();
        // When the compass is opened from the main screen, its track and scale toggles stay
        // hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.vc_toggleTrack).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.vc_toggleScale).getVisibility());

        ViewCompass dial = (ViewCompass) dialog.findViewById(R.id.vc_compass);
        // Nothing lays out the dialog in the test, so the dial is measured and placed by hand;
        // otherwise it would draw at size zero.
        dial.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        dial.layout(0, 0, 300, 300);
        Bitmap north = draw(dial);
        // Gravity lies along z, so the device is flat, and the field points along the device's y
        // axis. The heading is then north, so the dial must look exactly like its first drawing.
        sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        sense(Sensor.TYPE_MAGNETIC_FIELD, 0, 30, -40);
        assertTrue(north.sameAs(draw(dial)));
        // A field along x turns the heading away from north. The test sends this reading 25 times
        // before comparing, and expects the drawing to have changed after that many readings.
        for (int i = 0; i < 25; i++) {
            sense(Sensor.TYPE_MAGNETIC_FIELD, 30, 0, -40);
        }
        assertFalse(north.sameAs(draw(dial)));
    }

    @Test
    public void theMapOpensTheCompassToo() {
        CompassDialog compass = openCompass(Robolectric.buildActivity(ActivityMap.class).setup().get());
        // The map screen carries the same compass menu item, tag and dialog.
        assertTrue(compass.getDialog().isShowing());
    }

    private static int barColor(TextProgressBar bar) {
        // The bar colour sits in the progress layer of the LayerDrawable, a ClipDrawable that
        // wraps a GradientDrawable.
        ClipDrawable progress = (ClipDrawable) ((LayerDrawable) bar.getProgressDrawable())
                .findDrawableByLayerId(android.R.id.progress);
        return ((GradientDrawable) progress.getDrawable()).getColor().getDefaultColor();
    }

    @Test
    public void listsEachSatelliteWithItsFlagAndSnr() {
        ActivitySatellites activity = Robolectric.buildActivity(ActivitySatellites.class).setup().get();
        // Hands the start intents to the service, so the screen is bound to a running service
        // before any satellites arrive.
        AppHost.deliverStarts(service);
        TableLayout table = (TableLayout) activity.findViewById(R.id.satTable);
        // With no satellites the table holds two rows, the hidden header and one row showing the
        // "none" text.
        assertEquals(2, table.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.headerRow).getVisibility());
        assertEquals(activity.getString(R.string.none),
                ((TextView) ((TableRow) table.getChildAt(1)).getChildAt(0)).getText().toString());

        // Four satellites with SNRs 10, 14, 18 and 22; the first two are used in the fix.
        AppHost.satellites(2, GnssStatus.CONSTELLATION_GPS, 7, GnssStatus.CONSTELLATION_GLONASS, 6,
                GnssStatus.CONSTELLATION_QZSS, 195, GnssStatus.CONSTELLATION_BEIDOU, 15);
        assertEquals(5, table.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.headerRow).getVisibility());
        // The expected numbers show GLONASS svid 6 as 70 and BeiDou svid 15 as 215, while GPS 7
        // and QZSS 195 stay as they are.
        int[] prns = { 7, 70, 195, 215 };
        int[] flags = { R.drawable.us, R.drawable.ru, R.drawable.jp, R.drawable.cn };
        // By SNR: 10 and 14 give red, 18 gives yellow and 22 gives green.
        int[] colors = { 0xFFD32F2F, 0xFFD32F2F, 0xFFFBC02D, 0xFF388E3C };
        for (int i = 0; i < 4; i++) {
            TableRow row = (TableRow) table.getChildAt(i + 1);
            assertEquals(Integer.toString(prns[i]), ((TextView) row.getChildAt(0)).getText().toString());
            assertEquals(flags[i], shadowOf(((ImageView) row.getChildAt(1)).getDrawable()).getCreatedFromResId());
            TextProgressBar bar = (TextProgressBar) row.getChildAt(2);
            assertEquals(colors[i], barColor(bar));
            assertEquals(10 + 4 * i, bar.getProgress());
            // Only the rows of the two satellites used in the fix have an enabled number and bar.
            assertEquals(i < 2, row.getChildAt(0).isEnabled() && bar.isEnabled());
        }
    }
}
