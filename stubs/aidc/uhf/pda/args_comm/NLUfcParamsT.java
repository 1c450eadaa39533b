// Stand-in for the vendor UHF module API (aidc.uhf.pda.args_comm): all module parameters at once.
package aidc.uhf.pda.args_comm;

public class NLUfcParamsT {
    public NLUrmAntsParamT obj_ants_params = new NLUrmAntsParamT();
    public NLUrmProtoT tag_proto = new NLUrmProtoT();
    public NLUrmFreqsT freqs_cfg = new NLUrmFreqsT();
    public NLUrmTagAddtionalDataT tag_addtional_enables = new NLUrmTagAddtionalDataT();
    public NLUfcExtCmdsT ufc_ext_cmds = new NLUfcExtCmdsT();
    public NLUfcMultiSelectT ufc_selects = new NLUfcMultiSelectT();
    public byte[] scene_id = new byte[1];
    public int[] idle_ms = new int[1];
    public NLRegularTimeT reg_timer = new NLRegularTimeT((byte) 0);
}
