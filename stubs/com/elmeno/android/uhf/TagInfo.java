// Stand-in: the PDA platform's own tag class, as the broadcasts to its apps carry it.
package com.elmeno.android.uhf;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tag, in the PDA platform's form.
 */
public class TagInfo implements Parcelable {
    public byte AntennaID;
    public int Frequency;
    public int TimeStamp;
    public short EmbededDatalen;
    public byte[] EmbededData;
    public byte[] Res;
    public short Epclen;
    public byte[] PC;
    public byte[] CRC;
    public byte[] EpcId;
    public int Phase;
    public SL_TagProtocol protocol;
    public int ReadCnt;
    public int RSSI;

    public TagInfo(byte antennaID, int frequency, int timeStamp, short embededDatalen, byte[] embededData,
                   byte[] res, short epclen, byte[] pc, byte[] crc, byte[] epcId, int phase,
                   SL_TagProtocol protocol, int readCnt, int rssi) {
        AntennaID = antennaID;
        Frequency = frequency;
        TimeStamp = timeStamp;
        EmbededDatalen = embededDatalen;
        EmbededData = embededData;
        Res = res;
        Epclen = epclen;
        PC = pc;
        CRC = crc;
        EpcId = epcId;
        Phase = phase;
        this.protocol = protocol;
        ReadCnt = readCnt;
        RSSI = rssi;
    }

    protected TagInfo(Parcel in) {
        AntennaID = in.readByte();
        Frequency = in.readInt();
        TimeStamp = in.readInt();
        EmbededDatalen = (short) in.readInt();
        EmbededData = in.createByteArray();
        Res = in.createByteArray();
        Epclen = (short) in.readInt();
        PC = in.createByteArray();
        CRC = in.createByteArray();
        EpcId = in.createByteArray();
        Phase = in.readInt();
        int potl = in.readInt();
        protocol = potl < 0 ? null : SL_TagProtocol.valueOf(potl);
        ReadCnt = in.readInt();
        RSSI = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(AntennaID);
        dest.writeInt(Frequency);
        dest.writeInt(TimeStamp);
        dest.writeInt(EmbededDatalen);
        dest.writeByteArray(EmbededData);
        dest.writeByteArray(Res);
        dest.writeInt(Epclen);
        dest.writeByteArray(PC);
        dest.writeByteArray(CRC);
        dest.writeByteArray(EpcId);
        dest.writeInt(Phase);
        dest.writeInt(protocol == null ? -1 : protocol.value());
        dest.writeInt(ReadCnt);
        dest.writeInt(RSSI);
    }

    @Override
    public int describeContents() {
        return 0;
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

    /**
     * Air protocol of a tag.
     */
    public enum SL_TagProtocol {
        SL_TAG_PROTOCOL_NONE(0),
        SL_TAG_PROTOCOL_ISO180006B(3),
        SL_TAG_PROTOCOL_GEN2(5);

        private final int value;

        SL_TagProtocol(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * A code no protocol has gives SL_TAG_PROTOCOL_NONE.
         */
        public static SL_TagProtocol valueOf(int value) {
            for (SL_TagProtocol p : values()) {
                if (p.value == value) {
                    return p;
                }
            }
            return SL_TAG_PROTOCOL_NONE;
        }
    }
}
