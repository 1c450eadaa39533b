/*
 * Converts between Java int and short values and byte arrays in little- or big-endian order. The
 * encoders build a new array with masks and shifts. The decoders wrap the caller's array at an
 * offset in a ByteBuffer, set its byte order, then read. The _LE and _BE wrappers only fix that
 * order flag.
 */
package com.elmeno.uhf.lib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PubFunc {

    public static byte[] Int4Bytes_LE(int iValue) {
        byte[] rst = new byte[4];
        rst[0] = (byte) (iValue & 0xFF);
        rst[1] = (byte) ((iValue & 0xFF00) >> 8);
        rst[2] = (byte) ((iValue & 0xFF0000) >> 16);
        // The right shift on the masked value sign-extends, but the cast to byte keeps only the
        // low 8 bits, so 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
        rst[3] = (byte) ((iValue & 0xFF000000) >> 24);
        return rst;
    }

    public static byte[] Short2Bytes_LE(short iValue){
        byte[] rst = new byte[2];
        rst[0] = (byte)(iValue & 0xFF);
        // The short is widened to int with sign extension before masking, so (short) -2 (0xFFFE)
        // still yields {0xFE, 0xFF}.
        rst[1] = (byte)((iValue & 0xFF00) >> 8);
        return rst; 
    }

    public static byte[] Int4Bytes_BE(int iValue) {
        byte[] rst = new byte[4];
        rst[3] = (byte) (iValue & 0xFF);
        rst[2] = (byte)((iValue & 0xFF00) >> 8);
        rst[1] = (byte)((iValue & 0xFF0000) >> 16);
        rst[0] = (byte)((iValue & 0xFF000000) >>24);
        return rst;
    }

    public static byte[] Short2Bytes_BE(short iValue) {
        byte[] rst = new byte[2];
        rst[0] = (byte)((iValue & 0xFF00) >> 8);
        rst[1] = (byte) (iValue & 0xFF);
        return rst;
    }

    public static short Bytes2Short(boolean bBigEndian, byte[] data, int oft) {
        // wrap throws IndexOutOfBoundsException when oft + 2 runs past the array. For bytes {0x01,
        // 0x02}, big-endian reads 258 and little-endian reads 513.
        ByteBuffer bb = ByteBuffer.wrap(data, oft, 2);
        if (bBigEndian) {
            bb.order(ByteOrder.BIG_ENDIAN);
        } else {
            bb.order(ByteOrder.LITTLE_ENDIAN);
        }

        return bb.getShort();
    }

    public static int Bytes4Int(boolean bBigEndian, byte[] data, int oft) {
        ByteBuffer bb = ByteBuffer.wrap(data, oft, 4);
        if (bBigEndian) {
            bb.order(ByteOrder.BIG_ENDIAN);
        } else {
            bb.order(ByteOrder.LITTLE_ENDIAN);
        }

        return bb.getInt();
    }

    public static int Bytes4Int_LE(byte[] data, int oft) {
        return Bytes4Int(false, data, oft);
    }

    public static int Bytes4Int_BE(byte[] data, int oft) {
        return Bytes4Int(true, data, oft);
    }

    public static short Bytes2Short_LE(byte[] data, int oft) {
        return Bytes2Short(false, data, oft);
    }

    public static short Bytes2Short_BE(byte[] data, int oft) {
        return Bytes2Short(true, data, oft);
    }

}
