/*
 * Exercises the BLE adapter directly, without the service, against readers and tags configured
 * through the uhf.sim properties. A connect to an unconfigured MAC must fail, and only after its
 * teardown has finished does the test connect to the configured MAC. It then inventories two tags
 * and round-trips two settings. tearDown disconnects, clears both properties and calls the module
 * ID and tag field hooks.
 */
package com.elmeno.uhf.lib.adapters.newland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elmeno.uhf.lib.HexUtil;
import com.elmeno.uhf.lib.IUHFTagInventoryListener;
import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFReader.READER_STATE;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.newland.urm300.v2.NLUrm300V2BleAdapter;
import com.elmeno.uhf.lib.services.UHFSettingService;

import aidc.uhf.pda.args_comm.NLApisModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import uhf.sim.TagField;

/** The BLE reader through its adapter (the service builds BLE adapters only in the host app). */
@RunWith(RobolectricTestRunner.class)
public class NewlandBleReaderTest {
    private static final String EPC1 = "E20000000000000000000001";
    private static final String EPC2 = "300000000000000000000002";

    private NLUrm300V2BleAdapter adapter;

    @After
    public void tearDown() {
        adapter.disconnect();
        // The properties are cleared before the two calls below run, so those calls see no
        // configuration.
        System.clearProperty("uhf.sim.newland");
        System.clearProperty("uhf.sim.tags");
        NLApisModule.nlUrmFetchUartModuleID("");
        TagField.get();
    }

    @Test
    public void connectsByMacInventoriesAndKeepsSettings() throws Exception {
        // Only the :01 address is configured as a reader; the :02 connect below has nothing to
        // answer it.
        System.setProperty("uhf.sim.newland", "AA:BB:CC:DD:EE:01=URM300");
        System.setProperty("uhf.sim.tags", EPC1 + ";" + EPC2);
        Context ctx = RuntimeEnvironment.getApplication();
        UHFSettingService settings = new UHFSettingService(ctx, null);
        adapter = new NLUrm300V2BleAdapter(ctx, settings, new ResultSender(ctx, settings));
        CountDownLatch tornDown = new CountDownLatch(1);
        // The listener ignores the adapter argument and only counts down on state 17, once.
        adapter.setOnUHFDeviceStateChangeListener((a, state) -> {
            if (state == 17) {
                tornDown.countDown();
            }
        });
        assertEquals(READER_STATE.IO_ERR, adapter.connect("AA:BB:CC:DD:EE:02"));
        // The failed open's disconnected event tears the link down on the handler thread, and that
        // close could end the next connect's link; 17 tells that the teardown is done.
        assertTrue(tornDown.await(10, TimeUnit.SECONDS));
        // Only after the teardown event can this connect run without its link being closed by the
        // earlier failure.
        assertEquals(READER_STATE.OK_ERR, adapter.connect("AA:BB:CC:DD:EE:01"));
        assertEquals("URM300", adapter.getUHFDeviceModel());

        Set<String> seen = new CopyOnWriteArraySet<>();
        adapter.registerTagInventoryListener(new IUHFTagInventoryListener.Stub() {
            @Override
            public void onReadingResult(TagInfo[] tags) {
                for (TagInfo t : tags) {
                    seen.add(HexUtil.bytesToHexString(t.EpcId));
                }
            }
        });
        assertEquals(READER_STATE.OK_ERR, adapter.startTagInventory());
        // Polls every 20 ms for up to 3 s, and stops once both EPCs have been seen.
        long end = System.currentTimeMillis() + 3000;
        while (seen.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(READER_STATE.OK_ERR, adapter.stopTagInventory());
        assertEquals(Set.of(EPC1, EPC2), seen);

        // These settings are set with an empty second argument, then read back and compared as
        // strings.
        assertEquals(READER_STATE.OK_ERR, adapter.setParam("POTL_GEN2_SESSION", "", "3"));
        assertEquals(READER_STATE.OK_ERR, adapter.setParam("FREQUENCY_REGION", "", "6"));
        assertEquals("3", adapter.getParam("POTL_GEN2_SESSION", "", ""));
        assertEquals("6", adapter.getParam("FREQUENCY_REGION", "", ""));
    }
}
