/*
 * Drives ActivityTracks under Robolectric against three small GPX files and a text file, all
 * written into the folder that AppSettings names, and then reads the RecyclerView back row by row.
 * The list fills after the activity starts, so each check first goes through awaitTracks. That
 * method idles the main looper until the expected count is listed and the progress view is
 * INVISIBLE, then lays the list out so every position has a view holder. The tests cover per-track
 * stats, reuse of stored stats, marking of the file being recorded, sorting, the row menu, and
 * TrackDatabase's matching rule.
 */
package com.obrerio.gpxlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrerio.gpxlogger.database.TrackDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TracksTest {
    private File directory;

    @Before
    public void writeTracks() throws Exception {
        AppHost.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.createService();
        // The files go into the folder the settings name, which is the folder ActivityTracks
        // lists.
        directory = new File(new AppSettings(AppHost.app()).saveDirectory);
        // b: one point in March; c: a short climb of 60 m in February; a: a long way up 50 m in January
        MapTest.write(new File(directory, "b.gpx"), gpx("03", pad(300), point(47, 8, 0)));
        MapTest.write(new File(directory, "c.gpx"), gpx("02", "", point(47, 8, 0) + point(47.01, 8, 60)));
        MapTest.write(new File(directory, "a.gpx"), gpx("01", pad(600), point(47, 8, 0) + point(48, 8, 50)));
        MapTest.write(new File(directory, "notes.txt"), "not a track");
    }

    /**
     * The padding changes only file size: a carries 600 x's, b 300 and c none, which gives the
     * size order a, b, c.
     */
    private static String pad(int length) {
        return "<desc>" + String.join("", Collections.nCopies(length, "x")) + "</desc>";
    }

    private static String point(double lat, double lon, double ele) {
        // TIME is a placeholder that gpx replaces with the file's own date.
        return "<trkpt lat=\"" + lat + "\" lon=\"" + lon + "\"><ele>" + ele + "</ele><time>TIME</time></trkpt>\n";
    }

    private static String gpx(String month, String padding, String points) {
        return "<gpx><trk>" + padding + "<trkseg>\n"
                + points.replace("TIME", "2024-" + month + "-01T10:00:00Z") + "</trkseg></trk></gpx>\n";
    }

    /** Waits until the loader has listed the count of tracks and has finished. */
    static void awaitTracks(RecyclerView list, int count) throws InterruptedException {
        View progress = list.getRootView().findViewById(R.id.trackProgress);
        // Up to 250 rounds of 20 ms, about 5 s. Each round idles the main looper so that posted
        // results run. The loop stops once at least count rows exist and the progress view is
        // INVISIBLE; on timeout it falls through to the asserts.
        for (int i = 0; i < 250 && (list.getAdapter().getItemCount() < count
                || progress.getVisibility() != View.INVISIBLE); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        layOut(list);
    }

    /** Lays the list out so that a holder stands for each track. */
    private static void layOut(RecyclerView list) {
        // A fixed exact size gives the list a layout pass; without one,
        // findViewHolderForAdapterPosition returns null for rows that were never bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id))
                .getText().toString();
    }

    private static List<String> names(RecyclerView list) {
        // Laid out again because a sort change rebinds rows after the last layout.
        layOut(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(list, i, R.id.track_name));
        }
        return names;
    }

    private RecyclerView open(ActivityController<ActivityTracks> controller) throws InterruptedException {
        // setup takes the activity through create, start, resume and visible, and then waits for
        // three rows.
        RecyclerView list = (RecyclerView) controller.setup().get().findViewById(R.id.recycler_summary);
        awaitTracks(list, 3);
        return list;
    }

    @Test
    public void listsTheTracksWithStatsThenFromTheDatabase() throws Exception {
        RecyclerView list = open(Robolectric.buildActivity(ActivityTracks.class));
        // The list opens sorted by name, last letter first, as in the sort test's name row. c has
        // no padding, so its size shows as a plain byte count.
        assertEquals(Arrays.asList("c.gpx", "b.gpx", "a.gpx"), names(list));
        assertTrue(text(list, 0, R.id.track_size).matches("\\d+ B"));
        // The row time is the time written into c's points, 2024-02-01T10:00:00Z in milliseconds.
        assertEquals(AppUtils.formatDateTime(1706781600000L), text(list, 0, R.id.track_time));
        // c runs 0.01 degrees north, about 1112 m, and climbs 60 m
        assertEquals("1.1 km", text(list, 0, R.id.track_dist));
        assertEquals("60.0 m", text(list, 0, R.id.track_climb));

        File c = new File(directory, "c.gpx");
        long modified = c.lastModified();
        // Replacing < with [ keeps the length but makes the file unreadable. With the old
        // modification time restored, path, length and time still match the stored row, so the
        // time shown on reopening can only come from the database.
        MapTest.write(c, gpx("02", "", point(47, 8, 0) + point(47.01, 8, 60)).replace("<", "["));
        c.setLastModified(modified);
        list = open(Robolectric.buildActivity(ActivityTracks.class));
        assertEquals(AppUtils.formatDateTime(1706781600000L), text(list, 0, R.id.track_time));
    }

    @Test
    public void comingBackListsEachTrackOnceAndAFolderThatIsNoneListsNothing() throws Exception {
        ActivityController<ActivityTracks> controller = Robolectric.buildActivity(ActivityTracks.class);
        RecyclerView list = open(controller);
        // Pausing and resuming lists the folder again; the rows must not be added a second time.
        controller.pause();
        // Hidden otherwise than by the loader, so that the wait below lasts until the new one ends
        controller.get().findViewById(R.id.trackProgress).setVisibility(View.GONE);
        controller.resume();
        awaitTracks(list, 3);
        assertEquals(Arrays.asList("c.gpx", "b.gpx", "a.gpx"), names(list));

        // A path to a plain file stored as the folder must end the listing with no rows and the
        // progress view hidden.
        AppHost.app().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putString("saveDirectory", new File(directory, "notes.txt").getPath()).commit();
        list = (RecyclerView) Robolectric.buildActivity(ActivityTracks.class).setup().get()
                .findViewById(R.id.recycler_summary);
        awaitTracks(list, 0);
        assertEquals(View.INVISIBLE, list.getRootView().findViewById(R.id.trackProgress).getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void marksTheFileBeingRecorded() throws Exception {
        ServiceGps service = AppHost.createService();
        // Recording into the same folder adds a fourth file, the one not named a, b or c; only its
        // row shows track_record.
        GpsLink.Stub.asInterface(service.onBind(null)).start(directory.getPath(), 0, true, 0);
        RecyclerView list = open(Robolectric.buildActivity(ActivityTracks.class));
        awaitTracks(list, 4);
        for (int i = 0; i < 4; i++) {
            boolean recording = !text(list, i, R.id.track_name).matches("[abc]\\.gpx");
            assertEquals(recording, list.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.track_record).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void eachSortEntryOrdersTheListAndTheDirectionReversesIt() throws Exception {
        // d can't be read, so it has no date, distance or climb and comes last by those
        MapTest.write(new File(directory, "d.gpx"), "<gpx><trk><trkseg><trkpt lat=\"x\" lon=\"1\"/>");
        ActivityController<ActivityTracks> controller = Robolectric.buildActivity(ActivityTracks.class);
        RecyclerView list = open(controller);
        awaitTracks(list, 4);
        Spinner sort = (Spinner) controller.get().findViewById(R.id.track_sort);
        // Direction 0 puts the largest first. Size: a (600 x's), b (300), c (none), then d, which
        // is smallest. Date: b in March, c in February, a in January. Distance: a runs one degree
        // north (about 111 km), c about 1.1 km, and b has one point. Climb: c 60 m, a 50 m, b 0.
        List<List<String>> orders = Arrays.asList(
                Arrays.asList("d.gpx", "c.gpx", "b.gpx", "a.gpx"), // name
                Arrays.asList("a.gpx", "b.gpx", "c.gpx", "d.gpx"), // size
                Arrays.asList("b.gpx", "c.gpx", "a.gpx", "d.gpx"), // date
                Arrays.asList("a.gpx", "c.gpx", "b.gpx", "d.gpx"), // distance
                Arrays.asList("c.gpx", "a.gpx", "b.gpx", "d.gpx")); // climb
        // The loop counts down from climb to name because the list opens on name. Selecting the
        // entry already shown fires no selection callback, so nothing would re-sort.
        for (int entry = 4; entry >= 0; entry--) {
            sort.setSelection(entry);
            // Runs the posted selection callback before the rows are read.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertEquals(orders.get(entry), names(list));
        }
        Spinner direction = (Spinner) controller.get().findViewById(R.id.direction_sort);
        direction.setSelection(1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("a.gpx", "b.gpx", "c.gpx", "d.gpx"), names(list));
        sort.setSelection(2);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Ascending reverses the whole descending date order, so d, which has no date, now comes
        // first.
        assertEquals(Arrays.asList("d.gpx", "a.gpx", "c.gpx", "b.gpx"), names(list));
        direction.setSelection(0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(orders.get(2), names(list));
    }

    private ActivityTracks chooseFromMenu(int item) throws Exception {
        ActivityController<ActivityTracks> controller = Robolectric.buildActivity(ActivityTracks.class);
        RecyclerView list = open(controller);
        // Position 1 is b.gpx in the opening name order. The click opens the row's popup menu, and
        // its listener is then called with the wanted item.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        return controller.get();
    }

    @Test
    public void shareSendsTheFileThroughAChooser() throws Exception {
        Intent chooser = shadowOf(chooseFromMenu(R.id.track_share)).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The chooser wraps a send whose stream is a file Uri for b itself.
        assertEquals(Uri.fromFile(new File(directory, "b.gpx")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void viewReturnsThePathToTheCaller() throws Exception {
        ActivityTracks tracks = chooseFromMenu(R.id.track_view);
        // View finishes the activity and hands back b's absolute path in the result extra named
        // filename.
        assertTrue(tracks.isFinishing());
        assertEquals(new File(directory, "b.gpx").getAbsolutePath(),
                shadowOf(tracks).getResultIntent().getStringExtra("filename"));
    }

    @Test
    public void theDatabaseGivesATrackOnlyWhenPathLengthAndTimeMatch() {
        TrackDatabase db = new TrackDatabase(AppHost.app());
        db.putTrack(new Track("a.gpx", "/t/a.gpx", 100, 5, 1000, 2f, 3f));
        db.putTrack(new Track("b.gpx", "/t/b.gpx", 200, 6, 2000, 4f, 5f));
        // findTrack answers only when the path and both numbers match a stored row. 101 in place
        // of 100, 6 in place of 5, or an unknown path each give null.
        assertNull(db.findTrack("/t/a.gpx", 101, 5));
        assertNull(db.findTrack("/t/a.gpx", 100, 6));
        assertNull(db.findTrack("/t/c.gpx", 100, 5));
        // Putting the same path again replaces its row, so the distance now reads 7.
        db.putTrack(new Track("a.gpx", "/t/a.gpx", 100, 5, 1000, 7f, 3f));
        assertEquals(7f, db.findTrack("/t/a.gpx", 100, 5).getDistance(), 0);

        // retainTracks deletes every row whose path is not listed; an empty list deletes them all.
        db.retainTracks(Collections.singletonList("/t/b.gpx"));
        assertNull(db.findTrack("/t/a.gpx", 100, 5));
        assertNotNull(db.findTrack("/t/b.gpx", 200, 6));
        db.retainTracks(Collections.<String>emptyList());
        assertNull(db.findTrack("/t/b.gpx", 200, 6));
        db.close();
    }
}
