/*
 * Drives Silion reader jobs through UHFManager against the tags and modules named in the uhf.sim
 * system properties. setUp rebuilds the tag field, resets three static singletons by reflection,
 * and creates the manager on a context reporting the package com.elmeno.uhf.silion. Each test
 * first calls connect(), which blocks until the connect callback reports state 1, and then runs
 * one job: inventory, memory access, lock, kill, a parameter, a firmware update or a disconnect.
 * tearDown disconnects and clears both properties, so no test depends on another's tags or
 * connection.
 */
package com.elmeno.uhf.lib.adapters.silion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.elmeno.uhf.lib.HexUtil;
import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFManager;
import com.elmeno.uhf.lib.UHFReader.READER_STATE;
import com.elmeno.uhf.lib.services.UHFService;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uhf.sim.TagField;

import static org.robolectric.Shadows.shadowOf;

/** The Silion readers' jobs through UHFManager, inside the host app of the inner UHF service. */
@RunWith(RobolectricTestRunner.class)
public class SilionJobsTest {
    /**
     * EPC1 and EPC2 are the two tags in the field. Only EPC1 carries passwords.
     */
    private static final String EPC1 = "E20000000000000000000001";
    private static final String EPC2 = "E20000000000000000000002";
    private static final String KILL_PWD = "11223344";
    private static final String ACCESS_PWD = "55667788";
    /**
     * Mapped to MODOULE_SLR1200 and reached with plugin type 1.
     */
    private static final String SERIAL = "/dev/ttyS4";
    /**
     * Mapped to MODOULE_SIM7100 and reached with plugin type 2.
     */
    private static final String MAC = "00:11:22:33:44:55";
    /**
     * Bank numbers go straight to GetTagData and writeTagData. OBJ_USER and LOCK are the object
     * and type arguments of LockTag.
     */
    private static final int BANK_EPC = 1, BANK_USER = 3, OBJ_USER = 16, LOCK = 2;

    private Application app;
    private UHFManager manager;

    @Before
    public void setUp() throws Exception {
        // A fresh tag field for every test: the field is rebuilt when the property changes.
        System.clearProperty("uhf.sim.tags");
        // Reads the field once with the property cleared, so setting the property next always
        // counts as a change, even when the previous test used the same tag string.
        TagField.get();
        // Tags are separated by ';' and fields by ','. EPC1 has two empty fields before its two
        // passwords, and EPC2 has only its EPC.
        System.setProperty("uhf.sim.tags", EPC1 + ",,," + KILL_PWD + "," + ACCESS_PWD + ";" + EPC2);
        System.setProperty("uhf.sim.silion.modules", SERIAL + "=MODOULE_SLR1200," + MAC + "=MODOULE_SIM7100");
        // Nulling these statics makes getInstance build a new manager, and the next connect a new
        // service and binder, so nothing carries over from the previous test.
        resetStatic(UHFManager.class, "mInstance");
        resetStatic(UHFService.class, "mUHFService");
        resetStatic(UHFService.MyBinder.class, "mInstance");
        app = RuntimeEnvironment.getApplication();
        // Only getPackageName is overridden, so the manager sees the Silion host package while
        // every other call goes to the Robolectric application.
        Context host = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.elmeno.uhf.silion";
            }
        };
        manager = UHFManager.getInstance(host);
    }

    @After
    public void tearDown() {
        manager.disconnect();
        System.clearProperty("uhf.sim.tags");
        System.clearProperty("uhf.sim.silion.modules");
    }

    /**
     * Static fields ignore the owner argument, so null works for both get and set.
     */
    private static void resetStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * The latch counts down only on state 1. Any other reported state is ignored, so a failed
     * connect shows up as the 5 s await returning false.
     */
    private void connect(String target, int pluginType, String model) throws Exception {
        CountDownLatch connected = new CountDownLatch(1);
        manager.asyncConnect(target, pluginType, model, state -> {
            if (state == 1) {
                connected.countDown();
            }
        });
        assertTrue(connected.await(5, TimeUnit.SECONDS));
    }

    /**
     * Address 2 and count 6 return the 12 bytes that are compared against the 24-hex-digit EPCs.
     * The tag read is whichever one the reader picks: EPC1 by default, or EPC2 once EPC1 is killed
     * or filtered out.
     */
    private String readEpc() {
        return HexUtil.bytesToHexString(manager.GetTagData(BANK_EPC, 2, 6, null));
    }

    @Test
    public void connectsUr90() throws Exception {
        connect(SERIAL, 1, "UR90");
        assertTrue(manager.isConnected());
        assertEquals("UR90", manager.getUHFDeviceModel());
    }

    @Test
    public void connectsBleReaderByMac() throws Exception {
        // A null model still yields UR90_V2.0, which the manager reports for the module behind the
        // MAC.
        connect(MAC, 2, null);
        assertEquals("UR90_V2.0", manager.getUHFDeviceModel());
        assertEquals(Set.of(EPC1, EPC2), inventory());
    }

    /** The EPCs the listener gets in one inventory (the module's default mode). */
    private Set<String> inventory() throws Exception {
        // Concurrent because onReadingResult runs on the result thread while the poll below reads
        // the set's size.
        Set<String> seen = ConcurrentHashMap.newKeySet();
        manager.registerTagInventoryListener(new UHFManager.UHFTagInventoryListener() {
            @Override
            public void onReadingResult(TagInfo[] tags) {
                for (TagInfo t : tags) {
                    seen.add(HexUtil.bytesToHexString(t.EpcId));
                }
            }
        });
        assertEquals(READER_STATE.OK_ERR, manager.startTagInventory());
        // Polls up to 250 × 20 ms, about 5 s, and returns as soon as both EPCs are seen.
        for (int i = 0; i < 250 && seen.size() < 2; i++) {
            Thread.sleep(20);
        }
        manager.stopTagInventory();
        return seen;
    }

    @Test
    public void inventoryReportsTagsToListenerAndBroadcast() throws Exception {
        connect(SERIAL, 1, "UR90");
        assertEquals(Set.of(EPC1, EPC2), inventory());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The broadcast follows the listener on the result thread; wait for it, reading a copy of the live list.
        Predicate<Intent> result = i -> "elmeno.intent.action.uhf.ACTION_RESULT_EX".equals(i.getAction());
        // Allows up to 500 × 20 ms, about 10 s, for the broadcast.
        for (int i = 0; i < 500 && List.copyOf(sent).stream().noneMatch(result); i++) {
            Thread.sleep(20);
        }
        assertTrue(List.copyOf(sent).stream().anyMatch(result));
    }

    @Test
    public void writesAndReadsTagMemory() throws Exception {
        connect(SERIAL, 1, "UR90");
        // Six bytes fill three words, so reading 3 from address 1 returns exactly what was written
        // there.
        byte[] data = HexUtil.hex2byte("0123456789AB");
        assertEquals(READER_STATE.OK_ERR, manager.writeTagData(BANK_USER, 1, data, null));
        assertArrayEquals(data, manager.GetTagData(BANK_USER, 1, 3, null));
    }

    @Test
    public void writesEpc() throws Exception {
        connect(SERIAL, 1, "UR90");
        String epc = "300833B2DDD9014000000001";
        assertEquals(READER_STATE.OK_ERR, manager.writeTagEpcEx(HexUtil.hex2byte(epc), ACCESS_PWD));
        assertEquals(epc, readEpc());
    }

    @Test
    public void lockTakesTheAccessPassword() throws Exception {
        connect(SERIAL, 1, "UR90");
        byte[] data = HexUtil.hex2byte("CAFE");
        assertNotEquals(READER_STATE.OK_ERR, manager.LockTag(OBJ_USER, LOCK, null));
        assertEquals(READER_STATE.OK_ERR, manager.writeTagData(BANK_USER, 0, data, null));

        assertEquals(READER_STATE.OK_ERR, manager.LockTag(OBJ_USER, LOCK, ACCESS_PWD));
        assertNotEquals(READER_STATE.OK_ERR, manager.writeTagData(BANK_USER, 0, data, null));
        assertEquals(READER_STATE.OK_ERR, manager.writeTagData(BANK_USER, 0, data, ACCESS_PWD));
    }

    @Test
    public void killTakesTheKillPassword() throws Exception {
        connect(SERIAL, 1, "UR90");
        // A wrong kill password leaves EPC1 readable. KILL_PWD removes it, so the next read finds
        // EPC2.
        assertNotEquals(READER_STATE.OK_ERR, manager.destroyTag("00000001"));
        assertEquals(EPC1, readEpc());

        assertEquals(READER_STATE.OK_ERR, manager.destroyTag(KILL_PWD));
        assertEquals(EPC2, readEpc());
    }

    @Test
    public void setsAndGetsAntennaPower() throws Exception {
        connect(SERIAL, 1, "UR90");
        // getParam must return this JSON string character for character, including key order and
        // spacing.
        String power = "[{\"antid\":1,\"readPower\":2500,\"writePower\":2200}]";
        assertEquals(READER_STATE.OK_ERR, manager.setParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", power));
        assertEquals(power, manager.getParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", null));
    }

    @Test
    public void setsAndGetsGen2SessionQAndTarget() throws Exception {
        connect(SERIAL, 1, "UR90");
        // Each value is passed as a decimal string and read back as the same string.
        assertEquals(READER_STATE.OK_ERR, manager.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", "2"));
        assertEquals(READER_STATE.OK_ERR, manager.setParam("POTL_GEN2_Q", "PARAM_POTL_GEN2_Q", "4"));
        assertEquals(READER_STATE.OK_ERR, manager.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", "1"));
        assertEquals("2", manager.getParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", null));
        assertEquals("4", manager.getParam("POTL_GEN2_Q", "PARAM_POTL_GEN2_Q", null));
        assertEquals("1", manager.getParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", null));
    }

    @Test
    public void setsRegionAndHopTable() throws Exception {
        connect(SERIAL, 1, "UR90");
        assertEquals(READER_STATE.OK_ERR, manager.setParam("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", "6"));
        assertEquals("6", manager.getParam("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", null));
        assertEquals(READER_STATE.OK_ERR, manager.setParam("FREQUENCY_HOPTABLE", "PARAM_HTB", "920625,921125"));
        assertEquals("920625,921125", manager.getParam("FREQUENCY_HOPTABLE", "PARAM_HTB", null));
    }

    @Test
    public void tagFilterPicksTheTag() throws Exception {
        connect(SERIAL, 1, "UR90");
        String filter = "{\"bank\":1,\"startaddr\":32,\"fdata\":\"" + EPC2 + "\",\"isInvert\":0}";
        assertEquals(READER_STATE.OK_ERR, manager.setParam("TAG_FILTER", "PARAM_TAG_FILTER", filter));
        assertTrue(manager.getParam("TAG_FILTER", "PARAM_TAG_FILTER", "").contains(EPC2));
        assertEquals(EPC2, readEpc());
    }

    @Test
    public void givesModuleInfo() throws Exception {
        connect(SERIAL, 1, "UR90");
        assertEquals("MODOULE_SLR1200", manager.getUHFModuleInfo().moduleType);
        assertTrue(manager.getParam("MODULE_INFO", "PARAM_MODULE_INFO", "").contains("firmver: "));
    }

    @Test
    public void updatesFirmwareFromRomFile() throws Exception {
        connect(SERIAL, 1, "UR90");
        // A 1000-byte zero-filled file is enough for the update to run. A path that does not exist
        // is rejected with INVALID_PARA.
        File rom = File.createTempFile("rom", ".bin");
        rom.deleteOnExit();
        Files.write(rom.toPath(), new byte[1000]);
        assertEquals(READER_STATE.INVALID_PARA, manager.setParam("FIRMWARE_UPDATE", "", rom.getPath() + ".missing"));
        assertEquals(READER_STATE.OK_ERR, manager.setParam("FIRMWARE_UPDATE", "", rom.getPath()));
        // The reduce keeps the last ROM_UPDATE broadcast, and get() throws if none was sent.
        Intent last = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.elmeno.intent.action.ROM_UPDATE".equals(i.getAction()))
                .reduce((a, b) -> b).get();
        assertEquals("ok", last.getStringExtra("state"));
        // The reader is opened again after the update: tags read as before.
        assertEquals(EPC1, readEpc());
    }

    @Test
    public void disconnects() throws Exception {
        connect(SERIAL, 1, "UR90");
        // Reconnecting afterwards checks that the same manager can open the same serial path
        // again.
        assertEquals(READER_STATE.OK_ERR, manager.disconnect());
        assertFalse(manager.isConnected());
        connect(SERIAL, 1, "UR90");
    }
}
