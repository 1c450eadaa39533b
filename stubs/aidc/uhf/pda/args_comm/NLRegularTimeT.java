// Stand-in for the vendor UHF module API (aidc.uhf.pda.args_comm): regulatory dwell timing (ms).
package aidc.uhf.pda.args_comm;

public class NLRegularTimeT {
    public byte mode;
    public int nominal;
    public int extended;
    public int regulatory;
    public int offSameChannel;

    public NLRegularTimeT(byte mode) {
        this.mode = mode;
    }
}
