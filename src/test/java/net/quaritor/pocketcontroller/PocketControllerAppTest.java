package net.quaritor.pocketcontroller;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.net.Socket;
import java.util.List;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.pocketcontroller.comm.discovery.DiscoveryService;
import net.quaritor.pocketcontroller.main.BootCompletedReceiver;
import net.quaritor.pocketcontroller.main.PocketControllerService;
import net.quaritor.pocketcontroller.remotecontrol.PocketControllerRemoteControlEngine;
import net.quaritor.pocketcontroller.settings.PocketControllerSettings;
import net.quaritor.pocketcontroller.ui.AboutDialogActivity;
import net.quaritor.pocketcontroller.ui.ExitPromptDialogActivity;
import net.quaritor.pocketcontroller.ui.HelpDialogActivity;
import net.quaritor.pocketcontroller.ui.MainActivity;
import net.quaritor.pocketcontroller.ui.OptionsActivity;
import net.quaritor.pocketcontroller.ui.StartupWizardActivity;
import net.quaritor.pocketcontroller.ui.listview.DataChangeObserver;
import net.quaritor.pocketcontroller.ui.listview.DataChangedListener;
import net.quaritor.pocketcontroller.ui.listview.TextPairLayout;
import net.quaritor.pocketcontroller.ui.registration.SetupPasswordDialogActivity;
import net.quaritor.standin.PcClientPeer;
import net.quaritor.standin.ShadowNativeScreenEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static net.quaritor.pocketcontroller.PocketControllerDevice.application;
import static net.quaritor.pocketcontroller.PocketControllerDevice.idle;
import static net.quaritor.pocketcontroller.PocketControllerDevice.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app from its start: services, main screen, the screens of its menu, boot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PocketControllerDevice.PlatformSignedApplication.class, shadows = {ShadowNativeScreenEngine.class, PocketControllerDevice.InputDispatcher.class})
public class PocketControllerAppTest {

    @After
    public void tearDown() throws Exception {
        PocketControllerDevice.shutDown();
    }

    private static PocketControllerSettings settings() {
        return BaseApplication.getInjector().getInstance(PocketControllerSettings.class);
    }

    private static String value(final Activity activity, final int id) {
        return ((TextPairLayout) activity.findViewById(id)).getValue();
    }

    @Test
    public void startRunsServersAndMainScreenShowsStatus() throws Exception {
        runStartedServices();
        new Socket("127.0.0.1", PcClientPeer.SESSION_PORT).close();
        new Socket("127.0.0.1", PcClientPeer.DISCOVERY_PORT).close();

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        assertEquals(main.getString(R.string.remote_control_status_value_disconnected), value(main, R.id.remote_control_status));
        assertTrue(value(main, R.id.wifi_status).length() > 0);
        assertTrue(value(main, R.id.bluetooth_status).length() > 0);
        assertEquals(main.getString(R.string.usb_status_value_plugged_in), value(main, R.id.usb_status));
        assertEquals(main.getString(R.string.battery_charging) + "80%", value(main, R.id.battery_level));
        assertEquals("11.0.0.19991", value(main, R.id.agent_version));
    }

    /**
     * DataChangeObserver must watch the connection manager the controller service started.
     */
    @Test
    public void statusFollowsTheSessionOfTheStartedConnectionManager() throws Exception {
        runStartedServices();
        final DataChangeObserver observer = new DataChangeObserver(application(), new DataChangedListener() {
            @Override
            public void dataChanged() {
            }
        });

        try (PcClientPeer client = new PcClientPeer("127.0.0.1", PcClientPeer.SESSION_PORT, System.out)) {
            client.connect(null);
            observer.queryRemoteControlState(PocketControllerRemoteControlEngine.RC_SESSION_HANDSHAKE_DONE_ACTION);
            assertEquals(String.format(application().getString(R.string.remote_control_status_value_connected),
                    application().getString(R.string.usb_status_title)), observer.getRemoteControlState());
        }
    }

    @Test
    public void menuOpensScreensAndOptionsRefuseAShortPassword() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Class<?>[] screens = {AboutDialogActivity.class, ExitPromptDialogActivity.class, OptionsActivity.class,
                HelpDialogActivity.class, StartupWizardActivity.class};
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the registration screen the start asks for
        }
        for (int menuId = 0; menuId < screens.length; menuId++) {
            shadowOf(main).clickMenuItem(menuId);
            final Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[menuId].getName(), started.getComponent().getClassName());
            final Activity screen = Robolectric.buildActivity(screens[menuId].asSubclass(Activity.class), started).setup().get();
            assertFalse(screen.isFinishing());
            assertNotEquals(0, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
        }

        final OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        ((CheckBox) options.findViewById(R.id.configure_password_checkbox)).setChecked(true);
        ((EditText) options.findViewById(R.id.password)).setText("abc");
        ((CheckBox) options.findViewById(R.id.autostart_checkbox)).setChecked(false);
        options.findViewById(R.id.save).performClick();
        assertEquals(options.getString(R.string.invalid_password_length), ShadowToast.getTextOfLatestToast());
        assertFalse(settings().getPasswordFlag());
        assertTrue(settings().getAutostartFlag());

        ((EditText) options.findViewById(R.id.password)).setText("abcd");
        ((CheckBox) options.findViewById(R.id.user_must_accept_connection)).setChecked(true);
        options.findViewById(R.id.save).performClick();
        assertTrue(settings().getPasswordFlag());
        assertEquals("abcd", settings().getPassword());
        assertTrue(settings().getUserMustAcceptConnectionFlag());
        assertFalse(settings().getAutostartFlag());
        assertTrue(options.isFinishing());
    }

    @Test
    public void setupPasswordRefusesShortOrUnmatchedPasswords() {
        final SetupPasswordDialogActivity dialog = Robolectric.buildActivity(SetupPasswordDialogActivity.class).setup().get();
        final LinearLayout content = dialog.getContentLayout();
        final EditText password = (EditText) content.getChildAt(content.getChildCount() - 2);
        final EditText confirm = (EditText) content.getChildAt(content.getChildCount() - 1);
        final Button ok = (Button) dialog.getButtonLayout().getChildAt(1);

        password.setText("abc");
        confirm.setText("abc");
        ok.performClick();
        assertEquals(dialog.getString(R.string.invalid_password_length), ShadowToast.getTextOfLatestToast());
        password.setText("abcdef");
        ok.performClick();
        assertEquals(dialog.getString(R.string.passwords_dont_match), ShadowToast.getTextOfLatestToast());
        assertFalse(settings().getPasswordFlag());

        confirm.setText("abcdef");
        ok.performClick();
        assertTrue(settings().getPasswordFlag());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
    }

    @Test
    public void exitPromptStopsTheServers() throws Exception {
        runStartedServices();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(1);
        Intent started;
        do {
            started = shadowOf(main).getNextStartedActivity();
        } while (!started.getComponent().getClassName().equals(ExitPromptDialogActivity.class.getName()));
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        runStartedServices();
        assertServersClosed();
    }

    @Test
    public void bootWithoutAutostartStopsTheServices() throws Exception {
        runStartedServices();
        shadowOf(application()).clearStartedServices();
        new BootCompletedReceiver().onReceive(application(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(shadowOf(application()).getAllStartedServices().isEmpty());

        settings().setAutostartFlag(false);
        new BootCompletedReceiver().onReceive(application(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        final List<Intent> stops = shadowOf(application()).getAllStartedServices();
        assertEquals(2, stops.size());
        assertEquals(PocketControllerService.class.getName(), stops.get(0).getComponent().getClassName());
        assertEquals(DiscoveryService.class.getName(), stops.get(1).getComponent().getClassName());
        runStartedServices();
        assertServersClosed();
    }

    private static void assertServersClosed() throws InterruptedException {
        final long deadline = System.currentTimeMillis() + 10000;
        for (final int port : new int[]{PcClientPeer.SESSION_PORT, PcClientPeer.DISCOVERY_PORT}) {
            while (true) {
                try (Socket socket = new Socket("127.0.0.1", port)) {
                    assertTrue("port " + port + " still listens", System.currentTimeMillis() < deadline);
                } catch (final java.io.IOException expected) {
                    break;
                }
                Thread.sleep(50);
            }
        }
    }
}
