// Stand-in for the vendor UHF module API (aidc.uhf.pda.args_comm): a tag lock.
package aidc.uhf.pda.args_comm;

public class NLUrfTagLockT {
    public NLUfcTagOpCommonT limitArgs = new NLUfcTagOpCommonT();
    public NLUrfLockArgsT lockArgs = new NLUrfLockArgsT();

    /**
     * memoryBank: 0 user, 1 TID, 2 EPC, 3 access password, 4 kill password. lockMode: 0 lock,
     * 1 unlock, 2 permanent lock.
     */
    public static class NLUrfLockArgsT {
        public byte[] accessPwd = new byte[4];
        public byte memoryBank;
        public byte lockMode;
    }
}
