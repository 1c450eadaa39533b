package com.elmeno.uhf.lib.serialport.bean;

import androidx.annotation.NonNull;

/**
 * Three one-byte capacitor values held as 2-digit hex text.
 */
public class Caps {
    String c1;
    String c2;
    String c3;

    public Caps(String c1, String c2, String c3) {
        this.c1 = c1;
        this.c2 = c2;
        this.c3 = c3;
    }

    /**
     * Splits six hex digits into the three values, e.g. "0d180c" gives 0d, 18, 0c.
     */
    public Caps(String sixHex) {
        this(sixHex.substring(0, 2), sixHex.substring(2, 4), sixHex.substring(4, 6));
    }

    @NonNull
    @Override
    public String toString() {
        // The wire encoding, three bytes in order.
        return c1 + c2 + c3;
    }
}
