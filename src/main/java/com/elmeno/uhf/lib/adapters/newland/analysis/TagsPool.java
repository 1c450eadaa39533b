/*
 * Runs the reader's parsing loop. It pulls bytes from a ring buffer, finds each frame header,
 * reads the length, payload and XOR check byte, and hands valid payloads to a TagFactory. Results
 * with an EPC are counted, merged into a pool keyed by EPC and TID, mapped to TagInfo and sent
 * through the ResultSender. Results carrying only a VSWR hex string are decoded and broadcast on a
 * worker thread. startLoop blocks its calling thread. stop, called from another thread, clears the
 * volatile run flag that every read loop checks, then empties the pool and count and resets the
 * buffer.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import android.util.Log;

import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.newland.urf520.Mapper;
import com.elmeno.uhf.lib.adapters.newland.urf520.RingBuffer;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class TagsPool {
    private static final String TAG = TagsPool.class.getSimpleName();
    /**
     * Every byte reader loops on take until it gets a non-null byte or run turns false.
     */
    public RingBuffer<Byte> mRingBuffer;

    public CopyOnWriteArrayList<Tag> getPool() {
        return pool;
    }

    /**
     * Copy-on-write, so getPool callers can iterate while the loop adds entries. Each add copies
     * the backing array.
     */
    private CopyOnWriteArrayList<Tag> pool = new CopyOnWriteArrayList<Tag>();
    /**
     * Volatile, so a stop from another thread is seen by the loop and by byte readers that are
     * mid-wait.
     */
    private volatile boolean run = true;
    private ResultSender mResultSender;

    public void clearPool() {
        pool.clear();
    }

    /**
     * The loop ends only at its next check of run. Its byte readers return early. A pool stopped
     * before startLoop never loops.
     */
    public void stop() {
        Log.i(TAG, "stop,currentTimeMillis: " + System.currentTimeMillis());
        run = false;
        clearPool();
        clearTagsCount();
        mRingBuffer.reset();
    }

    private long mStartReadTime = 0;


    private TagFactory tagFactory = new TagFactory(new TLVsSplitRuleT1L1(), ValueOfTLVAnalyticRules.urf520);
    private final byte[] HEADER = new byte[]{(byte) 0xAA, (byte) 0x55, (byte) 0xBB, (byte) 0xCC};
    /**
     * Ten worker threads decode and broadcast VSWR results, so the loop keeps reading while they
     * run.
     */
    ExecutorService executor = Executors.newFixedThreadPool(10);

    public TagsPool(RingBuffer ringBuffer, ResultSender rstSender) {
        this.mRingBuffer = ringBuffer;
        this.mResultSender = rstSender;
    }

    /**
     * Counts every accepted EPC read, repeats included. getTagsCount hands out this live counter,
     * not a copy.
     */
    private AtomicInteger tagsCount = new AtomicInteger(0);

    public AtomicInteger getTagsCount() {
        return tagsCount;
    }

    public void clearTagsCount() {
        tagsCount.set(0);
    }

    /*
        Frame: HEADER (4 bytes) | payload length (2 bytes) | payload (TLVs) | XOR check (1 byte)

        <tlv>  Type (1 byte) | Len (1 byte) | Value (Len bytes)
    */
    public void startLoop() throws InterruptedException {
        // Each isHeader call consumes buffer bytes. A mismatch drops the bytes read so far,
        // including the one that failed, and the next pass starts with the following byte. With AA
        // 55 00 in the buffer, the check fails at 00 and resumes after it.
        IInvDataHeader iInvDataHeader = new InvDataHeaderUrf520();
        int epcCount = 0;
        long start = System.currentTimeMillis();
        while (run) {
            Log.i(TAG, "tagsPools looping " + String.format(" threadID : %d", Thread.currentThread().getId()));
            long loopStart = System.currentTimeMillis();

            boolean isInvHeader = iInvDataHeader.isHeader();
            Log.d(TAG, "getMessages: isInvHeader rst" + isInvHeader);
            if (isInvHeader) {
                byte[] payloadLenB = getTagMessageLen();//获取PayloadLen

                int payloadLen = HexUtil.bytes2int(payloadLenB);

                Log.i(TAG, "isEquals- : " + String.format("payloadLen : %d", payloadLen));

                // A length outside 3 to 128 drops the frame, and its remaining bytes are then
                // scanned for the next header.
                if (payloadLen < 3 || payloadLen > 128) {
                    continue;//解析盘存数据异常，将再次循环
                }
                //获取MsgPayload
                byte[] msgPayload = getMsgPayload(payloadLen);
                //获取校验字节
                byte checkByte = getCheckByte();
                //check
                byte[] forCheck = new byte[HEADER.length + payloadLenB.length + (payloadLen)];
                // The check covers every byte before it: the header, both length bytes and the
                // payload. The header alone XORs to 0x88.
                System.arraycopy(HEADER, 0, forCheck, 0, HEADER.length);
                System.arraycopy(payloadLenB, 0, forCheck, HEADER.length, payloadLenB.length);
                System.arraycopy(msgPayload, 0, forCheck, HEADER.length + payloadLenB.length, msgPayload.length);

                // On a failed check the parsed payload is dropped, and the bytes already consumed
                // are not scanned again.
                if (!verifyXor(forCheck, checkByte)) {
                    continue;//解析盘存数据异常，将再次循环
                }

                long endAfterMsg = System.currentTimeMillis();

                //解析卡ID
                long beforeToTag = System.currentTimeMillis();
                Tag tagRstToSend = tagFactory.toTag(msgPayload);
                long endAfterTag = System.currentTimeMillis();

                Log.i(TAG, "startLoop: " + String.format("toTag: %s", tagRstToSend.toString()));
                // Results with an EPC take the inventory branch. Those without an EPC but with an
                // swr string take the VSWR branch. Any other result is dropped.
                if (tagRstToSend != null && tagRstToSend.getEPC() != null) {
                    tagsCount.incrementAndGet();

                    // contains and indexOf both scan with Tag.equals, so a repeat read matches on
                    // EPC and TID only.
                    if (!pool.contains(tagRstToSend)) {
                        pool.add(tagRstToSend);
                    } else {
                        // A repeat raises the pooled tag's count and copies it to the new read, so
                        // the sent result carries the running total. The new object is not stored.
                        int tagIdx = pool.indexOf(tagRstToSend);
                        // clearPool on another thread can empty the list between contains and
                        // indexOf. In that case this read is skipped without being sent.
                        if (tagIdx == -1) continue;
                        if (tagIdx > pool.size() - 1) continue;
                        Tag tagTmp = pool.get(tagIdx);
                        System.out.println("invTimes is " + tagTmp.getInvTimes());
                        tagTmp.setInvTimes(tagTmp.getInvTimes() + 1);
                        tagRstToSend.setInvTimes(tagTmp.getInvTimes());
                    }
                    long endAfterPool = System.currentTimeMillis();

                    System.out.println("TagsPool analysedValue:" + tagRstToSend.toString());


                    //将卡ID映射到类标准卡ID供广播发送给上层
                    TagInfo tagInfo = Mapper.Bean.mapSerial2NlsTags(tagRstToSend);
                    TagInfo[] toSend = new TagInfo[]{tagInfo};
                    Log.i(TAG, "toSend: " + String.format(
                            "EPC:%s,ReadCnt:%d,Epclen:%d,rssi:%d",
                            com.elmeno.uhf.lib.HexUtil.bytesToHexString(toSend[0].EpcId),
                            toSend[0].ReadCnt,
                            toSend[0].Epclen,
                            toSend[0].RSSI
                    ));

                    //监听器发出 卡
                    sendResult(toSend);

                    // epcCount is local to this run of the loop and only feeds the log line below.
                    if (tagRstToSend.getEPC() != null)
                        epcCount++;

                    long end = System.currentTimeMillis();

                    Log.i(TAG, "startLoop RINGBUFFER : "
                            + String.format("currTime:%d,available: %d,epc:%s,epcCount:%d,time:%d,endAfterMsg:%d,timeAfterTag:%d,toTag:%d,timeAfterPool:%d"
                            , end
                            , mRingBuffer.available()
                            , tagRstToSend.getEPC()
                            , epcCount
                            , end - loopStart
                            , endAfterMsg - loopStart
                            , endAfterTag - loopStart
                            , endAfterTag - beforeToTag
                            , endAfterPool - loopStart
                    ));

                } else if (tagRstToSend != null && tagRstToSend.getSwr() != null) {
                    Log.i(TAG, "startLoop: " + String.format("toTag: %s", tagRstToSend.toString()));
                    // The runnable captures the effectively final result. If onCustomData returns
                    // early, the SWRParcelable is still broadcast with null fields.
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            if (tagRstToSend != null && tagRstToSend.getSwr() != null) {
                                SWRParcelable swrParcelable = new SWRParcelable();
                                swrParcelable.onCustomData(com.elmeno.uhf.lib.HexUtil.hex2byte(tagRstToSend.getSwr()));
                                mResultSender.sendResultByBroadcast(swrParcelable, "elmeno.intent.action.uhf.SWR");
                            }
                        }
                    });

                }

            }
        }
        long end = System.currentTimeMillis();
        Log.i(TAG, "startLoop stoped: " + String.format("total ana time:%d ms,run:%b", end - start, run));
    }

    public interface IInvDataHeader {
        public boolean isHeader();
    }

    /**
     * Matches the two-byte sequence 03 02 instead of HEADER.
     */
    class InvDataHeaderUrm300 implements IInvDataHeader {
        @Override
        public boolean isHeader() {
            return isEquals(new byte[]{0x03, 0x02});
        }
    }

    class InvDataHeaderUrf520 implements IInvDataHeader {
        @Override
        public boolean isHeader() {
            return isEquals(HEADER);
        }
    }

    /**
     * Compares in order, taking one buffer byte per element and stopping at the first mismatch. An
     * empty array matches without reading anything.
     */
    private boolean isEquals(byte[] bytes) {
        if (bytes == null) return false;
        for (int i = 0; bytes != null && i < bytes.length; i++) {
            if (!isEquals(bytes[i])) return false;
        }
        return true;
    }

    /**
     * The == unboxes take, so the bytes compare by value. Returns false when run turns false
     * before a byte arrives, or when the buffer is null.
     */
    private boolean isEquals(byte target) {
        Byte take = null;
        if (mRingBuffer != null) {
            while (run) {
                take = mRingBuffer.take();
                if (take == null) continue;
                Log.i(TAG, "isEquals- : " + String.format("take:%02x,target:%02x, isEquals:%b", take, target, take == target));
                return take == target;
            }
        }
        return false;
    }

    /**
     * If run goes false during the read, the rest of the length stays zero.
     */
    private byte[] getTagMessageLen() {
        byte[] len = new byte[2];
        int i = 0;
        Byte take = null;
        while (i < len.length && run) {
            take = mRingBuffer.take();
            if (take == null) continue;
            len[i++] = take;
        }
        return len;
    }

    /**
     * If run turns false mid-read, the remaining payload bytes stay zero.
     */
    private byte[] getMsgPayload(int payLoadLen) {
        byte[] payload = new byte[payLoadLen];
        int i = 0;
        Byte take = null;
        while (i < payload.length && run) {
            take = mRingBuffer.take();
            if (take == null) continue;
            payload[i++] = take;
        }
        return payload;
    }

    /**
     * Returns 0 when stopped before a byte arrives.
     */
    private byte getCheckByte() {
        byte[] check = new byte[1];
        int i = 0;
        Byte take = null;
        while (i < check.length && run) {
            take = mRingBuffer.take();
            if (take == null) continue;
            check[i++] = take;
        }
        return check[0];
    }

    private boolean verifyXor(byte[] content, byte check) {
        if (XOR(content) == check) return true;
        else return false;
    }

    /**
     * An empty array gives 0.
     */
    private byte XOR(byte[] content) {
        byte xor = 0;
        for (int i = 0; i < content.length; i++) {
            xor = (byte) (xor ^ content[i]);
        }
        return xor;
    }

    /**
     * Logs only the first element. The null second argument is passed to ResultSender.sendResult
     * as is.
     */
    private void sendResult(TagInfo[] tagsNls) {
        String format = String.format("len:%d,epc:%s,readCnt:%s"
                , tagsNls.length
                , HexUtil.bytes2HexString(tagsNls[0].EpcId)
                , tagsNls[0].ReadCnt
        );
        Log.i(TAG, "sendResult: " + "tagsNls length-" + format);
        mResultSender.sendResult(tagsNls, null);
    }
}
