/*
 * Unit checks for core helpers: reader state codes, hex text conversion, the fixed-size RingBuffer
 * and TagInfo's Parcelable round trip. Robolectric is the runner because the parcel test needs
 * android.os.Parcel.
 */
package com.elmeno.uhf.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.elmeno.uhf.lib.adapters.newland.urf520.RingBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreTypesTest {

    @Test
    public void readerStateCodesRoundTripAndUnknownIsNeverNull() {
        for (UHFReader.READER_STATE state : UHFReader.READER_STATE.values()) {
            assertEquals(state, UHFReader.READER_STATE.valueOf(state.value()));
        }
        // A code outside the enum maps to CMD_FAILED_ERR rather than to null.
        assertEquals(UHFReader.READER_STATE.CMD_FAILED_ERR, UHFReader.READER_STATE.valueOf(1234));
    }

    @Test
    public void hexTextOnNullEmptyAndMixedCase() {
        assertNull(HexUtil.hex2byte(null));
        assertNull(HexUtil.hex2byte(""));
        assertNull(HexUtil.bytesToHexString(null));
        assertArrayEquals(new byte[]{0x0A, (byte) 0xBC}, HexUtil.hex2byte("0aBc"));
        assertEquals("0ABC", HexUtil.bytesToHexString(new byte[]{0x0A, (byte) 0xBC}));
        // stringToHex writes each character's ASCII code in upper-case hex: '#' is 0x23 and '+' is
        // 0x2B, which gives "232B".
        assertEquals("232B", HexUtil.stringToHex("#+"));
    }

    @Test
    public void ringBufferKeepsOrderRefusesWhenFullAndTakesNullWhenEmpty() {
        // Capacity 2, traced: put 1 and put 2 fill it; put 3 returns false and the value is
        // dropped; take frees the slot that 4 then uses, yet the takes still come out as 2 and
        // then 4, so FIFO order holds across the wrap.
        RingBuffer<Byte> buffer = new RingBuffer<>(2);
        assertNull(buffer.take());
        buffer.put((byte) 1);
        buffer.put((byte) 2);
        assertEquals(false, buffer.put((byte) 3));
        assertEquals(Byte.valueOf((byte) 1), buffer.take());
        buffer.put((byte) 4);
        assertEquals(Byte.valueOf((byte) 2), buffer.take());
        assertEquals(Byte.valueOf((byte) 4), buffer.take());
        assertNull(buffer.take());
    }

    @Test
    public void tagInfoSurvivesParcel() {
        TagInfo tag = new TagInfo((byte) 1, 915250, 7, (short) 2, new byte[]{1, 2}, null, (short) 12,
                null, null, HexUtil.hex2byte("E20000000000000000000001"), 3,
                TagInfo.SL_TagProtocol.SL_TAG_PROTOCOL_GEN2, 4, -55);
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedArray(new TagInfo[]{tag}, 0);
        // The read position must be rewound to 0 after writing, or createTypedArray would start
        // reading at the end of the data.
        parcel.setDataPosition(0);
        TagInfo back = parcel.createTypedArray(TagInfo.CREATOR)[0];
        parcel.recycle();
        assertArrayEquals(tag.EpcId, back.EpcId);
        assertArrayEquals(tag.EmbededData, back.EmbededData);
        assertNull(back.PC);
        assertEquals(tag.protocol, back.protocol);
        assertEquals(915250, back.Frequency);
        assertEquals(-55, back.RSSI);
        assertEquals(12, back.Epclen);
        assertEquals(1, back.AntennaID);
    }
}
