/*
 * Lists the GPX files of one directory on a background thread and reports progress to a Handler
 * with message codes 1 to 4. The thread scans the directory, swaps in cached tracks from
 * TrackDatabase and parses files that still lack stats. It then stores the stats back and prunes
 * the database. cancel() sets a volatile flag that the worker checks between files.
 */
package com.obrerio.gpxlogger;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrerio.gpxlogger.database.TrackDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class TrackLoader {
    private final Context context;
    private final Handler handler;
    private final String dir;
    private volatile boolean cancelled = false;
    private Thread thread;

    TrackLoader(Context context, Handler handler, String dir) {
        this.context = context;
        this.handler = handler;
        this.dir = dir;
    }

    /**
     * Only the first call starts a thread; later calls do nothing, even after the run has
     * finished, so each instance loads once.
     */
    void start() {
        if (thread == null) {
            LoadTask loadTask = new LoadTask();
            thread = new Thread(loadTask);
            thread.start();
        }
    }

    /**
     * The scan and notify loops stop at the flag; the database steps still store tracks after
     * cancel but drop no entries, and message 2 is still sent.
     */
    void cancel() {
        cancelled = true;
    }

    class LoadTask implements Runnable {
        @Override
        public void run() {
            List<Track> files = new ArrayList<>();
            // The database is created inside run(), so it is opened and queried on the worker
            // thread.
            TrackDatabase db = new TrackDatabase(context);

            // 1: loading started
            Message msg = handler.obtainMessage(1);
            handler.sendMessage(msg);

            scanFiles(files);
            resolveFromDatabase(db, files);
            notifyValidFiles(files);
            persistStats(db, files);

            // 2: loading finished
            msg = handler.obtainMessage(2);
            handler.sendMessage(msg);
        }

        void scanFiles(List<Track> tracks) {
            // listFiles() returns null if dir is missing or not a directory; that lists nothing.
            File[] listed = new File(dir).listFiles();
            // Arrays.asList gives a fixed-size list, which sort can still reorder.
            List<File> files = Arrays.asList(listed != null ? listed : new File[0]);
            Collections.sort(files, new ReverseNameComparator());
            for (File file : files) {
                if (cancelled) {
                    break;
                }

                // Keeps only names whose extension is gpx in any letter case. A file named just
                // "gpx" also matches, because getFileExtension returns a name without a dot
                // unchanged.
                if (AppUtils.getFileExtension(file.getName()).equalsIgnoreCase("gpx")) {
                    Track track = new Track(file.getName(), file.getAbsolutePath(), file.length(), file.lastModified());
                    tracks.add(track);
                    // 3: track added to the list
                    Message msg = handler.obtainMessage(3, track);
                    handler.sendMessage(msg);
                }
            }
        }

        void notifyValidFiles(List<Track> files) {
            for (Track track : files) {
                if (cancelled) {
                    break;
                }

                // Files deleted since the scan are skipped. Tracks without cached stats are parsed
                // now; a parse failure sends no message and leaves the track without stats.
                if (track.fileExists() && (track.hasStats() || readMetadata(track))) {
                    // 4: track has valid stats
                    Message msg = handler.obtainMessage(4, track);
                    handler.sendMessage(msg);
                }
            }
        }

        void resolveFromDatabase(TrackDatabase db, List<Track> files) {
            int i = 0;
            for (Track track : files) {
                // A cache hit needs path, size and modification time to match, so an edited file
                // misses and is parsed again. The hit replaces the scanned object, so message 4
                // may carry a different object than message 3 for the same path.
                Track dbTrack = db.findTrack(track.getPath(), track.getLength(), track.getLastModified());
                if (dbTrack != null) {
                    // set() replaces an element without a structural change, so it is allowed
                    // inside the for-each.
                    files.set(i, dbTrack);
                }
                i++;
            }
        }

        void persistStats(TrackDatabase db, List<Track> files) {
            List<String> storedPaths = new ArrayList<>();
            for (Track track : files) {
                if (track.hasStats()) {
                    // Cached tracks are written again along with newly parsed ones.
                    db.putTrack(track);
                    storedPaths.add(track.getPath());
                }
            }
            // The database keeps only the paths seen in this run that have stats, which drops
            // entries for deleted files. A cancelled run saw only part of them, so it drops none.
            if (!cancelled) {
                db.retainTracks(storedPaths);
            }
        }

        boolean readMetadata(Track track) {
            GpxParser parser;
            GpxParser.GpxData gpxData = null;

            parser = new GpxParser();
            try {
                gpxData = parser.parse(new File(track.getPath()));
            } catch (GpxParser.GpxIoException | GpxParser.GpxFormatException e) {
                // Unreadable files are treated as having no stats
            }

            if (gpxData != null) {
                // Stats are computed from the parsed segments and stored on the track, which then
                // counts as having stats.
                GeoUtils.TrackStats stats = GeoUtils.computeStats(gpxData.getSegments());
                track.applyStats(stats);
                return true;
            } else {
                return false;
            }
        }

        private class ReverseNameComparator implements Comparator<File> {
            @Override
            public int compare(File file1, File file2) {
                return compareByName(file1, file2);
            }

            public int compareByName(File file1, File file2) {
                // The arguments are swapped, giving descending String order, so "b.gpx" sorts
                // before "a.gpx".
                return file2.getName().compareTo(file1.getName());
            }
        }
    }
}
