/*
 * Tests recording from the main screen against a real ServiceGps. Before each test the permissions
 * are granted and settings stored, the service is created, the activity is built and the service
 * receives its starts. Tests press the screen's buttons, give fixes, satellites and broadcasts
 * through AppHost, then check the text fields, the notifications and the GPX file in the save
 * directory. recordedFile asserts there is exactly one such file, so each test records at most one
 * track.
 */
package com.obrerio.gpxlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.Location;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    private ServiceGps service;
    private ActivityController<ActivityMain> controller;
    private ActivityMain activity;

    @Before
    public void openMainScreen() {
        AppHost.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Written before the activity is built so it reads them on creation; the accuracy filter
        // that saveAccuracy 2 selects is what drops the 50 m fix below.
        AppHost.app().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putBoolean("firstRun", false).putInt("saveAccuracy", 2).commit();
        service = AppHost.createService();
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        activity = controller.get();
        AppHost.deliverStarts(service);
        // Three seconds of idling lets delayed main-thread work started by setup finish before a
        // test begins.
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
        // The first argument 2 and three GPS satellites make the field read "2/3".
        AppHost.satellites(2, GnssStatus.CONSTELLATION_GPS, 5, GnssStatus.CONSTELLATION_GPS, 12,
                GnssStatus.CONSTELLATION_GPS, 30);

        // The dropped fix still updates the latitude field, while only the first two fixes are
        // counted as points.
        assertEquals(AppUtils.formatCoordinate(48.2, 0), text(R.id.lat));
        assertEquals("2", text(R.id.points));
        assertEquals("2/3", text(R.id.sats));
        assertTrue(text(R.id.distance).endsWith("m"));
        // The file field is the name stamp plus size, for example "20240501-100000 (1.2 kB)".
        assertTrue(text(R.id.file).matches("\\d{8}-\\d{6} \\(\\d+(\\.\\d)? [kM]?B\\)"));

        // Start toggles: the second press pauses, so the fix at 48.3 is not written; the third
        // press resumes and 48.102 is written.
        activity.findViewById(R.id.start).performClick();
        assertEquals(activity.getString(R.string.paused), text(R.id.msg));
        AppHost.fix(48.3, 11.5, 3);
        activity.findViewById(R.id.start).performClick();
        AppHost.fix(48.102, 11.5, 3);
        activity.findViewById(R.id.stop).performClick();

        assertEquals(activity.getString(R.string._none_), text(R.id.file));
        // The single segment holds 48.1, 48.101 and 48.102, so the third latitude is 48.102.
        List<Location> points = new GpxParser().parse(recordedFile()).getSegments().get(0);
        assertEquals(3, points.size());
        assertEquals(48.102, points.get(2).getLatitude(), 1e-6);
    }

    private File recordedFile() {
        // Exactly one file must exist, which also checks that pause and resume did not start a new
        // file.
        File[] files = saveDirectory().listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    private static AlertDialog latestDialog() {
        // Idling first lets the dialog shown by the click appear before it is fetched.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void addWaypoint(String name, String description) {
        activity.findViewById(R.id.addPoi).performClick();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.editPoiName)).setText(name);
        ((EditText) dialog.findViewById(R.id.editPoiDesc)).setText(description);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void waypointsAreWrittenWhenTheRecordingStops() throws Exception {
        activity.findViewById(R.id.start).performClick();
        Location fix = AppHost.fix(48.1, 11.5, 3);
        // The name holds XML special characters, and the second waypoint is left empty to check
        // that no title is written.
        addWaypoint("Hut & <peak>", "Water here");
        addWaypoint("", "");
        assertEquals("2", text(R.id.wpts));
        activity.findViewById(R.id.stop).performClick();

        String gpx = new String(Files.readAllBytes(recordedFile().toPath()), StandardCharsets.UTF_8);
        assertTrue(gpx.contains("<name>Hut &amp; &lt;peak&gt;</name>"));
        assertTrue(gpx.contains("<desc>Water here</desc>"));
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Both waypoints sit at the fix position with five decimals and the fix time in UTC, with
        // a tab-indented time line.
        String wpt = "<wpt lat=\"48.10000\" lon=\"11.50000\">\n\t\t<time>" + utc.format(fix.getTime()) + "</time>";
        // Splitting on the prefix gives one more part than it has matches, so 3 parts mean two
        // waypoints.
        assertEquals(2, gpx.split(wpt).length - 1);
        List<MarkerOptions> waypoints = new GpxParser().parse(recordedFile()).getWaypoints();
        assertEquals("Hut & <peak>", waypoints.get(0).getTitle());
        assertNull(waypoints.get(1).getTitle());
        // Waypoints are written after the closing track tag.
        assertTrue(gpx.indexOf("</trk>") < gpx.indexOf("<wpt"));
    }

    @Test
    public void copiesTheLocationInTheChosenFormat() {
        ContextMenu menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, activity.findViewById(R.id.lat), null);
        // Before any fix the copy item is disabled.
        assertFalse(menu.findItem(R.id.copy_location).isEnabled());

        AppHost.fix(48.5, -11.25, 3);
        menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, activity.findViewById(R.id.lat), null);
        assertTrue(menu.findItem(R.id.copy_location).isEnabled());
        activity.onContextItemSelected(menu.findItem(R.id.copy_location));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("48.5, -11.25", clipboard.getText().toString());

        // Stopping drops the fix, while the fields still show it
        activity.findViewById(R.id.start).performClick();
        activity.findViewById(R.id.stop).performClick();
        menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, activity.findViewById(R.id.lat), null);
        activity.onContextItemSelected(menu.findItem(R.id.copy_location));
        assertEquals("48.5, -11.25", clipboard.getText().toString());
    }

    @Test
    public void startsRecordingOnBootOnlyWhenSet() throws Exception {
        // Without startBoot set, boot starts no service.
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(AppHost.app()).getNextStartedService());

        AppHost.app().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putBoolean("startBoot", true).commit();
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(AppHost.app()).peekNextStartedService();
        assertTrue(started.getBooleanExtra("booted", false));
        // The started intent carries booted true, and delivering it starts recording into a new
        // .gpx file.
        AppHost.deliverStarts(service);
        assertTrue(GpsLink.Stub.asInterface(service.onBind(null)).isStarted());
        assertTrue(recordedFile().getName().endsWith(".gpx"));
    }

    @Test
    public void lowStorageEndsTheRecordingAndRemovalOnlyWarns() throws Exception {
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        activity.findViewById(R.id.start).performClick();
        AppHost.fix(48.1, 11.5, 3);
        // Removing media only posts notification 2; the file field still names the recorded file.
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///storage/card")));
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(notifications).getNotification(2));
        assertEquals(recordedFile().getName(), text(R.id.file).split(" ")[0] + ".gpx");

        notifications.cancel(2);
        // After storage runs low, the next fix posts notification 2 again and the recording ends,
        // so the file keeps only the 48.1 point.
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        AppHost.fix(48.2, 11.5, 3);
        assertNotNull(shadowOf(notifications).getNotification(2));
        assertEquals(activity.getString(R.string._none_), text(R.id.file));
        assertEquals(1, new GpxParser().parse(recordedFile()).getSegments().get(0).size());
    }

    @Test
    public void exitEndsTheRecordingAndTheService() throws Exception {
        activity.findViewById(R.id.start).performClick();
        AppHost.fix(48.1, 11.5, 3);
        activity.findViewById(R.id.power).performClick();
        // Confirming the power dialog finishes the activity, stops the service itself and closes
        // the file with its one point.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(1, new GpxParser().parse(recordedFile()).getSegments().get(0).size());
    }

    @Test
    public void longPressOnPowerExitsWithoutAsking() {
        activity.findViewById(R.id.start).performClick();
        activity.findViewById(R.id.power).performLongClick();
        ShadowLooper.idleMainLooper();
        // A long press skips the dialog yet ends both the activity and the service.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withoutPermissionsRecordingIsDisabledAndEachIsRequested() {
        // A fresh activity is built after the denial so it checks the permissions on creation.
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(activity.findViewById(R.id.start).isEnabled());
        assertEquals(activity.getString(R.string.errorPermissionLocation), text(R.id.msg));

        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Denying the location request makes the activity ask next for storage.
        activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
