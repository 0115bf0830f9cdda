package net.quaritor.mobicontrol.agent;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.ssl.TrustDialogManager;
import net.quaritor.standin.DeploymentServerPeer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import static net.quaritor.mobicontrol.agent.AgentDevice.application;
import static net.quaritor.mobicontrol.agent.AgentDevice.await;
import static net.quaritor.mobicontrol.agent.AgentDevice.awaitDeviceInfo;
import static net.quaritor.mobicontrol.agent.AgentDevice.awaitState;
import static net.quaritor.mobicontrol.agent.AgentDevice.configure;
import static net.quaritor.mobicontrol.agent.AgentDevice.get;
import static net.quaritor.mobicontrol.agent.AgentDevice.passTime;
import static net.quaritor.mobicontrol.agent.AgentDevice.startService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The agent from its start to its connection with the deployment server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentDevice.NewProcessApplication.class)
public class AgentConnectionTest {
    private static final long TIMEOUT = 20000;

    private final List<DeploymentServerPeer> servers = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        AgentDevice.shutDown();
        for (final DeploymentServerPeer server : servers) {
            server.close();
        }
    }

    private DeploymentServerPeer server(final int port) throws Exception {
        final DeploymentServerPeer server = new DeploymentServerPeer(port, System.out);
        servers.add(server);
        return server;
    }

    /**
     * Waits until the service has a reconnection waiting on the main looper.
     */
    private static void awaitRetry() throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0;
            }
        });
    }

    @Test
    public void startSendsLifecycleMessagesAndRunsTheServiceWithItsNotification() throws Exception {
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        get(MessageBus.class).registerListener("net.quaritor.mobicontrol.service.startup", new MessageListener() {
            @Override
            public void receive(final Message message) {
                seen.add(message.getDestination());
            }
        });
        assertTrue(get(AgentManager.class).isTrialMode());

        startService();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !seen.isEmpty();
            }
        });
        get(MessageBus.class).sendMessageSilently(ServiceCommand.SET_FOREGROUND.asMessage());
        final NotificationManager notifications = (NotificationManager) application().getSystemService(Context.NOTIFICATION_SERVICE);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shadowOf(notifications).getAllNotifications().isEmpty();
            }
        });
        assertEquals(StateId.DISCONNECTED, AgentDevice.state());
    }

    @Test
    public void connectsSendsDeviceInfoAnswersPulsesAndDisconnectsOnCommand() throws Exception {
        final DeploymentServerPeer server = server(0);
        configure(server.getPort());
        startService();

        final DeploymentServerPeer.Packet deviceInfo = server.await(DeploymentServerPeer.DEVICE_INFO, TIMEOUT);
        assertNotNull(deviceInfo);
        final KeyValueString info = new KeyValueString(deviceInfo.body().readString());
        assertNotNull(info.getString("DeviceName"));
        final String programs = info.getString("Programs");
        assertNotNull(programs);
        assertTrue(programs, programs.contains("net.quaritor.pocketcontroller"));
        awaitState(StateId.CONNECTED);

        server.send(DeploymentServerPeer.PULSE, 0, new SotiDataBuffer());
        assertTrue(server.await(DeploymentServerPeer.PULSE, TIMEOUT).isResponse());

        get(MessageBus.class).sendMessageSilently(ServiceCommand.DISCONNECT.asMessage());
        awaitState(StateId.DISCONNECTED);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.isConnected();
            }
        });
    }

    @Test
    public void waitsWhileTheServerIsDownAndReconnectsAfterTheRetryDelay() throws Exception {
        final DeploymentServerPeer probe = new DeploymentServerPeer(0, System.out);
        final int port = probe.getPort();
        probe.close();
        configure(port);
        startService();
        awaitRetry();
        passTime(AgentDevice.RETRY_DELAY / 2);
        assertEquals(StateId.DISCONNECTED, AgentDevice.state());

        final DeploymentServerPeer server = server(port);
        passTime(AgentDevice.RETRY_DELAY);
        assertNotNull(server.await(DeploymentServerPeer.DEVICE_INFO, TIMEOUT));
        awaitState(StateId.CONNECTED);

        server.dropConnection();
        awaitRetry();
        assertEquals(StateId.DISCONNECTED, AgentDevice.state());
        passTime(AgentDevice.RETRY_DELAY);
        assertNotNull(server.await(DeploymentServerPeer.DEVICE_INFO, TIMEOUT));
    }

    @Test
    public void aTlsServerNoStoreTrustsIsTrustedOnceTheUserAccepts() throws Exception {
        final DeploymentServerPeer server = DeploymentServerPeer.withTls(0, System.out);
        servers.add(server);
        configure(server.getPort());
        AgentDevice.set("Comm", "TLS", "1");
        get(TrustDialogManager.class).setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        startService();

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertNull(server.await(DeploymentServerPeer.DEVICE_INFO, 100));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        awaitDeviceInfo(server);
        awaitState(StateId.CONNECTED);
    }

    @Test
    public void theRestartAlarmStartsTheServiceAndNetworkUpReconnects() throws Exception {
        final DeploymentServerPeer server = server(0);
        configure(server.getPort());
        final AlarmManager alarms = (AlarmManager) application().getSystemService(Context.ALARM_SERVICE);
        final ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(300000, alarm.getIntervalMs());
        assertFalse(AgentDevice.isServiceRunning());
        shadowOf(alarms).fireAlarm(alarm);
        AgentDevice.runStartedServices();
        assertNotNull(server.await(DeploymentServerPeer.DEVICE_INFO, TIMEOUT));

        get(MessageBus.class).sendMessageSilently(ServiceCommand.DISCONNECT.asMessage());
        awaitState(StateId.DISCONNECTED);
        application().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitDeviceInfo(server);
    }

    @Test
    public void connectsOnlyInsideTheConnectionSchedule() throws Exception {
        final DeploymentServerPeer server = server(0);
        configure(server.getPort());
        final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        AgentDevice.set("Comm", "ConnMode", "1");
        AgentDevice.set("Schedules", "Schd1", String.format("DAILY,%d:00-%d:01", (hour + 12) % 24, (hour + 12) % 24));
        startService();
        assertNull(server.await(DeploymentServerPeer.DEVICE_INFO, 1000));

        AgentDevice.set("Schedules", "Schd1", String.format("DAILY,%d:00-%d:00", hour, hour + 1));
        get(MessageBus.class).sendMessageSilently(ServiceCommand.CHECK_SETTINGS_AND_CONNECT.asMessage());
        awaitDeviceInfo(server);
    }
}
