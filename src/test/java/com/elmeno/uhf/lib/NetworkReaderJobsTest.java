package com.elmeno.uhf.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elmeno.uhf.lib.UHFReader.READER_STATE;
import com.elmeno.uhf.lib.adapters.newland.urf520.Communication2;
import com.elmeno.uhf.lib.services.UHFService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import uhf.sim.NetReader;
import uhf.sim.TagField;

/** The UHFManager jobs against the network reader stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NetworkReaderJobsTest {
    private static final String EPC1 = "E20000000000000000000001";
    private static final String EPC2 = "E20000000000000000000002";

    private NetReader reader;
    private UHFManager manager;

    /**
     * Nulls a static field by reflection, including private ones; a renamed field makes it throw
     * NoSuchFieldException and fails setup.
     */
    private static void clearStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    @Before
    public void connect() throws Exception {
        // A fresh field per test: tag 1 with kill password 11223344 and access password AABBCCDD.
        System.setProperty(TagField.PROPERTY, "");
        TagField.get();
        // Tags are separated by ';'. The first tag carries its kill and access passwords after
        // three empty fields; the second tag is given by its EPC alone.
        System.setProperty(TagField.PROPERTY, EPC1 + ",,,11223344,AABBCCDD;" + EPC2);
        // The objects held in these three statics are dropped so that nothing built for the
        // previous test is carried into this one.
        clearStatic(UHFManager.class, "mInstance");
        clearStatic(UHFService.class, "mUHFService");
        clearStatic(UHFService.MyBinder.class, "mInstance");
        // The reader is created with 0, and the port it actually listens on is read back with
        // getPort() when connecting.
        reader = new NetReader(0);
        manager = UHFManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(UHFManager.UHF_STATE_CONNECTED, connectTo("127.0.0.1:" + reader.getPort()));
    }

    /** This connect's answer; a UHF_STATE_DISCONNECTED left from an earlier disconnect may come first. */
    private int connectTo(String address) throws InterruptedException {
        // Each state the callback reports is queued; every poll waits up to 10 s. For example,
        // CONNECTING then CONNECTED returns CONNECTED, and a silence of 10 s returns -1.
        BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
        manager.asyncConnect(address, UHFManager.PLUGIN_TYPE_NETWORK, null, states::add);
        Integer state;
        do {
            state = states.poll(10, TimeUnit.SECONDS);
        } while (state != null && (state == UHFManager.UHF_STATE_CONNECTING
                || state == UHFManager.UHF_STATE_DISCONNECTED));
        return state == null ? -1 : state;
    }

    @After
    public void disconnect() throws Exception {
        // The manager drops its link first, so closing the reader does not cut a live connection.
        manager.disconnect();
        reader.close();
    }

    @Test
    public void connectsByIpAndPort() {
        assertTrue(manager.isConnected());
        assertEquals("URF520", manager.getUHFDeviceModel());
    }

    @Test
    public void inventoryReportsTheTagsToTheListener() throws Exception {
        // A concurrent set is used because onReadingResult may be called on a thread other than
        // the test's.
        Set<String> seen = ConcurrentHashMap.newKeySet();
        manager.registerTagInventoryListener(new UHFManager.UHFTagInventoryListener() {
            @Override
            public void onReadingResult(TagInfo[] tags) {
                for (TagInfo tag : tags) {
                    seen.add(HexUtil.bytesToHexString(tag.EpcId));
                }
            }
        });
        assertEquals(READER_STATE.OK_ERR, manager.startTagInventory());
        // Waits at most 300 × 10 ms = 3 s, and stops early once both EPCs have been seen.
        for (int i = 0; i < 300 && seen.size() < 2; i++) {
            Thread.sleep(10);
        }
        assertEquals(READER_STATE.OK_ERR, manager.stopTagInventory());
        assertEquals(Set.of(EPC1, EPC2), seen);
    }

    @Test
    public void writeThenReadGivesBackTheData() {
        byte[] data = {0x12, 0x34, 0x56, 0x78};
        // Four bytes written at word 0 of bank 3 are read back as 2 words; an empty password is
        // used because bank 3 is not locked yet.
        assertEquals(READER_STATE.OK_ERR, manager.writeTagData(3, 0, data, ""));
        assertArrayEquals(data, manager.GetTagData(3, 0, 2, ""));
    }

    @Test
    public void lockedUserMemoryNeedsTheAccessPassword() {
        // Once the lock has been applied with the access password, a write with an empty password
        // fails with IO_ERR and the same write with the password succeeds.
        assertEquals(READER_STATE.OK_ERR, manager.LockTag(16, 2, "AABBCCDD"));
        assertEquals(READER_STATE.IO_ERR, manager.writeTagData(3, 0, new byte[]{1, 2}, ""));
        assertEquals(READER_STATE.OK_ERR, manager.writeTagData(3, 0, new byte[]{1, 2}, "AABBCCDD"));
    }

    @Test
    public void killNeedsTheKillPasswordAndSilencesTheTag() {
        // A wrong kill password leaves tag 1 alive. After the right one, reading 6 words (12
        // bytes, 24 hex digits) of bank 1 from word 2 can only reach the remaining tag, EPC2.
        assertEquals(READER_STATE.IO_ERR, manager.destroyTag("01020304"));
        assertEquals(READER_STATE.OK_ERR, manager.destroyTag("11223344"));
        assertEquals(EPC2, HexUtil.bytesToHexString(manager.GetTagData(1, 2, 6, "")));
    }

    @Test
    public void powerRegionSessionAndTargetAreSetAndReadBack() {
        assertEquals(READER_STATE.OK_ERR, manager.setParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER",
                "[{\"antid\":1,\"readPower\":2500,\"writePower\":2000}]"));
        assertEquals(READER_STATE.OK_ERR, manager.setParam("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", "8"));
        assertEquals(READER_STATE.OK_ERR, manager.setParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", "2"));
        assertEquals(READER_STATE.OK_ERR, manager.setParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", "1"));
        String power = manager.getParam("RF_ANTPOWER", "PARAM_RF_ANTPOWER", null);
        // contains is used rather than equals, so any other content in the returned JSON does not
        // affect the check.
        assertTrue(power, power.contains("\"readPower\":2500") && power.contains("\"writePower\":2000"));
        assertEquals("8", manager.getParam("FREQUENCY_REGION", "PARAM_FREQUENCY_REGION", null));
        assertEquals("2", manager.getParam("POTL_GEN2_SESSION", "PARAM_POTL_GEN2_SESSION", null));
        assertEquals("1", manager.getParam("POTL_GEN2_TARGET", "PARAM_POTL_GEN2_TARGET", null));
    }

    @Test
    public void readGoesToTheTagTheFilterSelects() {
        assertEquals(READER_STATE.OK_ERR, manager.setParam("TAG_FILTER", "PARAM_TAG_FILTER",
                "{\"bank\":1,\"startaddr\":32,\"fdata\":\"" + EPC2 + "\",\"isInvert\":0}"));
        // Tag 1 is still in the field, yet the single-tag read returns EPC2, the tag selected by
        // the filter.
        assertEquals(EPC2, HexUtil.bytesToHexString(manager.GetTagData(1, 2, 6, "")));
    }

    @Test
    public void connectWhereNothingListensFailsAndTheNextConnectWorks() throws Exception {
        manager.disconnect();
        // Nulling this static makes the next connect begin as if no link had ever been opened.
        clearStatic(Communication2.class, "stream"); // as in a new process: no link opened yet
        int closedPort;
        // Opening and closing a ServerSocket on port 0 yields a free port on which nothing is
        // listening once the try block ends.
        try (ServerSocket probe = new ServerSocket(0)) {
            closedPort = probe.getLocalPort();
        }
        assertEquals(UHFManager.UHF_STATE_CONNECT_FAIL, connectTo("127.0.0.1:" + closedPort));
        // The failed attempt must not block the next one: the same manager then connects to the
        // real port and reports the model.
        assertEquals(UHFManager.UHF_STATE_CONNECTED, connectTo("127.0.0.1:" + reader.getPort()));
        assertEquals("URF520", manager.getUHFDeviceModel());
    }

    @Test
    public void disconnectDropsTheLink() {
        assertEquals(READER_STATE.OK_ERR, manager.disconnect());
        // After disconnect returns OK_ERR, the manager must report that it is not connected.
        assertFalse(manager.isConnected());
    }
}
