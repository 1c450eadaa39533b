// Stand-in for the vendor UHF module API (aidc.uhf.pda.args_comm): one point of a VSWR sweep.
package aidc.uhf.pda.args_comm;

import java.nio.ByteBuffer;

/** Sent as frequency (kHz, 4 bytes) and SWR x 1000 (4 bytes), big-endian; frequency 0 ends the sweep. */
public class NLVswrResultT {
    public int frequencyKhz;
    public float swr;

    public static NLVswrResultT parser(byte[] msg) {
        NLVswrResultT result = new NLVswrResultT();
        ByteBuffer in = ByteBuffer.wrap(msg);
        result.frequencyKhz = in.getInt();
        result.swr = in.getInt() / 1000f;
        return result;
    }

    static byte[] encode(int frequencyKhz, double swr) {
        return ByteBuffer.allocate(8).putInt(frequencyKhz).putInt((int) Math.round(swr * 1000)).array();
    }
}
