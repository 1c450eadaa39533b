package com.elmeno.uhf.lib.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.elmeno.uhf.lib.HexUtil;
import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFConstants;
import com.elmeno.uhf.lib.UHFManager;
import com.elmeno.uhf.lib.UHFReader;
import com.elmeno.uhf.lib.services.UHFService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's part, with Robolectric as the Android host: start the service, connect the reader
 * named by -Dexample.target (and -Dexample.model), run an inventory, read the first tag's EPC
 * bank and disconnect, printing each result. -Dexample.package gives the app's package (the
 * Silion readers are served inside com.elmeno.uhf.silion). Run it as the README says; it is not
 * part of the test command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UHFExample.HostApp.class)
public class UHFExample {

    /** The app, under the package that -Dexample.package names. */
    public static class HostApp extends Application {
        @Override
        public String getPackageName() {
            return System.getProperty("example.package", super.getPackageName());
        }
    }

    @Test
    public void run() throws Exception {
        String target = System.getProperty("example.target", "");
        String model = System.getProperty("example.model");
        long seconds = Long.getLong("example.seconds", 3);
        Application app = RuntimeEnvironment.getApplication();

        // The host's part: Android creates the service and hands its binder to bindService.
        UHFService service = Robolectric.setupService(UHFService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UHFService.class), service.onBind(null));

        UHFManager manager = UHFManager.getInstance(app);
        CountDownLatch bound = new CountDownLatch(1);
        manager.registerServiceStateListener(state -> bound.countDown());
        manager.startService();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("startService: bound=" + bound.await(5, TimeUnit.SECONDS));

        int pluginType = UHFConstants.strIsMac(target) ? UHFManager.PLUGIN_TYPE_BLE
                : target.startsWith("127.0.0.1:") ? UHFManager.PLUGIN_TYPE_NETWORK
                : UHFManager.PLUGIN_TYPE_SERIEL;
        CountDownLatch connected = new CountDownLatch(1);
        manager.asyncConnect(target, pluginType, model, state -> {
            System.out.println("connect state: " + UHFConstants.getUHFStateNameById(state));
            if (state != UHFManager.UHF_STATE_CONNECTING) {
                connected.countDown();
            }
        });
        connected.await(15, TimeUnit.SECONDS);
        System.out.println("isConnected: " + manager.isConnected() + ", model: " + manager.getUHFDeviceModel());

        Map<String, Integer> rssiByEpc = new ConcurrentHashMap<>();
        manager.registerTagInventoryListener(new UHFManager.UHFTagInventoryListener() {
            @Override
            public void onReadingResult(TagInfo[] tags) {
                for (TagInfo tag : tags) {
                    String epc = HexUtil.bytesToHexString(tag.EpcId);
                    if (rssiByEpc.put(epc, tag.RSSI) == null) {
                        System.out.println("tag: EPC " + epc + ", RSSI " + tag.RSSI);
                    }
                }
            }
        });
        System.out.println("startTagInventory: " + manager.startTagInventory());
        Thread.sleep(seconds * 1000);
        System.out.println("stopTagInventory: " + manager.stopTagInventory());

        if (!rssiByEpc.isEmpty()) {
            byte[] epcBank = manager.GetTagData(UHFReader.BANK_TYPE.EPC.value(), 0, 8, "");
            System.out.println("EPC bank of the first tag: " + HexUtil.bytesToHexString(epcBank));
        }
        System.out.println("disconnect: " + manager.disconnect());
        manager.stopService();
    }
}
