/*
 * Keeps UHF settings as a two-level map (item name, then param name, then value string) backed by
 * XML files, in three layers: the user's saved file, a module default file and a common default
 * file. The constructor fixes the three file paths and, if the saved file is missing, seeds it
 * with a copy of the module default file. getSettings reads the layers in the order saved, module,
 * common, then the caller's default, loading each cache lazily from its file. putSetting and
 * removeSetting change only the in-memory saved cache until commit rewrites the whole saved file
 * from it. The caches are plain HashMaps with no locking.
 */
package com.elmeno.uhf.lib.data;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class ConfigDataDelegate {
    private static final String TAG = "ConfigDataDelegate";
    private Context mContext;
    /**
     * Never null once the constructor ends: it lies in the caller's save directory if that is
     * usable, otherwise in the app's internal files directory.
     */
    private String mSaveSettingsFilePath = null;
    /**
     * Stays null when no directory holds the file; the matching loader then returns null and
     * getSettings skips that layer.
     */
    private String mDefaultModuleSettingsFilePath = null;
    private String mDefaultCommonSettingsFilePath = null;
    public static final String UNRECOVERABLE_UHF_SETTINGS_DIR = "/unrecoverable/uhf/settings";
    /**
     * Built once at class initialization from the external storage root.
     */
    public static final String SAVE_UHF_SETTINGS_SD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Newland/uhf";
    public static final String SYSTEM_UHF_SETTINGS_DIR = "/system/usr/uhf/settings";
    public static final String DEFAULT_UHF_COMMON_SETTINGS_FILE_NAME = "uhf_common_default_settings.xml";

    private Map<String, Map<String, String>> mSavedSettingsCache;  //保存的用户修改后的设置,格式：{paramKey:{paramName:paramValue}}
    /**
     * Both default caches come only from parseConfigFromFile, so they never hold empty values.
     */
    private Map<String, Map<String, String>> mDefaultModuleSettingsCache; //模块提供的默认设置
    private Map<String, Map<String, String>> mDefaultCommonSettingsCache; //通用默认设置，[可选]


    public ConfigDataDelegate(@NonNull Context context, String saveFileDirPath, @NonNull String saveSettingsFileName,
    String defaultSettingsFileDirPath, String defaultSettingsFileName){
        Log.i("ConfigDataDelegate", String.format("ConfigDataDelegate: saveFileDirPath:%s,saveSettingsFileName:%s,defaultSettingsFileDirPath:%s,defaultSettingsFileName:%s", saveFileDirPath, saveSettingsFileName, defaultSettingsFileDirPath, defaultSettingsFileName));

        mContext = context;
        // The caller's directory is used only when the name is non-empty, the directory exists or
        // can be created, and it reports writable. Example: a null saveFileDirPath gives
        // <filesDir>/<saveSettingsFileName>.
        if (!TextUtils.isEmpty(saveFileDirPath) && (new File(saveFileDirPath).isDirectory() || new File(saveFileDirPath).mkdirs()) && canWrite(saveFileDirPath)) {
            mSaveSettingsFilePath = new File(saveFileDirPath, saveSettingsFileName).getAbsolutePath();
        } else {
            mSaveSettingsFilePath = new File(mContext.getFilesDir(), saveSettingsFileName).getAbsolutePath();
        }

        //locate uhf_common_default_settings.xml
        if (fileExists(defaultSettingsFileDirPath, DEFAULT_UHF_COMMON_SETTINGS_FILE_NAME)){
            // Directories are searched in this order: the caller's, then the unrecoverable one,
            // then the system one. If none holds the file, the path stays null. A null directory
            // makes File resolve the bare name against the working directory.
            mDefaultCommonSettingsFilePath = new File(defaultSettingsFileDirPath, DEFAULT_UHF_COMMON_SETTINGS_FILE_NAME).getAbsolutePath();
        } else if (fileExists(UNRECOVERABLE_UHF_SETTINGS_DIR, DEFAULT_UHF_COMMON_SETTINGS_FILE_NAME)){
            mDefaultCommonSettingsFilePath = new File(UNRECOVERABLE_UHF_SETTINGS_DIR, DEFAULT_UHF_COMMON_SETTINGS_FILE_NAME).getAbsolutePath();
        } else if (fileExists(SYSTEM_UHF_SETTINGS_DIR, DEFAULT_UHF_COMMON_SETTINGS_FILE_NAME)){
            mDefaultCommonSettingsFilePath = new File(SYSTEM_UHF_SETTINGS_DIR, DEFAULT_UHF_COMMON_SETTINGS_FILE_NAME).getAbsolutePath();
        }

        //locate the module's default settings file
        if (fileExists(defaultSettingsFileDirPath, defaultSettingsFileName)){
            // Same search order as the common file, but for the module's own file name.
            mDefaultModuleSettingsFilePath = new File(defaultSettingsFileDirPath, defaultSettingsFileName).getAbsolutePath();
        } else if (fileExists(UNRECOVERABLE_UHF_SETTINGS_DIR, defaultSettingsFileName)){
            mDefaultModuleSettingsFilePath = new File(UNRECOVERABLE_UHF_SETTINGS_DIR, defaultSettingsFileName).getAbsolutePath();
        } else if (fileExists(SYSTEM_UHF_SETTINGS_DIR, defaultSettingsFileName)){
            mDefaultModuleSettingsFilePath = new File(SYSTEM_UHF_SETTINGS_DIR, defaultSettingsFileName).getAbsolutePath();
        }

        //保存文件不存在时，拷贝模块默认配置文件到保存路径
        if (!TextUtils.isEmpty(mDefaultModuleSettingsFilePath)) {
            // The copy runs only when the saved file is absent, so a first read on a fresh device
            // sees the module defaults through the saved layer. Later constructions never
            // overwrite user changes.
            File defaultModuleSettingsFile = new File(mDefaultModuleSettingsFilePath);
            File savedFile = new File(mSaveSettingsFilePath);
            if (!savedFile.exists() && defaultModuleSettingsFile.exists()) {
                copyFile(mDefaultModuleSettingsFilePath, mSaveSettingsFilePath);
            }
        }
    }

    /**
     * isFile already implies existence, so directories and missing paths both give false.
     */
    private boolean fileExists(String dir, String fileName){
        File file = new File(dir, fileName);
        if (file.isFile() && file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * The answer comes from the first layer whose item map holds paramName with a non-null value.
     * Example: saved {power:{read:30}} and module {power:{read:25,write:20}} give
     * getSettings("power","write","10") = "20" and ("power","read","10") = "30". An unknown key
     * gives "10".
     */
    public String getSettings(String paramKey, String paramName, String defValue) {
        Log.d(TAG, "--getStrings,paramKey:=" + paramKey + ",paramName:=" + paramName + ",defValue:=" + defValue);

        // A null or empty cache is reloaded from the file. A missing or empty file is therefore
        // re-parsed on every call, and a cache emptied in memory is replaced by the file's
        // contents.
        if (mSavedSettingsCache == null || mSavedSettingsCache.size() == 0) {
            loadAllSavedSettings();
        }

        if (mDefaultCommonSettingsCache == null || mDefaultCommonSettingsCache.size() == 0) {
            loadDefaultCommonSettings();
        }

        if (mDefaultModuleSettingsCache == null || mDefaultModuleSettingsCache.size() == 0) {
            loadDefaultModuleSettings();
        }


        String result_value = null;

        if (mSavedSettingsCache != null && mSavedSettingsCache.containsKey(paramKey)) {
            Map<String, String> paramMap = mSavedSettingsCache.get(paramKey);
            // An item present in a layer but lacking this param falls through to the next layer.
            // So does a null that putSetting stored.
            if (paramMap.containsKey(paramName)) {
                result_value = paramMap.get(paramName);
            }
            Log.d(TAG, "--getString,paramKey:=" + paramKey + ", value exists in saved-settings:=" + result_value);
        }

        if (result_value == null ) {
            if (mDefaultModuleSettingsCache != null && mDefaultModuleSettingsCache.containsKey(paramKey)) {
                Map<String, String> paramMap = mDefaultModuleSettingsCache.get(paramKey);
                if (paramMap.containsKey(paramName)) {
                    result_value = paramMap.get(paramName);
                }
                Log.d(TAG, "--getString,paramKey:=" + paramKey + ", value exists in default-settings:=" + result_value);
            }
        }

        if (result_value == null ) {
            if (mDefaultCommonSettingsCache != null && mDefaultCommonSettingsCache.containsKey(paramKey)) {
                Map<String, String> paramMap = mDefaultCommonSettingsCache.get(paramKey);
                if (paramMap.containsKey(paramName)) {
                    result_value = paramMap.get(paramName);
                }
                Log.d(TAG, "--getString,paramKey:=" + paramKey + ", value exists in default_common-settings:=" + result_value);
            }
        }

        if (result_value == null ) {
            result_value = defValue;
        }

        Log.i("ConfigDataDelegate", String.format("getSettings: paramKey:%s,paramName:%s,defValue:%s,result_value:%s", paramKey, paramName, defValue, result_value));

        return result_value;
    }

    /**
     * Same lookup as getSettings but without the saved layer, giving module, then common, then
     * defValue. User changes never affect the result.
     */
    public String getDefSettings(String paramKey, String paramName, String defValue) {
        Log.d(TAG, "--getDefSettings,paramKey:=" + paramKey + ",paramName:=" + paramName + ",defValue:=" + defValue);

        if (mDefaultCommonSettingsCache == null || mDefaultCommonSettingsCache.size() == 0) {
            loadDefaultCommonSettings();
        }

        if (mDefaultModuleSettingsCache == null || mDefaultModuleSettingsCache.size() == 0) {
            loadDefaultModuleSettings();
        }


        String result_value = null;

        if (result_value == null ) {
            if (mDefaultModuleSettingsCache != null && mDefaultModuleSettingsCache.containsKey(paramKey)) {
                Map<String, String> paramMap = mDefaultModuleSettingsCache.get(paramKey);
                if (paramMap.containsKey(paramName)) {
                    result_value = paramMap.get(paramName);
                }
                Log.d(TAG, "--getString,paramKey:=" + paramKey + ", value exists in default-settings:=" + result_value);
            }
        }

        if (result_value == null ) {
            if (mDefaultCommonSettingsCache != null && mDefaultCommonSettingsCache.containsKey(paramKey)) {
                Map<String, String> paramMap = mDefaultCommonSettingsCache.get(paramKey);
                if (paramMap.containsKey(paramName)) {
                    result_value = paramMap.get(paramName);
                }
                Log.d(TAG, "--getString,paramKey:=" + paramKey + ", value exists in default_common-settings:=" + result_value);
            }
        }

        if (result_value == null ) {
            result_value = defValue;
        }

        Log.i("ConfigDataDelegate", String.format("getDefSettings: paramKey:= %s,paramName:= %s,defValue:= %s,result_value:= %s", paramKey, paramName, defValue, result_value));

        return result_value;
    }

    /**
     * 加载全部保存的用户操作的参数
     */
    public Map<String, Map<String, String>> loadAllSavedSettings() {
        if (TextUtils.isEmpty(mSaveSettingsFilePath)) {
            return null;
        }
        File settingsFile = new File(mSaveSettingsFilePath);
        // Replaces the cache wholesale, so uncommitted putSetting changes are lost. A missing or
        // unparsable file sets the cache to null.
        mSavedSettingsCache = parseConfigFromFile(settingsFile);
        Log.d(TAG, "--Load saved settings: " + mSaveSettingsFilePath + ",complete.");
        return mSavedSettingsCache;
    }

    /**
     * 加载通用默认参数配置
     */
    public Map<String, Map<String, String>> loadDefaultCommonSettings() {
        if (TextUtils.isEmpty(mDefaultCommonSettingsFilePath)) {
            return null;
        }
        File settingsFile = new File(mDefaultCommonSettingsFilePath);
        // Returns null without touching the cache when no common file was found by the
        // constructor.
        mDefaultCommonSettingsCache = parseConfigFromFile(settingsFile);
        Log.d(TAG, "--Load saved settings: " + mDefaultCommonSettingsFilePath + ",complete.");
        return mDefaultCommonSettingsCache;
    }

    /**
     * 加载模块提供的默认参数配置
     */
    public Map<String, Map<String, String>> loadDefaultModuleSettings() {
        if (TextUtils.isEmpty(mDefaultModuleSettingsFilePath)) {
            return null;
        }
        File settingsFile = new File(mDefaultModuleSettingsFilePath);
        // Returns null without touching the cache when no module file was found by the
        // constructor.
        mDefaultModuleSettingsCache = parseConfigFromFile(settingsFile);
        Log.d(TAG, "--Load default settings: " + mDefaultModuleSettingsFilePath + ",complete.");
        return mDefaultModuleSettingsCache;
    }

    /**
     * 设置参数的值
     * @param paramKey
     * @param paramName
     * @param sValue
     */
    public ConfigDataDelegate putSetting(String paramKey, String paramName, String sValue) {
        // Empty keys or names are ignored silently. Returning this lets calls chain into commit.
        if (TextUtils.isEmpty(paramKey) || TextUtils.isEmpty(paramName)) {
            return this;
        }
        Log.d(TAG, "putString, [paramKey]:" + paramKey + ",[paramName]:" + paramName + ",[sValue]:" + sValue);
        // The file is loaded first so that a first put keeps the entries already saved. Only if
        // loading yields null does an empty map start. A cache that is empty but non-null is not
        // reloaded.
        if (mSavedSettingsCache == null && loadAllSavedSettings() == null) {
            mSavedSettingsCache = new HashMap<>();
        }

        Map<String, String> paramMap = mSavedSettingsCache.get(paramKey);
        if (paramMap == null) {
            paramMap = new HashMap<>();
            mSavedSettingsCache.put(paramKey, paramMap);
        }

        // Overwrites any earlier value. A null or empty value is later written by commit as empty
        // text, which parsing drops, so it then reads as absent.
        paramMap.put(paramName, sValue);

        return this;
    }

    /**
     * 删除参数的值
     * @param paramKey
     * @param paramName
     */
    public ConfigDataDelegate removeSetting(String paramKey, String paramName) {
        // With no cache loaded there is nothing to remove, and the file is left as is.
        if (mSavedSettingsCache != null) {
            if (TextUtils.isEmpty(paramName)) {
                // An empty paramName removes the whole item with all its params.
                mSavedSettingsCache.remove(paramKey);
            } else {
                Map<String, String> paramMap = mSavedSettingsCache.get(paramKey);
                if (paramMap != null) {
                    paramMap.remove(paramName);
                }
            }
        }

        return this;
    }

    /**
     * 清除所有已经保存的用户配置
     */
    public boolean clearAllSavedSettings() {
        // The path is never null after construction. A missing file counts as success and leaves
        // the cache unchanged.
        File settingsFile = new File(mSaveSettingsFilePath);
        if (!settingsFile.exists()) {
            return true;
        }

        boolean suc = settingsFile.delete();
        // The cache is cleared only after a successful delete. The next getSettings then finds no
        // saved file and falls back to the module and common defaults, because the seeding copy
        // runs only in the constructor.
        if (suc) {
            if (mSavedSettingsCache != null) {
                mSavedSettingsCache.clear();
            }
        }

        return suc;
    }

    /**
     * 解析XML格式的uhf设置文件
     */
    private Map<String, Map<String, String>> parseConfigFromFile(File settingsFile) {
        // Delegates to the path-based parser.
        return parseConfigFromFile(settingsFile.getAbsolutePath());
    }

    /**
     * 解析XML格式的uhf设置文件
     */
    private Map<String, Map<String, String>> parseConfigFromFile(String settingsFilePath) {
        // Accepts any root element holding <item name="key"><param name="n">value</param></item>.
        // Returns null for a missing file or any parse or I/O error, and an empty map when no
        // usable items exist.
        Log.d(TAG, "--Start to parse uhf settings,file: " + settingsFilePath);
        DocumentBuilderFactory factory = null;
        DocumentBuilder builder = null;
        Document document = null;
        InputStream inputStream = null;

        factory = DocumentBuilderFactory.newInstance();
        try {
            // 禁止DTD，防止外部实体注入；解析器不支持该特性时忽略
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception e) {
            // feature not supported by this parser
        }
        try {
            File settingsFile = new File(settingsFilePath);
            // Returns before any stream opens, so the finally block has nothing to close.
            if (!settingsFile.exists()) {
                return null;
            }
            // 获得DocumentBuilder的实例
            builder = factory.newDocumentBuilder();

            inputStream = new FileInputStream(settingsFile);
            // 通过builder的parse方法解析inputStream输入流，返回Document对象
            document = builder.parse(inputStream);
            // 获得文档的根节点
            Element root = document.getDocumentElement();

            /**
             * 获得root节点下的所有item节点,
             * NodeList is a read-only ordered collection of Nodes
             */
            NodeList itemNodes = root.getElementsByTagName("item");
            Map<String, Map<String, String>> resMap = new HashMap<>();

            //parse each item
            for (int i = 0; i < itemNodes.getLength(); i++) {

                // getElementsByTagName matches at any depth, so items nested in other elements are
                // read too.
                Node itemNode = itemNodes.item(i);
                Element itemEle = (Element) itemNode;
                String paramKey = itemEle.getAttribute("name");
                // Item names are trimmed but param names are not, so " power " and "power" share a
                // key while param names must match exactly.
                paramKey = paramKey.trim();
                NodeList paramNodes = itemEle.getElementsByTagName("param");

                if (paramNodes.getLength() > 0) {

                    Log.d(TAG, "------------------------------------");
                    Log.d(TAG, "paramKey:" + paramKey);

                    Map<String, String> paramsMap = new HashMap<>();

                    for (int j = 0; j < paramNodes.getLength(); j++) {
                        Node paramNode = paramNodes.item(j);
                        Element paramEle = (Element) paramNode;
                        String paramName = paramEle.getAttribute("name");
                        // Only the first child node supplies the value. An element with no
                        // children reads as "", and empty values are skipped, so they never hide a
                        // lower layer.
                        String paramValue = (paramNode.getFirstChild() == null) ? "" : paramNode.getFirstChild().getNodeValue();
                        if (!TextUtils.isEmpty(paramValue)) {
                            paramsMap.put(paramName, paramValue);
                        }

                        Log.d(TAG, "paramName: " + paramName + ", paramValue: " + paramValue);
                    }

                    // Items with no non-empty params are left out. A repeated item name replaces
                    // the earlier map, and a repeated param name keeps its last value.
                    if (paramsMap.size() > 0) {
                        resMap.put(paramKey, paramsMap);
                    }
                }
            }

            return resMap;
        } catch (Exception e) {
            Log.w(TAG, "Parse uhf settings failed", e);
            return null;
        } finally {
            try {
                if (inputStream != null) inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "--Parse uhf settings complete.");
        }
    }

    /**
     * 将所有配置项保存到xml文件中
     */
    public boolean commit() {
        // The whole saved cache is written over the saved file in one pass.
        FileOutputStream fos = null;

        try {
            File file = new File(mSaveSettingsFilePath);
            // canWrite creates the file if it is missing. A null or empty cache returns false and
            // leaves the file as it was, so removing every entry cannot be saved.
            if (!canWrite(mSaveSettingsFilePath) || mSavedSettingsCache == null || mSavedSettingsCache.size() == 0) {
                return false;
            }

            // FileOutputStream truncates the existing file before writing.
            fos = new FileOutputStream(file);
            XmlSerializer serializer = Xml.newSerializer();
            // write the serialized XML to the settings file
            serializer.setOutput(fos, "utf-8");
            serializer.startDocument("utf-8", true);
            // The root tag name does not matter to parseConfigFromFile, which reads only item and
            // param elements.
            serializer.startTag(null, "Settins");

            //loop each item
            Set<String> paramKeySet = mSavedSettingsCache.keySet();
            // Iteration follows HashMap order, so item and param order in the file is not stable
            // between commits.
            for (String paramKey : paramKeySet) {
                serializer.startTag(null, "item");
                serializer.attribute(null, "name", paramKey);
                Map<String, String> paramMap = mSavedSettingsCache.get(paramKey);
                Set<String> paramNameSet = paramMap.keySet();
                for (String paramName : paramNameSet) {
                    String sValue = paramMap.get(paramName);
                    // Null values become empty text, which parsing then drops.
                    sValue = TextUtils.isEmpty(sValue) ? "" : sValue;
                    serializer.startTag(null, "param");
                    serializer.attribute(null, "name", paramName);
                    serializer.text(sValue);
                    serializer.endTag(null, "param");
                }
                serializer.endTag(null, "item");
            }

            serializer.endDocument();
            fos.flush();

            Log.d(TAG, "--Save settings complete.");
            return true;
        } catch (Exception e) {
            Log.d(TAG, "--Save settings failed.", e);
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates the file as a side effect when it does not exist. Example: for /a/b/c.xml where /a/b
     * exists and is writable, an empty c.xml is made and true is returned. Any exception, such as
     * a path with no parent, gives false.
     */
    private boolean canWrite(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        boolean suc;
        try {
            if (file.exists()) {
                // For an existing path, file or directory, only the writable flag is checked.
                return file.canWrite();
            } else {
                if (file.isDirectory()) {
                    return file.mkdirs();
                }
                File parentDir = file.getParentFile();
                // The parent is checked recursively, so missing ancestors are handled at each
                // level up.
                suc = canWrite(parentDir.getAbsolutePath());
                if (!suc) {
                    return false;
                }
                return file.createNewFile();
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Copies raw bytes in 1 KB chunks. Missing directories of the target are created first, and
     * any exception during the copy is swallowed.
     */
    private void copyFile(String srcFilePath, String targetFilePath) {
        File srcFile = new File(srcFilePath);
        if (!srcFile.exists()) {
            return;
        }

        File targetDir = new File(targetFilePath).getParentFile();
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(targetFilePath);

            int len = 0;
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, which ends the loop.
            while ((len = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
                fos.flush();
            }
        } catch (Exception e) {

        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }

                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {

            }
        }
    }
}
