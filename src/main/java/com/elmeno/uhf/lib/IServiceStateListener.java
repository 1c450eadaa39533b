package com.elmeno.uhf.lib;

/**
 * Told when UHFManager's binding to UHFService changes (STATE_UHF_SERVICE_CONNECTED,
 * STATE_UHF_SERVICE_DISCONNECT).
 */
public interface IServiceStateListener {
    void onServiceStateChange(int state);
}
