// Stand-in for the vendor UHF module API (aidc.uhf.pda.args_comm): the module's factory data.
package aidc.uhf.pda.args_comm;

public class NLUrmFactoryInfoT {
    public String sku = "";
    public String mid = "";
    public String date = "";
    public String sn = "";
    public String name = "";
}
