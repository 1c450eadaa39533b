// Stand-in for the vendor UHF module API (aidc.uhf.pda.args_comm): a tag kill.
package aidc.uhf.pda.args_comm;

public class NLUrfTagKillT {
    public NLUfcTagOpCommonT limitArgs = new NLUfcTagOpCommonT();
    public byte[] killPwd = new byte[4];
}
