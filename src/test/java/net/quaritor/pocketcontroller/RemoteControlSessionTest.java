package net.quaritor.pocketcontroller;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.remotecontrol.RemoteControlCmdEngine;
import net.quaritor.mobicontrol.remotecontrol.RemoteControlScreenEngine;
import net.quaritor.pocketcontroller.settings.PocketControllerSettings;
import net.quaritor.pocketcontroller.ui.MainActivity;
import net.quaritor.pocketcontroller.ui.MessageBoxDialogActivityModified;
import net.quaritor.pocketcontroller.ui.MissedPromptDialogActivity;
import net.quaritor.remotecontrol.SotiReturnCode;
import net.quaritor.standin.PcClientPeer;
import net.quaritor.standin.ShadowNativeScreenEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static net.quaritor.pocketcontroller.PocketControllerDevice.application;
import static net.quaritor.pocketcontroller.PocketControllerDevice.idle;
import static net.quaritor.pocketcontroller.PocketControllerDevice.runStartedServices;
import static net.quaritor.pocketcontroller.PocketControllerDevice.whileLooping;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Discovery and remote-control sessions, driven by the desktop stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PocketControllerDevice.PlatformSignedApplication.class, shadows = {ShadowNativeScreenEngine.class, PocketControllerDevice.InputDispatcher.class})
public class RemoteControlSessionTest {

    private static final String HOST = "127.0.0.1";

    @Before
    public void setUp() throws Exception {
        runStartedServices();
    }

    @After
    public void tearDown() throws Exception {
        PocketControllerDevice.shutDown();
    }

    @Test
    public void discoveryAnswersOnTcpAndOnTheMulticastServerOnceWifiIsUp() throws Exception {
        final String reply = PcClientPeer.discover(HOST);
        assertTrue(reply, reply.contains("protocol.version=\"2.1\"") && reply.contains("licenseState=\"PAID\"")
                && reply.contains("batteryLevel=\"80\""));

        shadowOf((ConnectivityManager) application().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        application().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(reply, PcClientPeer.discoverUdp(HOST));
    }

    @Test
    public void discoveryIgnoresAnotherKeyword() throws Exception {
        final SotiDataBuffer keyword = new SotiDataBuffer();
        keyword.writeString("PCPROWINDOWS");
        try (Socket socket = new Socket(HOST, PcClientPeer.DISCOVERY_PORT)) {
            final SotiDataBuffer request = new SotiDataBuffer();
            request.writeInt(keyword.getLength());
            request.write(keyword.getArray(), 0, keyword.getLength());
            socket.getOutputStream().write(request.toArray());
            new DataInputStream(socket.getInputStream()).readInt();
            fail("answered another keyword");
        } catch (final EOFException expected) {
            // closed without an answer
        }
    }

    @Test
    public void sessionServesFilesDeviceInfoScreenAndInput() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final String root = new File(application().getFilesDir(), "rc").getPath();
        final byte[] data = new byte[5000];
        new Random(1).nextBytes(data);

        try (PcClientPeer client = new PcClientPeer(HOST, PcClientPeer.SESSION_PORT, System.out)) {
            assertEquals(SotiReturnCode.PCR_OK, client.connect(null));
            assertTrue(client.info().contains("platform=90000"));

            assertEquals(0, client.code(RemoteControlCmdEngine.CMD_MAKE_DIRECTORY, root));
            assertEquals(0, client.code(RemoteControlCmdEngine.CMD_MAKE_DIRECTORY, root + "/dir"));
            assertEquals(0, client.put(data, root + "/dir/a.bin"));
            assertEquals(Arrays.asList("a.bin"), sorted(client.list(root + "/dir/*")));
            assertEquals(0, client.put(data, root + "/dir/abin"));
            assertEquals(Arrays.asList("a.bin"), sorted(client.list(root + "/dir/*.bin")));
            assertArrayEquals(data, client.get(root + "/dir/a.bin"));

            assertEquals(0, client.copyOrMove(RemoteControlCmdEngine.CMD_COPY_FILE, root + "/dir/a.bin", root + "/b.bin"));
            assertEquals(0, client.copyOrMove(RemoteControlCmdEngine.CMD_MOVE_FILE, root + "/b.bin", root + "/c.bin"));
            assertEquals(Arrays.asList("c.bin", "dir/"), sorted(client.list(root + "/*")));
            assertEquals(0, client.touch(root + "/c.bin", 1000000000000L));
            assertEquals(1000000000000L, new File(root, "c.bin").lastModified());
            assertEquals(0, client.code(RemoteControlCmdEngine.CMD_DELETE_FILE, root + "/c.bin"));
            assertFalse(new File(root, "c.bin").exists());

            assertEquals(2, client.code(RemoteControlCmdEngine.CMD_DELETE_FILE, root + "/missing"));
            assertNull(client.list(root + "/missing/*"));

            final SotiDataBuffer frame = whileLooping(() -> client.screen(2));
            assertEquals(application().getResources().getDisplayMetrics().widthPixels, frame.readInt());
            assertEquals(0, client.input(RemoteControlScreenEngine.CMD_TOUCH_EVENT, 0, 10, 20));
            assertEquals(0, client.input(RemoteControlScreenEngine.CMD_TOUCH_EVENT, 1, 10, 20));
            assertEquals(0, client.input(RemoteControlScreenEngine.CMD_KEY_EVENT, 0, KeyEvent.KEYCODE_BACK, 0));
            assertEquals(0, client.input(RemoteControlScreenEngine.CMD_KEY_EVENT, 1, KeyEvent.KEYCODE_BACK, 0));
            idle();
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void aNewSessionEndsTheOneBefore() throws Exception {
        try (PcClientPeer first = new PcClientPeer(HOST, PcClientPeer.SESSION_PORT, System.out)) {
            assertEquals(SotiReturnCode.PCR_OK, first.connect(null));
            final PcClientPeer second = new PcClientPeer(HOST, PcClientPeer.SESSION_PORT, System.out);
            assertEquals(SotiReturnCode.PCR_OK, second.connect(null));
            try {
                first.info();
                fail("the first session still answers");
            } catch (final IOException expected) {
                // closed by the second
            }
            second.close();
        }
    }

    @Test
    public void aSessionMessageTooLargeToHoldEndsTheSession() throws Exception {
        try (Socket socket = new Socket(HOST, PcClientPeer.SESSION_PORT)) {
            socket.setSoTimeout(10000);
            final SotiDataBuffer header = new SotiDataBuffer();
            header.writeInt(0x7FFFFF7F);
            socket.getOutputStream().write(header.toArray());
            assertEquals(-1, socket.getInputStream().read());
        }
    }

    @Test
    public void aPasswordIsAskedBeforeAnyCommand() throws Exception {
        final PocketControllerSettings settings = BaseApplication.getInjector().getInstance(PocketControllerSettings.class);
        settings.setPassword("secret");
        settings.setPasswordFlag(true);

        try (PcClientPeer client = new PcClientPeer(HOST, PcClientPeer.SESSION_PORT, System.out)) {
            assertEquals(SotiReturnCode.PCR_LOGIN_REQUIRED, client.connect(null));
            assertEquals(SotiReturnCode.PCR_LOGIN_REQUIRED, client.code(RemoteControlCmdEngine.CMD_DEVICE_INFO));
        }
        try (PcClientPeer client = new PcClientPeer(HOST, PcClientPeer.SESSION_PORT, System.out)) {
            assertEquals(SotiReturnCode.PCR_LOGIN_FAILED, client.connect("wrong"));
        }
        try (PcClientPeer client = new PcClientPeer(HOST, PcClientPeer.SESSION_PORT, System.out)) {
            assertEquals(SotiReturnCode.PCR_OK, client.connect("secret"));
            assertTrue(client.info().contains("platform=90000"));
        }
    }

    @Test
    public void theUserIsAskedToAcceptWhenTheOptionsSaySo() throws Exception {
        BaseApplication.getInjector().getInstance(PocketControllerSettings.class).setUserMustAcceptConnectionFlag(true);
        final ExecutorService desktop = Executors.newSingleThreadExecutor();
        try (PcClientPeer accepted = new PcClientPeer(HOST, PcClientPeer.SESSION_PORT, System.out)) {
            final Future<Integer> answer = desktop.submit(() -> accepted.connect(null));
            Robolectric.buildActivity(MessageBoxDialogActivityModified.class, nextStartedActivity()).setup();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnMsgBoxOk).performClick();
            assertEquals(SotiReturnCode.PCR_OK, (int) answer.get(10, TimeUnit.SECONDS));
        }
        try (PcClientPeer missed = new PcClientPeer(HOST, PcClientPeer.SESSION_PORT, System.out)) {
            final Future<Integer> answer = desktop.submit(() -> missed.connect(null));
            Robolectric.buildActivity(MessageBoxDialogActivityModified.class, nextStartedActivity()).setup().pause();
            assertEquals(SotiReturnCode.PCR_LOGIN_REJECTED, (int) answer.get(10, TimeUnit.SECONDS));
            assertEquals(MissedPromptDialogActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        } finally {
            desktop.shutdownNow();
        }
    }

    private static Intent nextStartedActivity() throws Exception {
        return whileLooping(() -> {
            Intent started;
            while ((started = shadowOf(application()).getNextStartedActivity()) == null) {
                Thread.sleep(20);
            }
            return started;
        });
    }

    private static List<String> sorted(final List<String> names) {
        Collections.sort(names);
        return names;
    }
}
