/*
 * Exposes the SDK build's version code and a fixed version name.
 */
package com.elmeno.uhf.lib;

/**
 * 定义UHF SDK库的版本号。
 *
 */
public class UHFSDK {
	public static class VERSION{
		public static final int VERSION_CODE = BuildConfig.VERSION_CODE;
		public static final String VERSION_NAME = "v7.0";
	}
}
