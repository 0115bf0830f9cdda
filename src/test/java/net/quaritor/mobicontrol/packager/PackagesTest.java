package net.quaritor.mobicontrol.packager;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.agent.AgentDevice;
import net.quaritor.mobicontrol.appcontrol.GenericAppInstallationActivityProxy;
import net.quaritor.mobicontrol.appcontrol.SampleApk;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.standin.DeploymentServerPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowStatFs;

import static net.quaritor.mobicontrol.agent.AgentDevice.application;
import static net.quaritor.mobicontrol.agent.AgentDevice.await;
import static net.quaritor.mobicontrol.agent.AgentDevice.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Packages (.pcg) the deployment server stand-in lists (24), sends and has installed by script; the
 * agent reports each outcome (26).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentDevice.NewProcessApplication.class)
public class PackagesTest {
    private static final int INSTALL_STATUS = 26;
    private static final long TIMEOUT = 20000;

    private DeploymentServerPeer server;
    private Environment environment;

    @Before
    public void connect() throws Exception {
        environment = get(Environment.class);
        ShadowStatFs.registerStats(environment.getStorageFolder(), 256 * 1024, 128 * 1024, 128 * 1024);
        server = new DeploymentServerPeer(0, System.out);
        AgentDevice.configure(server.getPort());
        AgentDevice.startService();
        assertNotNull(server.await(DeploymentServerPeer.DEVICE_INFO, TIMEOUT));
        AgentDevice.awaitState(StateId.CONNECTED);
    }

    @After
    public void tearDown() throws Exception {
        AgentDevice.shutDown();
        if (server != null) {
            server.close();
        }
    }

    /** Sends the package file and lists it (on the agent's next connection), runs the script and returns the reported status. */
    private KeyValueString deploy(final String name, final File pcg, final String script) throws Exception {
        final File remote = new File(environment.getAppDataPkgFolder() + name);
        server.queueFile(pcg, remote.getPath());
        server.queue(DeploymentServerPeer.PACKAGE_LIST, DeploymentServerPeer.packages("Pck1=" + name + ";Cmd=I;PkgId=7;Ver=1;"));
        server.dropConnection();
        AgentDevice.awaitState(StateId.DISCONNECTED);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The agent schedules its retry after it turns disconnected: time passes until it
                // is back.
                if (!server.isConnected()) {
                    AgentDevice.passTime(AgentDevice.RETRY_DELAY);
                }
                return remote.length() == pcg.length() && get(PackageDescriptorStorage.class).findByName(name).isPresent();
            }
        });
        server.send(DeploymentServerPeer.SCRIPT, 0, DeploymentServerPeer.script(script));
        return awaitStatus();
    }

    private KeyValueString awaitStatus() throws Exception {
        final DeploymentServerPeer.Packet[] status = new DeploymentServerPeer.Packet[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                status[0] = server.await(INSTALL_STATUS, 50);
                return status[0] != null;
            }
        });
        final SotiDataBuffer body = status[0].body();
        body.readString();
        body.readInt();
        return new KeyValueString(body.readString());
    }

    private static String script(final String key) {
        return "writeprivateprofstring Pkg " + key + " 1";
    }

    private static String setting(final String key) {
        return get(SettingsStorage.class).getValue(StorageKey.forSectionAndKey("Pkg", key)).getString().orNull();
    }

    private File temp(final String name) throws IOException {
        return File.createTempFile(name, ".pcg", application().getCacheDir());
    }

    @Test
    public void listedPackageIsInstalledByApplyAndUninstalledAndItsFolderCleanedAnHourLater() throws Exception {
        final File document = new File(application().getFilesDir(), "docs/readme.txt");
        final File pcg = new PcgWriter()
                .add("|\\prei.cmd", script("Pre").getBytes(StandardCharsets.UTF_8), 0)
                .add("|\\main.cmd", script("Main").getBytes(StandardCharsets.UTF_8), 0)
                .add("|\\posti.cmd", script("Post").getBytes(StandardCharsets.UTF_8), 0)
                .add("|\\postu.cmd", script("Removed").getBytes(StandardCharsets.UTF_8), 0)
                .add("sample.apk", SampleApk.bytes(), 0x80)
                .add(document.getPath(), "hello".getBytes(StandardCharsets.UTF_8), 0)
                .write(temp("demo"));

        final KeyValueString status = deploy("demo", pcg, "apply package demo");

        assertEquals("demo", status.getString("Pck"));
        assertEquals(Integer.valueOf(InstallationStatus.OK.getProtocolErrorCode()), status.getInt("Status"));
        assertEquals("1", setting("Pre"));
        assertEquals("1", setting("Main"));
        assertEquals("1", setting("Post"));
        assertEquals("hello", new String(Files.readAllBytes(document.toPath()), StandardCharsets.UTF_8));
        final Intent installer = shadowOf(application()).getNextStartedActivity();
        assertEquals(GenericAppInstallationActivityProxy.class.getName(), installer.getComponent().getClassName());
        assertTrue(installer.getStringExtra("apk").endsWith("sample.apk"));
        assertNull("one install, one report", server.await(INSTALL_STATUS, 500));

        final File extracted = new File(environment.getPackageTempFolder(), "7");
        assertTrue(extracted.isDirectory());
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) application().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm cleanup = null;
        for (final ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && String.valueOf(shadowOf(alarm.operation).getSavedIntent().getData()).contains(PackageInstallerService.ACTION_CLEANUP_AFTER)) {
                cleanup = alarm;
            }
        }
        assertTrue("an hour from now", cleanup.getTriggerAtMs() - System.currentTimeMillis() > 3500000L);
        alarms.fireAlarm(cleanup);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !extracted.exists();
            }
        });

        server.send(DeploymentServerPeer.SCRIPT, 0, DeploymentServerPeer.script("__uninstallpackage demo"));
        assertEquals(Integer.valueOf(InstallationStatus.OK.getProtocolErrorCode()), awaitStatus().getInt("Status"));
        assertEquals("1", setting("Removed"));
        assertFalse(document.exists());
        assertEquals("package:" + SampleApk.PACKAGE, shadowOf(application()).getNextStartedActivity().getDataString());
    }

    @Test
    public void localPackageIsInstalledByScriptAndAbortedFinishedAndDamagedPackagesAreReportedAsNotInstalled() throws Exception {
        final File local = new PcgWriter()
                .add("|\\main.cmd", script("Local").getBytes(StandardCharsets.UTF_8), 0)
                .write(new File(application().getFilesDir(), "local.pcg"));
        server.send(DeploymentServerPeer.SCRIPT, 0, DeploymentServerPeer.script("installpackage " + local.getPath()));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(setting("Local"));
            }
        });

        final File aborting = new PcgWriter()
                .add("|\\prei.cmd", "abortpkg".getBytes(StandardCharsets.UTF_8), 0)
                .add("|\\posti.cmd", script("AbortedPost").getBytes(StandardCharsets.UTF_8), 0)
                .write(temp("aborting"));
        assertEquals(Integer.valueOf(InstallationStatus.ABORTED.getProtocolErrorCode()),
                deploy("aborting", aborting, "apply package aborting").getInt("Status"));
        assertNull(setting("AbortedPost"));

        final File finishing = new PcgWriter()
                .add("|\\main.cmd", ("finishpkg\r\n" + script("AfterFinish")).getBytes(StandardCharsets.UTF_8), 0)
                .write(temp("finishing"));
        assertEquals(Integer.valueOf(InstallationStatus.TERMINATED.getProtocolErrorCode()),
                deploy("finishing", finishing, "apply package finishing").getInt("Status"));
        assertNull(setting("AfterFinish"));

        final File damaged = temp("damaged");
        Files.write(damaged.toPath(), new byte[]{2, 0, 0, 4, 0, 4, 1, 2, 3, 4});
        assertEquals(Integer.valueOf(InstallationStatus.INVALID_PACKAGE.getProtocolErrorCode()),
                deploy("damaged", damaged, "apply package damaged").getInt("Status"));
    }
}
