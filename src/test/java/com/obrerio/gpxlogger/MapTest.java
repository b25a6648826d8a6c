/*
 * Tests the map screen against a real ServiceGps reached through its binder. Each test grants the
 * permissions, creates the service and takes the GpsLink proxy from onBind. It then opens
 * ActivityMap through open(), which also hands the service its starts and captures the GoogleMap.
 * The tests check track following, the compass, the preview browser, map types across recreation,
 * marker clicks, preview errors, a restored preview and a preview returned from the tracks list.
 * write and awaitPreview are shared with other test classes, and WALK is their common GPX fixture.
 */
package com.obrerio.gpxlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupMenu;

import com.android.internal.view.menu.MenuBuilder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * One track of two points, (47.0, 8.0) and (47.2, 8.4), plus one waypoint Lake at (47.1, 8.2).
     * That point is also the centre of the track's bounds, which is where the tests expect the
     * camera after a preview.
     */
    static final String WALK = "<?xml version=\"1.0\"?>\n<gpx version=\"1.0\">\n<trk><name>walk</name><trkseg>\n"
            + "<trkpt lat=\"47.0\" lon=\"8.0\"><ele>400</ele><time>2024-05-01T10:00:00Z</time></trkpt>\n"
            + "<trkpt lat=\"47.2\" lon=\"8.4\"><ele>450</ele><time>2024-05-01T11:00:00Z</time></trkpt>\n"
            + "</trkseg></trk>\n<wpt lat=\"47.1\" lon=\"8.2\"><name>Lake</name></wpt>\n</gpx>\n";

    private ServiceGps service;
    private GpsLink link;
    private ActivityController<ActivityMap> controller;
    private ActivityMap activity;
    /**
     * Set only by the callback in readMap; the tests read it right after open() with no further
     * idling.
     */
    private GoogleMap map;
    private File directory;

    @Before
    public void startService() throws Exception {
        AppHost.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        service = AppHost.createService();
        // service.onBind(null) returns the binder that asInterface wraps, so the tests call the
        // service as the activity would.
        link = GpsLink.Stub.asInterface(service.onBind(null));
        directory = new File(new AppSettings(AppHost.app()).saveDirectory);
    }

    /**
     * setup runs the activity through create, start and resume before AppHost.deliverStarts is
     * called, so the starts the activity requested already exist when they are delivered.
     */
    private void open() {
        controller = Robolectric.buildActivity(ActivityMap.class).setup();
        activity = controller.get();
        AppHost.deliverStarts(service);
        readMap();
    }

    /**
     * Must run again after recreate, because the new activity has a new map fragment and a new
     * GoogleMap.
     */
    private void readMap() {
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapViewV2))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap ready) {
                        map = ready;
                    }
                });
    }

    /**
     * Creates missing parent folders, so paths such as 2023/ride.GPX work, and overwrites any
     * existing file; returning the file lets a call be passed straight on.
     */
    static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    /** Waits for the parse that runs off the main thread, and for its result on the main thread. */
    static void awaitPreview(Activity screen) throws InterruptedException {
        // At most 250 rounds of 20 ms, about five seconds; the loop ends as soon as the progress
        // view is no longer visible. It never fails on timeout, so a stuck parse shows up in the
        // next assertion, and if the spinner never appeared it returns at once.
        for (int i = 0; i < 250 && screen.findViewById(R.id.progressPreview).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Both coordinates must match to within 1e-9 degrees.
     */
    private void assertCamera(double lat, double lon) {
        assertEquals(lat, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(lon, map.getCameraPosition().target.longitude, 1e-9);
    }

    /**
     * The waypoint is added through the link before the map opens, so its marker comes from the
     * service's state. One fix draws no line, a second draws a two-point line and moves the
     * camera.
     */
    @Test
    public void followsTheRecordedTrackWithItsWaypoints() throws Exception {
        link.start(directory.getPath(), 0, true, 0);
        Location here = new Location("gps");
        here.setLatitude(46.5);
        here.setLongitude(7.5);
        Waypoint waypoint = new Waypoint(here);
        waypoint.setName("Start");
        link.addWaypoint(waypoint);
        open();
        assertEquals("Start", map.getMarkers().get(0).getTitle());

        AppHost.fix(46.5, 7.5, 3);
        assertTrue(map.getPolylines().isEmpty());
        AppHost.fix(46.6, 7.6, 3);
        assertEquals(2, map.getPolylines().get(0).getPoints().size());
        assertCamera(46.6, 7.6);

        // The first centre click stops following: the third fix extends the same line to three
        // points while the camera stays at 46.6, 7.6. The second click follows again and jumps to
        // the latest fix.
        activity.findViewById(R.id.centre).performClick();
        AppHost.fix(46.7, 7.7, 3);
        assertEquals(1, map.getPolylines().size());
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        assertCamera(46.6, 7.6);
        activity.findViewById(R.id.centre).performClick();
        assertCamera(46.7, 7.7);
    }

    @Test
    public void theLocationThatTheMapAsksForShowsItsCompass() {
        // With location denied the activity asks for it; answering the request must make the
        // compass item visible.
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        AppHost.answerPermissions(controller, service);
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.compass).isVisible());
    }

    @Test
    public void thePreviewBrowserOpensBeforeTheServiceIsBound() {
        // Making the service unbindable means no connection ever arrives, yet the preview menu
        // must still open the browser.
        shadowOf(AppHost.app()).declareComponentUnbindable(new ComponentName(AppHost.app(), ServiceGps.class));
        open();
        shadowOf(activity).clickMenuItem(R.id.preview);
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("filebrowser"));
    }

    @Test
    public void mapTypesCycleAndComeBack() {
        open();
        // Map type values are GoogleMap's constants: 1 normal, 4 hybrid, 3 terrain. One click from
        // 1 gives 4, and two long clicks from 4 end on 3.
        assertEquals(1, map.getMapType());
        activity.findViewById(R.id.overlay).performClick();
        assertEquals(4, map.getMapType());
        activity.findViewById(R.id.overlay).performLongClick();
        activity.findViewById(R.id.overlay).performLongClick();
        assertEquals(3, map.getMapType());
        map.moveCamera(CameraUpdateFactory.zoomTo(12));

        // Recreation keeps the map type 3 and zoom 12, and destroying the activity stores type 3
        // in AppSettings.
        controller.recreate();
        activity = controller.get();
        readMap();
        assertEquals(3, map.getMapType());
        assertEquals(12, map.getCameraPosition().zoom, 0);
        controller.pause().stop().destroy();
        assertEquals(3, new AppSettings(AppHost.app()).mapType);
    }

    @Test
    public void markerClicksStopFollowingAndCopyThePosition() throws Exception {
        link.start(directory.getPath(), 0, true, 0);
        open();
        write(new File(directory, "walk.gpx"), WALK);
        // The two null arguments are accepted here; the file is previewed directly without the
        // browser.
        activity.onFileSelected(new File(directory, "walk.gpx"), null, null);
        awaitPreview(activity);
        Marker lake = map.getMarkers().get(0);
        // Clicking a marker stops following, so the fix at 40, 5 leaves the camera on the
        // waypoint; the info window click copies its position as "lat, lon".
        map.clickMarker(lake);
        AppHost.fix(40, 5, 3);
        assertCamera(47.1, 8.2);
        map.clickInfoWindow(lake);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("47.1, 8.2", clipboard.getText().toString());
    }

    @Test
    public void previewsAChosenGpxFileAndClearsIt() throws Exception {
        File walk = write(new File(directory, "walk.gpx"), WALK);
        open();
        shadowOf(activity).clickMenuItem(R.id.preview);
        ShadowLooper.idleMainLooper();
        GridView files = (GridView) ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("filebrowser")).getDialog().findViewById(com.obrerio.filebrowser.ResourceIds.Ids.fb_grid_files);
        // Position 0 is walk.gpx, the only file in the save directory.
        files.performItemClick(null, 0, 0);
        awaitPreview(activity);

        List<Polyline> lines = map.getPolylines();
        assertEquals(1, lines.size());
        assertEquals(new LatLng(47.2, 8.4).latitude, lines.get(0).getPoints().get(1).latitude, 0);
        assertEquals("Lake", map.getMarkers().get(0).getTitle());
        assertCamera(47.1, 8.2);
        assertEquals(walk.getAbsolutePath(), new AppSettings(activity).previewPath);

        // Clear removes every line and marker and removes the stored preview path.
        shadowOf(activity).clickMenuItem(R.id.clear);
        assertTrue(map.getPolylines().isEmpty());
        assertTrue(map.getMarkers().isEmpty());
        assertNull(new AppSettings(activity).previewPath);
    }

    @Test
    public void badFilesShowTheirMessageAndDrawNothing() throws Exception {
        open();
        // The latitude "x" cannot be parsed, so the parse error message is shown; a missing file
        // gives the read error instead, and neither draws anything.
        activity.onFileSelected(write(new File(directory, "bad.gpx"), "<gpx><trk><trkseg><trkpt lat=\"x\" lon=\"1\"/>"), null, null);
        awaitPreview(activity);
        assertEquals(activity.getString(R.string.gpx_parse_error), ShadowToast.getTextOfLatestToast());
        activity.onFileSelected(new File(directory, "missing.gpx"), null, null);
        awaitPreview(activity);
        assertEquals(activity.getString(R.string.file_read_error), ShadowToast.getTextOfLatestToast());
        assertTrue(map.getPolylines().isEmpty());
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void aPreviewStillSetComesBackWithoutMovingTheCamera() throws Exception {
        File walk = write(new File(directory, "walk.gpx"), WALK);
        // Storing the path under "preview" before open() makes the activity restore the preview on
        // creation; the camera stays at 0, 0 because a restored preview does not move it.
        AppHost.app().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putString("preview", walk.getAbsolutePath()).commit();
        open();
        awaitPreview(activity);
        assertEquals(1, map.getPolylines().size());
        assertCamera(0, 0);
    }

    @Test
    public void aSavedTrackViewedFromTheListIsPreviewed() throws Exception {
        write(new File(directory, "walk.gpx"), WALK);
        open();
        activity.findViewById(R.id.tracks).performClick();
        // The tracks button starts ActivityTracks; its intent is captured so the activity can be
        // built with it and its result sent back.
        Intent openTracks = shadowOf(activity).getNextStartedActivity();
        ActivityTracks tracks = Robolectric.buildActivity(ActivityTracks.class, openTracks).setup().get();
        RecyclerView list = (RecyclerView) tracks.findViewById(R.id.recycler_summary);
        TracksTest.awaitTracks(list, 1);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Choosing track_view finishes the list with a result, and receiveResult hands that result
        // to the map, which previews the track with its waypoint markers.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.track_view));
        assertTrue(tracks.isFinishing());

        shadowOf(activity).receiveResult(openTracks, shadowOf(tracks).getResultCode(), shadowOf(tracks).getResultIntent());
        awaitPreview(activity);
        assertEquals(1, map.getPolylines().size());
        assertFalse(map.getMarkers().isEmpty());
    }
}
