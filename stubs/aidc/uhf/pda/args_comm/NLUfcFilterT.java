// Stand-in for the vendor UHF module API (aidc.uhf.pda.args_comm): the inventory filter.
package aidc.uhf.pda.args_comm;

public class NLUfcFilterT {
    public boolean enable;
    public byte memoryBank;
    public short addrBits;
    public short lenBits;
    public byte[] data = new byte[0];
    public boolean bInverse;
}
