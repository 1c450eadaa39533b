/*
 * Runs hand-built inventory payloads through TagFactory with the urf520 and urm300 value rules and
 * checks the Tag it returns. Each payload is a run of a type byte, a length byte and that many
 * value bytes. The urf520 case also maps the Tag to a TagInfo through Mapper.Bean.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.adapters.newland.urf520.Mapper;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InventoryTlvRulesTest {

    @Test
    public void urf520FrameBecomesTagInfoAndTruncatedTlvIsDropped() {
        // EPC, an unknown type, RSSI 0xC8 (-56), frequency 920625 kHz, antenna, then a TID whose
        // length runs past the end.
        byte[] payload = HexUtil.hex2bytes("010CE20000000000000000000001" + "7F01AA" + "0601C8"
                + "0203" + "0E0C31" + "040101" + "0308E280");
        // The trailing 0308E280 claims 8 value bytes but only E280 follows, so that TLV is dropped
        // and getTID stays null. The unknown type 7F earlier in the payload does not stop the
        // parse.
        Tag tag = new TagFactory(new TLVsSplitRuleT1L1(), ValueOfTLVAnalyticRules.urf520).toTag(payload);

        assertEquals("e20000000000000000000001", tag.getEPC());
        assertEquals("01", tag.getAntNum());
        assertNull(tag.getTID());
        TagInfo info = Mapper.Bean.mapSerial2NlsTags(tag);
        // 0xC8 read as a signed byte is 200 - 256 = -56.
        assertEquals(-56, info.RSSI);
        // 0E0C31 read big-endian is 14*65536 + 12*256 + 49 = 920625.
        assertEquals(920625, info.Frequency);
        assertEquals(12, info.Epclen);
        assertArrayEquals(HexUtil.hex2bytes("e20000000000000000000001"), info.EpcId);
        assertEquals(0, info.EmbededDatalen);
    }

    @Test
    public void urm300FrameReadsStatisticsFrequencyAndLogRssi() {
        // 16-byte statistics block with 920625 little-endian at bytes 12-15, RSSI logI 20 and
        // logQ 22 at bytes 10-11 of a 12-byte block, then EPC and TID.
        byte[] payload = HexUtil.hex2bytes("0210" + "000000000000000000000000310C0E00"
                + "090C" + "000000000000000000001416" + "0402ABCD" + "0502E280");
        Tag tag = new TagFactory(new TLVsSplitRuleT1L1(), ValueOfTLVAnalyticRules.urm300).toTag(payload);

        // The last four statistics bytes, 31 0C 0E 00, read little-endian give 0x000E0C31, the
        // same 920625.
        assertEquals("920625", tag.getFreq());
        // The expected value is built with the same double arithmetic, so String.valueOf formats
        // it identically. 21 lies halfway between logI 20 and logQ 22.
        assertEquals(String.valueOf(21 * 2.1 - 81), tag.getRSSI());
        assertEquals("abcd", tag.getEPC());
        assertEquals("e280", tag.getTID());
    }
}
