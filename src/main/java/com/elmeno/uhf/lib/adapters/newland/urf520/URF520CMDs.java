/*
 * Defines the command set for a reader reached through an ICommunication. Each BaseCMD subclass
 * supplies an ASCII sub tag and a data string, and BaseCMD turns them into a hex frame, writes it
 * and reads the reply. Most parameters are enums sent as their decimal ordinal, so the order of
 * enum constants is part of what the reader receives. A caller constructs a command, then calls
 * setResponse() to send data(), getResponse() to send "*" in its place, or getNoData() to send the
 * sub tag alone. The reply bytes are returned and also kept in mResponse. Constructing the first
 * command while KEEP_READING is set also starts a background thread running keepReading() on that
 * command's communication.
 */
package com.elmeno.uhf.lib.adapters.newland.urf520;

import android.util.Log;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * setting CMD data
 */
public class URF520CMDs {

    /**
     * Subclasses supply tagSubTag() and data(); framing, sending, reply storage and the two
     * inventory flags live here, and each instance keeps only the reply of its latest send.
     */
    public abstract static class BaseCMD {
        protected final static String TAG = BaseCMD.class.getSimpleName();

        public ICommunication getCommunication() {
            return mCommunication;
        }
        //if true, the next created command starts the background reading thread once
        public static boolean KEEP_READING = true;
        ICommunication mCommunication;
        /**
         * Both stay false unless StartInvAsync or StopInvAsync sets one inside tagSubTag(); once
         * set, the flag is passed to write() on every later send from that instance.
         */
        boolean isStartInvCmd = false;
        boolean isStopInvCmd = false;
        public BaseCMD(ICommunication communication) {
            mCommunication = communication;
            Log.i(TAG, "BaseCMD: " + String.format("mCommunication is null ? %s,ins is %s,KEEP_READING:%b",
                mCommunication == null ? "yes" : "no", getClass().getSimpleName(),KEEP_READING));
            // Only the first command constructed while the flag is true starts the thread. The
            // flag is cleared right after start(), so keepReading() may already be running, and
            // later commands skip this step until other code sets KEEP_READING back to true. The
            // thread keeps using this instance's mCommunication.
            if(KEEP_READING) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "run: start keep reading");
                        mCommunication.keepReading();
                    }
                }).start();
                KEEP_READING = false;
            }
        }

        /**
         * Prefix and trailer contain spaces that getCMD strips, leaving the hex text
         * "7E0130303030" and "3b03".
         */
        final String preFix = "7E 01 30 30 30 30 ";
        final String subFix = "3b 03";
        /**
         * Sits between prefix and payload as hex text; it is not converted from ASCII.
         */
        String storage = "23";
        String tag;
        String subTag;
        String data;
        byte[] mResponse;

        /**
         * Frame: 7E01 header, 30303030 internal flags, 23 ASCII flag,
         * hex of the ASCII sub tag and data, 3b 03 trailer.
         *
         * @param data 'in' the data
         * @return cmd data
         */
        private String getCMD(String data) {
            // Whitespace is removed twice. It is stripped from sub tag plus data before ASCII
            // encoding, so spaces in data never reach the reader, and from the assembled hex, so
            // hex2bytes gets one unbroken string. For Version, the sub tag "QRYSYS" with empty
            // data becomes the bytes 51 52 59 53 59 53, so the frame reads 7E 01 30 30 30 30 23 51
            // 52 59 53 59 53 3B 03.
            String cmd = deleteWhitespace(preFix +
                storage +
                HexUtil.bytes2HexString(deleteWhitespace(tagSubTag() + data).getBytes(StandardCharsets.US_ASCII))
                + subFix);

            Log.i(TAG, getClass().getSimpleName() + " | genCMD:" + cmd + " | ASCII:" + new String(HexUtil.hex2bytes(cmd)));
            return cmd;
        }

        /**
         * Sends sub tag plus data(); this is the only send path that calls data().
         */
        public byte[] setResponse() {
            return sendCMD(data());
        }

        /**
         * Sends "*" in place of data(), so fields that only data() reads need not be set.
         */
        public byte[] getResponse() {
            return sendCMD("*");
        }

        /**
         * Sends the sub tag with nothing after it.
         */
        public byte[] getNoData() {
            return sendCMD("");
        }

        private byte[] sendCMD(String data) {
            // getCMD runs before the flags are read on the next line. For StartInvAsync and
            // StopInvAsync, it is tagSubTag(), called inside getCMD, that sets the flag, so the
            // very first send already passes true.
            String cmd = getCMD(data);
            return sendCMD(HexUtil.hex2bytes(cmd), isStartInvCmd, isStopInvCmd);
        }

        public byte[] sendCMD(byte[] cmd, boolean isInv, boolean isStopInv) {
            // mResponse is overwritten on each send. Being public, this overload can send a
            // prebuilt byte frame with explicit flags, without going through getCMD.
            mCommunication.write(cmd, isInv, isStopInv);
            mResponse = mCommunication.readNormalBuffer();

            Log.i(TAG, "getResp " + HexUtil.bytes2HexString(mResponse) + " ASCII:" + new String(mResponse)
                + "- send cmd is : " + HexUtil.bytes2HexString(cmd) + " send ASCII:" + new String(cmd)
                + String.format("data is [%s]", data));
            return mResponse;
        }

        /**
         * ASCII sub tag placed before the data, such as "URFTRD"; any whitespace in it is stripped
         * by getCMD.
         */
        abstract String tagSubTag();

        //没有参数的填""
        abstract String data();

        /**
         * The \s+ pattern removes every run of spaces, tabs or line breaks anywhere in the text,
         * not only at the ends.
         */
        String deleteWhitespace(String text) {
            return text.replaceAll("\\s+", "");
        }
    }

    /**
     * Both parts are empty, so setResponse() and getNoData() send just prefix, "23" and trailer;
     * the public sendCMD(byte[], boolean, boolean) lets this class carry any prebuilt frame.
     */
    public static class CommonCmd extends BaseCMD {
        public CommonCmd(ICommunication communication) {
            super(communication);
        }

        @Override
        String tagSubTag() {
            return "";
        }

        @Override
        String data() {
            return "";
        }
    }

    public static class Version extends BaseCMD {
        public Version(ICommunication communication) {
            super(communication);
        }

        @Override
        String tagSubTag() {
            return "QRYSYS";
        }

        @Override
        String data() {
            return "";
        }
    }

    public static class QueryAnt extends BaseCMD {
        public QueryAnt(ICommunication communication) {
            super(communication);
        }

        @Override
        String tagSubTag() {
            return "URFAQY";
        }

        @Override
        String data() {
            return "";
        }
    }

    public static class QueryPdn extends BaseCMD {
        public QueryPdn(ICommunication communication) {
            super(communication);
        }

        @Override
        String tagSubTag() {
            return "QRYPDN";
        }

        @Override
        String data() {
            return "";
        }
    }

    public static class AntEnable {
        public AntEnable(boolean enable, char antNumber) {
            this.enable = enable;
            this.antNumber = antNumber;
        }

        /**
         * The initializer true runs before the constructor body, which always overwrites it, so
         * the argument decides.
         */
        public boolean enable = true;
        public char antNumber;

        @Override
        public String toString() {
            // Two characters per antenna: enabled antenna '2' gives "12", and disabled gives "02".
            return (enable ? "1" : "0") + antNumber;
        }
    }

    public static class SetAntEnable extends BaseCMD {
        String ants = "";

        public SetAntEnable(List<AntEnable> antEnables, ICommunication communication) {
            super(communication);
            // A null list leaves ants empty; entries are joined in list order without separators,
            // so [(true,'1'), (false,'2')] gives "1102".
            for (int i = 0; antEnables != null && i < antEnables.size(); i++) {
                ants += antEnables.get(i).toString();
            }
        }

        @Override
        String tagSubTag() {
            return "URFANU";
        }

        @Override
        String data() {
            return ants;
        }
    }

    public static class SetGetAntPower extends BaseCMD {
        String antPowers = "";

        public SetGetAntPower(List<Bean.AntPower> antPowers, ICommunication communication) {
            super(communication);
            // Each Bean.AntPower's toString() is appended in list order with no separator; a null
            // list leaves the data empty.
            for (int i = 0; antPowers != null && i < antPowers.size(); i++) {
                this.antPowers += antPowers.get(i).toString();
            }
        }

        @Override
        String tagSubTag() {
            return "URFAPW";
        }

        @Override
        String data() {
            return antPowers;
        }
    }

    /**
     * Two encodings: SetGetRegion sends the ordinal (NorthAmerica 0 to ALL 4) as data, while
     * SetGetRegionFreqs puts the hopping letter into its sub tag.
     */
    public enum FreqRegion {
        NorthAmerica('A'),
        China_H('B'),
        Europe('C'),
        China_L('D'),
        ALL('E');
        char hopping;

        FreqRegion(char symbol) {
            hopping = symbol;
        }

        char getHoppingSymbol() {
            return hopping;
        }
    }

    public static class SetGetRegion extends BaseCMD {
        /**
         * Stays 0 when the one-argument constructor is used, so setResponse() then sends "0", the
         * same text as NorthAmerica.
         */
        int region = 0;

        public SetGetRegion(FreqRegion region, ICommunication communication) {
            super(communication);
            this.region = region.ordinal();
        }

        public SetGetRegion(ICommunication communication) {
            super(communication);
        }

        @Override
        String tagSubTag() {
            return "URFFRE";
        }

        @Override
        String data() {
            return region + "";
        }
    }

    /**
     * Hopping frequencies of a region; the sub tag carries the region's hopping symbol.
     */
    public static class SetGetRegionFreqs extends BaseCMD {
        FreqRegion freqRegion;
        String freqS;

        public SetGetRegionFreqs(FreqRegion freqRegion, String freqS, ICommunication communication) {
            super(communication);
            this.freqRegion = freqRegion;
            this.freqS = freqS;
            Log.i(TAG, "SetGetRegionFreqs: construct1");
        }

        /**
         * Leaves freqS null; getResponse() and getNoData() never call data().
         */
        public SetGetRegionFreqs(FreqRegion freqRegion, ICommunication communication) {
            super(communication);
            this.freqRegion = freqRegion;
            Log.i(TAG, "SetGetRegionFreqs: construct2");
        }

        @Override
        String tagSubTag() {
            // The region goes into the sub tag, not the data: Europe gives "URFHPC", followed by
            // freqS on setResponse().
            return "URFHP" + freqRegion.getHoppingSymbol();
        }

        @Override
        String data() {
            return freqS;
        }

        private String getRegion() {
            switch (freqRegion) {
                case NorthAmerica:
                    return "A";
                case China_H:
                    return "B";
                case Europe:
                    return "C";
                case China_L:
                    return "D";
                case ALL:
                    return "E";
            }
            return "";
        }
    }


    /**
     * Sent as ordinal: ISO18000_6C 0, ISO18000_6B 1, GB_T29768 2.
     */
    public enum TagProtocol {
        ISO18000_6C, ISO18000_6B, GB_T29768
    }

    public static class SetTagProtocol extends BaseCMD {
        TagProtocol tagProtocol;

        public SetTagProtocol(TagProtocol tagProtocol, ICommunication communication) {
            super(communication);
            this.tagProtocol = tagProtocol;
        }

        @Override
        String tagSubTag() {
            return "URFPRO";
        }

        @Override
        String data() {
            return tagProtocol.ordinal() + "";
        }
    }

    public enum Session {
        S0, S1, S2, S3
    }

    public static class SetGetSession extends BaseCMD {
        Session session;

        public SetGetSession(Session session, ICommunication communication) {
            super(communication);
            this.session = session;
        }

        @Override
        String tagSubTag() {
            return "URFGSE";
        }

        @Override
        String data() {
            // S0 to S3 become "0" to "3".
            return session.ordinal() + "";
        }
    }

    public enum Target {
        A, B, AB, BA
    }

    public static class SetGetTarget extends BaseCMD {
        Target target;

        public SetGetTarget(Target target, ICommunication communication) {
            super(communication);
            this.target = target;
        }

        @Override
        String tagSubTag() {
            return "URFGTA";
        }

        @Override
        String data() {
            // A gives "0", B "1", AB "2", BA "3".
            return target.ordinal() + "";
        }
    }

    public enum QMode {
        Dynamic, Static
    }

    public static class SetGetQMode extends BaseCMD {
        QMode qMode;

        public SetGetQMode(QMode qMode, ICommunication communication) {
            super(communication);
            this.qMode = qMode;
        }

        @Override
        String tagSubTag() {
            return "URFGQM";
        }

        @Override
        String data() {
            // Dynamic gives "0", Static "1".
            return qMode.ordinal() + "";
        }
    }

    public enum QValue {
        _0, _1, _2, _3, _4, _5, _6, _7,
        _8, _9, _10, _11, _12, _13, _14, _15
    }

    public static class SetGetQValue extends BaseCMD {
        QValue qValue;

        public SetGetQValue(QValue qValue, ICommunication communication) {
            super(communication);
            this.qValue = qValue;
        }

        @Override
        String tagSubTag() {
            return "URFGQV";
        }

        @Override
        String data() {
            // Each constant's ordinal equals its number, so _12 sends the two-character text "12".
            return qValue.ordinal() + "";
        }
    }

    public static abstract class EnableSetting extends BaseCMD {

        public EnableSetting(boolean enable, ICommunication communication) {
            super(communication);
            this.enable = enable;
        }

        /**
         * Declared after the constructor but initialized right after super() returns and before
         * the constructor body's assignment, so the passed value is the one kept.
         */
        boolean enable = false;

        @Override
        String data() {
            // Shared by every on/off setting; only the sub tag differs among the subclasses.
            return enable ? "1" : "0";
        }
    }

    public static class SetRssiWithTag extends EnableSetting {
        public SetRssiWithTag(boolean enable, ICommunication communication) {
            super(enable, communication);
        }

        @Override
        String tagSubTag() {
            return "URFTMA";
        }
    }


    public static class SetFreqWithTag extends EnableSetting {
        public SetFreqWithTag(boolean enable, ICommunication communication) {
            super(enable, communication);
        }

        @Override
        String tagSubTag() {
            return "URFTMC";
        }
    }

    public static class TakeTidWithTag extends EnableSetting {
        public TakeTidWithTag(boolean enable, ICommunication communication) {
            super(enable, communication);
        }

        @Override
        String tagSubTag() {
            return "URFTMG";
        }
    }

    public static class TagFilterEnable extends EnableSetting {
        public TagFilterEnable(boolean enable, ICommunication communication) {
            super(enable, communication);
        }

        @Override
        String tagSubTag() {
            return "URFITF";
        }
    }

    public static class TagFilterParam extends BaseCMD {
        protected TagOperation.TagOperationFilter filter;

        public TagFilterParam(TagOperation.TagOperationFilter filter, ICommunication communication) {
            super(communication);
            this.filter = filter;
        }

        @Override
        String tagSubTag() {
            return "URFIFP";
        }

        @Override
        String data() {
            // Filter text as built by TagOperationFilter.toString(), with its bank in
            // MemoryAreaFilter numbering; an Inv filter passed here still adds its "R" suffix
            // because toString() dispatches on the runtime class.
            return filter.toString();
        }
    }

    public static class TagFilterParamInv extends BaseCMD {
        protected TagOperation.TagOperationFilterInv filter;

        public TagFilterParamInv(TagOperation.TagOperationFilterInv filter, ICommunication communication) {
            super(communication);
            this.filter = filter;
        }

        @Override
        String tagSubTag() {
            // Same sub tag as TagFilterParam; only the trailing "0R" or "1R" of the Inv filter
            // text tells the two apart.
            return "URFIFP";
        }

        @Override
        String data() {
            return filter.toString();
        }
    }

    public static class EmbeddedRead extends EnableSetting {
        public EmbeddedRead(boolean enable, ICommunication communication) {
            super(enable, communication);
        }

        @Override
        String tagSubTag() {
            return "URFIER";
        }

        @Override
        String data() {
            // Gives the same "1" or "0" as EnableSetting.
            return super.data();
        }
    }

    /**
     * RFU is the reserved memory bank
     */
    public enum MemoryArea {
        /**
         * Sent by ordinal: RFU 0, EPC 1, TID 2, USER 3; used by the read, write and embedded-read
         * parameters.
         */
        RFU, EPC, TID, USER
    }

    public enum MemoryAreaFilter {
        /**
         * Numbered differently from MemoryArea: EPC 0, TID 1, USER 2; used in the filter text.
         */
        EPC, TID, USER
    }

    public static class EmbeddedReadParam extends BaseCMD {
        String accessPwd;
        MemoryArea memoryArea;
        int startAddress;
        int len;

        public EmbeddedReadParam(String accessPwd, URF520CMDs.MemoryArea memoryArea, int startAddress, int len, ICommunication communication) {
            super(communication);
            this.accessPwd = accessPwd;
            this.memoryArea = memoryArea;
            this.startAddress = startAddress;
            this.len = len;
        }

        @Override
        String tagSubTag() {
            return "URFIRP";
        }

        @Override
        String data() {
            // accessPwd is inserted as given, without hex conversion, and the bank uses MemoryArea
            // numbering; TID, start 0 and length 6 give accessPwd followed by "W2M0P6L".
            return accessPwd +
                "W" +
                memoryArea.ordinal() +
                "M" +
                startAddress +
                "P" +
                len +
                "L";
        }
    }

    //FastID switch
    public static class FastIDEnable extends EnableSetting {
        public FastIDEnable(boolean enable, ICommunication communication) {
            super(enable, communication);
        }

        @Override
        String tagSubTag() {
            return "URFFID";
        }
    }

    public enum InvMode {
        /**
         * Sent as ordinal: Normal 0, Mass 1, Few 2.
         */
        Normal, Mass, Few;
    }

    public static class SetInvMode extends BaseCMD {
        InvMode invMode;

        public SetInvMode(InvMode invMode, ICommunication communication) {
            super(communication);
            this.invMode = invMode;
        }

        @Override
        String tagSubTag() {
            return "URFIMD";
        }

        @Override
        String data() {
            return invMode.ordinal() + "";
        }
    }

    public static class StartInvSync extends BaseCMD {
        /**
         * Kept at 1000 by the one-argument constructor and sent as decimal text, "1000".
         */
        private int mTimeout = 1000;

        public StartInvSync(int timeOutMs, ICommunication communication) {
            super(communication);
            mTimeout = timeOutMs;
        }

        public StartInvSync(ICommunication communication) {
            super(communication);
        }

        @Override
        String tagSubTag() {
            return "URFISY";
        }

        @Override
        String data() {
            return mTimeout + "";
        }
    }

    public static class StartInvAsync extends BaseCMD {
        public StartInvAsync(ICommunication communication) {
            super(communication);
        }

        @Override
        String tagSubTag() {
            // Setting the flag here works because getCMD calls tagSubTag() before sendCMD reads
            // the flags. The flag is never reset, so it rides on every later send from this
            // instance.
            isStartInvCmd = true;
            return "URFIST";
        }

        @Override
        String data() {
            // Start and stop share "URFIST"; only the data "1" versus "0" and the flag passed to
            // write() differ.
            return "1";
        }
    }

    public static class StopInvAsync extends BaseCMD {
        public StopInvAsync(ICommunication communication) {
            super(communication);
        }

        @Override
        String tagSubTag() {
            // Same side effect as StartInvAsync but on isStopInvCmd; isStartInvCmd stays false for
            // this instance.
            isStopInvCmd = true;
            return "URFIST";
        }

        @Override
        String data() {
            return "0";
        }
    }

    public static class SetGetRFMode extends BaseCMD {
        //RF mode index sent as decimal text
        int idx = 10;

        public SetGetRFMode(int idx, ICommunication communication) {
            super(communication);
            this.idx = idx;
        }

        /**
         * Keeps the initializer value, so data() sends "10".
         */
        public SetGetRFMode(ICommunication communication) {
            super(communication);
        }

        @Override
        String tagSubTag() {
            return "URFGRF";
        }

        @Override
        String data() {
            return idx + "";
        }
    }
}
