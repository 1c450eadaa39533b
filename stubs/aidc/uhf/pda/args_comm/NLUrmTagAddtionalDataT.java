// Stand-in for the vendor UHF module API (aidc.uhf.pda.args_comm): extra fields reported with each tag.
package aidc.uhf.pda.args_comm;

public class NLUrmTagAddtionalDataT {
    public boolean enRssi;
    public boolean enAntfreq;
}
