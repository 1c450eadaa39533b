// Stand-in for the vendor UHF module API (aidc.uhf.pda.args_comm): region and hop table (kHz).
package aidc.uhf.pda.args_comm;

public class NLUrmFreqsT {
    public byte regionId;
    public byte cntFreqs;
    public int[] freqs = new int[NLArgUrmDefines.MAX_FREQS];
}
