// Stand-in for the vendor UHF module API (aidc.uhf.pda.args_comm): antenna powers (dBm).
package aidc.uhf.pda.args_comm;

public class NLUrmAntsParamT {
    static final int MAX_ANTS = 4;

    public byte validAnts;
    public NLUrmAntCfgT[] antsCfg = new NLUrmAntCfgT[MAX_ANTS];

    public NLUrmAntsParamT() {
        for (int i = 0; i < antsCfg.length; i++) {
            antsCfg[i] = new NLUrmAntCfgT();
        }
    }

    public static class NLUrmAntCfgT {
        public byte antNo;
        public short txPowerInv;
        public short txPowerTag;
        public boolean enable;
    }
}
