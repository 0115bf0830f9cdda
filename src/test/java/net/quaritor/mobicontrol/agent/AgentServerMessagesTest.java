package net.quaritor.mobicontrol.agent;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import net.quaritor.comm.MessageHandlers;
import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.comm.connectionsettings.DeploymentServerStorage;
import net.quaritor.comm.connectionsettings.SocketConnectionSettings;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.comm.provider.CommMsgProvider;
import net.quaritor.mobicontrol.CommMessageProviders;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ds.auth.DsAuthenticationStorage;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.location.MessageHandler;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.network.NetworkTest;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.tnc.AgentTcState;
import net.quaritor.mobicontrol.tnc.TcActivity;
import net.quaritor.mobicontrol.tnc.TcState;
import net.quaritor.mobicontrol.tnc.TcStorage;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.ssl.RootCertificateStorage;
import net.quaritor.standin.DeploymentServerPeer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import static net.quaritor.mobicontrol.agent.AgentDevice.application;
import static net.quaritor.mobicontrol.agent.AgentDevice.await;
import static net.quaritor.mobicontrol.agent.AgentDevice.awaitDeviceInfo;
import static net.quaritor.mobicontrol.agent.AgentDevice.awaitState;
import static net.quaritor.mobicontrol.agent.AgentDevice.configure;
import static net.quaritor.mobicontrol.agent.AgentDevice.get;
import static net.quaritor.mobicontrol.agent.AgentDevice.set;
import static net.quaritor.mobicontrol.agent.AgentDevice.startService;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the deployment server stand-in sends and how the agent answers it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentDevice.NewProcessApplication.class)
public class AgentServerMessagesTest {
    private static final long TIMEOUT = 20000;

    private DeploymentServerPeer server;

    @After
    public void tearDown() throws Exception {
        AgentDevice.shutDown();
        if (server != null) {
            server.close();
        }
    }

    /**
     * Starts the agent against a new stand-in that sends the queued messages after the first
     * device info.
     */
    private void connect(final int resultCode, final Runnable queue) throws Exception {
        server = new DeploymentServerPeer(0, System.out);
        server.setResultCode(resultCode);
        queue.run();
        configure(server.getPort());
        startService();
        assertNotNull(server.await(DeploymentServerPeer.DEVICE_INFO, TIMEOUT));
        awaitState(StateId.CONNECTED);
    }

    private List<String> listen(final String destination) {
        final List<String> seen = new ArrayList<>();
        get(MessageBus.class).registerListener(destination, new MessageListener() {
            @Override
            public void receive(final Message message) {
                seen.add(message.getDestination());
            }
        });
        return seen;
    }

    @Test
    public void deviceConfigIsStoredAndEveryDecodedTypeHasAHandlerAndADisablingResultDisconnects() throws Exception {
        final Map<Integer, CommMsgProvider> providers = get(Key.get(new TypeLiteral<Map<Integer, CommMsgProvider>>() { },
                CommMessageProviders.class));
        final Map<Integer, MessageHandler> handlers = get(Key.get(new TypeLiteral<Map<Integer, MessageHandler>>() { },
                MessageHandlers.class));
        assertTrue(handlers.keySet().containsAll(providers.keySet()));

        connect(0, new Runnable() {
            @Override
            public void run() {
                try {
                    set("_private", "disableReconnect", "1");
                    server.queue(DeploymentServerPeer.DEVICE_CONFIG, DeploymentServerPeer.config("DeviceID=\"D-1\";DeviceName=\"Renamed\";"));
                } catch (final Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        assertTrue(server.await(DeploymentServerPeer.DEVICE_CONFIG, TIMEOUT).isResponse());
        assertEquals("D-1", get(ConnectionSettings.class).getDeviceId().get());
        assertEquals("Renamed", get(ConnectionSettings.class).getDeviceName().get());
        assertTrue(get(AgentManager.class).isConfigReceived());
        assertFalse(get(SocketConnectionSettings.class).isAutoReconnectDisabled());

        final SotiDataBuffer connectionInfo = new SotiDataBuffer();
        connectionInfo.writeString("");
        connectionInfo.writeByte(5);
        connectionInfo.writeInt(-1);
        connectionInfo.writeBoolean(false);
        server.send(1, 0, connectionInfo);
        assertTrue(server.await(1, TIMEOUT).isResponse());

        final SotiDataBuffer disabled = new SotiDataBuffer();
        disabled.writeInt(106);
        server.send(DeploymentServerPeer.RESULT, 0, disabled);
        awaitState(StateId.DISCONNECTED);
    }

    @Test
    public void enrollmentCompletesOnResult401AndTheAgentThenConnectsToItsServer() throws Exception {
        server = new DeploymentServerPeer(0, System.out);
        server.setResultCode(401);
        configure(server.getPort());
        set("Info", "EnrollmentID", "E-1");
        set("Enrolment", "ServerName", "127.0.0.1:" + server.getPort());
        final List<String> enrolled = listen("net.quaritor.mobicontrol.COMMMGR_ENROLLMENT_OK");
        startService();

        assertNotNull(server.await(DeploymentServerPeer.DEVICE_INFO, TIMEOUT));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !enrolled.isEmpty();
            }
        });
        assertFalse(get(AgentManager.class).isEnrollmentPending());
        assertEquals(StateId.ENROLLING, AgentDevice.state());

        server.setResultCode(0);
        server.dropConnection();
        assertNotNull(server.await(DeploymentServerPeer.DEVICE_INFO, TIMEOUT));
        awaitState(StateId.CONNECTED);
    }

    @Test
    public void scriptReachesTheScriptEngineAndIsAcknowledged() throws Exception {
        connect(0, new Runnable() {
            @Override
            public void run() {
                try {
                    server.queue(DeploymentServerPeer.SCRIPT, DeploymentServerPeer.script("foregroundmode on"));
                } catch (final Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        final DeploymentServerPeer.Packet ack = server.await(1, TIMEOUT);
        assertTrue(ack.isResponse());
        final NotificationManager notifications = (NotificationManager) application().getSystemService(Context.NOTIFICATION_SERVICE);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shadowOf(notifications).getAllNotifications().isEmpty();
            }
        });
    }

    @Test
    public void filesAreWrittenFoldersListedAndBinaryRequestsAnswered() throws Exception {
        final byte[] data = new byte[10000];
        new Random(1).nextBytes(data);
        final File local = File.createTempFile("upload", ".bin");
        Files.write(local.toPath(), data);
        final File folder = new File(application().getFilesDir(), "incoming");
        final File target = new File(folder, "data.bin");
        connect(0, new Runnable() {
            @Override
            public void run() {
                try {
                    server.queueFile(local, target.getPath());
                } catch (final Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        assertTrue(server.await(DeploymentServerPeer.FILE_INFO, TIMEOUT).isResponse());
        assertNotNull(server.await(DeploymentServerPeer.FILE_BLOCK, TIMEOUT));
        assertNotNull(server.await(DeploymentServerPeer.FILE_BLOCK, TIMEOUT));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return target.length() == data.length;
            }
        });
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));

        server.send(DeploymentServerPeer.DIRECTORY_INFO, 0, DeploymentServerPeer.directoryRequest(folder.getPath()));
        final SotiDataBuffer listing = server.await(DeploymentServerPeer.DIRECTORY_INFO, TIMEOUT).body();
        assertEquals(1, listing.readInt());
        assertEquals(folder.getPath(), listing.readString());
        listing.skipBytes(8);
        assertEquals(1, listing.readInt());
        assertTrue(listing.readString().endsWith("data.bin"));

        server.send(DeploymentServerPeer.BINARY_DATA, 0, DeploymentServerPeer.binary(0));
        assertTrue(server.await(DeploymentServerPeer.BINARY_DATA, TIMEOUT).isResponse());

        // A file named without a folder goes to the storage card; with no card the journal says so.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        final SotiDataBuffer block = new SotiDataBuffer();
        block.writeInt(200);
        block.writeString("loose.bin");
        block.writeInt(0);
        block.writeBlob(data, 0, 10);
        server.send(DeploymentServerPeer.FILE_BLOCK, 0, block);
        final String warning = application().getString(R.string.str_err_sdcard_not_mounted);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return get(EventJournal.class).getAll().toString().contains(warning);
            }
        });
    }

    @Test
    public void termsAcceptedSendDeviceInfoAndRejectedUnenroll() throws Exception {
        connect(0, new Runnable() {
            @Override
            public void run() {
            }
        });
        final TcStorage tc = get(TcStorage.class);
        set("Device", "TCLink", "http://127.0.0.1/terms");
        tc.setState(TcState.PENDING_FOR_ACCEPTANCE);
        tc.setAgentTcState(AgentTcState.FIRST_ENROLLMENT_TC_PENDING);

        TcActivity activity = Robolectric.buildActivity(TcActivity.class).setup().get();
        final WebView page = (WebView) activity.findViewById(R.id.tnc_content_textview);
        assertEquals("http://127.0.0.1/terms", shadowOf(page).getLastLoadedUrl());
        ((CheckBox) activity.findViewById(R.id.tnc_checkbox)).setChecked(true);
        activity.findViewById(R.id.tnc_accept_button).performClick();
        assertEquals(AgentTcState.FIRST_ENROLLMENT_TC_ACCEPTED, tc.getAgentTcState());
        awaitDeviceInfo(server);

        tc.setState(TcState.PENDING_FOR_ACCEPTANCE);
        tc.setAgentTcState(AgentTcState.FIRST_ENROLLMENT_TC_PENDING);
        activity = Robolectric.buildActivity(TcActivity.class).setup().get();
        activity.findViewById(R.id.tnc_reject_button).performClick();
        awaitState(StateId.DISCONNECTED);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !get(AgentManager.class).hasConnectionConfiguration();
            }
        });
    }

    /**
     * Connects, has the server send a device configuration and waits until the agent has backed its
     * connection settings up.
     */
    private android.content.SharedPreferences connectAndAwaitBackup() throws Exception {
        connect(0, new Runnable() {
            @Override
            public void run() {
                try {
                    server.queue(DeploymentServerPeer.DEVICE_CONFIG, DeploymentServerPeer.config("DeviceID=\"D-1\";"));
                } catch (final Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        assertNotNull(server.await(DeploymentServerPeer.DEVICE_CONFIG, TIMEOUT));
        final android.content.SharedPreferences backup = application().getSharedPreferences("connectionSettingsBackup", Context.MODE_PRIVATE);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !backup.getAll().isEmpty();
            }
        });
        return backup;
    }

    @Test
    public void unenrollDisconnectsAndClearsSettingsCertificatesAndBackup() throws Exception {
        final android.content.SharedPreferences backup = connectAndAwaitBackup();
        get(RootCertificateStorage.class).setUserTrusted(true);

        get(MessageBus.class).sendMessageSilently(ServiceCommand.UNENROLL_AGENT.asMessage());
        awaitState(StateId.DISCONNECTED);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backup.getAll().isEmpty() && !get(AgentManager.class).hasConnectionConfiguration();
            }
        });
        assertFalse(get(DeploymentServerStorage.class).hasDeploymentServers());
        assertFalse(get(RootCertificateStorage.class).isUserTrusted());
    }

    @Test
    public void connectionSettingsAreBackedUpAndRestored() throws Exception {
        connectAndAwaitBackup();
        final String certificate = StringUtils.byteArrayToHex(Base64.getDecoder().decode(NetworkTest.CERTIFICATE));
        set(RootCertificateStorage.MC_ROOT_CERT_SECTION, "Cert0", certificate);
        final Bundle bundle = get(ConnectionInformationStorage.class).getConnectionInformationBackup();
        final Integer authType = get(DsAuthenticationStorage.class).getAuthType();

        get(DeploymentServerStorage.class).clear();
        get(ConnectionSettings.class).clear();
        assertFalse(get(AgentManager.class).hasConnectionConfiguration());
        get(MessageBus.class).sendMessageSilently("net.quaritor.mobicontrol.lifecycle.post_startup");
        assertTrue(get(AgentManager.class).hasConnectionConfiguration());
        assertEquals("127.0.0.1", get(DeploymentServerStorage.class).getDeploymentServers().iterator().next().getHost());

        get(DeploymentServerStorage.class).clear();
        get(RootCertificateStorage.class).clear();
        get(ConnectionInformationStorage.class).restoreConnectionInformation(bundle);
        assertEquals(Arrays.asList("127.0.0.1:" + server.getPort()),
                Arrays.asList(get(DeploymentServerStorage.class).getDeploymentServers().iterator().next().getAddress()));
        assertEquals(authType, get(DsAuthenticationStorage.class).getAuthType());
        assertTrue(get(RootCertificateStorage.class).getMcRootCertsFromStorage().contains(certificate));
    }
}
