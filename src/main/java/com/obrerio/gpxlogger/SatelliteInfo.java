package com.obrerio.gpxlogger;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries one satellite's status across a Parcel. The fields are written and read in the same
 * order, prn, snr, usedInFix, and the two must stay in step.
 */
public class SatelliteInfo implements Parcelable {
    private final int prn;
    private final float snr ;
    private final boolean usedInFix;

    public SatelliteInfo(int prn, float snr, boolean usedInFix){
        this.prn = prn;
        this.snr = snr;
        this.usedInFix = usedInFix;
    }

    int getPrn() {
        return prn;
    }

    float getSnr() {
        return snr;
    }

    boolean isUsedInFix() {
        return usedInFix;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(prn);
        out.writeFloat(snr);
        // Parcel here is written with a byte for the boolean: 1 for true, 0 for false; on reading,
        // any nonzero byte is true.
        out.writeByte((byte) (usedInFix ? 1 : 0));
    }

    public static final Parcelable.Creator<SatelliteInfo> CREATOR = new Parcelable.Creator<SatelliteInfo>() {
        @Override
        public SatelliteInfo createFromParcel(Parcel in) {
            return new SatelliteInfo(in);
        }

        @Override
        public SatelliteInfo[] newArray(int size) {
            return new SatelliteInfo[size];
        }
    };

    protected SatelliteInfo(Parcel in) {
        prn = in.readInt();
        snr = in.readFloat();
        usedInFix = in.readByte() != 0;
    }
}
