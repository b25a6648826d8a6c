package com.obrerio.gpxlogger;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point of interest: a fix with a name and a description, passed to the service through a
 * Parcel. Name and description are never null; empty ones are left out of the GPX file.
 */
public class Waypoint implements Parcelable {
    private final Location location;
    private String name = "";
    private String description = "";

    public Waypoint(Location location) {
        this.location = location;
    }

    Location getLocation() {
        return location;
    }

    String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name != null ? name : "";
    }

    String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description != null ? description : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(location, flags);
        out.writeString(name);
        out.writeString(description);
    }

    public static final Parcelable.Creator<Waypoint> CREATOR = new Parcelable.Creator<Waypoint>() {
        @Override
        public Waypoint createFromParcel(Parcel in) {
            Waypoint waypoint = new Waypoint(
                    (Location) in.readParcelable(Location.class.getClassLoader()));
            waypoint.setName(in.readString());
            waypoint.setDescription(in.readString());
            return waypoint;
        }

        @Override
        public Waypoint[] newArray(int size) {
            return new Waypoint[size];
        }
    };
}
