package com.elmeno.uhf.lib;

/**
 * Hex text helpers of the library's adapters.
 */
public class HexUtil {

    /**
     * Upper-case hex, two characters a byte; null gives null.
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * "0a1B" gives {0x0A, 0x1B}; null or "" gives null.
     */
    public static byte[] hex2byte(String hex) {
        if (hex == null || hex.isEmpty()) {
            return null;
        }
        return com.elmeno.uhf.lib.serialport.utils.HexUtil.hex2bytes(hex);
    }

    /**
     * The hex of each character's code, e.g. "#+" gives "232B".
     */
    public static String stringToHex(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            sb.append(String.format("%02X", (int) c));
        }
        return sb.toString();
    }

    /**
     * Each byte as eight binary digits, e.g. {0x05} gives "00000101"; null gives null.
     */
    public static String bytes2BinaryStr(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 8);
        for (byte b : bytes) {
            sb.append(String.format("%8s", Integer.toBinaryString(b & 0xFF)).replace(' ', '0'));
        }
        return sb.toString();
    }

    /**
     * The bytes before the first zero byte as text in the platform charset, so a reply buffer's
     * zero padding is left out; a buffer without a zero gives all of it.
     */
    public static String textBeforeFirstZero(byte[] bytes) {
        int len = 0;
        while (len < bytes.length && bytes[len] != 0) {
            len++;
        }
        return new String(bytes, 0, len);
    }
}
