/*
 * Keeps an in-memory map of UHF reader settings in step with the reader module, reached through
 * UHFBaseAdapter, and with a per-model settings file, reached through ConfigDataDelegate.
 * effectParams must run first. It picks the settings file from the device model. On a first start
 * it reads the module and writes defaults; otherwise it reads the saved file, pushes those values
 * to the module between batch start and commit markers, and re-reads the module. After that,
 * setParam sends each key to a module write, a cache update or both, and saves the value locally
 * when the result is OK_ERR. getParam and the typed getters read mostly from the cache.
 */
package com.elmeno.uhf.lib.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFCommonParams;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.UHFReader.READER_STATE;
import com.elmeno.uhf.lib.UHFSDK;
import com.elmeno.uhf.lib.adapters.UHFBaseAdapter;
import com.elmeno.uhf.lib.data.ConfigDataDelegate;
import com.uhf.api.cls.Reader;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Note: Full-batch parameters are loaded on the first boot. Afterwards the
 * locally saved settings are applied to the module.
 */
public class UHFSettingService {
    private static final String TAG = "NL_UHF/SettingService";
    /**
     * Fallback read power written by initDefaultParams when the default config has no RF_ANTPOWER
     * entry and the model matches isSLR1200 or isBUx0. DEFAULT_RF_WRITE_POWER_UR90 is the matching
     * write power, and both go through set_PARAM_RF_ANTPOWER(String, String) as plain numbers.
     */
    private final int DEFAULT_RF_READ_POWER_UR90 = 3000;
    private final int DEFAULT_RF_WRITE_POWER_UR90 = 2000;
    private final int DEFAULT_RF_READ_POWER_UR90_V2 = 3100;
    private final int DEFAULT_RF_WRITE_POWER_UR90_V2 = 2000;

    /**
     * Cache of current settings. Most entries are keyed by paramKey, but some are keyed by
     * sub-parameter name, such as PARAM_OPERATE_ANTS or PARAM_LOWER_POWER_LEVEL. Values are a mix
     * of Integer, Long, String and int[], and the getters convert or cast by stored type. A value
     * stored as Integer therefore reads as the default through getLongParamValue. getAllSettings
     * hands out this map itself.
     */
    private Map<String, Object> mSettingsMap;
    private UHFBaseAdapter mBaseAdapter;
    private Context mContext;
    /**
     * Created in effectParams. The save, load and clear helpers below dereference it, so they need
     * effectParams to have run first.
     */
    private ConfigDataDelegate mConfigDataDelegate;
    /**
     * Device model reported by the adapter and set in effectParams. Until then it is the empty
     * string, and the model checks in setParam, isQuickMode and isSmartMode see that value.
     */
    private String mUHFModelName = "";

    /**
     * Stores the context and adapter and creates an empty cache. Nothing is read from the module
     * or from storage until effectParams is called.
     */
    public UHFSettingService(Context context, UHFBaseAdapter uhfAdapter) {
        mContext = context;
        mBaseAdapter = uhfAdapter;
        mSettingsMap = new HashMap<>();
    }

    /**
     * Fills the cache and configures the module. It replaces the adapter given to the constructor
     * with the one passed here. The settings file name comes from the possibly aliased model name,
     * so each model keeps its own saved settings.
     */
    public void effectParams(UHFBaseAdapter uhfAdapter) {
        Log.d(TAG, "*********************Start Effect params*********************");
        // The write parameter function creates a local cache
        mBaseAdapter = uhfAdapter;
        mUHFModelName = mBaseAdapter.getUHFDeviceModel();
        String aliaModel = mUHFModelName;
        // Model names listed in UHFConstants.mModelNameMap are mapped to their alias, so several
        // reported names can share one settings file. Unlisted names are used as they are.
        if (UHFConstants.mModelNameMap.containsKey(mUHFModelName)) {
            aliaModel = UHFConstants.mModelNameMap.get(mUHFModelName);
        }
        Log.d(TAG, "effectParams: " + aliaModel );
        // Saved and default settings use the same file name, the alias plus .xml. A model aliased
        // to X reads and writes X.xml for both.
        String saveSettingsFileName = aliaModel + ".xml";
        String defaultSettingsFileName = aliaModel + ".xml";

        // The delegate is rebuilt on each call, with the app's external files directory as the
        // storage root. The default settings are loaded into it before the saved ones are
        // examined.
        mConfigDataDelegate = new ConfigDataDelegate(mContext, mContext.getExternalFilesDir(null).getAbsolutePath(), saveSettingsFileName, null, defaultSettingsFileName);
        //Load the default configuration
        mConfigDataDelegate.loadDefaultCommonSettings();
        mConfigDataDelegate.loadDefaultModuleSettings();
        //Load locally saved configuration
        Map<String, Map<String, String>> savedSettings = mConfigDataDelegate.loadAllSavedSettings();
        //If there is no cached data, it is judged as the first startup.
        boolean isFirstLoading = (savedSettings == null || savedSettings.size() == 0);
        Log.i(TAG, "effectParams: isFirstLoading = " + isFirstLoading);
        if (isFirstLoading) {//First loading
            //1. Load parameters from the module first
            Log.d(TAG, "----Start Load params from UHFModule--------------");
            // Reading the module first puts the module's own values into the cache. These include
            // RF_ANTPOWER and PARAM_MAX_ANTS_COUNT, which initDefaultParams uses when it spreads
            // one power over the antennas.
            loadParamsFromUHFModule();
            Log.d(TAG, "----End Load params from UHFModule--------------\n");
            //2. Save default parameters
            setParam("BATCH_SETTING", "PARAM_BATCH_SETTING_START", "1");
            // Runs after the module read, so module-reported values are already cached. Its
            // setParam calls both configure the module and create the saved settings.
            initDefaultParams();
            //3. Start sending parameters for configuration
            setParam("BATCH_SETTING", "PARAM_BATCH_SETTING_COMMIT", "1");
        } else { // Non first start, directly load local parameters
            //1.load Saved params
            Log.d(TAG, "----Start load saved params--------------");
            loadSavedParams();
            Log.d(TAG, "----End load saved params--------------\n");
            // 2. Start sending parameters for configuration
            Log.d(TAG, "----Start init saved params--------------");
            setParam("BATCH_SETTING", "PARAM_BATCH_SETTING_START", "1");
            // initParams works on a copy because the setParam calls it makes also write into
            // mSettingsMap. For example, RF_ANTPOWER is reloaded from the module and TAG_FILTER
            // may be removed. The values still to be pushed must stay as they were loaded.
            Map<String,Object> cacheMap = new HashMap<>(mSettingsMap);
            initParams(cacheMap);
            cacheMap.clear();
            setParam("BATCH_SETTING", "PARAM_BATCH_SETTING_COMMIT", "1");
            Log.d(TAG, "----End init saved params--------------\n");
            // 3.After configuring the parameters, re-read the parameters from the module
            Log.d(TAG, "----Start Load params from UHFModule--------------");
            // Re-reading after the commit replaces cached values with what the module reports.
            // This includes PARAM_MAX_ANTS_COUNT, which loadSavedParams had set to 1.
            loadParamsFromUHFModule();
            Log.d(TAG, "----End Load params from UHFModule--------------\n");
        }
        // Version entries are written after both branches and are not saved locally.
        // clearSavedUHFSettings removes them along with the rest of the cache.
        mSettingsMap.put("version_code", UHFSDK.VERSION.VERSION_CODE);
        mSettingsMap.put("version_name", "v7.0");
        Log.d(TAG, "*********************End Effect params*********************");
    }

    /**
     * Print int array content
     *
     * @param value
     * @return
     */
    String printArrayContent(Object value) {
        // Joins an int[] with commas: {3, 1, 4} gives "3,1,4" and an empty array gives "".
        // Anything that is not an int[], null included, also gives "".
        if (value instanceof int[]) {
            int[] arr = (int[]) value;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < arr.length; i++) {
                sb.append(arr[i]);
                if (i < arr.length - 1) {
                    sb.append(",");
                }
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * 加载保存的参数
     */
    private void loadSavedParams() {
        //加载保存的Gen2会话
        int[] datas = getSavedIntArraySettings(
                "POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION");
        // loadSavedParams copies the saved file into mSettingsMap without touching the module;
        // effectParams then pushes these entries through initParams. Int-array entries come from
        // getSavedIntArraySettings, which yields null when nothing is saved or a token is not an
        // integer. That null is put into the map as it is, and getParam treats such an entry as
        // missing.
        mSettingsMap.put("POTL_GEN2_SESSION", datas);
        //加载保存的Gen2 Q
        datas = getSavedIntArraySettings(
                "POTL_GEN2_Q", "PARAM_POTL_GEN2_Q");
        mSettingsMap.put("POTL_GEN2_Q", datas);

        //加载保存的Gen2 TagEncoding
        datas = getSavedIntArraySettings(
                "POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING");
        mSettingsMap.put("POTL_GEN2_TAGENCODING", datas);
        //加载保存的Gen2 EPC数据最大长度
        datas = getSavedIntArraySettings(
                "POTL_GEN2_MAXEPCLEN", "PARAM_POTL_GEN2_MAXEPCLEN");
        mSettingsMap.put("POTL_GEN2_MAXEPCLEN", datas);

        //模块支持的最大功率
        datas = getSavedIntArraySettings(
                "RF_MAXPOWER", "PARAM_RF_MAXPOWER");
        mSettingsMap.put("RF_MAXPOWER", datas);
        //模块支持的最小功率
        datas = getSavedIntArraySettings(
                "RF_MINPOWER", "PARAM_RF_MINPOWER");
        mSettingsMap.put("RF_MINPOWER", datas);
        //Load saved TAG_FILTER
        load_PARAM_TAG_FILTER_Saved();
        //Load saved TAG_EMBEDEDATA
        load_PARAM_TAG_EMBEDEDDATA_Saved();

        //读写器连接的天线端口
        load_PARAM_READER_CONN_ANTS_Saved();
        datas = getSavedIntArraySettings(
                "READER_IS_CHK_ANT", "PARAM_READER_IS_CHK_ANT");
        mSettingsMap.put("READER_IS_CHK_ANT", datas);

        //读写器IP
        load_PARAM_READER_IP_Saved();

        //频率管理
        load_PARAM_FREQUENCY_REGION_Saved();
        load_PARAM_FREQUENCY_HOPTABLE_Saved();

        //Gen2 BLF
        datas = getSavedIntArraySettings("POTL_GEN2_BLF", "PARAM_POTL_GEN2_BLF");
        mSettingsMap.put("POTL_GEN2_BLF", datas);
        //Gen2 写模式，0:SchemeBypass  1:SchemeNoLock
        datas = getSavedIntArraySettings("POTL_GEN2_WRITEMODE", "PARAM_POTL_GEN2_WRITEMODE");
        mSettingsMap.put("POTL_GEN2_WRITEMODE", datas);
        //Gen2 Target
        datas = getSavedIntArraySettings("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET");
        mSettingsMap.put("POTL_GEN2_TARGET", datas);
        //TAG数据配置——按天线查重
        datas = getSavedIntArraySettings("TAGDATA_UNIQUEBYANT", "PARAM_TAGDATA_UNIQUEBYANT");
        mSettingsMap.put("TAGDATA_UNIQUEBYANT", datas);
        //TAG数据配置——按TAGEMD查重
        datas = getSavedIntArraySettings("TAGDATA_UNIQUEBYEMDDATA", "PARAM_TAGDATA_UNIQUEBYEMDDATA");
        mSettingsMap.put("TAGDATA_UNIQUEBYEMDDATA", datas);
        //TAG数据配置——记录高RSSI
        datas = getSavedIntArraySettings("TAGDATA_RECORDHIGHESTRSSI", "PARAM_TAGDATA_RECORDHIGHESTRSSI");
        mSettingsMap.put("TAGDATA_RECORDHIGHESTRSSI", datas);
        //跳频时间
        datas = getSavedIntArraySettings("RF_HOPTIME", "PARAM_RF_HOPTIME");
        mSettingsMap.put("RF_HOPTIME", datas);
        //RF_LBT_ENABLE
        datas = getSavedIntArraySettings("RF_LBT_ENABLE", "PARAM_RF_LBT_ENABLE");
        mSettingsMap.put("RF_LBT_ENABLE", datas);
        //ISO180006B BLF
        datas = getSavedIntArraySettings("POTL_ISO180006B_BLF", "PARAM_POTL_ISO180006B_BLF");
        mSettingsMap.put("POTL_ISO180006B_BLF", datas);
        //Tari
        datas = getSavedIntArraySettings("POTL_GEN2_TARI", "PARAM_POTL_GEN2_TARI");
        mSettingsMap.put("POTL_GEN2_TARI", datas);

        // Antenna group and operating antenna are both read from the ANTS section, and an unsaved
        // or unparsable value falls back to antenna 1. Only the first element of
        // PARAM_OPERATE_ANTS is kept, so a saved "2,3" caches the Integer 2.
        datas = getSavedIntArraySettings("ANTS", "PARAM_ANTS_GROUP");
        if (datas == null || datas.length == 0)
            datas = new int[]{1};
        mSettingsMap.put("PARAM_ANTS_GROUP", datas);
        datas = getSavedIntArraySettings("ANTS", "PARAM_OPERATE_ANTS");
        if (datas == null || datas.length == 0)
            datas = new int[]{1};
        mSettingsMap.put("PARAM_OPERATE_ANTS", datas[0]);

        // 超时时间
        long lTimeout = getLongSavedSettings("INV_TIME_OUT",
                "PARAM_INV_TIME_OUT", 50l);
        // Timeout and interval are cached as Long, matching the Long.parseLong storage in
        // setParam. getLongSavedSettings rejects negative or non-digit saved text and uses the
        // fallback instead: 50 for the timeout, 0 for the interval.
        mSettingsMap.put("INV_TIME_OUT", lTimeout);
        // 间隔时间
        long lIntervalTime = getLongSavedSettings("INV_INTERVAL",
                "PARAM_INV_INTERVAL_TIME", 0l);
        mSettingsMap.put("INV_INTERVAL", lIntervalTime);
        // 是否采用快速盘点模式
        int quickMode = (int) getLongSavedSettings("INV_QUICK_MODE",
                "PARAM_INV_QUICK_MODE", 0);
        mSettingsMap.put("INV_QUICK_MODE", quickMode);
        // 是否采用快速盘点模式,扩展字节的
        int quickModeEX = (int) getLongSavedSettings("INV_QUICK_MODE_EX",
                "PARAM_INV_QUICK_MODE", 0);
        // INV_QUICK_MODE_EX is read from sub-parameter PARAM_INV_QUICK_MODE under its own section.
        // That is the same pair setParam saves when this key is set.
        mSettingsMap.put("INV_QUICK_MODE_EX", quickModeEX);
        //物理天线的个数
        mSettingsMap.put("PARAM_MAX_ANTS_COUNT", 1);
        //低功耗参数
        int lowPowerDMEnable = (int) getLongSavedSettings("LOWER_POWER",
                "PARAM_LOWER_POWER_DM_ENABLE", 0l);
        // Low-power and battery-warning values are cached under their sub-parameter names, the
        // same keys setParam writes when they change. Fallbacks are 0, 20 and 2000 for low power
        // and 1, 20 and 15 for the battery warnings.
        mSettingsMap.put("PARAM_LOWER_POWER_DM_ENABLE", lowPowerDMEnable);
        int lowpowerLevel = (int) getLongSavedSettings("LOWER_POWER",
                "PARAM_LOWER_POWER_LEVEL", 20l);
        mSettingsMap.put("PARAM_LOWER_POWER_LEVEL", lowpowerLevel);
        int lowpowerReadDBM = (int) getLongSavedSettings("LOWER_POWER",
                "PARAM_LOWER_POWER_DBM", 2000l);
        mSettingsMap.put("PARAM_LOWER_POWER_DBM", lowpowerReadDBM);
        //电池预警参数
        int batteryWarningEnable = (int) getLongSavedSettings("BATTERY_WARNING", "PARAM_BATTERY_WARNING_ENABLE", 1);
        int batteryWarningLevel_1 = (int) getLongSavedSettings("BATTERY_WARNING", "PARAM_BATTERY_WARNING_1", 20);
        int batteryWarningLevel_2 = (int) getLongSavedSettings("BATTERY_WARNING", "PARAM_BATTERY_WARNING_2", 15);
        mSettingsMap.put("PARAM_BATTERY_WARNING_ENABLE", batteryWarningEnable);
        mSettingsMap.put("PARAM_BATTERY_WARNING_1", batteryWarningLevel_1);
        mSettingsMap.put("PARAM_BATTERY_WARNING_2", batteryWarningLevel_2);
        // 保存的智能盘点参数
        int smartMode = getIntSavedSettings("INV_SMART_MODE", "PARAM_INV_SMART_MODE", -1);
        mSettingsMap.put("INV_SMART_MODE", smartMode);
        // 保存的智能盘点的参数
        String sParams = getSaveSettings("INV_SMART_MODE_PARAMS", "PARAM_INV_SMART_MODE_PARAMS", null);
        // A missing or malformed parameter string gives null here. initParams later turns that
        // null back into a null value for setParam.
        int[] iArrParams = convertToIntArray(sParams, ",");
        mSettingsMap.put("INV_SMART_MODE_PARAMS", iArrParams);
        //盘点策略相关信息
        datas = getSavedIntArraySettings("INV_POLICY", "PARAM_INV_POLICY");
        int defPolicy = getDefaultInvPolicy();
        // For the inventory-field and output entries below, only the first saved element is
        // cached, as an Integer. When nothing is saved, the policy uses getDefaultInvPolicy and
        // the others use a fixed fallback.
        int invPolicy = (datas != null) ? datas[0] : defPolicy;
        mSettingsMap.put("INV_POLICY", invPolicy);
        //frequence
        datas = getSavedIntArraySettings("INV_FIELD_FREQUENCE", "PARAM_INV_FIELD_FREQUENCE");
        int ifrequence = (datas != null) ? datas[0] : 0;
        mSettingsMap.put("INV_FIELD_FREQUENCE", ifrequence);
        //RSSI
        datas = getSavedIntArraySettings("INV_FIELD_RSSI", "PARAM_INV_FIELD_RSSI");
        int iRSSI = (datas != null) ? datas[0] : 0;
        mSettingsMap.put("INV_FIELD_RSSI", iRSSI);
        //Protocal
        datas = getSavedIntArraySettings("INV_FIELD_PROTOCAL", "PARAM_INV_FIELD_PROTOCAL");
        int iProtocal = (datas != null) ? datas[0] : 0;
        mSettingsMap.put("INV_FIELD_PROTOCAL", iProtocal);
        //Fast id
        datas = getSavedIntArraySettings("FAST_ID", "PARAM_FAST_ID");
        int fastId = (datas != null) ? datas[0] : 0;
        mSettingsMap.put("FAST_ID", fastId);
        //输出模式
        datas = getSavedIntArraySettings("EXTEND_OUTPUT_MODE", "PARAM_EXTEND_OUTPUT_MODE");
        int exOutputMode = (datas != null) ? datas[0] : -1;
        mSettingsMap.put("PARAM_EXTEND_OUTPUT_MODE", exOutputMode);
        //输出内容类型，默认EPC
        datas = getSavedIntArraySettings("EXTEND_OUTPUT_MODE", "PARAM_EXTEND_OUTPUT_MODE_BANK");
        int exOutputBank = (datas != null) ? datas[0] : UHFReader.BANK_TYPE.EPC.value();
        mSettingsMap.put("PARAM_EXTEND_OUTPUT_MODE_BANK", exOutputBank);

        //自定义扩展指令
        datas = getSavedIntArraySettings("OUTPUT_CUSTOM_EMULATE_KEY", "PARAM_OUTPUT_CUSTOM_EMULATE_KEY");
        int customEmulateKey = (datas != null) ? datas[0] : 0;
        mSettingsMap.put("OUTPUT_CUSTOM_EMULATE_KEY", customEmulateKey);
        //高温保护参数
        load_PARAM_HIGH_TEMPERATURE_Saved();
        //开启标签重复过滤
        datas = getSavedIntArraySettings("TAG_DUPLICATE_FILTER", "PARAM_ENABLE_TAG_DUPLICATE_FILTER");
        int tagDuplicateEnable = (datas != null) ? datas[0] : 0;
        mSettingsMap.put("PARAM_ENABLE_TAG_DUPLICATE_FILTER", tagDuplicateEnable);
        //开启连续盘存/单次盘点参数
        String settings = getSaveSettings("CONTINUE_OR_ONCE_INV_MODE", "PARAM_CONTINUE_OR_ONCE_INV_MODE", "false");
        // Stored as the raw saved string, defaulting to "false". setParam keeps this key in the
        // cache only, with no module call.
        mSettingsMap.put("CONTINUE_OR_ONCE_INV_MODE", settings);
        //发送数据的RSSI最小阈值
        datas = getSavedIntArraySettings("SFEXPRESS", "PARAM_MAX_RSSI_CAN_SEND");
        // The -30 fallback matters because getSavedIntArraySettings parses with Integer.parseInt,
        // which accepts a minus sign. getIntSavedSettings, by contrast, rejects negatives with its
        // digit check.
        int sfMinRSSI = (datas != null) ? datas[0] : -30;
        mSettingsMap.put("PARAM_MAX_RSSI_CAN_SEND", sfMinRSSI);
        //数据编码格式
        datas = getSavedIntArraySettings("DATA_ENCODE", "PARAM_DATA_ENCODE");
        // DATA_ENCODE is cached only when a value is saved. On this path an unsaved encoding is
        // absent from the cache rather than defaulted.
        if (datas != null)
            mSettingsMap.put("DATA_ENCODE", datas[0]);

        // Antenna power is loaded last and may be null, in which case initParams does not push it.
        load_PARAM_RF_ANTPOWER_Saved();
    }

    //加载从模块读取的参数
    private void loadParamsFromUHFModule() {
        // loadParamsFromUHFModule reads current values from the module through the adapter and
        // caches each under its paramKey. The load helpers store a value only when the adapter
        // returns non-null, so an unanswered query keeps whatever the cache held before.
        loadStringParamsModule("URM_ProtocolCfg_Gen2", "PARAM_URM_ProtocolCfg_Gen2", "");
        //Load gen2 sessioni
        int[] outArrayDatas = new int[]{-1};
        loadIntArrayParamsModule("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", outArrayDatas);
        //Load gen2 q
        outArrayDatas = new int[]{-1};
        loadIntArrayParamsModule("POTL_GEN2_Q", "PARAM_POTL_GEN2_Q", outArrayDatas);
        //Load gen2 Tagencoding
        outArrayDatas = new int[]{-1};
        loadIntArrayParamsModule("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", outArrayDatas);
        //Load gen2 maxepclen
        outArrayDatas = new int[]{-1};
        loadIntArrayParamsModule("POTL_GEN2_MAXEPCLEN", "PARAM_POTL_GEN2_MAXEPCLEN", outArrayDatas);
        //Load module power
        load_PARAM_RF_ANTPOWER_Module();
        // 模块支持的最大功率
        outArrayDatas = new int[1];
        loadIntArrayParamsModule("RF_MAXPOWER", "PARAM_RF_MAXPOWER", outArrayDatas);
        // 模块支持的最小功率
        outArrayDatas = new int[1];
        loadIntArrayParamsModule("RF_MINPOWER", "PARAM_RF_MINPOWER", outArrayDatas);
        load_PARAM_TAG_FILTER_Module();
        load_PARAM_TAG_EMBEDEDDATA_Module();
        //读写器连接的天线端口
        load_PARAM_READER_CONN_ANTS_Module();
        outArrayDatas = new int[1];
        loadIntArrayParamsModule("READER_AVAILABLE_ANTPORTS", "PARAM_READER_AVAILABLE_ANTPORTS", outArrayDatas);
        //读写器IP
        load_PARAM_READER_IP_Module();
        //频率管理
        load_PARAM_FREQUENCY_REGION_Module();
        load_PARAM_FREQUENCY_HOPTABLE_Module();
        outArrayDatas = new int[]{-1};
        loadIntArrayParamsModule("POTL_GEN2_BLF", "PARAM_POTL_GEN2_BLF", outArrayDatas);
        //Gen2 写模式，0:SchemeBypass  1:SchemeNoLock
        outArrayDatas = new int[]{-1};
        loadIntArrayParamsModule("POTL_GEN2_WRITEMODE", "PARAM_POTL_GEN2_WRITEMODE", outArrayDatas);
        //Gen2 Target
        outArrayDatas = new int[]{-1};
        loadIntArrayParamsModule("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", outArrayDatas);
        //TAG数据配置——按天线查重
        outArrayDatas = new int[]{-1};
        loadIntArrayParamsModule("TAGDATA_UNIQUEBYANT", "PARAM_TAGDATA_UNIQUEBYANT", outArrayDatas);
        //TAG数据配置——按TAGEMD查重
        outArrayDatas = new int[]{-1};
        loadIntArrayParamsModule("TAGDATA_UNIQUEBYEMDDATA", "PARAM_TAGDATA_UNIQUEBYEMDDATA", outArrayDatas);
        //TAG数据配置——记录高RSSI
        outArrayDatas = new int[]{-1};
        loadIntArrayParamsModule("TAGDATA_RECORDHIGHESTRSSI", "PARAM_TAGDATA_RECORDHIGHESTRSSI", outArrayDatas);
        //ISO180006B BLF
        outArrayDatas = new int[]{-1};
        loadIntArrayParamsModule("POTL_ISO180006B_BLF", "PARAM_POTL_ISO180006B_BLF", outArrayDatas);
        //Tari
        outArrayDatas = new int[]{-1};
        loadIntArrayParamsModule("POTL_GEN2_TARI", "PARAM_POTL_GEN2_TARI", outArrayDatas);
        //天线模式，0:最大增益，1：盲插模式，2：性能优先模式-性能模块与最大增益模式切换后的模式
        outArrayDatas = new int[]{0};
        loadIntArrayParamsModule("TAG_SEARCH_MODE", "PARAM_TAG_SEARCH_MODE", outArrayDatas);
        //max ants count
        String sAntCnt = mBaseAdapter.getParam("ANTS", "PARAM_MAX_ANTS_COUNT", "1");
        if (!TextUtils.isDigitsOnly(sAntCnt))
            sAntCnt = "1";
        mSettingsMap.put("PARAM_MAX_ANTS_COUNT", Integer.parseInt(sAntCnt));
        //加载地区认证
        load_Region_Verification();
        load_Hardware_Module_Info();
        //盘点策略策略详细参数
        String invPolicyDetailData = mBaseAdapter.getParam("INV_POLICY_DATA",
                "PARAM_INV_POLICY_DATA", "");
        // The policy detail data is cached exactly as the adapter returns it, with no parsing.
        mSettingsMap.put("INV_POLICY_DATA", invPolicyDetailData);
    }

    /**
     * Load default parameters
     */
    @SuppressLint("LongLogTag")
    private void initDefaultParams() {
        // initDefaultParams runs only on first start, between the batch start and commit markers.
        // Each value is taken from the model's default settings via getDefSettings, with the
        // literal as fallback, and passed to setParam. Every value the module or cache accepts is
        // therefore also saved locally.
        Log.d(TAG, "------------START init defult params---------");
        //获取当前模块name
        Log.d(TAG, "Current module name:= " + mUHFModelName);
        String sValue = "";
        //Default Inventory Policy
        //SLR1200 doesn't support anyway
        if (!UHFConstants.isSLR1200(mUHFModelName)) {
            // Skipped when isSLR1200 matches, because setParam's INV_POLICY branch does nothing
            // for those models. Elsewhere the fallback is 1, or 0 for URF100 models (see
            // getDefaultInvPolicy).
            int defInvPolicy = getDefaultInvPolicy();
            sValue = mConfigDataDelegate.getDefSettings("INV_POLICY", "PARAM_INV_POLICY", String.valueOf(defInvPolicy));
            setParam("INV_POLICY", "PARAM_INV_POLICY", sValue);
        }
        //Initial protocal
        sValue = mConfigDataDelegate.getDefSettings("INV_FIELD_PROTOCAL", "PARAM_INV_FIELD_PROTOCAL", "1");
        setParam("INV_FIELD_PROTOCAL", "PARAM_INV_FIELD_PROTOCAL", sValue);
        //Initial RSSI
        sValue = mConfigDataDelegate.getDefSettings("INV_FIELD_RSSI", "PARAM_INV_FIELD_RSSI", "1");
        setParam("INV_FIELD_RSSI", "PARAM_INV_FIELD_RSSI", sValue);
        //Initial frequence
        sValue = mConfigDataDelegate.getDefSettings("INV_FIELD_FREQUENCE", "PARAM_INV_FIELD_FREQUENCE", "1");
        setParam("INV_FIELD_FREQUENCE", "PARAM_INV_FIELD_FREQUENCE", sValue);
        //默认盘点策略中TAG数据配置，记录高RSSI
        int rhssi = 0;
        sValue = mConfigDataDelegate.getDefSettings("TAGDATA_RECORDHIGHESTRSSI", "PARAM_TAGDATA_RECORDHIGHESTRSSI", String.valueOf(rhssi));
        setParam("TAGDATA_RECORDHIGHESTRSSI", "PARAM_TAGDATA_RECORDHIGHESTRSSI", sValue);
        // Default timeout period
        sValue = mConfigDataDelegate.getDefSettings("INV_TIME_OUT", "PARAM_INV_TIME_OUT", String.valueOf(50l));
        setParam("INV_TIME_OUT", "PARAM_INV_TIME_OUT", sValue);
        // 默认间隔时间
        sValue = mConfigDataDelegate.getDefSettings("INV_INTERVAL", "PARAM_INV_INTERVAL_TIME", String.valueOf(50l));
        setParam("INV_INTERVAL", "PARAM_INV_INTERVAL_TIME", sValue);
        //默认低功耗参数

        //是否使能低功耗模式
        sValue = mConfigDataDelegate.getDefSettings("LOWER_POWER", "PARAM_LOWER_POWER_DM_ENABLE", "1");
        setParam("LOWER_POWER", "PARAM_LOWER_POWER_DM_ENABLE", sValue);
        //低功耗模式1级别
        sValue = mConfigDataDelegate.getDefSettings("LOWER_POWER", "PARAM_LOWER_POWER_LEVEL", "20");
        setParam("LOWER_POWER", "PARAM_LOWER_POWER_LEVEL", sValue);
        //低功耗状态下的读取功率
        sValue = mConfigDataDelegate.getDefSettings("LOWER_POWER", "PARAM_LOWER_POWER_DBM", "2000");
        setParam("LOWER_POWER", "PARAM_LOWER_POWER_DBM", sValue);
        //默认电池电量预警
        sValue = mConfigDataDelegate.getDefSettings("BATTERY_WARNING", "PARAM_BATTERY_WARNING_ENABLE", "1");
        setParam("BATTERY_WARNING", "PARAM_BATTERY_WARNING_ENABLE", sValue);
        sValue = mConfigDataDelegate.getDefSettings("BATTERY_WARNING", "PARAM_BATTERY_WARNING_1", "20");
        setParam("BATTERY_WARNING", "PARAM_BATTERY_WARNING_1", sValue);
        sValue = mConfigDataDelegate.getDefSettings("BATTERY_WARNING", "PARAM_BATTERY_WARNING_2", "15");
        setParam("BATTERY_WARNING", "PARAM_BATTERY_WARNING_2", sValue);
        //默认输出模式
        sValue = mConfigDataDelegate.getDefSettings("EXTEND_OUTPUT_MODE", "PARAM_EXTEND_OUTPUT_MODE", String.valueOf(-1));
        setParam("EXTEND_OUTPUT_MODE", "PARAM_EXTEND_OUTPUT_MODE", sValue);
        sValue = mConfigDataDelegate.getDefSettings("EXTEND_OUTPUT_MODE", "PARAM_EXTEND_OUTPUT_MODE_BANK", String.valueOf(UHFReader.BANK_TYPE.EPC.value()));
        setParam("EXTEND_OUTPUT_MODE", "PARAM_EXTEND_OUTPUT_MODE_BANK", sValue);
        sValue = mConfigDataDelegate.getDefSettings("OUTPUT_CUSTOM_EMULATE_KEY", "PARAM_OUTPUT_CUSTOM_EMULATE_KEY", String.valueOf(0));
        setParam("OUTPUT_CUSTOM_EMULATE_KEY", "PARAM_OUTPUT_CUSTOM_EMULATE_KEY", sValue);
        //默认数据编码格式
        sValue = mConfigDataDelegate.getDefSettings("DATA_ENCODE", "PARAM_DATA_ENCODE", String.valueOf(UHFCommonParams.DATA_ENCODE.VALUE_ENCODE_HEX));
        setParam("DATA_ENCODE", "PARAM_DATA_ENCODE", sValue);
        //保存一个高温保护
        sValue = mConfigDataDelegate.getDefSettings("HIGH_TEMPERATURE", "PARAM_HIGH_TEMPERATURE_MONITOR_ENABLE", "1");
        setParam("HIGH_TEMPERATURE", "PARAM_HIGH_TEMPERATURE_MONITOR_ENABLE", sValue);
        sValue = mConfigDataDelegate.getDefSettings("HIGH_TEMPERATURE", "PARAM_HIGH_TEMPERATURE_ANT_POWER", String.valueOf(2700));
        setParam("HIGH_TEMPERATURE", "PARAM_HIGH_TEMPERATURE_ANT_POWER", sValue);
        sValue = mConfigDataDelegate.getDefSettings("HIGH_TEMPERATURE", "PARAM_HIGH_TEMPERATURE_VALUE", String.valueOf(55));
        setParam("HIGH_TEMPERATURE", "PARAM_HIGH_TEMPERATURE_VALUE", sValue);
        // The high-temperature inventory strategy is a string: "normal" for models matching
        // isSLR1200 and "0" otherwise. load_PARAM_HIGH_TEMPERATURE_Saved makes the same choice.
        String invPolicy = UHFConstants.isSLR1200(mUHFModelName) ? "normal" : String.valueOf(0);
        sValue = mConfigDataDelegate.getDefSettings("HIGH_TEMPERATURE", "PARAM_HIGH_TEMPERATURE_INV_STRATEGY", invPolicy);
        setParam("HIGH_TEMPERATURE", "PARAM_HIGH_TEMPERATURE_INV_STRATEGY", sValue);
        //如果存在默认的功率，使用默认的功率
        String sRFPowerValue = mConfigDataDelegate.getDefSettings("RF_ANTPOWER", "PARAM_RF_ANTPOWER", null);
        if (!TextUtils.isEmpty(sRFPowerValue)) {
            setParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", sRFPowerValue);
        } else {
            //根据各机器的不同，设置不同的预设功率
            int[] mp = null;
            // Models matching isSLR1200 or isBUx0 get read power 3000 and write power 2000 from
            // the class constants.
            if (UHFConstants.isSLR1200(mUHFModelName)
                    || UHFConstants.isBUx0(mUHFModelName)) {
                mp = new int[]{DEFAULT_RF_READ_POWER_UR90, DEFAULT_RF_WRITE_POWER_UR90};
            }
            // For other models mp stays null and both powers are -1. The public overload then only
            // sets enable on the antennas already cached from the module, or returns
            // CMD_FAILED_ERR when no power list is cached.
            int readPower = -1;
            int writePower = -1;
            if (mp != null && mp.length > 0) {
                readPower = mp[0];
                writePower = mp[1];
            }
            set_PARAM_RF_ANTPOWER(String.valueOf(readPower), String.valueOf(writePower));
        }
        Log.d(TAG, "------------End init defult params---------");
    }

    /**
     * Deprecated variant that writes fixed defaults instead of ConfigDataDelegate defaults. These
     * include one checked antenna, protocol Gen2, region RG_NA and session 0. When isSLR1200 does
     * not match, it also writes a quick-mode value and a smart-mode parameter list.
     */
    @Deprecated
    @SuppressLint("LongLogTag")
    private void initDefaultParamsOld() {
        Log.d(TAG, "------------START init defult params---------");
        //设置默认的协议：GEN2
        String sValue = (TagInfo.SL_TagProtocol.SL_TAG_PROTOCOL_GEN2.value()) + "";
        setParam("TAG_INVPOTL", "PARAM_TAG_INVPOTL", sValue);
        //初始化连接的天线端口个数
        int checkant = 1;
        setParam("READER_IS_CHK_ANT", "PARAM_READER_IS_CHK_ANT", String.valueOf(checkant));
        //获取当前模块name
        Log.d(TAG, "Current module name: "
                + mUHFModelName + " | is " + "MODOULE_SIM7100" + ": " + UHFConstants.isSIM7100(mUHFModelName));
        // 添加SIM7100功率
        int[] rpow = UHFConstants.isSIM7100(mUHFModelName) ? new int[]{3300, 2000, 2000, 2000} : new int[]{3000, 2000, 2000, 2000};
        int[] wpow = new int[]{2000, 2000, 2000, 2000};

        int antportc = checkant;
        String sAntPowerValue = "";
        JSONArray jsAntArray = new JSONArray();
        // With checkant at 1, the loop builds one JSON object for antenna id 1 from rpow[0] and
        // wpow[0]. rpow[0] depends on isSIM7100.
        for (int i = 0; i < antportc; i++) {
            int antid = (i + 1);
            int readPower = rpow[i];
            int writePower = wpow[i];
            try {
                JSONObject jobj = new JSONObject();
                jobj.put("antid", antid);
                jobj.put("readPower", readPower);
                jobj.put("writePower", writePower);
                jsAntArray.put(jobj);
            } catch (Exception e) {

            }
        }

        // An empty array would be sent as null, which set_PARAM_RF_ANTPOWER rejects with
        // INVALID_PARA.
        if (jsAntArray.length() > 0)
            sAntPowerValue = jsAntArray.toString();
        else
            sAntPowerValue = null;
        setParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", sAntPowerValue);
        //设置默认的区域：RG_NA
        UHFReader.Region_Conf region = UHFReader.Region_Conf.RG_NA;
        setParam("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", String.valueOf(region.value()));
        //设置默认的Gen2会话：S0
        int session = 0;
        setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", String.valueOf(session));
        //设置Gen2 Q:
        int qv = -1;
        setParam("POTL_GEN2_Q", "PARAM_POTL_GEN2_Q", String.valueOf(qv));
        //设置默认的写模式
        int wmode = 0;
        setParam("POTL_GEN2_WRITEMODE", "PARAM_POTL_GEN2_WRITEMODE", String.valueOf(wmode));
        //Gen2 epc最大长度
        int maxlen = 496;
        setParam("POTL_GEN2_MAXEPCLEN", "PARAM_POTL_GEN2_MAXEPCLEN", String.valueOf(maxlen));
        //Gen2 Target
        int target = 0;
        setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", String.valueOf(target));
        //默认盘点策略中TAG数据配置设置
        int adataq = 0;
        setParam("TAGDATA_UNIQUEBYEMDDATA", "PARAM_TAGDATA_UNIQUEBYEMDDATA", String.valueOf(adataq));
        int rhssi = 1;
        setParam("TAGDATA_RECORDHIGHESTRSSI", "PARAM_TAGDATA_RECORDHIGHESTRSSI", String.valueOf(rhssi));
        //设置默认读取数据的天线为1
        setParam("ANTS", "PARAM_ANTS_GROUP", "1");
        setParam("ANTS", "PARAM_OPERATE_ANTS", "1");
        //初始化默认的超时时间
        setParam("INV_TIME_OUT", "PARAM_INV_TIME_OUT", String.valueOf(50l));
        //初始化默认的间隔时间
        setParam("INV_INTERVAL", "PARAM_INV_INTERVAL_TIME", String.valueOf(50l));
        //默认低功耗模式1级别
        setParam("LOWER_POWER", "PARAM_LOWER_POWER_LEVEL", "20");
        //低功耗状态下的读取功率
        setParam("LOWER_POWER", "PARAM_LOWER_POWER_DBM", "2000");
        //默认的盘点模式
        setParam("TAG_SEARCH_MODE", "PARAM_TAG_SEARCH_MODE", "0");

        if (!UHFConstants.isSLR1200(mUHFModelName)) {
            //默认的快速盘点模式
            String sE7_QuickMode = "8";
            setParam("INV_QUICK_MODE_EX", "PARAM_INV_QUICK_MODE", sE7_QuickMode);
            //默认的智能盘点模式
            String sSmartModeParams = "15,5,300,200,1,500,50,100,1,113";
            setParam("INV_SMART_MODE_PARAMS", "PARAM_INV_SMART_MODE_PARAMS", sSmartModeParams);
        }
        Log.d(TAG, "------------End init defult params---------");
    }

    /**
     * Initial parameters
     *
     * @param cacheMap
     */
    private void initParams(Map<String, Object> cacheMap) {
        // initParams pushes cached values to the module in a fixed order on a non-first start.
        // Int-array entries are turned back into comma text with converToString, and a null result
        // (nothing saved) skips that key, so the module keeps its current value. The INV_POLICY
        // call passes an empty sub-parameter, and set_INV_POLICY substitutes PARAM_INV_POLICY for
        // the module call.
        String sValue = null;
        //inventory policy
        setParam("INV_POLICY", "", String.valueOf(cacheMap.get("INV_POLICY")));
        //session
        int[] intArrayDatas = (int[]) cacheMap.get("POTL_GEN2_SESSION");
        sValue = converToString(intArrayDatas);
        if (sValue != null)
            setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", sValue);
        //q
        intArrayDatas = (int[]) cacheMap.get("POTL_GEN2_Q");
        sValue = converToString(intArrayDatas);
        if (sValue != null)
            setParam("POTL_GEN2_Q", "PARAM_POTL_GEN2_Q", sValue);
        //tagEncoding
        intArrayDatas = (int[]) cacheMap.get("POTL_GEN2_TAGENCODING");
        sValue = converToString(intArrayDatas);
        if (sValue != null)
            setParam("POTL_GEN2_TAGENCODING", "PARAM_POTL_GEN2_TAGENCODING", sValue);
        intArrayDatas = (int[]) cacheMap.get("POTL_GEN2_MAXEPCLEN");
        sValue = converToString(intArrayDatas);
        if (sValue != null)
            setParam("POTL_GEN2_MAXEPCLEN", "PARAM_POTL_GEN2_MAXEPCLEN", sValue);
        intArrayDatas = (int[]) cacheMap.get("RF_MINPOWER");
        sValue = converToString(intArrayDatas);
        if (sValue != null)
            setParam("RF_MINPOWER", "PARAM_RF_MINPOWER", sValue);
        //tag filter
        String sFilter = (String) cacheMap.get("TAG_FILTER");
        // Unlike the int-array keys, the filter is sent even when null. set_PARAM_TAG_FILTER
        // treats null as a request to clear the module filter and its saved entry, and the
        // embedded-data key below behaves the same way.
        setParam("TAG_FILTER", "PARAM_TAG_FILTER", sFilter);
        //tagembeded data
        String sEmbedData = (String) cacheMap.get("TAG_EMBEDEDDATA");
        setParam("TAG_EMBEDEDDATA", "PARAM_TAG_EMBEDEDDATA", sEmbedData);
        //chek ant
        intArrayDatas = (int[]) cacheMap.get("READER_IS_CHK_ANT");
        sValue = converToString(intArrayDatas);
        if (sValue != null)
            setParam("READER_IS_CHK_ANT", "PARAM_READER_IS_CHK_ANT", sValue);
        //ip
        String sReaderIp = (String) cacheMap.get("READER_IP");
        // A null or empty IP is skipped, since set_PARAM_READER_IP would reject it with
        // INVALID_PARA.
        if (!TextUtils.isEmpty(sReaderIp))
            setParam("READER_IP", "PARAM_READER_IP", sReaderIp);
        //region
        Object oRegionId = cacheMap.get("FREQUENCY_REGION");
        // loadSavedParams caches the region as an Integer only when the saved text is all digits,
        // so this null check covers the missing case.
        if (oRegionId != null) {
            int iRegionId = (int) oRegionId;
            setParam("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", String.valueOf(iRegionId));
        }
        //htb
        int[] htb = (int[]) cacheMap.get("FREQUENCY_HOPTABLE");
        String sHtb = converToString(htb);
        if (sHtb != null)
            setParam("FREQUENCY_HOPTABLE", "PARAM_HTB", sHtb);
        intArrayDatas = (int[]) cacheMap.get("POTL_GEN2_BLF");
        sValue = converToString(intArrayDatas);
        if (sValue != null)
            setParam("POTL_GEN2_BLF", "PARAM_POTL_GEN2_BLF", sValue);
        intArrayDatas = (int[]) cacheMap.get("POTL_GEN2_WRITEMODE");
        sValue = converToString(intArrayDatas);
        if (sValue != null)
            setParam("POTL_GEN2_WRITEMODE", "PARAM_POTL_GEN2_WRITEMODE", sValue);
        intArrayDatas = (int[]) cacheMap.get("POTL_GEN2_TARGET");
        sValue = converToString(intArrayDatas);
        if (sValue != null)
            setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", sValue);
        //TAG数据配置——按天线查重
        intArrayDatas = (int[]) cacheMap.get("TAGDATA_UNIQUEBYANT");
        sValue = converToString(intArrayDatas);
        if (sValue != null)
            setParam("TAGDATA_UNIQUEBYANT", "PARAM_TAGDATA_UNIQUEBYANT", sValue);
        //TAG数据配置——按TAGEMD查重
        intArrayDatas = (int[]) cacheMap.get("TAGDATA_UNIQUEBYEMDDATA");
        sValue = converToString(intArrayDatas);
        if (sValue != null)
            setParam("TAGDATA_UNIQUEBYEMDDATA", "PARAM_TAGDATA_UNIQUEBYEMDDATA", sValue);
        //TAG数据配置——记录高RSSI
        int[] iValue = (int[]) cacheMap.get("TAGDATA_RECORDHIGHESTRSSI");
        sValue = converToString(iValue);
        if (sValue != null)
            setParam("TAGDATA_RECORDHIGHESTRSSI", "PARAM_TAGDATA_RECORDHIGHESTRSSI", sValue);
        intArrayDatas = (int[]) cacheMap.get("RF_HOPTIME");
        sValue = converToString(intArrayDatas);
        if (sValue != null) {
            setParam("RF_HOPTIME", "PARAM_RF_HOPTIME", sValue);
        }
        intArrayDatas = (int[]) cacheMap.get("RF_LBT_ENABLE");
        sValue = converToString(intArrayDatas);
        if (sValue != null) {
            setParam("RF_LBT_ENABLE", "PARAM_RF_LBT_ENABLE", sValue);
        }
        intArrayDatas = (int[]) cacheMap.get("POTL_ISO180006B_BLF");
        sValue = converToString(intArrayDatas);
        if (sValue != null) {
            setParam("POTL_ISO180006B_BLF", "PARAM_POTL_ISO180006B_BLF", sValue);
        }
        intArrayDatas = (int[]) cacheMap.get("POTL_GEN2_TARI");
        sValue = converToString(intArrayDatas);
        if (sValue != null) {
            setParam("POTL_GEN2_TARI", "PARAM_POTL_GEN2_TARI", sValue);
        }

        // Antenna power is read from the copy here but applied at the end of the method, after the
        // other settings.
        String antPowerItems = (String) cacheMap.get("RF_ANTPOWER");
        Object obj = cacheMap.get("INV_QUICK_MODE_EX");
        if (obj != null) {
            int invQuickModeEx = (int) obj;
            setParam("INV_QUICK_MODE_EX", "PARAM_INV_QUICK_MODE", String.valueOf(invQuickModeEx));
        }
        int[] iSmartModeParamsArr = (int[]) cacheMap.get("INV_SMART_MODE_PARAMS");
        String sSmartModeParams = converToString(iSmartModeParamsArr);
        // Smart-mode parameters are sent even when null. On models matching isSLR1200, setParam
        // ignores this key.
        setParam("INV_SMART_MODE_PARAMS", "PARAM_INV_SMART_MODE_PARAMS", sSmartModeParams);

        // containsKey guards the unboxing to int. loadSavedParams puts FAST_ID as an Integer,
        // defaulting to 0.
        if (cacheMap.containsKey("FAST_ID")) {
            int fastId = (int) cacheMap.get("FAST_ID");
            setParam("FAST_ID", "PARAM_FAST_ID", String.valueOf(fastId));
        }


        //RSSI
        int rssi = (int) cacheMap.get("INV_FIELD_RSSI");
        // INV_FIELD_RSSI and INV_FIELD_FREQUENCE are unboxed without a null check. loadSavedParams
        // puts both as Integers, 0 when unsaved, and this step depends on that.
        setParam("INV_FIELD_RSSI", "PARAM_INV_FIELD_RSSI", String.valueOf(rssi));
        //frequence
        int freq = (int) cacheMap.get("INV_FIELD_FREQUENCE");
        setParam("INV_FIELD_FREQUENCE", "PARAM_INV_FIELD_FREQUENCE", String.valueOf(freq));

        //放在最后
        if (antPowerItems != null) {
            setParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", antPowerItems);
        }
    }

    /**
     * Set a parameter and save it locally on success
     *
     * @param paramKey     -parameter major key
     * @param subParamName -subparam keyname
     * @param sValue       -string value, int -> String.valueOf(int value), int array value -> "3,5,1,2"
     * @return
     */
    public READER_STATE setParam(String paramKey, String subParamName, String sValue) {
        // setParam runs a chain of independent if checks, not else-if, so one call may match both
        // a paramKey branch and a subParamName branch; the last assignment to state wins.
        // BATCH_SETTING and URM_ProtocolCfg_Gen2 return early without saving. Every other path
        // saves paramKey, subParamName and sValue through saveSettings when state ends as OK_ERR.
        // An exception, such as Integer.parseInt on non-numeric text, skips the save and returns
        // the state reached so far.
        Log.d(TAG, "Enter setparam, paramKey:= " + paramKey + ", subParamName=: " + subParamName + ",sValue=: " + sValue);
        // INVALID_PARA is what a call that matches no branch returns, so unknown keys are neither
        // sent nor saved.
        READER_STATE state = READER_STATE.INVALID_PARA;
        try {
            // Batch markers are forwarded to the adapter. getParam reports a value for
            // PARAM_BATCH_SETTING_START only between a start and its commit.
            if ("BATCH_SETTING".equals(paramKey)) {
                if ("PARAM_BATCH_SETTING_START".equals(subParamName))
                    mSettingsMap.put("PARAM_BATCH_SETTING_START", sValue);
                //移除相关标识，标记设置完成
                if ("PARAM_BATCH_SETTING_COMMIT".equals(subParamName))
                    mSettingsMap.remove("PARAM_BATCH_SETTING_START");
                return mBaseAdapter.setParam(paramKey, subParamName, sValue);
            }
            if ("INVENTORY_SCENE".equals(paramKey)) {
                READER_STATE readerState = mBaseAdapter.setParam("INVENTORY_SCENE", "PARAM_INVENTORY_SCENE", sValue);
                Log.d(TAG, "INVENTORY_SCENE: " + String.format("readerState:%s", readerState));
                // Scene and idle time are cached as Integer only after the module accepts them.
                // INVENTORY_REGULAR_TIME below is cached as the raw string instead, so
                // getIntParamValue returns its default for it.
                if (readerState == READER_STATE.OK_ERR) {
                    mSettingsMap.put("INVENTORY_SCENE", Integer.parseInt(sValue));
                }
                state = readerState;
            }
            if (paramKey.equals("INVENTORY_IDLE_TIME")) {
                READER_STATE readerState = mBaseAdapter.setParam("INVENTORY_IDLE_TIME", "PARAM_INVENTORY_IDLE_TIME", sValue);
                Log.d(TAG, "INVENTORY_IDLE_TIME: " + String.format("readerState:%s", readerState));
                if (readerState == READER_STATE.OK_ERR) {
                    mSettingsMap.put("INVENTORY_IDLE_TIME", Integer.parseInt(sValue));
                }
                state = readerState;
            }
            if (paramKey.equals("INVENTORY_REGULAR_TIME")) {
                READER_STATE readerState = mBaseAdapter.setParam("INVENTORY_REGULAR_TIME", "PARAM_INVENTORY_REGULAR_TIME", sValue);
                Log.d(TAG, "INVENTORY_REGULAR_TIME: " + String.format("readerState:%s", readerState));
                if (readerState == READER_STATE.OK_ERR) {
                    mSettingsMap.put("INVENTORY_REGULAR_TIME", sValue);
                }
                state = readerState;
            }

            // Cache-only setting: it reports OK_ERR without any module call, which leads to the
            // local save below.
            if ("CONTINUE_OR_ONCE_INV_MODE".equals(paramKey)) {
                mSettingsMap.put("CONTINUE_OR_ONCE_INV_MODE", sValue);
                state = READER_STATE.OK_ERR;
            }
            // Returns the module's state directly and skips the local save. The cache is updated
            // only on success.
            if (paramKey.equals("URM_ProtocolCfg_Gen2")) {
                return  setURMProtocolCfg(paramKey,subParamName,sValue);
            }
            //gen2
            if (paramKey.equals("POTL_GEN2_SESSION"))
                state = setIntArrayParam(paramKey, subParamName, sValue);
            //q
            if (paramKey.equals("POTL_GEN2_Q")) {
                state = setIntArrayParam(paramKey, subParamName, sValue);
                Log.d(TAG, "set MTR_PARAM_POTL_GEN2_Q,value: " + sValue + ",state: " + state.toString());
            }
            //tagEncoding
            if (paramKey.equals("POTL_GEN2_TAGENCODING"))
                state = setIntArrayParam(paramKey, subParamName, sValue);
            //maxEpcLen
            if (paramKey.equals("POTL_GEN2_MAXEPCLEN"))
                state = setIntArrayParam(paramKey, subParamName, sValue);
            //power
            if (paramKey.equals("RF_ANTPOWER"))
                state = set_PARAM_RF_ANTPOWER(paramKey, subParamName, sValue);
            //filter
            if (paramKey.equals("TAG_FILTER"))
                state = set_PARAM_TAG_FILTER(paramKey, subParamName, sValue);
            //embeded data
            if (paramKey.equals("TAG_EMBEDEDDATA"))
                state = set_PARAM_TAG_EMBEDEDDATA(paramKey, subParamName, sValue);
            //TAG INV POTL
            if (paramKey.equals("TAG_INVPOTL"))
                state = set_PARAM_TAG_INVPOTL(paramKey, subParamName, sValue);
            //chkant
            if (paramKey.equals("READER_IS_CHK_ANT"))
                state = setIntArrayParam(paramKey, subParamName, sValue);
            //ip
            if (paramKey.equals("READER_IP"))
                state = set_PARAM_READER_IP(paramKey, subParamName, sValue);
            //FREQUENCY_REGION
            if (paramKey.equals("FREQUENCY_REGION"))
                state = set_FREQUENCY_REGION(paramKey, subParamName, sValue);
            //FREQUENCY_HOPTABLE
            if (paramKey.equals("FREQUENCY_HOPTABLE"))
                state = set_FREQUENCY_HOPTABLE(paramKey, subParamName, sValue);
            //POTL_GEN2_BLF
            if (paramKey.equals("POTL_GEN2_BLF"))
                state = setIntArrayParam(paramKey, subParamName, sValue);
            //POTL_GEN2_WRITEMODE
            if (paramKey.equals("POTL_GEN2_WRITEMODE"))
                state = setIntArrayParam(paramKey, subParamName, sValue);
            //POTL_GEN2_TARGET
            if (paramKey.equals("POTL_GEN2_TARGET"))
                state = setIntArrayParam(paramKey, subParamName, sValue);
            //TAGDATA_UNIQUEBYANT
            if (paramKey.equals("TAGDATA_UNIQUEBYANT"))
                state = setIntArrayParam(paramKey, subParamName, sValue);
            //TAGDATA_UNIQUEBYEMDDATA
            if (paramKey.equals("TAGDATA_UNIQUEBYEMDDATA"))
                state = setIntArrayParam(paramKey, subParamName, sValue);
            //TAGDATA_RECORDHIGHESTRSSI
            if (paramKey.equals("TAGDATA_RECORDHIGHESTRSSI"))
                state = setIntArrayParam(paramKey, subParamName, sValue);
            if (paramKey.equals("RF_HOPTIME"))
                state = setIntArrayParam(paramKey, subParamName, sValue);
            if (paramKey.equals("RF_LBT_ENABLE"))
                state = setIntArrayParam(paramKey, subParamName, sValue);
            if (paramKey.equals("POTL_GEN2_TARI"))
                state = setIntArrayParam(paramKey, subParamName, sValue);
            //ants
            if (paramKey.equals("ANTS")) {
                // ANTS values live only in the cache. A non-numeric list makes iValueArray null;
                // the group is then cached as null, while the operating antenna falls back to 1.
                int[] iValueArray = convertToIntArray(sValue, ",");

                if (subParamName.equals("PARAM_ANTS_GROUP")) {
                    //设置天线组
                    mSettingsMap.put("PARAM_ANTS_GROUP", iValueArray);
                    state = READER_STATE.OK_ERR;
                }
                if (subParamName.equals("PARAM_OPERATE_ANTS")) {
                    if (iValueArray == null || iValueArray.length == 0)
                        iValueArray = new int[]{1};
                    mSettingsMap.put("PARAM_OPERATE_ANTS", iValueArray[0]);
                    state = READER_STATE.OK_ERR;
                }
            }
            //超时时间
            if (paramKey.equals("INV_TIME_OUT")) {
                // TextUtils.isDigitsOnly rejects signs, so "-5" leaves state at INVALID_PARA and
                // nothing is cached or saved. The interval below follows the same rule.
                if (TextUtils.isDigitsOnly(sValue)) {
                    mSettingsMap.put("INV_TIME_OUT",
                            Long.parseLong(sValue));
                    state = READER_STATE.OK_ERR;
                }
            }
            //间隔时间
            if (paramKey.equals("INV_INTERVAL")) {
                if (TextUtils.isDigitsOnly(sValue)) {
                    mSettingsMap.put("INV_INTERVAL",
                            Long.parseLong(sValue));
                    state = READER_STATE.OK_ERR;
                }
            }
            //例如：E7快速盘点模式
            if (paramKey.equals("INV_QUICK_MODE")) {
                state = set_INV_QUICK_MODE(paramKey, subParamName, sValue);
            }
            if (paramKey.equals("INV_QUICK_MODE_EX")) {
                state = set_INV_QUICK_MODE_EX(paramKey, subParamName, sValue);
            }
            // These low-power checks key on subParamName alone, whatever paramKey is. The values
            // are cached as Integer and are not sent to the module here.
            if (subParamName.equals("PARAM_LOWER_POWER_DM_ENABLE")) {
                mSettingsMap
                        .put("PARAM_LOWER_POWER_DM_ENABLE", Integer.parseInt(sValue));
                state = READER_STATE.OK_ERR;
            }
            if (subParamName.equals("PARAM_LOWER_POWER_LEVEL")) {
                mSettingsMap
                        .put("PARAM_LOWER_POWER_LEVEL", Integer.parseInt(sValue));
                state = READER_STATE.OK_ERR;
            }
            if (subParamName.equals("PARAM_LOWER_POWER_DBM")) {
                mSettingsMap.put("PARAM_LOWER_POWER_DBM", Integer.parseInt(sValue));
                state = READER_STATE.OK_ERR;
            }
            // Battery warnings are cached under their sub-parameter name. For example,
            // PARAM_BATTERY_WARNING_1 with "20" caches Integer 20.
            if (paramKey.equals("BATTERY_WARNING")) {
                mSettingsMap.put(subParamName, Integer.parseInt(sValue));
                state = READER_STATE.OK_ERR;
            }
            //天线模式，0:最大增益，1：盲插模式，2：性能优先模式-性能模块与最大增益模式切换后的模式/
            if (paramKey.equals("TAG_SEARCH_MODE"))
                state = setIntArrayParam(paramKey, subParamName, sValue);
            //INV_SMART_MODE
            if (paramKey.equals("INV_SMART_MODE")) {
                // On models matching isSLR1200, the smart-mode and policy branches leave state at
                // INVALID_PARA, so these values are not saved for those models.
                if (!UHFConstants.isSLR1200(mUHFModelName)) {
                    mSettingsMap.put("INV_SMART_MODE", Integer.parseInt(sValue));
                    state = READER_STATE.OK_ERR;
                }
            }
            //SmartMode Params
            if (paramKey.equals("INV_SMART_MODE_PARAMS")) {
                if (!UHFConstants.isSLR1200(mUHFModelName)) {
                    state = set_SmartMode_Params(paramKey, subParamName, sValue);
                }
            }
            if (paramKey.equals("INV_POLICY")) {
                if (!UHFConstants.isSLR1200(mUHFModelName)) {
                    state = set_INV_POLICY("INV_POLICY", "PARAM_INV_POLICY", sValue);
                }
            }

            if (paramKey.equals("FIRMWARE_UPDATE")) {
                // Firmware updates are serialized on this service instance. Other setParam
                // branches do not take this lock.
                synchronized (this) {
                    String romFilePath = sValue;
                    state = mBaseAdapter.doUpdateFirmware(romFilePath);
                }
            }

            // The field value is cached first and reported OK_ERR. For URF520, URM500 and URF100
            // models the module is also written and its result replaces state, so a module failure
            // leaves the new value cached but not saved. The RSSI branch below works the same way.
            if (paramKey.equals("INV_FIELD_FREQUENCE")) {
                mSettingsMap.put("INV_FIELD_FREQUENCE", Integer.parseInt(sValue));
                state = READER_STATE.OK_ERR;
                if ("URF520".equals(mBaseAdapter.getUHFDeviceModel())
                        || UHFConstants.isURM500(mBaseAdapter.getUHFDeviceModel())
                        || UHFConstants.isURF100(mBaseAdapter.getUHFDeviceModel())) {
                    //模块协议支持，需向下设置
                    state = mBaseAdapter.setParam(paramKey, subParamName, sValue);
                }
            }
            if (paramKey.equals("INV_FIELD_PROTOCAL")) {
                mSettingsMap.put("INV_FIELD_PROTOCAL", Integer.parseInt(sValue));
                state = READER_STATE.OK_ERR;
            }
            if (paramKey.equals("INV_FIELD_RSSI")) {
                mSettingsMap.put("INV_FIELD_RSSI", Integer.parseInt(sValue));
                state = READER_STATE.OK_ERR;
                if ("URF520".equals(mBaseAdapter.getUHFDeviceModel())
                        || UHFConstants.isURM500(mBaseAdapter.getUHFDeviceModel())
                        || UHFConstants.isURF100(mBaseAdapter.getUHFDeviceModel())) {
                    //模块协议目前支持，需向下设置
                    state = mBaseAdapter.setParam(paramKey, subParamName, sValue);
                }
            }
            // FAST_ID is cached as Integer only after the module accepts it.
            if (paramKey.equals("FAST_ID")) {
                state = set_FAST_ID_param(sValue);
            }
            //输出内容
            if (subParamName.equals("PARAM_EXTEND_OUTPUT_MODE")) {
                // Output mode, output bank, emulate key, duplicate filter, encoding and RSSI
                // threshold are cache-only. They are stored under the same keys that
                // loadSavedParams fills.
                mSettingsMap.put("PARAM_EXTEND_OUTPUT_MODE", Integer.parseInt(sValue));
                state = READER_STATE.OK_ERR;
            }
            if (subParamName.equals("PARAM_EXTEND_OUTPUT_MODE_BANK")) {
                mSettingsMap.put("PARAM_EXTEND_OUTPUT_MODE_BANK", Integer.parseInt(sValue));
                state = READER_STATE.OK_ERR;
            }
            //输出指令
            if (paramKey.equals("OUTPUT_CUSTOM_EMULATE_KEY")) {
                mSettingsMap.put("OUTPUT_CUSTOM_EMULATE_KEY", Integer.parseInt(sValue));
                state = READER_STATE.OK_ERR;
            }
            if (paramKey.equals("HIGH_TEMPERATURE")) {
                state = set_High_Temperature_Policy(subParamName, sValue);
            }
            if (paramKey.equals("INV_CLEAR_CACHE")) {
                state = clear_INV_CACHE(paramKey, subParamName, sValue);
            }
            if (paramKey.equals("TAG_DUPLICATE_FILTER")) {
                mSettingsMap.put("PARAM_ENABLE_TAG_DUPLICATE_FILTER", Integer.parseInt(sValue));
                state = READER_STATE.OK_ERR;
            }
            if (paramKey.equals("DATA_ENCODE")) {
                mSettingsMap.put("DATA_ENCODE", Integer.parseInt(sValue));
                state = READER_STATE.OK_ERR;
            }
            if (subParamName.equals("PARAM_MAX_RSSI_CAN_SEND")) {
                mSettingsMap.put("PARAM_MAX_RSSI_CAN_SEND", Integer.parseInt(sValue));
                state = READER_STATE.OK_ERR;
            }
            //如果设置成功，将参数保存到本地
            if (state == READER_STATE.OK_ERR) {
                // Saving happens only after success, so the local file holds only values the
                // module or the cache accepted.
                saveSettings(paramKey, subParamName, sValue);
            }
            Log.d(TAG, "---Set param completed.state : " + state.toString() + "' , ok : " + (state == READER_STATE.OK_ERR));

        } catch (Exception e) {
            // Exceptions are logged and swallowed. The caller gets the state reached before the
            // failure, which is INVALID_PARA unless a branch had already assigned a state.
            Log.w(TAG, "@@@ Set param failed.Param key : " + paramKey + ", Sub param name : " + subParamName + ",Str value : " + sValue, e);
        }
        return state;
    }

    /**
     * Writes the Gen2 protocol configuration string to the module and caches it as a String on
     * OK_ERR. It is not saved locally, so loadParamsFromUHFModule re-reads it on each
     * effectParams.
     */
    private READER_STATE setURMProtocolCfg(String paramKey, String subParamName, String sValue) {
        READER_STATE er = mBaseAdapter.setParam(paramKey, subParamName, sValue);
        if(er == READER_STATE.OK_ERR){
            mSettingsMap.put(paramKey, sValue);
        }
        return er;
    }

    /**
     * Mostly returns values from the custom settings cache; some keys are queried from the device directly.
     *
     * @param paramKey
     * @param paramName
     * @return
     */
    public String getParam(String paramKey, String paramName) {
        // getParam sends a set of command-style keys straight to the adapter without caching them.
        // TEMPTURE is read from the module and cached when numeric. All other keys come from the
        // cache, looked up first under paramKey and then under paramName, and converted to text by
        // stored type.
        if ("GET_YJY_BEAN".equals(paramKey)) {
            return mBaseAdapter.getParam(paramKey, paramName, "");
        }
        if ("IS_PLAID_MODE".equals(paramKey)) {
            return mBaseAdapter.getParam(paramKey, paramName, "");
        }
        if ("COMMON_CMD".equals(paramKey) || "COMMON_CMD_INV_Start".equals(paramKey) || "COMMON_CMD_INV_STOP".equals(paramKey) || "URM_BAUD_SWITCH".equals(paramKey)) {
            return mBaseAdapter.getParam(paramKey, paramName, "");
        }
        // A non-numeric temperature is returned as it is but not cached. The "0" here is passed to
        // the adapter as its default.
        if ("TEMPTURE".equals(paramKey)) {
            String sValue = mBaseAdapter.getParam(paramKey, paramName, "0");
            if (sValue != null && TextUtils.isDigitsOnly(sValue)) {
                mSettingsMap.put("TEMPTURE", Integer.parseInt(sValue));
            }
            return sValue;
        }
        // This key is refreshed from the module before the cache lookup, so the result is the
        // module's current value when the adapter answers.
        if ("URM_ProtocolCfg_Gen2".equals(paramKey)) {
            loadStringParamsModule("URM_ProtocolCfg_Gen2", "PARAM_URM_ProtocolCfg_Gen2", "");
        }
        //获取部分配置值
        if (mSettingsMap != null) {
            // The paramName fallback serves entries cached under sub-parameter names. For example,
            // getParam("ANTS", "PARAM_OPERATE_ANTS") finds the Integer stored by setParam and
            // returns "1" for antenna 1, as long as there is no ANTS entry.
            Object obj = mSettingsMap.get(paramKey);
            if (obj == null)
                obj = mSettingsMap.get(paramName);
            if (obj != null) {
                // An int[] comes back comma-joined, so {1,2} becomes "1,2". Types other than
                // Integer, Long, int[] and String fall through to null.
                if (obj instanceof Integer || obj instanceof Long) {
                    return String.valueOf(obj);
                } else if (obj instanceof int[]) {
                    return converToString((int[]) obj);
                } else if (obj instanceof String) {
                    return (String) obj;
                }
            }
        }
        return null;
    }

    /**
     * Same as getParam(paramKey, paramName), returning the given default when no value is found
     *
     * @param paramKey
     * @param paramName
     * @param default_value
     * @return
     */
    public String getParam(String paramKey, String paramName, String default_value) {
        // Any null from getParam becomes default_value. This covers missing keys, entries stored
        // as null and unsupported value types.
        String sValue = getParam(paramKey, paramName);
        if (sValue == null)
            return default_value;
        return sValue;
    }


    /**
     * Get all configurations, including the default ones
     *
     * @return
     */
    public Map<String, Object> getAllSettings() {
        // Returns the live cache, so changes made through the returned map are seen by every
        // getter here.
        return mSettingsMap;
    }

    /**
     * Obtain the value of a parameter
     *
     * @param paramKey  -method key
     * @param paramName -Method name
     * @return
     */
    public Object getParamValue(String paramKey, String paramName) {
        // Looks up paramKey only. If that entry is a Map, paramName selects a value inside it;
        // otherwise paramName is ignored. No method in this class stores a Map value.
        Object obj = mSettingsMap.get(paramKey);
        if (obj instanceof Map) {
            Map<String, String> sMap = (Map<String, String>) obj;
            return sMap.get(paramName);
        }
        return obj;
    }

    //--------------Customized ant power configuration-----------------

    private READER_STATE set_PARAM_RF_ANTPOWER(String paramKey,
                                               String subParamName, String sValue) {
        // Sends a JSON antenna-power array to the module, then re-reads RF_ANTPOWER whether or not
        // the write succeeded. The cache therefore holds the module's version of the list, not the
        // string sent. Null or empty input is rejected before the module is touched.
        Log.d(TAG, "Enter set_PARAM_RF_ANTPOWER...");
        if (TextUtils.isEmpty(sValue))
            return READER_STATE.INVALID_PARA;
        try {
            READER_STATE er = mBaseAdapter.setParam(paramKey, subParamName, sValue);
            load_PARAM_RF_ANTPOWER_Module();
            // valueOf(er.value()) maps the adapter result back to a READER_STATE through its
            // numeric value.
            return READER_STATE.valueOf(er.value());
        } catch (Exception e) {
            Log.w(TAG, "set_PARAM_RF_ANTPOWER failed.", e);
            return READER_STATE.CMD_FAILED_ERR;
        }
    }

    /**
     * Set the read/write power of all antennas
     *
     * @param sReadPower
     * @param sWritePower
     * @return
     */
    public READER_STATE set_PARAM_RF_ANTPOWER(String sReadPower, String sWritePower) {
        // Applies one read power and one write power to the antennas and routes the resulting JSON
        // through setParam. A power that is null or not all digits becomes -1, which means leave
        // unchanged for an existing list.
        String sAntCount = getParam("ANTS",
                "PARAM_MAX_ANTS_COUNT", "1");
        int antCount = (TextUtils.isDigitsOnly(sAntCount) ? Integer.parseInt(sAntCount) : 1);
        try {
            //get current config
            String sJSONArray = (String) mSettingsMap.get("RF_ANTPOWER");
            JSONArray jsArray = new JSONArray();
            int readPower = (sReadPower != null && TextUtils.isDigitsOnly(sReadPower)) ? Integer.parseInt(sReadPower) : -1;
            int writePower = (sWritePower != null && TextUtils.isDigitsOnly(sWritePower)) ? Integer.parseInt(sWritePower) : -1;

            // With a cached list, each entry keeps its antid and is updated in place. For example,
            // cached [{antid:1, readPower:2500, writePower:2000}] with inputs "3000" and "-1"
            // becomes [{antid:1, readPower:3000, writePower:2000, enable:true}].
            if (sJSONArray != null) {
                //json not null ,just change values
                jsArray = new JSONArray(sJSONArray);
                int count = jsArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject jobj = jsArray.optJSONObject(i);
                    if (readPower != -1)
                        jobj.put("readPower", readPower);
                    if (writePower != -1)
                        jobj.put("writePower", writePower);
                    jobj.put("enable", true);
                }
            } else {
                //default ants set
                if (readPower == -1 || writePower == -1)
                    return READER_STATE.CMD_FAILED_ERR;
                // Without a cached list, both powers are required. Entries are created for antid 1
                // up to PARAM_MAX_ANTS_COUNT, so a count of 2 gives two entries with the same
                // powers.
                for (int i = 0; i < antCount; i++) {
                    JSONObject jobj = new JSONObject();
                    int antid = i + 1;
                    jobj.put("antid", antid);
                    jobj.put("readPower", readPower);
                    jobj.put("writePower", writePower);
                    jobj.put("enable", true);
                    jsArray.put(jobj);
                }

            }
            String sRFPowerValue = jsArray.toString();
            // Going through setParam instead of the private overload means the JSON is also saved
            // locally on success.
            return setParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", sRFPowerValue);
        } catch (Exception e) {
            Log.w(TAG, "set_PARAM_RF_ANTPOWER  ant power failed.", e);
            return READER_STATE.CMD_FAILED_ERR;
        }

    }

    //----------------Some configure setttings---------------------
    private READER_STATE set_PARAM_TAG_FILTER(String paramKey,
                                              String subParamName, String sValue) {
        Log.d(TAG, "Enter set_PARAM_TAG_FILTER...");
        try {
            // A null value, or PARAM_CLEAR with "1", clears the filter. The saved TAG_FILTER
            // section is removed before the module call, and the cache entry is dropped once the
            // module reports OK_ERR.
            String setValue = sValue;
            //null ,clear filter
            if (sValue == null || (subParamName.equals("PARAM_CLEAR") && "1".equals(sValue))) {
                setValue = null;
                //clear saved settings
                clearSavedSettings("TAG_FILTER");
            }

            // On success a non-null filter is cached as the given string, without re-reading the
            // module.
            READER_STATE er = mBaseAdapter.setParam(paramKey, subParamName, setValue);
            if (er == READER_STATE.OK_ERR) {
                if (setValue != null)
                    mSettingsMap.put("TAG_FILTER", sValue);
                else
                    mSettingsMap.remove("TAG_FILTER");
            }
            return READER_STATE.valueOf(er.value());
        } catch (Exception e) {
            Log.w(TAG, "set_PARAM_TAG_FILTER failed.", e);
            return READER_STATE.INVALID_PARA;
        }
    }

    private READER_STATE set_PARAM_TAG_EMBEDEDDATA(String paramKey,
                                                   String subParamName, String sValue) {
        Log.d(TAG, "Enter set_PARAM_TAG_EMBEDEDDATA...");
        try {
            // Follows the same clear and cache rules as set_PARAM_TAG_FILTER, applied to
            // TAG_EMBEDEDDATA, but returns the adapter state directly.
            String setValue = sValue;
            //null ,clear embeded data
            if (sValue == null || (subParamName.equals("PARAM_CLEAR") && "1".equals(sValue))) {
                setValue = null;
                //clear saved settings
                clearSavedSettings("TAG_EMBEDEDDATA");
            }
            READER_STATE er = mBaseAdapter.setParam(paramKey, subParamName, setValue);
            if (er == READER_STATE.OK_ERR) {
                if (setValue != null)
                    mSettingsMap.put("TAG_EMBEDEDDATA", sValue);
                else
                    mSettingsMap.remove("TAG_EMBEDEDDATA");
            }
            return er;
        } catch (Exception e) {
            Log.w(TAG, "set_PARAM_TAG_EMBEDEDDATA failed.", e);
            return READER_STATE.INVALID_PARA;
        }
    }

    //重新设置盘点协议
    private READER_STATE set_PARAM_TAG_INVPOTL(String paramKey, String subParamName, String sValue) {
        Log.d(TAG, "Enter set_PARAM_TAG_INVPOTL...");
        try {
            // Empty input and exceptions both yield INVALID_PARA. On success the protocol list is
            // cached as an int[] parsed by UHFConstants.convertToIntArray.
            if (!TextUtils.isEmpty(sValue)) {
                READER_STATE er = mBaseAdapter.setParam(paramKey, subParamName, sValue);
                if (er == READER_STATE.OK_ERR) {
                    int[] invPotlItems = UHFConstants.convertToIntArray(sValue, ",");
                    mSettingsMap.put("TAG_INVPOTL", invPotlItems);
                }
                return er;
            }
        } catch (Exception e) {
            Log.w(TAG, "set_PARAM_TAG_INVPOTL failed.", e);
        }
        return READER_STATE.INVALID_PARA;
    }

    private READER_STATE set_PARAM_READER_IP(String paramKey, String paramName, String sValue) {
        Log.d(TAG, "Enter set_PARAM_READER_IP...");
        // The reader IP goes to the module but is not cached here. The cache gets it only through
        // the load helpers.
        if (TextUtils.isEmpty(sValue))
            return READER_STATE.INVALID_PARA;
        try {
            return mBaseAdapter.setParam(paramKey, paramName, sValue);
        } catch (Exception e) {
            Log.w(TAG, "set_PARAM_READER_IP failed.", e);
            return READER_STATE.INVALID_PARA;
        }
    }

    private READER_STATE set_FREQUENCY_REGION(String paramKey, String subParamName, String sValue) {
        Log.d(TAG, "Enter set_FREQUENCY_REGION...");
        try {
            // Only a digits-only region id reaches the module. On success the hop table is
            // re-read, so the cached FREQUENCY_HOPTABLE shows the module's table after the region
            // change.
            if (sValue != null && TextUtils.isDigitsOnly(sValue)) {
                int iValue = Integer.parseInt(sValue);

                READER_STATE er = mBaseAdapter.setParam(paramKey, subParamName, sValue);
                if (er == READER_STATE.OK_ERR) {
                    mSettingsMap.put("FREQUENCY_REGION", iValue);
                    load_PARAM_FREQUENCY_HOPTABLE_Module();
                }
                return er;
            } else
                Log.i(TAG, "set_FREQUENCY_REGION: sValue invalid");
        } catch (Exception e) {
            Log.w(TAG, "set_FREQUENCY_REGION failed.", e);
        }
        return READER_STATE.INVALID_PARA;
    }

    private READER_STATE set_FREQUENCY_HOPTABLE(String paramKey, String subParamName, String sValue) {
        Log.d(TAG, "Enter set_FREQUENCY_HOPTABLE...");
        try {
            // The hop table is first cached as parsed from the input, then overwritten with the
            // module's own reading when the adapter returns one.
            READER_STATE er = mBaseAdapter.setParam(paramKey, subParamName, sValue);
            if (er == READER_STATE.OK_ERR) {
                Log.d(TAG, "set_FREQUENCY_HOPTABLE: " + sValue);
                int[] htbs = UHFConstants.convertToIntArray(sValue, ",");
                mSettingsMap.put("FREQUENCY_HOPTABLE", htbs);

                load_PARAM_FREQUENCY_HOPTABLE_Module();

            }
            return er;
        } catch (Exception e) {
            Log.w(TAG, "set_FREQUENCY_HOPTABLE failed.", e);
            return READER_STATE.INVALID_PARA;
        }
    }

    /**
     * 设置E7快速盘点模式
     *
     * @param paramKey
     * @param paramName
     * @param sValue
     * @return
     */
    private READER_STATE set_INV_QUICK_MODE(String paramKey, String paramName, String sValue) {
        Log.d(TAG, "Enter set_INV_QUICK_MODE...");
        // Non-numeric input returns CMD_FAILED_ERR without a module call. isQuickMode reads the
        // cached INV_QUICK_MODE for models matching isSLR1200.
        if (TextUtils.isDigitsOnly(sValue)) {
            int iValue = Integer.parseInt(sValue);
            READER_STATE er = mBaseAdapter.setParam(paramKey, paramName, sValue);
            if (er == READER_STATE.OK_ERR) {
                mSettingsMap.put("INV_QUICK_MODE", iValue);
            }
            return er;
        }
        return READER_STATE.CMD_FAILED_ERR;
    }

    /**
     * 设置E720新的快速盘点模式
     *
     * @param paramKey
     * @param subParamName
     * @param sValue
     * @return
     */
    private READER_STATE set_INV_QUICK_MODE_EX(String paramKey, String subParamName, String sValue) {
        Log.d(TAG, "Enter set_INV_QUICK_MODE_EX...");
        // The module is written first. On success a non-numeric value is cached as 0, which
        // isQuickMode treats as off for models that do not match isSLR1200.
        READER_STATE er = mBaseAdapter.setParam(paramKey, subParamName, sValue);
        if (er == READER_STATE.OK_ERR) {
            int iValue = 0;
            if (sValue != null && TextUtils.isDigitsOnly(sValue))
                iValue = Integer.parseInt(sValue);
            mSettingsMap.put("INV_QUICK_MODE_EX", iValue);
        }
        return er;
    }

    private READER_STATE set_SmartMode_Params(String paramKey, String subParamName, String sValue) {
        try {
            // The string goes to the module unchanged. On success the comma list is cached as an
            // int[].
            READER_STATE er = mBaseAdapter.setParam(paramKey, subParamName, sValue);
            if (er == READER_STATE.OK_ERR) {
                int[] iValues = UHFConstants.convertToIntArray(sValue, ",");
                mSettingsMap.put("INV_SMART_MODE_PARAMS", iValues); //Save smart settings
            }
            return er;
        } catch (Exception e) {
            Log.w(TAG, "set smart mode params failed.", e);
            return READER_STATE.CMD_FAILED_ERR;
        }
    }

    /**
     * 是否采用快速盘点模式：SLR1200 读取 INV_QUICK_MODE，其他模块读取 INV_QUICK_MODE_EX
     *
     * @return
     */
    public boolean isQuickMode() {
        // Models matching isSLR1200 count quick mode as on only when INV_QUICK_MODE equals 1.
        // Other models treat any positive INV_QUICK_MODE_EX as on, so a value of 8 counts as quick
        // mode.
        if (UHFConstants.isSLR1200(mUHFModelName)) {
            Object obj = mSettingsMap.get("INV_QUICK_MODE");
            int iQuick = 0;
            if (obj != null)
                iQuick = (int) obj;
            return iQuick == 1;
        } else {
            Object obj = mSettingsMap.get("INV_QUICK_MODE_EX");
            int iQuick = 0;
            if (obj != null)
                iQuick = (int) obj;
            return iQuick > 0;
        }
    }

    /**
     * 是否采用智能盘点模式
     *
     * @return
     */
    public boolean isSmartMode() {
        Log.d(TAG, "Enter isSmartMode...");
        //SLR1200 不支持智能盘点
        if (UHFConstants.isSLR1200(mUHFModelName))
            return false;
        // Any cached value other than -1 counts as smart mode, 0 included. A missing entry counts
        // as off.
        Object obj = mSettingsMap.get("INV_SMART_MODE");
        int iSmart = -1;
        if (obj != null) {
            iSmart = (int) obj;
        }
        Log.d(TAG, "isSmartMode : " + iSmart);
        if (iSmart != -1)
            return true;
        return false;
    }

    private READER_STATE set_INV_POLICY(String paramKey, String subParamName, String sValue) {
        // On success the policy is cached as an Integer for digit strings and as the raw string
        // otherwise.
        READER_STATE er = mBaseAdapter.setParam(paramKey, subParamName, sValue);
        if (er == READER_STATE.OK_ERR) {
            mSettingsMap.put("INV_POLICY", TextUtils.isDigitsOnly(sValue) ? Integer.parseInt(sValue) : sValue);
        }
        Log.d(TAG, "set_INV_POLICY,er:" + er.name() + " policy: " + sValue);
        return er;
    }

    //设置高温保护参数
    private READER_STATE set_High_Temperature_Policy(String paramName, String sValue) {
        //高温保护
        if ("PARAM_HIGH_TEMPERATURE_MONITOR_ENABLE".equals(paramName) && TextUtils.isDigitsOnly(sValue)) {
            // The three numeric sub-parameters are cached only when their text is all digits. The
            // strategy is cached as text.
            mSettingsMap.put(paramName, Integer.parseInt(sValue));
        }
        if ("PARAM_HIGH_TEMPERATURE_VALUE".equals(paramName) && TextUtils.isDigitsOnly(sValue)) {
            mSettingsMap.put(paramName, Integer.parseInt(sValue));
        }

        if ("PARAM_HIGH_TEMPERATURE_ANT_POWER".equals(paramName) && TextUtils.isDigitsOnly(sValue)) {
            mSettingsMap.put(paramName, Integer.parseInt(sValue));
        }
        if ("PARAM_HIGH_TEMPERATURE_INV_STRATEGY".equals(paramName)) {
            mSettingsMap.put(paramName, sValue);
        }
        // Returns OK_ERR in every case, so setParam saves the value even when a non-numeric entry
        // was not cached.
        return READER_STATE.OK_ERR;
    }

    private READER_STATE clear_INV_CACHE(String paramKey, String subParamName, String sValue) {
        // Returns UNKNOWN_READER_TYPE when there is no adapter. Otherwise the module result passes
        // through, and setParam saves the call on OK_ERR.
        if (mBaseAdapter == null)
            return READER_STATE.UNKNOWN_READER_TYPE;
        return mBaseAdapter.setParam(paramKey, subParamName, sValue);
    }

    //-----------Information Auto reading configuration---------------
    private void load_PARAM_RF_ANTPOWER_Saved() {
        // The _Saved loaders read the local file and the _Module loaders query the adapter.
        // Several _Saved loaders, this one included, put null when nothing is saved. The _Module
        // loaders keep the previous entry when the adapter returns null.
        Log.d(TAG, "Enter load_PARAM_RF_ANTPOWER_Saved...");
        String sValue = getSaveSettings("RF_ANTPOWER", "PARAM_RF_ANTPOWER", null);
        Log.d(TAG, "Load saved antpower: " + sValue);
        mSettingsMap.put("RF_ANTPOWER", sValue);
    }

    private void load_PARAM_RF_ANTPOWER_Module() {
        Log.d(TAG, "Enter load_PARAM_RF_ANTPOWER_Module...");
        String sValue = mBaseAdapter
                .getParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", null);
        if (sValue != null)
            mSettingsMap.put("RF_ANTPOWER", sValue);
    }

    private void load_PARAM_TAG_FILTER_Module() {
        Log.d(TAG, "Enter load_PARAM_TAG_FILTER...");
        String sValue = mBaseAdapter
                .getParam("TAG_FILTER", "PARAM_TAG_FILTER", null);
        if (sValue != null) {
            mSettingsMap.put("TAG_FILTER", sValue);
        }
    }

    private void load_PARAM_TAG_FILTER_Saved() {
        Log.d(TAG, "Enter load_PARAM_TAG_FILTER_Saved...");
        String sValue = getSaveSettings("TAG_FILTER", "PARAM_TAG_FILTER", null);
        Log.d("TAG", "Load saved TAG_FILTER: " + sValue);
        mSettingsMap.put("TAG_FILTER", sValue);
    }

    private void load_PARAM_TAG_EMBEDEDDATA_Module() {
        Log.d(TAG, "Enter load_PARAM_TAG_EMBEDEDDATA...");
        String sValue = mBaseAdapter
                .getParam("TAG_EMBEDEDDATA", "PARAM_TAG_EMBEDEDDATA", null);
        if (sValue != null) {
            mSettingsMap.put("TAG_EMBEDEDDATA", sValue);
        }
    }

    private void load_PARAM_TAG_EMBEDEDDATA_Saved() {
        Log.d(TAG, "Enter load_PARAM_TAG_EMBEDEDDATA_Saved...");
        String sValue = getSaveSettings("TAG_EMBEDEDDATA", "PARAM_TAG_EMBEDEDDATA", null);
        Log.d(TAG, "Load saved tag embeded data: " + sValue);
        mSettingsMap.put("TAG_EMBEDEDDATA", sValue);
    }

    private void load_PARAM_READER_CONN_ANTS_Module() {
        Log.d(TAG, "Enter load_PARAM_READER_CONN_ANTS_Module...");
        String sValue = mBaseAdapter
                .getParam("READER_CONN_ANTS",
                        "PARAM_CONNECT_ANTS", null);
        if (sValue != null) {
            // The module's comma list is parsed with UHFConstants.convertToIntArray. The saved
            // variant below uses this class's convertToIntArray, which returns null when any token
            // is not an integer.
            int[] iArray = UHFConstants.convertToIntArray(sValue, ",");
            mSettingsMap.put("READER_CONN_ANTS", iArray);
        }
    }

    private void load_PARAM_READER_CONN_ANTS_Saved() {
        Log.d(TAG, "Enter load_PARAM_READER_CONN_ANTS_Saved...");
        String sConnectedants = getSaveSettings("READER_CONN_ANTS", "PARAM_CONNECT_ANTS", null);

        // A missing or malformed saved list is cached as null.
        int[] iArrayData = convertToIntArray(sConnectedants, ",");
        Log.d(TAG, "Load reader connect ants: " + sConnectedants);
        mSettingsMap.put("READER_CONN_ANTS", iArrayData);
    }

    private void load_PARAM_FREQUENCY_REGION_Module() {
        Log.d(TAG, "Enter load_PARAM_FREQUENCY_REGION_Module...");
        String sValue = mBaseAdapter
                .getParam("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", null);
        // A null or non-numeric region from the module is ignored, leaving any earlier cached
        // region in place.
        if (sValue != null && TextUtils.isDigitsOnly(sValue)) {
            mSettingsMap.put("FREQUENCY_REGION", Integer.parseInt(sValue));
        }
    }

    private void load_PARAM_FREQUENCY_REGION_Saved() {
        Log.d(TAG, "Enter load_PARAM_FREQUENCY_REGION_Saved...");
        String sRegionId = getSaveSettings("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", null);
        Log.d(TAG, "Load saved FREQUENCY_REGION: " + sRegionId);
        if (sRegionId != null && TextUtils.isDigitsOnly(sRegionId)) {
            int regionId = Integer.parseInt(sRegionId);
            mSettingsMap.put("FREQUENCY_REGION", regionId);
        }
    }

    private void load_PARAM_FREQUENCY_HOPTABLE_Module() {
        Log.d(TAG, "Enter load_PARAM_FREQUENCY_HOPTABLE_Module...");
        String sValue = mBaseAdapter
                .getParam("FREQUENCY_HOPTABLE", "PARAM_HTB", null);
        if (sValue != null) {
            int[] htb = UHFConstants.convertToIntArray(sValue, ",");
            mSettingsMap.put("FREQUENCY_HOPTABLE", htb);
        }
    }

    private void load_PARAM_FREQUENCY_HOPTABLE_Saved() {
        Log.d(TAG, "Enter load_PARAM_FREQUENCY_HOPTABLE_Saved...");
        String shtb = getSaveSettings("FREQUENCY_HOPTABLE", "PARAM_HTB", null);
        Log.d(TAG, "Load saved FREQUENCY_HOPTABLE: " + shtb);

        // As with the antenna list, a missing or malformed saved hop table is cached as null.
        int[] htb = convertToIntArray(shtb, ",");
        mSettingsMap.put("FREQUENCY_HOPTABLE", htb);
    }

    private void load_PARAM_READER_IP_Module() {
        Log.d(TAG, "Enter load_PARAM_READER_IP_Module...");
        String sValue = mBaseAdapter
                .getParam("READER_IP", "PARAM_READER_IP", null);
        if (sValue != null)
            mSettingsMap.put("READER_IP", sValue);
    }

    /**
     * Unlike several other _Saved loaders, a missing IP leaves the cache untouched.
     */
    private void load_PARAM_READER_IP_Saved() {
        String sValue = getSaveSettings("READER_IP", "PARAM_READER_IP", null);
        Log.d(TAG, "Load saved READER_IP: " + sValue);
        if (sValue != null)
            mSettingsMap.put("READER_IP", sValue);
    }

    private void load_PARAM_HIGH_TEMPERATURE_Saved() {
        //高温保护:需要算上默认值
        int iEnable = getIntSavedSettings("HIGH_TEMPERATURE", "PARAM_HIGH_TEMPERATURE_MONITOR_ENABLE", 1);
        int highTemperature = getIntSavedSettings("HIGH_TEMPERATURE", "PARAM_HIGH_TEMPERATURE_VALUE", 55);
        int highTempAntPower = getIntSavedSettings("HIGH_TEMPERATURE", "PARAM_HIGH_TEMPERATURE_ANT_POWER", 2000);
        // Fallbacks are 1 for monitoring, 55 for the threshold and 2000 for the antenna power. The
        // strategy follows the same isSLR1200 choice as initDefaultParams.
        String defaultInvPolicy = UHFConstants.isSLR1200(mUHFModelName) ? "normal" : String.valueOf(0);
        String invPolicy = getSaveSettings("HIGH_TEMPERATURE", "PARAM_HIGH_TEMPERATURE_INV_STRATEGY", defaultInvPolicy);
        mSettingsMap.put("PARAM_HIGH_TEMPERATURE_MONITOR_ENABLE", iEnable);
        mSettingsMap.put("PARAM_HIGH_TEMPERATURE_VALUE", highTemperature);
        mSettingsMap.put("PARAM_HIGH_TEMPERATURE_ANT_POWER", highTempAntPower);
        mSettingsMap.put("PARAM_HIGH_TEMPERATURE_INV_STRATEGY", invPolicy);
    }

    //加载硬件信息
    private void load_Hardware_Module_Info() {
        // Cached whenever the adapter returns non-null.
        String sValue = mBaseAdapter
                .getParam("MODULE_INFO", "PARAM_MODULE_INFO", "");
        if (sValue != null) {
            mSettingsMap.put("MODULE_INFO", sValue);
        }
    }

    private READER_STATE set_FAST_ID_param(String sValue) {
        // On success the value is cached as an Integer.
        READER_STATE er = mBaseAdapter.setParam("FAST_ID", "PARAM_FAST_ID", sValue);
        if (er == READER_STATE.OK_ERR) {
            mSettingsMap.put("FAST_ID", Integer.parseInt(sValue));
        }
        return er;
    }

    private void load_Region_Verification() {
        // Region certification is loaded only when the UHFConstants check on mContext passes;
        // otherwise the cache has no REGION_CERTIFICATION entry. The default passed to the adapter
        // is the numeric value of Reader.Region_Conf.RG_PRC.
        if (!UHFConstants.isEmbedInNewlandInnerUHFService(mContext)) {
            return;
        }
        int defaultValue = Reader.Region_Conf.RG_PRC.value();
        String sValue = mBaseAdapter.getParam("REGION_CERTIFICATION", "PARAM_REGION_CERTIFICATION", String.valueOf(defaultValue));
        if (sValue != null && TextUtils.isDigitsOnly(sValue)) {
            mSettingsMap.put("REGION_CERTIFICATION", Integer.parseInt(sValue));
        }
    }

    public boolean clearSavedUHFSettings() {
        // On success the cache is emptied too, so getParam returns null for every cached key until
        // effectParams runs again. That run then takes the first-start path.
        boolean suc = mConfigDataDelegate.clearAllSavedSettings();
        Log.d(TAG, "Clear all saved settings, suc: " + suc);
        if (suc) {
            mSettingsMap.clear();
        }
        return suc;
    }

    /**
     * @param targetStr
     * @param splite
     * @return
     */
    private int[] convertToIntArray(String targetStr, String splite) {
        // Splits on the given regex and parses each token, so "1,2,4" gives {1,2,4}. Null input
        // returns null, and one unparsable token makes the whole result null rather than a partial
        // array.
        try {
            if (targetStr == null)
                return null;
            String[] sArray = targetStr.split(splite);
            int[] iArray = new int[sArray.length];
            for (int i = 0; i < sArray.length; i++) {
                iArray[i] = Integer.parseInt(sArray[i]);
            }
            return iArray;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inverse of convertToIntArray for commas: {1,2,4} gives "1,2,4". A null or empty array gives
     * null, which initParams uses to skip unset keys.
     */
    private String converToString(int[] intArray) {
        if (intArray != null && intArray.length > 0) {
            String line = "";
            for (int i = 0; i < intArray.length; i++) {
                line += String.valueOf(intArray[i]);
                if (i < intArray.length - 1)
                    line += ",";
            }
            return line;
        }
        return null;
    }

    /**
     * 加载指定方法/参数的数据，以逗号分隔
     */
    private void loadIntArrayParamsModule(String paramKey, String subParamName, int[] outArrayDatas) {
        // Adapter and parsing errors are logged, and the cache entry for paramKey is left as it
        // was.
        Log.d(TAG, "Enter loadIntArrayParams...");
        Log.d(TAG, "Load int array params, paramKey : " + paramKey + ",arrayDataLength:" + outArrayDatas.length);
        try {
            String sValue = mBaseAdapter.getParam(paramKey, subParamName, null);
            if (sValue != null) {
                int[] iArray = UHFConstants.convertToIntArray(sValue, ",");
                mSettingsMap.put(paramKey, iArray);
            }
        } catch (Exception e) {
            Log.w(TAG, "set_FREQUENCY_HOPTABLE failed.", e);
        }
    }

    /**
     * Caches the adapter's string under paramKey when it is non-null. dValue is passed to the
     * adapter as its default.
     */
    private void loadStringParamsModule(String paramKey, String subParamName, String dValue) {
        Log.d(TAG, "Enter loadStringParamsModule...");
        Log.i(TAG, "loadStringParamsModule: " + String.format("paramKey:%s,subParamName:%s,dValue:%s", paramKey, subParamName, dValue));
        try {
            String sValue = mBaseAdapter.getParam(paramKey, subParamName, dValue);
            if (sValue != null) {
                mSettingsMap.put(paramKey, sValue);
            }
        } catch (Exception e) {
            Log.w(TAG, "load String params failed.", e);
        }
    }

    /**
     * Long data can be obtained with arbitrary defaults, regardless of the machine's status
     *
     * @param paramKey
     * @param paramName
     * @param defaultValue
     * @return
     */
    public long getLongParamValue(String paramKey, String paramName, long defaultValue) {
        // Looks in the cache under paramKey, then under paramName. The cast unboxes only a Long;
        // an Integer or any other type hits the catch and returns defaultValue. This suits
        // INV_TIME_OUT and INV_INTERVAL, which setParam caches as Long.
        Object obj = mSettingsMap.get(paramKey);
        if (obj == null)
            obj = mSettingsMap.get(paramName);
        if (obj == null)
            return defaultValue;
        try {
            return (long) obj;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Obtain int data. If it is not available, return the given default value. Do not depend on the device status
     *
     * @param paramKey
     * @param paramName
     * @param defaultValue
     * @return
     */
    public int getIntParamValue(String paramKey, String paramName, int defaultValue) {
        // Same lookup as getLongParamValue, but unboxes an Integer. A Long such as INV_TIME_OUT,
        // or the String stored for INVENTORY_REGULAR_TIME, yields defaultValue.
        Object obj = mSettingsMap.get(paramKey);
        if (obj == null)
            obj = mSettingsMap.get(paramName);
        if (obj == null)
            return defaultValue;
        try {
            return (int) obj;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Obtain the int array data. If it is not available, return the given default value. It does not depend on the device status
     *
     * @param paramKey
     * @param paramName
     * @param defaultValue
     * @return
     */
    public int[] getIntArrayParamValue(String paramKey, String paramName, int[] defaultValue) {
        // Same lookup, returning the stored array itself. A value that is not an int[] yields
        // defaultValue.
        Object obj = mSettingsMap.get(paramKey);
        if (obj == null)
            obj = mSettingsMap.get(paramName);
        if (obj == null)
            return defaultValue;
        try {
            return (int[]) obj;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 设置一个 int 型数组，中间用逗号隔开
     *
     * @param paramKey
     * @param subParamName
     * @param sValue
     * @return
     */
    private READER_STATE setIntArrayParam(String paramKey, String subParamName, String sValue) {
        // Validates the text by parsing it first. A list that fails to parse or parses to nothing
        // returns CMD_FAILED_ERR without a module call. On OK_ERR the parsed array is cached under
        // paramKey, and setParam then saves the original text.
        try {
            int[] iValueArray = UHFConstants.convertToIntArray(sValue, ",");
            if (iValueArray != null && iValueArray.length > 0) {
                READER_STATE er = mBaseAdapter.setParam(paramKey, subParamName, sValue);
                if (er == READER_STATE.OK_ERR) {
                    mSettingsMap.put(paramKey, iValueArray);
                }
                return er;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return READER_STATE.CMD_FAILED_ERR;
    }

    /**
     * Maps a settings key to the Reader.Mtr_Param constant with the same name plus the MTR_PARAM_
     * prefix. Keys outside that set, such as INV_POLICY, return null.
     */
    private Reader.Mtr_Param getMtrParamKey(String uhfParamKey) {
        if ("POTL_GEN2_SESSION".equals(uhfParamKey))
            return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_SESSION;
        if ("POTL_GEN2_Q".equals(uhfParamKey))
            return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_Q;
        if ("POTL_GEN2_TAGENCODING".equals(uhfParamKey))
            return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TAGENCODING;
        if ("POTL_GEN2_MAXEPCLEN".equals(uhfParamKey))
            return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_MAXEPCLEN;
        if ("RF_ANTPOWER".equals(uhfParamKey))
            return Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER;
        if ("RF_MAXPOWER".equals(uhfParamKey))
            return Reader.Mtr_Param.MTR_PARAM_RF_MAXPOWER;
        if ("RF_MINPOWER".equals(uhfParamKey))
            return Reader.Mtr_Param.MTR_PARAM_RF_MINPOWER;
        if ("TAG_FILTER".equals(uhfParamKey))
            return Reader.Mtr_Param.MTR_PARAM_TAG_FILTER;
        if ("TAG_EMBEDEDDATA".equals(uhfParamKey))
            return Reader.Mtr_Param.MTR_PARAM_TAG_EMBEDEDDATA;
        if ("READER_CONN_ANTS".equals(uhfParamKey))
            return Reader.Mtr_Param.MTR_PARAM_READER_CONN_ANTS;
        if ("READER_AVAILABLE_ANTPORTS".equals(uhfParamKey))
            return Reader.Mtr_Param.MTR_PARAM_READER_AVAILABLE_ANTPORTS;
        if ("READER_IS_CHK_ANT".equals(uhfParamKey))
            return Reader.Mtr_Param.MTR_PARAM_READER_IS_CHK_ANT;
        if ("READER_IP".equals(uhfParamKey))
            return Reader.Mtr_Param.MTR_PARAM_READER_IP;
        if ("FREQUENCY_REGION".equals(uhfParamKey))
            return Reader.Mtr_Param.MTR_PARAM_FREQUENCY_REGION;
        if ("FREQUENCY_HOPTABLE".equals(uhfParamKey))
            return Reader.Mtr_Param.MTR_PARAM_FREQUENCY_HOPTABLE;
        if ("POTL_GEN2_BLF".equals(uhfParamKey))
            return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_BLF;
        if ("POTL_GEN2_WRITEMODE".equals(uhfParamKey))
            return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_WRITEMODE;
        if ("POTL_GEN2_TARGET".equals(uhfParamKey))
            return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TARGET;

        if ("TAGDATA_UNIQUEBYANT".equals(uhfParamKey))
            return Reader.Mtr_Param.MTR_PARAM_TAGDATA_UNIQUEBYANT;
        if ("TAGDATA_UNIQUEBYEMDDATA".equals(uhfParamKey))
            return Reader.Mtr_Param.MTR_PARAM_TAGDATA_UNIQUEBYEMDDATA;
        if ("TAGDATA_RECORDHIGHESTRSSI".equals(uhfParamKey))
            return Reader.Mtr_Param.MTR_PARAM_TAGDATA_RECORDHIGHESTRSSI;
        if ("RF_HOPTIME".equals(uhfParamKey))
            return Reader.Mtr_Param.MTR_PARAM_RF_HOPTIME;
        if ("RF_LBT_ENABLE".equals(uhfParamKey))
            return Reader.Mtr_Param.MTR_PARAM_RF_LBT_ENABLE;
        if ("POTL_ISO180006B_BLF".equals(uhfParamKey))
            return Reader.Mtr_Param.MTR_PARAM_POTL_ISO180006B_BLF;
        if ("POTL_GEN2_TARI".equals(uhfParamKey))
            return Reader.Mtr_Param.MTR_PARAM_POTL_GEN2_TARI;
        if ("TAG_SEARCH_MODE".equals(uhfParamKey))
            return Reader.Mtr_Param.MTR_PARAM_TAG_SEARCH_MODE;

        return null;
    }


    /**
     * Writes through the delegate and commits at once, so each successful setParam is saved on its
     * own.
     */
    private void saveSettings(String paramKey, String paramName, String sValue) {
        Log.d(TAG, "saveSettings: " + paramKey + " " + paramName + " " + sValue + " ");
        mConfigDataDelegate.putSetting(paramKey, paramName, sValue).commit();
    }

    private String getSaveSettings(String paramKey, String paramName, String defValue) {
        return mConfigDataDelegate.getSettings(paramKey, paramName, defValue);
    }

    /**
     * Returns defValue for missing, empty or non-digit text. Negative numbers fail the digit
     * check, so a saved "-1" also gives defValue.
     */
    private int getIntSavedSettings(String paramKey, String paramName, int defValue) {
        String sValue = getSaveSettings(paramKey, paramName, null);
        try {
            if (TextUtils.isEmpty(sValue) || !TextUtils.isDigitsOnly(sValue)) {
                return defValue;
            }
            return Integer.parseInt(sValue);
        } catch (Exception e) {
        }
        return defValue;
    }

    /**
     * Same rules as getIntSavedSettings, but parses a long.
     */
    private long getLongSavedSettings(String paramKey, String paramName, long defValue) {
        String sValue = getSaveSettings(paramKey, paramName, null);
        try {
            if (TextUtils.isEmpty(sValue) || !TextUtils.isDigitsOnly(sValue)) {
                return defValue;
            }
            return Long.parseLong(sValue);
        } catch (Exception e) {
        }
        return defValue;
    }

    /**
     * Returns null when nothing is saved. Otherwise convertToIntArray decides, returning null for
     * malformed text.
     */
    private int[] getSavedIntArraySettings(String paramKey, String paramName) {
        String sValue = getSaveSettings(paramKey, paramName, null);
        return (sValue == null) ? null : convertToIntArray(sValue, ",");
    }


    /**
     * Passes a null name to removeSetting for paramKey, commits at once and returns the commit
     * result.
     */
    private boolean clearSavedSettings(String paramKey) {
        boolean suc = mConfigDataDelegate.removeSetting(paramKey, null).commit();
        Log.d(TAG, "----Clear data : " + paramKey + ", " + suc);
        return suc;
    }


    /**
     * The prompt and trigger setters get the manager singleton through getNewlandUHFManager and
     * invoke the named method by reflection. A null manager, a missing method or any exception
     * from the call yields false.
     */
    public boolean setNewlandPromptSoundEnable(boolean enable) {
        Object newlandUhfMgr = getNewlandUHFManager();
        if (newlandUhfMgr == null)
            return false;
        try {
            Method setPromptSoundEnable = newlandUhfMgr.getClass().getMethod("setPromptSoundEnable", boolean.class);
            return (boolean) setPromptSoundEnable.invoke(newlandUhfMgr, enable);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean setNewlandPromptVibrateEnable(boolean enable) {
        Object newlandUhfMgr = getNewlandUHFManager();
        if (newlandUhfMgr == null)
            return false;
        try {
            Method setPromptVibrateEnable = newlandUhfMgr.getClass().getMethod("setPromptVibrateEnable", boolean.class);
            return (boolean) setPromptVibrateEnable.invoke(newlandUhfMgr, enable);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean setNewlandPromptLEDEnable(boolean enable) {
        Object newlandUhfMgr = getNewlandUHFManager();
        if (newlandUhfMgr == null)
            return false;
        try {
            Method setPromptLEDEnable = newlandUhfMgr.getClass().getMethod("setPromptLEDEnable", boolean.class);
            return (boolean) setPromptLEDEnable.invoke(newlandUhfMgr, enable);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean setNewlandTrigger(String trigger, boolean on) {
        Object newlandUhfMgr = getNewlandUHFManager();
        if (newlandUhfMgr == null)
            return false;
        try {
            Method setTrigger = newlandUhfMgr.getClass().getMethod("setTrigger", String.class, boolean.class);
            return (boolean) setTrigger.invoke(newlandUhfMgr, trigger, on);
        } catch (Exception e) {
            return false;
        }
    }

    private Object getNewlandUHFManager() {
        try {
            // Looks up the manager class by name and calls its static getInstance. For a static
            // method, the receiver passed to invoke is ignored. Any failure returns null.
            Class cls = Class.forName("com.elmeno.android.uhf.UHFManager");
            Method getInstance = cls.getMethod("getInstance");
            return getInstance.invoke(cls);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Default inventory policy: 1, or 0 for models matching isSLR1200 or isURF100. Both
     * loadSavedParams and initDefaultParams use it.
     */
    private int getDefaultInvPolicy() {
        int def_policy = 1;
        if (UHFConstants.isSLR1200(mUHFModelName))
            def_policy = 0;
        if (UHFConstants.isURF100(mUHFModelName)) {
            def_policy = 0;
        }
        return def_policy;
    }
}
