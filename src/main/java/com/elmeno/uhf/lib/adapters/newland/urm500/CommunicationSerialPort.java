/*
 * Drives a serial-attached UHF module. The constructor cycles power through a sysfs node and opens
 * the port. write queues each command on one background thread. keepReading, run on its own
 * thread, sends incoming bytes to a ring buffer during inventory and to a fixed reply buffer
 * otherwise. readNormalBuffer waits, through a polling helper thread, until the reply looks
 * complete, the link drops or a timeout passes, then copies what arrived. The fd, reply length,
 * last command length and log writer are static and shared by every instance; stop or
 * stopNoPowerOff ends reading and closes the port.
 */
package com.elmeno.uhf.lib.adapters.newland.urm500;

import android.os.Binder;
import android.os.RemoteException;
import android.util.Log;

import com.elmeno.uhf.lib.SerialNative;
import com.elmeno.uhf.lib.adapters.newland.urf520.BaseCommunication;
import com.elmeno.uhf.lib.adapters.newland.urf520.RingBuffer;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class CommunicationSerialPort extends BaseCommunication {

    /**
     * Static, so it is shared by every instance. Counts reply bytes since the last reset, up to
     * RESULT_BYTE_LEN, also when the copy is skipped.
     */
    static int LEN_ACCUMULATION = 0;

    int RESULT_BYTE_LEN = 1024;

    /**
     * Holds the reply to a non-inventory command; resetNormalBuffer fills it with -1, and it is
     * also the monitor that guards it together with LEN_ACCUMULATION.
     */
    byte[] RESULT_BYTE = new byte[RESULT_BYTE_LEN];

    static int RING_BUFFER_SIZE = 131072;
    /**
     * Receives every byte read while isInving is set; consumers get it through getRingBuffer.
     */
    RingBuffer<Byte> RING_BUFFER = new RingBuffer<Byte>(RING_BUFFER_SIZE);

    /**
     * Set to the newest instance by getIns and cleared by stopNoPowerOff.
     */
    static CommunicationSerialPort thiz = null;

    private boolean isConnected = false;

    private boolean isInving = false;

    public static AtomicInteger getFileDescriptor() {
        return mFileDescriptor;
    }

    private static AtomicInteger mFileDescriptor = new AtomicInteger(-1);

    private static String TAG = CommunicationSerialPort.class.getSimpleName();

    private static final String POWER_PATH = "/sys/bus/platform/devices/newland-platform/uhf_power";

    private static final String POWER_ON = "1";
    private final String POWER_OFF = "0";

    /**
     * Length of the last command passed to write; isReceiveFinished uses it as the point where
     * reply bytes can start.
     */
    private static int sendCmdLen = 0;

    /**
     * The instance itself is the monitor that cooperateWait waits on and its helper thread
     * notifies.
     */
    private final Object THREAD_LOCK = this;

    private static File mFile;
    private static FileWriter mFw;
    /**
     * One worker thread, so queued commands reach the port one at a time in the order write was
     * called.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    private boolean isStopInvMem = false;

    /**
     * Counts bytes put into the ring buffer since the last non-inventory read; it is only logged
     * and reset.
     */
    int accumulationLenDebugPut = 0;

    /**
     * hasPowerOffed is static, so the power-off and 200 ms pause happen only for the first
     * instance; later ones just power on. The port's fd is shared through mFileDescriptor, and
     * isConnected stays false when the open returns -1, which makes keepReading return at once.
     */
    private CommunicationSerialPort(String comport, int baudrate) {

        try {
            if (!hasPowerOffed) {
                powerOff();
                Thread.sleep(200);
                hasPowerOffed = true;
            }
            powerOn();

            int fd = zw_COM_Open(comport, baudrate);
            Log.i(TAG, "CommunicationSerialPort: open fd: " + fd);
            Thread.sleep(200);
            mFileDescriptor.set(fd);

            if (fd != -1) {
                isConnected = true;
            }
            mFile = new File("/sdcard/" + mFileName);
        } catch (RemoteException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new instance on every call, then deletes and recreates the log file and replaces
     * the shared append writer, closing the previous one first.
     */
    public static CommunicationSerialPort getIns(String comport, int baudrate) {
        thiz = new CommunicationSerialPort(comport, baudrate);
        mFile.delete();
        try {
            if (!mFile.exists()) {
                mFile.createNewFile();
            }

            if (mFw != null) mFw.close();
            mFw = new FileWriter(mFile, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return thiz;
    }


    @Override
    public boolean write(byte[] data, boolean isInv, boolean isStopInv) {

        // Set on the caller's thread before queueing, so a readNormalBuffer that follows at once
        // already checks against this command's length.
        sendCmdLen = data == null ? 0 : data.length;
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The flags are set before the bytes go out, so keepReading routes the reply
                    // by this command's mode.
                    resetNormalBuffer();

                    isInving = isInv;
                    isStopInvMem = isStopInv;
                    zw_COM_write(data);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        // Returns true as soon as the command is queued; a failure in zw_COM_write is only logged.
        return true;
    }

    /**
     * Blocks the calling thread until isConnected turns false. The stop is seen only after a read
     * returns. A read of 0 sleeps 10 ms and retries; the end of the stream (-1) ends the loop.
     */
    @Override
    public void keepReading() {

        long id = Binder.clearCallingIdentity();
        FileInputStream fileInputStream = null;
        try {
            Log.d(TAG, String.format("keepReading: %d", mFileDescriptor.get()));
            if (mFileDescriptor.get() != -1) {
                // wrap the raw fd number in a FileDescriptor via the hidden setter
                FileDescriptor fdes = new FileDescriptor();
                Method setInt = fdes.getClass().getMethod("setInt$", int.class);
                setInt.invoke(fdes, mFileDescriptor.get());
                fileInputStream = new FileInputStream(fdes);
                byte[] buffer = new byte[1024];

                int bufferFilledLength = 0;

                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                int lenEachTime = 0;

                long startTime = System.currentTimeMillis();

                while (isConnected) {

                    lenEachTime = fileInputStream.read(buffer);
                    // -1 is the end of the stream: the link is lost and the loop ends.
                    if (lenEachTime < 0) {
                        isConnected = false;
                        break;
                    }

                    if (lenEachTime > 0) {

                        Log.i(TAG, "lenEachTime: " + lenEachTime);
                        if (!isConnected) {
                            Log.i(TAG, "keepReading: " + String.format("break isConnected:%b", isConnected));
                            break;
                        }

                        Log.i(TAG, "keepReading: " + String.format("isInving:%b,isStopInvMem:%b", isInving, isStopInvMem));

                        if (isInving) {

                            for (int i = 0; i < lenEachTime; i++) {

                                RING_BUFFER.put(buffer[i]);
                                accumulationLenDebugPut++;

                                if (mToFile) {
                                    mFw.write(HexUtil.byte2HexString(buffer[i]));
                                    mFw.flush();
                                }
                            }
                        } else {
                            Log.i(TAG, "keepReading: " + String.format("accumulationLenDebugPut %d", accumulationLenDebugPut));
                            accumulationLenDebugPut = 0;

                            // While isStopInvMem is set, bytes are counted but not stored, so
                            // RESULT_BYTE keeps its -1 fill. Bytes past 1024 are dropped.
                            synchronized (RESULT_BYTE) {
                                if (!isStopInvMem) {
                                    // Example: with 1000 bytes held and 50 just read, only 24 are
                                    // copied and the count is capped at 1024.
                                    System.arraycopy(buffer, 0, RESULT_BYTE, LEN_ACCUMULATION, Math.min(lenEachTime, RESULT_BYTE_LEN - LEN_ACCUMULATION));
                                }
                                LEN_ACCUMULATION = Math.min(LEN_ACCUMULATION + lenEachTime, RESULT_BYTE_LEN);
                            }
                        }
                    } else {
                        Log.i(TAG, "lenEachTime: " + lenEachTime);
                        Thread.sleep(10);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Set on every exit, including errors and the end of the stream.
            URF520CMDs.BaseCMD.KEEP_READING = true;
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Binder.restoreCallingIdentity(id);
        }
    }


    @Override
    public void stop() {

        // Ends reading and closes the port first, then cuts module power.
        stopNoPowerOff();
        powerOff();
    }

    /**
     * Clearing isConnected ends keepReading's loop only after its next read returns. The port is
     * closed before the log writer, so a missing or failing writer cannot keep it open.
     */
    public void stopNoPowerOff() {
        isConnected = false;
        isInving = false;
        resetNormalBuffer();

        boolean b = false;
        try {
            b = zw_COM_close();
            Log.i(TAG, "stopNoPowerOff: " + String.format("zw_COM_close:%b", b));
            thiz = null;
            if (mFw != null) mFw.close();
        } catch (RemoteException | IOException e) {
            e.printStackTrace();

        }
    }

    private void resetNormalBuffer() {

        // Guarded by the same lock keepReading takes, so a reset never interleaves with a copy
        // into the buffer.
        synchronized (RESULT_BYTE) {
            for (int i = 0; i < RESULT_BYTE_LEN; i++) {
                RESULT_BYTE[i] = -1;
                LEN_ACCUMULATION = 0;
            }
        }
    }

    /**
     * Copies whatever has arrived once cooperateWait returns, whether the reply ended, the link
     * dropped or the wait timed out. If an interrupt arrives it is logged and the partial reply is
     * copied anyway.
     */
    @Override
    public byte[] readNormalBuffer() {

        try {
            cooperateWait();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        byte[] bytes = new byte[LEN_ACCUMULATION];
        System.arraycopy(RESULT_BYTE, 0, bytes, 0, LEN_ACCUMULATION);
        return bytes;
    }

    @Override
    public RingBuffer<Byte> getRingBuffer() {
        return RING_BUFFER;
    }


    /**
     * Clears the reply buffer again just before sending, then wraps the shared fd through the
     * hidden setInt$ setter and writes. Returns false if any step throws; the caller's Binder
     * identity is cleared for the call and restored in finally.
     */
    public boolean zw_COM_write(final byte[] data) throws RemoteException {
        long id = Binder.clearCallingIdentity();
        boolean b = true;

        FileOutputStream fos = null;

        try {
            resetNormalBuffer();
            FileDescriptor fdes = new FileDescriptor();
            Method setInt = fdes.getClass().getMethod("setInt$", int.class);
            setInt.invoke(fdes, mFileDescriptor.get());

            Log.i(TAG, "zw_COM_write: " + String.format("mFileDescriptor:%d", mFileDescriptor.get()));
            fos = new FileOutputStream(fdes);
            if (fos != null) {
                fos.write(data);
                fos.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            b = false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
            }

            Binder.restoreCallingIdentity(id);
        }
        return b;
    }

    /**
     * Opens with flag 0 through SerialNative and reads the raw fd number out through the hidden
     * getInt$ accessor; returns -1 on a null descriptor or any exception.
     */
    public static int zw_COM_Open(String comport, int baudrate) throws RemoteException {
        long id = Binder.clearCallingIdentity();
        int fileDescriptor = -1;
        try {
            Log.i(TAG, String.format("zw_COM_Open: %s, %d", comport, baudrate));
            FileDescriptor fdes = SerialNative.getInstance().openSerial(comport, baudrate, 0);
            Log.i(TAG, "zw_COM_Open: " + String.format("fdes is null :%b", fdes == null));
            if (fdes == null) {
                return fileDescriptor;
            }
            Method getInt = fdes.getClass().getMethod("getInt$");
            fileDescriptor = (int) getInt.invoke(fdes);

            Log.i(TAG, "zw_COM_Open: " + String.format("mFileDescriptor:%d", fileDescriptor));
        } catch (Exception e) {
            //打开串口异常
            e.printStackTrace();
            fileDescriptor = -1;
        } finally {
            Binder.restoreCallingIdentity(id);
        }
        return fileDescriptor;
    }

    /**
     * Closes through SerialNative with the shared fd and returns false if that throws.
     */
    public boolean zw_COM_close() throws RemoteException {
        long id = Binder.clearCallingIdentity();
        boolean b = true;
        try {
            Log.d(TAG, String.format("zw_COM_close: %d", mFileDescriptor.get()));
            b = SerialNative.getInstance().closeSerial(mFileDescriptor.get());
        } catch (Exception e) {
            //关闭串口异常
            b = false;
            e.printStackTrace();
        } finally {
            Binder.restoreCallingIdentity(id);
        }
        return b;
    }

    private static boolean hasPowerOffed = false;

    /**
     * True only when the first line of the power node reads exactly "1"; a read error gives false.
     */
    public static boolean isPowerOn() {
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(POWER_PATH);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BufferedReader bufferedReader = new BufferedReader(fileReader);
        try {
            String s = bufferedReader.readLine();
            Log.i(TAG, "isPowerOn: " + s);
            return POWER_ON.equals(s);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes "1" to the power node; any exception is logged and gives false.
     */
    private boolean powerOn() {
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(POWER_PATH);
            fileWriter.write(POWER_ON);
            fileWriter.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes "0" to the power node; any exception is logged and gives false.
     */
    public boolean powerOff() {
        Log.i(TAG, "powerOff: " + POWER_PATH + "-" + POWER_OFF);
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(POWER_PATH);
            fileWriter.write(POWER_OFF);
            fileWriter.close();
            Log.i(TAG, "powerOff: success");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    boolean runCoo = true;

    /**
     * A helper thread checks every 10 ms and notifies the lock when a stop-inventory command is
     * pending, the reply looks complete, the link is down or inventory mode is on. The caller
     * waits at most TIME_OUT_THREAD_WAIT_MILLIS; clearing runCoo afterwards also stops the helper
     * when the wait timed out.
     */
    private void cooperateWait() throws InterruptedException {
        runCoo = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "cooperateWait run : " + runCoo);
                while (runCoo) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (isStopInvMem || isReceiveFinished(sendCmdLen) || !isConnected || isInving) {

                        synchronized (THREAD_LOCK) {
                            THREAD_LOCK.notify();
                        }

                        break;
                    }
                }
            }
        }).start();
        synchronized (THREAD_LOCK) {
            Log.i(TAG, "cooperateWait: command wait time out " + TIME_OUT_THREAD_WAIT_MILLIS);
            THREAD_LOCK.wait(TIME_OUT_THREAD_WAIT_MILLIS);
            runCoo = false;

        }
    }

    /**
     * Waits until at least as many bytes as the command held have arrived, then scans from two
     * before that length to the end for any of three marker bytes. Example: an 8-byte command with
     * 10 bytes received checks indices 6 through 9.
     */
    private boolean isReceiveFinished(int sendCmdLen) {

        if (LEN_ACCUMULATION >= sendCmdLen) {
            for (int i = sendCmdLen - 2; i < LEN_ACCUMULATION; i++) {
                if (RESULT_BYTE[i] == 0x06 || RESULT_BYTE[i] == 0x15|| RESULT_BYTE[i] == 0x05) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Formats the current time as year-month-day and 24-hour time.
     */
    private String getDateTime() {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }
}
