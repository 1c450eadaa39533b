package com.elmeno.uhf.lib.serialport.bean.message.settings;

/**
 * A setting frame, encoded either as a read (get) or a write (set) of the same TLV.
 */
public interface ISetting {
    String get();

    String set();
}
