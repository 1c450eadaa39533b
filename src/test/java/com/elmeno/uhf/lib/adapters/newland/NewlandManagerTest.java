/*
 * Drives UHFManager over three serial paths, each mapped to a model string by the uhf.sim.newland
 * property, with two tags from uhf.sim.tags. The manager's service outlives each test, so setUp
 * disconnects it, and tearDown clears any tag filter and disconnects again. connect turns the
 * asynchronous connect into a blocking check through the states list and connectAnswer. inventory
 * runs a start, wait and stop cycle, collecting EPCs into seen and full reports into reports. The
 * tests cover model detection, inventory fields, filtering, memory writes, lock, kill, settings
 * round trips, persistence across reconnects, restore, module info and a broadcast sweep.
 */
package com.elmeno.uhf.lib.adapters.newland;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.elmeno.uhf.lib.HexUtil;
import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFManager;
import com.elmeno.uhf.lib.UHFReader.READER_STATE;

import aidc.uhf.pda.args_comm.NLApisModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import uhf.sim.TagField;

/** The Newland serial readers (URM500, URF520, URF100) through the app's facade, UHFManager. */
@RunWith(RobolectricTestRunner.class)
public class NewlandManagerTest {
    /** Kill password 11223344, access password 55667788. */
    private static final String EPC1 = "E20000000000000000000001";
    /**
     * The second tag is given by its EPC alone, with no passwords.
     */
    private static final String EPC2 = "300000000000000000000002";
    /**
     * setUp maps each of these paths to a model string.
     */
    private static final String URM500 = "/dev/ttySIM0", URF520 = "/dev/ttySIM1", URF100 = "/dev/ttySIM2";

    private UHFManager manager;
    /**
     * Copy-on-write collections let listener and callback threads add entries while the test
     * thread reads them.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private final Set<String> seen = new CopyOnWriteArraySet<>();
    /**
     * inventory never clears reports, so it gathers every report of the current test; a new test
     * instance starts with an empty list.
     */
    private final List<TagInfo> reports = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        System.setProperty("uhf.sim.newland", URM500 + "=URM500;" + URF520 + "=URF520;" + URF100 + "=URF100");
        System.setProperty("uhf.sim.tags", EPC1 + ",,,11223344,55667788;" + EPC2);
        Context ctx = RuntimeEnvironment.getApplication();
        manager = UHFManager.getInstance(ctx);
        // A connection left by an earlier test is dropped before this test connects.
        manager.disconnect();
    }

    @After
    public void tearDown() {
        // The service outlives the test; leave it without a filter and disconnected.
        if (manager.isConnected()) {
            // The filter is cleared only while connected, since the command needs a live link.
            manager.setParam("TAG_FILTER", "PARAM_CLEAR", "1");
        }
        manager.disconnect();
        System.clearProperty("uhf.sim.newland");
        System.clearProperty("uhf.sim.tags");
        NLApisModule.nlUrmFetchUartModuleID("");
        TagField.get();
    }

    /**
     * Polls every 20 ms for up to 10 s and returns quietly on timeout; callers make their own
     * assertion afterwards.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    private void connect(String path) throws InterruptedException {
        // A successful connect makes the next one go straight to the model it found; start afresh.
        ConnectionManager.getInstance(RuntimeEnvironment.getApplication()).saveConnectionSuccess(false);
        states.clear();
        manager.asyncConnect(path, UHFManager.PLUGIN_TYPE_SERIEL, null, states::add);
        await(() -> connectAnswer() != 0);
        // The message lists every state received, so a failure shows the whole sequence.
        assertEquals(states.toString(), 1, connectAnswer());
    }

    /** The 1 or 6 after this connect's UHF_STATE_CONNECTING (3), not a state sent before it; 0 while none came. */
    private int connectAnswer() {
        List<Integer> got = List.copyOf(states);
        int connecting = got.indexOf(3);
        // For example, [6, 3, 1] gives 1, while [6] gives 0 because no 3 has arrived yet. A 6 left
        // over from an earlier connect is skipped because only states after the first 3 count.
        return connecting < 0 ? 0 : got.subList(connecting + 1, got.size()).stream().filter(s -> s == 1 || s == 6).findFirst().orElse(0);
    }

    /** Runs an inventory until the expected EPCs came (and a little longer); gives all it reported. */
    private Set<String> inventory(String... expected) throws InterruptedException {
        seen.clear();
        manager.registerTagInventoryListener(new UHFManager.UHFTagInventoryListener() {
            @Override
            public void onReadingResult(TagInfo[] tags) {
                for (TagInfo t : tags) {
                    seen.add(HexUtil.bytesToHexString(t.EpcId));
                    reports.add(t);
                }
            }
        });
        assertEquals(READER_STATE.OK_ERR, manager.startTagInventory());
        await(() -> seen.containsAll(Set.of(expected)));
        // The extra 150 ms lets reports beyond the expected EPCs arrive, so an unexpected tag
        // would also appear in the result.
        Thread.sleep(150);
        assertEquals(READER_STATE.OK_ERR, manager.stopTagInventory());
        // Reports still on their way after the stop belong to this inventory; wait until they stop coming.
        for (int count = -1, i = 0; count != reports.size() && i < 20; i++) {
            count = reports.size();
            Thread.sleep(500);
        }
        return Set.copyOf(seen);
    }

    @Test
    public void serialConnectFindsTheModelOnThePathAndDisconnects() throws Exception {
        String[] paths = {URM500, URF520, URF100};
        String[] models = {"URM500", "URF520", "URF100"};
        for (int i = 0; i < paths.length; i++) {
            connect(paths[i]);
            assertEquals(models[i], manager.getUHFDeviceModel());
            assertEquals(READER_STATE.OK_ERR, manager.disconnect());
            assertFalse(manager.isConnected());
        }
        states.clear();
        // A path with no configured model must fail with 6 and must never report 1.
        manager.asyncConnect("/dev/ttyS9", UHFManager.PLUGIN_TYPE_SERIEL, null, states::add);
        await(() -> states.contains(6));
        assertTrue(states.toString(), states.contains(6) && !states.contains(1));
        // Outside the inner UHF service no Bluetooth reader is served: a MAC fails, and a serial connect still works after it.
        states.clear();
        manager.asyncConnect("00:11:22:33:44:55", UHFManager.PLUGIN_TYPE_BLE, null, states::add);
        await(() -> states.contains(6));
        assertTrue(states.toString(), states.contains(6) && !states.contains(1));
        // A serial connect must still succeed after both failures.
        connect(URM500);
    }

    @Test
    public void inventoryReportsTheTagsToTheListener() throws Exception {
        connect(URM500);
        // RSSI and frequency are enabled on the reports, and hopping is limited to two
        // frequencies, so every report can be checked against them.
        assertEquals(READER_STATE.OK_ERR, manager.setParam("INV_FIELD_RSSI", "PARAM_INV_FIELD_RSSI", "1"));
        assertEquals(READER_STATE.OK_ERR, manager.setParam("INV_FIELD_FREQUENCE", "PARAM_INV_FIELD_FREQUENCE", "1"));
        assertEquals(READER_STATE.OK_ERR, manager.setParam("FREQUENCY_HOPTABLE", "PARAM_FREQUENCY_HOPTABLE", "915250,915750"));
        assertEquals(Set.of(EPC1, EPC2), inventory(EPC1, EPC2));
        for (TagInfo t : reports) {
            assertTrue(t.RSSI < 0 && (t.Frequency == 915250 || t.Frequency == 915750));
        }
    }

    @Test
    public void filterLetsOnlyMatchingTagsThrough() throws Exception {
        connect(URF520);
        // The filter matches TID bank 2 data from address 32. isInvert is formatted in: 0 lets
        // only EPC2 through, and 1 lets only EPC1 through.
        String tidFilter = "{\"bank\":2,\"startaddr\":32,\"fdata\":\"00000002\",\"isInvert\":%d}";
        assertEquals(READER_STATE.OK_ERR, manager.setParam("TAG_FILTER", "PARAM_TAG_FILTER", String.format(tidFilter, 0)));
        assertEquals(Set.of(EPC2), inventory(EPC2));
        assertEquals(READER_STATE.OK_ERR, manager.setParam("TAG_FILTER", "PARAM_TAG_FILTER", String.format(tidFilter, 1)));
        assertEquals(Set.of(EPC1), inventory(EPC1));
        // A filter without isInvert is refused and leaves the one before it for single-tag reads.
        for (String path : new String[]{URM500, URF520}) {
            manager.setParam("TAG_FILTER", "PARAM_CLEAR", "1");
            manager.disconnect();
            connect(path);
            assertEquals(path, READER_STATE.OK_ERR, manager.setParam("TAG_FILTER", "PARAM_TAG_FILTER", String.format(tidFilter, 0)));
            // A filter without isInvert must not return OK_ERR. The read below still returns EPC2,
            // which shows that the filter set just before is still in force.
            assertFalse(path, manager.setParam("TAG_FILTER", "PARAM_TAG_FILTER", "{\"bank\":2,\"startaddr\":32,\"fdata\":\"00000001\"}") == READER_STATE.OK_ERR);
            assertArrayEquals(path, HexUtil.hex2byte(EPC2), manager.GetTagData(1, 2, 6, ""));
        }
    }

    @Test
    public void readWriteEpcLockAndKill() throws Exception {
        connect(URM500);
        assertEquals(READER_STATE.OK_ERR, manager.writeTagData(3, 1, HexUtil.hex2byte("CAFE"), ""));
        // Word 0 was never written, so reading 2 words from word 0 gives 0000 followed by CAFE.
        assertArrayEquals(HexUtil.hex2byte("0000CAFE"), manager.GetTagData(3, 0, 2, ""));
        assertEquals(READER_STATE.OK_ERR, manager.writeTagEpcEx(HexUtil.hex2byte("1111222233334444"), "00000000"));
        // The new 8-byte EPC is 4 words, and the PC word holds that length in its top 5 bits: 4 <<
        // 11 = 0x2000. Reading 5 words from word 1 therefore gives 2000 followed by the EPC.
        assertArrayEquals(HexUtil.hex2byte("20001111222233334444"), manager.GetTagData(1, 1, 5, ""));
        assertEquals(Set.of("1111222233334444", EPC2), inventory("1111222233334444", EPC2));
        assertEquals(READER_STATE.OK_ERR, manager.LockTag(4, 2, "55667788"));
        assertEquals(READER_STATE.OK_ERR, manager.destroyTag("11223344"));
        // After the lock and the kill, only EPC2 is still reported.
        assertEquals(Set.of(EPC2), inventory(EPC2));
    }

    @Test
    public void lockedBankRefusesWritesWithoutTheAccessPassword() throws Exception {
        connect(URF100);
        // A lock with 00000000 in place of the access password is refused with IO_ERR.
        assertEquals(READER_STATE.IO_ERR, manager.LockTag(16, 2, "00000000"));
        assertEquals(READER_STATE.OK_ERR, manager.LockTag(16, 2, "55667788"));
        assertEquals(READER_STATE.IO_ERR, manager.writeTagData(3, 0, HexUtil.hex2byte("BEEF"), ""));
        assertEquals(READER_STATE.OK_ERR, manager.writeTagData(3, 0, HexUtil.hex2byte("BEEF"), "55667788"));
        // A one-word read returns exactly the 2 bytes written.
        assertArrayEquals(HexUtil.hex2byte("BEEF"), manager.GetTagData(3, 0, 1, ""));
    }

    @Test
    public void wrongKillPasswordLeavesTheTagAlive() throws Exception {
        connect(URF520);
        // A kill password differing only in its last digit fails, and tag 1 can still be read back
        // by its EPC.
        assertEquals(READER_STATE.IO_ERR, manager.destroyTag("11223345"));
        assertArrayEquals(HexUtil.hex2byte(EPC1), manager.GetTagData(1, 2, 6, ""));
        // The two-argument destroyTag overload is used here.
        assertEquals(READER_STATE.OK_ERR, manager.destroyTag(1, "11223344"));
        assertEquals(Set.of(EPC2), inventory(EPC2));
    }

    @Test
    public void settingsSetThroughTheManagerReadBack() throws Exception {
        String[][] sets = {{"RF_ANTPOWER", "[{\"antid\":1,\"readPower\":26,\"writePower\":24}]"},
                {"POTL_GEN2_SESSION", "2"}, {"POTL_GEN2_Q", "6"}, {"POTL_GEN2_TARGET", "1"},
                {"FREQUENCY_REGION", "8"}, {"FREQUENCY_HOPTABLE", "865700,866900"}};
        for (String path : new String[]{URM500, URF520, URF100}) {
            connect(path);
            for (String[] kv : sets) {
                assertEquals(path + kv[0], READER_STATE.OK_ERR, manager.setParam(kv[0], "PARAM_" + kv[0], kv[1]));
                String got = manager.getParam(kv[0], "PARAM_" + kv[0], "");
                // RF_ANTPOWER is checked with contains because the returned JSON can hold more
                // than the two power values; every other key must read back exactly as set.
                assertTrue(path + kv[0] + got, kv[0].equals("RF_ANTPOWER") ? got.contains("\"readPower\":26,\"writePower\":24") : got.equals(kv[1]));
            }
            // The COMMON_CMD SKU query must return "SKU:" followed by the model string that
            // getUHFDeviceModel reports.
            assertEquals(path, "SKU:" + manager.getUHFDeviceModel(), manager.getParam("COMMON_CMD", "SKU", ""));
            assertEquals(READER_STATE.OK_ERR, manager.disconnect());
        }
    }

    @Test
    public void savedSettingsComeBackOnConnectAndRestoreGivesTheDefaults() throws Exception {
        String[] keys = {"POTL_GEN2_SESSION", "POTL_GEN2_Q"};
        for (String path : new String[]{URM500, URF520}) {
            connect(path);
            // The values from before any change are saved so that the restore at the end can be
            // compared against them.
            String[] defaults = {manager.getParam(keys[0], "PARAM_" + keys[0], ""), manager.getParam(keys[1], "PARAM_" + keys[1], "")};
            assertEquals(READER_STATE.OK_ERR, manager.setParam(keys[0], "PARAM_" + keys[0], "3"));
            assertEquals(READER_STATE.OK_ERR, manager.setParam(keys[1], "PARAM_" + keys[1], "5"));
            manager.disconnect();
            connect(path);
            // Both values set before the disconnect come back after reconnecting to the same path.
            assertEquals(path, "3", manager.getParam(keys[0], "PARAM_" + keys[0], ""));
            assertEquals(path, "5", manager.getParam(keys[1], "PARAM_" + keys[1], ""));
            assertTrue(path, manager.restoreDefaultSettings());
            // After restoreDefaultSettings returns true, each value matches the one read before
            // the changes.
            assertEquals(path, defaults[0], manager.getParam(keys[0], "PARAM_" + keys[0], ""));
            assertEquals(path, defaults[1], manager.getParam(keys[1], "PARAM_" + keys[1], ""));
            manager.disconnect();
        }
    }

    @Test
    public void modelAndModuleInfo() throws Exception {
        connect(URF520);
        assertEquals("URF520", manager.getUHFDeviceModel());
        String info = manager.getParam("MODULE_INFO", "PARAM_MODULE_INFO", "");
        // The module info must hold an SKU line ending in CRLF and an FWV line that starts with
        // the model string.
        assertTrue(info, info.contains("SKU:URF520\r\n") && info.contains("FWV:URF520 V"));
    }

    @Test
    public void vswrSweepBroadcastsEachPointThenTheEnd() throws Exception {
        connect(URM500);
        // The sweep reports OK_ERR as a string from getParam, then sends its results as
        // broadcasts, which Robolectric's shadow collects.
        assertEquals("OK_ERR", manager.getParam("GET_YJY_BEAN", "1|10|30", ""));
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The handler thread still adds the sweep's points to the live list; read a copy.
        await(() -> List.copyOf(sent).stream().anyMatch(i -> "SWR: finish".equals(i.getStringExtra("tag_info"))));
        // Only the point broadcasts are kept: 20 are expected, and the first must be "SWR: 920125
        // 1.11".
        List<String> points = sent.stream().map(i -> String.valueOf(i.getStringExtra("tag_info")))
                .filter(t -> t.startsWith("SWR: 92")).collect(Collectors.toList());
        assertEquals(20, points.size());
        assertEquals("SWR: 920125 1.11", points.get(0));
    }
}
