package net.quaritor.mobicontrol.lockdown;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.google.inject.Key;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.agent.AgentDevice;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.location.annotation.LocationHandler;
import net.quaritor.mobicontrol.lockdown.kiosk.KioskActivity;
import net.quaritor.mobicontrol.lockdown.prevention.RecentClear02;
import net.quaritor.mobicontrol.lockdown.speed.LockdownSpeedProfile;
import net.quaritor.mobicontrol.pendingaction.PendingActionActivity;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.ui.Main;
import net.quaritor.standin.DeploymentServerPeer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static net.quaritor.mobicontrol.agent.AgentDevice.application;
import static net.quaritor.mobicontrol.agent.AgentDevice.await;
import static net.quaritor.mobicontrol.agent.AgentDevice.configure;
import static net.quaritor.mobicontrol.agent.AgentDevice.get;
import static net.quaritor.mobicontrol.agent.AgentDevice.startService;
import static net.quaritor.mobicontrol.lockdown.KioskDevice.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Kiosk lockdown from the agent's start with the deployment server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentDevice.NewProcessApplication.class)
public class KioskLockdownTest {

    private DeploymentServerPeer server;

    @After
    public void tearDown() throws Exception {
        AgentDevice.shutDown();
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void kioskSectionFromTheServerAsksForHomeShowsTheMenuAutolaunchesAndTurnsOff() throws Exception {
        KioskDevice.activateDeviceAdmin();
        KioskDevice.installApps();
        server = new DeploymentServerPeer(0, System.out);
        configure(server.getPort());
        final File template = File.createTempFile("menu", ".html");
        Files.write(template.toPath(), "<html><body><!--MENU--></body></html>".getBytes(StandardCharsets.UTF_8));
        server.queueFile(template, "%kioskdata%menu.html");
        startService();
        // The agent saves files on a thread of their own: as a server would, the script follows
        // once the template is on the device.
        final File menu = new File(get(Environment.class).getAppDataKioskFolder(), "menu.html");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu.length() == template.length();
            }
        });
        server.send(DeploymentServerPeer.SCRIPT, 0, DeploymentServerPeer.script("writeprivateprofstring kiosk MnuNum 1\r\n"
                + "writeprivateprofstring kiosk MnuNm0 Mail\r\n"
                + "writeprivateprofstring kiosk MnuPr0 launch://" + KioskDevice.MAIL + "\r\n"
                + "writeprivateprofstring kiosk MnuFlag0 1\r\n"
                + "notify kiosk on\r\n"));

        // A generic device: a pending action asks the user to make the kiosk the home screen.
        final ActivityController<PendingActionActivity> pending =
                Robolectric.buildActivity(PendingActionActivity.class, awaitStarted(PendingActionActivity.class)).setup();
        final ListView actions = (ListView) pending.get().findViewById(android.R.id.list);
        shadowOf(actions).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok_button).performClick();

        final Intent kiosk = awaitStarted(KioskActivity.class);
        awaitStarted(RecentClear02.class);
        KioskDevice.makeKioskTheHome();
        final ActivityController<KioskActivity> controller = Robolectric.buildActivity(KioskActivity.class, kiosk).setup();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !get(PendingActionManager.class).hasPendingActionsByType(PendingActionType.GENERIC_LOCKDOWN);
            }
        });

        // The menu page, then the item flagged to launch on its own.
        controller.newIntent(KioskDevice.awaitMenu());
        final WebView webView = (WebView) controller.get().findViewById(R.id.webview);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(webView).getLastLoadDataWithBaseURL() != null
                        && shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("href=\"launch://" + KioskDevice.MAIL + "\"");
            }
        });
        awaitStarted(KioskDevice.MAIL + ".Inbox");
        // The page shows each app by its icon, which the agent writes beside the template.
        final File icon = new File(get(Environment.class).getAppDataKioskFolder(), KioskDevice.MAIL + ".png");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return icon.length() > 0;
            }
        });

        server.send(DeploymentServerPeer.SCRIPT, 0, DeploymentServerPeer.script("notify kiosk off\r\n"));
        awaitStarted(Main.class);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return controller.get().isFinishing();
            }
        });
        assertFalse(get(LockdownStorage.class).isLockdownEnabled());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, application().getPackageManager()
                .getComponentEnabledSetting(new ComponentName(application(), KioskActivity.class)));
    }

    @Test
    public void linksOpenFilesRunScriptsRefreshSetTheLocaleAndTheCleanerRunsItsChain() throws Exception {
        final File script = KioskDevice.kioskFile("hello.txt", "writeprivateprofstring Test Ran 1\r\n");
        KioskDevice.kioskFile("menu.html", "<html><body><!--MENU--></body></html>");
        AgentDevice.set("kiosk", "MnuNum", "0");
        AgentDevice.set("kiosk", "Enabled", "1");
        // Made device admin, the agent applies its features; the kiosk is the only home screen, so
        // lockdown starts without asking.
        KioskDevice.activateDeviceAdmin();
        final Intent kiosk = awaitStarted(KioskActivity.class);

        // Each cleaning activity starts the next one in a new task and leaves; the last starts none.
        Intent next = awaitStarted(RecentClear02.class);
        for (int link = 3; link <= 21; link++) {
            final Activity cleaner = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).create().get();
            assertTrue(cleaner.isFinishing());
            next = link <= 20 ? awaitStarted(String.format("%s.RecentClear%02d", RecentClear02.class.getPackage().getName(), link)) : null;
        }
        for (final Intent intent : KioskDevice.started()) {
            assertFalse(KioskDevice.started().toString(), String.valueOf(intent.getComponent()).contains("RecentClear"));
        }

        final ActivityController<KioskActivity> controller = Robolectric.buildActivity(KioskActivity.class, kiosk).setup();
        final WebView webView = (WebView) controller.get().findViewById(R.id.webview);
        final WebViewClient links = shadowOf(webView).getWebViewClient();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        KioskDevice.installViewer("application/pdf");
        assertTrue(links.shouldOverrideUrlLoading(webView, "file:///sdcard/report.pdf"));
        assertEquals("application/pdf", lastStarted().getType());
        assertFalse(links.shouldOverrideUrlLoading(webView, "file:///sdcard/page.html"));
        assertFalse(links.shouldOverrideUrlLoading(webView, "https://example.com/"));
        assertTrue(links.shouldOverrideUrlLoading(webView, "tel:5551234"));
        assertEquals("tel:5551234", lastStarted().getDataString());

        assertTrue(links.shouldOverrideUrlLoading(webView, "script://" + script.getPath()));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(get(SettingsStorage.class).getValue(StorageKey.forSectionAndKey("Test", "Ran")).getString().orNull());
            }
        });
        assertTrue(links.shouldOverrideUrlLoading(webView, "refresh://"));
        assertNotNull(KioskDevice.awaitMenu());
        assertTrue(links.shouldOverrideUrlLoading(webView, "setlocale://fr"));
    }

    @Test
    public void speedProfileEngagesAboveTheThresholdAndDisengagesBelowIt() throws Exception {
        shadowOf(application().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        final LocationManager locations = (LocationManager) application().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        KioskDevice.kioskFile("menu.html", "<html><body><!--MENU--></body></html>");
        KioskDevice.kioskFile("speedmenu.html", "<html><body>Driving <!--MENU--></body></html>");
        AgentDevice.set("kiosk", "MnuNum", "0");
        AgentDevice.set("kiosk", "Enabled", "1");
        // Above 10 knots (5.1 m/s) the driving menu replaces the general one at once, and back.
        AgentDevice.set("Speed", "Enabled", "1");
        AgentDevice.set("Speed", "Threshold", "10");
        AgentDevice.set("Speed", "MnuNum", "1");
        AgentDevice.set("Speed", "MnuNm0", "Navigation");
        AgentDevice.set("Speed", "MnuPr0", "launch://com.example.nav");
        KioskDevice.activateDeviceAdmin();
        awaitStarted(KioskActivity.class);
        AgentDevice.drainPipeline();

        drive(locations, 20f, 0.001);
        drive(locations, 20f, 0.002);
        awaitProfile(LockdownSpeedProfile.ID);
        final LockdownTemplateService menus = get(LockdownTemplateService.class);
        assertTrue(menus.getKioskMenuHtml(menus.getCurrentProfile()).contains("Driving"));
        drive(locations, 1f, 0.003);
        awaitProfile(LockdownGeneralProfile.ID);
        // Once back, a single fast fix only starts the engage countdown again.
        drive(locations, 20f, 0.004);
        final CountDownLatch handled = new CountDownLatch(1);
        get(Key.get(Handler.class, LocationHandler.class)).post(handled::countDown);
        assertTrue(handled.await(20, TimeUnit.SECONDS));
        AgentDevice.drainPipeline();
        assertEquals(LockdownGeneralProfile.ID, get(LockdownStorage.class).getCurrentProfileId());
    }

    private static void drive(final LocationManager locations, final float speed, final double latitude) throws Exception {
        final Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(location);
        Thread.sleep(10);
    }

    private static void awaitProfile(final int id) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                AgentDevice.drainPipeline();
                return get(LockdownStorage.class).getCurrentProfileId() == id;
            }
        });
    }

    private static Intent lastStarted() {
        final List<Intent> started = KioskDevice.started();
        return started.get(started.size() - 1);
    }
}
