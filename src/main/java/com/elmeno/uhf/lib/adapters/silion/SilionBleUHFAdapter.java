package com.elmeno.uhf.lib.adapters.silion;

import android.content.Context;

import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFReader.READER_STATE;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.services.UHFSettingService;

/**
 * A reader with a Silion module reached over Bluetooth by its MAC address. Once connected it
 * offers the same jobs as the serial SilionUHFAdapter.
 */
public class SilionBleUHFAdapter extends SilionUHFAdapter {

	public SilionBleUHFAdapter(Context context, UHFSettingService settingsService, ResultSender resultSender) {
		super(context, settingsService, resultSender);
	}

	/**
	 * Only a Bluetooth MAC address is taken; the module is opened by its address.
	 */
	@Override
	public READER_STATE connect(String btMac) {
		if (!UHFConstants.strIsMac(btMac)) {
			return READER_STATE.UNKNOWN_READER_TYPE;
		}
		return super.connect(btMac);
	}
}
