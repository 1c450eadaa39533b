// Stand-in for the vendor UHF module API (aidc.uhf.pda.args_comm): the reads done on each inventoried tag.
package aidc.uhf.pda.args_comm;

public class NLUfcExtCmdsT {
    static final int MAX_CMDS = 4;

    public byte count;
    public NLUfcExtCmdReadT[] transactions = new NLUfcExtCmdReadT[MAX_CMDS];

    public NLUfcExtCmdsT() {
        for (int i = 0; i < transactions.length; i++) {
            transactions[i] = new NLUfcExtCmdReadT();
        }
    }
}
