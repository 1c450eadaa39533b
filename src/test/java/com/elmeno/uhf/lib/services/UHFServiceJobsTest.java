/*
 * Exercises UHFManager jobs against a UHFService hosted by Robolectric, with a URM500 module named
 * at /dev/ttySIM0 through uhf.sim.newland. Before each test, reflection clears four static
 * singletons. startHostedService then creates the service, hands its binder to the shadow
 * application, calls startService and idles the main looper so the bind completes. Reader-state
 * callbacks fill readerStates from other threads, and poll waits for them while running the main
 * looper so queued broadcasts arrive. tearDown disconnects and resets the module property.
 */
package com.elmeno.uhf.lib.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import com.elmeno.uhf.lib.UHFManager;
import com.elmeno.uhf.lib.UHFReader.READER_STATE;
import com.elmeno.uhf.lib.adapters.UHFBaseAdapter;
import com.elmeno.uhf.lib.adapters.newland.ConnectionManager;
import com.elmeno.uhf.lib.data.ConfigDataDelegate;

import aidc.uhf.pda.args_comm.NLApisModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** The UHFManager jobs on the PDA platform stand-in, with UHFService hosted by Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class UHFServiceJobsTest {
    private static final String PATH = "/dev/ttySIM0";
    /**
     * The key and param name of the Gen2 session setting, shared by the parameter tests.
     */
    private static final String SESSION = "POTL_GEN2_SESSION";
    private static final String P_SESSION = "PARAM_POTL_GEN2_SESSION";

    private Application app;
    private UHFManager manager;
    private UHFService service;
    private final List<Integer> serviceStates = new ArrayList<>();
    /**
     * Copy-on-write because connect callbacks add to this list while poll reads it from the test
     * thread.
     */
    private final List<Integer> readerStates = new CopyOnWriteArrayList<>();

    /**
     * Reads the declared field of cls from owner, where owner is null for statics. When clear is
     * set the field is nulled first, so the call then returns null.
     */
    private static Object field(Class<?> cls, Object owner, String name, boolean clear) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        if (clear) {
            f.set(owner, null);
        }
        return f.get(owner);
    }

    @Before
    public void bindThroughTheHost() throws Exception {
        // Set before the singletons are cleared and the manager is created, so the first connect
        // finds the URM500.
        System.setProperty("uhf.sim.newland", PATH + "=URM500");
        field(UHFManager.class, null, "mInstance", true);
        field(UHFService.class, null, "mUHFService", true);
        field(UHFService.MyBinder.class, null, "mInstance", true);
        // The ConnectionManager instance is cleared too, so no connection outlives the previous
        // test.
        field(ConnectionManager.class, null, "instance", true);
        app = RuntimeEnvironment.getApplication();
        manager = UHFManager.getInstance(app);
        // Registered before startService so the single CONNECTED from setup is recorded, as the
        // first test expects.
        manager.registerServiceStateListener(serviceStates::add);
        startHostedService();
    }

    private void startHostedService() {
        Intent intent = new Intent(app, UHFService.class);
        // create() runs onCreate. The binder from onBind is registered with the shadow so that
        // startService's bind reaches this instance.
        service = Robolectric.buildService(UHFService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UHFService.class), service.onBind(intent));
        manager.startService();
        // Runs the service-connected callback queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        manager.disconnect();
        System.clearProperty("uhf.sim.newland");
        // Querying with the property cleared makes the module layer see a change and drop its
        // modules, so the next test starts from a fresh module.
        NLApisModule.nlUrmFetchUartModuleID("");
    }

    /** Polls for up to 5 s, running what the main looper has queued (broadcasts) meanwhile. */
    private static boolean poll(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 × 10 ms, about 5 s. The final re-check still reports a condition that
        // became true during the last sleep.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    private void waitFor(int state) throws InterruptedException {
        // The failure message lists the states that did arrive.
        assertTrue(readerStates.toString(), poll(() -> readerStates.contains(state)));
    }

    private void connect() throws InterruptedException {
        // Cleared first so waitFor and the order checks see only this connect's states.
        readerStates.clear();
        manager.asyncConnect(PATH, UHFManager.PLUGIN_TYPE_SERIEL, null, readerStates::add);
        waitFor(UHFManager.UHF_STATE_CONNECTED);
    }

    private UHFBaseAdapter connectedAdapter() throws Exception {
        // Reads the service's myBinder and then its mUHFAdapter, to get the value the adapter
        // holds rather than the manager's view.
        Object binder = field(UHFService.class, service, "myBinder", false);
        return (UHFBaseAdapter) field(UHFService.MyBinder.class, binder, "mUHFAdapter", false);
    }

    @Test
    public void startServiceBindsAndTellsTheServiceStateListeners() throws Exception {
        // Setup leaves exactly one CONNECTED and one bound connection.
        assertEquals(List.of(UHFManager.STATE_UHF_SERVICE_CONNECTED), serviceStates);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // A listener that throws keeps neither the stop's disconnect nor the connect from the one after it.
        List<Integer> second = new ArrayList<>();
        // Registered ahead of `second`, so `second` hears of the stop and restart only if
        // notification continues past a listener that throws.
        manager.registerServiceStateListener(state -> {
            throw new IllegalStateException("listener failed");
        });
        manager.registerServiceStateListener(second::add);
        manager.stopService();
        // The binder singleton is cleared so the restart builds a new binder, as setup does.
        field(UHFService.MyBinder.class, null, "mInstance", true);
        shadowOf(Looper.getMainLooper()).idle();
        // With the unbind delivered, a wrapper called before startService keeps neither the bind
        // nor the listeners' news from it.
        manager.isConnected();
        startHostedService();
        // Exactly two entries are expected: DISCONNECT from stopService and CONNECTED from the
        // restart, with nothing added by the isConnected call in between.
        assertEquals(List.of(UHFManager.STATE_UHF_SERVICE_DISCONNECT, UHFManager.STATE_UHF_SERVICE_CONNECTED), second);
    }

    @Test
    public void stopServiceStopsInventoryPowersOffAndUnbinds() throws Exception {
        connect();
        assertEquals(READER_STATE.OK_ERR, manager.startTagInventory());
        manager.stopService();
        waitFor(UHFManager.UHF_STATE_DISCONNECTED);
        // indexOf gives -1 when STOP_INVENTORY is missing, which the stopped >= 0 check catches.
        // waitFor has already ensured DISCONNECTED is present, so the comparison checks that
        // inventory stopped before power-off.
        int stopped = readerStates.indexOf(UHFManager.UHF_STATE_STOP_INVENTORY);
        assertTrue(readerStates.toString(), stopped >= 0 && stopped < readerStates.indexOf(UHFManager.UHF_STATE_DISCONNECTED));
        assertFalse(manager.isInInventory());
        assertFalse(manager.isConnected());
        // One unbind is recorded and the service stopped itself.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void outputModeReadsBackWhatWasSet() {
        assertEquals(1, manager.getOutputMode());
        assertTrue(manager.setOutputMode(2));
        assertEquals(2, manager.getOutputMode());
    }

    @Test
    public void anInventoryInTheAutoFillOutputModeFillsTheTagIn() throws Exception {
        // A single tag in the field. It is set before connect and cleared in finally so other
        // tests never see it.
        System.setProperty("uhf.sim.tags", "E20000000000000000000001");
        try {
            connect();
            // Mode 1 fills the tag in: it is handed on by broadcast.
            assertEquals(READER_STATE.OK_ERR, manager.setParam("EXTEND_OUTPUT_MODE", "PARAM_EXTEND_OUTPUT_MODE", "1"));
            Predicate<Intent> sent = i -> "elmeno.action.senddata.ACTION_FILL".equals(i.getAction())
                    && "E20000000000000000000001".equals(i.getStringExtra("SEND_DATA"));
            List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
            assertEquals(READER_STATE.OK_ERR, manager.startTagInventory());
            // The poll's result is ignored; the assertion after stopInventory decides the test.
            poll(() -> List.copyOf(broadcasts).stream().anyMatch(sent));
            assertEquals(READER_STATE.OK_ERR, manager.stopTagInventory());
            assertTrue(List.copyOf(broadcasts).stream().anyMatch(sent));
        } finally {
            System.clearProperty("uhf.sim.tags");
        }
    }

    @Test
    public void triggerReadsBackWhatWasSet() {
        assertTrue(manager.setTrigger("uhf_trigger_mode_left", true));
        assertTrue(manager.isTriggerOn("uhf_trigger_mode_left"));
        assertTrue(manager.setTrigger("uhf_trigger_mode_left", false));
        assertFalse(manager.isTriggerOn("uhf_trigger_mode_left"));
    }

    @Test
    public void aTriggerIsOnOnlyWhileTheScanTriggerOnThatSideIsOff() {
        // Both UHF trigger settings are set to "1", so what isTriggerOn reports depends only on
        // the scan trigger settings trigger_mode_main and trigger_mode_back.
        Settings.Global.putString(app.getContentResolver(), "uhf_trigger_mode_main", "1");
        Settings.Global.putString(app.getContentResolver(), "uhf_trigger_mode_black", "1");
        // Out of the box the main scan trigger is on and the back one off.
        assertFalse(manager.isTriggerOn("uhf_trigger_mode_main"));
        assertTrue(manager.isTriggerOn("uhf_trigger_mode_black"));
        // Turning the main scan trigger off and the back one on flips both results.
        Settings.Global.putString(app.getContentResolver(), "trigger_mode_main", "0");
        Settings.Global.putString(app.getContentResolver(), "trigger_mode_back", "1");
        assertTrue(manager.isTriggerOn("uhf_trigger_mode_main"));
        assertFalse(manager.isTriggerOn("uhf_trigger_mode_black"));
    }

    @Test
    public void promptsReadBackWhatWasSet() {
        assertTrue(manager.setPromptSoundEnable(false));
        assertTrue(manager.setPromptVibrateEnable(true));
        assertTrue(manager.setPromptLEDEnable(true));
        assertFalse(manager.isPromptSoundEnable());
        assertTrue(manager.isPromptVibrateEnable());
        assertTrue(manager.isPromptLEDEnable());
        // Setting LED again afterwards shows that a later set overwrites the earlier one.
        assertTrue(manager.setPromptLEDEnable(false));
        assertFalse(manager.isPromptLEDEnable());
    }

    @Test
    public void aParamSetGoesToTheReaderIsSavedAndReadBack() throws Exception {
        connect();
        assertEquals(READER_STATE.OK_ERR, manager.setParam(SESSION, P_SESSION, "2"));
        // A single setParam reaches the adapter, the saved XML, getParam and getAllParams.
        // getAllParams holds the value as an int array.
        assertEquals("2", connectedAdapter().getParam(SESSION, P_SESSION, null));
        // Reads the saved file straight from the external files folder under URM500.xml, with no
        // default folder.
        ConfigDataDelegate saved = new ConfigDataDelegate(app, app.getExternalFilesDir(null).getAbsolutePath(),
                "URM500.xml", null, "URM500.xml");
        assertEquals("2", saved.getSettings(SESSION, P_SESSION, null));
        assertEquals("2", manager.getParam(SESSION, P_SESSION, null));
        assertArrayEquals(new int[]{2}, (int[]) manager.getAllParams().get(SESSION));
        // A key the manager does not know is rejected.
        assertEquals(READER_STATE.INVALID_PARA, manager.setParam("NO_SUCH_KEY", "PARAM_NO_SUCH_KEY", "1"));
    }

    @Test
    public void aSavedParamOutlivesTheServiceAndTheModulePowerCycle() throws Exception {
        connect();
        assertEquals(READER_STATE.OK_ERR, manager.setParam(SESSION, P_SESSION, "2"));
        assertEquals(READER_STATE.OK_ERR, manager.setParam("DATA_ENCODE", "PARAM_DATA_ENCODE", "2"));
        assertEquals(READER_STATE.OK_ERR, manager.setParam("TAG_EMBEDEDDATA", "PARAM_TAG_EMBEDEDDATA",
                "{\"bank\":2,\"startaddr\":0,\"bytecnt\":12}"));
        // PARAM_CLEAR "1" clears the embedded-data setting just set, so after the restart it reads
        // back as null while the session and encode values return.
        assertEquals(READER_STATE.OK_ERR, manager.setParam("TAG_EMBEDEDDATA", "PARAM_CLEAR", "1"));
        manager.stopService();
        // A fresh module (the stand-in drops its modules when the property changes) and service.
        System.setProperty("uhf.sim.newland", "");
        NLApisModule.nlUrmFetchUartModuleID("");
        System.setProperty("uhf.sim.newland", PATH + "=URM500");
        field(UHFService.MyBinder.class, null, "mInstance", true);
        startHostedService();
        connect();
        assertEquals("2", manager.getParam(SESSION, P_SESSION, null));
        // The new module reports 2, so the saved value was sent to the reader on connect.
        assertEquals("2", connectedAdapter().getParam(SESSION, P_SESSION, null));
        assertEquals("2", manager.getParam("DATA_ENCODE", "PARAM_DATA_ENCODE", null));
        assertNull(manager.getParam("TAG_EMBEDEDDATA", "PARAM_TAG_EMBEDEDDATA", null));
    }

    @Test
    public void restoreDefaultSettingsBringsTheDefaultsBack() throws Exception {
        connect();
        // The default is read before it is changed, so the comparison after restoreDefaultSettings
        // needs no hard-coded value.
        String defTimeout = manager.getParam("INV_TIME_OUT", "PARAM_INV_TIME_OUT", null);
        assertEquals(READER_STATE.OK_ERR, manager.setParam("INV_TIME_OUT", "PARAM_INV_TIME_OUT", "999"));
        assertTrue(manager.setPromptSoundEnable(false));
        assertTrue(manager.restoreDefaultSettings());
        assertEquals(defTimeout, manager.getParam("INV_TIME_OUT", "PARAM_INV_TIME_OUT", null));
        assertTrue(manager.isPromptSoundEnable());
    }

    @Test
    public void connectionStatesReachTheListenerAndTheBroadcast() throws Exception {
        List<Integer> broadcast = new CopyOnWriteArrayList<>();
        // Records EXTRA_UHF_STATE from each state broadcast, or -1 when the extra is missing.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add(intent.getIntExtra(UHFManager.EXTRA_UHF_STATE, -1));
            }
        }, new IntentFilter(UHFManager.ACTOIN_UHF_STATE_CHANGE));
        connect();
        assertEquals(READER_STATE.OK_ERR, manager.disconnect());
        waitFor(UHFManager.UHF_STATE_DISCONNECTED);
        List<Integer> expected = List.of(UHFManager.UHF_STATE_CONNECTING, UHFManager.UHF_STATE_CONNECTED,
                UHFManager.UHF_STATE_DISCONNECTED);
        // The listener must see exactly connecting, connected and disconnected, in that order.
        assertEquals(expected, readerStates);
        poll(() -> broadcast.size() >= expected.size());
        // The poll waits until at least three broadcasts have arrived, and the equality then rules
        // out extra or reordered broadcasts.
        assertEquals(expected, broadcast);
    }
}
