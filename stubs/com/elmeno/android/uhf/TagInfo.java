// Stand-in: the PDA platform's own tag class, as the broadcasts to its apps carry it.
package com.elmeno.android.uhf;

import android.os.Parcel;

/**
 * One tag, in the PDA platform's form: the library's fields and protocol codes.
 */
public class TagInfo extends com.elmeno.uhf.lib.TagInfo {

    public TagInfo(byte antennaID, int frequency, int timeStamp, short embededDatalen, byte[] embededData,
                   byte[] res, short epclen, byte[] pc, byte[] crc, byte[] epcId, int phase,
                   SL_TagProtocol protocol, int readCnt, int rssi) {
        super(antennaID, frequency, timeStamp, embededDatalen, embededData, res, epclen, pc, crc, epcId,
                phase, protocol, readCnt, rssi);
    }

    protected TagInfo(Parcel in) {
        super(in);
    }

    public static final Creator<TagInfo> CREATOR = new Creator<TagInfo>() {
        @Override
        public TagInfo createFromParcel(Parcel in) {
            return new TagInfo(in);
        }

        @Override
        public TagInfo[] newArray(int size) {
            return new TagInfo[size];
        }
    };
}
