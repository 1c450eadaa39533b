package com.elmeno.uhf.lib.adapters.newland;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.elmeno.uhf.lib.HexUtil;
import com.elmeno.uhf.lib.IUHFTagInventoryListener;
import com.elmeno.uhf.lib.TagInfo;
import com.elmeno.uhf.lib.UHFReader.READER_STATE;
import com.elmeno.uhf.lib.adapters.ResultSender;
import com.elmeno.uhf.lib.adapters.UHFBaseAdapter;
import com.elmeno.uhf.lib.adapters.newland.urf100.NlUrf100_SerialAdapter;
import com.elmeno.uhf.lib.adapters.newland.urf520.NlUrf520_SerialAdapter;
import com.elmeno.uhf.lib.adapters.newland.urm300.v2.NLUrm300V2BleAdapter;
import com.elmeno.uhf.lib.adapters.newland.urm500.NLUrm500APIAdapter;
import com.elmeno.uhf.lib.services.UHFSettingService;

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
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.BooleanSupplier;

import uhf.sim.TagField;

/** The Newland serial readers through their adapters, against the module stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewlandReadersTest {
    private static final String EPC1 = "E20000000000000000000001";
    private static final String EPC2 = "300000000000000000000002";
    private static final String FILTER_EPC2 = "{\"bank\":1,\"startaddr\":32,\"fdata\":\"" + EPC2 + "\",\"isInvert\":0}";

    private Context ctx;
    private UHFSettingService settings;
    private ResultSender sender;
    private UHFBaseAdapter adapter;
    private final Set<String> seen = new CopyOnWriteArraySet<>();

    @Before
    public void setUp() {
        System.setProperty("uhf.sim.newland", "/dev/ttySIM0=URM500;/dev/ttySIM1=URF520;/dev/ttySIM2=URF100;AA:BB:CC:DD:EE:01=URM300");
        System.setProperty("uhf.sim.tags", EPC1 + ";" + EPC2 + ",,,11223344,55667788");
        ctx = RuntimeEnvironment.getApplication();
        settings = new UHFSettingService(ctx, null);
        sender = new ResultSender(ctx, settings);
    }

    @After
    public void tearDown() {
        if (adapter != null) {
            adapter.disconnect();
        }
        System.clearProperty("uhf.sim.newland");
        System.clearProperty("uhf.sim.tags");
        // Drop the modules and tags of this test.
        NLApisModule.nlUrmFetchUartModuleID("");
        TagField.get();
    }

    private UHFBaseAdapter connect(UHFBaseAdapter a, String path) {
        adapter = a;
        assertEquals(READER_STATE.OK_ERR, a.connect(path));
        a.registerTagInventoryListener(new IUHFTagInventoryListener.Stub() {
            @Override
            public void onReadingResult(TagInfo[] tags) {
                for (TagInfo t : tags) {
                    seen.add(HexUtil.bytesToHexString(t.EpcId));
                }
            }
        });
        return a;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** Runs an inventory until the expected EPCs came (and a little longer); gives all it reported. */
    private Set<String> inventory(String... expected) throws InterruptedException {
        seen.clear();
        assertEquals(READER_STATE.OK_ERR, adapter.startTagInventory());
        await(() -> seen.containsAll(Set.of(expected)));
        Thread.sleep(150);
        assertEquals(READER_STATE.OK_ERR, adapter.stopTagInventory());
        return Set.copyOf(seen);
    }

    @Test
    public void eachSerialModelConnectsOnItsPathAndDisconnects() {
        UHFBaseAdapter[] adapters = {new NLUrm500APIAdapter(ctx, settings, sender),
                new NlUrf520_SerialAdapter(ctx, settings, sender), new NlUrf100_SerialAdapter(ctx, settings, sender)};
        String[] models = {"URM500", "URF520", "URF100"};
        for (int i = 0; i < adapters.length; i++) {
            assertTrue(connect(adapters[i], "/dev/ttySIM" + i).isConnected());
            assertEquals(models[i], adapters[i].getUHFDeviceModel());
            assertEquals(READER_STATE.OK_ERR, adapters[i].disconnect());
            adapter = null;
        }
        // A module of another kind, or none, on the path is refused.
        assertEquals(READER_STATE.IO_ERR, new NLUrm500APIAdapter(ctx, settings, sender).connect("/dev/ttySIM1"));
        assertEquals(READER_STATE.UNKNOWN_READER_TYPE, new NlUrf520_SerialAdapter(ctx, settings, sender).connect("/dev/ttyS9"));
    }

    @Test
    public void bleReaderConnectsAndInventories() throws Exception {
        connect(new NLUrm300V2BleAdapter(ctx, settings, sender), "AA:BB:CC:DD:EE:01");
        assertEquals("URM300", adapter.getUHFDeviceModel());
        assertEquals(Set.of(EPC1, EPC2), inventory(EPC1, EPC2));
        assertEquals(READER_STATE.OK_ERR, adapter.setParam("POTL_GEN2_SESSION", "", "3"));
        assertEquals("3", adapter.getParam("POTL_GEN2_SESSION", "", ""));
    }

    @Test
    public void inventoryReportsTheTagsInTheField() throws Exception {
        connect(new NLUrm500APIAdapter(ctx, settings, sender), "/dev/ttySIM0");
        assertEquals(Set.of(EPC1, EPC2), inventory(EPC1, EPC2));
    }

    @Test
    public void filterLetsOnlyMatchingTagsThrough() throws Exception {
        connect(new NlUrf520_SerialAdapter(ctx, settings, sender), "/dev/ttySIM1");
        assertEquals(READER_STATE.OK_ERR, adapter.setParam("TAG_FILTER", "PARAM_TAG_FILTER", FILTER_EPC2));
        assertEquals(Set.of(EPC2), inventory(EPC2));
        assertEquals(READER_STATE.OK_ERR, adapter.setParam("TAG_FILTER", "PARAM_TAG_FILTER",
                FILTER_EPC2.replace("\"isInvert\":0", "\"isInvert\":1")));
        assertEquals(Set.of(EPC1), inventory(EPC1));
    }

    @Test
    public void writeThenReadGivesBackTheData() {
        connect(new NLUrm500APIAdapter(ctx, settings, sender), "/dev/ttySIM0");
        assertEquals(READER_STATE.OK_ERR, adapter.writeTagData(3, 1, HexUtil.hex2byte("1234ABCD"), ""));
        assertArrayEquals(HexUtil.hex2byte("00001234ABCD"), adapter.GetTagData(3, 0, 3, ""));
        assertArrayEquals(HexUtil.hex2byte("E2801100"), adapter.GetTagDataByAnt(1, 2, 0, 2, null));
    }

    @Test
    public void writtenEpcIsWhatInventoryReports() throws Exception {
        connect(new NlUrf100_SerialAdapter(ctx, settings, sender), "/dev/ttySIM2");
        assertEquals(READER_STATE.OK_ERR, adapter.writeTagEpcEx(HexUtil.hex2byte("ABCDEF0123456789"), "00000000"));
        assertEquals(Set.of("ABCDEF0123456789", EPC2), inventory("ABCDEF0123456789", EPC2));
    }

    @Test
    public void lockedBankRefusesWritesWithoutTheAccessPassword() {
        connect(new NLUrm500APIAdapter(ctx, settings, sender), "/dev/ttySIM0");
        assertEquals(READER_STATE.OK_ERR, adapter.setParam("TAG_FILTER", "PARAM_TAG_FILTER", FILTER_EPC2));
        assertEquals(READER_STATE.IO_ERR, adapter.LockTag(16, 2, "00000000"));
        assertEquals(READER_STATE.OK_ERR, adapter.LockTag(16, 2, "55667788"));
        assertEquals(READER_STATE.IO_ERR, adapter.writeTagData(3, 0, HexUtil.hex2byte("BEEF"), ""));
        assertEquals(READER_STATE.OK_ERR, adapter.writeTagData(3, 0, HexUtil.hex2byte("BEEF"), "55667788"));
        assertArrayEquals(HexUtil.hex2byte("BEEF"), adapter.GetTagData(3, 0, 1, ""));
    }

    @Test
    public void killNeedsTheKillPasswordAndRemovesTheTag() throws Exception {
        connect(new NlUrf520_SerialAdapter(ctx, settings, sender), "/dev/ttySIM1");
        assertEquals(READER_STATE.OK_ERR, adapter.setParam("TAG_FILTER", "PARAM_TAG_FILTER", FILTER_EPC2));
        assertEquals(READER_STATE.IO_ERR, adapter.destroyTag("11223345"));
        assertEquals(READER_STATE.OK_ERR, adapter.destroyTagByAnt(1, "11223344"));
        assertNull(adapter.GetTagData(1, 2, 6, ""));
        assertEquals(READER_STATE.OK_ERR, adapter.setParam("TAG_FILTER", "PARAM_CLEAR", null));
        assertEquals(Set.of(EPC1), inventory(EPC1));
    }

    @Test
    public void settingsGoToTheModuleAndComeBack() {
        UHFBaseAdapter[] adapters = {new NLUrm500APIAdapter(ctx, settings, sender),
                new NlUrf520_SerialAdapter(ctx, settings, sender), new NlUrf100_SerialAdapter(ctx, settings, sender)};
        for (int i = 0; i < adapters.length; i++) {
            connect(adapters[i], "/dev/ttySIM" + i);
            setAndGetEach();
            adapters[i].disconnect();
            adapter = null;
        }
    }

    private void setAndGetEach() {
        assertEquals(READER_STATE.OK_ERR, adapter.setParam("RF_ANTPOWER", "", "[{\"antid\":1,\"readPower\":2500,\"writePower\":27}]"));
        assertTrue(adapter.getParam("RF_ANTPOWER", "", "").contains("\"readPower\":25,\"writePower\":27"));
        assertEquals(READER_STATE.IO_ERR, adapter.setParam("RF_ANTPOWER", "", "[{\"antid\":1,\"readPower\":40,\"writePower\":27}]"));
        String[][] sets = {{"POTL_GEN2_SESSION", "2"}, {"POTL_GEN2_Q", "7"}, {"POTL_GEN2_Q", "-1"},
                {"POTL_GEN2_TARGET", "3"}, {"FREQUENCY_REGION", "8"}};
        for (String[] kv : sets) {
            assertEquals(kv[0], READER_STATE.OK_ERR, adapter.setParam(kv[0], "", kv[1]));
            assertEquals(kv[0], kv[1], adapter.getParam(kv[0], "", ""));
        }
        assertEquals("865700,866300,866900,867500", adapter.getParam("FREQUENCY_HOPTABLE", "", ""));
        assertEquals(READER_STATE.OK_ERR, adapter.setParam("FREQUENCY_HOPTABLE", "", "866300,867500"));
        assertEquals("866300,867500", adapter.getParam("FREQUENCY_HOPTABLE", "", ""));
        assertEquals("8", adapter.getParam("FREQUENCY_REGION", "", ""));
    }

    @Test
    public void moduleInfoNamesTheModelAndFirmware() {
        connect(new NlUrf100_SerialAdapter(ctx, settings, sender), "/dev/ttySIM2");
        String info = adapter.getParam("MODULE_INFO", "", "");
        assertTrue(info, info.contains("SKU:URF100\r\n") && info.contains("FWV:URF100 V"));
    }

    @Test
    public void vswrSweepBroadcastsEachPointThenTheEnd() throws Exception {
        connect(new NLUrm500APIAdapter(ctx, settings, sender), "/dev/ttySIM0");
        assertEquals("OK_ERR", adapter.getParam("GET_YJY_BEAN", "1|10|30", ""));
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        await(() -> sent.stream().anyMatch(i -> "SWR: finish".equals(i.getStringExtra("tag_info"))));
        long points = sent.stream().filter(i -> String.valueOf(i.getStringExtra("tag_info")).startsWith("SWR: 92")).count();
        assertEquals(20, points);
        assertFalse(sent.stream().anyMatch(i -> "SWR: 920125 1.00".equals(i.getStringExtra("tag_info"))));
    }
}
