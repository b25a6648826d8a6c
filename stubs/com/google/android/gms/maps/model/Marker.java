/* Stand-in for Google Play services maps (not served; needs Google's servers): a marker held by a GoogleMap until removed. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> holder;

    public Marker(MarkerOptions options, List<Marker> holder) {
        this.options = options;
        this.holder = holder;
        holder.add(this);
    }

    public void remove() {
        holder.remove(this);
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }
}
