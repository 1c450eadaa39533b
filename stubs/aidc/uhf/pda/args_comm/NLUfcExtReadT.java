// Stand-in for the vendor UHF module API (aidc.uhf.pda.args_comm): the embedded read done on each inventoried tag.
package aidc.uhf.pda.args_comm;

public class NLUfcExtReadT {
    public boolean enable;
    public byte memoryBank;
    public byte wordCount;
    public int wordPointer;
    public byte[] accessPwd = new byte[4];
}
