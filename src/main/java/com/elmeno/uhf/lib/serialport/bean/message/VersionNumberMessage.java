package com.elmeno.uhf.lib.serialport.bean.message;

/**
 * Asks for the software and hardware version numbers; the request has no payload. The reply is
 * read with VersionNumberSHPayload.
 */
public class VersionNumberMessage extends BaseMessage {
    public VersionNumberMessage() {
        cmdTp = "0001";
    }
}
