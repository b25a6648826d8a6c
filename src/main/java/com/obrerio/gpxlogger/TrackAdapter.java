/*
 * Binds a list of Track objects to RecyclerView rows inflated from a GridLayout layout, showing
 * the name, the formatted file size, a marker for a selected track and, when a track has stats,
 * its distance, climb and time. Each bind attaches a click handler that hands the row's view and
 * its Track to the OnItemClickListener given at construction. The list is held by reference, so
 * the owner must call the adapter's notify methods after changing it.
 */
package com.obrerio.gpxlogger;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.TrackHolder> {

    /**
     * Stored as passed, not copied.
     */
    private final ArrayList<Track> tracks;
    /**
     * Passed unchanged to AppUtils.formatDistance for both distance and climb.
     */
    private final int units;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        public void onItemClick(View view, Track track);
    }

    /**
     * Looks up the row's child views once per inflated row, so binding a recycled row does not
     * search the view tree again.
     */
    static public class TrackHolder extends RecyclerView.ViewHolder {

        final TextView nameView, sizeView, timeView, distanceView, climbView;
        final ImageView recordIcon;

        public TrackHolder(GridLayout v) {
            super(v);
            nameView     = (TextView) v.findViewById(R.id.track_name);
            sizeView     = (TextView) v.findViewById(R.id.track_size);
            timeView     = (TextView) v.findViewById(R.id.track_time);
            distanceView = (TextView) v.findViewById(R.id.track_dist);
            climbView    = (TextView) v.findViewById(R.id.track_climb);
            recordIcon   = (ImageView) v.findViewById(R.id.track_record);
        }

        /**
         * A new listener replaces the previous one on every bind, so a recycled row reports the
         * track it currently shows, not the one it showed before.
         */
        void bindListener(final Track item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, item);
                }
            });
        }
    }

    TrackAdapter(ArrayList<Track> tracks, int units, OnItemClickListener listener) {
        this.tracks  = tracks;
        this.units   = units;
        this.listener = listener;
    }

    @Override
    public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but not attaching gives the row the RecyclerView's layout
        // params; the RecyclerView attaches it itself.
        GridLayout view = (GridLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.track, parent, false);
        return new TrackHolder(view);
    }

    @Override
    public void onBindViewHolder(TrackHolder holder, int position) {
        Context context = holder.nameView.getContext();
        holder.bindListener(tracks.get(position), listener);
        Track track = tracks.get(position);
        String size = Formatter.formatFileSize(context, track.getLength());
        String time = AppUtils.formatDateTime(track.getTime());
        
        holder.nameView.setText(track.getName());
        holder.sizeView.setText(size);
        // GONE rather than INVISIBLE, so the icon takes no space when hidden.
        holder.recordIcon.setVisibility(track.isSelected() ? View.VISIBLE : View.GONE);
        if (track.hasStats()) {
            // The stats are read only here, as a track without stats has none.
            String distance = AppUtils.formatDistance(track.getDistance(), units);
            String climb = AppUtils.formatDistance(track.getClimb(), units);
            holder.distanceView.setText(distance);
            holder.climbView.setText(climb);
            holder.timeView.setText(time);
        } else {
            holder.distanceView.setText("");
            holder.climbView.setText("");
            holder.timeView.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }
}
