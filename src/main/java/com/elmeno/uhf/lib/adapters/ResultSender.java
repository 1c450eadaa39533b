/*
 * Delivers tag read results to clients on a dedicated background thread. sendResult filters tags
 * by the TAG_FILTER setting on the caller's thread and posts the remaining tags to SenderHandler.
 * The handler calls registered listeners and broadcasts the array. Depending on
 * PARAM_EXTEND_OUTPUT_MODE, it also outputs one EPC as text through an auto-fill or key-emulation
 * broadcast. mSendedSet remembers EPCs already output in those two modes until clearResulCache
 * empties it. Settings are read from UHFSettingService each time a message is handled, so changes
 * take effect on the next batch.
 */
package com.elmeno.uhf.lib.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyCharacterMap;

import androidx.annotation.NonNull;

import com.elmeno.uhf.lib.HexUtil;
import com.elmeno.uhf.lib.IUHFTagInventoryListener;
import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFCommonParams;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.adapters.newland.urm500.SwrInfo;
import com.elmeno.uhf.lib.adapters.silion.UHFSilionParams;
import com.elmeno.uhf.lib.services.UHFSettingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ResultSender {

    private static final String TAG = "ResultSender";

    /**
     * Bound to the HandlerThread started in the constructor. All delivery runs there, one message
     * at a time, in posting order.
     */
    private Handler mSenderHandler;

    private Context mContext;

    private UHFSettingService mSettingsService;

    /**
     * Upper-case hex EPCs already output by auto-fill or emulation. It is read and written on the
     * handler thread and cleared by clearResulCache without a lock.
     */
    private Set<String> mSendedSet = new HashSet<>();

    /**
     * Guarded by synchronizing on the list itself.
     */
    private final List<IUHFTagInventoryListener> mClientCallbackList = new ArrayList<>();

    public ResultSender(Context context, UHFSettingService settingService){
        mContext = context;
        mSettingsService = settingService;
        // start() must come before getLooper(), which returns only once the thread's looper
        // exists.
        HandlerThread handlerThread = new HandlerThread("SenderHandler", Process.THREAD_PRIORITY_FOREGROUND);
        handlerThread.start();
        mSenderHandler = new SenderHandler(handlerThread.getLooper());
    }

    public void registerInventoryListener(IUHFTagInventoryListener listener){
        synchronized (mClientCallbackList) {
            // contains uses equals, so registering the same listener twice has no effect.
            if(mClientCallbackList.contains(listener)){
                return;
            }
            mClientCallbackList.add(listener);
        }
    }

    public void removeInventoryListener(IUHFTagInventoryListener listener){
        synchronized (mClientCallbackList) {
            mClientCallbackList.remove(listener);
        }
    }

    /**
     * Emptying the set lets the next auto-fill or emulation round output a tag again.
     */
    public void clearResulCache(){
        mSendedSet.clear();
    }

    /**
     * Filtering runs on the caller's thread under this object's lock, and nothing is posted if no
     * tag passes. extras travel as the Message data and are read back in handleMessage.
     */
    public void sendResult(TagInfo[] nls_TagInfos, Bundle extras){
        Log.d(TAG, "sendResult: " + (nls_TagInfos == null ? "0" : nls_TagInfos.length+""));
        synchronized (this) {
            TagInfo[] send_TagInfos = filterTags(nls_TagInfos);
            if(send_TagInfos == null || send_TagInfos.length == 0){
                return;
            }
            Message msg = Message.obtain(mSenderHandler, SenderHandler.MSG_SEND_RESULT, send_TagInfos);
            msg.setData(extras);
            msg.sendToTarget();
        }
    }

    public synchronized void sendResult(SwrInfo swrInfo){
        Message msg = Message.obtain(mSenderHandler, SenderHandler.MSG_SEND_RESULT, swrInfo);
        msg.sendToTarget();
    }

    private void sendResultByBroadcast(TagInfo[] tagInfos, Bundle extras){
        Log.i(TAG, "start sendResultByBroadcast: " + "elmeno.intent.action.uhf.ACTION_RESULT_EX");
        if(tagInfos != null && tagInfos.length > 0){
            // Bundle.getLong returns 0 when the key is absent, so both missing extras and a
            // missing key send 0.
            long startReadTime = extras != null ? extras.getLong("extra_start_reading_time") : 0L;
            Intent sendIntent = new Intent("elmeno.intent.action.uhf.ACTION_RESULT_EX");
            sendIntent.putExtra("tag_info", tagInfos);
            sendIntent.putExtra("extra_start_reading_time", startReadTime);
            mContext.sendBroadcast(sendIntent);
        }
    }

    public void sendResultByBroadcast(Parcelable parcelable){
        if(parcelable != null) {
            Intent sendIntent = new Intent("elmeno.intent.action.uhf.ACTION_RESULT");
            sendIntent.putExtra("tag_info", parcelable);
            mContext.sendBroadcast(sendIntent);
            Log.d(TAG, "sendResultByBroadcast: " + "------");
        }
    }

    public void sendResultByBroadcast(String data){
        if(data != null) {
            Intent sendIntent = new Intent("elmeno.intent.action.uhf.ACTION_RESULT");
            sendIntent.putExtra("tag_info", data);
            mContext.sendBroadcast(sendIntent);
            Log.d(TAG, "sendResultByBroadcast: " + "------");
        }
    }

    public void sendResultByBroadcast(Parcelable parcelable, String action){
        Log.i(TAG, "start sendResultByBroadcast: " + action);
        if(parcelable != null) {
            Intent sendIntent = new Intent(action);
            sendIntent.putExtra("tag_info", parcelable);
            mContext.sendBroadcast(sendIntent);
            Log.i(TAG, "end sendResultByBroadcast: " + action);
        }
    }

    private void sendResultByAPI(TagInfo[] tagInfos){
        if(mClientCallbackList == null || mClientCallbackList.size() == 0)
            return;
        if(tagInfos == null || tagInfos.length == 0)
            return;
        IUHFTagInventoryListener[] listeners;
        synchronized (mClientCallbackList) {
            // Copies the list under the lock so the callbacks below run without holding it, and
            // listeners may register or unregister meanwhile.
            listeners = mClientCallbackList.toArray(new IUHFTagInventoryListener[0]);
        }
        for (IUHFTagInventoryListener listener : listeners) {
            try {
                listener.onReadingResult(tagInfos);
            } catch (Exception e){
                Log.d(TAG, "sendResultByAPI failed.", e);
            }
        }
    }

    /**
     * Outputs at most one tag per batch. Once mSendedSet holds any EPC, the loop stops at once, so
     * nothing more is output until clearResulCache. Example: after a clear, batch [A, B] outputs
     * A, and a later batch [B] outputs nothing.
     */
    private boolean sendTagInfoByAutoFill(TagInfo[] tagInfos){
        if (tagInfos == null || tagInfos.length == 0){
            return false;
        }
        TagInfo sendInfo = null;
        //查询一个未发送过的标签数据
        for(TagInfo info : tagInfos){
            // The dedup key uses the whole EpcId array, while the text sent below uses only the
            // first Epclen bytes.
            String sEpc = HexUtil.bytesToHexString(info.EpcId);
            sEpc = sEpc.toUpperCase();
            if (mSendedSet.size() > 0) break;
            if(!mSendedSet.contains(sEpc)){
                mSendedSet.add(sEpc);
                sendInfo = info;
                break;
            }
        }
        //若找到，则发送标签
        if(sendInfo != null){
            byte[] epcBytes = Arrays.copyOfRange(sendInfo.EpcId, 0, sendInfo.Epclen);
            String epcData = encodeStringBySettings(epcBytes);
            // The custom trailing key is sent only if the data broadcast went out.
            boolean suc = sendDataByAutoFill(epcData);
            if(suc){
                suc = sendCustomEmulateKey();
            }
            return suc;
        }
        return false;
    }

    /**
     * Same selection as sendTagInfoByAutoFill, but the text goes out as an ACTION_EMULATE
     * broadcast.
     */
    private boolean sendTagInfoByEmulator(TagInfo[] tagInfos){
        if (tagInfos == null || tagInfos.length == 0){
            return false;
        }
        TagInfo sendInfo = null;
        //查询一个未发送过的标签数据
        for(TagInfo info : tagInfos){
            String sEpc = HexUtil.bytesToHexString(info.EpcId);
            sEpc = sEpc.toUpperCase();
            if (mSendedSet.size() > 0) break;
            if(!mSendedSet.contains(sEpc)){
                mSendedSet.add(sEpc);
                sendInfo = info;
                break;
            }
        }
        //若找到，则发送标签
        if(sendInfo != null){
            byte[] epcBytes = Arrays.copyOfRange(sendInfo.EpcId, 0, sendInfo.Epclen);
            String epcData = encodeStringBySettings(epcBytes);
            boolean suc = sendDataByEmulatorKey(epcData);
            if(suc){
                suc = sendCustomEmulateKey();
            }
            return suc;
        }
        return false;
    }

    /**
     * Picks the charset from the DATA_ENCODE setting, and any value other than ASCII, GBK or UTF-8
     * gives hex. Empty input returns null, which the senders treat as nothing to send. An
     * unsupported charset leaves result as "".
     */
    private String encodeStringBySettings(byte[] dataBytes){
        if(dataBytes == null || dataBytes.length == 0)
            return null;
        int iEncode = mSettingsService.getIntParamValue(
                "DATA_ENCODE",
                "PARAM_DATA_ENCODE",
                UHFCommonParams.DATA_ENCODE.VALUE_ENCODE_HEX);
        Log.d(TAG, "Data encode:=" + iEncode);
        String result = "";
        try {
            switch (iEncode) {
                case UHFCommonParams.DATA_ENCODE.VALUE_ENCODE_ASCII:
                    result = new String(dataBytes, "US-ASCII");
                    break;
                case UHFCommonParams.DATA_ENCODE.VALUE_ENCODE_GBK:
                    result = new String(dataBytes, "GBK");
                    break;
                case UHFCommonParams.DATA_ENCODE.VALUE_ENCODE_UTF8:
                    result = new String(dataBytes, "UTF-8");
                    break;
                default:
                    result = HexUtil.bytesToHexString(dataBytes);
                    break;
            }
        } catch(Exception ignore){
        }
        return result;
    }

    /**
     * Returns true once the broadcast is issued; no receiver has to confirm it.
     */
    private boolean sendDataByAutoFill(String data){
        if(!TextUtils.isEmpty(data)) {
            try {
                Intent sendIntent = new Intent("elmeno.action.senddata.ACTION_FILL");
                sendIntent.putExtra("SEND_DATA", data);
                mContext.sendBroadcast(sendIntent);
                return true;
            } catch (Exception e) {
                Log.w(TAG, "Send data by AutoFill failed", e);
            }
        } else {
            Log.d(TAG, "Send data by AutoFill failed, data is null.");
        }
        return false;
    }

    private boolean sendDataByEmulatorKey(String data){
        if(!TextUtils.isEmpty(data)) {
            try {
                Intent sendIntent = new Intent("elmeno.action.senddata.ACTION_EMULATE");
                sendIntent.putExtra("SEND_DATA", data);
                mContext.sendBroadcast(sendIntent);
                return true;
            } catch (Exception e) {
                Log.w(TAG, "Send data by emulate failed !, cause by : \n" + Log.getStackTraceString(e));
            }
        }
        return false;
    }

    private boolean sendCustomEmulateKey(){
        // A keycode of 0 means no custom key is configured.
        int keycode = mSettingsService.getIntParamValue("OUTPUT_CUSTOM_EMULATE_KEY", "PARAM_OUTPUT_CUSTOM_EMULATE_KEY", 0);
        Log.d(TAG, "sende custom key: "+keycode);
        if(keycode == 0) return false;
        // Looks up a special character first and falls back to the virtual keyboard map with no
        // meta state. If neither lookup gives a character, nothing is sent.
        char keyChar = UHFSilionParams.getSpecialKeyChar(keycode);
        KeyCharacterMap lKeyCharacterMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
        if(keyChar == (char)0){
            keyChar = (char) lKeyCharacterMap.get(keycode, 0);
        }
        if(keyChar != (char)0) {
            try {
                // Waits 50 ms on the handler thread so the key arrives after the data broadcast,
                // which also delays the next queued message.
                Thread.sleep(50);
                sendDataByEmulatorKey(String.valueOf(keyChar));
            } catch (Exception ignore) {
            }
        }
        return false;
    }

    /**
     * TAG_FILTER is JSON such as {"bank":…, "fdata":"E200", "isInvert":0}. With isInvert 0, a tag
     * is kept when its hex data starts with fdata, so "E2001234" is kept and "30001234" dropped;
     * with isInvert 1 the result is reversed. The comparison is a case-sensitive prefix match.
     * Returns null rather than an empty array when no tag passes.
     */
    private TagInfo[] filterTags(TagInfo[] nls_TagInfos){
        if(nls_TagInfos == null || nls_TagInfos.length == 0){
            return nls_TagInfos;
        }
        String sFilter = mSettingsService.getParam(
                "TAG_FILTER",
                "PARAM_TAG_FILTER",
                "");
        if(TextUtils.isEmpty(sFilter)){
            return nls_TagInfos;
        }
        UHFReader.BANK_TYPE eBank = UHFReader.BANK_TYPE.NONE;
        boolean isMatch = true;
        String sFilterData = "";
        try {
            // If the JSON fails to parse, eBank stays NONE and isMatch stays true.
            JSONObject jobj = new JSONObject(sFilter);
            int bank = jobj.optInt("bank");
            sFilterData = jobj.optString("fdata");
            jobj.optString("startaddr");
            int isInvert = jobj.optInt("isInvert");
            isMatch = isInvert == 0;
            eBank = UHFReader.BANK_TYPE.valueOf(bank);
        } catch (Exception ignore){
        }
        List<TagInfo> resultTagList = new ArrayList<>();
        for (TagInfo tagInfo : nls_TagInfos){
            try {
                boolean isEmbeded = false;
                String curHexData = "";
                // For any bank other than EPC, TID or USER, curHexData stays "". Then match mode
                // drops every tag and inverted mode keeps every tag.
                switch (eBank){
                    case EPC:
                        curHexData =
                            HexUtil.bytesToHexString(Arrays.copyOfRange(tagInfo.EpcId, 0, tagInfo.Epclen));
                        break;
                    case TID:
                    case USER:
                        isEmbeded = true;
                        curHexData = HexUtil.bytesToHexString(Arrays.copyOfRange(tagInfo.EmbededData, 0, tagInfo.EmbededDatalen));
                        break;
                    default:
                        break;
                }
                Log.d(TAG, "curHexData:="+curHexData);
                // In TID or USER mode, a tag with no embedded data is always kept, whatever the
                // filter says.
                if(isEmbeded && TextUtils.isEmpty(curHexData)){
                    resultTagList.add(tagInfo);
                } else {
                    //匹配
                    if(isMatch){
                        if(!TextUtils.isEmpty(curHexData) && curHexData.startsWith(sFilterData)){
                            resultTagList.add(tagInfo);
                        }
                    } else {
                        if(TextUtils.isEmpty(curHexData) || !curHexData.startsWith(sFilterData)){
                            resultTagList.add(tagInfo);
                        }
                    }
                }
            } catch (Exception ignore){
            }
        }
        if(resultTagList.size() > 0){
            TagInfo[] resultArray = new TagInfo[resultTagList.size()];
            resultTagList.toArray(resultArray);
            return resultArray;
        } else {
            return null;
        }
    }

    /**
     * Builds the other package's TagInfo field by field. The protocol is looked up by its value
     * and falls back to SL_TAG_PROTOCOL_NONE when it is null or not found. Empty input returns
     * null.
     */
    private com.elmeno.android.uhf.TagInfo[] changeToNewlandPattern(TagInfo[] libTagInfos){
        List<com.elmeno.android.uhf.TagInfo> tagList = new ArrayList<>();
        for (TagInfo tag : libTagInfos){
            com.elmeno.android.uhf.TagInfo.SL_TagProtocol
                    protocol = com.elmeno.android.uhf.TagInfo.SL_TagProtocol.SL_TAG_PROTOCOL_NONE;
            try {
                if (tag.protocol != null) {
                    protocol = com.elmeno.android.uhf.TagInfo.SL_TagProtocol.valueOf(
                            tag.protocol.value());
                }
            } catch (Exception ignore){
            }
            com.elmeno.android.uhf.TagInfo nls_Tag = new com.elmeno.android.uhf.TagInfo(
                    tag.AntennaID,
                    tag.Frequency,
                    tag.TimeStamp,
                    tag.EmbededDatalen,
                    tag.EmbededData,
                    tag.Res,
                    tag.Epclen,
                    tag.PC,
                    tag.CRC,
                    tag.EpcId,
                    tag.Phase,
                    protocol,
                    tag.ReadCnt,
                    tag.RSSI);
            tagList.add(nls_Tag);
        }
        int size = tagList.size();
        if(size == 0) return null;
        return tagList.toArray(new com.elmeno.android.uhf.TagInfo[size]);
    }

    private class SenderHandler extends Handler {

        public static final int MSG_SEND_RESULT = 0x01;

        public SenderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Only TagInfo[] payloads are acted on; any other object posted with this code is
            // ignored.
            if(msg.what == MSG_SEND_RESULT && msg.obj instanceof TagInfo[]){
                TagInfo[] infos = (TagInfo[]) msg.obj;
                Bundle extras = msg.getData();
                Map<String, Object> settings = mSettingsService.getAllSettings();
                int outputMode = -1;
                if(settings.containsKey("PARAM_EXTEND_OUTPUT_MODE")){
                    // The stored setting must be an Integer, or this cast throws on the handler
                    // thread.
                    outputMode = (int)settings.get("PARAM_EXTEND_OUTPUT_MODE");
                }
                // Listeners are called first, then the broadcast. Text output comes last, and
                // since only one mode value is read, at most one of auto-fill or emulation runs.
                sendResultByAPI(infos);
                sendResultByBroadcast(infos, extras);
                if(outputMode == 1){
                    sendTagInfoByAutoFill(infos);
                }
                if(outputMode == 2){
                    sendTagInfoByEmulator(infos);
                }
            }
        }
    }
}
