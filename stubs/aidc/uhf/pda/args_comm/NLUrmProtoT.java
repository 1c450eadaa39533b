// Stand-in for the vendor UHF module API (aidc.uhf.pda.args_comm): Gen2 protocol settings.
package aidc.uhf.pda.args_comm;

public class NLUrmProtoT {
    public byte session;
    public boolean fixedQMode;
    public byte initialQ;
    public short rfMode;
    public byte startTarget;
    public boolean dualTarget;
    public boolean fastIdEnable;
}
