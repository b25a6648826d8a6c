/*
 * Lists the saved tracks, lets the user sort them, and either hands a chosen track's path back to
 * the calling activity or shares its file. On each resume it binds to ServiceGps to learn the path
 * being recorded, and starts a TrackLoader that is given updateHandler. That handler's messages
 * toggle the progress bar, append tracks to the shared list, and copy fresh stats onto tracks
 * already listed. Two spinners choose the sort key and direction. onPause cancels the loader and
 * unbinds, so the next resume rebuilds the list from scratch.
 */
package com.obrerio.gpxlogger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ActivityTracks extends AppCompatActivity implements AdapterView.OnItemSelectedListener,
        TrackAdapter.OnItemClickListener {

    private AdView adView;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; here it is only used to read
     * the recording path.
     */
    private GpsLink gpsService = null;
    private GpsServiceConnection gpsConnection;
    private ProgressBar progressBar;
    /**
     * Stays null until the service connects, and is kept after a disconnect.
     */
    private String recordingPath;
    private TrackLoader trackLoader;
    /**
     * TrackAdapter is given this same list instance, so every change made here needs a matching
     * notify call before the rows reflect it.
     */
    private final ArrayList<Track> tracks = new ArrayList<>();
    private RecyclerView.Adapter trackAdapter;

    /**
     * Built with no Looper argument while the activity is constructed on the main thread, so
     * handleMessage runs there and can change tracks and views without locking.
     */
    private final Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cases 1 and 2 never read this value; only cases 3 and 4 use the cast track.
            Track receivedTrack = (Track) msg.obj;

            // 1: show progress, 2: hide progress, 3: track added, 4: track updated
            switch (msg.what) {
                case 1:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    // recordingPath is only set once the GPS service binds, so tracks that arrive
                    // before that are never pre-selected.
                    if (receivedTrack.hasPath(recordingPath)) {
                        receivedTrack.select();
                    }
                    tracks.add(receivedTrack);
                    // New tracks go at the end, not into the current sort order; the list is only
                    // re-sorted when a spinner selection fires.
                    trackAdapter.notifyItemInserted(tracks.size() - 1);
                    break;
                case 4:
                    for (final Track track : tracks) {
                        // The update carries a separate Track object, so entries are matched by
                        // path. Every matching entry takes the stats and gets its own row refresh.
                        if (track.isSamePathAs(receivedTrack)) {
                            track.copyStatsFrom(receivedTrack);
                            trackAdapter.notifyItemChanged(tracks.indexOf(track));
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tracks);

        final RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler_summary);
        recycler.setHasFixedSize(true);
        // A span count of 1 makes the grid a single-column list.
        recycler.setLayoutManager(new GridLayoutManager(this, 1));

        recycler.addItemDecoration(new DividerItemDecoration(recycler.getContext(), LinearLayoutManager.VERTICAL));

        progressBar = (ProgressBar) findViewById(R.id.trackProgress);

        trackAdapter = new TrackAdapter(tracks,
                new AppSettings(this).units,
                this);
        recycler.setAdapter(trackAdapter);

        final Spinner trackSort = (Spinner) findViewById(R.id.track_sort);
        trackSort.setOnItemSelectedListener(this);
        trackSort.setAdapter(new IconSpinnerAdapter(this,
                R.layout.spinner_icon,
                getResources().getStringArray(R.array.trackSort),
                getResources().obtainTypedArray(R.array.trackSortIcons)));

        final Spinner sortDirection = (Spinner) findViewById(R.id.direction_sort);
        sortDirection.setOnItemSelectedListener(this);
        sortDirection.setAdapter(new IconSpinnerAdapter(this,
                R.layout.spinner_icon,
                getResources().getStringArray(R.array.sortDirection),
                getResources().obtainTypedArray(R.array.sortDirectionIcons)));

        adView = (AdView) findViewById(R.id.adView);
        if ("standard".equals("adfree")) {
            adView.setVisibility(View.GONE);
        } else {
            final AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // bindGpsService binds only while gpsConnection is null, so there is at most one binding
        // between a resume and the next pause.
        bindGpsService();

        // The loader is stopped and dropped in onPause, so each resume empties the list and
        // starts a fresh one that streams the tracks again.
        if (trackLoader == null) {
            tracks.clear();
            trackAdapter.notifyDataSetChanged();
            trackLoader = new TrackLoader(this,
                    updateHandler,
                    new AppSettings(this).saveDirectory);
            trackLoader.start();
        }

        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        if (trackLoader != null) {
            // Dropping the reference is what makes the next onResume clear the list and load
            // again.
            trackLoader.cancel();
            trackLoader = null;
        }

        if (adView != null) {
            adView.pause();
        }

        unbindGpsService();

        super.onPause();
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent,
                               final View view,
                               final int position,
                               final long id) {
        // Both spinners send their selections here and are told apart by view id.
        switch (parent.getId()) {
            case R.id.track_sort:
                sortTracks(position);
                break;
            case R.id.direction_sort:
                // Sorts again by the chosen entry; sortTracks reverses the list for position 1.
                sortTracks(((Spinner) findViewById(R.id.track_sort)).getSelectedItemPosition());
                break;
        }
        // Sorting can move every row, so the whole data set is refreshed rather than single items.
        trackAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }

    /**
     * Position indexes the trackSort spinner: 0 title, 1 size, 2 date, 3 distance, 4 climb. Any
     * other value leaves the order unchanged, but the list can still be reversed. Each comparator
     * sorts descending, and direction position 1 reverses the result. For example, titles sort Z
     * to A, and direction 1 turns that into A to Z.
     */
    private void sortTracks(final int position) {
        switch (position) {
            case 0:
                Collections.sort(tracks, new TitleComparator());
                break;
            case 1:
                Collections.sort(tracks, new SizeComparator());
                break;
            case 2:
                Collections.sort(tracks, new DateComparator());
                break;
            case 3:
                Collections.sort(tracks, new DistanceComparator());
                break;
            case 4:
                Collections.sort(tracks, new ClimbComparator());
                break;
        }
        final Spinner direction = (Spinner) findViewById(R.id.direction_sort);
        if (direction.getSelectedItemPosition() == 1) {
            // Collections.sort is stable, so tracks with equal keys keep their earlier relative
            // order, and this reversal then flips them as well.
            Collections.reverse(tracks);
        }
    }

    @Override
    public void onItemClick(final View v, final Track track) {
        // The popup is anchored to the tapped row's view.
        final PopupMenu menu = new PopupMenu(this, v);
        menu.getMenuInflater().inflate(R.menu.track_menu, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.track_share:
                        shareTrack(track);
                        break;
                    case R.id.track_view:
                        returnTrack(track);
                        break;
                }
                return false;
            }
        });
        menu.show();
    }

    private void returnTrack(final Track track) {
        final Intent data = new Intent();
        // The caller reads the path from the "filename" extra under result code 1, and finish then
        // returns control to it.
        data.putExtra("filename", track.getPath());
        setResult(1, data);
        finish();
    }

    private void shareTrack(final Track track) {
        // A file scheme Uri pointing straight at the track on storage.
        final Uri file = Uri.fromFile(new File(track.getPath()));

        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TITLE, track.getName());
        intent.putExtra(Intent.EXTRA_STREAM, file);
        // The wildcard type lets the chooser offer any app that accepts ACTION_SEND.
        intent.setType("*/*");
        startActivity(Intent.createChooser(intent, getResources().getText(R.string.share)));
    }

    private void bindGpsService() {
        if (gpsConnection == null) {
            gpsConnection = new GpsServiceConnection();
            final Intent intent = new Intent(ActivityTracks.this, ServiceGps.class);
            // Starting the service before binding keeps it running after unbindService in onPause.
            // With a bind alone, the service would stop once this last client unbinds.
            startService(intent);
            bindService(intent, gpsConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindGpsService() {
        if (gpsConnection != null) {
            unbindService(gpsConnection);
            gpsConnection = null;
        }
    }

    private class GpsServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder binder) {
            // Wraps the raw binder in the GpsLink interface so remote calls such as getFilePath
            // can be made.
            gpsService = GpsLink.Stub.asInterface(binder);
            try {
                // The path of the file being recorded is used to pre-select that track. Until this
                // callback runs, it stays null.
                recordingPath = gpsService.getFilePath();
            } catch (final RemoteException e) {
                /* Is this even possible? */
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // recordingPath is not cleared, so tracks loaded later are still checked against the
            // last known path.
            gpsService = null;
        }

    }

    /**
     * Orders tracks by name, descending, for position 0. rhs is compared to lhs to get that order.
     */
    private class TitleComparator implements Comparator<Track> {

        @Override
        public int compare(final Track lhs, final Track rhs) {
            return compareTracks(lhs, rhs);
        }

        public int compareTracks(final Track lhs, final Track rhs) {
            // Example: for "Alps" as lhs and "Bern" as rhs, "Bern".compareTo("Alps") is positive,
            // so "Alps" is placed after "Bern".
            return rhs.getName()
                    .compareTo(lhs.getName());
        }

    }

    /**
     * This orders tracks by file size, descending. sortTracks uses it for spinner position 1.
     */
    private class SizeComparator implements Comparator<Track> {

        @Override
        public int compare(final Track lhs, final Track rhs) {
            return compareTracks(lhs, rhs);
        }

        public int compareTracks(final Track lhs, final Track rhs) {
            // Larger values sort first because the operands are swapped.
            return rhs.getLength()
                    .compareTo(
                            lhs.getLength());
        }

    }

    /**
     * This orders tracks by getTime, descending, and is used for position 2. Tracks without a time
     * come after those with one.
     */
    private class DateComparator implements Comparator<Track> {

        @Override
        public int compare(final Track lhs, final Track rhs) {
            return compareTracks(lhs, rhs);
        }

        public int compareTracks(final Track lhs, final Track rhs) {
            if (lhs.getTime() != null && rhs.getTime() != null) {
                // With both times present, swapping the operands puts later times first.
                return rhs.getTime().compareTo(lhs.getTime());
            }
            // Reached only when at least one time is null. For a null lhs and a set rhs,
            // Boolean.compare(true, false) returns 1, so lhs goes later. When both are null it
            // returns 0.
            return Boolean.compare(lhs.getTime() == null, rhs.getTime() == null);
        }

    }

    /**
     * This orders tracks by distance, descending, for position 3. Nulls come last the same way.
     */
    private class DistanceComparator implements Comparator<Track> {

        @Override
        public int compare(final Track lhs, final Track rhs) {
            return compareTracks(lhs, rhs);
        }

        public int compareTracks(final Track lhs, final Track rhs) {
            if (lhs.getDistance() != null && rhs.getDistance() != null) {
                return rhs.getDistance()
                        .compareTo(lhs.getDistance());
            }
            // With a null lhs and a set rhs this returns 1. When both are null it returns 0 and
            // their order is kept.
            return Boolean.compare(lhs.getDistance() == null, rhs.getDistance() == null);
        }

    }

    /**
     * This orders tracks by climb, descending, for position 4. Nulls come last the same way.
     */
    private class ClimbComparator implements Comparator<Track> {

        @Override
        public int compare(final Track lhs, final Track rhs) {
            return compareTracks(lhs, rhs);
        }

        public int compareTracks(final Track lhs, final Track rhs) {
            if (lhs.getClimb() != null && rhs.getClimb() != null) {
                return rhs.getClimb()
                        .compareTo(lhs.getClimb());
            }
            // Same rule as for distance: a missing climb yields 1 against a present one and 0
            // against another missing one.
            return Boolean.compare(lhs.getClimb() == null, rhs.getClimb() == null);
        }

    }

}
