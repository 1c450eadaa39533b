/*
 * Checks that NewlandBLEOperator closes the BluetoothGatt it opened once a connection attempt
 * fails. The test uses Robolectric's shadow device to find the client that asynConnectBLE
 * registered and to inject a disconnect with GATT status 133.
 */
package com.elmeno.uhf.lib.ble;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class NewlandBLEOperatorTest {

    @Test
    public void aFailedConnectClosesTheGattClient() {
        String mac = "AA:BB:CC:DD:EE:03";
        NewlandBLEOperator operator = NewlandBLEOperator.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(operator.asynConnectBLE(mac));
        ShadowBluetoothDevice device = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
        // The first GATT client recorded on the shadow device for this MAC is the one the operator
        // opened.
        BluetoothGatt gatt = device.getBluetoothGatts().get(0);
        // The client is still open before the failure, so the later isClosed result can only come
        // from handling the state change.
        assertFalse(shadowOf(gatt).isClosed());
        // Status 133: the attempt failed, and the autoConnect client must not stay registered.
        device.simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(shadowOf(gatt).isClosed());
    }
}
