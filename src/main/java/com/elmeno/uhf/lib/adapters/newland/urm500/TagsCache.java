/*
 * Batches tags into a 50-slot array and hands the whole array to a ResultSender. A batch is sent
 * when the last slot is filled, on each 100 ms timer tick and when the timer is stopped. It is a
 * process-wide singleton: only the sender given on the first getInstance call is kept.
 */
package com.elmeno.uhf.lib.adapters.newland.urm500;

import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.adapters.ResultSender;

import java.util.Timer;
import java.util.TimerTask;

public class TagsCache {

    int timeOutMs = 100;
    int passTime = 0;
    int tagCount = 50;
    TagInfo[] tagsCachedArray = new TagInfo[tagCount];

    ResultSender mSender;

    int lastInsertIndex = 0;

    private static volatile TagsCache instance = null;

    private TagsCache(ResultSender sender) {
        this.mSender = sender;
    }

    public static TagsCache getInstance(ResultSender sender) {

        if (instance == null) {
            synchronized (TagsCache.class) {
                if (instance == null) {
                    instance = new TagsCache(sender);
                }
            }
        }
        return instance;
    }

    /**
     * The first tag starts the timer. When the last slot is already taken, the batch is sent and
     * the index reset before the new tag is stored, so the 51st tag starts a new batch.
     */
    public synchronized void addTag(TagInfo tag) {

        if (tag == null) return;

        if (timer == null) {
            startTimer();
        }

        if (tagsCachedArray[tagCount - 1] != null) {
            doSend();
        }
        tagsCachedArray[lastInsertIndex++] = tag;

    }


    public void clear() {
        for (int i = 0; i < tagCount; i++) {
            tagsCachedArray[i] = null;
        }
    }

    /**
     * Sends the array with its empty slots as nulls, then empties it and restarts filling at slot
     * zero.
     */
    public synchronized void doSend(){
        mSender.sendResult(tagsCachedArray, null);

        clear();
        lastInsertIndex = 0;
        passTime = 0;

    }

    Timer timer;

    /**
     * The first tick runs at once, then every 100 ms; each tick calls doSend even when no tag has
     * been added, sending an all-null array.
     */
    public void startTimer(){
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                doSend();
            }
        };
        timer.scheduleAtFixedRate(task, 0, timeOutMs);

    }

    public synchronized void stopTimer(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Tags added since the last tick are sent now rather than with the next inventory.
        if (lastInsertIndex > 0) {
            doSend();
        }
    }
}
