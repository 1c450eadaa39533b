package com.elmeno.uhf.lib.adapters.newland.urm500;

/**
 * One step of a VSWR sweep as it is broadcast to the app: a measured point, or the end of the
 * sweep.
 */
public class SwrInfo {
    private static final String FINISHED = "SWR: finish";
    private boolean mFinish;
    private String mData;

    public void setFinish(boolean finish) {
        mFinish = finish;
    }

    public void setData(String data) {
        mData = data;
    }

    public String getData() {
        return mFinish ? FINISHED : mData;
    }
}
