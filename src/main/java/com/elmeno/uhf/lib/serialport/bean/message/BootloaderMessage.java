package com.elmeno.uhf.lib.serialport.bean.message;

/**
 * Switches the module to its bootloader for a firmware update; the request has no payload.
 */
public class BootloaderMessage extends BaseMessage {
    public BootloaderMessage() {
        cmdTp = "0003";
    }
}
