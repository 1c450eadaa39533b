/*
 * Holds the settings of one UHF reader module and carries them between processes as a Parcelable.
 * Instances come from three places: a copy of a UHFConfigInfo, a Parcel, or parseUHFModuleInfo,
 * which reads an XML file and builds one entry per "module" element. The module mapping is stored
 * as one raw string and is only split into pairs when getModuleMap is called. writeToParcel and
 * the Parcel constructor must handle the eight strings in the same order.
 */
package com.elmeno.uhf.lib;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.elmeno.uhf.lib.adapters.UHFConfigInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * UHF模块信息对象，从UHF配置文件中解析得到，包含模块类型、电源驱动、 串口通讯节点等信息
 *
 */
public class UHFModuleInfo implements Parcelable {

    private static final String TAG = "NL_UHF/UHFModuleInfo";

    /** 模块类型 */
    public String moduleType;

    /** UHF电源驱动 */
    public String power_driver;

    /** UHF SDK通讯串口节点 */
    public String serial_path;

    /** 本地UHF读取包名 */
    public String packageName;

    /** UHF读取Action */
    public String read_lock_action;

    /** UHF设置Action */
    public String settings_action;

    /** UHF Service Action */
    public String service_action;

    /** UHF模块类型映射 */
    private String sModuleMap;

    /**
     * Starts with every field null; parseUHFModuleInfo uses it and then assigns the fields
     * directly.
     */
    public UHFModuleInfo(){

    }

    /**
     * Copies seven fields from configInfo. sModuleMap is not copied and stays null, so
     * getModuleMap returns null for objects built this way.
     */
    public UHFModuleInfo(UHFConfigInfo configInfo) {
        moduleType = configInfo.moduleType;
        packageName = configInfo.packageName;
        read_lock_action = configInfo.read_lock_action;
        settings_action = configInfo.settings_action;
        service_action = configInfo.service_action;
        power_driver = configInfo.power_driver;
        serial_path = configInfo.serial_path;
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them. Changing one side without
     * the other shifts every later value into the wrong field.
     */
    public UHFModuleInfo(Parcel parcel){
        moduleType = parcel.readString();
        sModuleMap = parcel.readString();
        packageName = parcel.readString();
        read_lock_action = parcel.readString();
        settings_action = parcel.readString();
        service_action = parcel.readString();
        power_driver = parcel.readString();
        serial_path = parcel.readString();
    }

    /**
     * Splits sModuleMap on "," into pairs and each pair on ":", so "A:B,C:D" gives {A=B, C=D}.
     * Text after a second colon is dropped ("A:B:C" maps A to B), and for a repeated key the later
     * pair wins. A pair with no colon, or an empty string, leaves typeArray with one element.
     * Reading index 1 then throws, and the whole method returns null instead of a partial map.
     */
    public Map<String,String> getModuleMap() {
        if(sModuleMap != null){
            try {
                Map<String, String> resMap = new HashMap<>();
                String[] pairArray = sModuleMap.split(",");
                for (String pair : pairArray){
                    String[] typeArray = pair.split(":");
                    String originType = typeArray[0];
                    String mapedType = typeArray[1];
                    if(originType != null){
                        resMap.put(originType, mapedType);
                    }
                }
                return resMap;
            } catch (Exception e){
                return null;
            }
        }
        return null;
    }

    /**
     * 解析UHF配置文件
     * @param moduleConfigFilePath - 配置文件路径
     * @return 解析得到的UHF模块信息列表
     */
    public static List<UHFModuleInfo> parseUHFModuleInfo(String moduleConfigFilePath){
        // A missing file returns null rather than an empty list, so callers must check for null.
        File configFile = new File(moduleConfigFilePath);
        if(!configFile.exists()) return null;
        DocumentBuilderFactory factory = null;
        DocumentBuilder builder = null;
        Document document = null;
        InputStream is = null;
        factory = DocumentBuilderFactory.newInstance();
        try {
            builder = factory.newDocumentBuilder();
            is = new FileInputStream(configFile);
            document = builder.parse(is);
            Element root = document.getDocumentElement();
            // getElementsByTagName searches all descendants, so "module" elements at any depth are
            // collected, in document order.
            NodeList moduleNodes = root.getElementsByTagName("module");
            List<UHFModuleInfo> infoList = new ArrayList<>();
            for (int i = 0; i < moduleNodes.getLength(); i++) {
                Node moduleNode = moduleNodes.item(i);
                Element moduleEle = (Element) moduleNode;
                NodeList moduleMapNodeList = moduleEle.getElementsByTagName("module_map");
                NodeList packageNodeList = moduleEle.getElementsByTagName("package");
                NodeList read_lock_actionNodeList = moduleEle.getElementsByTagName("read_lock_action");
                NodeList settings_actionNodeList = moduleEle.getElementsByTagName("settings_action");
                NodeList service_actionNodeList = moduleEle.getElementsByTagName("service_action");
                NodeList power_driverNodeList = moduleEle.getElementsByTagName("power_driver");
                NodeList serial_pathNodeList = moduleEle.getElementsByTagName("serial_path");
                // item(0) takes the first matching descendant or null. If a module lacks any one
                // of the seven tags, the getFirstChild call below throws. The catch then turns the
                // whole parse into null, not a partial list.
                Node moduleMapNode = moduleMapNodeList.item(0);
                Node packageNode = packageNodeList.item(0);
                Node read_lock_actionNode = read_lock_actionNodeList.item(0);
                Node settings_actionNode = settings_actionNodeList.item(0);
                Node service_actionNode = service_actionNodeList.item(0);
                Node power_driverNode = power_driverNodeList.item(0);
                Node serial_pathNode = serial_pathNodeList.item(0);
                // An empty element has no child and yields "". Otherwise only the first child
                // node's value is used.
                String moduleMap = moduleMapNode.getFirstChild() == null ? "" : moduleMapNode.getFirstChild().getNodeValue();
                String package_name = packageNode.getFirstChild() == null ? "" : packageNode.getFirstChild().getNodeValue();
                String read_lock_action = read_lock_actionNode.getFirstChild() == null ? "" : read_lock_actionNode.getFirstChild().getNodeValue();
                String settings_action = settings_actionNode.getFirstChild() == null ? "" : settings_actionNode.getFirstChild().getNodeValue();
                String service_action = service_actionNode.getFirstChild() == null ? "" : service_actionNode.getFirstChild().getNodeValue();
                String power_driver = power_driverNode.getFirstChild() == null ? "" : power_driverNode.getFirstChild().getNodeValue();
                String serial_path = serial_pathNode.getFirstChild() == null ? "" : serial_pathNode.getFirstChild().getNodeValue();
                // moduleType is not set here, so parsed entries carry a null module type.
                UHFModuleInfo moduleInfo = new UHFModuleInfo();
                moduleInfo.sModuleMap = moduleMap;
                moduleInfo.packageName = package_name;
                moduleInfo.read_lock_action = read_lock_action;
                moduleInfo.settings_action = settings_action;
                moduleInfo.service_action = service_action;
                moduleInfo.power_driver = power_driver;
                moduleInfo.serial_path = serial_path;
                Log.d(TAG, "----------------------------------------------------------------------------");
                Log.d(TAG, "UHF config module_map : " + moduleMap);
                Log.d(TAG, "UHF config package_name : " + package_name);
                Log.d(TAG, "UHF config read_lock_action : " + read_lock_action);
                Log.d(TAG, "UHF config settings_action : " + settings_action);
                Log.d(TAG, "UHF config service_action : " + service_action);
                Log.d(TAG, "UHF config power_driver : " + power_driver);
                Log.d(TAG, "UHF config serial_path : " + serial_path);
                Log.d(TAG, "----------------------------------------------------------------------------");
                infoList.add(moduleInfo);
            }
            return infoList;
        } catch (Exception e){
            Log.w(TAG, "parse uhf module config failed", e);
        } finally {
            // Closes the stream on both success and failure; a failure while closing is only
            // printed.
            try {
                if(is != null){
                    is.close();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This order is the wire format read back by the Parcel constructor.
        parcel.writeString(moduleType);
        parcel.writeString(sModuleMap);
        parcel.writeString(packageName);
        parcel.writeString(read_lock_action);
        parcel.writeString(settings_action);
        parcel.writeString(service_action);
        parcel.writeString(power_driver);
        parcel.writeString(serial_path);
    }

    /**
     * Android uses this to rebuild instances from a Parcel, for example when one is passed in an
     * Intent or across a binder call.
     */
    public static final Parcelable.Creator<UHFModuleInfo> CREATOR = new Parcelable.Creator<UHFModuleInfo>(){

        @Override
        public UHFModuleInfo createFromParcel(Parcel source) {
            return new UHFModuleInfo(source);
        }

        @Override
        public UHFModuleInfo[] newArray(int size) {
            return new UHFModuleInfo[size];
        }
    };

}
