// Stand-in for the vendor BLE UHF module API (nls.ble.uhf.args_comm): the device information of a BLE reader.
package nls.ble.uhf.args_comm;

public class NLUrmFactoryInfoT {
    public String mid;
    public String sn;
    public String moduleHwDesc;
}
