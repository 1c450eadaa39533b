// Stand-in for the vendor UHF module API (aidc.uhf.pda.args_comm): one read done on each inventoried tag.
package aidc.uhf.pda.args_comm;

/** cmd 1 reads lenWord words of bank from addrWord; the words come back with the tag. */
public class NLUfcExtCmdReadT {
    public boolean enabled;
    public byte cmd;
    public byte bank;
    public byte lenWord;
    public int addrWord;
}
