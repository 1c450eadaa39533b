/*
 * Static conversion helpers between the library's values and the reader module's codes. Bean turns
 * parsed Tag objects into TagInfo records by decoding their hex fields. TagMapper converts memory
 * bank and lock codes and builds the three-byte lock mask. SettingParamMapper scales antenna
 * power, looks up link encoding profiles and chooses inventory modes. The only state is the fixed
 * encoding table, filled once in a static block.
 */
package com.elmeno.uhf.lib.adapters.newland.urf520;

import android.util.Log;

import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.adapters.newland.analysis.Tag;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Mapper {

    /**
     * 实体类转换
     */
    public static class Bean{

        static String TAG = Bean.class.getSimpleName();

        /**
         * Wraps the tag in a one-element array and returns the single converted entry.
         */
        public static TagInfo mapSerial2NlsTags(Tag tag){
            Tag[] tags = new Tag[1];
            tags[0] = tag;
            return mapSerial2NlsTags(tags)[0];
        }

        public static TagInfo[] mapSerial2NlsTags(Tag[] tags){
            // A null or empty array yields null rather than an empty array.
            if(tags == null || tags.length == 0){
                return null;
            }

            TagInfo[] tagsNls = new TagInfo[tags.length];

            for (int i = 0; i < tags.length; i++) {
                // Each hex field is decoded to bytes; a null result gives a length or value of 0
                // below.
                byte[] epcB = com.elmeno.uhf.lib.HexUtil.hex2byte(tags[i].getEPC());
                byte[] tidB = com.elmeno.uhf.lib.HexUtil.hex2byte(tags[i].getTID());
                byte[] freq = com.elmeno.uhf.lib.HexUtil.hex2byte(tags[i].getFreq());
                byte[] rssi = com.elmeno.uhf.lib.HexUtil.hex2byte(tags[i].getRSSI());
                int invTimes = tags[i].getInvTimes();
                Log.i(TAG, "mapSerial2NlsTags: " + String.format("epc:%s,invTime:%s",tags[i].getEPC(),invTimes));
                int epcLen = epcB == null ? 0 : epcB.length;
                int tidLen = tidB == null ? 0 : tidB.length;
                int freqInt = freq == null? 0 : com.elmeno.uhf.lib.serialport.utils.HexUtil.bytes2int(freq);
                // The RSSI bytes are read as an int and lowered by 256, so if bytes2int yields 196
                // for one byte, the stored value is -60.
                int rssiInt = rssi == null ? 0: com.elmeno.uhf.lib.serialport.utils.HexUtil.bytes2int(rssi) -256;
                Log.i(TAG, "mapSerial2NlsTags: " + String.format("epc:%s,freq:%s,rssi:%s,freqInt:%s,rssiInt:%s",
                        tags[i].getEPC(),
                        com.elmeno.uhf.lib.HexUtil.bytesToHexString(freq),
                        com.elmeno.uhf.lib.HexUtil.bytesToHexString(rssi),
                        freqInt,
                        rssiInt
                        ));
                // Passes freqInt, the TID bytes with their length, the EPC bytes with their
                // length, invTimes and rssiInt; every other argument is zero or null.
                TagInfo tagInfo = new TagInfo(
                        (byte) 0,
                        freqInt,
                        0,
                        (short) tidLen,
                        tidB,
                        null,
                        (short) epcLen,
                        null,
                        null,
                        epcB,
                        0,
                        null,
                        invTimes,
                        rssiInt

                );

                tagsNls[i] = tagInfo;
            }

            return tagsNls;
        }
    }

    /**
     * 存储区转换
     */
    public static class TagMapper{

        public static class Bank{
            /**
             * Bank numbers 0 to 3 pass through unchanged; anything else becomes -1.
             */
            public static int mapSilion2Serial(int bank){
                switch (bank){
                    case 0: return 0;
                    case 1: return 1;
                    case 2: return 2;
                    case 3: return 3;
                }

                return -1;
            }
        }

        public static class Lock{
            public static byte mapLockType2St(int lockType){
                // Lock types 1, 2 and 4 map to 0x00, 0x02 and 0x03; any other value returns -1.
                switch (lockType){
                    case 1: return 0x00;
                    case 2: return 0x02;
                    case 4: return 0x03;
                }

                return -1;
            }

            public static byte mapLockObj2St(int lockObj){
                // Turns a single-bit object flag into a position counted from the top: 1 gives 4
                // and 16 gives 0. A combined or unknown flag returns -1.
                switch (lockObj){
                    case 1: return 0x04;
                    case 2: return 0x03;
                    case 4: return 0x02;
                    case 8: return 0x01;
                    case 16: return 0x00;
                }

                return -1;
            }

            /**
             * 根据存储区和锁定模式计算 3 字节的锁定掩码
             * @param memoryBank lockobj
             * @param mode lock or free
             * @return 掩码
             */
            public static byte[] mapMemoryMode2StMask(byte memoryBank,byte mode){
                byte[] mask = new byte[3];

                // Shift binds looser than + and *, so this is 3 << (2*bank + 10). That puts two
                // mask bits for the bank in the upper half of a 20-bit value, and the mode bits at
                // 2*bank in the lower half.
                int mask1 = 3 << 2 * memoryBank + 10;
                System.out.println(mask1);
                int mask2 = (int) mode << 2 * memoryBank;
                System.out.println(mask1);
                mask1 = mask1|mask2;
                System.out.println(mask2);
                System.out.println(mask1);

                // The 20 bits are split into bytes: bits 12 to 19, bits 4 to 11, and bits 0 to 3
                // moved into the high nibble. For bank 2 and mode 2, mask1 is 0xC020, giving 0x0C,
                // 0x02 and 0x00.
                int Mask_AND = ((mask1 >> 12) & 0xff);
                int Mask_OR = ((mask1 >> 4) & 0xff);
                int Data_AND = ((mask1 << 4) & 0xf0);
                System.out.println("--");
                System.out.println(Mask_AND);
                System.out.println(Mask_OR);
                System.out.println(Data_AND);

                mask[0] = (byte)Mask_AND;
                mask[1] = (byte)Mask_OR;
                mask[2] = (byte)Data_AND;
                //lock 4 - user memory
                //lock 3 - TID
                //lock 2 - EPC
                //lock 1 - access password
                //lock 0 - kill password

                return mask;
            }
        }



    }

    /**
     * 配置参数映射
     */
    public static class SettingParamMapper{
        public static int mapAntPowerSilion2St(int power,boolean isRead){
            // Integer division drops the remainder: 2750 becomes 27, and the reverse mapping gives
            // back 2700.
            return power / 100;
        }

        public static int mapAntPowerSt2Silion(byte power,boolean isRead){
            return power * 100;
        }

        static class Encoding{

            /**
             * Key type of the encoding table. It has no equals or hashCode of its own, so two
             * instances match only as the same object, and lookups compare the fields instead.
             */
            public Encoding(String tAri, String bLf, String coding, String tRext) {
                this.tAri = tAri;
                this.bLf = bLf;
                this.coding = coding;
                this.tRext = tRext;
            }

            public String tAri;
            public String bLf;
            public String coding;
            public String tRext;
        }

        public static Map<Encoding,Integer> encodings = new HashMap<>();

        static {
            // Five fixed profiles of four values each, converted with int2ByteStr so they can be
            // compared against the string parameters of mapStEncoding2Silion.
            encodings.put(new Encoding(HexUtil.int2ByteStr(2),HexUtil.int2ByteStr(6),HexUtil.int2ByteStr(3),HexUtil.int2ByteStr(0)), 0);
            encodings.put(new Encoding(HexUtil.int2ByteStr(1),HexUtil.int2ByteStr(8),HexUtil.int2ByteStr(2),HexUtil.int2ByteStr(0)), 1);
            encodings.put(new Encoding(HexUtil.int2ByteStr(1),HexUtil.int2ByteStr(12),HexUtil.int2ByteStr(2),HexUtil.int2ByteStr(0)), 2);
            encodings.put(new Encoding(HexUtil.int2ByteStr(1),HexUtil.int2ByteStr(12),HexUtil.int2ByteStr(1),HexUtil.int2ByteStr(1)), 3);
            encodings.put(new Encoding(HexUtil.int2ByteStr(2),HexUtil.int2ByteStr(0),HexUtil.int2ByteStr(3),HexUtil.int2ByteStr(0)), 16);

        }

        public static int mapStEncoding2Silion(String tAri, String bLf, String coding, String tRext) {
            Set<Encoding> keys = encodings.keySet();

            // Scans every key and compares the four strings ignoring case; the first full match
            // returns its value.
            for ( Encoding key : keys) {
                if(key.tAri.equalsIgnoreCase(tAri) &&
                        key.bLf.equalsIgnoreCase(bLf) &&
                        key.coding.equalsIgnoreCase(coding) &&
                        key.tRext.equalsIgnoreCase(tRext)
                ){
                    return encodings.get(key);
                }
            }

            //实在没有就返回 10
            return 10;
        }

        /**
         * 盘存模式，盘存对应模式：（0、快盘，1、正常盘，2、自动）
         * @param mode 选中的模式
         * @return 模块盘存模式
         */
        public static int mapInvMode(int mode){
            // Mode 0 gives 13, 1 gives 12 and 2 gives 1; any other mode falls back to 13, the same
            // as mode 0.
            switch (mode){
                case 0: return 13;
                case 1: return 12;
                case 2: return 1;
            }

            return 13;
        }
    }

}
