/*
 * Declares the callback that receives one batch of inventoried tags per onReadingResult call. Its
 * Stub attaches the callback to a Binder under its own descriptor string, so that the callback can
 * be passed to the service's register call.
 */
package com.elmeno.uhf.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback that receives the tags of an inventory.
 */
public interface IUHFTagInventoryListener extends IInterface {

    void onReadingResult(TagInfo[] tags) throws RemoteException;

    abstract class Stub extends Binder implements IUHFTagInventoryListener {
        private static final String DESCRIPTOR = "com.elmeno.uhf.lib.IUHFTagInventoryListener";

        public Stub() {
            // This records the callback under DESCRIPTOR, so a same-process lookup by that string
            // finds it.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
