// Stand-in for the vendor UHF module API (aidc.uhf.pda.args_comm): event codes and default hop tables.
package aidc.uhf.pda.args_comm;

/** Every primitive field is a static int, so it can be read without an instance. */
public class NLArgUrmDefines {
    /** Event codes, in the "event" int of the messages posted to NLApisModule.mUIHandler. */
    public static final int EVT_INV_TAG = 12;
    public static final int EVT_INV_STOPPED = 13;
    public static final int EVT_VSWR_RESULT = 17;
    public static final int EVT_INV_STARTED = 21;
    public static final int EVT_LINK_STATE = 30;
    public static final int EVT_TRIGGER_KEY = 38;
    /** Link states, in Msg[0] of an EVT_LINK_STATE message. */
    public static final int LINK_DISCONNECTED = 97;
    public static final int LINK_READY = 101;

    static final int MAX_FREQS = 127;

    /** Hop tables in kHz, at most MAX_FREQS each. */
    public static int[] DEF_FREQS_FCC = steps(902750, 500, 50);
    public static int[] DEF_FREQS_CHINA = steps(920125, 250, 20);
    public static int[] DEF_FREQS_ETSI_LOWER = steps(865700, 600, 4);
    public static int[] DEF_FREQS_ALL = steps(840000, 1000, 121);

    private static int[] steps(int first, int step, int count) {
        int[] freqs = new int[count];
        for (int i = 0; i < count; i++) {
            freqs[i] = first + i * step;
        }
        return freqs;
    }
}
