/*
 * Groups static translation tables between the library's own codes and the values used by the
 * reader SDK and the serial command sets. They cover antenna power, link encodings, lock types and
 * areas, memory banks, frequency regions and hop tables, session, Q and target values, result
 * codes and tag beans. The nested classes hold no state apart from lookup maps filled once in
 * static initialisers, and several keep an inverted copy built by mapInvert for the reverse
 * direction. Unknown inputs fall back to a fixed default that differs by method: a real-looking
 * code, -1 or null.
 */
package com.elmeno.uhf.lib.adapters.newland;

import aidc.uhf.pda.args_comm.NLArgUrmDefines;
import aidc.uhf.pda.args_comm.NLInvTagT;

import android.util.Log;

import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.adapters.UHFBaseAdapter;
import com.elmeno.uhf.lib.adapters.newland.urf520.TagOperation;
import com.elmeno.uhf.lib.adapters.newland.urf520.URF520CMDs;
import com.elmeno.uhf.lib.adapters.newland.urm500.NLUrm500APIAdapter;
import com.elmeno.uhf.lib.adapters.silion.SilionUHFAdapter;
import com.elmeno.uhf.lib.serialport.bean.Tag;
import com.elmeno.uhf.lib.serialport.utils.HexUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Mapper {
	/**
	 * Swaps keys and values. If two keys share a value, whichever HashMap iterates last wins, so
	 * the tables passed in here all use distinct values.
	 */
	private static <K,V> Map<V,K> mapInvert(Map<K,V> in){
		Map<V,K> out  = new HashMap<V, K>();
		Set<K> keys = in.keySet();
		for(K key:keys){
			V value = in.get(key);
			out.put(value, key);
		}
		return out;
	}
	
	/**
	 * Falls back to defaultValue both when the key is absent and when it is mapped to null.
	 */
	private static <K,T> T getMapValue(Map<K,T> map,K key, T defaultValue){
		if(map.get(key) == null){
			return defaultValue;
		}else{
			return map.get(key);
		}
	}
	
	public static class SettingParamMapper{
		/**
		 * Integer division by 100 truncates, so 2750 becomes 27.
		 */
		public static int mapAntPowerSilion2St(int pow,boolean doGetter){
			if(doGetter)
				return pow/100;
			else
				return pow/100;
		}
		/**
		 * The reverse scaling, so a byte of 27 becomes 2700.
		 */
		public static int mapAntPowerSt2Silion(byte pow,boolean doSetter){
			return pow*100;
		}

		/**
		 * Holds four hex strings. It does not override equals or hashCode, so the map below can
		 * only be searched by scanning its keys.
		 */
		static class Encoding{
			public String tAri,bLf,coding,tRext;
			public Encoding(String tAri,String bLf,String coding,String tRext){
				this.tAri = tAri;this.bLf = bLf;this.coding  =coding; this.tRext = tRext;
			}
		}

		public static Map<Encoding, Integer> encodings = new HashMap<Encoding, Integer>();

		static{
			// Each row pairs four strings from HexUtil.int2ByteStr with the code they stand for.
			// All rows differ, so at most one row can match a lookup whatever the HashMap order.
			encodings.put(new Encoding(HexUtil.int2ByteStr(2), HexUtil.int2ByteStr(6), HexUtil.int2ByteStr(3),HexUtil.int2ByteStr(0)), 0);
			encodings.put(new Encoding(HexUtil.int2ByteStr(1), HexUtil.int2ByteStr(8), HexUtil.int2ByteStr(2),HexUtil.int2ByteStr(0)), 1);
			encodings.put(new Encoding(HexUtil.int2ByteStr(1), HexUtil.int2ByteStr(12), HexUtil.int2ByteStr(2),HexUtil.int2ByteStr(0)), 2);
			encodings.put(new Encoding(HexUtil.int2ByteStr(1), HexUtil.int2ByteStr(12), HexUtil.int2ByteStr(1),HexUtil.int2ByteStr(1)), 3);
			encodings.put(new Encoding(HexUtil.int2ByteStr(2), HexUtil.int2ByteStr(0), HexUtil.int2ByteStr(3),HexUtil.int2ByteStr(0)), 16);
		}

		/**
		 * Compares every field without regard to case and returns the code of the matching row.
		 * When no row matches it returns 0x0a (10), which is not among the stored codes 0-3 and
		 * 16.
		 */
		public static int mapStEncoding2Silion(String tAri,String bLf,String coding,String tRext){

			Set<Encoding> keys = encodings.keySet();
			for(Encoding key:keys){
				if(key.tAri.equalsIgnoreCase(tAri) && key.bLf.equalsIgnoreCase(bLf) &&
						key.coding.equalsIgnoreCase(coding) && key.tRext.equalsIgnoreCase(tRext)){
					return encodings.get(key);
				}
			}
			return 0x0a;
		}

		/**
		 * Mode 0 and every unlisted mode both give 13.
		 */
		public static int mapInvMode(int mode){
			switch(mode){
				case 0:
					return 13;
				case 1:
					return 12;
				case 2:
					return 1;
				default:
					return 13;
			}
		}
	}
	
	public static class TagMapper{
		public static class Lock{
			/**
			 * Inputs 4, 1 and 2 give 3, 0 and 2; any other input gives -1 as a byte.
			 */
			public static byte mapLockType2St(int type){
				switch(type){
				case 4:
					return 0x03;
				case 1:
					return 0x00;
				case 2:
					return 0x02;
				default:
					return -1;
				}
			}
			/**
			 * Single-bit flags 1, 2, 4, 8 and 16 give falling indexes 4 to 0. Combined flags and
			 * other values give -1.
			 */
			public static byte mapLockObj2St(int obj){
				switch(obj){
				case 1:
					return 0x04;
				case 2:
					return 0x03;
				case 4:
					return 0x02;
				case 8:
					return 0x01;
				case 16:
					return 0x00;
				default:
					return -1;
				}
			}

			// Packs the mask bits and lock-mode bits for one memory area into a 3-byte payload
			public static byte[] mapMemoryMode2StMask(byte obj,byte lockType){    
				byte dataMask[] =new byte[3];
				int maskAndAction = 0;	
				// Worked example with obj 2 and lockType 3: the mask is 0x3<<14 = 0xC000, the
				// action is 3<<4 = 0x30, and together they make 0xC030.
				int maskBits = 0x0003<<(obj *2+10);
				System.out.println(maskBits);
				maskAndAction = maskBits;

				// The lock bits sit ten bits below their mask pair, so a lockType wider than two
				// bits would run into the next area's slot.
				int actionBits = lockType<<(obj*2);
				System.out.println(maskAndAction);
				maskAndAction|=actionBits;
				System.out.println(actionBits);
				System.out.println(maskAndAction);

				// Splits the 20-bit value into bits 19-12, 11-4 and 3-0, with the last group in
				// the high nibble of byte2. For 0xC030 that gives 0x0C, 0x03 and 0x00. With obj
				// from 0 to 4 the mask stays within 20 bits.
				int byte0 = (maskAndAction>>12)&0xff;
				int byte1 = (maskAndAction>>4)&0xff;
				int byte2 = (maskAndAction<<4)&0xf0;

				System.out.println("--");
				System.out.println(byte0);
				System.out.println(byte1);
				System.out.println(byte2);
	

				dataMask[0] = (byte)byte0;
				dataMask[1] = (byte)byte1;
				dataMask[2] = (byte)byte2;	
        			return dataMask;  

			}
		}
		
		public static class Bank{
			/**
			 * Returns banks 0 to 3 unchanged and -1 for anything else.
			 */
			public static int mapSilion2Serial(int bT){
				switch(bT){
				case 0:
					return 0;	
				case 1:
					return 1;
				case 2:
					return 2;
				case 3:
					return 3;
				default:
					return -1;
				}
			}
		}
	}
	
	public static class URF520{

		/**
		 * Unknown codes give NorthAmerica, the same as code 1. The overload below reverses this
		 * for the five listed regions.
		 */
		public static URF520CMDs.FreqRegion mapFreqRegion(int code){
			switch(code){
			case 8:	
				return URF520CMDs.FreqRegion.Europe;
			case 6:
				return URF520CMDs.FreqRegion.China_H;
			case 1:
				return URF520CMDs.FreqRegion.NorthAmerica;
			case 10:
				return URF520CMDs.FreqRegion.China_L;
			case 255:
				return URF520CMDs.FreqRegion.ALL;
			default:
				return URF520CMDs.FreqRegion.NorthAmerica;
			}
		}
		/**
		 * Any region constant not listed returns 1.
		 */
		public static int mapFreqRegion(URF520CMDs.FreqRegion region){
			switch(region){
			case Europe:
				return 8;
			case China_H:
				return 6;
			case NorthAmerica:
				return 1;
			case China_L:
				return 10;
			case ALL:
				return 255;
			default:
				return 1;
			}
		}

		public static URF520CMDs.Session mapSession(int code){
			switch(code){
			case 0:
				return URF520CMDs.Session.S0;
			case 1:
				return URF520CMDs.Session.S1;
			case 2:
				return URF520CMDs.Session.S2;
			case 3:
				return URF520CMDs.Session.S3;
			default:
				return URF520CMDs.Session.S0;
			}
		}

		/**
		 * Matches by declaration order of QValue, so reordering that enum changes the result.
		 * Codes with no matching position give _4.
		 */
		public static URF520CMDs.QValue mapQValue(int code){
			URF520CMDs.QValue[]  array  = URF520CMDs.QValue.values();
			for(URF520CMDs.QValue v:array){
				if(v.ordinal() == code){
					return v;
				}
			}
			return URF520CMDs.QValue._4;
		}

		/**
		 * Also matches by enum position, falling back to A.
		 */
		public static URF520CMDs.Target mapTarget(int code){
			URF520CMDs.Target[] array  = URF520CMDs.Target.values();
			for(URF520CMDs.Target v:array){
				if(v.ordinal() == code){
					return v;
				}
			}
			return URF520CMDs.Target.A;
		}

	}
	
	public static class Silion2URF520{
		/**
		 * Returns null, not a default, when mode matches no InvMode position.
		 */
		public static URF520CMDs.InvMode mapInvMode(int mode){
			URF520CMDs.InvMode[] array  = URF520CMDs.InvMode.values();
			for(URF520CMDs.InvMode v:array){
				if(mode == v.ordinal()){
					return v;
				}
			}
			return null;
		}
		
		/**
		 * Area 8 returns null, and every unlisted area, 4 included, falls through to EPC.
		 */
		public static TagOperation.MemoryAreaLock mapLockArea(int area){
			switch(area){
			case 2:
				return TagOperation.MemoryAreaLock.ACCESS_PWD;
			case 8:
				return null;
			case 1:
				return TagOperation.MemoryAreaLock.KILL_PWD;
			case 16:
				return TagOperation.MemoryAreaLock.USER;
			default:
				return TagOperation.MemoryAreaLock.EPC;
			}
		}
		
		/**
		 * Only 4 and 1 are mapped on their own; 2 and every other value give LOCK.
		 */
		public static TagOperation.LockOperator mapLockType(int lockType){
			switch(lockType){
			case 4:
				return TagOperation.LockOperator.LOCK_PEM;
			case 1:
				return TagOperation.LockOperator.UNLOCK;
			default:
				return TagOperation.LockOperator.LOCK;
			}
		}
		
		/**
		 * Bank numbers follow the declaration order of MemoryArea, and banks with no match give
		 * EPC.
		 */
		public static URF520CMDs.MemoryArea mapMemDetail(int bank){
			URF520CMDs.MemoryArea[] lmaArray = URF520CMDs.MemoryArea.values();	
			for(URF520CMDs.MemoryArea lma:lmaArray){
				if(bank == lma.ordinal()){
					return lma;
				}
			}
			return URF520CMDs.MemoryArea.EPC;
		}
		
		/**
		 * Library banks 1 (EPC), 2 (TID) and 3 (USER) to the filter areas, whose ordinals start at
		 * EPC 0. Returns null for any other bank.
		 */
		public static URF520CMDs.MemoryAreaFilter mapAreaFilter(int i){
			URF520CMDs.MemoryAreaFilter[] areas =  URF520CMDs.MemoryAreaFilter.values();
			for(URF520CMDs.MemoryAreaFilter maf:areas){
				if(i == maf.ordinal() + 1){
					return maf;
				}
			}
			return null;
		}
		
	}
	
	public static class TagInfos{

		private static final String TAG = TagInfos.class.getSimpleName();
		/**
		 * Builds a TagInfo only when the record carries an EPC. The embedded-data slot takes the
		 * first reply payload when there is one, and the TID otherwise.
		 */
		public static TagInfo map(NLInvTagT tFrom){
			if(tFrom != null && tFrom.mEpcInfo != null && tFrom.mTidInfo != null){
				Log.d(TAG, "tFrom.mEpcInfo.len:="+ tFrom.mEpcInfo.epcLength+", tFrom.mTidInfo.len:=" + tFrom.mTidInfo.tidLength);
			}
			if(tFrom != null && tFrom.mEpcInfo != null && tFrom.mEpcInfo.epcLength>=0){
				int embedDataLen = 0;
				byte[] embedData = null;
				int replycnt = tFrom.mCntReply;
				if(replycnt > 0){
					// Only mTransReply[0] is read, even when mCntReply is greater than one.
					embedDataLen = tFrom.mTransReply[0].len;
					if(embedDataLen > 0){
						embedData = subArray(tFrom.mTransReply[0].data, embedDataLen);
					}
				}
				if(embedDataLen == 0 && (tFrom == null || tFrom.mTidInfo == null || tFrom.mTidInfo.tidLength<0)){
					// 不带内嵌数据的条码， 必带TID
					return null;
				}
				// subArray copies the first len bytes, and System.arraycopy throws if len is
				// larger than the source array.
				byte[] epcB = subArray(tFrom.mEpcInfo.epc,tFrom.mEpcInfo.epcLength);
				byte[] tidB = (tFrom.mTidInfo == null || tFrom.mTidInfo.tidLength<0) ? null : subArray(tFrom.mTidInfo.tid,tFrom.mTidInfo.tidLength);
				if(embedDataLen == 0){
					// The earlier return ensures a TID length of 0 or more here, so embedData
					// becomes the TID copy.
					embedDataLen = tFrom.mTidInfo.tidLength;
					embedData = tidB;
				}
				// & 0xff keeps only the low eight bits of the read count, so 300 becomes 44.
				return new TagInfo((byte)0, tFrom.mEpcInfo.freq, 0,
						(short)embedDataLen, embedData, null,
						(short)tFrom.mEpcInfo.epcLength, null, null, epcB, 0, null,
						tFrom.mReadCnt & 0xff, tFrom.mEpcInfo.rssi);
			}else{
				return null;
			}
		}
		
		private static byte[] subArray(byte[] origin, int len){
			byte[] bytes = new byte[len];
			System.arraycopy(origin, 0, bytes, 0, len);
			return bytes;
		}
	}
	
	public static class Region{
		/**
		 * map and mapInvert undo each other only for 6/10, 8/7 and 255/-1. Other codes map to 0,
		 * while 0 maps back to 10.
		 */
		public static int map(int code){
			switch(code){
			case 6:
				return 10;
			case 8:
				return 7;
			case 255:
				return -1;
			default:
				return 0;
			}
		}
		
		public static int mapInvert(byte code){
			switch(code){
			case 10:
				return 6;
			case 7:
				return 8;
			case -1:
				return 255;
			default:
				return 10;
			}
		}
	}
	
	public static class RegionHopTable{
		/**
		 * Uses the same region codes as Region.map: 6, 8 and 255 pick their own tables and every
		 * other code gets DEF_FREQS_FCC.
		 */
		public static int[] map(int code){
			switch(code){
			case 6:
				return NLArgUrmDefines.DEF_FREQS_CHINA;	
			case 8:
				return NLArgUrmDefines.DEF_FREQS_ETSI_LOWER;
			case 255:
				return NLArgUrmDefines.DEF_FREQS_ALL;
			default:
				return NLArgUrmDefines.DEF_FREQS_FCC;
			}
		}
	}
	
	public static class ResultCode{
		private static final String TAG = ResultCode.class.getSimpleName();
		/**
		 * Only 0 counts as success. Every non-zero code becomes IO_ERR, and the raw value is kept
		 * only in the debug log.
		 */
		public static UHFReader.READER_STATE map(int code){
			Log.d(TAG, "map: " + String.format("yjyAPI return:%s", code));
			switch(code){
			case 0:
				return UHFReader.READER_STATE.OK_ERR;
			default:
				return UHFReader.READER_STATE.IO_ERR;
			}
		}
	}
	
	public static class Bean{
		static String TAG = Bean.class.getSimpleName();
	
		/**
		 * Wraps the tag in a one-element array and returns the first entry of the converted array.
		 */
		public static TagInfo mapSerial2NlsTags(Tag tagSerial){
			Tag[] tagsSerial = new Tag[1];
			tagsSerial[0] = tagSerial;
			return mapSerial2NlsTags(tagsSerial)[0];
		}
		
		/**
		 * Returns null, not an empty array, for null or empty input. The TID fills the
		 * embedded-data slot, and if hex2byte returns null the recorded length is 0.
		 */
		public static TagInfo[] mapSerial2NlsTags(Tag[] tagsSerial){
			if(tagsSerial == null || tagsSerial.length <= 0){
				return null;
			}
			TagInfo[] tagsNls = new TagInfo[tagsSerial.length];
			for(int i=0;i<tagsSerial.length;i++){
				byte[] epcB = com.elmeno.uhf.lib.HexUtil.hex2byte(tagsSerial[i].getEPC());
				byte[] tidB = com.elmeno.uhf.lib.HexUtil.hex2byte(tagsSerial[i].getTID());
				int invTimes = tagsSerial[i].getInvTimes();
				Log.i(TAG, "mapSerial2NlsTags: " + String.format("epc:%s,invTime:%s", tagsSerial[i].getEPC(),invTimes));
				int epcLen = epcB==null?0:epcB.length;
				int tidLen = tidB==null?0:tidB.length;
				TagInfo tagInfo = new TagInfo((byte)0, 
						0, 
						 0, 
						(short)tidLen, 
						tidB, 
						null, 
						(short)epcLen, 
						null, 
						null,
						epcB, 
						0, 
						null, 
						invTimes, 
						0);
				
				tagsNls[i] = tagInfo;
			}
			return tagsNls;
		
		}
	}

	public static class BankFilter {
		/**
		 * Enum constants other than the four banks give -1, and a null argument throws
		 * NullPointerException in the switch.
		 */
		public static int map(UHFReader.BANK_TYPE aIDCBankType) {
			switch (aIDCBankType) {
				case RESERVED:
					return 0;
				case EPC:
					return 1;
				case TID:
					return 2;
				case USER:
					return 3;
			}
			return -1;
		}

		public static int map(int aIDCBankType) {
			switch (aIDCBankType) {
				case 0:
					return 0;
				case 1:
					return 1;
				case 2:
					return 2;
				case 3:
					return 3;
			}
			return -1;
		}
	}

	public static class BankOperationRead {
		/**
		 * Uses the same numbering as BankFilter. BankOperationWrite inherits these static methods
		 * unchanged.
		 */
		public static int map(UHFReader.BANK_TYPE aIDCBankType) {
			switch (aIDCBankType) {
				case RESERVED:
					return 0;
				case EPC:
					return 1;
				case TID:
					return 2;
				case USER:
					return 3;
			}
			return -1;
		}

		public static int map(int aIDCBankType) {
			switch (aIDCBankType) {
				case 0:
					return 0;
				case 1:
					return 1;
				case 2:
					return 2;
				case 3:
					return 3;
			}
			return -1;
		}
	}

	public static class BankOperationWrite extends BankOperationRead {
	}

	public static class BankOperationLockMemory {
		/**
		 * Holds the same pairs as TagMapper.Lock.mapLockObj2St. Unknown keys give 0 going forward,
		 * the same as key 16, and 16 in reverse, so it2Yjy(3) and it2Yjy(16) both return 0.
		 */
		static Map<Integer, Integer> map = new HashMap<>();
		static Map<Integer, Integer> mapInverted;

		static {
			map.put(1, 4);
			map.put(2, 3);
			map.put(4, 2);
			map.put(8, 1);
			map.put(16, 0);

			mapInverted = mapInvert(map);
		}

		public static int it2Yjy(int key) {
			return Mapper.<Integer, Integer>getMapValue(map, key, 0);
		}

		public static int yJy2It(int key) {
			return Mapper.<Integer, Integer>getMapValue(mapInverted, key, 16);
		}
	}

	public static class BankOperationLockMode {
		/**
		 * Both defaults are 1, which is also what key 1 maps to in either direction, so an unknown
		 * value cannot be told apart from 1.
		 */
		static Map<Integer, Integer> map = new HashMap<>();
		static Map<Integer, Integer> mapInverted;

		static {
			map.put(1, 1);
			map.put(2, 0);
			map.put(4, 2);

			mapInverted = mapInvert(map);
		}

		public static int it2Yjy(int key) {
			return Mapper.<Integer, Integer>getMapValue(map, key, 1);
		}

		public static int yJy2It(int key) {
			return Mapper.<Integer, Integer>getMapValue(mapInverted, key, 1);
		}
	}

	public static class Mode {
		/**
		 * Key 4 has no entry, so it2Yjy(4) returns -1 like any unknown key. yJy2It turns any
		 * unmatched code into 0, the same result as 103.
		 */
		static Map<Integer, Integer> map = new HashMap<>();
		static Map<Integer, Integer> mapInverted;

		static {
			map.put(0, 103);
			map.put(1, 302);
			map.put(2, 120);
			map.put(3, 323);
			map.put(5, 345);
			map.put(6, 344);
			map.put(7, 223);
			map.put(8, 222);
			map.put(9, 241);
			map.put(10, 244);
			map.put(11, 285);

			mapInverted = mapInvert(map);
		}

		public static int it2Yjy(int key) {
			return Mapper.<Integer, Integer>getMapValue(map, key, -1);
		}

		public static int yJy2It(int key) {
			return Mapper.<Integer, Integer>getMapValue(mapInverted, key, 0);
		}
	}

	public static class ClassName2DeviceModel{
		/**
		 * Keys are exact classes, so a subclass of a listed adapter is not found and c2m returns
		 * null.
		 */
		static Map<Class<? extends UHFBaseAdapter>, String> map = new HashMap<>();
		static{
			map.put(NLUrm500APIAdapter.class, "NLS-URM500");
			map.put(SilionUHFAdapter.class, "UR90_V2.0");
		}
		
		public static String c2m(Class<? extends UHFBaseAdapter> clazz){
			return getMapValue(map, clazz, null);
		}

	}
}
