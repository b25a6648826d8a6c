/* Stand-in for Google Play services maps (not served; needs Google's servers): a marker image, here its hue. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
