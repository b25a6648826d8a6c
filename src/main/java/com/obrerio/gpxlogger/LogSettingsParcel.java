package com.obrerio.gpxlogger;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries the log settings across a Parcel. The fields are written and read in the same order,
 * index, minDist, segment, and the two must stay in step.
 */
public class LogSettingsParcel implements Parcelable {
    private final int index;
    private final float minDist ;
    private final boolean segment;

    public LogSettingsParcel(int index, float minDist, boolean segment){
        this.index = index;
        this.minDist = minDist;
        this.segment = segment;
    }

    int getPrn() {
        return index;
    }

    float getSnr() {
        return minDist;
    }

    boolean isUsedInFix() {
        return segment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(index);
        out.writeFloat(minDist);
        // Parcel here is written with a byte for the boolean: 1 for true, 0 for false; on reading,
        // any nonzero byte is true.
        out.writeByte((byte) (segment ? 1 : 0));
    }

    public static final Parcelable.Creator<LogSettingsParcel> CREATOR = new Parcelable.Creator() {
        @Override
        public LogSettingsParcel createFromParcel(Parcel in) {
            return new LogSettingsParcel(in);
        }

        @Override
        public LogSettingsParcel[] newArray(int size) {
            return new LogSettingsParcel[size];
        }
    };

    protected LogSettingsParcel(Parcel in) {
        index = in.readInt();
        minDist = in.readFloat();
        segment = in.readByte() != 0;
    }
}
