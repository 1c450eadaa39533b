// Stand-in for the UHF module API's firmware loader over a serial link.
package com.uhf.api.cls;

import java.io.InputStream;
import java.io.OutputStream;

public class R2000Command {
    public static InputStream is;
    public static OutputStream os;

    public static void Updatebyserial(String romPath, float[] progress) throws Exception {
        throw new java.io.IOException("no module link");
    }
}
