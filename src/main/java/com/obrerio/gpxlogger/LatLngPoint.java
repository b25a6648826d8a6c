/*
 * Holds a latitude/longitude pair as a Parcelable so ServiceGps can hand its track points to
 * clients through the GpsLink binder, and converts it to a maps LatLng with toLatLng.
 */
package com.obrerio.gpxlogger;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class LatLngPoint implements Parcelable {
    private final double lat, lng;

    public LatLngPoint(double lat, double lng) {
	this.lat = lat;
	this.lng = lng;
    }

    LatLng toLatLng() {
	return new LatLng(lat, lng);
    }

    @Override
    public int describeContents() {
	return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
	dest.writeDouble(lat);
	dest.writeDouble(lng);
    }

    public static final Creator<LatLngPoint> CREATOR = new Creator<LatLngPoint>() {
	public LatLngPoint createFromParcel(Parcel in) {
	    return new LatLngPoint(in);
	}

	public LatLngPoint[] newArray(int size) {
	    return new LatLngPoint[size];
	}
    };

    /**
     * Must read the doubles in the order writeToParcel writes them, latitude then longitude, or
     * the two values swap.
     */
    protected LatLngPoint(Parcel in) {
	lat = in.readDouble();
	lng = in.readDouble();
    }
}
