/*
 * Shared constants and static helpers for the UHF library. It holds intent action and extra names,
 * module model names with an alias map, and a lookup from state ids to names. Helpers detect the
 * host device by checking whether a scanner class can be loaded, and load and cache the module
 * config file from the first readable of three directories. Other helpers compare model names,
 * check MAC strings, convert between int arrays and delimited strings, and read system properties
 * through reflection.
 */
package com.elmeno.uhf.lib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elmeno.uhf.lib.adapters.UHFConfigInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UHFConstants {
    public static final String TAG_PREFIX = "NL_UHF/";
	private static final String TAG = TAG_PREFIX + "UHFConstants";


	public static final String ACTION_UHF_RESULT_SEND = "elmeno.intent.action.uhf.ACTION_RESULT_EX";
	public static final String ACTION_UHF_RESULT_SEND_ON_NEWLAND_PDA = "elmeno.intent.action.uhf.ACTION_RESULT";
	public static final String ACTION_UHF_RESULT_SEND_SWR = "elmeno.intent.action.uhf.SWR";
	public static final String ACTION_UHF_RESULT_SEND_BLE = "elmeno.intent.action.uhf.ACTION_RESULT_BLE";
	public static final String ACTION_IMU_RESULT_SEND = "elmeno.intent.action.imu.ACTION_RESULT";

	public static final String ACTION_BLE_STATE_RESULT_SEND = "elmeno.intent.action.ble.state.ACTION_RESULT";

	public static final String EXTRA_TAG_INFO = "tag_info";

	public static final String EXTRA_IMU = "extra_imu_data";

	public final static String NEWLAND_MODULE_NAME_UR90 = "UR90";
	public final static String NEWLAND_MODULE_NAME_UR90_V2_0 = "UR90_V2.0";
	public final static String NEWLAND_MODULE_NAME_BU10_OR_BU20 = "BU10_BU20";

	public final static String SILION_MODULE_NAME_SLR1200 = "MODOULE_SLR1200";
	public final static String SILION_MODULE_NAME_SIM7100 = "MODOULE_SIM7100";

	public final static String NEWLAND_MODULE_NAME_URF520 = "URF520";
	public final static String NEWLAND_MODULE_NAME_URM500 = "URM500";
	public final static String NEWLAND_MODULE_NAME_URM300 = "URM300";
	public final static String NEWLAND_MODULE_NAME_NLS_URM500 = "NLS-URM500";

	public final static String NEWLAND_MODULE_NAME_URF100 = "URF100";

	/**
	 * Maps module names to the names shown to users. Some entries map a name to itself.
	 */
	public static Map<String, String> mModelNameMap = new HashMap<String, String>();
	static {
		mModelNameMap.put(SILION_MODULE_NAME_SLR1200, NEWLAND_MODULE_NAME_UR90);
		mModelNameMap.put(SILION_MODULE_NAME_SIM7100, NEWLAND_MODULE_NAME_UR90_V2_0);
		mModelNameMap.put("BS30", "BU10");
		mModelNameMap.put(NEWLAND_MODULE_NAME_URF520, NEWLAND_MODULE_NAME_URF520);
		mModelNameMap.put(NEWLAND_MODULE_NAME_URM500, NEWLAND_MODULE_NAME_URM500);
		mModelNameMap.put(NEWLAND_MODULE_NAME_URM300, NEWLAND_MODULE_NAME_URM300);
	}

	public static final int INV_POLICY_NORMAL_VALUE = 0;
	public static final int INV_POLICY_QUICKLY_VALUE = 1;
	public static final int INV_POLICY_MULTI_VALUE = 2;

   /**
    * Returns the mapped name, or the input unchanged when there is no entry: "MODOULE_SIM7100"
    * gives "UR90_V2.0", and "XYZ" gives "XYZ".
    */
   public static String getDeviceAliaName(String originModelName) {

	   if (mModelNameMap.containsKey(originModelName)) {
		   return mModelNameMap.get(originModelName);
	   }
	   return originModelName;
   }

   /**
    * Returns true only when the scanner manager class can be loaded. Any exception from the lookup
    * gives false.
    */
   public static boolean isNewlandPDA() {
	    Class<?> scanMgrCls;
	    try {
			scanMgrCls = Class.forName("com.elmeno.android.scan.ScanManager");
            if (scanMgrCls != null) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
   }

   /**
    * Both conditions must hold: the scanner class is present, and the package is exactly
    * com.elmeno.uhf.silion.
    */
   public static boolean isEmbedInNewlandInnerUHFService(Context context) {
	   String pkgName = context.getPackageName();

   	   return isNewlandPDA() && "com.elmeno.uhf.silion".equals(pkgName);
   }

	private static List<UHFConfigInfo> mUHFConfigList;
	/**
	 * Checks the three directories in order (/unrecoverable/uhf, /newland/usr/uhf,
	 * /system/usr/uhf) and uses the first config file that exists and can be read.
	 */
	public static List<UHFConfigInfo> getNewlandUHFConfigs() {
		if (mUHFConfigList == null) {
			String DATA_PATH = "/system/usr/uhf";
			String NEWLAND_PATH = "/newland/usr/uhf";
			String UNRECOVERABLE_PATH = "/unrecoverable/uhf";
			String UHF_MODULE_CONFIG_FILE = "uhf_module_config.xml";

			File uhfconfigfile = null;

			uhfconfigfile = new File(UNRECOVERABLE_PATH,
					UHF_MODULE_CONFIG_FILE);
			if (!uhfconfigfile.exists() || !uhfconfigfile.canRead()) {
				uhfconfigfile = new File(NEWLAND_PATH,
						UHF_MODULE_CONFIG_FILE);
			}

			if (!uhfconfigfile.exists() || !uhfconfigfile.canRead()) {
				uhfconfigfile = new File(DATA_PATH,
						UHF_MODULE_CONFIG_FILE);
			}

			// When no file is readable, null is returned and nothing is cached, so the next call
			// searches again.
			if (!uhfconfigfile.exists() || !uhfconfigfile.canRead()) {
				return null;
			}

			// Only a non-null parse result is kept. A null result means the file is parsed again
			// on the next call.
			mUHFConfigList = UHFConfigInfo
					.parseUHFModuleInfo(uhfconfigfile.getAbsolutePath());
		}
		return mUHFConfigList;
	}

	/**
	 * Each model check accepts either the module name or its alias. It is called on the constant,
	 * so a null modelName gives false.
	 */
	public static boolean isSIM7100(String modelName) {
	   return SILION_MODULE_NAME_SIM7100.equals(modelName) || NEWLAND_MODULE_NAME_UR90_V2_0.equals(modelName);
	}

	public static boolean isSLR1200(String modelName) {
		return SILION_MODULE_NAME_SLR1200.equals(modelName) || NEWLAND_MODULE_NAME_UR90.equals(modelName);
	}

	public static boolean isURM500(String modelName) {
		return NEWLAND_MODULE_NAME_NLS_URM500.equals(modelName) || NEWLAND_MODULE_NAME_URM500.equals(modelName);
	}

	public static boolean isURF100(String modelName) {
		return NEWLAND_MODULE_NAME_URF100.equals(modelName);
	}

	public static boolean isBUx0(String modelName) {
		if (modelName == null) {
			return false;
		}

		// This is a substring test on "BU10_BU20": "BU10" and "BU20" match, "BU" also matches, and
		// "BU30" does not.
		return NEWLAND_MODULE_NAME_BU10_OR_BU20.contains(modelName);
	}

	public static boolean strIsMac(String mac) {
		if (TextUtils.isEmpty(mac))
			return false;

		// matches() tests the whole string: six colon-separated pairs of hex digits of either
		// case. "AA:bb:01:23:45:67" passes, and dash-separated forms fail.
		String trueMacAddress = "([A-Fa-f0-9]{2}:){5}[A-Fa-f0-9]{2}";
		if (mac.matches(trueMacAddress)) {
			Log.d(TAG, "[ " + mac + " ] is mac address.");
			return true;
		} else {
			Log.d(TAG, "[ " + mac + " ] is not  mac address.");
		}

		return false;
	}


	public static int[] convertToIntArray(String str, String splite) {
		try {
			if (str == null) {
				return null;
			}

			// split treats splite as a regex and drops trailing empty strings: "1,2," gives {1,
			// 2}, while "1,,3" hits an empty part that cannot be parsed.
			String[] sArray = str.split(splite);
			int[] iArray = new int[sArray.length];

			for (int i = 0; i < sArray.length; i++) {
				// Any part that is not an integer throws NumberFormatException, and the catch
				// returns null for the whole array.
				iArray[i] = Integer.parseInt(sArray[i]);
			}

			return iArray;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return  null;
	}


	/**
	 * Joins the values with commas, so {1, 2, 3} gives "1,2,3". A null or empty array gives null,
	 * not "".
	 */
	public static String converToString(int[] values) {

		if (values != null && values.length > 0) {
			String rst = "";
			for (int i = 0; i < values.length; i++) {
				rst += String.valueOf(values[i]);
				if (i < values.length - 1) {
					rst += ",";
				}
			}
			return rst;
		}


		return null;
	}

	/**
	 * Works like the comma version but with a caller-supplied separator: {1, 2} with "|" gives
	 * "1|2".
	 */
	public static String converToString(int[] values, String separator) {
		if (values != null && values.length > 0) {
			String rst = "";
			for (int i = 0; i < values.length; i++) {
				rst += String.valueOf(values[i]);
				if (i < values.length - 1) {
					rst += separator;
				}
			}
			return rst;
		}

		return null;
	}

	// android.os.SystemProperties is a hidden API, so it is reached through reflection
	public static String getSystemProperties(String key, String def) {
		// def is returned unchanged if the class, the method or the invocation fails.
		String rst = def;

		try {

			Class<?> spClz = Class.forName("android.os.SystemProperties");
			Method method = spClz.getMethod("get",
					new Class[] { String.class, String.class });
			// get is static, so the receiver passed to invoke is ignored.
			rst = (String) method.invoke(spClz, new Object[] { key, def });


		} catch (Exception e) {
			e.printStackTrace();
		}

		return rst;
	}

	/**
	 * Reads only the /system/usr/uhf config and returns the serial path of its first entry. It
	 * returns "" when the device check fails or the list is null or empty.
	 */
	public static String getDevPathOnNewlandPDA() {

		if (isNewlandPDA()){
			final String NEWLAND_UHF_MODULE_CONFIG_FILE_PATH = "/system/usr/uhf/uhf_module_config.xml";
			java.util.List<com.elmeno.android.uhf.UHFModuleInfo> infoList = com.elmeno.android.uhf.UHFModuleInfo.parseUHFModuleInfo(NEWLAND_UHF_MODULE_CONFIG_FILE_PATH);
			if (infoList != null && infoList.size() > 0) {
				return infoList.get(0).serial_path;
			}
		}

		return "";
	}

	public static final int BIND_MSG_TYPE_UI_INV = 100;

	public static final int BIND_MSG_TYPE_UI_TAGVIEW = 101;


	/**
	 * Turns UHFManager state ids into readable names for logs.
	 */
	public static final Map<Integer, String> mUhfStateMap = new HashMap<Integer, String>();
	static {
		mUhfStateMap.put(UHFManager.UHF_STATE_CONNECTING, "UHF_STATE_CONNECTING");
		mUhfStateMap.put(UHFManager.UHF_STATE_CONNECTED, "UHF_STATE_CONNECTED");
		mUhfStateMap.put(UHFManager.UHF_STATE_DISCONNECTED, "UHF_STATE_DISCONNECTED");
		mUhfStateMap.put(UHFManager.UHF_STATE_CONNECT_FAIL, "UHF_STATE_CONNECT_FAIL");

		mUhfStateMap.put(UHFManager.UHF_STATE_START_INVENTORY, "UHF_STATE_START_INVENTORY");
		mUhfStateMap.put(UHFManager.UHF_STATE_START_INVENTORY_BLE, "UHF_STATE_START_INVENTORY_BLE");
		mUhfStateMap.put(UHFManager.UHF_STATE_STOP_INVENTORY, "UHF_STATE_STOP_INVENTORY");

		mUhfStateMap.put(UHFManager.UHF_STATE_STOP_INVENTORY_BLE, "UHF_STATE_STOP_INVENTORY");
		mUhfStateMap.put(UHFManager.UHF_STATE_GUN_KEY_UP, "UHF_STATE_BLE_KEY_UP");
		mUhfStateMap.put(UHFManager.UHF_STATE_GUN_KEY_DOWN, "UHF_STATE_BLE_KEY_DOWN");


	}

	/**
	 * An unmapped id falls back to its decimal text, so 999 gives "999".
	 */
	public static String getUHFStateNameById(int id) {
		if (mUhfStateMap.containsKey(id)) {
			return mUhfStateMap.get(id);
		}

		return String.valueOf(id);
	}
}
