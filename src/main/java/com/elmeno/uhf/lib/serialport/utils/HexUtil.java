/*
 * Static helpers that convert between bytes, hex text and integers in big- and little-endian
 * order, and that split or sum byte arrays. Encoding to hex goes through bytes2HexString, which
 * gives two lowercase digits per byte, and single-byte or int helpers route into it. Decoding goes
 * through decodeHex or hex2bytes, which report bad input differently: decodeHex returns null,
 * while hex2bytes lets parseInt throw. Integer helpers mask each byte with 0xFF so it is read as
 * unsigned. The only shared state is the log tag.
 */
package com.elmeno.uhf.lib.serialport.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 字节数组转化成字符串
 *
 */
public class HexUtil {
    private static final String TAG = HexUtil.class.getSimpleName();
    /**
     * Converts an array of characters representing hexidecimal values into an
     * array of bytes of those same values. The returned array will be half the
     * length of the passed array, as it takes two characters to represent any
     * given byte. An exception is thrown if the passed char array has an odd
     * number of elements.
     *
     * @param data An array of characters containing hexidecimal digits
     * @return A byte array containing binary data decoded from the supplied
     * char array.
     */
    public static byte[] decodeHex(char[] data) {

        int len = data.length;

        // Odd length is rejected with a RuntimeException before any decoding; for example, "A1B"
        // has length 3 and throws here.
        if ((len & 0x01) != 0) {
            throw new RuntimeException("Odd number of characters.");
        }

        try {

            byte[] out = new byte[len >> 1];

            // two characters form the hex value.
            for (int i = 0, j = 0; j < len; i++) {
                // The first character gives the high nibble and the second the low one; "A1" gives
                // 10 << 4 | 1 = 161, stored as byte 0xA1 (-95).
                int f = toDigit(data[j], j) << 4;
                j++;
                f = f | toDigit(data[j], j);
                j++;
                out[i] = (byte) (f & 0xFF);
            }

            return out;
        } catch (java.lang.Exception e) {

        }

        // This line is reached only when toDigit throws, so an illegal character yields null
        // rather than an exception.
        return null;
    }

    /**
     * Converts a hexadecimal character to an integer.
     *
     * @index  An index of the character to decode.
     * @param ch  A hexadecimal character (0-9, A-F, a-f)
     *
     * @return An integer
     *
     * @throws Exception Thrown if ch is an illegal hex character
     */
    protected static int toDigit(char ch, int index) throws java.lang.Exception {
        // Character.digit with radix 16 accepts 0-9, a-f and A-F and returns -1 for anything else.
        int digit = Character.digit(ch, 16);
        if (digit == -1) {
            throw new Exception("Illegal hexadecimal character " + ch
                    + " at index " + index);
        }

        return digit;
    }
    public final static String byte2HexString(byte b){

        byte  bArray[]=new byte[1];
        bArray[0]=b;
        return bytes2HexString(bArray);
    }


    /**
     * 字节转化成字符串
     * @param bArray
     * @return null if bArray is null or empty else return hex string
     */
    public final static String bytes2HexString(byte[] bArray) {

        if (bArray != null && bArray.length > 0) {
            StringBuffer sb = new StringBuffer(bArray.length);
            String sTemp;
            for (int i = 0; i < bArray.length; i++) {
                sTemp = Integer.toHexString(0xFF & bArray[i]);
                // Integer.toHexString drops the leading zero, so it is padded back; 0x0A gives "a"
                // and becomes "0a", and the result is always lowercase.
                if (sTemp.length() < 2)
                    sb.append(0);
                sb.append(sTemp);
            }
            return sb.toString();
        }
        // A null or zero-length array gives null, not a string.
        return null;
    }

    /**
     * Used to convert HEX string to Bytes
     * @param hex
     * @return
     */
    public final static byte[] hex2bytes(String hex) {
        byte[] b;
        char[] arr;
        String swap;
        int length = 0;
        int pos = 0;
        int outPos = 0;
        Log.i(TAG, "hex2bytes: " + hex);
        if (hex == null) {
            return null;
        }

        arr = hex.toCharArray();
        // Output size is half the character count, and each loop pass consumes two characters;
        // "ff01" gives {-1, 1}, and a non-hex pair makes Integer.parseInt throw
        // NumberFormatException.
        b = new byte[hex.length() / 2];
        length = hex.length();

        while (pos < length) {
            swap = "" + arr[pos++] + arr[pos];
            int byteint = Integer.parseInt(swap, 16) & 0xff;
            b[outPos] = (byte) byteint;
            pos++;
            outPos++;
        }

        return b;
    }

    public final static byte hex2byte(String hex) {
        byte[] bytes = hex2bytes(hex);

        if(null != bytes && bytes.length > 0) {
            return bytes[0];
        }
        // -128 (0x80) is returned when hex2bytes yields null or an empty array; otherwise only the
        // first decoded byte is returned.
        return -128;
    }

    public static int byte2int(byte b) {
        byte[] bytes = new byte[1];
        bytes[0] = b;
        return bytes2int(bytes);
    }


    /**
     * 大端的byte数组转成整数，
     * @param bs big endian 大端
     * @return
     */
    public static int bytes2int(byte[] bs) {
            int value = 0;
            if(bs == null) {
                return value;
            }
            for (byte b:bs
                 ) {
                // Bytes are shifted in from the right, big-endian; {0x01, 0x02} gives 0x0102 =
                // 258. Null or empty input gives 0, and with more than four bytes the earliest
                // ones are shifted out of the int.
                value = (value << 8) + (b & 0xFF);
            }

            return value;
    }

    public static byte intToByte(int i) {
        // Only the low 8 bits survive; 300 (0x12C) becomes 0x2C.
        return (byte)(i & 0xFF);
    }
    /**
     * 整数转换成byte[]
     * @param i
     * @return big endian 高字节在数组的低位
     */
    public static byte[] intTo2Bytes(int i) {
         // Big-endian, with the high byte first; 0x1234 gives {0x12, 0x34}, and bits above 16 are
         // dropped.
         byte[] rt = new byte[2];

        rt[1] = (byte) (i & 0xFF);
        rt[0] = (byte) ((i >> 8)&0xFF);
         return rt ;

    }

    /**  大端转换
     * @param i
     * @return
     */
    public static byte[] intTo4Bytes(int i) {
          // 0x01020304 gives {0x01, 0x02, 0x03, 0x04}.
          byte[] rt = new byte[4];

         rt[3] = (byte) (i & 0xFF);
         rt[2] = (byte) ((i >> 8)&0xFF);
         rt[1] = (byte) ((i >> 16)&0xFF);
         rt[0] = (byte) ((i >> 24)&0xFF);
         return rt ;

    }

    /**  小端转换
     * @param i
     * @return
     */
    public static byte[] intTo4BytesLittleEndian(int i) {
        // This is the reverse order of intTo4Bytes; 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
        byte[] rt = new byte[4];
        rt[0] = (byte) (i & 0xFF);
        rt[1] = (byte) ((i >> 8)&0xFF);
        rt[2] = (byte) ((i >> 16)&0xFF);
        rt[3] = (byte) ((i >> 24)&0xFF);
        return rt ;

    }

    public static byte[] intTo2BytesLittleEndian(int i) {
        byte[] rt = new byte[2];
        rt[0] = (byte) (i & 0xFF);
        rt[1] = (byte) ((i >> 8)&0xFF);
        return rt ;

    }

    public static int littleEndian4BytesToInt(byte[] bs) {
        if(bs == null) {
            return 0;
        }
        // Null gives 0 and more than four bytes gives -1; shorter arrays are allowed, and byte i
        // is shifted by 8 * i, so {0x34, 0x12} gives 0x1234 = 4660.
        if(bs.length>4) {
            return -1;
        }
        int result = 0;
        for(int i =0; i < bs.length; i++) {
            result += ((bs[i] & 0xFF) << (i << 3));
        }

        return result;
    }

    public static byte[] setHighest1(byte[] src) {
        if(src != null){
            // The top bit of the first byte is set in place, so the caller's array is changed and
            // the same instance is returned; a non-null empty array throws on src[0].
            byte p = (byte)0x80;
            System.out.println(p);
            src[0] |= p;}
        return src;

    }

    public static boolean lOfTLVIs2(byte lOfTLV) {
        // True exactly when the top bit is set; 0x82 gives true and 0x02 gives false.
        byte i = (byte)(lOfTLV & 0x80);
        if((byte)0x80 == i) {
            return true;
        }
        return false;
    }

    /**
     * 变成正数
     * @param src
     * @return
     */
    public static byte setHighestBit0(byte src) {
        // Clears the top bit; 0x82 becomes 0x02.
        byte i = (byte)0x7F;
        return (byte) (src &  i);
    }

    public static String int2ByteStr(int i) {
        // Keeps the low byte and formats it as two hex digits; 300 gives "2c".
        return byte2HexString(intToByte(i));
    }

    /**
     * Splits bytes at every delimiter occurrence and leaves the delimiters out; at each position
     * the delimiters are tried in argument order and the first full match wins. For example, {01,
     * 0D, 0A, 02} with delimiter {0D, 0A} gives [{01}, {02}]. Adjacent delimiters produce empty
     * pieces, and null bytes give an empty list. The input and the delimiters are also printed to
     * standard output.
     */
    public static List<byte[]> splitBytes(byte[] bytes, byte[]... delimiters) {
        if(bytes != null) {
            String s = bytes2HexString(bytes);
            System.out.println("bytes is "+ s);
        }
        if(delimiters != null)
            for (byte[] a:delimiters
                 ) {
                System.out.println("delimiter " + HexUtil.bytes2HexString(a) +" asc is " + new String(a));
            }
        List<byte[]> list = new ArrayList<>();
        int lastIndex = 0;
        for (int i = 0; bytes != null && i < bytes.length; i++) {
            boolean isDelimiter = false;
            for (byte[] delimiter : delimiters) {
                if (bytes[i] == delimiter[0]) {
                    boolean matched = true;
                    for (int j = 1; j < delimiter.length; j++) {
                        if (i + j >= bytes.length || bytes[i + j] != delimiter[j]) {
                            matched = false;
                            break;
                        }
                    }
                    if (matched) {
                        list.add(Arrays.copyOfRange(bytes, lastIndex, i));
                        lastIndex = i + delimiter.length;
                        // Setting i to lastIndex - 1 means the loop's i++ resumes scanning just
                        // past the matched delimiter, so its bytes are never rescanned.
                        i = lastIndex - 1;
                        isDelimiter = true;
                        break;
                    }
                }
            }
        }
        // A tail after the last delimiter is added only if it is non-empty, so input ending in a
        // delimiter gives no trailing empty piece.
        if(bytes != null && lastIndex < bytes.length) {
            list.add(Arrays.copyOfRange(bytes, lastIndex, bytes == null ? 0 : bytes.length ));
        }
        return list;
    }

    /**
     * This matches the same way as splitBytes, but each piece keeps its delimiter at its end; {01,
     * 0D, 0A, 02} gives [{01, 0D, 0A}, {02}]. There is no null check here, so bytes must be
     * non-null.
     */
    public static List<byte[]> splitBytesWithDelimiters(byte[] bytes, byte[]... delimiters) {
        List<byte[]> list = new ArrayList<>();
        int lastIndex = 0;
        for (int i = 0; i < bytes.length; i++) {
            boolean isDelimiter = false;
            for (byte[] delimiter : delimiters) {
                if (bytes[i] == delimiter[0]) {
                    boolean matched = true;
                    for (int j = 1; j < delimiter.length; j++) {
                        if (i + j >= bytes.length || bytes[i + j] != delimiter[j]) {
                            matched = false;
                            break;
                        }
                    }
                    if (matched) {
                        list.add(Arrays.copyOfRange(bytes, lastIndex, i + delimiter.length));
                        lastIndex = i + delimiter.length;
                        i = lastIndex - 1;
                        isDelimiter = true;
                        break;
                    }
                }
            }
        }
        if(lastIndex < bytes.length) {
            list.add(Arrays.copyOfRange(bytes, lastIndex, bytes.length));
        }
        return list;
    }

    public static boolean isArrayEmpty(byte[] a) {
        if(a != null && a.length > 0) {
            return false;
        }
        return true;
    }

    /**
     * 倒序字节数组
     * @param inputBytes
     * @return 倒序后的字节数组
     */
    public static byte[] reverseByteOrder(byte[] inputBytes) {
        // A new reversed array is built, and the input is left unchanged.
        byte[] outputBytes = new byte[inputBytes.length];
        for (int i = 0; i < inputBytes.length; i++) {
            outputBytes[i] = inputBytes[inputBytes.length - i - 1];
        }
        return outputBytes;
    }

    /**
     * 倒序字节数组
     * @param inputBytes
     * @param jump 是否跳过转逆序
     * @return 倒序后的字节数组
     */
    public static byte[] reverseByteOrder(byte[] inputBytes, boolean jump) {
        // When jump is true, the same array instance is returned, not a copy.
        if(jump) {
            return inputBytes;
        }
        else {
            return reverseByteOrder(inputBytes);
        }
    }

    /**
     *
     * @param arrays array
     * @return 4字节
     */
    public static byte[] addItemTo4Bytes(byte[]... arrays) {
       // Every byte of every array is added as unsigned, and the sum is written big-endian; {0xFF}
       // and {0x01} give 256, which becomes {00, 00, 01, 00}.
       int sum = 0;
       for (byte[] array:
            arrays) {
           for (byte b:
                array) {
               sum += (b & 0xFF);
           }
       }
        byte[] rt = new byte[4];
        rt[0] = (byte) ((sum >> 24)&0xFF);
        rt[1] = (byte) ((sum >> 16)&0xFF);
        rt[2] = (byte) ((sum >> 8)&0xFF);
        rt[3] = (byte) (sum & 0xFF);
       return rt ;
    }

}
