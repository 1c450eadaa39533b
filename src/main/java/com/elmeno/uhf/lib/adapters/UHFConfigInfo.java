/*
 * Holds one UHF module's configuration and carries it between processes as a Parcelable.
 * parseUHFModuleInfo reads an XML file and builds one instance per module element from the text of
 * its child elements. getModuleMap then splits the stored module_map string into a map from
 * original to unified module names. writeToParcel and the Parcel constructor must use the same
 * field order, since Parcel strings are read back by position.
 */
package com.elmeno.uhf.lib.adapters;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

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

public class UHFConfigInfo implements Parcelable {
	private static final String TAG = "NL_UHF/UHFConfigInfo";

	/**
	 * parseUHFModuleInfo leaves this null; only the Parcel constructor fills it.
	 */
	public String moduleType;
	/**
	 * Raw module_map text, exposed only in parsed form through getModuleMap.
	 */
	private String sModuleMap; // module map
	public String packageName; // package
	public String read_lock_action; // read_lock_action
	public String settings_action; // settings_action
    public String service_action;
	public String power_driver; // power_driver
	public String serial_path; // serial_path

	public UHFConfigInfo() {};

    /**
     * Reads the strings in exactly the order writeToParcel writes them; reordering either side
     * shifts every value into the wrong field.
     */
    public UHFConfigInfo(Parcel parcel) {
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
	 * Brief 得到模块名称和统一之后模块名称的映射Map
	 * @return map.具体键值对请参见文档
	 */  
	public Map<String,String> getModuleMap(){
		// Trace: "VARD:VT55 A3,VIKING:M8" splits on "," into "VARD:VT55 A3" and "VIKING:M8", then
		// on ":" giving {VARD="VT55 A3", VIKING="M8"}; a space after a comma would stay in the
		// next key, as in " VIKING".
		String moduleMap = sModuleMap;
		//例如 moduleMap 为 "VARD:VT55 A3,VIKING:M8"
		//一个键值对格式为A1:A2
		//A1 原始模块类型 "VARD"
		//A2 统一模块类型中的模块名称 "VT55 A3"
		if(null != moduleMap){
			try {
				//moduleMap 中多键值对以","区分，,后""内请勿有空格
				String[] pairArray = moduleMap.split(",");
				Map<String,String> resMap = new HashMap<String,String>();
				for (String pair : pairArray) {
					//pair 例如 VARD:VT55 A3
					String[] typeArray= pair.split(":");
					String originType = typeArray[0];//VARD
					String mapedType = typeArray[1];//VT55 A3
	                if (originType != null){
	                	resMap.put(originType, mapedType);
	                }
				}
				return  resMap;
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	public static List<UHFConfigInfo> parseUHFModuleInfo(String moduleConfigFilePath) {
		File configFile = new File(moduleConfigFilePath); // 配置文件路径
		// A missing file returns null, as a parse failure does; an empty list means the file
		// parsed but held no module elements.
		if (!configFile.exists()) {
			return null;
		}
		/**创建需要用到的变量*/
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Document document = null;
		InputStream inputStream = null;
		factory = DocumentBuilderFactory.newInstance();
		// 不解析外部实体；解析器不支持该特性时忽略
		try {
			// Turning off external entities stops the parser from loading files or URLs referenced
			// inside the config; a parser that rejects either feature throws, and that is ignored
			// so parsing still proceeds.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception ignored) {
		}
		factory.setExpandEntityReferences(false);
		try {
			builder = factory.newDocumentBuilder();
			inputStream = new FileInputStream(configFile);
			/**解析xml文件*/
			document = builder.parse(inputStream);

			Element root = document.getDocumentElement(); // 获得根节点
			// getElementsByTagName searches all descendants, so module elements at any depth are
			// collected in document order.
			NodeList moduleNodes = root.getElementsByTagName("module"); // 获得所有节点信息

			List<UHFConfigInfo> infoList = new ArrayList<>();
			for (int i = 0; i < moduleNodes.getLength(); i++) {
				Node moduleNode = moduleNodes.item(i);
				Element moduleEle = (Element) moduleNode;
				NodeList moduleMapNodeList = moduleEle.getElementsByTagName("module_map"); //子节点
				NodeList packageNodeList = moduleEle.getElementsByTagName("package"); //子节点
				NodeList read_lock_actionNodeList = moduleEle.getElementsByTagName("read_lock_action"); //子节点
				NodeList settings_actionNodeList = moduleEle.getElementsByTagName("settings_action"); //子节点
				NodeList service_actionNodeList = moduleEle.getElementsByTagName("service_action"); //子节点
				NodeList power_driverNodeList = moduleEle.getElementsByTagName("power_driver"); //子节点
				NodeList serial_pathNodeList = moduleEle.getElementsByTagName("serial_path"); //子节点

				// item(0) takes the first match of each child tag; if a tag is absent it is null,
				// the lines below throw, and the whole parse returns null rather than skipping
				// that module.
				Node moduleMapNode = moduleMapNodeList.item(0); //子节点
				Node packageNode = packageNodeList.item(0); //子节点
				Node read_lock_actionNode = read_lock_actionNodeList.item(0); //子节点
				Node settings_actionNode = settings_actionNodeList.item(0); //子节点
				Node service_actionNode = service_actionNodeList.item(0); //子节点
				Node power_driverNode = power_driverNodeList.item(0); //子节点
				Node serial_pathNode = serial_pathNodeList.item(0); //子节点

				// 获得xml中的数据
				String moduleMap = moduleMapNode.getFirstChild() == null ? "" : moduleMapNode.getFirstChild().getNodeValue();
				String package_name = packageNode.getFirstChild() == null ? "" : packageNode.getFirstChild().getNodeValue();
				String read_lock_action = read_lock_actionNode.getFirstChild() == null ? "" : read_lock_actionNode.getFirstChild().getNodeValue();
				String settings_action = settings_actionNode.getFirstChild() == null ? "" : settings_actionNode.getFirstChild().getNodeValue();
				String service_action = service_actionNode.getFirstChild() == null ? "" : service_actionNode.getFirstChild().getNodeValue();
				String power_driver = power_driverNode.getFirstChild() == null ? "" : power_driverNode.getFirstChild().getNodeValue();
				String serial_path = serial_pathNode.getFirstChild() == null ? "" : serial_pathNode.getFirstChild().getNodeValue();
				//赋值给VO类
				UHFConfigInfo configInfo = new UHFConfigInfo();
				configInfo.sModuleMap = moduleMap;
				configInfo.packageName = package_name;
				configInfo.read_lock_action = read_lock_action;
				configInfo.settings_action = settings_action;
				configInfo.service_action = service_action;
				configInfo.power_driver = power_driver;
				configInfo.serial_path = serial_path;
                //打印上面结果
				Log.d(TAG, "----------------------------------------------------------------------------");
				Log.d(TAG, "UHF config module_map : " + moduleMap);
                Log.d(TAG, "UHF config package_name : " + package_name);
				Log.d(TAG, "UHF config read_lock_action : " + read_lock_action);
				Log.d(TAG, "UHF config settings_action : " + settings_action);
				Log.d(TAG, "UHF config service_action : " + service_action);
				Log.d(TAG, "UHF config power_driver : " + power_driver);
				Log.d(TAG, "UHF config serial_path : " + serial_path);
                Log.d(TAG, "----------------------------------------------------------------------------");
				//加入集合存储
				infoList.add(configInfo);
			}
			return infoList;
		} catch (Exception e) {
			// Any XML or I/O error is logged and turned into null.
			Log.w(TAG, "parse uhf module config failed", e);
			return null;
		} finally {
			// Runs on success and failure alike, so the file stream is closed either way.
			try {
				if (inputStream != null)
					inputStream .close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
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
     * Android uses CREATOR to rebuild instances from a Parcel and to allocate typed arrays of
     * them.
     */
    public static final Parcelable.Creator<UHFConfigInfo> CREATOR = new Parcelable.Creator<UHFConfigInfo>() {
        @Override
        public UHFConfigInfo createFromParcel(Parcel source) {
            return new UHFConfigInfo(source);
        }

        @Override
        public UHFConfigInfo[] newArray(int size) {
            return new UHFConfigInfo[size];
        }
    };
}
