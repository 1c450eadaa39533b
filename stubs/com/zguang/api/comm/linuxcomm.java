// Stand-in for the serial port access used to talk to the UHF module directly (its boot loader).
package com.zguang.api.comm;

import java.io.InputStream;
import java.io.OutputStream;

import uhf.sim.SilionModules;

public class linuxcomm {
    private SilionModules.Module module;
    private SilionModules.Loader loader;

    /** 0 when a module sits on the serial device and its port is free, -1 otherwise. */
    public int OpenComm(String dev, int baudrate) {
        SilionModules.Module m = SilionModules.find(dev);
        if (m == null || m.isBluetooth() || baudrate <= 0 || !m.open(this)) {
            return -1;
        }
        module = m;
        return 0;
    }

    public void InitStream() {
        if (module != null) {
            loader = module.openLoader();
        }
    }

    public InputStream getInputStream() {
        return loader == null ? null : loader.in;
    }

    public OutputStream getOutputStream() {
        return loader == null ? null : loader.out;
    }

    public void CloseStream() {
        loader = null;
        if (module != null) {
            module.close(this);
            module = null;
        }
    }
}
