/*
 * Contract for a reader transport: send commands, run a read loop, fetch the last reply, and reach
 * the ring buffer filled during inventory.
 */
package com.elmeno.uhf.lib.adapters.newland.urf520;

public interface ICommunication {

    int TIME_OUT_DEFAULT = 2000;

    /**
     * 写入命令
     */
    boolean write(byte[] cmd,boolean isInv,boolean isStopInv);

    /**
     * 持续读取
     */
    void keepReading();

    /**
     * 关闭连接
     */
    void stop();

    /**
     * 设置超时时间
     */
    void setTimeOut(int timeout);

    /**
     * 从结果数组中读取数据
     * @return 结果数组
     */
    byte[] readNormalBuffer();

    RingBuffer<Byte> getRingBuffer();
}
