/*
 * Builds firmware-update frames for a serial device as byte arrays. Each frame has a header (flag,
 * seq, len, devId, cmdId), a body and a two-byte tail. Each nested frame type declares its body as
 * byte[] fields tagged with Order. creteCMD reloads the file named by setFilePath, fills
 * file-derived and clock-derived fields by reflection and joins the body in Order. It then bumps
 * the sequence number, computes the length and appends a byte-sum tail. The file path, file
 * content and sequence counter are static, so all frame instances share them and seq keeps
 * counting across frame types.
 */
package com.elmeno.uhf.lib.adapters.newland.urm300;

import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

public abstract class FwBean {
    private static final String TAG = FwBean.class.getSimpleName();

    List<Class> subClass = Arrays.asList(RequestFrame.class
            , StartFrame.class, EndFrame.class, DataFrame.class
            , AckFrame.class);

    /*****************************************************************
     headLen:
     6 bytes [flag(2 bytes),seq(2 bytes),len(2 bytes)]

     devId:
     1 byte [0xFF for any client]

     cmdId:
     2 bytes [80 80]

     cmdBody

     tail:
     2 bytes [sum()]

     ***********************************************************************/

    private static final byte[] CMD_ID_CAST_FW_UPD = {-128, -128};
    private static final byte[] CMD_ID_REQ_FW_UPD = {-128, -118};
    private static final byte[] CMD_ID_RES_FW_UPD = {-128, -117};


    /**
     * [ date(4bytes) | time(4bytes) | fw_checksum(4bytes) | fw_size(4bytes) | magic_reuqest(2bytes) ]
     */
    protected final byte[] OTA_MG_START = new byte[]{-91, 0};
    protected final byte[] OTA_MG_RUNNING = new byte[]{-91, 1};
    protected final byte[] OTA_MG_FAILED = new byte[]{-91, 2};
    protected final byte[] OTA_MG_SUCCESS = new byte[]{-86, 85};

    /**
     * One-byte subcommands, each the first body field of StartFrame, EndFrame and DataFrame
     * respectively.
     */
    private static final byte[] CMD_START = {0};
    private static final byte[] CMD_END = {-1};
    private static final byte[] CMD_DATA = {-128};

    /**
     * Sender frames and RequestFrame use Dev_ID_Sender; Dev_ID_Answer is an instance field, so
     * Answerer reads it through super.
     */
    private static final byte[] Dev_ID_Sender = {-1};
    private final byte[] Dev_ID_Answer = {-2};
    /**
     * Fixed DataFrame payload capacity of 8192 bytes; the data field always has this length, so a
     * short last chunk is padded with zeros.
     */
    protected final int MAX_FW_DATA = 1024 * 8;
    /*******************************
     *  pre-defined fields
     */
    protected byte[] flag = {85, -86};
    /**
     * Static, so every frame instance shares it; autoFilter increments it before each frame is
     * encoded, so the first frame built carries 1.
     */
    protected static byte[] seq = {0, 0};







    /**
     * Set by autoFilter from the total frame length; null until the first creteCMD.
     */
    protected byte[] len;
    protected byte[] devId;
    protected byte[] cmdId;
    protected byte[] tail;


    /**
     * Static, so a path set through any instance is used by all frames.
     */
    static String mFilePath = "";
    /**
     * Static and reassigned on every creteCMD; a DataFrame reads its length at construction, so it
     * must be loaded before any DataFrame is created.
     */
    public static byte[] mFileContent;
    byte[] mFileSum;

    public void setFilePath(String sFilePath) {
        Log.i(TAG, "setFilePath: " + sFilePath);
        mFilePath = sFilePath;
    }

    /**
     * Set by getFileSize, with the long file size cast down to int.
     */
    int mFileSize = 0;

    @RequiresApi(api = Build.VERSION_CODES.O)
    public long getFileSize() throws IOException {
        Path path = Paths.get(mFilePath);
        long sz = Files.size(path);
        mFileSize = (int) sz;
        return sz;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void loadFileContent() throws IOException {
        mFileContent = Files.readAllBytes(Paths.get(mFilePath));
        Log.i(TAG, "loadFileContent: " + String.format("fileLen:%s"
                , mFileContent == null ? "null" : mFileContent.length + ""));
        Log.i(TAG, "loadFileContent: " + String.format("fContent:%s"
                , HexUtil.bytes2HexString(mFileContent)));

        // mFileSum is the checksum HexUtil derives from the whole file; createBodyCMD copies it
        // into a frame's sum field.
        mFileSum = HexUtil.addItemTo4Bytes(new byte[][]{mFileContent});
    }

    /**
     * @return 传入命令集的生成命令
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public byte[] creteCMD() throws IllegalAccessException, NoSuchFieldException, IOException {
        System.out.println("----------" + this.getClass().getSimpleName() + "----------------");

        // The body must exist first: autoFilter needs its length to compute len, and the fields
        // filled while building it feed the tail.
        String bodyCMD = createBodyCMD();
        /*
        1. update seq len
        2. construct CMD
         */
        autoFilter(bodyCMD);
        // createTail only reads and logs, so calling it here and again below yields the same
        // bytes.
        Log.i(TAG, this.getClass().getSimpleName() +" creteCMD: " + String.format("flag:%s,seq:%s,len:%s,devId:%s,cmdId:%s,cmdBody:%s,tail:%s"
                , HexUtil.bytes2HexString(flag)
                , HexUtil.bytes2HexString(seq)
                , HexUtil.bytes2HexString(len)
                , HexUtil.bytes2HexString(devId)
                , HexUtil.bytes2HexString(cmdId)
                , bodyCMD
                , HexUtil.bytes2HexString(createTail())));

        // Each header field is byte-reversed before joining; the body comes already ordered and
        // reversed from createBodyCMD, and createTail returns its bytes already reversed.
        String hex = HexUtil.bytes2HexString(HexUtil.reverseByteOrder(flag))
                + HexUtil.bytes2HexString(HexUtil.reverseByteOrder(seq))
                + HexUtil.bytes2HexString(HexUtil.reverseByteOrder(len))
                + HexUtil.bytes2HexString(HexUtil.reverseByteOrder(devId))
                + HexUtil.bytes2HexString(HexUtil.reverseByteOrder(cmdId))
                + bodyCMD
                + HexUtil.bytes2HexString(createTail());
        return com.elmeno.uhf.lib.HexUtil.hex2byte(hex);
    }

    /**
     * Computes len as the full frame size: flag, seq, the two-byte len itself, devId, cmdId, body
     * and two-byte tail. For example, a 16-byte body gives 2+2+2+1+2+16+2 = 27. It then increments
     * the shared seq, so both seq and len are current before createTail sums them.
     */
    private void autoFilter(String bodyCMD) throws NoSuchFieldException, IllegalAccessException {
        // seq increase
        // len sum
        int lenLen = 2;
        int tailLen = 2;
        int len_int = flag.length
                + seq.length
                + lenLen
                + devId.length
                + cmdId.length
                + com.elmeno.uhf.lib.HexUtil.hex2byte(bodyCMD).length
                + tailLen;

        int seq_int = HexUtil.bytes2int(seq);
        ++seq_int;
        seq = HexUtil.intTo2Bytes(seq_int);
        len = HexUtil.intTo2Bytes(len_int);
    }


    /**
     * Returns the body as a hex string. It first reloads the file so that sum and size match the
     * current file. For RequestFrame, StartFrame and EndFrame only, it then finds date, time, sum
     * and size among the subclass's declared fields by name. sum and size are overwritten, while
     * date and time are fetched and filled in place by time().
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private String createBodyCMD() throws IllegalAccessException, IOException, NoSuchFieldException {
        // refresh file content, checksum and size
        loadFileContent();
        getFileSize();

        String clsName = this.getClass().getSimpleName();
        if (RequestFrame.class.getSimpleName().equals(clsName)
                || StartFrame.class.getSimpleName().equals(clsName)
                || EndFrame.class.getSimpleName().equals(clsName)
        ) {
            // fill date, time, sum and size fields
            Field[] curClsF = this.getClass().getDeclaredFields();
            // Empty defaults make time() return early for EndFrame, which declares no date or time
            // fields.
            byte[] date = new byte[0];
            byte[] time = new byte[0];
            for (int i = 0; curClsF != null && i < curClsF.length; ++i) {
                if (curClsF[i].getName().equals("date")) {
                    curClsF[i].setAccessible(true);
                    date = (byte[]) curClsF[i].get(this);
                }
                if (curClsF[i].getName().equals("time")) {
                    curClsF[i].setAccessible(true);
                    time = (byte[]) curClsF[i].get(this);
                }
                if (curClsF[i].getName().equals("sum")) {
                    curClsF[i].setAccessible(true);
                    curClsF[i].set(this, mFileSum);
                }
                if (curClsF[i].getName().equals("size")) {
                    curClsF[i].setAccessible(true);
                    curClsF[i].set(this, HexUtil.intTo4Bytes(mFileSize));
                }
                // 如果有magic field则不用处理，因为它是固定值。
            }
            // date and time are the frame's own field arrays, so time() writes straight into the
            // frame.
            time(date, time);
        }

        // Only the subclass's declared fields are seen, so FwBean's header fields never enter the
        // body.
        Field[] bodyF = this.getClass().getDeclaredFields();
        // Slots are indexed by Order value; every byte[] body field needs an Order annotation with
        // values 0 to n-1 for the n fields used, since only the first legalField slots are joined.
        byte[][] orderedFields = new byte[bodyF == null ? 0 : bodyF.length][0];
        Log.i(TAG, "createBodyCMD: " + String.format("bodyF len : %s,orderFields size is : %s"
                , bodyF == null ? "null" : bodyF.length
                , orderedFields == null ? "null" : orderedFields.length));
        int legalField = 0;

        /** 重要
         * jvm没有规定fields的顺序，所以使用注解Order的value来排列body中各字段的顺序。
         */
        String linked = "";
        String log = "";
        // Non-byte[] fields such as DataFrame's offset and bytesLeft, or an inner class's
        // reference to its outer instance, are skipped.
        for (int idx = 0; bodyF != null && idx < bodyF.length; ++idx) {
            // DO NOT process field whose type is NOT bytes
            if (!byte[].class.equals(bodyF[idx].getType())) {
                continue;
            }
            // AckFrame 的 ackSrc 字段不参与序列化
            if (AckFrame.class.getSimpleName().equals(getClass().getSimpleName())) {
                // ackSrc carries Order 3 but is skipped, leaving AckFrame's body as slots 0 to 2.
                if ("ackSrc".equals(bodyF[idx].getName())) {
                    continue;
                }
            }
            int index = bodyF[idx].getAnnotation(Order.class).value();
            String name = bodyF[idx].getName();
            bodyF[idx].setAccessible(true);
            byte[] aByte = (byte[]) bodyF[idx].get(this);
            // The second argument is true only for the field named data, so reverseByteOrder gets
            // a different flag for it than for every other field.
            orderedFields[index] = HexUtil.reverseByteOrder(aByte, "data".equals(name));
            ++legalField;
            log += (name + ":" + HexUtil.bytes2HexString(aByte) + " idx " + index);
        }
        for (int j = 0; j < legalField; ++j) {
            linked += HexUtil.bytes2HexString(orderedFields[j]);
        }
        Log.i(TAG, log);
        Log.i(TAG, "createBodyCMD: " + String.format("linked : %s", linked));
        return linked;
    }


    /**
     * Adds the unsigned values of all header bytes through addBytes, then adds every byte of each
     * byte[] body field except AckFrame's ackSrc. It returns the total as two bytes in reversed
     * order. It must run after autoFilter, because seq and len are part of the sum.
     */
    protected byte[] createTail() throws IllegalAccessException, NoSuchFieldException {
        Log.i(TAG, "createTail: " + String.format("f:%s,s:%s,l:%s,d:%s,c:%s"
                , HexUtil.bytes2HexString(flag)
                , HexUtil.bytes2HexString(seq)
                , HexUtil.bytes2HexString(len)
                , HexUtil.bytes2HexString(devId)
                , HexUtil.bytes2HexString(cmdId)));
        byte[] headSum = addBytes(flag, seq, len, devId, cmdId);
        Field[] currFields = this.getClass().getDeclaredFields();
        int bodySum = 0;
        for (Field f : currFields) {
            if (!byte[].class.equals(f.getType())) {
                continue;
            }

            // AckFrame 的 ackSrc 字段不参与校验和
            if (AckFrame.class.getSimpleName().equals(getClass().getSimpleName())) {
                if ("ackSrc".equals(f.getName())) {
                    continue;
                }
            }
            f.setAccessible(true);

            byte[] aByte = (byte[]) f.get(this);
            for (byte b : aByte) {
                bodySum += b & 0xFF;
            }
        }
        Log.i(TAG, "createTail: " + String.format("h:%s,s:%s"
                , HexUtil.bytes2HexString(headSum)
                , HexUtil.bytes2HexString(HexUtil.intTo2Bytes(bodySum))));
        return HexUtil.reverseByteOrder(HexUtil.intTo2Bytes(bodySum + HexUtil.bytes2int(headSum)));
    }

    /**
     * Sums every byte as unsigned 0 to 255 and keeps the low 16 bits, high byte first; for
     * example, bytes 0x55 and 0xAA give 0x00FF, stored as {0x00, 0xFF}.
     */
    private byte[] addBytes(byte[]... arrays) {
        int sum = 0;
        for (byte[] array : arrays) {
            for (byte b : array) {
                sum += b & 0xFF;
            }
        }
        byte[] result = new byte[2];
        result[0] = (byte) ((sum >> 8) & 0xFF);
        result[1] = (byte) (sum & 0xFF);
        return result;
    }

    /**
     * Retained at runtime so createBodyCMD can read it by reflection; value is the field's
     * zero-based position in the body.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Order {
        int value();
    }


    /**
     * Writes the current local date and time into the given arrays in place, leaving them
     * untouched if either is empty or shorter than four bytes. date gets the year's first two
     * digits, its last two digits, the month and the day. time gets the hour, minute, second and a
     * zero byte; for example, 13:05:09 becomes {13, 5, 9, 0}.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void time(byte[] date, byte[] time) {

        if (HexUtil.isArrayEmpty(date) || HexUtil.isArrayEmpty(time)
                || date.length < 4 || time.length < 4) {
            return;
        }
        LocalDateTime dateTime = LocalDateTime.now();
        int year = dateTime.getYear();
        int month = dateTime.getMonthValue();
        int day = dateTime.getDayOfMonth();
        int hour = dateTime.getHour();
        int minute = dateTime.getMinute();
        int second = dateTime.getSecond();
        System.out.println(String.format("y:%d,m:%d,d:%d,h:%d,M:%d,s:%d", year, month, day, hour, minute, second));

        String yearStr = year + "";
        // Assumes a four-digit year; each two-digit half is stored as its numeric value, not as
        // characters.
        String y1 = yearStr.substring(0, 2);
        String y2 = yearStr.substring(2, 4);
        date[0] = HexUtil.intToByte(Integer.parseInt(y1));
        date[1] = HexUtil.intToByte(Integer.parseInt(y2));
        date[2] = HexUtil.intToByte(month);
        date[3] = HexUtil.intToByte(day);

        time[0] = HexUtil.intToByte(hour);
        time[1] = HexUtil.intToByte(minute);
        time[2] = HexUtil.intToByte(second);
        time[3] = HexUtil.intToByte(0);
    }

    /**
     * Broadcast announcement frame, using the broadcast cmdId; date, time, sum and size are filled
     * by createBodyCMD.
     */
    public static class RequestFrame extends FwBean {
        @Order(0)
        public byte[] date = new byte[4];
        @Order(1)
        public byte[] time = new byte[4];
        @Order(2)
        public byte[] sum;
        @Order(3)
        public byte[] size;
        @Order(4)
        public byte[] magic = OTA_MG_START;


        public RequestFrame() {
            devId = Dev_ID_Sender;
            cmdId = CMD_ID_CAST_FW_UPD;
        }
    }

    /**
     * Start frame: subcommand CMD_START followed by the same fields as RequestFrame.
     */
    public static class StartFrame extends Sender {
        @Order(0)
        private final byte[] cmd = CMD_START;
        @Order(1)
        public byte[] date = new byte[4];
        @Order(2)
        public byte[] time = new byte[4];
        @Order(3)
        public byte[] sum;
        @Order(4)
        public byte[] size;
        @Order(5)
        public byte[] magic = OTA_MG_START;
    }

    /**
     * End frame: subcommand CMD_END and the file size, which createBodyCMD sets.
     */
    public static class EndFrame extends Sender {
        @Order(0)
        private final byte[] cmd = CMD_END;
        @Order(1)
        private byte[] size;
    }

    /**
     * Carries one chunk of the file per creteCMD; dataSeq numbers the chunks and data is always
     * MAX_FW_DATA bytes.
     */
    public static class DataFrame extends Sender {
        @Order(0)
        private final byte[] cmd = CMD_DATA;
        @Order(1)
        private byte[] dataSeq = new byte[]{0, 0};
        @Order(2)
        private byte[] data = new byte[MAX_FW_DATA];
        /**
         * 0       flag
         * 1       seq
         * 2       len
         * 3       devId
         * 4       cmdId
         *          0       cmd
         *          1       dataSeq
         *          2       data
         * 5       tail
         */

        /****************** for split the remain data for upload   ***********************/
        int offset = 0;
        /**
         * Read at construction, so mFileContent must already be loaded when a DataFrame is
         * created.
         */
        int bytesLeft = mFileContent.length;

        @Override
        @RequiresApi(api = Build.VERSION_CODES.O)
        public byte[] creteCMD() throws IllegalAccessException, NoSuchFieldException, IOException {
            copyFileContent2DataField();

            byte[] rst = super.creteCMD();

            int seq_int = HexUtil.bytes2int(dataSeq);
            ++seq_int;
            dataSeq = HexUtil.intTo2Bytes(seq_int);
            resetDataValue();
            return rst;
        }

        public boolean isFileLeft() {
            if (bytesLeft > 0) {
                return true;
            }
            return false;
        }

        /**
         * Copies min(bytesLeft, data.length) bytes from offset; a 20000-byte file yields chunks of
         * 8192, 8192 and 3616, and isFileLeft turns false after the third. Called again with
         * nothing left, it copies nothing and rewinds to the start, so that frame goes out with
         * zeroed data.
         */
        private void copyFileContent2DataField() {
            if (bytesLeft > 0) {
                int chunkSize = Math.min(bytesLeft, data.length);
                System.arraycopy(mFileContent, offset, data, 0, chunkSize);
                offset += chunkSize;
                bytesLeft -= chunkSize;
            } else {
                // 从头开始
                offset = 0;
                bytesLeft = mFileContent.length;
            }
        }

        private void resetDataValue() {
            data = new byte[MAX_FW_DATA];
        }
    }

    /**
     * Response frame from the device; being a non-static inner class, it needs an enclosing FwBean
     * instance. isSuccess reports whether result equals 1, and ackSrc is left out of both body and
     * tail.
     */
    public class AckFrame extends Answerer {
        /**
         * cmd       1 byte
         * result    1 byte
         * dataSeq   2 bytes
         * ackSrc    15 bytes
         */
        @Order(0)
        private byte[] cmd = new byte[1];
        @Order(1)
        private byte[] result = new byte[1];
        @Order(2)
        private byte[] dataSeq = new byte[2];
        @Order(3)
        private byte[] ackSrc = new byte[15];

        public boolean isSuccess() {
            if (HexUtil.bytes2int(result) == 1) {
                return true;
            }
            return false;
        }
    }

    /**
     * Base for frames sent to the device: the update-request cmdId and the sender device id.
     */
    static class Sender extends FwBean {
        public Sender() {
            cmdId = CMD_ID_REQ_FW_UPD;
            devId = Dev_ID_Sender;
        }
    }

    /**
     * Base for response frames: the response cmdId and the answerer device id.
     */
    static class Answerer extends FwBean {
        public Answerer() {
            cmdId = CMD_ID_RES_FW_UPD;
            devId = super.Dev_ID_Answer;
        }
    }


}
