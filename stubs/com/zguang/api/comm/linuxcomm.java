// Stand-in for the serial port access used to talk to the UHF module directly.
package com.zguang.api.comm;

import java.io.InputStream;
import java.io.OutputStream;

public class linuxcomm {
    private InputStream in;
    private OutputStream out;

    public int OpenComm(String dev, int baudrate) {
        return -1;
    }

    public void InitStream() {
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void CloseStream() {
    }
}
