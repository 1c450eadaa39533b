/*
 * Reads the fields of a received frame from its raw bytes: head at 0 to 1, flow id at 2 to 3,
 * status at 4 to 5, payload length at 8 to 9 and payload from 10. Each getter first checks the
 * array is long enough, returning null, or -1 for the length, when it is not.
 */
package com.elmeno.uhf.lib.serialport.bean.message;

import android.util.Log;

import com.elmeno.uhf.lib.serialport.utils.HexUtil;

public class Message  extends BaseMessage{

	private static final String TAG = Message.class.getSimpleName();

	public Message() {
	}

	public byte[] getPayLoadFromOriginByte() {

		Log.i(TAG, String.format("getPayload originByte:%s", getOriginByte() == null ?  "null": HexUtil.bytes2HexString(getOriginByte())));

		if (getOriginByte() != null && getOriginByte().length > 9) {
			byte[] payLoadLenB = subOfOriginByte(8, 2);
			int payLoadL = HexUtil.bytes2int(payLoadLenB);

			System.out.println(String.format("payLoadLen:%d", payLoadL));

			// A length of 3 needs at least 13 bytes and returns bytes 10 to 12; extra trailing
			// bytes are ignored.
			if (getOriginByte().length >= (payLoadL + 10)) {
				return subOfOriginByte(10, payLoadL);
			}

		}
		return null;
	}

	public byte[] getStatusCode() {
		if (getOriginByte() != null && getOriginByte().length > 5) {
			return subOfOriginByte(4, 2);
		}
		return null;
	}

	public byte[] getHead() {
		if (getOriginByte() != null && getOriginByte().length > 1) {
			return subOfOriginByte(0, 2);
		}
		return null;
	}

	public byte[] getIDFlow() {
		if (getOriginByte() != null && getOriginByte().length > 3) {
			return subOfOriginByte(2, 2);
		}
		return null;
	}

	public int getContentLen() {
		if (getOriginByte() != null && getOriginByte().length > 9) {
			byte[] bytes = subOfOriginByte(8, 2);
			return HexUtil.bytes2int(bytes);
		}
		return -1;
	}
}
