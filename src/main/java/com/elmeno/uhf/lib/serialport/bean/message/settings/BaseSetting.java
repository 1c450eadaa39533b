/*
 * Turns a setting into a read frame with command type 0100 or a write frame with 0101; cmdTp stays
 * set to the last one chosen.
 */
package com.elmeno.uhf.lib.serialport.bean.message.settings;

import com.elmeno.uhf.lib.serialport.bean.message.BaseMessage;

public abstract class BaseSetting  extends BaseMessage implements ISetting {
    protected final String GET_CMD = "0100";
    protected final String SET_CMD = "0101";


    @Override
    public String get() {
        cmdTp = GET_CMD;
        return bean2Msg();
    }

    @Override
    public String set() {
        cmdTp =  SET_CMD;
        return bean2Msg();
    }

}
