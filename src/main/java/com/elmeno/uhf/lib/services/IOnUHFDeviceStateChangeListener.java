package com.elmeno.uhf.lib.services;

import com.elmeno.uhf.lib.adapters.UHFBaseAdapter;

/**
 * Told by an adapter when its reader's state changes (the UHFManager.UHF_STATE_* values).
 */
public interface IOnUHFDeviceStateChangeListener {
    void onUHFStateChanged(UHFBaseAdapter adapter, int state);
}
