/*
 * Keeps one shared BLE GATT client connection and turns Android's callback-driven GATT API into
 * blocking and non-blocking calls. asynConnectBLE opens the GATT with autoConnect. mGattCallback
 * then moves mConnectionState through STATE_CONNECTED_NOT_READY to STATE_CONNECTED_AND_READY,
 * enables notifications on the UART notify characteristic, and tells the registered state
 * listeners. syncReadData and syncWriteData hold mLockObj, mark a pending result slot in
 * mReadDataBundle, start the GATT operation and wait; onCharacteristicRead and
 * onCharacteristicChanged fill that slot and wake the waiter. Notifications that arrive with no
 * call pending go to the data callbacks instead. Static helpers parse hex-string packets and
 * reassemble multi-packet messages in static shared state, so fragments must be fed in order.
 */
package com.elmeno.uhf.lib.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.elmeno.uhf.lib.HexUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public  class NewlandBLEOperator {

    private static final String TAG = "NL_UHF/BLECommonOperator";

    //ble status
    public static final int STATE_DISCONNECTED = BluetoothProfile.STATE_DISCONNECTED;// 0
    /**
     * The class's own states are negative, so they stay apart from BluetoothProfile's non-negative
     * values; only STATE_DISCONNECTED reuses the platform value. Listeners receive these constants
     * as newState.
     */
    public static final int STATE_CONNECTING = -1;
    public static final int STATE_CONNECTED_NOT_READY = -2;
    public static final int STATE_CONNECTED_AND_READY = -3;
    public static final int STATE_CLOSED = -4;
    public static final int STATE_CONNECT_FAIL = -5;
    public static final int STATE_NONE = -100; // Init or closed.

    // Global variable
    private int mConnectionState = STATE_NONE;
    /**
     * Used only as the context for connectGatt.
     */
    private Context mContext;

    private BluetoothAdapter mBtAdapter;
    /**
     * Replaced on each connect, and set to null by disconnectBLE, by a failed connection status
     * and by failed service discovery; sync and async I/O need it non-null.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Set after service discovery and only read there.
     */
    private BluetoothGattService mUartGattService;
    /**
     * Created lazily by getInstance; the first context passed is the one kept.
     */
    private static NewlandBLEOperator mInstance;
    private List<BLEStateChangeListener> mStateListenerList;
    private List<DataCallback> mDataCallbackList;
    private BluetoothDevice mBLEDevice;
    /**
     * Guards mReadDataBundle; sync calls wait on it and the GATT callbacks notify it.
     */
    private Object mLockObj=new Object();
    /**
     * Result slot for the one pending sync call: the key EXTRA_READ_DATA being present means a
     * call is waiting, and its value stays null until data arrives.
     */
    private Bundle mReadDataBundle=new Bundle();
    private static final String EXTRA_READ_DATA="extra_read_data";

    /**
     * Private, so instances come only from getInstance; it fetches the default adapter once.
     */
    private NewlandBLEOperator(Context ctx){
        mContext=ctx;
        mStateListenerList =new ArrayList<BLEStateChangeListener>();
        mDataCallbackList=new ArrayList<DataCallback>();
        init();
    }

    /**
     * Later calls ignore ctx and return the instance built on the first call.
     */
    public static NewlandBLEOperator getInstance(Context ctx) {
        if(mInstance==null){
            mInstance=new NewlandBLEOperator(ctx);
        }
        return mInstance;
    }


    /**
     * Duplicates are skipped by an equals-based contains check, so each listener is called once
     * per event, in registration order.
     */
    public void registerStateChangeListener(BLEStateChangeListener stateChangeListener){
        if(!mStateListenerList.contains(stateChangeListener))
        {
            mStateListenerList.add(stateChangeListener);
        }
    }

    public void unRegisterStateChangeListener(BLEStateChangeListener stateChangeListener){
        if(stateChangeListener!=null){
            mStateListenerList.remove(stateChangeListener);
        }
    }

    /**
     * Same duplicate rule as the state listeners.
     */
    public void registerDataCallback(DataCallback dataCallback){
        if(!mDataCallbackList.contains(dataCallback))
        {
            mDataCallbackList.add(dataCallback);
        }
    }

    public void unRegisterDataCallback(DataCallback dataCallback){
        if(mDataCallbackList!=null){
            mDataCallbackList.remove(dataCallback);
        }
    }

    /**
     * Returns true when a GATT object was obtained, which does not mean the device is connected;
     * the real outcome arrives later through mGattCallback. Listeners first get STATE_CONNECTING,
     * and then STATE_CONNECT_FAIL if no GATT could be created. An invalid address makes
     * getRemoteDevice throw, and this method does not catch it.
     */
    public boolean asynConnectBLE(String deviceAddress) {
        // With no adapter, init found no Bluetooth; no state change is sent in that case.
        if (mBtAdapter == null) {
            return false;
        }

        mConnectionState = STATE_CONNECTING;
        sendStateChange(null,0,STATE_CONNECTING);
        BluetoothDevice device = mBtAdapter.getRemoteDevice(deviceAddress);
        String name=device==null?null:device.getName();
        BluetoothGatt gatt = null;
        int status = BluetoothGatt.GATT_FAILURE;
        if (device != null) {
            // autoConnect: the connection is established once the device becomes available
            if (mBluetoothGatt != null) {
                // The earlier GATT is closed first, so its callbacks stop and only one client
                // connection stays open.
                mBluetoothGatt.close();
            }
            gatt = device.connectGatt(mContext, true, mGattCallback);
            mBluetoothGatt = gatt;
            if (gatt != null) {
                status = BluetoothGatt.GATT_SUCCESS;
            }
        }
        // status is GATT_SUCCESS only when connectGatt returned an object.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            mConnectionState = STATE_CONNECT_FAIL;
            sendStateChange(null,0,STATE_CONNECT_FAIL);
        }
        Log.d(TAG, "asynConnectBLE(),Got remote device: " + name + ",status: " + status);
        return gatt != null;

    }

    /**
     * Always returns true, even when nothing was connected. mConnectionState is not changed here;
     * only the GATT callback updates it.
     */
    public boolean disconnectBLE() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt=null;
        }
        return  true;
    }


    /**
     * Synchronous read the data on the characteristic.
     *
     * @param serviceUUID        , Service UUID.
     * @param characteristicUUID , data characteristic UUID.
     * @param timeout_ms         , wait timeout in milliseconds, 2000 ms if not positive.
     * @return Return null if it failed reading.
     */
    public byte[] syncReadData(UUID serviceUUID, UUID characteristicUUID, long timeout_ms) {
        Log.d(TAG,"Enter syncReadData()...");
        // Returns null at once, without blocking, unless service discovery has finished.
        if (!isConnect() || mBluetoothGatt == null) {
            return null;
        }
        // Holding mLockObj serializes all sync reads and writes, so at most one result slot is
        // ever pending.
        synchronized (mLockObj) {
            BluetoothGattService gattService = mBluetoothGatt.getService(serviceUUID);
            if (gattService == null) {
                Log.d(TAG, "syncReadData: gatt service not found.");
                return null;
            }

            Log.d(TAG, "syncReadData(), gatt service found.");
            BluetoothGattCharacteristic readCharact = gattService.getCharacteristic(characteristicUUID);

            if (readCharact == null) {
                Log.d(TAG, "syncReadData: read characteristic not found.");
                return null;
            }

            try {
                boolean suc;
                // This only turns on local delivery, so that onCharacteristicChanged can also fill
                // the result; it writes no descriptor.
                mBluetoothGatt.setCharacteristicNotification(readCharact, true);
                Log.d(TAG, "syncReadData(), Characteristic uuid: ["+characteristicUUID+"]");
                // A key with a null value marks the call as pending; both callbacks check
                // containsKey before storing data.
                mReadDataBundle.putByteArray(EXTRA_READ_DATA,null);
                Log.d(TAG, "syncReadData(): waitting read result...");
                suc = mBluetoothGatt.readCharacteristic(readCharact);
                if (!suc) {
                    Log.d(TAG, "syncReadData(): read characteristic failed.");
                    mReadDataBundle.remove(EXTRA_READ_DATA);
                    return null;
                }

                // This Lock is unlocked at onCharacteristicRead() or onCharacteristicChanged() when data arrives.
                timeout_ms = timeout_ms>0?timeout_ms:2000L;
                // wait releases mLockObj so the callback can store data and notify. A timeout
                // leaves the slot null, so the method returns null. For example, a timeout_ms of 0
                // waits 2000 ms.
                mLockObj.wait(timeout_ms);

                byte[] result=mReadDataBundle.getByteArray(EXTRA_READ_DATA);
                Log.d(TAG,"syncReadData: waitting complete,timeout: "+timeout_ms+"ms,result: "
                        +(result==null?null:Arrays.toString(result)));
                return result;
            } catch (Exception e) {
                Log.w(TAG, "syncReadData characteristic " +characteristicUUID.toString() + ",failed", e);
                return null;
            }finally {
                // Removing the key ends the pending state, so later notifications go to the data
                // callbacks again.
                mReadDataBundle.remove(EXTRA_READ_DATA);
            }
        }
    }

    /**
     * Writes bytesData and blocks for the device's reply. The result is the first non-empty
     * notification or read value stored while the call is pending, not a write acknowledgement,
     * because onCharacteristicWrite wakes no one. It returns null when the link is not ready, the
     * service or characteristic is missing, the adapter is off, the write cannot start, the wait
     * times out, or an exception occurs.
     */
    public byte[] syncWriteData(UUID serviceUUID, UUID characteristicUUID,
                                 byte[] bytesData, long timeout_ms) {
        if (isConnect() && mBluetoothGatt != null) {
            synchronized (mLockObj) {
                BluetoothGattService gattService = mBluetoothGatt.getService(serviceUUID);
                if (gattService == null) {
                    Log.d(TAG, "syncWriteData: gatt service not found.");
                    return null;
                }

                BluetoothGattCharacteristic writeCharact = gattService.getCharacteristic(characteristicUUID);

                if (writeCharact == null) {
                    Log.d(TAG, "syncWriteData: write characteristic not found.");
                    return null;
                }


                // WRITE_TYPE_DEFAULT asks for a write with response.
                writeCharact.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                writeCharact.setValue(bytesData);
                try {

                    // Bails out if Bluetooth was switched off while the GATT object still exists.
                    int btState=mBtAdapter.getState();
                    if(btState!=BluetoothAdapter.STATE_ON){
                        Log.d(TAG,"BLE device is disconnected,return directly.");
                        return null;
                    }

                    boolean suc;
                    mBluetoothGatt.setCharacteristicNotification(writeCharact,true);
                    // The pending key is set before the write starts. A reply that arrives before
                    // wait() blocks on mLockObj inside the callback and is stored once wait
                    // releases the lock, so it is not lost.
                    mReadDataBundle.putByteArray(EXTRA_READ_DATA,null);
                    suc = mBluetoothGatt.writeCharacteristic(writeCharact);


                    if(!suc){
                        mReadDataBundle.remove(EXTRA_READ_DATA);
                        Log.d(TAG,"syncWriteData: failed...");
                        return null;
                    }
                    Log.d(TAG,"syncWriteData: waitting read result,uuid: ["+characteristicUUID+"]");
                    // Kept only to log how long the wait really took.
                    long begin = System.currentTimeMillis();

                    // This Lock is unlocked at onCharacteristicChanged() when the response arrives.
                    timeout_ms = timeout_ms>0?timeout_ms:2000L;
                    mLockObj.wait(timeout_ms);

                    byte[] result=mReadDataBundle.getByteArray(EXTRA_READ_DATA);
                    String hexResultStr=result==null?null: HexUtil.bytesToHexString(result);
                    long spanTime=System.currentTimeMillis()-begin;
                    Log.d(TAG,"syncWriteData: waitting complete,timeout: "+timeout_ms+"ms, wait time: "
                            +spanTime+"ms,result: "+hexResultStr);

                    return result;
                } catch (Exception e) {
                    Log.w(TAG, "syncWriteData characteristic " +characteristicUUID.toString()+ ",failed", e);
                    return null;
                }finally {
                    mReadDataBundle.remove(EXTRA_READ_DATA);
                }
            }
        }
        Log.d(TAG,"It is not connected,or mBluetoothGatt = "+mBluetoothGatt);
        return null;
    }

    /**
     *
     * @param serviceUUID , Service UUID.
     * @param characteristicUUID , data characteristic UUID.
     * @param bytesData , data.
     * @return true if the write was started.
     */
    public boolean asynWriteData(UUID serviceUUID,UUID characteristicUUID,byte[] bytesData){
        // Locks on this, not mLockObj, so it neither blocks on nor is blocked by a pending sync
        // call. It only starts the write. Any reply reaches the data callbacks unless a sync call
        // happens to be pending and takes it.
        if (isConnect() && mBluetoothGatt != null) {
            synchronized (this) {
                boolean suc;
                BluetoothGattService gattService = mBluetoothGatt.getService(serviceUUID);
                if (gattService == null) {
                    Log.d(TAG, "asynWriteData: gatt service not found.");
                    return false;
                }

                BluetoothGattCharacteristic writeCharact = gattService.getCharacteristic(characteristicUUID);

                if (writeCharact == null) {
                    Log.d(TAG, "syncWriteData: write characteristic not found.");
                    return false;
                }

                // The write type is not set here, so whatever type the characteristic object
                // already holds is used.
                writeCharact.setValue(bytesData);
                try {
                    suc=mBluetoothGatt.writeCharacteristic(writeCharact);
                    return suc;
                } catch (Exception e) {
                    Log.d(TAG,"asynWriteData: failed.",e);
                    return false;
                }
            }
        }
        return false;
    }



    /**
     * getDefaultAdapter returns null on hardware without Bluetooth, which makes asynConnectBLE
     * return false.
     */
    private void init() {
        if (mBtAdapter == null) {
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        }
    }

    /**
     * Enable or disable notifications for a given characteristic.
     *
     * @param bluetoothGatt  GATT connection to use.
     * @param enable         Set to true to enable notifications
     * @param characteristic Characteristic to act on.
     * @param descriptorUuid UUID of the client configuration descriptor.
     */
    private static boolean enableNotification(BluetoothGatt bluetoothGatt,
                                              boolean enable, BluetoothGattCharacteristic characteristic,UUID descriptorUuid) {
        if (bluetoothGatt == null || characteristic == null)
            return false;

        // A characteristic without the NOTIFY property gets no change at all, and the method
        // returns false.
        int properties = characteristic.getProperties();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0)
            return false;

        // The local flag is set before the descriptor is looked up. A later false return (no
        // descriptor) leaves that flag set.
        if (!bluetoothGatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }

        BluetoothGattDescriptor clientConfig = characteristic
                .getDescriptor(descriptorUuid);
        if (clientConfig == null)
            return false;

        if (enable) {
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        // true means only that the descriptor write was queued; its result arrives in
        // onDescriptorWrite.
        return bluetoothGatt.writeDescriptor(clientConfig);
    }

    /**
     * Logs on every call, including each sync or async I/O attempt.
     */
    private boolean isConnect() {
        Log.d(TAG, "isConnect(),"+(mConnectionState == STATE_CONNECTED_AND_READY));
        return mConnectionState == STATE_CONNECTED_AND_READY;
    }

    /**
     * Called on the caller's thread from asynConnectBLE and on the GATT callback thread otherwise.
     * States generated locally pass a null gatt and status 0.
     */
    private void sendStateChange(BluetoothGatt gatt, int status, int newState){
        Log.d(TAG,"sendStateChange ble : "
                + String.format("gatt: %s, status: %d, newState: %d", gatt,
                status, newState));
        for(BLEStateChangeListener client:mStateListenerList){
            client.onBLEStateChange(gatt,status,newState);
        }
    }

    /**
     * Reached only for notifications that no pending sync call took.
     */
    private void sendReceivedData(BluetoothGatt gatt, UUID uuid, byte[] byteValues){
        for (DataCallback dataCallback :mDataCallbackList){
            dataCallback.onDataChange(gatt,uuid,byteValues);
        }
    }

    /**
     * newState is always one of this class's STATE_ constants, never a raw BluetoothProfile value
     * other than the shared 0.
     */
    public interface      BLEStateChangeListener {
        void onBLEStateChange(BluetoothGatt gatt, int status, int newState);
    }

    /**
     * uuid is the characteristic that notified, and byteValues is never null or empty.
     */
    public interface      DataCallback {
        void onDataChange(BluetoothGatt gatt, UUID uuid, byte[] byteValues);
    }

    /**
     * One instance serves every connection this operator opens.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    Log.i(TAG, "Connected to GATT server success.");
                    // Still not ready, so sync calls keep returning null until
                    // onServicesDiscovered succeeds.
                    mConnectionState = STATE_CONNECTED_NOT_READY;
                    // Start service discovery
                    boolean success = gatt.discoverServices();
                    Log.v(TAG, "Attempting to start GATT service discovery... " + (success ? "succeed" : "failed"));
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Log.w(TAG, "Disconnected from GATT server");
                    // mBluetoothGatt is kept here, unlike in the failure branch below.
                    mConnectionState = STATE_DISCONNECTED;
                }
            } else {
                Log.i(TAG, "onConnectionStateChange error " + status);
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    mConnectionState = STATE_DISCONNECTED;
                } else {
                    mConnectionState = STATE_CONNECT_FAIL;
                }
                // After a failed status the GATT is closed and dropped, so it stops reconnecting
                // on its own and later sync calls return null until a new connect.
                gatt.close();
                mBluetoothGatt = null;
            }
            // Listeners are told about every outcome, including STATE_CONNECTED_NOT_READY.
            sendStateChange(gatt, status, mConnectionState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The state becomes ready even if the UART service is missing, but listeners hear
                // of it only when that service is found.
                mConnectionState = STATE_CONNECTED_AND_READY;

                boolean stat;
                Log.v(TAG, "GATT services discovered");
                mUartGattService = gatt.getService(NewlandUUIDS.UART_SERVICE_UUID);
                if(mUartGattService!=null){
                    // Adopts the gatt that completed discovery as the active connection.
                    mBluetoothGatt=gatt;
                    BluetoothGattCharacteristic notifyCharacteristic = mUartGattService.getCharacteristic(NewlandUUIDS.UART_NOTIFY_UUID);
                    // BATTERY_DESCRIPTOR_UUID has the same value as UART_DESCRIPTOR_UUID, so this
                    // writes the UART notify characteristic's configuration descriptor. It returns
                    // false if that characteristic is absent.
                    stat = enableNotification(gatt, true, notifyCharacteristic, NewlandUUIDS.BATTERY_DESCRIPTOR_UUID);
                    Log.v(TAG, "register Uart notification " + stat + " ");
                    sendStateChange(gatt, status, mConnectionState);
                }
            }else{
                // On failure the GATT is dropped but not closed, the state stays
                // STATE_CONNECTED_NOT_READY, and no listener is called.
                mBluetoothGatt=null;
                Log.w(TAG,"onServicesDiscovered fail "+status);
            }

        }


        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] readDatas=characteristic.getValue();
                String sHesResult=readDatas==null?null:HexUtil.bytesToHexString(readDatas);
                Log.d(TAG,"onCharacteristicRead,result: ["+sHesResult+"] UUID: ["+characteristic.getUuid()+"]");
                synchronized (mLockObj) {
                    // Read values are stored only for a pending sync call; with none pending they
                    // are dropped rather than passed to the data callbacks.
                    if(readDatas!=null&&readDatas.length>0&&mReadDataBundle.containsKey(EXTRA_READ_DATA)) {
                        mReadDataBundle.putByteArray(EXTRA_READ_DATA,readDatas);
                        mLockObj.notifyAll();
                    }
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if(status==BluetoothGatt.GATT_SUCCESS){
                byte[] readDatas = characteristic.getValue();
                UUID characteristicUuid=characteristic.getUuid();
                String sHesResult=readDatas==null?null:HexUtil.bytesToHexString(readDatas);
                Log.d(TAG,"onCharacteristicWrite,result: ["+sHesResult+"] UUID: ["+characteristicUuid+"]");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            UUID uuid = characteristic.getUuid();
            byte[] readBytesValue =characteristic.getValue();
            String rawHexString= HexUtil.bytesToHexString(readBytesValue);
            Log.v(TAG, "onCharacteristicChanged  receivedata: hex: ["+ rawHexString+"]UUID: ["+uuid+"]");
            // Empty notifications go nowhere.
            if(readBytesValue!=null&&readBytesValue.length>0) {
                // A pending synchronous call takes the data, otherwise it goes to the data callbacks
                boolean captured = false;
                // Ownership is decided inside the lock, but the data callbacks run after it is
                // released, so they never run while mLockObj is held.
                synchronized (mLockObj) {
                    if(mReadDataBundle.containsKey(EXTRA_READ_DATA)) {
                        mReadDataBundle.putByteArray(EXTRA_READ_DATA, readBytesValue);
                        mLockObj.notifyAll();
                        captured = true;
                    }
                }
                if(!captured){
                    sendReceivedData(gatt, uuid, readBytesValue);
                }
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        // The result of the descriptor write started by enableNotification ends here unchecked;
        // the remaining overrides only call super.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);

        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
        }

    };

    /**
     * Parses one hex-string packet that begins with START_PACKET_HEX. By character offset, [4,6)
     * is the packet count, [6,8) the index, [8,10) this packet's byte length, [10,14) the total
     * byte length, and the data runs from 14 up to the last 4 characters. For example, a
     * 30-character packet with count 01, index 01, length 06 and total 0006 gives a 12-character
     * data field. Non-hex header text throws NumberFormatException.
     */
    public static String decodePackageData(String hexStr)
    {
        if(hexStr!=null&&hexStr.length()>18&&hexStr.startsWith(NewlandUUIDS.START_PACKET_HEX))
        {
            int packetSum = Integer.parseInt(hexStr.substring(4, 6), 16);
            int packetIndex =  Integer.parseInt(hexStr.substring(6, 8), 16);
            int singlePacketLen = Integer.parseInt(hexStr.substring(8, 10), 16);
            int allPacketLen = Integer.parseInt(hexStr.substring(10, 14), 16);

            // A single packet whose lengths disagree, or a count of 0, falls through and returns
            // null.
            if(packetSum==1&&singlePacketLen==allPacketLen) {
                String dataField = subHexString(hexStr, 14, 4);
                Log.d(TAG, "decodePackageData: dateField: " + dataField);
                if(dataField==null)
                    return null;

                if(dataField.startsWith(NewlandUUIDS.RESPONE_UHF_PREFIX_HEX))
                {
                    // Drops the 4-character UHF prefix.
                    return dataField.substring(4);
                }
                else if(dataField.startsWith(NewlandUUIDS.RESPONE_IMU_PREFIX_HEX))
                {
                    return dataField;
                }
                else{
                    return dataField;
                }
            }
            else if(packetSum>1)
            {
                // Returns null until the last fragment completes the message.
                String data=appendHexString(hexStr,packetSum,packetIndex,singlePacketLen,allPacketLen);
                if(data!=null)
                {
                    // Clears the code type that appendHexString captured from the first fragment.
                    currentPacketCodeType=0;
                    if(data.startsWith(NewlandUUIDS.RESPONE_UHF_PREFIX_HEX))
                    {
                        return data.substring(4);
                    }
                    else if(data.startsWith(NewlandUUIDS.RESPONE_IMU_PREFIX_HEX))
                    {
                        return data;
                    }
                    else {
                        // Assembled data that is neither UHF nor IMU is kept only if characters
                        // [8,10) are "FF".
                        if("FF".equals(data.substring(8, 10)))
                        {
                            return data;
                        }
                        else
                            return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * end counts characters cut from the tail, not an end index. For example, 30 characters with
     * start 14 and end 4 gives substring(14,26). It returns null for null or empty input, or when
     * start plus end exceeds the length; if they are equal it returns an empty string.
     */
    public static String subHexString(String hexdata,int start ,int end )
    {
        if(hexdata!=null&&hexdata.length()>0&&hexdata.length()-start>0&&hexdata.length()-end>=start)
            return  hexdata.substring(start,hexdata.length()-end);
        else return null;
    }

    /**
     * Total byte length of the message being assembled, or 0 when idle.
     */
    private static int currentPacketLen=0;
    /**
     * Byte read from characters [24,26) of the first fragment.
     */
    public static int currentPacketCodeType=0;

    /**
     * Static, so every caller shares one reassembly buffer.
     */
    private static StringBuffer buffer;
    /**
     * Index 1 starts a new message and clears the buffer. Each fragment whose total length matches
     * appends its data field, and the message completes when the index equals the count and the
     * buffer holds allpacketLen*2 hex characters. For example, a total of 0x0030 (48 bytes)
     * completes at 96 characters. A missing fragment leaves the length short, so the method
     * returns null until the next index-1 fragment.
     */
    public static String appendHexString(String hexstring,int packetSum,int packetIndex,int sigleLen,int allpacketLen)
    {
        if(packetIndex==1)
        {
            if(buffer==null)
            {
                buffer=new StringBuffer();
            }else
            {
                buffer.delete(0, buffer.length());
            }
            // The length check guards substring(24,26); shorter first fragments leave the code
            // type unchanged.
            if(hexstring.length()>26) {
                currentPacketCodeType = Integer.parseInt(hexstring.substring(24, 26), 16);
            }
            currentPacketLen=allpacketLen;

        }
        // Fragments belonging to a message with a different total length are skipped.
        if(buffer!=null&&currentPacketLen==allpacketLen)
        {
            String dataFiled = subHexString(hexstring, 14, 4);
            buffer.append(dataFiled);
        }
        if(packetSum==packetIndex&&buffer!=null&&buffer.length()==currentPacketLen*2)
        {
            // Resetting to 0 stops later fragments from appending until a new index-1 fragment
            // arrives.
            currentPacketLen=0;
            if(buffer.toString().startsWith(NewlandUUIDS.RESPONE_UHF_PREFIX_HEX))
            {
                return subHexString(buffer.toString(), 0, 0);
            }else if(buffer.toString().startsWith(NewlandUUIDS.RESPONE_IMU_PREFIX_HEX))
            {
                return subHexString(buffer.toString(), 0, 0);
            }else {
                // Other responses lose 12 characters from the front and 2 from the back.
                return subHexString(buffer.toString(),12,2);
            }
        }

        return null;
    }



}
