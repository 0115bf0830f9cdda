package net.quaritor.mobicontrol.datacollection;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.agent.AgentDevice;
import net.quaritor.mobicontrol.macro.MacroReplacer;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.schedule.Scheduler;
import net.quaritor.mobicontrol.snapshot.SDStorageFree;
import net.quaritor.mobicontrol.snapshot.SDStorageTotal;
import net.quaritor.mobicontrol.snapshot.SnapshotItem;
import net.quaritor.mobicontrol.snapshot.SnapshotItems;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.OsVersion;
import net.quaritor.standin.DeploymentServerPeer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowStatFs;

import static net.quaritor.mobicontrol.agent.AgentDevice.application;
import static net.quaritor.mobicontrol.agent.AgentDevice.await;
import static net.quaritor.mobicontrol.agent.AgentDevice.configure;
import static net.quaritor.mobicontrol.agent.AgentDevice.get;
import static net.quaritor.mobicontrol.agent.AgentDevice.set;
import static net.quaritor.mobicontrol.agent.AgentDevice.startService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device info, data collection, alerts and custom data, from the agent's start against the
 * deployment server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentDevice.NewProcessApplication.class)
public class DataTest {
    private static final long TIMEOUT = 20000;
    private static final int NOTIFY = 32;
    /** From 2000 to 2100, every minute, in Windows file time as the server writes schedules. */
    private static final String SCHEDULE = DateTimeUtils.convertJavaTimeToWindowsTime(946684800000L) + ","
            + DateTimeUtils.convertJavaTimeToWindowsTime(4102444800000L) + ",60";

    private DeploymentServerPeer server;

    @After
    public void tearDown() throws Exception {
        AgentDevice.shutDown();
        if (server != null) {
            server.close();
        }
    }

    /**
     * Connects the agent to a new stand-in and gives the first device info it sends.
     */
    private KeyValueString connect() throws Exception {
        server = new DeploymentServerPeer(0, System.out);
        configure(server.getPort());
        startService();
        final DeploymentServerPeer.Packet deviceInfo = server.await(DeploymentServerPeer.DEVICE_INFO, TIMEOUT);
        assertNotNull(deviceInfo);
        return new KeyValueString(deviceInfo.body().readString());
    }

    private void runScript(final String script) throws Exception {
        server.send(DeploymentServerPeer.SCRIPT, 0, DeploymentServerPeer.script(script));
        assertTrue(server.await(1, TIMEOUT).isResponse());
    }

    /**
     * Fires the alarms of the agent's schedules whose id holds the text, once that many are set, as
     * the alarm manager does when they are due.
     */
    private static void fireSchedules(final String idPart, final int count) throws Exception {
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) application().getSystemService(Context.ALARM_SERVICE));
        final List<Intent> due = new ArrayList<>();
        await(() -> {
            due.clear();
            for (final ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                final Intent intent = shadowOf(alarm.operation).getSavedIntent();
                if (intent.getAction().startsWith(Scheduler.ACTION) && intent.getAction().contains(idPart)) {
                    due.add(intent);
                }
            }
            return due.size() == count;
        });
        for (final Intent intent : due) {
            application().sendBroadcast(intent, Scheduler.PERMISSION_RECEIVE_ALARMS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the agent's notification (32) whose key-values hold the key.
     */
    public static KeyValueString awaitNotify(final DeploymentServerPeer server, final String key) throws Exception {
        DeploymentServerPeer.Packet packet;
        while ((packet = server.await(NOTIFY, TIMEOUT)) != null) {
            final SotiDataBuffer body = packet.body();
            body.readInt();
            body.readString();
            final KeyValueString values = new KeyValueString(body.readString());
            if (values.getKey(key) != null) {
                return values;
            }
        }
        throw new AssertionError("no notification with " + key);
    }

    /**
     * Writes the INI and XML files the CustomData section names, and the section.
     */
    private static void customData() throws Exception {
        final File ini = new File(application().getFilesDir(), "custom.ini");
        Files.write(ini.toPath(), "[Main]\r\nSite=Lab 7\r\nTemp=31\r\n".getBytes(StandardCharsets.UTF_8));
        final File xml = new File(application().getFilesDir(), "custom.xml");
        Files.write(xml.toPath(), "<config><version>4.2</version></config>".getBytes(StandardCharsets.UTF_8));
        set("CustomData", "Site", "ini://" + ini.getPath() + "?SC=Main&NM=Site");
        set("CustomData", "Version", "xml://" + xml.getPath() + "?XP=/config/version");
    }

    @Test
    public void deviceInfoHoldsTheMappedItemsOnConnectAndOnRequest() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300);
        final KeyValueString info = connect();
        assertEquals("Agent", info.getString("Name"));
        assertEquals(Build.VERSION.RELEASE, info.getString("OSVersion"));
        assertEquals(OsVersion.getModel(), info.getString("Model"));
        assertEquals("Android", info.getString("Platform"));
        assertEquals(Build.CPU_ABI, info.getString("Processor"));
        assertTrue(info.getLong("TotalMem") > info.getLong("FreeMem"));
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, (long) info.getLong("TotalSpace"));
        assertEquals(300L * ShadowStatFs.BLOCK_SIZE, (long) info.getLong("FreeSpace"));
        assertNotNull(info.getKey("TotalSD"));
        assertNotNull(info.getKey("DeviceTime"));
        assertTrue(info.getString("Info").contains("UUID:"));
        assertEquals("0", info.getString("PasscodeIsCompliantWithProfiles"));
        final Map<String, SnapshotItem> items = get(Key.get(new TypeLiteral<Map<String, SnapshotItem>>() { }, SnapshotItems.class));
        assertTrue(items.get("TotalSD") instanceof SDStorageTotal);
        assertTrue(items.get("FreeSD") instanceof SDStorageFree);

        server.send(DeploymentServerPeer.DEVICE_INFO, 0, new SotiDataBuffer());
        final DeploymentServerPeer.Packet reply = server.await(DeploymentServerPeer.DEVICE_INFO, TIMEOUT);
        assertTrue(reply.isResponse());
        final KeyValueString update = new KeyValueString(reply.body().readString());
        assertNotNull(update.getKey("FreeSpace"));
        assertNull(update.getKey("OSVersion"));
    }

    @Test
    public void collectorsStoreRowsOnTheirScheduleAndStatRequestsGetThemBack() throws Exception {
        connect();
        set("DataCollection", "S_Android1", SCHEDULE);
        set("DataCollection", "R1", "ITM='-3,-5';DEVH=64;DEVL=32;CS0=1;SEQ=3");
        runScript("__reloadcollectionschedules");
        final DataCollectionEngine engine = get(DataCollectionEngine.class);
        for (int rows = 1; rows <= 2; rows++) {
            final int count = rows;
            fireSchedules("DataCollection", 2);
            await(() -> {
                for (final CollectedItem item : engine.getCollectedItemsForDataCollection()) {
                    if (engine.getCollectedDataForItem(item).size() < count) {
                        return false;
                    }
                }
                return true;
            });
        }

        server.send(DeploymentServerPeer.BINARY_DATA, 0, DeploymentServerPeer.binary(1));
        int rows = 0;
        DeploymentServerPeer.Packet packet;
        while (!(packet = server.await(DeploymentServerPeer.BINARY_DATA, TIMEOUT)).isResponse()) {
            final SotiDataBuffer body = packet.body();
            assertEquals(1, body.readInt());
            final SotiDataBuffer stats = body.readBuffer();
            stats.readLong();
            final int size = stats.readInt();
            final int itemId = stats.readInt();
            assertTrue(itemId == -3 || itemId == -5);
            rows += size / (itemId == -3 ? 12 : 16);
        }
        assertEquals(4, rows);
        server.send(DeploymentServerPeer.DEVICE_INFO, 0, new SotiDataBuffer());
        final String info = server.await(DeploymentServerPeer.DEVICE_INFO, TIMEOUT).body().readString();
        assertEquals("R1:3|", new KeyValueString(info).getString("DCRV"));
    }

    @Test
    public void alertRulesScheduledAtStartCompareCustomValuesAndNotifyTheServer() throws Exception {
        connect();
        customData();
        set("Alert", "S_Android2", SCHEDULE);
        set("Alert", "ITemp", "EX=ini://" + new File(application().getFilesDir(), "custom.ini").getPath() + "?SC=Main&NM=Temp");
        set("Alert", "R4", "SEQ=9;AS=2;DEF=\"ID1=Temp;OPR1=0;VAL1=30;ID2=Temp;OPR2=2;VAL2=30;\"");
        get(MessageBus.class).sendMessageSilently("net.quaritor.mobicontrol.lifecycle.post_startup");
        fireSchedules("Alert", 1);

        final KeyValueString alert = awaitNotify(server, "RID");
        assertEquals("4", alert.getString("RID"));
        assertEquals("Temp", alert.getString("I0"));
        assertEquals("31", alert.getString("V0"));
        assertNull(alert.getKey("I1"));
    }

    @Test
    public void customDataReachesDeviceInfoAMacroAndACollector() throws Exception {
        customData();
        final KeyValueString info = connect();
        final KeyValueString custom = new KeyValueString(info.getString("CustomData"));
        assertEquals("Lab 7", custom.getString("Site"));
        assertEquals("4.2", custom.getString("Version"));
        assertEquals("site Lab 7", get(MacroReplacer.class).process("site %mccustomdata:Site%"));
        set("CustomData", "Temp(C)", "ini://" + new File(application().getFilesDir(), "custom.ini").getPath() + "?SC=Main&NM=Temp");
        assertEquals("31", get(MacroReplacer.class).process("%MCCustomData:Temp(C)%"));

        set("DataCollection", "S_Android1", SCHEDULE);
        set("DataCollection", "I7", "EX=ini://" + new File(application().getFilesDir(), "custom.ini").getPath() + "?SC=Main&NM=Site");
        set("DataCollection", "R2", "ITM=7;CS0=1;SEQ=1");
        runScript("__reloadcollectionschedules");
        fireSchedules("DataCollection", 1);
        final DataCollectionEngine engine = get(DataCollectionEngine.class);
        final CollectedItem item = engine.getCollectedItemsForDataCollection().iterator().next();
        await(() -> !engine.getCollectedDataForItem(item).isEmpty());
        final SotiDataBuffer row = engine.getCollectedDataForItem(item).get(0).getData();
        row.readLong();
        assertEquals("Lab 7", row.readString());
    }

    @Test
    public void anIniValueKeepsTheEqualsSignsItHolds() throws Exception {
        final File ini = new File(application().getFilesDir(), "query.ini");
        Files.write(ini.toPath(), "[Main]\r\nQuery=a=b\r\n".getBytes(StandardCharsets.UTF_8));
        set("CustomData", "Query", "ini://" + ini.getPath() + "?SC=Main&NM=Query");
        assertEquals("q a=b", get(MacroReplacer.class).process("q %mccustomdata:Query%"));
    }

    @Test
    public void aRuleWithoutItsScheduleCollectsNothingAndBadItemsFailTheRule() {
        set("DataCollection", "R1", "ITM=-3;CS0=5");
        final DataCollectionEngine engine = get(DataCollectionEngine.class);
        assertTrue(engine.getCollectedItemsForDataCollection().isEmpty());
        set("DataCollection", "S_Android5", SCHEDULE);
        assertEquals(1, engine.getCollectedItemsForDataCollection().size());
        set("DataCollection", "R1", "ITM='-3, x';CS0=5");
        try {
            engine.getCollectedItemsForDataCollection();
            throw new AssertionError("parsed");
        } catch (final CollectedItemsParseException expected) {
            assertTrue(expected.getMessage().contains("-3, x"));
        }
    }
}
