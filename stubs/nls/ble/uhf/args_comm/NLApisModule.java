// Stand-in for the vendor BLE UHF module API (nls.ble.uhf.args_comm): the BLE link to a reader module.
package nls.ble.uhf.args_comm;

import android.content.Context;
import android.os.Handler;

/** The BLE calls, done through the serial/BLE module stand-in of aidc.uhf.pda.args_comm. */
public class NLApisModule {
    public Handler mUIHandler;

    private final aidc.uhf.pda.args_comm.NLApisModule link = new aidc.uhf.pda.args_comm.NLApisModule();

    /** Opens the link to the reader with that MAC address; the link states go to mUIHandler. */
    public int urmBleCommonOpen(String mac, Context context) {
        link.mUIHandler = mUIHandler;
        return link.urmBleCommonOpen(mac, context);
    }

    public int urmBleCommonClose() {
        return link.urmBleCommonClose();
    }

    /** The open reader's information, or null when no link is open. */
    public NLUrmFactoryInfoT urmBleGetDevInfo() {
        aidc.uhf.pda.args_comm.NLUrmFactoryInfoT factory = new aidc.uhf.pda.args_comm.NLUrmFactoryInfoT();
        StringBuffer firmware = new StringBuffer();
        if (link.nlUFCGetFactoryInfo(factory) != 0 || link.nlUFCGetFwVersion(firmware) != 0) {
            return null;
        }
        NLUrmFactoryInfoT info = new NLUrmFactoryInfoT();
        info.mid = factory.mid;
        info.sn = factory.sn;
        info.moduleHwDesc = firmware.toString();
        return info;
    }
}
