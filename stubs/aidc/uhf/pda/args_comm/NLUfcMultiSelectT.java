// Stand-in for the vendor UHF module API (aidc.uhf.pda.args_comm): the inventory selects.
package aidc.uhf.pda.args_comm;

public class NLUfcMultiSelectT {
    static final int MAX_SELECTS = 4;

    public byte count;
    /** Inverts the outcome of the enabled selects together. */
    public boolean bInverse;
    public NLUfcSelectT[] selects = new NLUfcSelectT[MAX_SELECTS];

    public NLUfcMultiSelectT() {
        for (int i = 0; i < selects.length; i++) {
            selects[i] = new NLUfcSelectT();
        }
    }

    /** A tag passes when the lenBits bits of memoryBank from addrBits equal data. */
    public static class NLUfcSelectT {
        public boolean enable;
        public byte action;
        public byte memoryBank;
        public short addrBits;
        public short lenBits;
        public byte[] data = new byte[0];
    }
}
