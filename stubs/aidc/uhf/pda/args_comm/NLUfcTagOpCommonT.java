// Stand-in for the vendor UHF module API (aidc.uhf.pda.args_comm): the tag filter and limits of a single-tag operation.
package aidc.uhf.pda.args_comm;

public class NLUfcTagOpCommonT {
    public boolean enableFilter;
    public byte memoryBank;
    public short addrBits;
    public short lenBits;
    public byte[] data = new byte[0];
    public int maxOpTimeoutMs;
    public byte ant = 1;
}
