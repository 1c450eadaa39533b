package com.elmeno.uhf.lib.serialport.bean.message;

/**
 * Asks for the software and hardware version texts; the request has no payload. The reply is read
 * with VersionInfoSHPayload.
 */
public class VersionInfoMessage extends BaseMessage {
    public VersionInfoMessage() {
        cmdTp = "0002";
    }
}
