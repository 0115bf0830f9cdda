package net.quaritor.mobicontrol.location;

import android.Manifest;
import android.app.AlarmManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TimeZone;

import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.admin.DeviceAdmin;
import net.quaritor.mobicontrol.agent.AgentDevice;
import net.quaritor.mobicontrol.datacollection.DataTest;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.outofcontact.OutOfContactPolicyManager;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.standin.DeploymentServerPeer;
import net.quaritor.standin.SntpPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;

import static net.quaritor.mobicontrol.agent.AgentDevice.application;
import static net.quaritor.mobicontrol.agent.AgentDevice.await;
import static net.quaritor.mobicontrol.agent.AgentDevice.awaitState;
import static net.quaritor.mobicontrol.agent.AgentDevice.configure;
import static net.quaritor.mobicontrol.agent.AgentDevice.get;
import static net.quaritor.mobicontrol.agent.AgentDevice.passTime;
import static net.quaritor.mobicontrol.agent.AgentDevice.set;
import static net.quaritor.mobicontrol.agent.AgentDevice.startService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Geofence, location, out of contact and time sync, from the agent's start against the deployment
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentDevice.NewProcessApplication.class, shadows = LocationTimeTest.ShadowClockAlarmManager.class)
public class LocationTimeTest {
    private static final long TIMEOUT = 20000;
    private static final int LBS = 35;

    private DeploymentServerPeer server;

    /**
     * The device's clock as the alarm manager sets it: the time it was last set to.
     */
    @Implements(AlarmManager.class)
    public static class ShadowClockAlarmManager extends ShadowAlarmManager {
        static volatile long time;

        @Implementation
        protected void setTime(final long millis) {
            time = millis;
        }
    }

    @Before
    public void setUp() {
        ShadowClockAlarmManager.time = 0;
        shadowOf(application().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((DevicePolicyManager) application().getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(application(), DeviceAdmin.class));
    }

    @After
    public void tearDown() throws Exception {
        AgentDevice.shutDown();
        if (server != null) {
            server.close();
        }
    }

    private void connect() throws Exception {
        server = new DeploymentServerPeer(0, System.out);
        configure(server.getPort());
        startService();
        assertNotNull(server.await(DeploymentServerPeer.DEVICE_INFO, TIMEOUT));
        awaitState(StateId.CONNECTED);
    }

    private void runScript(final String script) throws Exception {
        server.send(DeploymentServerPeer.SCRIPT, 0, DeploymentServerPeer.script(script));
        assertTrue(server.await(1, TIMEOUT).isResponse());
    }

    private static void writeScript(final String name, final String script) throws Exception {
        final File file = new File(get(Environment.class).getScriptFolder() + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), script.getBytes(StandardCharsets.UTF_8));
    }

    private static String setting(final String section, final String key) {
        return get(SettingsStorage.class).getValue(StorageKey.forSectionAndKey(section, key)).getString().orNull();
    }

    private static ShadowLocationManager locations() {
        return shadowOf((LocationManager) application().getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * A fix of the GPS, given once the agent listens to it.
     */
    private static void moveTo(final double latitude, final double longitude) throws Exception {
        await(() -> !locations().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        final Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations().simulateLocation(location);
    }

    @Test
    public void crossingAFenceRunsTheRuleScriptAndNotifiesTheServerOrQueuesTheAlert() throws Exception {
        writeScript("enter.txt", "writeprivateprofstring Geo Entered yes");
        writeScript("exit.txt", "writeprivateprofstring Geo Left yes");
        set("Geofencing", "CurrentAlerts", "A1,A3");
        set("Geofencing", "ScheduleAlerts0", "A1,A3");
        set("Geofencing", "A1", "1|2|enter.txt");
        set("Geofencing", "A3", "7|2|exit.txt");
        set("Geofencing", "F2", "43.0,-79.1,43.0,-79.0,43.1,-79.0,43.1,-79.1");
        set("Geofencing-Agent", "FenceCooldownTime", "0");
        set("Geofencing-Agent", "MinUpdateTime", "0");
        connect();
        runScript("apply geofence");

        moveTo(43.05, -79.05);
        final KeyValueString entered = DataTest.awaitNotify(server, "fenceId");
        assertEquals("2", entered.getString("fenceId"));
        await(() -> "yes".equals(setting("Geo", "Entered")));

        get(MessageBus.class).sendMessageSilently(ServiceCommand.DISCONNECT.asMessage());
        awaitState(StateId.DISCONNECTED);
        // Far north on the line of the fence's east edge: out, though the line runs on.
        moveTo(44.0, -79.0);
        await(() -> "yes".equals(setting("Geo", "Left")));
        moveTo(44.0, -79.05);
        await(() -> "yes".equals(setting("Geo", "Left")));

        server.queue(DeploymentServerPeer.DEVICE_CONFIG, DeploymentServerPeer.config("DeviceName=\"Agent\";"));
        get(MessageBus.class).sendMessageSilently(ServiceCommand.CONNECT_SILENT.asMessage());
        awaitState(StateId.CONNECTED);
        final KeyValueString left = DataTest.awaitNotify(server, "fenceId");
        assertEquals("44", left.getString("latitude").substring(0, 2));
    }

    @Test
    public void locateTrackAndStopAnswerWithTheDeviceLocation() throws Exception {
        connect();
        final SotiDataBuffer locate = new SotiDataBuffer();
        locate.writeByte(4);
        locate.writeInt(60000);
        server.send(LBS, 0, locate);
        moveTo(45.5, -73.6);
        final SotiDataBuffer fix = server.await(LBS, TIMEOUT).body();
        assertEquals(3, fix.readByte());
        assertEquals(45.5, Double.longBitsToDouble(fix.readLong()), 1e-9);
        assertEquals(-73.6, Double.longBitsToDouble(fix.readLong()), 1e-9);
        await(() -> locations().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        final SotiDataBuffer track = new SotiDataBuffer();
        track.writeByte(5);
        track.writeInt(1);
        track.writeInt(600000);
        server.send(LBS, 0, track);
        moveTo(45.6, -73.6);
        assertNotNull(server.await(LBS, TIMEOUT));
        passTime(2000);
        moveTo(45.7, -73.6);
        final SotiDataBuffer second = server.await(LBS, TIMEOUT).body();
        second.readByte();
        assertEquals(45.7, Double.longBitsToDouble(second.readLong()), 1e-9);

        final SotiDataBuffer stop = new SotiDataBuffer();
        stop.writeByte(6);
        server.send(LBS, 0, stop);
        await(() -> locations().getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void afterTheSetTimeWithoutAConnectionTheScriptsRun() throws Exception {
        writeScript("ooc.txt", "writeprivateprofstring Contact Lost yes");
        set("AdvSec", "AdvActionCount", "1");
        set("AdvSec", "AdvAction1", "0|30,0|x|ooc.txt");
        connect();
        runScript("apply startconnectiondetect");
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) application().getSystemService(Context.ALARM_SERVICE));

        get(MessageBus.class).sendMessageSilently(ServiceCommand.DISCONNECT.asMessage());
        awaitState(StateId.DISCONNECTED);
        Intent alarm = null;
        for (final ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
            final Intent intent = shadowOf(scheduled.operation).getSavedIntent();
            if ((OutOfContactPolicyManager.ACTION_OUT_OF_CONTACT_ALARM + 0).equals(intent.getAction())) {
                assertTrue(scheduled.triggerAtTime >= 30 * 60000);
                alarm = intent;
            }
        }
        assertNotNull(alarm);
        application().sendBroadcast(alarm, OutOfContactPolicyManager.PERMISSION_RECEIVE_ALARMS);
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> "yes".equals(setting("Contact", "Lost")));
    }

    @Test
    public void timeSyncFollowsAnSntpServerAndTheDeploymentServersTime() throws Exception {
        try (SntpPeer sntp = new SntpPeer(0, 3600000).start()) {
            set("Info", "TimeSyncServerType", "1");
            set("Info", "DefaultSNTPServer", "127.0.0.1:" + sntp.getPort());
            Settings.System.putInt(application().getContentResolver(), "auto_time", 1);
            connect();
            final long before = System.currentTimeMillis();
            runScript("apply timesync");
            await(() -> ShadowClockAlarmManager.time != 0);
            assertEquals(before + 3600000, ShadowClockAlarmManager.time, 60000);
            assertEquals(0, Settings.System.getInt(application().getContentResolver(), "auto_time"));
        }

        final long serverTime = 1700000000000L;
        server.send(DeploymentServerPeer.DEVICE_CONFIG, 0, DeploymentServerPeer.config("TimeSyncServerType=2;DepServerTimeSyncType=1;SyncTimer="
                + DateTimeUtils.convertJavaTimeToWindowsTime(serverTime) + ";TZ.DstName=\"Asia/Tokyo\";TZ.StdName=\"Japan\";"));
        await(() -> ShadowClockAlarmManager.time == serverTime);
        await(() -> "Asia/Tokyo".equals(TimeZone.getDefault().getID()));
        // The second apply keeps the user's setting, which a wipe gives back.
        get(MessageBus.class).sendMessageSilently("net.quaritor.mobicontrol.agentWipe");
        await(() -> Settings.System.getInt(application().getContentResolver(), "auto_time", 0) == 1);
    }
}
