/*
 * Checks two URF520 paths. In the first, Bean.TagValueWrite decides success from ASCII reply
 * frames that reply() builds. In the second, TagsPool pulls inventory frames that put() writes
 * into a RingBuffer, and a frame with a wrong trailing XOR must be dropped. The pool test runs
 * startLoop on its own thread, polls getPool() from the test thread, then stops the pool and
 * joins.
 */
package com.elmeno.uhf.lib.adapters.newland.urf520;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.newland.analysis.TagsPool;
import com.elmeno.uhf.lib.services.UHFSettingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class Urf520FramesTest {

    /**
     * Builds a fixed 7-byte head, the command text, the result byte, then 0x3B and 0x03, so the
     * frame is always 10 bytes longer than the text. "URFTWR1000T1N0" gives 24 bytes with the
     * result byte at index 21.
     */
    private static byte[] reply(String cmdAndPayload, int result) {
        byte[] text = cmdAndPayload.getBytes(StandardCharsets.US_ASCII);
        byte[] frame = new byte[7 + text.length + 3];
        System.arraycopy(new byte[]{0x7E, 0x01, 0x30, 0x30, 0x30, 0x30, 0x23}, 0, frame, 0, 7);
        System.arraycopy(text, 0, frame, 7, text.length);
        frame[frame.length - 3] = (byte) result;
        frame[frame.length - 2] = 0x3B;
        frame[frame.length - 1] = 0x03;
        return frame;
    }

    @Test
    public void tagReplySucceedsOnlyWithAckAndStatusZero() {
        Bean.TagValueWrite bean = new Bean.TagValueWrite();
        assertTrue(bean.isSuccess(reply("URFTWR1000T1N0", 0x06)));
        // The same text with result 0x15 fails. The next check keeps 0x06 but ends the text in N4,
        // so both the result byte and the final status digit decide success.
        assertFalse(bean.isSuccess(reply("URFTWR1000T1N0", 0x15)));
        assertFalse(bean.isSuccess(reply("URFTWR1000T1N4", 0x06)));
    }

    /**
     * Writes the head AA 55 BB CC 00 len, then a payload of 0x01, the EPC byte count and the EPC
     * bytes, then the XOR of all of these. For a 12-byte EPC that is 6 + 14 + 1 = 21 bytes. With
     * badXor the complement is written, which differs from the true XOR in every bit.
     */
    private static void put(RingBuffer<Byte> buffer, String epcHex, boolean badXor) {
        byte[] payload = new byte[2 + epcHex.length() / 2];
        payload[0] = 0x01;
        payload[1] = (byte) (epcHex.length() / 2);
        for (int i = 2; i < payload.length; i++) {
            // Parses each pair of hex digits of the EPC into one byte.
            payload[i] = (byte) Integer.parseInt(epcHex.substring((i - 2) * 2, (i - 1) * 2), 16);
        }
        byte[] head = {(byte) 0xAA, 0x55, (byte) 0xBB, (byte) 0xCC, 0, (byte) payload.length};
        byte xor = 0;
        for (byte b : head) { buffer.put(b); xor ^= b; }
        for (byte b : payload) { buffer.put(b); xor ^= b; }
        buffer.put((byte) (badXor ? ~xor : xor));
    }

    @Test
    public void inventoryFrameWithBadXorIsDropped() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // 256 slots hold both 21-byte frames.
        RingBuffer<Byte> buffer = new RingBuffer<>(256);
        // The bad frame goes in first, so the good one reaches the pool only if the parser gets
        // past the dropped frame.
        put(buffer, "E2000000000000000000000A", true);
        put(buffer, "E2000000000000000000000B", false);
        TagsPool pool = new TagsPool(buffer, new ResultSender(ctx, new UHFSettingService(ctx, null)));
        Thread loop = new Thread(() -> {
            try {
                pool.startLoop();
            } catch (InterruptedException ignored) {
            }
        });
        loop.start();
        // Waits at most 300 × 10 ms, about 3 s, and exits as soon as anything is pooled.
        for (int i = 0; i < 300 && pool.getPool().isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(1, pool.getPool().size());
        // Lowercased so the check holds whatever hex case getEPC returns.
        assertEquals("e2000000000000000000000b", pool.getPool().get(0).getEPC().toLowerCase());
        pool.stop();
        // The join is bounded at 2 s. An InterruptedException from startLoop is swallowed inside
        // the thread.
        loop.join(2000);
    }
}
