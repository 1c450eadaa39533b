// Stand-in for the PDA power control of the UHF module.
package com.pow.api.cls;

public class RfidPower {
    /** The PDA types whose module power can be switched; NONE has no switch. */
    public enum PDATYPE {
        NONE(0),
        SCAN_ALPS_ANDROID_CUIUS2(1);

        private final int value;

        PDATYPE(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static PDATYPE valueOf(int value) {
            for (PDATYPE t : values()) {
                if (t.value == value) {
                    return t;
                }
            }
            return NONE;
        }
    }

    private final PDATYPE type;

    public RfidPower(PDATYPE type) {
        this.type = type;
    }

    public PDATYPE GetType() {
        return type;
    }

    public String GetDevPath() {
        return "";
    }

    /** Without a switch (NONE) the module is always powered; either way the call succeeds. */
    public boolean PowerUp() {
        return true;
    }

    public boolean PowerDown() {
        return true;
    }
}
