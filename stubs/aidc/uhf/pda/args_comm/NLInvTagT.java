// Stand-in for the vendor UHF module API (aidc.uhf.pda.args_comm): one inventoried tag.
package aidc.uhf.pda.args_comm;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Sent big-endian as: frequency kHz (4), RSSI dBm (2, signed), read count (2), EPC length and
 * EPC, TID length and TID, reply count and each reply's length and data (lengths one byte each).
 */
public class NLInvTagT {
    public NLEpcInfoT mEpcInfo = new NLEpcInfoT();
    public NLTidInfoT mTidInfo = new NLTidInfoT();
    public int mReadCnt;
    public int mCntReply;
    public NLTransReplyT[] mTransReply = new NLTransReplyT[0];

    public static class NLEpcInfoT {
        public byte[] epc = new byte[0];
        public int epcLength;
        public int freq;
        public int rssi;
    }

    public static class NLTidInfoT {
        public byte[] tid = new byte[0];
        public int tidLength;
    }

    /** The words one extra read brought back; len 0 when it failed. */
    public static class NLTransReplyT {
        public byte[] data = new byte[0];
        public int len;
    }

    public static NLInvTagT parser(byte[] msg) {
        NLInvTagT tag = new NLInvTagT();
        ByteBuffer in = ByteBuffer.wrap(msg);
        tag.mEpcInfo.freq = in.getInt();
        tag.mEpcInfo.rssi = in.getShort();
        tag.mReadCnt = in.getShort() & 0xFFFF;
        tag.mEpcInfo.epc = bytes(in);
        tag.mEpcInfo.epcLength = tag.mEpcInfo.epc.length;
        tag.mTidInfo.tid = bytes(in);
        tag.mTidInfo.tidLength = tag.mTidInfo.tid.length;
        tag.mCntReply = in.get() & 0xFF;
        tag.mTransReply = new NLTransReplyT[tag.mCntReply];
        for (int i = 0; i < tag.mCntReply; i++) {
            tag.mTransReply[i] = new NLTransReplyT();
            tag.mTransReply[i].data = bytes(in);
            tag.mTransReply[i].len = tag.mTransReply[i].data.length;
        }
        return tag;
    }

    private static byte[] bytes(ByteBuffer in) {
        byte[] b = new byte[in.get() & 0xFF];
        in.get(b);
        return b;
    }

    static byte[] encode(int freq, int rssi, int readCnt, byte[] epc, byte[] tid, byte[][] replies) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(ByteBuffer.allocate(8).putInt(freq).putShort((short) rssi).putShort((short) readCnt).array());
        put(out, epc);
        put(out, tid);
        out.write(replies.length);
        for (byte[] reply : replies) {
            put(out, reply);
        }
        return out.toByteArray();
    }

    private static void put(ByteArrayOutputStream out, byte[] b) {
        out.write(b.length);
        out.writeBytes(b);
    }
}
