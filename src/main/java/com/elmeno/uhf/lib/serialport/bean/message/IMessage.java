package com.elmeno.uhf.lib.serialport.bean.message;

/**
 * A frame that encodes itself to hex text and can be filled from received bytes.
 */
public interface IMessage {
    String bean2Msg();

    void msg2Bean(byte[] msg);
}
