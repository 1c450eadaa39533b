/*
 * Turns the reader's ASCII command replies into typed values. Parsing starts from a raw frame:
 * getTagSubTagData strips the first 7 and last 2 bytes, and killTagSubtag splits the rest at the
 * command code from tagSubtag and keeps what follows. getData then drops the trailing result byte,
 * which getResultCode reads. Each nested class pairs one command code with a getBean that turns
 * the payload into numbers, strings or flags, and SingleTag adds an isSuccess check. getBean
 * returns a fresh object (or null) rather than filling the instance it is called on.
 */
package com.elmeno.uhf.lib.adapters.newland.urf520;

import android.util.Log;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class Bean<T> {
    private static final String TAG = Bean.class.getSimpleName();

    public abstract T getBean(byte[] src);

    /**
     * Last result code read. It keeps its previous value when a frame yields no tag data, and
     * starts at 0.
     */
    protected byte mRstCode = 0;

    /**
     * Static variant of getData where the caller supplies the code. It returns null for input
     * shorter than 9 bytes. It returns an empty array when the split gives fewer than two pieces
     * or the piece after the code has 3 bytes or fewer.
     */
    public static byte[] getDataField(byte[] tagSubTagData, String asciiTagSubT) {
        if (tagSubTagData == null || tagSubTagData.length < 9)
            return null;

        // Splits the array as passed in, untrimmed.
        List<byte[]> pieces = HexUtil.splitBytes(tagSubTagData, new byte[][]{asciiTagSubT.getBytes(StandardCharsets.US_ASCII)});
        if (pieces == null || pieces.size() < 1) {
            System.out.println("split rst no");
        }

        for (int i = 0; pieces != null && i < pieces.size(); i++) {
            byte[] bytes = pieces.get(i);
            System.out.println(i + " split " + HexUtil.bytes2HexString(bytes));
        }

        byte[] pieceWithTail = new byte[0];
        if (pieces != null && pieces.size() >= 2) {
            pieceWithTail = pieces.get(1);
        }
        // Keeps all but the last 3 bytes of the piece after the code. For example, a 7-byte piece
        // yields a 4-byte payload.
        if (pieceWithTail != null && pieceWithTail.length > 3) {
            byte[] payload = new byte[pieceWithTail.length - 3];
            System.arraycopy(pieceWithTail, 0, payload, 0, payload.length);
            return payload;
        } else {
            return new byte[0];
        }
    }

    /**
     * Reads the last byte of the stripped frame. For a 12-byte frame, that slice is bytes 7 to 9,
     * so the result code is byte 9.
     */
    public byte getResultCode(byte[] src) {
        byte[] tagSubTagData = getTagSubTagData(src);
        if (!HexUtil.isArrayEmpty(tagSubTagData)) {
            mRstCode = tagSubTagData[tagSubTagData.length -1];
        }
        Log.i(TAG, "getResultCode: " + HexUtil.byte2HexString(mRstCode));
        return mRstCode;
    }

    /**
     * Returns null below 9 bytes and an empty array at exactly 9. Otherwise it copies b.length - 9
     * bytes from offset 7. For example, a 20-byte frame gives bytes 7 to 17.
     */
    protected byte[] getTagSubTagData(byte[] b) {
        if (b == null || b.length < 9) return null;
        byte[] rst = new byte[b.length - 9];
        System.arraycopy(b, 7, rst, 0, rst.length);
        Log.i(TAG, "getTagSubTagData: " + HexUtil.bytes2HexString(rst) + " ASCII : " + new String(rst));
        return rst;
    }

    protected abstract String tagSubtag();

    /**
     * Splits on the ASCII form of this class's code and returns the second piece, the bytes after
     * the code. When fewer than two pieces come back, it returns an empty array rather than null.
     */
    protected byte[] killTagSubtag(byte[] tagSubTagData) {
        String s = tagSubtag();
        System.out.println("tagSubtag " + s + " cls is : " + getClass().getSimpleName());
        List<byte[]> pieces = HexUtil.splitBytes(tagSubTagData, new byte[][]{s.getBytes(StandardCharsets.US_ASCII)});
        if (pieces == null || pieces.size() < 1) {
            System.out.println("split rst no");
        }

        for (int i = 0; pieces != null && i < pieces.size(); i++) {
            byte[] bytes = pieces.get(i);
            System.out.println(i + " split " + HexUtil.bytes2HexString(bytes));
        }

        if (pieces != null && pieces.size() >= 2) {
            return pieces.get(1);
        } else {
            return new byte[0];
        }
    }

    /**
     * Drops the final byte of the post-code piece, the same byte getResultCode reads. It returns
     * null when that piece has fewer than 2 bytes. For example, the bytes "12" followed by the
     * result byte give "12".
     */
    protected byte[] getData(byte[] src) {
        byte[] tagSubTagData = getTagSubTagData(src);
        byte[] data = killTagSubtag(tagSubTagData);
        if (data != null && data.length >= 2) {
            byte[] rst = new byte[data.length - 1];
            System.arraycopy(data, 0, rst, 0, rst.length);
            Log.i(TAG, "getData: " + String.format("data:%s,asc:%s", HexUtil.bytes2HexString(rst), new String(rst)));
            return rst;
        } else {
            return null;
        }
    }

    public static class ProductName extends Bean<ProductName> {

        public String name = "";

        /**
         * Scans the raw frame rather than the stripped payload. It takes the characters after the
         * first ':' up to the next '\r' or the end, then trims them. With no colon, the name stays
         * empty.
         */
        @Override
        public ProductName getBean(byte[] src) {
            byte colon = ':';
            byte end = '\r';

            ProductName productName = new ProductName();
            Log.i(TAG, "getBean: " + String.format("src:%s,asc:%s", HexUtil.bytes2HexString(src), new String(src)));
            for (int i = 0; i < src.length; i++) {
                if (src[i] == colon) {
                    Log.i(TAG, "getBean: equal colon");
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int j = i + 1; j < src.length; j++) {
                        if (src[j] == end) {
                            Log.i(TAG, "getBean: equal end");
                            break;
                        }
                        stringBuilder.append((char) src[j]);
                    }
                    productName.name = stringBuilder.toString().trim();
                    Log.i(TAG, "getBean: " + String.format("name:[%s]", productName.name));
                    return productName;
                }
            }
            return productName;
        }

        @Override
        protected String tagSubtag() {
            return "QRYPDN";
        }
    }

    public static class AntPower extends Bean<List<AntPower>> {
        public int antNumber;
        /**
         * The 30 defaults apply only through the one-argument and no-argument constructors. A new
         * entry from addRToListOnce therefore reports write power 30 until a W letter sets it.
         */
        public int powerR = 30;
        public int powerW = 30;

        public AntPower(int antNumber, int powerR, int powerW) {
            this.antNumber = antNumber;
            this.powerR = powerR;
            this.powerW = powerW;
        }

        public AntPower(int antNumber) {
            this.antNumber = antNumber;
        }

        public AntPower() {
        }

        public int getAntNumber() {
            return antNumber;
        }

        public void setAntNumber(int antNumber) {
            this.antNumber = antNumber;
        }

        public int getPowerR() {
            return powerR;
        }

        public void setPowerR(int powerR) {
            this.powerR = powerR;
        }

        public int getPowerW() {
            return powerW;
        }

        public void setPowerW(int powerW) {
            this.powerW = powerW;
        }

        /**
         * Encodes read and write power with a letter pair per antenna: 1 uses A/B, 2 uses C/D, 3
         * uses E/F, 4 uses G/H, and any other number uses A/B. For example, antenna 2 with R=25
         * and W=30 gives "25C30D".
         */
        @Override
        public String toString() {
            String powerStr;

            switch (antNumber) {
                case 1:
                    powerStr = powerR + "A" + powerW + "B";
                    break;
                case 2:
                    powerStr = powerR + "C" + powerW + "D";
                    break;
                case 3:
                    powerStr = powerR + "E" + powerW + "F";
                    break;
                case 4:
                    powerStr = powerR + "G" + powerW + "H";
                    break;
                default:
                    powerStr = powerR + "A" + powerW + "B";
                    break;
            }
            return powerStr;
        }

        @Override
        protected String tagSubtag() {
            return "URFAPW";
        }

        @Override
        public List<AntPower> getBean(byte[] src) {
            // The payload is split on the letters A to H. Each piece is then read as decimal
            // digits followed by its letter, so "30A25B" gives antenna 1 with R=30 and W=25.
            byte[] tagSubTagData = getTagSubTagData(src);

            List<byte[]> bytes = HexUtil.splitBytesWithDelimiters(killTagSubtag(tagSubTagData),
                    "A".getBytes(StandardCharsets.US_ASCII),
                    "B".getBytes(StandardCharsets.US_ASCII),
                    "C".getBytes(StandardCharsets.US_ASCII),
                    "D".getBytes(StandardCharsets.US_ASCII),
                    "E".getBytes(StandardCharsets.US_ASCII),
                    "F".getBytes(StandardCharsets.US_ASCII),
                    "G".getBytes(StandardCharsets.US_ASCII),
                    "H".getBytes(StandardCharsets.US_ASCII)
            );
            System.out.println(bytes.size());
            for (byte[] aByte : bytes) {
                System.out.println(HexUtil.bytes2HexString(aByte));
            }

            List<AntPower> rst = new ArrayList<>();
            //split 不按项所以只能用smart逻辑
            for (int i = 0; bytes != null && i < bytes.size(); i++) {
                byte[] item = bytes.get(i);
                // Pieces of one byte or less are skipped. A piece whose last byte is not 65 to 72
                // (the letters 'A' to 'H') matches no case and is ignored.
                if (item != null && item.length > 1) {
                    byte b = item[item.length - 1];
                    byte[] value = new byte[item.length - 1];
                    System.arraycopy(item, 0, value, 0, value.length);

                    switch (b) {
                        case 65:
                            addRToListOnce(rst, 1, new String(value));
                            break;
                        case 66:
                            addWToListOnce(rst, 1, new String(value));
                            break;
                        case 67:
                            addRToListOnce(rst, 2, new String(value));
                            break;
                        case 68:
                            addWToListOnce(rst, 2, new String(value));
                            break;
                        case 69:
                            addRToListOnce(rst, 3, new String(value));
                            break;
                        case 70:
                            addWToListOnce(rst, 3, new String(value));
                            break;
                        case 71:
                            addRToListOnce(rst, 4, new String(value));
                            break;
                        case 72:
                            addWToListOnce(rst, 4, new String(value));
                            break;
                    }
                }
            }
            return rst;
        }

        /**
         * Merges into the existing entry for the antenna, if any. This works because equals and
         * hashCode compare only antNumber. A read value that fails to parse is printed and
         * skipped.
         */
        private void addRToListOnce(List<AntPower> list, int antNumber, String r) {
            int rInt = 0;
            try {
                rInt = Integer.parseInt(r);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            AntPower antPower = new AntPower(antNumber);
            if (list.contains(antPower)) {
                int i = list.indexOf(antPower);
                AntPower antPower1 = list.get(i);
                antPower1.setPowerR(rInt);
            } else {
                antPower.setPowerR(rInt);
                list.add(antPower);
            }
        }

        /**
         * A new entry starts with R=0, so a W before its R leaves read power 0 until the R letter
         * comes. Unlike the R path, a non-numeric value throws NumberFormatException out of
         * getBean.
         */
        private void addWToListOnce(List<AntPower> list, int antNumber, String w) {
            AntPower antPower = new AntPower(antNumber, 0, 0);
            if (list.contains(antPower)) {
                int i = list.indexOf(antPower);
                AntPower antPower1 = list.get(i);
                antPower1.setPowerW(Integer.parseInt(w));
            } else {
                antPower.setPowerW(Integer.parseInt(w));
                list.add(antPower);
            }
        }

        /**
         * Equality uses only the antenna number, which lets the list lookups above find an
         * antenna's entry whatever its powers.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AntPower antPower = (AntPower) o;
            return antNumber == antPower.antNumber;
        }

        @Override
        public int hashCode() {
            return Objects.hash(antNumber);
        }
    }

    public static class Session extends Bean<Session> {
        int session;

        public int getSession() {
            return session;
        }

        public void setSession(String session) {
            this.session = Integer.parseInt(session);
        }

        /**
         * Reads only the first byte after the code as a single ASCII digit, so '2' gives 2. When
         * the piece after the code is empty, the copy throws.
         */
        @Override
        public Session getBean(byte[] src) {
            byte[] tagSubTagData = getTagSubTagData(src);
            byte[] bytes = killTagSubtag(tagSubTagData);
            byte[] rst = new byte[1];
            System.arraycopy(bytes, 0, rst, 0, 1);
            Session session = new Session();
            session.setSession(new String(rst));
            return session;
        }

        @Override
        protected String tagSubtag() {
            return "URFGSE";
        }
    }


    public static class QMode extends Bean<QMode> {
        int mode;

        public int getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = Integer.parseInt(mode);
        }

        /**
         * Same single-digit rule as Session: the first byte after the code is the mode.
         */
        @Override
        public QMode getBean(byte[] src) {
            byte[] tagSubTagData = getTagSubTagData(src);
            byte[] bytes = killTagSubtag(tagSubTagData);
            byte[] rst = new byte[1];
            System.arraycopy(bytes, 0, rst, 0, 1);
            QMode q = new QMode();
            q.setMode(new String(rst));
            return q;
        }

        @Override
        protected String tagSubtag() {
            return "URFGQM";
        }
    }

    public static class QValue extends Bean<QValue> {
        int q;

        public int getQ() {
            return q;
        }

        public void setQ(String q) {
            this.q = Integer.parseInt(q);
        }

        /**
         * Parses every byte after the code except the trailing result byte as a decimal number. A
         * multi-digit value such as "12" gives 12. An empty piece gives a negative array size and
         * throws.
         */
        @Override
        public QValue getBean(byte[] src) {
            byte[] tagSubTagData = getTagSubTagData(src);
            byte[] bytes = killTagSubtag(tagSubTagData);
            byte[] rst = new byte[bytes.length - 1];
            System.arraycopy(bytes, 0, rst, 0, rst.length);
            QValue q = new QValue();
            q.setQ(new String(rst));
            return q;
        }

        @Override
        protected String tagSubtag() {
            return "URFGQV";
        }
    }

    public static class Target extends Bean<Target> {
        int t;

        public int getT() {
            return t;
        }

        public void setT(String t) {
            this.t = Integer.parseInt(t);
        }

        /**
         * The first byte after the code, read as a digit, is the target value.
         */
        @Override
        public Target getBean(byte[] src) {
            byte[] tagSubTagData = getTagSubTagData(src);
            byte[] bytes = killTagSubtag(tagSubTagData);
            byte[] rst = new byte[1];
            System.arraycopy(bytes, 0, rst, 0, 1);
            Target target = new Target();
            target.setT(new String(rst));
            return target;
        }

        @Override
        protected String tagSubtag() {
            return "URFGTA";
        }
    }

    public static class RFMode extends Bean<RFMode> {
        int v;

        public int getV() {
            return v;
        }

        public void setV(String v) {
            this.v = Integer.parseInt(v);
        }

        /**
         * Like QValue, all bytes except the trailing result byte form the decimal value.
         */
        @Override
        public RFMode getBean(byte[] src) {
            byte[] tagSubTagData = getTagSubTagData(src);
            byte[] bytes = killTagSubtag(tagSubTagData);
            byte[] rst = new byte[bytes.length - 1];
            System.arraycopy(bytes, 0, rst, 0, rst.length);
            RFMode rfMode = new RFMode();
            rfMode.setV(new String(rst));
            return rfMode;
        }

        @Override
        protected String tagSubtag() {
            return "URFGRF";
        }
    }

    public static class Region extends Bean<Region> {
        int region;

        public int getRegion() {
            return region;
        }

        /**
         * A value that cannot be parsed is printed and leaves region at its current value.
         */
        public void setRegion(String region) {
            Log.i(TAG, "setRegion: " + region);
            try {
                this.region = Integer.parseInt(region);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        @Override
        public Region getBean(byte[] src) {
            byte[] tagSubTagData = getTagSubTagData(src);
            byte[] bytes = killTagSubtag(tagSubTagData);
            byte[] rst = new byte[1];

            // When the piece is empty, rst stays a single zero byte. That string does not parse,
            // so setRegion catches the error and the returned Region reports 0.
            try {
                if (bytes != null && bytes.length >= rst.length) {
                    System.arraycopy(bytes, 0, rst, 0, rst.length);
                } else {
                    Log.e(TAG, "Region getBean: " + String.format("bytes=%s,rst=%s",
                            bytes == null ? "null" : bytes.length,
                            rst.length));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Region region = new Region();
            region.setRegion(new String(rst));
            return region;
        }

        @Override
        protected String tagSubtag() {
            return "URFFRE";
        }
    }

    public static class Freqs extends Bean<Freqs> {
        String freqs;
        URF520CMDs.FreqRegion freqRegion;

        public void setFreqRegion(URF520CMDs.FreqRegion freqRegion) {
            this.freqRegion = freqRegion;
        }

        public String getFreqs() {
            return freqs;
        }

        public void setFreqs(String freqs) {
            this.freqs = freqs;
        }

        /**
         * tagSubtag depends on freqRegion, so setFreqRegion must be called first. Switching on a
         * null enum throws NullPointerException. The returned Freqs does not carry freqRegion
         * over.
         */
        @Override
        public Freqs getBean(byte[] src) {

            byte[] tagSubTagData = getTagSubTagData(src);
            byte[] bytes = killTagSubtag(tagSubTagData);
            // Returns null unless the piece after the code has at least 2 bytes. Otherwise it
            // keeps everything but the trailing result byte as text.
            if (bytes != null && bytes.length >= 2) {
                byte[] rst = new byte[bytes.length - 1];
                System.arraycopy(bytes, 0, rst, 0, rst.length);
                Freqs freqs = new Freqs();
                freqs.setFreqs(new String(rst));
                return freqs;
            } else {
                return null;
            }
        }

        @Override
        protected String tagSubtag() {
            return "URFHP" + getRegion();
        }

        /**
         * Maps each region to the letter that ends the command code. For example, NorthAmerica
         * gives "URFHPA", and any region outside the listed five gives "URFHP".
         */
        private String getRegion() {
            String region;
            switch (freqRegion) {
                case NorthAmerica:
                    region = "A";
                    break;
                case China_H:
                    region = "B";
                    break;
                case Europe:
                    region = "C";
                    break;
                case China_L:
                    region = "D";
                    break;
                case ALL:
                    region = "E";
                    break;
                default:
                    region = "";
            }
            return region;
        }
    }

    public static class RSSI extends Bean<RSSI> {
        int rssi;

        public int getRssi() {
            return rssi;
        }

        public void setRssi(String rssi) {
            this.rssi = Integer.parseInt(rssi);
        }

        /**
         * Takes one byte after the code as a single digit.
         */
        @Override
        public RSSI getBean(byte[] src) {
            byte[] tagSubTagData = getTagSubTagData(src);
            byte[] bytes = killTagSubtag(tagSubTagData);
            byte[] rst = new byte[1];
            System.arraycopy(bytes, 0, rst, 0, rst.length);
            RSSI rssi = new RSSI();
            rssi.setRssi(new String(rst));
            return rssi;
        }

        @Override
        protected String tagSubtag() {
            return "URFTMA";
        }
    }

    public static class TagFilterEnable extends Bean<TagFilterEnable> {
        boolean enable = false;

        @Override
        public TagFilterEnable getBean(byte[] src) {
            // getData can return null for a short reply, so the reply must carry at least one data
            // byte plus the result byte.
            byte[] rst = getData(src);
            TagFilterEnable filter = new TagFilterEnable();
            // Compared with the character '1'.
            filter.enable = (rst[0] == '1');
            return filter;
        }

        @Override
        protected String tagSubtag() {
            return "URFITF";
        }
    }

    public static class TagFilterParam extends Bean<TagFilterParam> {
        @Override
        public TagFilterParam getBean(byte[] src) {
            getData(src);
            return null;
        }

        @Override
        protected String tagSubtag() {
            return "URFIFP";
        }
    }

    public static abstract class SingleTag<T> extends Bean {
        /**
         * Succeeds only when the result code is 0x06 and the status byte is the character '0'
         * (48). The status byte is the last data byte, or the one before it when the last is 'R'.
         * For example, data ending "0R" passes and data ending "1" fails.
         */
        public boolean isSuccess(byte[] src) {
            byte resultCode = getResultCode(src);
            if (0x06 == resultCode) {
                byte[] data = getData(src);
                if (data == null) {
                    return false;
                }
                byte rst = data[data.length - 1];
                if (rst == 'R') {
                    rst = data[data.length - 2];
                }

                Log.i(TAG, "isSuccess: " + rst);
                return rst == 48;
            }
            return false;
        }
    }

    //common for one tag
    public static class TagValueRead extends SingleTag<TagValueRead> {

        byte[] value;

        /**
         * value is the post-code payload without its result byte. It is null when getData finds
         * fewer than 2 bytes.
         */
        @Override
        public TagValueRead getBean(byte[] src) {
            byte[] data = getData(src);
            TagValueRead tagValueRead = new TagValueRead();
            tagValueRead.value = data;
            return tagValueRead;
        }

        @Override
        protected String tagSubtag() {
            return "URFTRD";
        }

        public byte[] getValue() {
            return value;
        }
    }

    public static class TagValueWrite extends SingleTag<TagValueWrite> {
        @Override
        public TagValueWrite getBean(byte[] src) {
            return null;
        }

        @Override
        protected String tagSubtag() {
            return "URFTWR";
        }
    }

    public static class TagValueLock extends SingleTag<TagValueLock> {
        @Override
        public TagValueLock getBean(byte[] src) {
            return null;
        }

        @Override
        protected String tagSubtag() {
            return "URFTLK";
        }
    }

    public static class TagValueKill extends SingleTag<TagValueKill> {
        @Override
        public TagValueKill getBean(byte[] src) {
            return null;
        }

        @Override
        protected String tagSubtag() {
            return "URFTKL";
        }
    }

    public static class FastID extends Bean<FastID> {

        @Override
        public FastID getBean(byte[] src) {
            return null;
        }

        @Override
        protected String tagSubtag() {
            return "URFFID";
        }
    }

    public static class TID extends Bean<TID> {

        @Override
        public TID getBean(byte[] src) {
            return null;
        }

        @Override
        protected String tagSubtag() {
            return "URFTMG";
        }
    }
}
