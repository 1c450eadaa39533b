/*
 * Keeps one TCP socket connection to the reader and sorts its incoming bytes by mode. Commands go
 * out through write on a single worker thread. That thread also clears the result buffer and
 * records whether the command is an inventory or a stop-inventory. A keepReading loop, run by the
 * caller, pushes bytes received during inventory into the ring buffer and appends other replies to
 * a fixed 1024-byte result array. readNormalBuffer then blocks until the reply looks complete or
 * the wait times out, and returns the bytes gathered so far.
 */
package com.elmeno.uhf.lib.adapters.newland.urf520;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Communication2 extends BaseCommunication{

    private static final String TAG = Communication2.class.getSimpleName();

    /**
     * Count of valid bytes in RESULT_BYTE. It is static, so every instance shares it, and
     * keepReading clamps it to RESULT_BYTE_LEN.
     */
    static int LEN_ACCUMULATION = 0;

    int RESULT_BYTE_LEN = 1024;
    static int ASK_BUFFER_LEN = 10240;
    /**
     * Holds the reply to the last non-inventory command. resetNormalBuffer fills it with -1 before
     * each send, so slots that were not written read as -1.
     */
    byte[] RESULT_BYTE = new byte[RESULT_BYTE_LEN];
    /**
     * Receives every byte read while isInving is set; consumers drain it through getRingBuffer.
     */
    RingBuffer<Byte> RING_BUFFER = new RingBuffer<>(ASK_BUFFER_LEN);

    /**
     * Singleton built by getIns. It is cleared by stop, or by getIns when the socket could not be
     * opened.
     */
    static Communication2 instance = null;

    static Stream stream;

    /**
     * Set false only when a read reaches end of stream. That ends keepReading and the polling loop
     * in cooperateWait.
     */
    private boolean isConnected = true;

    /**
     * Both flags are set on the executor thread just before each command is sent, and they decide
     * where keepReading puts incoming bytes.
     */
    private boolean isInving = false;
    private boolean isStopInvMem = false;

    /**
     * Length of the most recently submitted command, set on the caller's thread. cooperateWait
     * treats a reply at least this long as one of its completion conditions.
     */
    private  static int sendCmdLen = 0;

    /**
     * Monitor for the handoff in cooperateWait; it is the instance itself.
     */
    private final Object THREAD_LOCK = this;

    private static File mFile;
    private static FileWriter mFw;

    /**
     * Runs sends one at a time in submission order, so one command's buffer reset never overlaps
     * another command's write.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Byte counters used only for logging; both are reset whenever a non-inventory chunk arrives.
     */
    int accumulationLenDebug = 0;
    int accumulationLenDebugPut = 0;

    //流
    class Stream{
        /**
         * Groups the socket with its two streams so that stop can close all three together.
         */
        OutputStream outputStream;
        InputStream inputStream;
        Socket socket;

        public Stream(OutputStream outputStream, InputStream inputStream, Socket socket) {
            this.outputStream = outputStream;
            this.inputStream = inputStream;
            this.socket = socket;
        }
    }

    /**
     * 获取通信实例
     * @param ip ip地址
     * @param port 端口
     * @return 实例
     */
    public static Communication2 getIns(String ip, int port){

        // Only the first call, or the first after the singleton was cleared, uses ip and port to
        // build the instance and recreate the log file. Later calls reuse the instance.
        if(instance == null){
            instance = new Communication2(ip,port);

            //log 文件
            mFile = new File("/sdcard/zw_log520.txt");
            try {
                mFile.delete();
                if (!mFile.exists()) {
                    mFile.createNewFile();
                }
                if (mFw != null) mFw.close();
                mFw = new FileWriter(mFile, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // stream stays null when the constructor could not open the socket, so the caller gets
        // null and the next call builds the instance anew.
        if(stream == null || stream.socket == null){
            instance = null;
            return null;
        }else if(!stream.socket.isConnected()){
            //不连接就连接
            try {
                // Reconnects a socket that exists but is not connected. A failure is only printed,
                // and the instance is still returned.
                stream.socket.connect(new InetSocketAddress(ip,port));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return instance;
    }

    private Communication2(String ip,int port){
        try {
            // On failure stream is left null, which getIns treats as a failed construction.
            stream = getStream(ip, port);
        } catch (IOException e) {
            stream = null;
            Log.e(TAG, "Communication2: " + e.getMessage() );
        }
    }

    private Stream getStream(String ip,int port) throws IOException {
        // The constructor connects at once and throws on failure, and the constructor's catch
        // handles that.
        Socket socket = new Socket(ip, port);
        System.out.println("isConnected:" + socket.isConnected());
        // 获取输入输出流对象
        InputStream dataInputStream = socket.getInputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(socket.getOutputStream());

        return new Stream(dataOutputStream,dataInputStream,socket);
    }

    @Override
    public boolean write(final byte[] data,final boolean isInv,final boolean isStopInv) {

        //在单线程池中发送

        sendCmdLen = data == null ? 0:data.length;

        // sendCmdLen is set before the task is queued, so a readNormalBuffer call that follows
        // sees the new target length. The method returns true as soon as the task is queued; write
        // errors are only printed.
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    Log.i(TAG, "singleThreadExecutor: " + Thread.currentThread().getId());

                    //重置结果buffer
                    resetNormalBuffer();

                    // The flags are switched inside the task, after the reset, so keepReading
                    // files the reply to this command under the new mode.
                    isInving = isInv;
                    isStopInvMem = isStopInv;

                    //长度为空时，要把数组长度置为0
                    stream.outputStream.write(data,0,data == null? 0:data.length);
                    stream.outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        return true;
    }

    @Override
    public void keepReading(){
        try{
            // Runs on the calling thread until end of stream or an exception, taking up to 256
            // bytes per read.
            int BUFF_LEN = 256;
            Byte[] buffer = new Byte[BUFF_LEN];
            int lenEachTime = 0;
            while (isConnected){
                byte[] chunk = new byte[BUFF_LEN];

                long readStartTime = System.currentTimeMillis();
                // Blocks until data arrives. A return of -1 at end of stream marks the
                // connection as lost and ends the loop.
                lenEachTime = stream.inputStream.read(chunk);
                if(lenEachTime < 0){
                    isConnected = false;
                    break;
                }

                long readEndTime = System.currentTimeMillis();
                Log.i(TAG, "keepReading: " + String.format("read %d ms",readEndTime - readStartTime));

                long copyStartTime = System.currentTimeMillis();
                // Copies into boxed Bytes because RingBuffer stores Byte objects.
                for (int i = 0; i < lenEachTime; i++) {
                    buffer[i] = chunk[i];
                }

                long copyEndTime = System.currentTimeMillis();
                Log.i(TAG, "keepReading: " + String.format("copy %d ms",copyEndTime - copyStartTime));
                Log.i(TAG, "lenEachTime: " + lenEachTime);
                if(lenEachTime > 0){

                    //连接已断开，不再处理读到的数据
                    if(!isConnected){
                        return;
                    }

                    //盘存标签，就放入队列
                    if(isInving){
                        accumulationLenDebug += lenEachTime;
                        long startTime = System.currentTimeMillis();

                        // Each byte is put separately into a ring buffer whose capacity is
                        // ASK_BUFFER_LEN, 10240.
                        for (int i = 0; i < lenEachTime; i++) {
                            RING_BUFFER.put(buffer[i]);
                            accumulationLenDebugPut++;
                        }

                        long endTime = System.currentTimeMillis();


                        int available = RING_BUFFER.available();
                        int remainingCapacity = RING_BUFFER.remainingCapacity();
                        Log.i(TAG, "keepReading: " + String.format("available %d, remainingCapacity %d",available,remainingCapacity));
                        Log.i(TAG, "keepReading: " + String.format("RING_BUFFER.put %d ms",endTime - startTime));
                    }else{
                        Log.i(TAG, "keepReading: " + String.format("accumulationLenDebug %d,accumulationLenDebugPut %d",accumulationLenDebug,accumulationLenDebugPut));
                        accumulationLenDebug = 0;
                        accumulationLenDebugPut = 0;

                        //不是盘存标签，就放到结果缓存，最后取出来

                        //停止盘存时不写入结果缓存
                        synchronized (RESULT_BYTE){
                            // During a stop-inventory command bytes are not stored but the length
                            // still grows. readNormalBuffer then returns slots still holding -1,
                            // and the length test in cooperateWait can be met.
                            if(!isStopInvMem){
                                // The copy is clipped to the room left. With 1000 bytes held and
                                // 100 read, 24 are copied and the length reaches 1024; further
                                // chunks copy nothing.
                                System.arraycopy(chunk,0,RESULT_BYTE,LEN_ACCUMULATION,Math.min(lenEachTime, RESULT_BYTE_LEN - LEN_ACCUMULATION));
                            }

                            LEN_ACCUMULATION = Math.min(LEN_ACCUMULATION + lenEachTime, RESULT_BYTE_LEN);
                        }
                    }
                }else{
                    // A zero-length read waits 10 ms before trying again.
                    Thread.sleep(10);
                }
            }
        }catch(Exception e){

            Log.e(TAG, "keepReading: " + isInving );

            e.printStackTrace();
        }finally {
            // On any exit, including end of stream, the shared KEEP_READING flag is set back to
            // true.
            URF520CMDs.BaseCMD.KEEP_READING = true;
        }
    }

    @Override
    public void stop(){
        try {
            // Closes both streams, the socket and the log writer, then clears the singleton so the
            // next getIns opens a new connection. An IOException is rethrown unchecked and leaves
            // the singleton set.
            stream.outputStream.close();
            stream.inputStream.close();
            stream.socket.close();
            if (mFw != null) mFw.close();
            instance = null;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * 在写命令前，重置结果buffer为-1，并把累计长度置0
     */
    private void resetNormalBuffer(){
        // Locks RESULT_BYTE, the same monitor keepReading holds while appending, so a reset and an
        // append cannot interleave.
        synchronized (RESULT_BYTE){
            for (int i = 0; i < RESULT_BYTE_LEN; i++) {
                RESULT_BYTE[i] = -1;

                //reset accumulation to 0
                LEN_ACCUMULATION = 0;
            }
        }
    }

    @Override
    public byte[] readNormalBuffer(){

        try {
            // Blocks until the reply looks complete, the flags end the wait, or
            // TIME_OUT_THREAD_WAIT_MILLIS passes. The copy below happens in every case.
            cooperateWait();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        //截取前面一段有效数据到新的数组，然后取出来
        byte[] bytes = new byte[LEN_ACCUMULATION];
        System.arraycopy(RESULT_BYTE,0,bytes,0,LEN_ACCUMULATION);

        return bytes;
    }

    @Override
    public RingBuffer<Byte> getRingBuffer(){
        return RING_BUFFER;
    }

    /**
     * 封装一个辅助等待方法
     */
    private void cooperateWait() throws InterruptedException {
        //开启等待线程，看看是等数据读取结束，还是超时提醒
        Thread waiter = new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 10 ms. It stops when a stop-inventory is active, both completion
                // checks pass, the connection is lost, or an inventory is running.
                do{
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                }while (!isStopInvMem && (!isReceiveFinished(sendCmdLen) || !isReceiveFinished()) && isConnected && !isInving);

                synchronized (THREAD_LOCK){
                    // Wakes the caller blocked in the wait below.
                    THREAD_LOCK.notify();
                }
            }
        });
        waiter.start();

        synchronized (THREAD_LOCK){
            try {
                // Returns on notify or after the timeout. The finally interrupts the poller so it
                // does not outlive the wait.
                THREAD_LOCK.wait(TIME_OUT_THREAD_WAIT_MILLIS);
            } finally {
                waiter.interrupt();
            }
        }
    }

    private boolean isReceiveFinished(int sendCmdLen){
        // The reply counts as complete once at least as many bytes came back as were sent; for
        // example, a 7-byte command needs 7 reply bytes.
        if(LEN_ACCUMULATION >= sendCmdLen){
            return true;
        }
        return false;
    }

    /**
     * 读取结束，标签返回
     */
    private boolean isReceiveFinished(){

        // Returns true as soon as any of the marker values 6, 21 or 5 appears among the valid
        // bytes. From index 3 on, the window i-2 to i is checked. With no bytes received the loop
        // never runs and the result is false.
        for(int i = 0; i < LEN_ACCUMULATION; i++){

            //结果中出现 6 或者 21 或者 5 即视为读取结束
            if(
                    (//前一段
                            i < 3 && (RESULT_BYTE[i] == 6 || RESULT_BYTE[i] == 21 || RESULT_BYTE[i] == 5)
                    ) ||
                            (//后一段
                                    i >= 3 &&
                                            (
                                                    (RESULT_BYTE[i - 2] == 6 || RESULT_BYTE[i - 2] == 21 || RESULT_BYTE[i - 2] == 5) ||
                                                            (RESULT_BYTE[i - 1] == 6 || RESULT_BYTE[i - 1] == 21 || RESULT_BYTE[i - 1] == 5) ||
                                                            (RESULT_BYTE[i] == 6 || RESULT_BYTE[i] == 21 || RESULT_BYTE[i] == 5)
                                            )
                    )
            ){
                return true;
            }
        }

        return false;
    }



}
