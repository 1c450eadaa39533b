package com.elmeno.uhf.lib.adapters.silion;

import android.view.KeyEvent;

/**
 * Parameters of the Silion adapters' emulated-key output.
 */
public class UHFSilionParams {

    /**
     * The character that a special key types, (char) 0 for a key not mapped here.
     */
    public static char getSpecialKeyChar(int keycode) {
        switch (keycode) {
            case KeyEvent.KEYCODE_ENTER:
                return '\n';
            case KeyEvent.KEYCODE_TAB:
                return '\t';
            case KeyEvent.KEYCODE_SPACE:
                return ' ';
            default:
                return (char) 0;
        }
    }
}
