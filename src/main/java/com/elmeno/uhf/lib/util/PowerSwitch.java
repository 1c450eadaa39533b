/*
 * Turns the UHF module's power on or off by writing "1" or "0" to sysfs files, trying up to three
 * targets in turn. powerOn and powerOff reach powerDriver through powerBase. powerDriver first
 * writes to the power_driver path of the first config entry. If that file is missing or the write
 * throws, it tries a pair of GPIO files, and if those are absent it writes to a serial switch
 * file. On devices that fail the UHFConstants check, nothing is written and true is returned.
 */
package com.elmeno.uhf.lib.util;

import android.util.Log;

import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.adapters.UHFConfigInfo;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

public class PowerSwitch {

    private static final String TAG = "PowerSwitch";

    private static final String POWER_PATH = "/sys/bus/platform/devices/newland-platform/uhf_power";
    private static final String POWER_ON = "1";
    private static final String POWER_OFF = "0";

    public static boolean powerOn(){
        return powerBase(POWER_ON);
    }

    public static boolean powerOff(){
        return powerBase(POWER_OFF);
    }

    private static boolean powerBase(String cmd) {
        // Only the string "1" maps to power on; any other value means off.
        return powerDriver("1".equals(cmd));
    }

    public static boolean powerDriver(boolean powerOn) {
        // On other devices the method reports success without touching any file.
        if (!UHFConstants.isNewlandPDA())
            return true; // do it nothing.

        Log.d(TAG, "Enter Power driver, : " + powerOn);

        try {
            List<UHFConfigInfo> uhfConfigInfoList = UHFConstants.getNewlandUHFConfigs();
            // Only the first config entry is used; an empty list throws and is caught below, so
            // control falls through to the next target.
            UHFConfigInfo uhfConfig = uhfConfigInfoList.get(0);
            File newland_uhf_power_file = new File(uhfConfig.power_driver);
            if(newland_uhf_power_file.exists()) {
                FileWriter fileWriter = new FileWriter(uhfConfig.power_driver);
                fileWriter.write(powerOn ? "1" : "0");
                fileWriter.close();
                Log.d(TAG, "Power driver, " + uhfConfig.power_driver + ",Power state: " + (powerOn ? "POWER ON." : "POWER DOWN."));
                // The sleep is inside the try block, so an interruption here is caught and falls
                // through to the next targets even though the write has already happened.
                Thread.sleep(50);
                return true;
            }
        } catch (Exception e){
            Log.w(TAG, "Power driver, write power on data error.", e);
        }

        // This second target is tried only when the first did not return; the module file is
        // written before the serial one, with a 100 ms pause after each.
        String moduleDriverPath = "/sys/devices/platform/droi_gpio_common/rfid_vbat_en";
        String serialDriverPath = "/sys/devices/platform/droi_gpio_common/rfid_ldo_en";
        File powerFile = new File(moduleDriverPath);
        // Once this file exists the method returns here; it returns false if a write fails.
        if(powerFile.exists()) {
            try {
                FileWriter fileWriter = new FileWriter(powerFile);
                fileWriter.write(powerOn ? "1" : "0");
                fileWriter.close();
                Log.d(TAG, "Power driver: " + powerFile.getAbsolutePath() + ", Power state: " + (powerOn ? "POWER ON." : "POWER DOWN."));
                Thread.sleep(100);
                // If this second write fails, the module file has already changed state, and the
                // method still returns false.
                fileWriter = new FileWriter(new File(serialDriverPath));
                fileWriter.write(powerOn ? "1" : "0");
                fileWriter.close();
                Log.d(TAG, "Power driver: " + serialDriverPath + ", Power state: " + (powerOn ? "POWER ON." : "POWER DOWN."));
                Thread.sleep(100);
                return true;
            } catch (Exception e){
                Log.w(TAG, "Power driver, write power on data error.", e);
            }
            return false;
        }

        try {
            // When powering off, this file is only opened and closed and nothing is written. This
            // path returns false if opening or writing fails.
            FileWriter fileWriter = new FileWriter("/sys/bus/platform/devices/sys_switch.0/nls_serial");
            if(powerOn){
                fileWriter.write("txrx=serial");
                Log.d(TAG, "Power driver, nls_serial : "+ (powerOn ? "txrx=serial" : "txrx=gpio"));
            }
            fileWriter.close();
            // After a 50 ms pause, true is returned for both on and off once the file opened and
            // closed without error.
            Thread.sleep(50);
            return true;
        } catch (Exception e){
            Log.w(TAG, "Power driver, write gpio to serial error.", e);
            return false;
        }
    }

}
