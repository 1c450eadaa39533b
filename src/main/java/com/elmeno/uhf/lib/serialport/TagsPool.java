/*
 * Turns a raw byte stream from a ring buffer into tag reports. getMessages hunts for a 0x03 0x02
 * header, reads a two-byte length and that many payload bytes, then walks the payload as
 * type-length-value records. Frequency and RSSI records seen earlier in a payload are attached to
 * the next EPC record, which is counted, deduplicated into the shared pool and mapped to a
 * TagInfo. A following TID record completes that TagInfo and hands it to the ResultSender. start()
 * must precede getMessages, and stop() clears the volatile run flag that every read loop checks,
 * then wipes the pool, the counter and the buffer.
 */
package com.elmeno.uhf.lib.serialport;

import android.os.Bundle;
import android.util.Log;

import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFBaseAdapter;
import com.elmeno.uhf.lib.adapters.newland.Mapper;
import com.elmeno.uhf.lib.adapters.newland.urf520.RingBuffer;
import com.elmeno.uhf.lib.serialport.bean.Tag;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class TagsPool {
    private static final String TAG = TagsPool.class.getSimpleName();
    /**
     * Copy-on-write lets callers of getPool iterate while the parsing thread adds tags; each add
     * copies the whole list.
     */
    private CopyOnWriteArrayList<Tag> pool = new CopyOnWriteArrayList<>();
    private RingBuffer<Byte> mRingBuffer;
    /**
     * Volatile because start() and stop() may run on a different thread from getMessages, whose
     * loops re-read it on each pass.
     */
    private volatile boolean run = false;
    private ResultSender mResultSender;
    private UHFBaseAdapter        mAdapter;


    private long mStartReadTime = 0;

    public AtomicInteger getTagsCount() {
        return tagsCount;
    }

    public void clearTagsCount() {
        this.tagsCount.set(0);
    }

    /**
     * Incremented for every EPC record, repeats included, so it counts reads rather than distinct
     * tags; the pool's size gives the distinct count.
     */
    private AtomicInteger tagsCount = new AtomicInteger(0);


    public CopyOnWriteArrayList<Tag> getPool() {
        return pool;
    }
    public void  clearPool(){
        pool.clear();
    }

    /**
     * Clearing run lets getMessages and its inner read loops exit. A payload that is mid-read when
     * run drops comes back partly zero-filled and is still parsed once.
     */
    public void stop() {
        this.run = false;
        clearPool();
        clearTagsCount();
        mRingBuffer.reset();
    }


    public TagsPool(RingBuffer ringBuffer, ResultSender rstSender,UHFBaseAdapter adapter) {
        this.mRingBuffer = ringBuffer;
        mResultSender = rstSender;
        mAdapter = adapter;
    }


    /**
     * Sets run on the starting thread, before the thread that runs getMessages is started, so a
     * stop() that comes before that thread runs is not overwritten.
     */
    public void start() {
        this.run = true;
    }

    /**
     * Each frame is 0x03 0x02, then a two-byte payload length, then the payload. Runs from start()
     * until stop() clears run.
     */
    public void getMessages() throws InterruptedException {
        while (run) {
            boolean is0302rst = is0302();
            Log.i(TAG, "getMessages: is0302 rst" + is0302rst);
            if (is0302rst) {
                int payloadLen = getPayloadLen();
                byte[] msgPayload = getMsgPayload(payloadLen);
                getTLVsWithCareTags(msgPayload, payloadLen);
            }
        }

    }

    // TLV types: 2 = frequency, 3 = RSSI, 4 = EPC, 5 = TID
    private void getTLVsWithCareTags(byte[] payload, int payloadLen) {

        Log.i(TAG, "getTLVsWithCareTags: payload:" + HexUtil.bytes2HexString(payload) + " payloadLen:" + payloadLen);


        // Only payloads whose first byte is 2 are parsed, and records start at offset 0, so the
        // first record is always a frequency record.
        if (verifyPayload(payload)) {
            int left = 0;
            int pos = 0;
            // freqRst and rssiRst persist across records within this payload, so they apply to
            // every later EPC until replaced; a payload with no such record leaves them at zero.
            byte[] freqRst = new byte[4];
            double rssiRst = 0;
            Tag tag = null;
            TagInfo tagInfo = null;
            Log.i(TAG, "getTLVsWithCareTags-tags--t -------------------");
            // The condition pos + 1 < payloadLen ensures both the type byte and the length byte
            // lie inside the payload before they are read.
            while (pos + 1 < payloadLen ) {
                byte type = payload[pos];

                int length = HexUtil.byte2int(payload[pos + 1]);

                // left is measured from the record start, so it includes the two header bytes. pos
                // is advanced before the checks, which makes pos - length - 2 the record start
                // below.
                left = payload.length - pos;

                pos = pos + length + 2;

                if (length > left) {
                    System.out.println("left:" + length + ">" + left);
                    return;
                }

                if (type == 4 || type == 5 || type == 2 || type == 3) {
                    byte[] values = new byte[length + 2];

                    // Worked case: a payload of 10 bytes with a record at 6 of length 3 gives left
                    // 4, which passes the check above, but 10 - 6 = 4 is less than 5, so parsing
                    // stops and the rest of the payload is dropped.
                    if (payload.length - (pos - length - 2) < length + 2) {
                        return;
                    }

                    System.arraycopy(payload, pos - length - 2, values, 0, length + 2);

                    byte[] data = new byte[length];
                    System.arraycopy(values, 2, data, 0, length);
                    Log.i(TAG, "getTLVsWithCareTags-tags" + String.format("--t:%d,l:%d,v:%s", HexUtil.byte2int(type), length, HexUtil.bytes2HexString(data)));
                    if (type == 2) {
                        // The frequency comes from data bytes 12 to 15 and is decoded
                        // little-endian when an EPC record follows; a shorter frequency record
                        // keeps the previous value.
                        if(data!=null&&data.length>15){
                            System.arraycopy(data,12,freqRst,0,4);
                        }
                    }
                    byte logI = 0;
                    byte logQ = 0;
                    if (type ==  3) {
                        if(data!=null&&data.length>11){
                            logI = data[10];
                            logQ = data[11];
                            // Bytes 10 and 11 are signed, averaged and scaled, so 20 and 22 give
                            // 21 * 2.1 - 81 = -36.9, which the int cast below stores as -36.
                            rssiRst = ( logI+logQ)/2.0*2.1-81;
                        }

                    }

                    if (type == 4) {
                        // An EPC longer than 16 bytes abandons the whole rest of the payload, not
                        // only this record.
                        if (length > 16) {
                            return;
                        }

                        tag = new Tag();
                        tag.setEPC(HexUtil.bytes2HexString(data));
                        tagsCount.incrementAndGet();
                        Log.i(TAG, "tagsCount：" + tagsCount.get());


                        // contains and indexOf use Tag's equals, and the pooled instance, not the
                        // new one, receives the incremented inventory count.
                        boolean b = pool.contains(tag);

                        if (!b) {
                            pool.add(tag);
                            tagInfo = Mapper.Bean.mapSerial2NlsTags(tag);
                        } else {
                            int i = pool.indexOf(tag);
                            Tag tagTmp = pool.get(i);
                            tagTmp.setInvTimes(tagTmp.getInvTimes() + 1);
                            Log.i(TAG, "getTLVsWithCareTags-: " + String.format("epc:%s,times:%d", tagTmp.getEPC(), tagTmp.getInvTimes()));
                            tagInfo = Mapper.Bean.mapSerial2NlsTags(tagTmp);
                        }
                        // A zero INV_FIELD_FREQUENCE or INV_FIELD_RSSI parameter reports 0 instead
                        // of the decoded value.
                        tagInfo.Frequency = (int)mAdapter.getAllParams().get("INV_FIELD_FREQUENCE")==0?0:HexUtil.littleEndian4BytesToInt(freqRst);
                        tagInfo.RSSI = (int)mAdapter.getAllParams().get("INV_FIELD_RSSI")==0?0:(int) rssiRst;
                        Log.i(TAG, "getTLVsWithCareTags: " + tagInfo.EmbededData);
                    }
                    // A TID is sent only when an EPC record came earlier in this payload. An EPC
                    // with no following TID is counted and pooled but never reported, and a second
                    // TID after one EPC resends the same TagInfo carrying the new TID.
                    if (5 == type && tagInfo != null) {
                        String tidHex = HexUtil.bytes2HexString(data);

                        Log.i(TAG, "getTLVsWithCareTags: " + String.format("tid:%s", tidHex));

                        if (data != null) {
                            tagInfo.EmbededDatalen = (short)(data == null ? 0 : data.length);
                            tagInfo.EmbededData = data;
                        }

                        TagInfo[] tagInfos = new TagInfo[1];
                        tagInfos[0] = tagInfo;
                        sendResult(tagInfos);

                    }


                }

            }

        }

    }

    private boolean verifyPayload(byte[] payload) {
        if (payload != null && payload.length > 1 && payload[0] == 2) {
            return true;
        } else {
            return false;
        }
    }


    // Waits for the 0x03 0x02 frame header
    private boolean is0302() throws InterruptedException {
        while (run) {
            Byte byte1 = mRingBuffer.take();
            if (byte1 == null) {
                continue;
            }
            // A first byte other than 3 is dropped and the search goes on. After a 3, the next
            // non-null byte decides, and a mismatch returns false so getMessages restarts the
            // search.
            if (byte1 == 3) {
                while (run) {
                    Byte byte2 = mRingBuffer.take();
                    if (byte2 == null) {
                        continue;
                    }
                    if (byte2 == 2) {
                        return true;
                    } else {
                        return false;
                    }
                }

            }
        }
        return false;
    }

    private int getPayloadLen() {
        byte[] len = new byte[2];
        int i = 0;

        // Waits for two non-null bytes, or until run is cleared; the rest of the length stays zero.
        while (i < 2 && run) {
            Byte takeX = mRingBuffer.take();
            if (takeX == null) {
                continue;
            } else {
                len[i] = takeX;
            }
            i++;
        }
        // The result sizes the payload array, so a garbled length directly sets how many bytes are
        // consumed next.
        return HexUtil.bytes2int(len);
    }

    private byte[] getMsgPayload(int payLoadLen) {
        byte[] payLoad = new byte[payLoadLen];
        int i = 0;
        // Null takes are retried without advancing i, so exactly payLoadLen bytes are consumed
        // unless run is cleared first.
        while (i < payLoadLen && run) {
            Byte payLoadX = mRingBuffer.take();
            if (payLoadX == null) {
                continue;
            } else {
                payLoad[i] = payLoadX;
            }
            i++;
        }

        Log.i(TAG, "getMsgPayload: payLoad is " + HexUtil.bytes2HexString(payLoad) + "  payLoadLen is " + payLoadLen);
        return payLoad;
    }
    private void sendResult(TagInfo[] tagsNls){
        // Only index 0 is read, which matches the one-element arrays built for each TID record.
        String format = String.format("len:%d,epc:%s,readCnt:%s", tagsNls.length, HexUtil.bytes2HexString(tagsNls[0].EpcId), tagsNls[0].ReadCnt);
        Log.i(TAG, "sendResult: tagsNls length-" + format);

        Bundle bundle = new Bundle();
        // The timestamp is taken when each tag is sent, not when reading began, even though it
        // goes under the start-reading key.
        bundle.putLong("extra_start_reading_time", System.currentTimeMillis());

        mResultSender.sendResult(tagsNls,bundle);
    }
}
