// Stand-in for the vendor UHF module API (aidc.uhf.pda.args_comm): a tag memory read and its result.
package aidc.uhf.pda.args_comm;

public class NLUrfTagReadT {
    public NLUfcTagOpCommonT limitArgs = new NLUfcTagOpCommonT();
    public NLUrfReadArgsT readArgs = new NLUrfReadArgsT();
    /** Filled by the module: readbackLen bytes from the start. */
    public byte[] readback = new byte[256];
    public int readbackLen;

    public static class NLUrfReadArgsT {
        public boolean enable;
        public byte[] accessPwd = new byte[4];
        public byte memoryBank;
        public int wordPointer;
        public byte wordCount;
    }
}
