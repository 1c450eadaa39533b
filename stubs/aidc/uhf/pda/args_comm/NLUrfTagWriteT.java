// Stand-in for the vendor UHF module API (aidc.uhf.pda.args_comm): a tag memory write.
package aidc.uhf.pda.args_comm;

public class NLUrfTagWriteT {
    public NLUfcTagOpCommonT limitArgs = new NLUfcTagOpCommonT();
    public NLUrfWriteArgsT writeArgs = new NLUrfWriteArgsT();

    public static class NLUrfWriteArgsT {
        public byte memoryBank;
        public int wordPointer;
        public byte wordCount;
        public byte[] data = new byte[0];
        public byte[] accessPwd = new byte[4];
    }
}
