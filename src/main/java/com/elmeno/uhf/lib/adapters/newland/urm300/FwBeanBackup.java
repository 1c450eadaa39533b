/*
 * Describes the same frame layout, header fields and frame types as FwBean, but encodes nothing:
 * creteCMD returns null and each frame sets len to a single byte of 8. The frame types are
 * non-static inner classes, so each needs an enclosing instance, and their constructors set devId
 * and cmdId. createTail is the only logic, summing fields found by reflection.
 */
package com.elmeno.uhf.lib.adapters.newland.urm300;

import android.util.Log;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public abstract class FwBeanBackup {
    private static final String TAG = FwBeanBackup.class.getSimpleName();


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

    private final byte[] CMD_ID_CAST_FW_UPD = {-128, -128};
    private final byte[] CMD_ID_REQ_FW_UPD = {-128, -118};
    private final byte[] CMD_ID_RES_FW_UPD = {-128, -117};

    private final byte[] CMD_START = {0};
    private final byte[] CMD_END = {-1};
    private final byte[] CMD_DATA = {-128};

    private final byte[] Dev_ID_Sender = {-1};
    private final byte[] Dev_ID_Answer = {-2};
    protected final int MAX_FW_DATA = 1024 * 8;

    List<Class> subClass = Arrays.asList(RequestFrame.class
            , StartFrame.class, EndFrame.class, DataFrame.class
            , AckFrame.class);

    protected byte[] flag = {85, -86};
    protected byte[] seq;
    protected byte[] len;
    protected byte[] devId;
    protected byte[] cmdId;
    protected byte[] tail;

    /**
     * Always returns null; no frame bytes are produced here.
     */
    public byte[] creteCMD() {
        return null;
    }

    /**
     * Reads each public field reported by getFields for the runtime class as a single byte and
     * adds its signed value. It logs each name and value, then packs the sum with intTo2Bytes.
     * Unlike FwBean.createTail, nothing is masked to 0 to 255, and header fields get no separate
     * treatment.
     */
    protected byte[] createTail() throws IllegalAccessException {
        Class<? extends FwBeanBackup> thisCls = this.getClass();
        Field[] fields = thisCls.getFields();
        String fieldStr = "";
        int sum = 0;
        for (Field f : fields) {
            String name = f.getName();
            fieldStr += f.getName();
            f.setAccessible(true);

            byte aByte = f.getByte(this);
            sum += aByte;

            Log.i(TAG, "createTail: " + String.format("name:%s,value:%s"
                    , name
                    , aByte));
        }
        Log.i(TAG, "createTail: " + String.format("cls:%s,fields:%s", this.getClass().getSimpleName(), fieldStr));

        return HexUtil.intTo2Bytes(sum);
    }


    public class RequestFrame extends FwBeanBackup {
        private byte[] date;
        private byte[] time;
        private byte[] sum;
        private byte[] size;
        private byte[] magic;

        public RequestFrame() {
            // len is set to the constant one-byte value 8, not computed from the frame contents.
            len = new byte[]{8};
            devId = Dev_ID_Sender;
            cmdId = CMD_ID_CAST_FW_UPD;
        }
    }

    public class StartFrame extends FwBeanBackup.Sender {
        private final byte[] cmd = CMD_START;
        private byte[] date;
        private byte[] time;
        private byte[] sum;
        private byte[] size;
        private byte[] magic = new byte[]{-91, 0};

        public StartFrame() {
            super();
            len = new byte[]{8};
        }
    }

    public class EndFrame extends FwBeanBackup.Sender {
        private final byte[] cmd = CMD_END;
        private byte[] fwSize;

        public EndFrame() {
            super();
            len = new byte[]{8};
        }
    }

    public class DataFrame extends FwBeanBackup.Sender {
        private final byte[] cmd = CMD_DATA;
        private byte[] dataSeq;
        private byte[] data;

        public DataFrame() {
            super();
            len = new byte[]{8};
            // data always has MAX_FW_DATA (8192) bytes, while dataSeq stays null.
            data = new byte[MAX_FW_DATA];
        }
    }


    public class AckFrame extends FwBeanBackup.Answerer {
        /**
         * cmd
         * result
         * dataSeq
         */
        private byte[] cmd;
        private byte[] result;
        private byte[] dataSeq;

        public AckFrame() {
            super();
            len = new byte[]{8};
            // Answerer sets no devId, so AckFrame assigns the answerer id {-2} itself.
            devId = new byte[]{-2};
        }
    }


    /**
     * Gives StartFrame, EndFrame and DataFrame the request cmdId and the sender device id.
     */
    class Sender extends FwBeanBackup {
        public Sender() {
            cmdId = CMD_ID_REQ_FW_UPD;
            devId = Dev_ID_Sender;
        }
    }

    class Answerer extends FwBeanBackup {
        public Answerer() {
            cmdId = CMD_ID_RES_FW_UPD;
        }
    }


}
