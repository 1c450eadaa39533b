/*
 * Ties the UHF reader to one device configuration, and the methods are static and share no state.
 * isMath detects that configuration from the device type and an OEM system property.
 * initSFDefaultSettings rewrites the stored antenna power JSON for two module families.
 * sendSFEpcData picks the strongest tag in a batch and broadcasts its EPC, with the RSSI appended,
 * as an Intent extra.
 */
package com.elmeno.uhf.lib.nre;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elmeno.uhf.lib.HexUtil;
import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFManager;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class SFexpress {
    private static final String TAG = "SFexpress";
    public static final String PARAM_KEY = "SFEXPRESS";
    public static final String PARAM_MIN_RSSI_CAN_SEND = "PARAM_MAX_RSSI_CAN_SEND";
    //广播相关
    public static final String ACTION_SF_EPC_SEND = "com.sf.rfid.broadcast.epcData";
    public static final String EXTRA_EPC="rfid_data";
    /**
     * Returns true only when UHFConstants reports the expected PDA type and the persist.sys.oem.id
     * property equals the exact string below; an unset property yields the empty default and so
     * false.
     */
    public static boolean isMath(){
        if(!UHFConstants.isNewlandPDA()){
            return false;
        }
        return "SFexpressUHF".equals(UHFConstants.getSystemProperties("persist.sys.oem.id",""));
    }


    //根据模块型号进行初始化参数设置
    public static void initSFDefaultSettings(Context context, String moduleName){
        // Only these two module types get new power defaults; any other module name leaves the
        // stored setting unchanged.
        boolean isUR90x = UHFConstants.isSIM7100(moduleName)||UHFConstants.isSLR1200(moduleName);
        if(isUR90x){
            UHFManager uhfMgr = UHFManager.getInstance(context);
            String curPowerJson = uhfMgr.getParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER","");
            JSONArray jsonArray=null;
            String sPowerJsonData = "";
            try {
                if(!TextUtils.isEmpty(curPowerJson)){
                    jsonArray = new JSONArray(curPowerJson);
                }else {
                    jsonArray = new JSONArray();
                }
                // An existing list keeps each entry's antenna id and write power and only has
                // readPower forced to 700, so [{"antid":1,"readPower":2500,"writePower":2500}] is
                // saved with readPower 700; an empty or missing setting gets one new entry for
                // antenna 1.
                if(jsonArray.length()>0){
                    int len = jsonArray.length();
                    for(int i=0;i<len;i++){
                        JSONObject jobj = jsonArray.getJSONObject(i);
                        jobj.put("readPower",700);
                    }
                }else{
                    JSONObject jobj = new JSONObject();
                    jobj.put("antid",1);
                    jobj.put("readPower",700);
                    jobj.put("writePower",2000);
                    jsonArray.put(jobj);
                }
                sPowerJsonData = jsonArray.toString();
            } catch (Exception e) {
            }

            // A JSON parse or put failure is swallowed and leaves sPowerJsonData empty, so the
            // stored setting is then not overwritten.
            if(!TextUtils.isEmpty(sPowerJsonData)){
                uhfMgr.setParam("RF_ANTPOWER","PARAM_RF_ANTPOWER",sPowerJsonData);
            }
        }
    }

    //广播信号最强标签的EPC
    public static void sendSFEpcData(Context context, TagInfo[] tagInfos){
        TagInfo maxRssTag = getMaxRSSITag(tagInfos);
        // Nothing is broadcast when no tag passes the RSSI threshold in getMaxRSSITag or the
        // chosen tag has no EPC bytes.
        if(maxRssTag!=null&&maxRssTag.Epclen>0){
            //EPC转HEX字符串并附加RSSI
            byte[] epcBytes = Arrays.copyOfRange(maxRssTag.EpcId,0,maxRssTag.Epclen);
            String sEpcHex = HexUtil.bytesToHexString(epcBytes);
            if(!TextUtils.isEmpty(sEpcHex)){
                // The extra is the hex EPC, an underscore and the RSSI in brackets, so an RSSI of
                // -28 gives a value ending in _[-28].
                sEpcHex+="_["+maxRssTag.RSSI+"]";
                Intent intent = new Intent(ACTION_SF_EPC_SEND);
                intent.putExtra(EXTRA_EPC,sEpcHex);
                context.sendBroadcast(intent);
            }
        }
    }

    private static TagInfo getMaxRSSITag(TagInfo[] tagInfos){
        if(tagInfos==null||tagInfos.length==0){
            return null;
        }
        // The starting value doubles as a threshold: only tags with RSSI strictly above -30 can
        // win, so a batch at -50 and -40 returns null. Because the comparison is strict, a tie
        // keeps the earlier tag, so for -25, -20, -20 the second tag is returned.
        int maxrssi = -30;
        TagInfo retInfo = null;
        for (TagInfo tag: tagInfos){
            int rssi = tag.RSSI;
            if(rssi>maxrssi){
                retInfo = tag;
                maxrssi = rssi;
            }
        }

        return retInfo;
    }
}
