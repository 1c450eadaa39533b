/*
 * Builds serial request frames with message classes as hex strings, parses them back through
 * Message.setOriginByte, and decodes payloads with payload beans. The first test checks frame
 * layout and the flow-id sequence. The second checks TLV values framed with one-byte and two-byte
 * lengths.
 */
package com.elmeno.uhf.lib.serialport.bean.message;

import static org.junit.Assert.assertEquals;

import com.elmeno.uhf.lib.serialport.bean.message.settings.InvGen2CfgSettingMessage;
import com.elmeno.uhf.lib.serialport.bean.message.settings.TxRxCfgSettingMessage;
import com.elmeno.uhf.lib.serialport.bean.payload.InvGen2CfgPayload;
import com.elmeno.uhf.lib.serialport.bean.payload.TuningPayload;
import com.elmeno.uhf.lib.serialport.bean.payload.TxRxCfgPayload;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SerialFrameTest {

    /**
     * Used to build long hex values for the two-byte-length case.
     */
    private static String repeat(String s, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(s);
        }
        return sb.toString();
    }

    private static Message parse(String frame) {
        Message msg = new Message();
        msg.setOriginByte(HexUtil.hex2bytes(frame));
        return msg;
    }

    @Test
    public void emptyRequestFramesCarryHeadFlowIdCommandAndZeroLength() {
        // The two frames are built one after the other, so their flow ids are consecutive.
        String first = new VersionNumberMessage().bean2Msg();
        String second = new InventoryStopMessage().bean2Msg();

        // 20 hex digits are 10 bytes. The four digits between the 55AA head and substring(8) are
        // left unchecked because the flow id changes with every frame.
        assertEquals(20, first.length());
        assertEquals("55AA", first.substring(0, 4));
        assertEquals("0000" + "0001" + "0000", first.substring(8));
        assertEquals("0000" + "0301" + "0000", second.substring(8));
        byte[] id1 = parse(first).getIDFlow();
        byte[] id2 = parse(second).getIDFlow();
        // The two flow-id bytes add up to 0xFF modulo 256, for example 0x05 and 0xFA.
        assertEquals((byte) 0xFF, (byte) (id1[0] + id1[1]));
        assertEquals((byte) 0xFF, (byte) (id2[0] + id2[1]));
        // Each new message raises the first flow-id byte by one.
        assertEquals((byte) (id1[0] + 1), id2[0]);
    }

    @Test
    public void settingValuesSurviveFramingWithOneAndTwoByteTlvLengths() {
        String txRx = new TxRxCfgSettingMessage("1e", "1a", "01", "0000", "00").set();
        // After command 0101, the length 0008 covers type 12, length 06 and 6 value bytes: 1 + 1 +
        // 6 = 8. The values are the five constructor strings joined, 1e1a01000000.
        assertEquals("0101" + "0008" + "12" + "06" + "1e1a01000000", txRx.substring(12));
        TxRxCfgPayload txRxPl = new TxRxCfgPayload();
        txRxPl.setPayLoadContent(parse(txRx).getPayLoadFromOriginByte());
        txRxPl.toBean();
        assertEquals("1e", txRxPl.getTxOutputLevel());
        assertEquals("1a", txRxPl.getRxSensitivity());

        // 149 value bytes need the two-byte TLV length 0x8095.
        String antiCollision = "0106000f00" + repeat("05", 16) + repeat("23", 16);
        String sensitivity = repeat("ab", 95);
        String inv = new InvGen2CfgSettingMessage(true, antiCollision, "0002010101", sensitivity).get();
        // The message length 0x98 = 152 covers 1 type byte, 2 length bytes and 149 value bytes.
        // 0x95 in the length's second byte is 149, and 0x80 in its first byte marks the two-byte
        // form.
        assertEquals("0100" + "0098" + "13" + "8095" + "010000", inv.substring(12, 32));
        InvGen2CfgPayload invPl = new InvGen2CfgPayload();
        invPl.setPayLoadContent(parse(inv).getPayLoadFromOriginByte());
        invPl.toBean();
        assertEquals(antiCollision, invPl.getAntiCollision());
        assertEquals("0002010101", invPl.getQueryParams());
        assertEquals(sensitivity, invPl.getAdaptiveSensitivity());
        // The adaptive output power is not passed in and decodes as four zero bytes.
        assertEquals("00000000", invPl.getAdaptiveOutputPower());

        TuningPayload tuning = new TuningPayload();
        // The payload is fed in raw with no frame around it: type 01, length 04, then the four
        // bytes that valueOfTLV2Bytes returns as hex.
        tuning.setPayLoadContent(HexUtil.hex2bytes("0104" + "01020304"));
        tuning.toBean();
        assertEquals("01020304", tuning.valueOfTLV2Bytes());
    }
}
