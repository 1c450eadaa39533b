/*
 * Drives a UHF RFID reader module over a serial device. It power-cycles the module through a sysfs
 * file and opens the port with SerialNative. A background thread then copies incoming bytes into
 * one of two places: the static READ_RESULT_BUFFER for command replies, or a ring buffer that
 * feeds TagsPool while an inventory runs. Every command goes through the inner Common, Normal and
 * Setting helpers. These serialise a message bean to hex and write it with zw_COM_write, which
 * first clears the reply buffer. They then block until the reply is long enough, check the header,
 * flow id and status code, and decode a payload bean from the same bytes. The public reader
 * operations are built from these round trips, and they only work after connect has set
 * isConnected. Q, session and target are always written together in one inventory config frame,
 * and any field the caller leaves out is filled from the stored settings.
 */
package com.elmeno.uhf.lib.adapters.newland;

import static com.elmeno.uhf.lib.UHFReader.READER_STATE.CMD_NO_TAG_ERR;
import static com.elmeno.uhf.lib.UHFReader.READER_STATE.INVALID_READER_HANDLE;
import static com.elmeno.uhf.lib.UHFReader.READER_STATE.IO_ERR;
import static com.elmeno.uhf.lib.UHFReader.READER_STATE.OK_ERR;
import static com.elmeno.uhf.lib.adapters.newland.NLSerialPortUHFAdapter.SettingConstant.NULL_INT;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.elmeno.uhf.lib.SerialNative;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFModuleInfo;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFBaseAdapter;
import com.elmeno.uhf.lib.adapters.newland.urm300.FwBean;
import com.elmeno.uhf.lib.adapters.newland.urf520.RingBuffer;
import com.elmeno.uhf.lib.serialport.TagsPool;
import com.elmeno.uhf.lib.serialport.bean.Caps;
import com.elmeno.uhf.lib.serialport.bean.ChannelListItem;
import com.elmeno.uhf.lib.serialport.bean.NLSCfgCustom;
import com.elmeno.uhf.lib.serialport.bean.VersionInfo;
import com.elmeno.uhf.lib.serialport.bean.VersionNumber;
import com.elmeno.uhf.lib.serialport.bean.message.BaseMessage;
import com.elmeno.uhf.lib.serialport.bean.message.BootloaderMessage;
import com.elmeno.uhf.lib.serialport.bean.message.InventoryStartMessage;
import com.elmeno.uhf.lib.serialport.bean.message.InventoryStopMessage;
import com.elmeno.uhf.lib.serialport.bean.message.Message;
import com.elmeno.uhf.lib.serialport.bean.message.VersionInfoMessage;
import com.elmeno.uhf.lib.serialport.bean.message.VersionNumberMessage;
import com.elmeno.uhf.lib.serialport.bean.message.gen2.Gen2SelectMessage;
import com.elmeno.uhf.lib.serialport.bean.message.gen2.setting.Gen2ProtocolCfgSettingMessage;
import com.elmeno.uhf.lib.serialport.bean.message.gen2.tag.Gen2TagBlockWriteMessage;
import com.elmeno.uhf.lib.serialport.bean.message.gen2.tag.Gen2TagKillMessage;
import com.elmeno.uhf.lib.serialport.bean.message.gen2.tag.Gen2TagLockMessage;
import com.elmeno.uhf.lib.serialport.bean.message.gen2.tag.Gen2TagReadMessage;
import com.elmeno.uhf.lib.serialport.bean.message.settings.BaseSetting;
import com.elmeno.uhf.lib.serialport.bean.message.settings.ChannelListSettingMessage;
import com.elmeno.uhf.lib.serialport.bean.message.settings.InvGen2CfgSettingMessage;
import com.elmeno.uhf.lib.serialport.bean.message.settings.NLSCustomGetSettingMessage;
import com.elmeno.uhf.lib.serialport.bean.message.settings.NLSCustomSetSettingMessage;
import com.elmeno.uhf.lib.serialport.bean.message.settings.TxRxCfgSettingMessage;
import com.elmeno.uhf.lib.serialport.bean.payload.AbsPayload;
import com.elmeno.uhf.lib.serialport.bean.payload.ChannelListPayload;
import com.elmeno.uhf.lib.serialport.bean.payload.InvGen2CfgPayload;
import com.elmeno.uhf.lib.serialport.bean.payload.InventoryStartPayload;
import com.elmeno.uhf.lib.serialport.bean.payload.InventoryStopPayload;
import com.elmeno.uhf.lib.serialport.bean.payload.NLSCustomGetPayload;
import com.elmeno.uhf.lib.serialport.bean.payload.NLSCustomSetPayload;
import com.elmeno.uhf.lib.serialport.bean.payload.TxRxCfgPayload;
import com.elmeno.uhf.lib.serialport.bean.payload.VersionInfoSHPayload;
import com.elmeno.uhf.lib.serialport.bean.payload.VersionNumberSHPayload;
import com.elmeno.uhf.lib.serialport.bean.payload.gen2.Gen2ProtocolCfgPayload;
import com.elmeno.uhf.lib.serialport.bean.payload.gen2.Gen2SelectPayload;
import com.elmeno.uhf.lib.serialport.bean.payload.gen2.tag.Gen2TagBlockWritePayload;
import com.elmeno.uhf.lib.serialport.bean.payload.gen2.tag.Gen2TagKillPayload;
import com.elmeno.uhf.lib.serialport.bean.payload.gen2.tag.Gen2TagLockPayload;
import com.elmeno.uhf.lib.serialport.bean.payload.gen2.tag.Gen2TagReadPayload;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;
import com.elmeno.uhf.lib.services.IOnUHFDeviceStateChangeListener;
import com.elmeno.uhf.lib.services.UHFSettingService;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter that turns the reader interface calls into request and reply frames on one serial port.
 * The reply state (READ_RESULT_BUFFER, LEN_ACCUMULATION, fd) is static, so every instance reads
 * and writes the same buffer and descriptor.
 */
public class NLSerialPortUHFAdapter extends UHFBaseAdapter {

    private static final String TAG = NLSerialPortUHFAdapter.class.getSimpleName();

    private final UHFSettingService mSettingsService;
    /**
     * Shared by the caller, the reader thread and the poller threads. Clearing it ends the read
     * loop in readSerialPortData and makes every cooperateWait poller stop at its next 10 ms
     * check.
     */
    boolean isConnected = false;

    /**
     * Native descriptor number, where -1 means no open port. It is static so the static
     * zw_COM_write can reach it, and atomic because the reader thread and callers read it from
     * different threads.
     */
    private static AtomicInteger fd = new AtomicInteger(-1);
    private final String SERIAL_PATH = "/dev/ttyS0";
    private final int BAU_RATE = 115200;
    static int READ_RESULT_BUFFER_LEN = 1024 * 4;
    /**
     * Reply buffer of 4096 bytes. The reader thread appends at offset LEN_ACCUMULATION, and
     * resetReadResult fills it with 0xff and sets the count back to zero before every write.
     * Message objects parse their frames straight from this array.
     */
    static byte[] READ_RESULT_BUFFER = new byte[READ_RESULT_BUFFER_LEN];
    /**
     * Upper bound, in milliseconds, on how long Common.cooperateWait blocks for one reply.
     */
    private final int TIME_OUT_MS = 3000;
    /**
     * Same capacity as the reply buffer. While isInving is true, the reader thread puts every
     * received byte here and TagsPool consumes them from the other end.
     */
    RingBuffer<Byte> ringBuffer = new RingBuffer<>(READ_RESULT_BUFFER_LEN);
    /**
     * Number of bytes appended to READ_RESULT_BUFFER since the last reset. The completion checks
     * compare it with an expected frame length, for example content length plus 10.
     */
    static int LEN_ACCUMULATION = 0;
    private BroadcastReceiver mBatteryStateReceiver;
    private Context mCtx;
    /**
     * Decides where received bytes go: true sends them to ringBuffer, false to READ_RESULT_BUFFER.
     * It also makes Common.cooperateWait return early, because the reply then never reaches the
     * reply buffer.
     */
    private boolean isInving = false;
    TagsPool mTagsPool;
    public static final String ACTION_UHF_RESULT_SEND = "elmeno.intent.action.uhf.ACTION_RESULT";
    private static boolean readRstResting = false;
    private static final int WAIT = 600;

    /**
     * Channel table for region code 1. getCurrRegion compares module channels against it, and
     * getRegionFreqs returns it as the hop table.
     */
    int[] northAmerica = {915750, 915250, 903250, 926750, 926250, 904250, 927250, 920250, 919250, 909250, 918750,
            917750, 905250, 904750, 925250, 921750, 914750, 906750, 913750, 922250, 911250, 911750, 903750, 908750,
            905750, 912250, 906250, 917250, 914250, 907250, 918250, 916250, 910250, 910750, 907750, 924750, 909750,
            919750, 916750, 913250, 923750, 908250, 925750, 912750, 924250, 921250, 920750, 922750, 902750, 923250};
    /**
     * Channel table for region code 8, used the same way as the other tables.
     */
    int[] europe3 = {865700, 866300, 866900, 867500};
    /**
     * Channel table for region code 6. It is also the fallback in getRegionFreqs and getCurrRegion
     * when nothing matches.
     */
    int[] china1 = {920625, 920875, 921125, 921375, 921625, 921875, 922125, 922375, 922625, 922875, 923125, 923375,
            923625, 923875, 924125};
    /**
     * Channel table for region code 10.
     */
    int[] china2 = {841375, 842625, 840875, 843625, 841125, 840625, 843125, 841625, 842125, 843875, 841875, 842875,
            844125, 843375, 844375, 842375};
    /**
     * Channel table for region code 255. getCurrRegion tests it last, so a channel that is also in
     * a more specific table never reaches this check.
     */
    int[] all = {840000, 850000, 860000, 870000, 880000, 890000, 900000, 910000, 920000, 930000, 940000, 950000, 960000};


    /**
     * Constants for building the inventory config frame.
     */
    public static class SettingConstant {
        /**
         * Sentinel for "no value given" in setQSessionTarget and its helpers (getQAuto, getQ,
         * getS, getT, getTToggle). It makes them read the stored setting instead. It can't be
         * confused with -1, which means automatic Q.
         */
        static final int NULL_INT = -128;

        /**
         * Hex fragments that setQSessionTarget appends to the anti-collision field in this order:
         * MAX, OPTION, Q_VALUE_C1, Q_VALUE_C2. They come after the auto flag, the Q byte and a 00
         * byte. Each C string is 16 bytes long.
         */
        static class QValue {
            private static final String Q_VALUE_C1 = "05050505050505050505050505050505";
            private static final String Q_VALUE_C2 = "23232323232323232323232323232323";
            private static final String T_TARGET = "01";
            private static final String T_D_MODE = "01";
            private static final String MIN = "00";
            private static final String MAX = "0F";
            private static final String OPTION = "00";
        }
    }

    private final String mUHFDeviceModel = "ST";
    private UHFModuleInfo mModuleInfo;
    private long mStartReadTime = 0L;
    /**
     * Writing "1" or "0" to this sysfs node turns the module on or off. Both power helpers
     * overwrite it with a single character.
     */
    private final String POWER_PATH = "/sys/bus/platform/devices/newland-platform/uhf_power";
    private final String POWER_ON = "1";
    private final String POWER_OFF = "0";

    /**
     * Does no I/O; connect must be called before any command. The TagsPool gets the same
     * ringBuffer the reader thread fills during inventory, plus the result sender that tag reports
     * go to.
     */
    public NLSerialPortUHFAdapter(Context ctx, UHFSettingService settingService, ResultSender resultSender) {
        mResultSender = resultSender;
        mTagsPool = new TagsPool(ringBuffer, mResultSender, this);
        mSettingsService = settingService;
        mCtx = ctx;
    }

    @Override
    public UHFReader.READER_STATE connect(String devPathOrMac) {
        Log.i(TAG, "connect: " + devPathOrMac);

        try {
            // The module is switched off for 2 s and back on before the port is opened. If the
            // sleep is interrupted, the exception is only logged and powerOn is skipped, because
            // it sits after the sleep in the same try block.
            powerOff();
            Thread.sleep(2000);
            powerOn();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "connect: before openPort");
        // openPort starts the reader thread and sets isConnected when it gets a valid descriptor.
        boolean b = openPort(devPathOrMac, BAU_RATE);
        Log.i(TAG, "connect: rst " + b);
        if (b) {
            // A one-element array lets the worker thread hand back getVersion's result. It stays
            // "failed" if the worker hasn't stored anything by the time the caller reads it after
            // selfWakeUpWait.
            final String[] rst = {"failed"};
            // The version query runs on its own thread and signals through selfWakeUpNotify once
            // getVersion returns. The calling thread meanwhile sits in selfWakeUpWait with a 5000
            // ms argument.
            new Thread(new Runnable() {
                public void run() {
                    rst[0] = getVersion();
                    selfWakeUpNotify();
                }
            }).start();

            selfWakeUpWait(5000);

            Log.i(TAG, "getVersion: " + rst[0]);
            // Only the exact string "success" counts. Anything else closes the port, which also
            // stops inventory and ends the reader loop, and reports IO_ERR.
            if (!"success".equals(rst[0])) {
                closePort();
                isConnected = false;
                return UHFReader.READER_STATE.IO_ERR;
            } else {
                isConnected = true;
                //init settings.
                mSettingsService.effectParams(this);
                return UHFReader.READER_STATE.OK_ERR;
            }
        } else {
            return UHFReader.READER_STATE.IO_ERR;
        }
    }

    /**
     * Reads the custom config block and decodes its temperature field two ways, little-endian and
     * big-endian. The results are only logged; nothing is returned or stored.
     */
    private void getModuleTemperature() {
        Setting<NLSCustomGetSettingMessage, NLSCustomGetPayload> set = new Setting<>();
        try {
            byte[] rst = set.get(new NLSCustomGetSettingMessage());
            if (set.verifyStatusCode(rst)) {
                NLSCustomGetPayload pld = set.getPayload(new NLSCustomGetPayload());
                String temperature = pld.getTemperature();
                // The same four bytes are decoded with both byte orders. For example, hex
                // "1E000000" gives 30 little-endian and 503316480 big-endian.
                int tmp = HexUtil.littleEndian4BytesToInt(HexUtil.hex2bytes(temperature));
                int i = HexUtil.bytes2int(HexUtil.hex2bytes(temperature));
                Log.i(TAG, "test: " + temperature);
                Log.i(TAG, "test: " + tmp);
                Log.i(TAG, "test i: " + i);

            }
        } catch (RemoteException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public UHFReader.READER_STATE disconnect() {
        Log.i(TAG, "disconnect: ");
        // closePort stops inventory and closes the descriptor.
        boolean rst = closePort();
        if (rst) {
            // Power is cut only after a successful close. The power-off result is only logged, so
            // OK_ERR comes back even if the sysfs write fails.
            boolean b = powerOff();
            Log.i(TAG, "disconnect: poweroff " + b);
            return OK_ERR;
        } else
            return UHFReader.READER_STATE.IO_ERR;
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    @Override
    public void ready() {

    }

    /**
     * Reads words from one memory bank with a single Gen2 read frame. It returns null when not
     * connected, on a bad status or on an exception, so callers can't tell these cases apart.
     */
    @Override
    public byte[] GetTagData(int bank, int address, int blkcnt, String hexAccesspasswd) {
        Log.i(TAG, "GetTagData: " + String.format("b:%s,a:%s,b:%s,h:%s", bank + "", address + "", blkcnt + "", hexAccesspasswd));
        if (!isConnected) {
            Log.w(TAG, "GetTagData failed, reader is not connect.");
            return null;
        }
        // The address is sent as 4 bytes little-endian: address 2 becomes "02000000". The bank
        // number goes as one byte, with no mapping, unlike writeTagData.
        byte[] add4B = HexUtil.intTo4BytesLittleEndian(address);
        byte bankB = HexUtil.intToByte(bank);
        // The count field carries blkcnt * 2. For example, blkcnt 4 is sent as "08".
        byte blkCntB = HexUtil.intToByte(blkcnt * 2);
        Normal<Gen2TagReadMessage, Gen2TagReadPayload> normal = new Normal<>();
        byte[] bytes = new byte[]{};
        try {
            // A null or empty password is replaced by "00000000". The last two fields are one zero
            // byte and 64 zero bytes.
            bytes = normal.sendMsg(new Gen2TagReadMessage(
                    HexUtil.bytes2HexString(add4B),
                    HexUtil.byte2HexString(bankB),
                    HexUtil.byte2HexString(blkCntB),
                    !TextUtils.isEmpty(hexAccesspasswd) ? hexAccesspasswd : "00000000",
                    HexUtil.bytes2HexString(new byte[1]),
                    HexUtil.bytes2HexString(new byte[64])));
            if (normal.verifyStatusCode(bytes)) {
                Gen2TagReadPayload payload = normal.getPayload(new Gen2TagReadPayload());
                String rst = payload.getData();
                Log.i(TAG, "GetTagData: " + String.format("rstS:%s", rst));
                // The payload's data hex is decoded straight to bytes and returned.
                return HexUtil.hex2bytes(rst);
            }
        } catch (RemoteException | InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * antId is ignored. This and every other by-antenna variant here forwards to the
     * single-antenna method.
     */
    @Override
    public byte[] GetTagDataByAnt(int antId, int bank, int address, int blkcnt, String hexAccesspasswd) {
        return GetTagData(bank, address, blkcnt, hexAccesspasswd);
    }

    @Override
    public UHFReader.READER_STATE writeTagData(int bank, int address, byte[] data, String hexAccesspasswd) {
        Log.i(TAG, "writeTagData: " + String.format("b:%s,a:%s,d:%s,h:%s", bank + "", address + "", HexUtil.bytes2HexString(data), hexAccesspasswd));
        if (!isConnected) {
            Log.w(TAG, "writeTagData failed, reader is not connect.");
            return INVALID_READER_HANDLE;
        }
        byte[] sendRst;
        Normal<Gen2TagBlockWriteMessage, Gen2TagBlockWritePayload> normal = new Normal<>();
        try {
            // The fields in order are the address (4 bytes little-endian), the password
            // (defaulting to "00000000"), the mapped bank, the data length in bytes (00 when data
            // is null), the data hex and a trailing zero byte.
            sendRst = normal.sendMsg(new Gen2TagBlockWriteMessage(
                    HexUtil.bytes2HexString(HexUtil.intTo4BytesLittleEndian(address)),
                    TextUtils.isEmpty(hexAccesspasswd) ? "00000000" : hexAccesspasswd,
                    HexUtil.byte2HexString(HexUtil.intToByte(Mapper.TagMapper.Bank.mapSilion2Serial(bank))),
                    HexUtil.byte2HexString(HexUtil.intToByte(data == null ? 0 : data.length)),
                    HexUtil.bytes2HexString(data),
                    HexUtil.byte2HexString((byte) 00)));
            if (normal.verifyStatusCode(sendRst)) {
                Gen2TagBlockWritePayload payload = normal.getPayload(new Gen2TagBlockWritePayload());
                String tagReply = payload.getTagReply();
                Log.i(TAG, "writeTagData: " + String.format("tagReply:%s", tagReply));
                return OK_ERR;
            }
        } catch (RemoteException | InterruptedException e) {
            e.printStackTrace();
        }
        // A bad status and an exception both map to CMD_NO_TAG_ERR, not to IO_ERR.
        return CMD_NO_TAG_ERR;
    }

    @Override
    public UHFReader.READER_STATE writeTagDataByAnt(int antId, int bank, int address, byte[] data, String hexAccesspasswd) {
        return writeTagData(bank, address, data, hexAccesspasswd);
    }

    @Override
    public UHFReader.READER_STATE writeTagEpcEx(byte[] epcData, String hexAccesspasswd) {
        // Writes the EPC through writeTagData at bank 1, word address 2 in the caller's numbering;
        // writeTagData maps the bank before sending. In Gen2, EPC memory starts at word 2, after
        // CRC and PC.
        return writeTagData(1, 2, epcData, hexAccesspasswd);
    }

    @Override
    public UHFReader.READER_STATE writeTagEpcExByAnt(int antId, byte[] epcData, String hexAccesspasswd) {
        return writeTagEpcEx(epcData, hexAccesspasswd);
    }

    @Override
    public UHFReader.READER_STATE LockTag(int lockObjects, int lockTypes, String hexAccesspasswd) {
        Log.i(TAG, "LockTag: " + String.format("lockObjects:%s,lockTypes:%s,hexAccesspasswd:%s", lockObjects + "", lockTypes + "", hexAccesspasswd));
        if (!isConnected) {
            Log.w(TAG, "LockTag failed, reader is not connect.");
            return INVALID_READER_HANDLE;
        }
        if (hexAccesspasswd == null)
            return INVALID_READER_HANDLE;
        // The lock object and lock type are first translated to module codes. The mapper then
        // combines the two into the mask bytes sent as hex.
        byte bankMem = Mapper.TagMapper.Lock.mapLockObj2St(lockObjects);
        byte ltUrm = Mapper.TagMapper.Lock.mapLockType2St(lockTypes);
        byte[] mask = Mapper.TagMapper.Lock.mapMemoryMode2StMask(bankMem, ltUrm);
        String maskStr = HexUtil.bytes2HexString(mask);
        Log.i(TAG, "LockTag: " + String.format("loUrm:%s,lt:%s,mStr:%s", bankMem, ltUrm, maskStr));
        Normal<Gen2TagLockMessage, Gen2TagLockPayload> normal = new Normal<>();
        // Clears the IPC caller's identity so the serial I/O runs as this process. The finally
        // block always restores it.
        long id = Binder.clearCallingIdentity();
        try {
            byte[] sendRst = normal.sendMsg(new Gen2TagLockMessage(maskStr, hexAccesspasswd, "00"));
            if (normal.verifyStatusCode(sendRst)) {
                Gen2TagLockPayload payload = normal.getPayload(new Gen2TagLockPayload());
                String tagReply = payload.getTagReply();
                Log.i(TAG, "lock tagReply : " + String.format("tagReply:%s", tagReply));
                return OK_ERR;
            }
        } catch (RemoteException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            Binder.restoreCallingIdentity(id);
        }
        // Reached on a bad status or after an exception.
        return IO_ERR;
    }

    @Override
    public UHFReader.READER_STATE LockTagByAnt(int antId, int lockObjects, int lockTypes, String hexAccesspasswd) {
        return LockTag(lockObjects, lockTypes, hexAccesspasswd);
    }

    @Override
    public UHFReader.READER_STATE destroyTag(String hexAccesspasswd) {
        if (!isConnected) {
            Log.w(TAG, "destroyTag failed, reader is not connect.");
            return INVALID_READER_HANDLE;

        }
        Normal<Gen2TagKillMessage, Gen2TagKillPayload> normal = new Normal<>();
        long id = Binder.clearCallingIdentity();
        try {
            byte[] statusCode = normal.sendMsg(new Gen2TagKillMessage("00000000", hexAccesspasswd, "00", "00"));
            if (normal.verifyStatusCode(statusCode)) {
                Gen2TagKillPayload payload = normal.getPayload(new Gen2TagKillPayload());
                String tagReply = payload.getTagReply();
                Log.i(TAG, "destroyTag: " + String.format("tagReply:%s", tagReply));
                return OK_ERR;
            }
            return IO_ERR;
        } catch (RemoteException | InterruptedException e) {
            e.printStackTrace();
            // Every failure path, whether a bad status or an exception, returns IO_ERR, and the
            // finally block still restores the caller identity.
            return IO_ERR;
        } finally {
            Binder.restoreCallingIdentity(id);
        }
    }

    @Override
    public UHFReader.READER_STATE destroyTagByAnt(int antId, String hexAccesspasswd) {
        return destroyTag(hexAccesspasswd);
    }

    @Override
    public Map<String, Object> getAllParams() {
        Log.i(TAG, "getAllParams: ");
        try {
            return mSettingsService.getAllSettings();
        } catch (Exception e) {
            Log.w(TAG, "Get all params  failed.", e);
        }
        return null;
    }

    @Override
    public boolean isInInventory() {
        Log.i(TAG, "isInInventory: " + isInving);
        return isInving;
    }

    @Override
    public UHFReader.READER_STATE startTagInventory() {
        // startInventory reports success without checking the module's reply status.
        return startInventory() ? OK_ERR : IO_ERR;
    }

    @Override
    public UHFReader.READER_STATE stopTagInventory() {
        Log.i(TAG, "stopTagInventory: --------");
        return stopInventory() ? OK_ERR : IO_ERR;
    }

    @Override
    public boolean isDeviceAvailable() {
        return isConnected;
    }

    @Override
    public UHFModuleInfo loadModuleInfo() {
        return new UHFModuleInfo();
    }

    @Override
    public UHFModuleInfo getUHFModuleInfo() {
        if (mModuleInfo == null)
            mModuleInfo = loadModuleInfo();
        return mModuleInfo;
    }

    /**
     * Queries the version info frame and returns the software info decoded from hex to text. It
     * returns "" on a bad status, an exception, or when either the software or hardware part is
     * missing. The hardware text is only logged.
     */
    @Override
    public String getUHFDeviceModel() {
        String s = "";
        Normal<VersionInfoMessage, VersionInfoSHPayload> normal = new Normal<>();
        try {
            byte[] rst = normal.sendMsg(new VersionInfoMessage());
            if (normal.verifyStatusCode(rst)) {
                VersionInfoSHPayload pl = normal.getPayload(new VersionInfoSHPayload());
                VersionInfo soft = pl.getSoft();
                VersionInfo hard = pl.getHard();
                Log.i(TAG, "getVersion: " + String.format("h:%s,s:%s", hard, soft));
                if (soft == null || hard == null) return s;
                s = new String(HexUtil.hex2bytes(soft.getValidContent())) + "";
                String h = new String(HexUtil.hex2bytes(hard.getValidContent())) + "";
                Log.i(TAG, "getVersion: " + String.format("h:%s,s:%s", h, s));
            }
        } catch (RemoteException | InterruptedException e) {
            e.printStackTrace();
        }
        return s;
    }

    @Override
    public String getParam(String paramKey, String paramName, String sDefValue) {
        Log.i(TAG, "Param get : " + String.format("pKey:%s,pName:%s,value:%s", paramKey, paramName, sDefValue));
        if ("URM_ProtocolCfg_Gen2".equals(paramKey)) {
            return getGen2ProtocolCfg(getEncodingPayload());
        } else if ("RF_MAXPOWER".equals(paramKey)) {
            // RF_MAXPOWER is fixed at {3000, 3000} and is not read from the module.
            int[] a = new int[]{3000, 3000};
            String result = UHFConstants.converToString(a);
            Log.i(TAG, "getParam: RF_MAXPOWER:" + result);
            return result == null ? sDefValue : result;
        } else if (paramKey.equals("RF_ANTPOWER")) {
            return getAntPower();
        } else if (paramKey.equals("POTL_GEN2_SESSION")) {
            return getSession();
        } else if (paramKey.equals("POTL_GEN2_Q")) {
            return getQValue();
        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            return getEncoding(getEncodingPayload());
        } else if (paramKey.equals("POTL_GEN2_TARGET")) {
            return getTarget();
        } else if ("FREQUENCY_HOPTABLE".equals(paramKey)) {
            // Uses the cached mCurrRegion. It is set by a FREQUENCY_REGION get or set; before
            // either has run it is -1, which gives the default table.
            Log.i(TAG, "getParam: FREQUENCY_HOPTABLE " + mCurrRegion);
            return getRegionFreqs(mCurrRegion);
        } else if (paramKey.equals("FREQUENCY_REGION")) {
            // Reads the module's channel list, classifies it into a region code and caches that
            // code. A later FREQUENCY_HOPTABLE get then returns the matching table.
            String moduleFreqTable = getModuleFreqTable();
            Log.i(TAG, "getParam: " + String.format("FREQUENCY_REGION,t:%s", moduleFreqTable));
            String currRegion = getCurrRegion(moduleFreqTable);
            mCurrRegion = Integer.parseInt(currRegion);
            return currRegion;
        } else if ("MODULE_INFO".equals(paramKey)) {
            // Needs four good replies, two from the version number query and two from the version
            // info query. If any part is missing, sDefValue is returned unchanged.
            String moduleInfo = load_Hardware_Module_Info();
            if (moduleInfo != null)
                sDefValue = moduleInfo;
            Log.i(TAG, "getParam: " + String.format("module_info:%s end", sDefValue));
        }

        return sDefValue;
    }

    /**
     * Builds a four-part, multi-line description from two version queries. Index 0 of each array
     * is the software half and index 1 the hardware half. The info strings are hex-decoded to
     * text.
     */
    private String load_Hardware_Module_Info() {
        VersionNumber[] version = getVersionNum();
        VersionInfo[] versionInfo = getVersionInfo();
        if (version[0] == null || version[1] == null || versionInfo[0] == null || versionInfo[1] == null)
            return null;
        String softNum = String.format("major:%s, minor:%s, micro:%s, nano:%s,", version[0].getMajor(), version[0].getMinor(), version[0].getMicro(), version[0].getNano());
        String hardNum = String.format("major:%s, minor:%s, micro:%s, nano:%s,", version[1].getMajor(), version[1].getMinor(), version[1].getMicro(), version[1].getNano());
        String softInfo = String.format("info:%s", new String(HexUtil.hex2bytes(versionInfo[0].getValidContent())) + "");
        String hardInfo = String.format("info:%s", new String(HexUtil.hex2bytes(versionInfo[1].getValidContent())) + "");
        String result = "softNum: " + System.lineSeparator() + softNum + System.lineSeparator() +
                "hardNum: " + System.lineSeparator() + hardNum + System.lineSeparator() +
                "softInfo: " + System.lineSeparator() + softInfo + System.lineSeparator() +
                "hardInfo: " + System.lineSeparator() + hardInfo;
        return result;
    }

    /**
     * Returns {soft, hard} from the version number query. Both entries stay null on a bad status
     * or an exception.
     */
    private VersionNumber[] getVersionNum() {
        VersionNumber[] versionNumbers = new VersionNumber[2];
        Normal<VersionNumberMessage, VersionNumberSHPayload> normal = new Normal<>();
        try {
            byte[] rst = normal.sendMsg(new VersionNumberMessage());
            if (normal.verifyStatusCode(rst)) {
                VersionNumberSHPayload pl = normal.getPayload(new VersionNumberSHPayload());
                VersionNumber hard = pl.getHard();
                VersionNumber soft = pl.getSoft();
                Log.i(TAG, "getVersion: " + String.format("h:%s,s:%s", hard, soft));
                versionNumbers[0] = soft;
                versionNumbers[1] = hard;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "getVersion: error");
        return versionNumbers;
    }

    /**
     * Returns {soft, hard} from the version info query, in the same order as getVersionNum. Both
     * entries stay null on failure or when either half is missing.
     */
    private VersionInfo[] getVersionInfo() {
        String s = "";
        VersionInfo[] versionInfos = new VersionInfo[2];
        Normal<VersionInfoMessage, VersionInfoSHPayload> normal = new Normal<>();
        try {
            byte[] rst = normal.sendMsg(new VersionInfoMessage());
            if (normal.verifyStatusCode(rst)) {
                VersionInfoSHPayload pl = normal.getPayload(new VersionInfoSHPayload());
                VersionInfo soft = pl.getSoft();
                VersionInfo hard = pl.getHard();
                Log.i(TAG, "getVersion: " + String.format("h:%s,s:%s", hard, soft));
                if (soft == null || hard == null) return versionInfos;
                s = new String(HexUtil.hex2bytes(soft.getValidContent())) + "";
                String h = new String(HexUtil.hex2bytes(hard.getValidContent())) + "";
                Log.i(TAG, "getVersion: " + String.format("h:%s,s:%s", h, s));
                versionInfos[0] = soft;
                versionInfos[1] = hard;
            }
        } catch (RemoteException | InterruptedException e) {
            e.printStackTrace();
        }
        return versionInfos;
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public UHFReader.READER_STATE setParam(String paramKey, String paramName, String sValue) {
        Log.i(TAG, "setParam: " + String.format("pKey:%s,pN:%s,sV:%s", paramKey, paramName, sValue));
        Log.i(TAG, "Param set: " + String.format("pKey:%s,pName:%s,value:%s", paramKey, paramName, sValue));
        if (paramKey.equals("TAG_FILTER")) {
            // PARAM_CLEAR sends a select frame with a single "00" field. Its status decides
            // between OK_ERR and IO_ERR.
            if ("PARAM_CLEAR".equals(paramName)) {
                Normal<Gen2SelectMessage, Gen2SelectPayload> normal = new Normal<>();
                try {
                    byte[] rst = normal.sendMsg(new Gen2SelectMessage("00"));
                    if (normal.verifyStatusCode(rst)) {
                        return OK_ERR;
                    } else {
                        return IO_ERR;
                    }
                } catch (RemoteException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return selectTag(sValue);
        } else if (paramKey.equals("RF_ANTPOWER")) {
            return setAntPower(sValue);
        } else if (paramKey.equals("POTL_GEN2_SESSION")) {
            // Values arrive as comma-separated integers and only the first is used. For example,
            // "1,0" sets session 1. A null or empty result gives IO_ERR.
            int[] vA = UHFConstants.convertToIntArray(sValue, ",");
            Log.i(TAG, "setParam: " + String.format("vA:%s", vA == null ? "null" : vA.length));
            if (vA != null && vA.length > 0) {
                int session = vA[0];
                return setSession(session);
            } else {
                return IO_ERR;
            }
        } else if (paramKey.equals("POTL_GEN2_Q")) {
            int[] vA = UHFConstants.convertToIntArray(sValue, ",");
            if (vA != null && vA.length > 0) {
                int anInt = vA[0];
                return setQValue(anInt);
            } else {
                return UHFReader.READER_STATE.IO_ERR;
            }
        } else if (paramKey.equals("POTL_GEN2_TAGENCODING")) {
            int[] vA = UHFConstants.convertToIntArray(sValue, ",");
            if (vA != null && vA.length > 0) {
                int anInt = vA[0];
                return setEncoding(anInt);
            } else {
                return IO_ERR;
            }

        } else if (paramKey.equals("POTL_GEN2_TARGET")) {
            int[] vA = UHFConstants.convertToIntArray(sValue, ",");
            if (vA != null && vA.length > 0) {
                int anInt = vA[0];
                return setTarget(anInt);
            } else {
                return IO_ERR;
            }
        } else if (paramKey.equals("INV_POLICY")) {
            // Only a non-empty, all-digit value is accepted; anything else gives CMD_FAILED_ERR.
            // The number is then translated by the settings mapper in setInvMode.
            if (TextUtils.isEmpty(sValue) || !TextUtils.isDigitsOnly(sValue))
                return UHFReader.READER_STATE.CMD_FAILED_ERR;
            return setInvMode(Integer.parseInt(sValue));
        } else if (paramKey.equals("FREQUENCY_REGION")) {
            // Only the region code is recorded and no frame is sent. The hop table stays as it is
            // until FREQUENCY_HOPTABLE is written.
            mCurrRegion = Integer.parseInt(sValue);
            Log.i(TAG, "setParam: FREQUENCY_REGION" + mCurrRegion);
            return OK_ERR;
        } else if (paramKey.equals("FREQUENCY_HOPTABLE")) {
            // Every frequency becomes one channel item. The frequency is sent as 4 bytes
            // little-endian, so 920625 (0x000E0C31) goes as "310C0E00". The two capability triples
            // and the reserved bytes are the same for every channel.
            ArrayList<ChannelListItem> cList = new ArrayList<>(50);
            int[] freqS = UHFConstants.convertToIntArray(sValue, ",");
            Setting<ChannelListSettingMessage, ChannelListPayload> set = new Setting<>();
            for (int i = 0; freqS != null && i < freqS.length; i++) {
                ChannelListItem build = ChannelListItem.ChannelListItemBuilder.aChannelListItem()
                        .withFreq(HexUtil.bytes2HexString(HexUtil.intTo4BytesLittleEndian(freqS[i])))
                        .withCaps1(new Caps(HexUtil.byte2HexString((byte) 0x0d), HexUtil.byte2HexString((byte) 0x18), HexUtil.byte2HexString((byte) 0x0C)))
                        .withCaps2(new Caps(HexUtil.byte2HexString((byte) 9), HexUtil.byte2HexString((byte) 19), HexUtil.byte2HexString((byte) 15)))
                        .withRfu1("00")
                        .withRfu2("00")
                        .build();
                cList.add(build);
            }
            try {
                // The count field holds the number of channels, "00" when the list couldn't be
                // parsed, followed by the item list.
                byte[] rst = set.set(new ChannelListSettingMessage("00", HexUtil.int2ByteStr(freqS == null ? 0 : freqS.length), "00", cList));
                if (set.verifyStatusCode(rst)) {
                    ChannelListPayload pl = set.getPayload(new ChannelListPayload());
                    return OK_ERR;
                }
            } catch (RemoteException | InterruptedException e) {
                e.printStackTrace();
            }
            return IO_ERR;
        } else if ("TAG_EMBEDEDDATA".equals(paramKey)) {
            // A null value turns the embedded-data flag off and any non-null value turns it on. In
            // both cases Q, session and target are rewritten from stored settings. OK_ERR comes
            // back whatever the module replies.
            if (sValue == null)
                setQSessionTarget(NULL_INT, NULL_INT, NULL_INT, false);
            else
                setQSessionTarget(NULL_INT, NULL_INT, NULL_INT, true);
            return OK_ERR;
        } else if ("INV_CLEAR_CACHE".equals(paramKey)) {
            return OK_ERR;
        } else if ("URM_ProtocolCfg_Gen2".equals(paramKey)) {
            //json
            try {
                // optInt gives 0 for a missing key, so a partial JSON object still sends all four
                // fields. Malformed JSON falls through to IO_ERR.
                JSONObject jo = new JSONObject(sValue);
                int tari = jo.optInt("tari");
                int blf = jo.optInt("blf");
                int coding = jo.optInt("coding");
                int trext = jo.optInt("trext");
                return setGen2ProtocolCfg(tari, blf, coding, trext);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (paramKey.equals("FIRMWARE_UPDATE")) {
            // This synchronizes on the same monitor as THREAD_LOCK, since THREAD_LOCK is this. The
            // waits inside doUpdateFirmware release it while blocked, so their poller threads can
            // still notify.
            synchronized (this) {
                String romFilePath = sValue;
                return doUpdateFirmware(romFilePath);
            }
        }

        return IO_ERR;
    }

    /**
     * Each of the four values is sent as one byte of hex, and the status code alone decides the
     * result.
     */
    private UHFReader.READER_STATE setGen2ProtocolCfg(int tari, int blf, int coding, int trext) {
        Setting<Gen2ProtocolCfgSettingMessage, Gen2ProtocolCfgPayload> set = new Setting<>();
        try {
            byte[] rst = set.set(new Gen2ProtocolCfgSettingMessage(HexUtil.int2ByteStr(tari), HexUtil.int2ByteStr(blf), HexUtil.int2ByteStr(coding), HexUtil.int2ByteStr(trext)));
            if (set.verifyStatusCode(rst)) {
                Gen2ProtocolCfgPayload payload = set.getPayload(new Gen2ProtocolCfgPayload());
                return OK_ERR;
            }
        } catch (RemoteException | InterruptedException e) {
            e.printStackTrace();
        }

        return IO_ERR;
    }

    @Override
    public boolean restoreDefaultSettings() {
        return false;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public UHFReader.READER_STATE doUpdateFirmware(String romFilePath) {
        // Runs the firmware transfer in strict order: bootloader command, start frame, data
        // frames, end frame. Each step writes directly with zw_COM_write, which clears the reply
        // buffer, so every wait counts only the bytes that arrived after the latest write.
        Log.i(TAG, "doUpdateFirmware: " + String.format("fwFilePath:%s", romFilePath));
        try {
            //bootloader
            BootloaderMessage bootloaderMessage = new BootloaderMessage();
            // The bootloader command is written raw, without Normal. So there is no header, flow
            // or status check; the reply is given a fixed 1 s and then only logged.
            String s = bootloaderMessage.bean2Msg();
            Log.i(TAG, "doUpdateFirmware: " + String.format("bootloaderCMD : %s", s));
            zw_COM_write(HexUtil.hex2bytes(s));
            Thread.sleep(1000);
            Log.i(TAG, "doUpdateFirmware: " + String.format("bootloader ack :%s", HexUtil.bytes2HexString(READ_RESULT_BUFFER)));
            FwBean.StartFrame startFrame = new FwBean.StartFrame();
            startFrame.setFilePath(romFilePath);
            // The start frame is built from the firmware file path. The wait after it ends only
            // once at least 15 reply bytes have arrived, or on disconnect.
            byte[] start = startFrame.creteCMD();
            for (int i = 0; i < 1; i++) {
                Log.i(TAG, "doUpdateFirmware: " + String.format("startFrame CMD : %s", HexUtil.bytes2HexString(start)));
                zw_COM_write(start);
                cooperateWait(15);
            }
            FwBean.DataFrame dataFrame = new FwBean.DataFrame();
            // Data frames are built until the file is used up. Each frame goes out in 1024-byte
            // pieces, and the next frame waits for 15 reply bytes after the last piece.
            for (int i = 0; dataFrame.isFileLeft(); i++) {
                byte[] data = dataFrame.creteCMD();
                Log.i(TAG, "doUpdateFirmware: " + String.format("i:%d,DataFrame CMD : %s", i, HexUtil.bytes2HexString(data)));
                splitSend(data, 1024);
                cooperateWait(15);
                data = null;
            }

            FwBean.EndFrame endFrame = new FwBean.EndFrame();
            byte[] bytes = endFrame.creteCMD();
            Log.i(TAG, "doUpdateFirmware: " + String.format("EndFrame CMD : %s", HexUtil.bytes2HexString(bytes)));
            zw_COM_write(bytes);
            cooperateWait(15);
            //read result
            byte[] rst = new byte[15];
            System.arraycopy(READ_RESULT_BUFFER, 0, rst, 0, rst.length);
            Log.i(TAG, "doUpdateFirmware: " + HexUtil.bytes2HexString(rst));

            // Byte 10 of the end-frame reply decides the result: the value 1 gives OK_ERR and any
            // other value IO_ERR.
            byte b = READ_RESULT_BUFFER[10];
            if (b == 1)
                return OK_ERR;
            else
                return IO_ERR;
        } catch (RemoteException | InterruptedException | IllegalAccessException | NoSuchFieldException | IOException e) {
            e.printStackTrace();
        }
        // Reached when any step throws, including I/O errors from reading the firmware file.
        return IO_ERR;
    }

    /**
     * Fixed-length completion check: true once 15 or more bytes have accumulated since the last
     * reset.
     */
    private boolean isReceiveFinishedACK() {
        int ackLen = 15;
        if (LEN_ACCUMULATION >= ackLen) return true;
        else return false;
    }

    /**
     * All reply waits synchronize on the adapter itself. That makes them share a monitor with the
     * synchronized firmware branch in setParam.
     */
    private final Object THREAD_LOCK = this;
    private final Object THREAD_LOCK_VER = new Object();

    /**
     * Starts a poller that checks every 10 ms for 15 reply bytes or a disconnect and then
     * notifies. The caller waits on THREAD_LOCK with no timeout and no done flag.
     */
    private void cooperateWaitACK() throws InterruptedException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                do {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (!isReceiveFinishedACK() && isConnected);
                synchronized (THREAD_LOCK) {
                    THREAD_LOCK.notify();
                }
            }
        }).start();
        synchronized (THREAD_LOCK) {
            THREAD_LOCK.wait();
        }
    }

    @Override
    public void destroy() {
        if (isConnected)
            disconnect();
    }

    @Override
    public void setOnUHFDeviceStateChangeListener(IOnUHFDeviceStateChangeListener stateListener) {
        //do nothing.
    }

    private void initParams() {
    }

    class ParamLoader {
        public void loadFromUHFModule() {
        }
    }

    private boolean powerOn() {
        // Writes "1" to the power node. Any exception, such as a missing node or no write
        // permission, gives false.
        try {
            FileWriter fileWriter = new FileWriter(POWER_PATH);
            fileWriter.write(POWER_ON);
            fileWriter.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    private boolean powerOff() {
        // Writes "0" to the power node, with the same false-on-exception rule as powerOn.
        try {
            FileWriter fileWriter = new FileWriter(POWER_PATH);
            fileWriter.write(POWER_OFF);
            fileWriter.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    private boolean openPort(String serialPortFilePath, int bauRate) {
        // Returns true at once if already connected, without reopening.
        Log.i(TAG, "openPort: " + isConnected);
        if (isConnected)
            return true;
        int fdLocal = 0;
        try {
            fdLocal = zw_COM_Open(serialPortFilePath, bauRate);
            Log.i(TAG, "openPort: fd " + String.valueOf(fdLocal));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // fd is stored even when it is -1. The reader thread still starts, but readSerialPortData
        // then returns straight away.
        fd.set(fdLocal);
        startReadingThread();
        if (fdLocal != -1) {
            isConnected = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts the one background thread that runs readSerialPortData on the shared reply buffer
     * until isConnected is cleared.
     */
    private void startReadingThread() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Log.i(TAG, "startReadingThread: " + Thread.currentThread().getId());
                    readSerialPortData(READ_RESULT_BUFFER, TIME_OUT_MS);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private boolean closePort() {
        try {
            // Inventory is stopped first, while the descriptor is still open, so the stop frames
            // can still be written.
            stopInventory();
            // isConnected is cleared before the native close, so the reader loop and any poller
            // see the port as gone. The close result is only logged, and true comes back whenever
            // no exception occurs.
            isConnected = false;
            Thread.sleep(100);
            boolean rst = zw_COM_close();
            Log.i(TAG, "closeBtn: serialClose rst " + rst);
            fd.set(-1);
            return true;
        } catch (RemoteException | InterruptedException e) {
            e.printStackTrace();
        }

        return false;
    }

    private boolean startInventory() {
        // isInving is set before the start frame goes out. Its reply bytes therefore already go to
        // ringBuffer, Common.cooperateWait returns at its first check, and the status is never
        // checked.
        isInving = true;
        try {
            Normal<InventoryStartMessage, InventoryStartPayload> normal = new Normal<>();
            normal.sendMsg(new InventoryStartMessage("06", "00000000", "0000", "00"));
            // The payload is parsed from READ_RESULT_BUFFER, which the start reply did not reach.
            normal.getPayload(new InventoryStartPayload());
            // Tag frames are consumed on a separate thread so startTagInventory returns right
            // away. The pool is started here, so a stop before that thread runs is kept.
            mTagsPool.start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mTagsPool.getMessages();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            return true;
        } catch (RemoteException | InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }


    private boolean stopInventory() {
        // Reverses startInventory: bytes go back to READ_RESULT_BUFFER and the tag pool stops
        // consuming. Only an exception gives false.
        try {
            // Cleared before stopping the pool, so any bytes still arriving go to the reply buffer
            // and not to the ring buffer.
            isInving = false;
            Log.i(TAG, "stopBtn: " + isInving);
            mTagsPool.stop();
            Normal<InventoryStopMessage, InventoryStopPayload> normal = new Normal<>();
            InventoryStopMessage inventoryStopMessage = new InventoryStopMessage();
            // The stop frame is sent twice without waiting for a reply, and neither status is
            // checked.
            for (int i = 0; i < 2; i++) {
                normal.sendMsg(inventoryStopMessage, false);
            }
            // Discards whatever the stop frames produced, so the next command starts from an empty
            // reply buffer.
            resetReadResult();
            return true;
        } catch (RemoteException | InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Decodes the hex string and writes the bytes. The write itself resets the reply buffer first.
     */
    public static boolean writeStr(String data) throws RemoteException {
        return zw_COM_write(HexUtil.hex2bytes(data));
    }

    /**
     * One Message holds the frame parsed from READ_RESULT_BUFFER. getPayload must follow sendMsg
     * on the same instance, because it reads the payload from that parsed frame.
     */
    class Common<T extends AbsPayload> {
        protected Message msg = new Message();

        /**
         * Writes the frame, optionally waits, and then returns the status bytes of whatever is in
         * the reply buffer. A frame whose header or flow id doesn't check out becomes {-1, -8},
         * which is 0xFF 0xF8 and fails verifyStatusCode.
         */
        protected byte[] sendMsg(String s, String clsName, boolean isWait) throws RemoteException, InterruptedException {
            String format = String.format("send to UHF fd:%s,data:%s,clsName:%s", fd, s, clsName);
            Log.i(TAG, format);
            writeStr(s);
            // With isWait false there is no wait, so the status comes from the buffer as it stood
            // straight after the reset, normally still all 0xff.
            if (isWait) cooperateWait();
            msg.setOriginByte(READ_RESULT_BUFFER);

            // A head and flow id that are all ff or all 00 skip the other checks, and the raw
            // status is returned. When no reply arrived, the buffer is still all 0xff, so the
            // status bytes are ff ff and verifyStatusCode fails.
            if (("ffff".equalsIgnoreCase(HexUtil.bytes2HexString(msg.getHead())) && "ffff".equalsIgnoreCase(HexUtil.bytes2HexString(msg.getIDFlow()))) ||
                    ("0000".equalsIgnoreCase(HexUtil.bytes2HexString(msg.getHead())) && "0000".equalsIgnoreCase(HexUtil.bytes2HexString(msg.getIDFlow())))) {
                return msg.getStatusCode();
            }
            if (verifyHead() && verifyFlowId()) {
                return msg.getStatusCode();
            } else {
                return new byte[]{-1, -8};
            }
        }

        /**
         * A null bean gives null. Otherwise the bean is filled from the payload bytes of the last
         * parsed frame and decoded into fields.
         */
        protected T getPayload(T t) throws RemoteException, InterruptedException {
            if (t == null) return null;
            byte[] pLoadB = msg.getPayLoadFromOriginByte();
            String pLoadStr = HexUtil.bytes2HexString(pLoadB);
            Log.i(TAG, "send to UHF: " + String.format("getPayLoadFromOriginByte :%s", pLoadStr == null ? "null" : pLoadStr));
            t.setPayLoadContent(pLoadB);
            t.toBean();
            return t;
        }

        /**
         * Needs at least two bytes, and both of the first two must be zero. For example, {0x00,
         * 0x00} passes, while {0x00, 0x01} or null fails.
         */
        public boolean verifyStatusCode(byte[] b) {
            if (b != null && b.length > 1) {
                String s = HexUtil.bytes2HexString(b);
                Log.i(TAG, String.format("send to UHF verifyStatusCode: %s", s));
                if ((b[0] == 0x00) && (b[1] == 0x00)) {
                    return true;
                }
            }else {
                Log.i(TAG, String.format("send to UHF verifyStatusCode: %s", b == null ? "null" : b.length + ""));
            }
            return false;
        }

        /**
         * The frame head must read "AA55" (case-insensitive).
         */
        private boolean verifyHead() {
            String s = HexUtil.bytes2HexString(msg.getHead());
            if ("AA55".equalsIgnoreCase(s)) {
                return true;
            }
            return false;
        }

        /**
         * The two flow id bytes must add up to 0xFF modulo 256. For example, 0x12 + 0xED = 0xFF
         * passes; an array shorter than 2 bytes fails.
         */
        private boolean verifyFlowId() {
            byte[] idFlow = msg.getIDFlow();
            if (idFlow != null && idFlow.length > 1) {
                byte sum = (byte) (idFlow[0] + idFlow[1]);
                if (sum == (byte) 0xff)
                    return true;
            }
            return false;
        }

        /**
         * Re-parses the buffer on every poll, so msg also ends up holding the latest bytes. The
         * frame counts as complete once content length + 10 bytes have arrived: a content length
         * of 6 needs 16 bytes.
         */
        private boolean isReceiveFinished() {
            msg.setOriginByte(READ_RESULT_BUFFER);
            int contentLen = msg.getContentLen();
            if (LEN_ACCUMULATION >= contentLen + 10) return true;
            else return false;
        }

        /**
         * Blocks the caller on THREAD_LOCK while a poller thread checks every 10 ms. The poller
         * notifies once the reply is complete, the port is disconnected or inventory starts; the
         * wait itself ends after TIME_OUT_MS at the latest.
         */
        private void cooperateWait() throws InterruptedException {
            // The deadline is fixed once, so both the poller and the waiting loop below stop
            // TIME_OUT_MS after this point.
            final long deadline = System.currentTimeMillis() + TIME_OUT_MS;
            final boolean[] done = {false};
            new Thread(new Runnable() {
                @Override
                public void run() {
                    do {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while (!isReceiveFinished() && isConnected && !isInving
                            && System.currentTimeMillis() < deadline);
                    synchronized (THREAD_LOCK) {
                        // done is set under the lock before notify. A notify that happens before
                        // the caller starts waiting is therefore not lost.
                        done[0] = true;
                        THREAD_LOCK.notify();
                    }
                }
            }).start();
            synchronized (THREAD_LOCK) {
                long left;
                // Loops until done or the deadline, which covers spurious wakeups and a notify
                // that never comes.
                while (!done[0] && (left = deadline - System.currentTimeMillis()) > 0) {
                    THREAD_LOCK.wait(left);
                }
            }
        }
    }

    /**
     * Sends plain request frames from BaseMessage beans via bean2Msg. The one-argument form always
     * waits for the reply.
     */
    class Normal<S extends BaseMessage, T extends AbsPayload> extends Common<T> {
        public byte[] sendMsg(S s) throws RemoteException, InterruptedException {
            return super.sendMsg(s.bean2Msg(), s.getClass().getSimpleName(), true);
        }

        public byte[] sendMsg(S s, boolean isWait) throws RemoteException, InterruptedException {
            return super.sendMsg(s.bean2Msg(), s.getClass().getSimpleName(), isWait);
        }
    }

    /**
     * Settings frames come in two forms from the same bean, get() for a query and set() for a
     * write, and both wait for the reply.
     */
    class Setting<S extends BaseSetting, T extends AbsPayload> extends Common<T> {
        public byte[] get(S s) throws RemoteException, InterruptedException {
            return super.sendMsg(s.get(), s.getClass().getSimpleName(), true);
        }

        public byte[] set(S s) throws RemoteException, InterruptedException {
            return super.sendMsg(s.set(), s.getClass().getSimpleName(), true);
        }
    }

    /**
     * Opens the port natively and reads the descriptor's int through the hidden getInt$ method by
     * reflection. A null descriptor or any exception gives -1.
     */
    public int zw_COM_Open(String comport, int baudrate) throws RemoteException {
        long id = Binder.clearCallingIdentity();
        try {
            Log.d(TAG, "zw_COM_Open, serial path : " + comport + ", baudrate : " + baudrate);
            FileDescriptor fdes = SerialNative.getInstance().openSerial(comport, baudrate, 0);
            if (fdes == null) {
                return -1;
            }

            Method getInt = fdes.getClass().getMethod("getInt$");
            return (int) getInt.invoke(fdes);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            Binder.restoreCallingIdentity(id);
        }
    }

    /**
     * Blocking read loop for the reader thread. It wraps the stored fd number in a FileDescriptor
     * through the hidden setInt$ method and reads up to 1024 bytes per call until isConnected is
     * cleared. It returns null in every case; the bytes go to the buffers as a side effect.
     */
    public byte[] readSerialPortData(byte[] resultBytes, int timeout) throws RemoteException {
        long id = Binder.clearCallingIdentity();
        FileInputStream fileInputStream = null;
        try {
            Log.d(TAG, "zw_COM_read, fd : " + fd);
            if (fd.get() == -1) {
                return null;
            }
            FileDescriptor fdes = new FileDescriptor();
            Method setInt$ = fdes.getClass().getMethod("setInt$", int.class);
            setInt$.invoke(fdes, fd.get());
            fileInputStream = new FileInputStream(fdes);
            byte[] buffer = new byte[1024];
            int len = 0;
            while (isConnected) {
                len = fileInputStream.read(buffer);
                if (len > 0) {
                    Log.i(TAG, "readSerialPortData: " + len);
                }
                // Checked again after the blocking read, because the port may have been closed
                // while the read was waiting.
                if (!isConnected) {
                    return null;
                } else {
                    // During inventory, bytes are put into ringBuffer one at a time for the tag
                    // pool, and the reply buffer is left untouched.
                    if (isInving) {
                        // while inventorying, incoming bytes go to the ring buffer for the tag pool
                        byte[] logBuffer = new byte[len];
                        for (int i = 0; i < len; i++) {
                            ringBuffer.put(buffer[i]);
                            logBuffer[i] = buffer[i];
                        }
                        if (len > 0) {
                            Log.i(TAG, "readSerialPortData: isInving" + HexUtil.bytes2HexString(logBuffer));
                        }
                    } else {
                        // Locks the same monitor as resetReadResult, so a reset never interleaves
                        // with an append and the count matches the bytes stored.
                        synchronized (READ_RESULT_BUFFER) {
                            System.arraycopy(buffer, 0, resultBytes, LEN_ACCUMULATION, len);
                            LEN_ACCUMULATION += len;
                        }
                        if (len > 0) {
                            // Logs only the accumulated prefix: LEN_ACCUMULATION bytes, i.e. twice
                            // as many hex characters.
                            Log.i(TAG, "send-to-UHF rst" + len + "-" + HexUtil.bytes2HexString(resultBytes).substring(0, LEN_ACCUMULATION * 2));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The input stream is closed however the loop ends, and the caller identity is
            // restored after it.
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Binder.restoreCallingIdentity(id);
        }
        return null;
    }

    /**
     * Closes the descriptor currently held in fd through SerialNative. Any exception gives false.
     */
    public boolean zw_COM_close() throws RemoteException {
        long id = Binder.clearCallingIdentity();
        try {
            Log.d(TAG, "zw_COM_close, fd : " + fd);
            return SerialNative.getInstance().closeSerial(fd.get());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            Binder.restoreCallingIdentity(id);
        }
    }


    /**
     * Every command passes through here. It resets the reply buffer first, so the next reply is
     * accumulated from offset 0. It then wraps the fd number in a new FileOutputStream, writes,
     * flushes and closes that stream. Any exception gives false.
     */
    public static boolean zw_COM_write(byte[] data) throws RemoteException {

        long id = Binder.clearCallingIdentity();
        FileOutputStream fos = null;
        try {
            resetReadResult();
            FileDescriptor fdes = new FileDescriptor();
            Method setInt$ = fdes.getClass().getMethod("setInt$", int.class);
            setInt$.invoke(fdes, fd.get());
            fos = new FileOutputStream(fdes);
            if (fos != null) {
                fos.write(data);
                fos.flush();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ignored) {
            }
            Binder.restoreCallingIdentity(id);
        }
    }

    /**
     * Fills the whole buffer with 0xff and zeroes the count, under the same lock the reader thread
     * uses to append.
     */
    private static void resetReadResult() throws InterruptedException {
        synchronized (READ_RESULT_BUFFER) {
            readRstResting = true;
            for (int i = 0; i < READ_RESULT_BUFFER.length; i++) {
                READ_RESULT_BUFFER[i] = (byte) 0xff;
            }
            Log.i(TAG, String.format("READ_RESULT after reset : %S", HexUtil.bytes2HexString(READ_RESULT_BUFFER)));
            LEN_ACCUMULATION = 0;
            readRstResting = false;
        }
    }


    /**
     * Parses the filter JSON: bank, startaddr and fdata default when missing, but isInvert is
     * required. Its absence throws and gives IO_ERR, as does a null string.
     */
    private UHFReader.READER_STATE selectTag(String dataF) {
        Log.i(TAG, "selectTag: " + String.format("jo value: %s", dataF));
        try {
            if (dataF == null)
                return IO_ERR;
            JSONObject jo = new JSONObject(dataF);
            int bank = jo.optInt("bank");
            int addStart = jo.optInt("startaddr");
            String value = jo.optString("fdata");
            int isInvert = jo.getInt("isInvert");
            return selectTag(addStart, value, bank, isInvert);
        } catch (JSONException | RemoteException | InterruptedException e) {
            e.printStackTrace();
        }
        return IO_ERR;
    }

    /**
     * Sends a select frame with a mask padded to a fixed 32 bytes. It then rewrites the inventory
     * config with the stored embedded-data setting.
     */
    private UHFReader.READER_STATE selectTag(int startAddress, String dataFilter, int bank, int isInvert) throws RemoteException, InterruptedException {
        byte[] rst = new byte[0];
        int maskBitPointerLen = 32;
        Normal<Gen2SelectMessage, Gen2SelectPayload> normal = new Normal<>();
        String addStartStr = HexUtil.bytes2HexString(HexUtil.intTo4BytesLittleEndian(startAddress));
        // The mask length in bytes is half the hex length. An odd trailing hex digit does not
        // count toward it.
        int dataFLen = dataFilter.length() / 2;
        String dataFSubFix = "";
        // pad the mask with zero bytes up to the fixed mask length
        if (maskBitPointerLen - dataFLen > 0) {
            for (int i = 0; i < maskBitPointerLen - dataFLen; i++) {
                dataFSubFix += "00";
            }
        }
        rst = normal.sendMsg(
                new Gen2SelectMessage(
                        isInvert == 0 ? "02" : HexUtil.int2ByteStr(0x82),
                        "04",
                        "00",
                        HexUtil.byte2HexString(HexUtil.intToByte(bank)),
                        dataFilter + dataFSubFix,
                        addStartStr,
                        HexUtil.byte2HexString(HexUtil.intToByte(dataFLen * 8)),
                        "00"));
        if (!normal.verifyStatusCode(rst)) return IO_ERR;
        String embeddedDataSetting = mSettingsService.getParam("TAG_EMBEDEDDATA", "PARAM_TAG_EMBEDEDDATA");
        Log.i(TAG, "selectTag: tidCbChecked" + embeddedDataSetting);
        // The Q, session and target fields come from stored settings. Only the embedded-data flag
        // depends on whether TAG_EMBEDEDDATA has a stored value.
        return setQSessionTarget(NULL_INT, NULL_INT, NULL_INT, embeddedDataSetting != null);
    }


    /**
     * Only the first array element is used, so other antennas' entries are ignored. readPower and
     * writePower are each sent as one byte, write first: for example, 30 becomes "1E". A bad
     * status or bad JSON gives IO_ERR.
     */
    private UHFReader.READER_STATE setAntPower(String joStr) {
        JSONArray ja = null;
        try {
            ja = new JSONArray(joStr);
            if (ja == null || ja.length() < 1)
                return UHFReader.READER_STATE.IO_ERR;
            JSONObject jo = (JSONObject) ja.get(0);
            int r = jo.optInt("readPower");
            int w = jo.optInt("writePower");
            String rStr = HexUtil.byte2HexString(HexUtil.intToByte(r));
            String wStr = HexUtil.byte2HexString(HexUtil.intToByte(w));
            Log.i(TAG, "setAntPower: " + String.format("wStr:%s,rStr:%s", wStr, rStr));
            Setting<TxRxCfgSettingMessage, TxRxCfgPayload> setting = new Setting<>();
            byte[] bytes = setting.set(new TxRxCfgSettingMessage(
                    wStr,
                    rStr,
                    "00",
                    "0000",
                    "00"));
            if (setting.verifyStatusCode(bytes)) {
                return OK_ERR;
            }
        } catch (JSONException | RemoteException | InterruptedException e) {
            e.printStackTrace();
        }

        return IO_ERR;
    }

    /**
     * Connect uses this as a liveness probe. It returns "success" only when the version number
     * query comes back with status 00 00; the version values themselves are only logged.
     */
    private String getVersion() {
        long startTime = System.currentTimeMillis();
        Normal<VersionNumberMessage, VersionNumberSHPayload> normal = new Normal<>();
        try {
            Log.i(TAG, "getVersion--: before");
            byte[] rst = normal.sendMsg(new VersionNumberMessage());
            Log.i(TAG, "getVersion--: after");
            if (normal.verifyStatusCode(rst)) {
                VersionNumberSHPayload pl = normal.getPayload(new VersionNumberSHPayload());
                VersionNumber hard = pl.getHard();
                VersionNumber soft = pl.getSoft();
                long endTime = System.currentTimeMillis();
                long totalTime = endTime - startTime;
                Log.i(TAG, "getVersion--: " + String.format("h:%s,s:%s,time:%s", hard, soft, totalTime));
                return "success";
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        long endTime = System.currentTimeMillis();
        long totalTime = endTime - startTime;
        Log.i(TAG, "getVersion--: error" + String.format("time:%s", totalTime));
        return "error";
    }

    /**
     * Queries the TxRx config and reports it in the same JSON shape that setAntPower accepts, with
     * a fixed antid of "1". Rx sensitivity becomes readPower and tx output level becomes
     * writePower. Any failure gives null.
     */
    private String getAntPower() {
        Setting<TxRxCfgSettingMessage, TxRxCfgPayload> setting = new Setting<>();
        try {
            byte[] bytes = setting.get(
                    new TxRxCfgSettingMessage(
                            "00",
                            "00",
                            "01",
                            "0000",
                            "00"
                    ));
            if (!setting.verifyStatusCode(bytes)) return null;
            TxRxCfgPayload payload = setting.getPayload(new TxRxCfgPayload());
            String r = payload.getRxSensitivity();
            String w = payload.getTxOutputLevel();
            int rInt = HexUtil.hex2byte(r);
            int wInt = HexUtil.hex2byte(w);
            Log.i(TAG, "getAntPower: " + String.format("r:%s,w:%s,rInt:%d,wInt:%d", r, w, rInt, wInt));
            JSONArray ja = new JSONArray();
            JSONObject jo = new JSONObject();
            jo.put("antid", "1");
            jo.put("readPower", rInt);
            jo.put("writePower", wInt);
            ja.put(jo);
            String s = ja.toString();
            Log.i(TAG, "getAntPower: json:" + s);
            return s;
        } catch (RemoteException | JSONException | InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getQValue() {
        // This and the next two getters each do a full config query of their own, so reading all
        // three costs three round trips.
        return getQSessionTargetToggleFromModuleDevice().q;
    }

    private String getSession() {
        return getQSessionTargetToggleFromModuleDevice().session;
    }

    private String getTarget() {
        return getQSessionTargetToggleFromModuleDevice().target;
    }

    /**
     * Returns null on a bad status or an exception. Both callers turn null into placeholder output
     * instead of failing.
     */
    private Gen2ProtocolCfgPayload getEncodingPayload() {
        Setting<Gen2ProtocolCfgSettingMessage, Gen2ProtocolCfgPayload> set = new Setting<>();
        try {
            byte[] rst = set.get(new Gen2ProtocolCfgSettingMessage());
            if (!set.verifyStatusCode(rst)) return null;
            Gen2ProtocolCfgPayload payload = set.getPayload(new Gen2ProtocolCfgPayload());
            return payload;
        } catch (RemoteException | InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns the four protocol fields into one encoding number through the settings mapper. A null
     * payload gives "".
     */
    private String getEncoding(Gen2ProtocolCfgPayload payload) {
        if (payload == null) return "";
        int i = Mapper.SettingParamMapper.mapStEncoding2Silion(
                payload.getTari(),
                payload.getBlf(),
                payload.getCoding(),
                payload.getTrext());
        return i + "";
    }

    /**
     * A null payload still gives valid JSON, with "00" in all four fields.
     */
    private String getGen2ProtocolCfg(Gen2ProtocolCfgPayload pl) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("tari", pl == null ? "00" : pl.getTari());
            jo.put("blf", pl == null ? "00" : pl.getBlf());
            jo.put("coding", pl == null ? "00" : pl.getCoding());
            jo.put("trext", pl == null ? "00" : pl.getTrext());
            Log.i(TAG, "getGen2ProtocolCfg: " + jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * Looks up the four protocol fields for encoding number i and writes them. getEncodingCls is
     * called once per field, so the lookup runs four times with identical results.
     */
    private UHFReader.READER_STATE setEncoding(int i) {
        Setting<Gen2ProtocolCfgSettingMessage, Gen2ProtocolCfgPayload> set = new Setting<>();
        try {
            byte[] rst = set.set(new Gen2ProtocolCfgSettingMessage(
                    getEncodingCls(i).tAri, getEncodingCls(i).bLf, getEncodingCls(i).coding, getEncodingCls(i).tRext));
            if (set.verifyStatusCode(rst)) {
                Gen2ProtocolCfgPayload payload = set.getPayload(new Gen2ProtocolCfgPayload());
                return OK_ERR;
            }
        } catch (RemoteException | InterruptedException e) {
            e.printStackTrace();
        }
        return IO_ERR;
    }

    /**
     * Reverse lookup: scans the encodings map for the entry whose value equals i. A number with no
     * entry gives four "00" fields.
     */
    private Mapper.SettingParamMapper.Encoding getEncodingCls(int i) {
        Log.i(TAG, "getEncodingCls: " + i);
        for (Mapper.SettingParamMapper.Encoding encoding : Mapper.SettingParamMapper.encodings.keySet()) {
            Integer integer = Mapper.SettingParamMapper.encodings.get(encoding);
            if (integer == i) {
                return encoding;
            }
        }
        return new Mapper.SettingParamMapper.Encoding("00", "00", "00", "00");
    }


    private UHFReader.READER_STATE setQValue(int i) {
        // The other two fields are passed as NULL_INT, so setQSessionTarget fills them from stored
        // settings. The same holds for setSession and setTarget below.
        return setQSessionTarget(i, NULL_INT, NULL_INT, false);
    }

    private UHFReader.READER_STATE setSession(int i) {
        return setQSessionTarget(NULL_INT, i, NULL_INT, false);
    }

    private UHFReader.READER_STATE setTarget(int i) {
        return setQSessionTarget(NULL_INT, NULL_INT, i, false);
    }


    /**
     * Plain string holder for the values read back. "-1" marks a field the reply didn't carry, and
     * "" in every field marks a failed query.
     */
    class QSessionTarget {
        String q, session, target, tToggle;

        public QSessionTarget(String q, String session, String target, String tToggle) {
            Log.i(TAG, "QSessionTarget: constructor");
            this.q = q;
            this.session = session;
            this.target = target;
            this.tToggle = tToggle;

            Log.i(TAG, "QSessionTarget: constructor" +
                    "QSessionTarget{" +
                    "q='" + q + '\'' +
                    ", session='" + session + '\'' +
                    ", target='" + target + '\'' +
                    ", tToggle='" + tToggle + '\'' +
                    '}');
        }
    }

    /**
     * Reads the inventory config and decodes Q, session, target and toggle. The encoding mirrors
     * setQSessionTarget: the anti-collision field's first byte is the auto flag and its second
     * byte is Q. The query field carries session, target and toggle in bytes 1 to 3.
     */
    private QSessionTarget getQSessionTargetToggleFromModuleDevice() {
        Setting<InvGen2CfgSettingMessage, InvGen2CfgPayload> set = new Setting<>();
        try {
            byte[] bytes = set.get(new InvGen2CfgSettingMessage());
            if (set.verifyStatusCode(bytes)) {
                InvGen2CfgPayload payload = set.getPayload(new InvGen2CfgPayload());
                String antiCollision = payload.getAntiCollision();
                String sessionTarget = payload.getQueryParams();
                Log.i(TAG, "getQSessionTarget: " + String.format("antiCollision:%s,sessionTarget:%s", antiCollision, sessionTarget));
                String q = "-1";
                if (antiCollision != null && antiCollision.length() > 3) {
                    // A first byte of "01" means automatic Q, reported as "-1", which matches
                    // getQAuto writing "01" for q = -1.
                    if ("01".equals(antiCollision.substring(0, 2)))
                        q = "-1";
                    else
                        q = HexUtil.byte2int(HexUtil.hex2byte(antiCollision.substring(2, 4))) + "";
                    String s;
                    String t;
                    String tT;

                    // The query field needs at least 10 hex characters, otherwise session, target
                    // and toggle are all "-1". An anti-collision field of 3 characters or fewer
                    // skips decoding entirely and yields the all-"" result.
                    if (sessionTarget != null && sessionTarget.length() >= 10) {
                        s = HexUtil.byte2int(HexUtil.hex2byte(sessionTarget.substring(2, 4))) + "";
                        String target = sessionTarget.substring(4, 6);
                        String tToggle = sessionTarget.substring(6, 8);
                        // With the toggle set, target byte 00 reads back as 2 and any other as 3.
                        // Without it, the target byte is reported as its plain value. For example,
                        // "0001000100" gives session "1", target "00", toggle "01", so t = "2".
                        t = "01".equals(tToggle) ?
                                "00".equals(target) ? "2" : "3" :
                                HexUtil.byte2int(HexUtil.hex2byte(target)) + "";
                        Log.i(TAG, "getQSessionTarget: " + String.format("target:%s,tToggle:%s,t:%s", target, tToggle, t));
                        tT = tToggle;
                    } else {
                        s = "-1";
                        t = "-1";
                        tT = "-1";
                    }
                    return new QSessionTarget(q, s, t, tT);

                }
            }
        } catch (RemoteException | InterruptedException e) {
            e.printStackTrace();
        }
        return new QSessionTarget("", "", "", "");
    }

    /**
     * Writes the whole inventory config in one frame. Any field passed as NULL_INT comes from
     * stored settings, and a missing toggle is read back from the module. That nested query runs
     * while the arguments are being evaluated, so it finishes before this frame is written.
     */
    private UHFReader.READER_STATE setQSessionTarget(int q, int s, int t, boolean openTid) {
        Setting<InvGen2CfgSettingMessage, InvGen2CfgPayload> set = new Setting<>();
        try {
            byte[] rst = set.set(
                    new InvGen2CfgSettingMessage(
                            openTid,
                            getQAuto(q) + getQ(q) + "00" + SettingConstant.QValue.MAX + SettingConstant.QValue.OPTION +
                                    SettingConstant.QValue.Q_VALUE_C1 + SettingConstant.QValue.Q_VALUE_C2,
                            "00" + HexUtil.int2ByteStr(getS(s))
                                    + HexUtil.int2ByteStr(getT(t))
                                    + getTToggle(t)
                                    + getTDepMode(getS(s)),
                            getAdaptiveSensitivity()
                    )
            );
            if (set.verifyStatusCode(rst)) {
                return OK_ERR;
            }
        } catch (RemoteException | InterruptedException e) {
            e.printStackTrace();
        }
        return IO_ERR;
    }

    /**
     * -1 means automatic Q and gives "01"; any other Q gives "00". A missing stored value is also
     * treated as automatic.
     */
    private String getQAuto(int i) {
        if (i == NULL_INT) {
            int qMem = getFirstInt("POTL_GEN2_Q", -1);
            return qMem == -1 ? "01" : "00";
        }
        return i == -1 ? "01" : "00";
    }

    /**
     * Automatic Q is sent with "06" in the Q byte; otherwise Q itself goes as one byte, so q = 4
     * gives "04".
     */
    private String getQ(int i) {
        if (i == NULL_INT) {
            int qMem = getFirstInt("POTL_GEN2_Q", -1);
            return qMem == -1 ? "06" : HexUtil.int2ByteStr(qMem);
        }
        return i == -1 ? "06" : HexUtil.int2ByteStr(i);
    }

    /**
     * A missing stored session defaults to 0.
     */
    private int getS(int i) {
        if (i == NULL_INT) {
            return getFirstInt("POTL_GEN2_SESSION", 0);
        }
        return i;
    }

    /**
     * Targets 0 and 2 are sent as 0, and every other value as 1. Targets 2 and 3 differ from 0 and
     * 1 only through the toggle byte from getTToggle.
     */
    private int getT(int i) {
        Log.i(TAG, "getT: " + String.format("i:%s", i));
        if (i == NULL_INT) {
            int tMem = getFirstInt("POTL_GEN2_TARGET", 0);
            Log.i(TAG, "getT: " + tMem);
            return tMem == 0 || tMem == 2 ? 0 : 1;
        }
        return i == 0 || i == 2 ? 0 : 1;
    }

    private String getTToggle(int t) {
        Log.i(TAG, "getTToggle: " + String.format("t:%s", t));
        // With no target given, the toggle is read back from the module, falling back to stored
        // settings when the read fails.
        if (t == NULL_INT) {
            String tT = getQSessionTargetToggleFromModuleDevice().tToggle;
            if (tT.length() == 2 && !"-1".equals(tT))
                return tT;
            t = getFirstInt("POTL_GEN2_TARGET", 0);
        }
        // Targets 2 and 3 set the toggle byte to "01"; all other values give "00".
        switch (t) {
            case 2:
            case 3:
                return "01";
            default:
                return "00";
        }
    }

    /**
     * Sessions 0 and 1 give "00", and every other session gives "01".
     */
    private String getTDepMode(int session) {
        switch (session) {
            case 0:
            case 1:
                return "00";
            default:
                return "01";
        }
    }

    /**
     * Settings values are expected to be int arrays. Only the first element counts, and a missing
     * or empty entry yields defaultValue.
     */
    private int getFirstInt(String key, int defaultValue) {
        // Reads the full settings map on every call. The cast expects an int array under key.
        int[] values = (int[]) mSettingsService.getAllSettings().get(key);
        if (values == null || values.length < 1)
            return defaultValue;
        return values[0];
    }

    /**
     * Builds a fixed sensitivity block. It starts with a header of single bytes and fixed zero
     * runs, followed by 20 copies of -120 and then 20 copies of 100. Each copy is 2 bytes
     * little-endian, "88FF" and "6400", giving 40 bytes per run.
     */
    private String getAdaptiveSensitivity() {
        String dec = HexUtil.bytes2HexString(HexUtil.intTo2BytesLittleEndian(-120));
        String inc = HexUtil.bytes2HexString(HexUtil.intTo2BytesLittleEndian(100));
        String decs = "";
        String incs = "";
        for (int i = 0; i < 20; i++) {
            decs += dec;
            incs += inc;
        }
        return "0013" +
                HexUtil.int2ByteStr(-17) +
                HexUtil.int2ByteStr(19) +
                "000008" +
                HexUtil.int2ByteStr(-1) +
                HexUtil.int2ByteStr(-7) +
                "0000" +
                HexUtil.int2ByteStr(-7) +
                "000000" +
                decs +
                incs;

    }

    /**
     * Sends the mapped inventory mode as the fourth field of the custom config. The other fields
     * are fixed and are followed by 20 zero bytes. Only the status decides the result.
     */
    private UHFReader.READER_STATE setInvMode(int i) {
        Log.i(TAG, "setInvMode: " + i);
        int invMode = Mapper.SettingParamMapper.mapInvMode(i);
        Setting<NLSCustomSetSettingMessage, NLSCustomSetPayload> set = new Setting<>();
        String reserve = "";
        for (int j = 0; j < 20; j++) {
            reserve += "00";
        }
        try {
            byte[] rst = set.set(new NLSCustomSetSettingMessage(new NLSCfgCustom("01","01", "01", HexUtil.int2ByteStr(invMode), "00", "01", reserve)));
            if (set.verifyStatusCode(rst)) {
                NLSCustomSetPayload payload = null;

                payload = set.getPayload(new NLSCustomSetPayload());

                NLSCfgCustom nlsCfgCustom = payload.getNlsCfgCustom();
                return OK_ERR;
            }
        } catch (RemoteException | InterruptedException e) {
            e.printStackTrace();
        }
        return IO_ERR;
    }

    /**
     * Returns the custom config as its toString text, or "" when the query fails.
     */
    private String getInvMode() {
        Setting<NLSCustomGetSettingMessage, NLSCustomGetPayload> set = new Setting<>();
        try {
            byte[] rst = set.get(new NLSCustomGetSettingMessage());
            if (!set.verifyStatusCode(rst)) return "";
            NLSCustomGetPayload pl = set.getPayload(new NLSCustomGetPayload());
            NLSCfgCustom nlsCfgCustom = pl.getNlsCfgCustom();
            pl.getVolt_mv();

            return nlsCfgCustom.toString();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Walks the comma-separated little-endian channel list in order, testing each frequency
     * against the tables in a fixed order. The first match decides the region: tables for codes 6,
     * 10, 1 and 8, then the coarse table for 255. For example, "310C0E00" decodes to 920625, which
     * gives "6". If no channel matches, the result is also "6".
     */
    private String getCurrRegion(String moduleFreqTable) {
        if (moduleFreqTable == "")
            return "6";
        String[] split = moduleFreqTable.split(",");
        for (String s : split) {
            int freq = HexUtil.littleEndian4BytesToInt(HexUtil.hex2bytes(s));
            if (split == null || split.length < 1) return "6";
            for (int i : china1) {
                if (i == freq) {
                    return "6";
                }
            }
            for (int i : china2) {
                if (i == freq) {
                    return "10";
                }
            }
            for (int i : northAmerica) {
                if (i == freq) {
                    return "1";
                }
            }
            for (int i : europe3) {
                if (i == freq) {
                    return "8";
                }
            }
            for (int i : all) {
                if (i == freq) {
                    return "255";
                }
            }
        }
        return "6";
    }


    /**
     * Joins each channel's frequency hex with commas, with no trailing comma. A bad status, a
     * missing list or an exception gives "".
     */
    private String getModuleFreqTable() {
        String rstStr = "";
        Setting<ChannelListSettingMessage, ChannelListPayload> set = new Setting<>();
        try {
            byte[] rst = set.get(new ChannelListSettingMessage());
            if (!set.verifyStatusCode(rst)) return "";
            ChannelListPayload pl = set.getPayload(new ChannelListPayload());
            List<ChannelListItem> list = pl.getItemList();
            if (list == null)
                return "";
            for (int i = 0; i < list.size(); i++) {
                rstStr += list.get(i).getFreq() + (i + 1 == list.size() ? "" : ",");
            }
            return rstStr;
        } catch (RemoteException | InterruptedException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Region code cached by getParam and setParam. It starts at -1, which getRegionFreqs treats
     * like any unlisted code.
     */
    private int mCurrRegion = -1;

    /**
     * Codes 1, 8, 10 and 255 select their own table. Every other code, including 6 and -1, gets
     * the code-6 table.
     */
    private String getRegionFreqs(int region) {
        switch (region) {
            case 1:
                return UHFConstants.converToString(northAmerica);
            case 8:
                return UHFConstants.converToString(europe3);
            case 10:
                return UHFConstants.converToString(china2);
            case 255:
                return UHFConstants.converToString(all);
            default:
                return UHFConstants.converToString(china1);
        }
    }

    /**
     * Same poller as Common.cooperateWait, but it completes on a fixed byte count rather than a
     * frame length, it does not stop for inventory, and it has no timeout: without a reply only a
     * disconnect ends it.
     */
    private void cooperateWait(int lenMoreThan) throws InterruptedException {
        final boolean[] done = {false};
        new Thread(new Runnable() {
            @Override
            public void run() {
                do {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (!isReceiveFinished(lenMoreThan) && isConnected);
                synchronized (THREAD_LOCK) {
                    done[0] = true;
                    THREAD_LOCK.notify();
                }
            }
        }).start();
        synchronized (THREAD_LOCK) {
            // done guards against both a notify sent before this wait and a spurious wakeup, but
            // there is no deadline.
            while (!done[0]) {
                THREAD_LOCK.wait();
            }
        }
    }

    /**
     * Plain byte-count check against the shared accumulation counter, which every zw_COM_write
     * resets.
     */
    private boolean isReceiveFinished(int lenMoreThan) {
        if (LEN_ACCUMULATION >= lenMoreThan) return true;
        else return false;
    }

    /**
     * Writes src in pieces of at most maxLen bytes, pausing 100 ms after each one. For example,
     * 2500 bytes with maxLen 1024 go out as 1024, 1024 and 452. Each piece resets the reply
     * buffer, so only bytes after the last piece remain.
     */
    private void splitSend(byte[] src, int maxLen) throws RemoteException, InterruptedException {
        int index = 0;
        while (index < src.length) {
            byte[] subArray = Arrays.copyOfRange(src, index, Math.min(index + maxLen, src.length));
            zw_COM_write(subArray);
            index += maxLen;
            Thread.sleep(100);
        }
    }

}
