/*
 * Parcelable form of Tag, so a result can be passed between Android components. It carries the ten
 * string fields. invTimes is not written, so every instance built here, whether from a Tag or from
 * a Parcel, has the initial invTimes of 1.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import android.os.Parcel;
import android.os.Parcelable;

public class TagParcelable extends com.elmeno.uhf.lib.adapters.newland.analysis.Tag implements Parcelable {
    /**
     * Reads in the same order writeToParcel writes, swr first. Changing one order without the
     * other shifts every value into the wrong field.
     */
    protected TagParcelable(Parcel in) {
        swr = in.readString();
        EPC = in.readString();
        TID = in.readString();
        RSSI = in.readString();
        antNum = in.readString();
        freq = in.readString();
        timeStamp = in.readString();
        phaseValueStart = in.readString();
        phaseValueEnd = in.readString();
        embedData = in.readString();
    }

    /**
     * Shares the source tag's string references. Strings are immutable, so later setter calls on
     * either object don't affect the other.
     */
    public TagParcelable(com.elmeno.uhf.lib.adapters.newland.analysis.Tag superTag) {
        this.swr = superTag.swr;
        this.EPC = superTag.EPC;
        this.TID = superTag.TID;
        this.RSSI = superTag.RSSI;
        this.antNum = superTag.antNum;
        this.freq = superTag.freq;
        this.timeStamp = superTag.timeStamp;
        this.phaseValueStart = superTag.phaseValueStart;
        this.phaseValueEnd = superTag.phaseValueEnd;
        this.embedData = superTag.embedData;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<TagParcelable> CREATOR = new Creator<TagParcelable>() {
        @Override
        public TagParcelable createFromParcel(Parcel in) {
            return new TagParcelable(in);
        }

        @Override
        public TagParcelable[] newArray(int size) {
            return new TagParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(swr);
        parcel.writeString(EPC);
        parcel.writeString(TID);
        parcel.writeString(RSSI);
        parcel.writeString(antNum);
        parcel.writeString(freq);
        parcel.writeString(timeStamp);
        parcel.writeString(phaseValueStart);
        parcel.writeString(phaseValueEnd);
        parcel.writeString(embedData);
    }
}
