// Stand-in for the vendor UHF module API (aidc.uhf.pda.args_comm): a VSWR sweep request.
package aidc.uhf.pda.args_comm;

public class NLSwrParamT {
    public byte antenna;
    public byte regionId;
    public byte txPower;
}
