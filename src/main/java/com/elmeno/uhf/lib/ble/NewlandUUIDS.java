/*
 * Holds the GATT UUIDs and the hex-text framing markers the BLE layer uses. NewlandBLEOperator
 * looks up the UART service and notify characteristic after discovery, enables notifications
 * through the configuration descriptor, and matches START_PACKET_HEX and the response prefixes
 * when decoding packets.
 */
package com.elmeno.uhf.lib.ble;

import java.util.UUID;

public class NewlandUUIDS {

    /**
     * Listeners are told the link is ready only when discovery finds this service.
     */
    public static final UUID UART_SERVICE_UUID = UUID
            .fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    // 写
    public static final UUID UART_TX_CHARACTERISTIC_UUID = UUID
            .fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    //通知
    public static final UUID UART_NOTIFY_UUID = UUID
            .fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it turns on notifications.
     */
    public static final UUID UART_DESCRIPTOR_UUID=UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * 电量服务 主从
     */

    public static final UUID BATTERY_SERVICE_UUID=UUID
            .fromString("0000180f-0000-1000-8000-00805f9b34fb");
    /**
     * 上报电量属性 从机
     */
    public static final UUID BATTERY_LEVEL_NOTIFY_ADN_READ_UUID=UUID
            .fromString("00002a19-0000-1000-8000-00805f9b34fb");
    /**
     * Same value as UART_DESCRIPTOR_UUID; onServicesDiscovered passes this one when enabling UART
     * notifications.
     */
    public static final UUID BATTERY_DESCRIPTOR_UUID=UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * 设备信息服务 从机
     */
    public static final UUID DEVICE_INFORMATION_UUID=UUID
            .fromString("0000180a-0000-1000-8000-00805f9b34fb");
    /**
     * 读取模型属性
     */
    public static final UUID DEVICE_INFORMATION_MODEL_UUID=UUID
            .fromString("00002a24-0000-1000-8000-00805f9b34fb");

    /**
     * 数据包头尾
     */
    public static final String WRITE_PACKET_DATE_START = "7E0130303030";
    /**
     * Markers are hex text, two characters per byte, and are matched against hex strings rather
     * than raw bytes.
     */
    public static final String WRITE_PACKET_DATE_END = "3B03";
    /**
     * decodePackageData handles only strings that begin with this; the header fields follow from
     * character 4.
     */
    public static final String START_PACKET_HEX = "5DCC";
    public static final String START_COMMAND_HEX= "5DCE";

    /**
     * 电瓶电量
     */
    public static final String START_BATTERY_COMMAND_HEX = "5DCF";

    public static final String START_BATTERY_STATUS_COMMAND_HEX = "5DDF";

    /**
     * 获取返回值的包头
     */
    public static final String GET_CONFIG_CALLBACK_PACKET_START = "020130303030";
    public static final String GET_CONFIG_CALLBACK_PACKET_END = "063B03";
    /**
     * 写入UHF命令包头
     */
    public static final String START_UHF_COMMAND_HEX= "7EFF";
    /**
     * 接收UHF返回包头
     */
    public static final String RESPONE_UHF_PREFIX_HEX="02FF";
    /**
     * 接收IMU返回包头
     */
    public static final String RESPONE_IMU_PREFIX_HEX="02FE";

}
