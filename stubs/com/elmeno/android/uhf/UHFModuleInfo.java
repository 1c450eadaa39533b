// Stand-in: the PDA platform's description of its built-in UHF module.
package com.elmeno.android.uhf;

import com.elmeno.uhf.lib.adapters.UHFConfigInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One module entry of the platform's uhf_module_config.xml.
 */
public class UHFModuleInfo {
    public String serial_path;

    /**
     * The entries of the config file, null when it can't be read.
     */
    public static List<UHFModuleInfo> parseUHFModuleInfo(String path) {
        List<UHFConfigInfo> configs = UHFConfigInfo.parseUHFModuleInfo(path);
        if (configs == null) {
            return null;
        }
        List<UHFModuleInfo> infos = new ArrayList<>();
        for (UHFConfigInfo config : configs) {
            UHFModuleInfo info = new UHFModuleInfo();
            info.serial_path = config.serial_path;
            infos.add(info);
        }
        return infos;
    }
}
