package com.elmeno.uhf.lib.adapters;

/**
 * base class of the adapters that reach their reader over Bluetooth LE
 */
public abstract class UHFBLEBaseAdapter extends UHFBaseAdapter {
}
