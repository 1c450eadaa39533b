/*
 * Base for communication classes: a per-instance wait timeout (2000 ms by default) set through
 * setTimeOut, a global mToFile flag, and a file name derived from the class name.
 */
package com.elmeno.uhf.lib.adapters.newland.urf520;

public abstract class BaseCommunication implements ICommunication {
    protected int TIME_OUT_THREAD_WAIT_MILLIS = 2000;
    public static boolean mToFile = false;
    protected String mFileName = "swr-"+this.getClass().getSimpleName()+".txt";

    @Override
    public void setTimeOut(int millis) {
        this.TIME_OUT_THREAD_WAIT_MILLIS = millis;
    }
}
