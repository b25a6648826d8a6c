/* Stand-in for Google Play services maps (not served; needs Google's servers): a line held by a GoogleMap until removed. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final PolylineOptions options;
    private final List<Polyline> holder;

    public Polyline(PolylineOptions options, List<Polyline> holder) {
        this.options = options;
        this.holder = holder;
        holder.add(this);
    }

    public void remove() {
        holder.remove(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(options.getPoints());
    }
}
