/*
 * Exposes serial-port open and close from the native library zw_serial_native, which is loaded
 * when the class initialises, through one lazily created instance. openSerial passes path, baud
 * rate and flags to native open and returns its descriptor. closeSerial hands an int descriptor to
 * native close.
 */
package com.elmeno.uhf.lib;

import android.util.Log;

import java.io.FileDescriptor;

public class SerialNative {
	private static final String TAG = "SerialNative";
	
	private static SerialNative mInstance = null;
	
	static {
		System.loadLibrary("zw_serial_native");
	}
	
	public static SerialNative getInstance() {
		if(mInstance == null) {
			mInstance = new SerialNative();
		}
		return mInstance;
	}
	
	private SerialNative() {
		
	}
	
	public FileDescriptor openSerial(String devPath, int baudrate, int flags) {
		FileDescriptor fd = open(devPath, baudrate, flags);
		if(fd == null) {
			Log.e(TAG, "native open returns null");
		}
		
		return fd;
	}
	
	public boolean closeSerial(int fd) {
		// A descriptor of -1 is skipped, and true is returned either way.
		if(fd != -1) {
			close(fd);
		}
		
		return true;		
	}
	
	private native FileDescriptor open(String devPath, int baudrate, int flags);
	private native void close(int fd);
	private native int upgrade(int fd, int command);
}
