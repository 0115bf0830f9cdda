package net.quaritor.mobicontrol.shield.antivirus;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.google.common.base.Optional;
import com.obdator.engine.ActiveProtectionService;
import com.obdator.engine.AppPreferencesEngine;
import com.obdator.engine.Definitions;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.agent.AgentDevice;
import net.quaritor.mobicontrol.lockdown.KioskDevice;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.policies.PolicyDevice;
import net.quaritor.mobicontrol.shield.activation.LicenseState;
import net.quaritor.mobicontrol.shield.definition.DefinitionManager;
import net.quaritor.mobicontrol.shield.definition.DefinitionProcessor;
import net.quaritor.mobicontrol.shield.definition.DefinitionStorage;
import net.quaritor.mobicontrol.shield.scan.ScanManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import static net.quaritor.mobicontrol.agent.AgentDevice.application;
import static net.quaritor.mobicontrol.agent.AgentDevice.get;
import static net.quaritor.mobicontrol.agent.AgentDevice.set;
import static net.quaritor.mobicontrol.shield.ShieldDevice.definitions;
import static net.quaritor.mobicontrol.shield.ShieldDevice.file;
import static net.quaritor.mobicontrol.shield.ShieldDevice.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The antivirus, from the agent's start with the deployment-server stand-in: its licence, and what
 * runs behind it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentDevice.NewProcessApplication.class)
public class AntivirusTest {
    private static final int CUSTOM_MESSAGE = 306;
    private static final int FEATURE_NOT_SUPPORTED = 366;
    private static final int APPLICATION_DETECTED = 343;
    private static final int FILE_DETECTED = 344;

    @Test
    public void theEngineRefusesTheKeyAndScansDefinitionsAndQuarantineStayBehindActivation() throws Exception {
        try (PolicyDevice device = PolicyDevice.connect()) {
            device.run("__antiviruslicense KEY-1");
            final AntivirusLicenseStorage licence = get(AntivirusLicenseStorage.class);
            assertEquals(Optional.of(LicenseState.ACTIVATING_ERROR_LICENSE_CHECK_FAILURE), licence.getState());
            assertFalse(licence.getLicenseKey().isPresent());

            set("Antivirus", "AppMon", "1");
            KioskDevice.activateDeviceAdmin();
            device.run("apply AntivirusProtection");
            assertEquals("Antivirus protection is not supported on this device.", device.awaitNotice(FEATURE_NOT_SUPPORTED));
            for (final String script : new String[]{"malwarescan", "updatedefinitions", "_qclr"}) {
                device.run(script);
                assertEquals("The license is not activated.", device.awaitNotice(CUSTOM_MESSAGE));
            }
        }
    }

    @Test
    public void behindActivationAScanFindsWhatTheDefinitionsListAndACorruptUpdateKeepsThem() throws Exception {
        try (PolicyDevice device = PolicyDevice.connect()) {
            final File download = new File(Environment.getExternalStorageDirectory(), "Download");
            final File infected = file(download, "game.bin", "infected file");
            file(download, "notes.txt", "clean file");
            definitions(1, infected, installApp("com.example.bad", "infected application"));

            get(ScanManager.class).scan();
            assertTrue(device.awaitNotice(APPLICATION_DETECTED).contains("com.example.bad"));
            assertEquals(infected.getPath() + ": Test.Malware.0", device.awaitNotice(FILE_DETECTED));
            assertEquals("Antivirus scan completed. Malware found: 1 files, 1 applications.",
                    device.awaitNotice(CUSTOM_MESSAGE));
            // The policy neither quarantines nor deletes: the user is asked about the application.
            assertEquals(1, get(PendingActionManager.class).getPendingActionsByType(PendingActionType.MALWARE_QUARANTINE).size());
            assertTrue(infected.exists());

            definitions(2, infected);
            get(DefinitionManager.class).update();
            drainExecutor();
            assertEquals("2", get(DefinitionProcessor.class).getDefinitionsVersion());
            final long updated = get(DefinitionStorage.class).getLastDefinitionsUpdateDate().getTime();
            assertTrue(updated > 0);
            final File corrupt = file(application().getCacheDir(), "corrupt.txt", "3\nnot a definition\n");
            AppPreferencesEngine.setStringPreference(application(), Definitions.PREF_DEFINITIONS_URL, corrupt.toURI().toString());
            get(DefinitionManager.class).update();
            drainExecutor();
            assertEquals("2", get(DefinitionProcessor.class).getDefinitionsVersion());
            assertEquals(updated, get(DefinitionStorage.class).getLastDefinitionsUpdateDate().getTime());
        }
    }

    @Test
    public void behindActivationTheInstallShieldUninstallsAnInfectedApplicationUnlessWhiteListed() throws Exception {
        try (PolicyDevice device = PolicyDevice.connect()) {
            set("Antivirus", "AppMon", "1");
            set("Antivirus", "DelInfApps", "1");
            set("Antivirus", "AppCount", "1");
            set("Antivirus", "AppPkg0", "com.example.trusted");
            get(AntivirusManager.class).apply(get(AntivirusConfigStorage.class).get());
            final ServiceController<ActiveProtectionService> service = Robolectric.buildService(ActiveProtectionService.class).create().startCommand(0, 1);

            definitions(1, installApp("com.example.bad", "infected"), installApp("com.example.trusted", "infected too"));
            get(DefinitionManager.class).update();
            drainExecutor();
            for (final String added : new String[]{"com.example.trusted", "com.example.bad"}) {
                application().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + added)));
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(device.awaitNotice(APPLICATION_DETECTED).contains("com.example.bad"));
            Intent uninstall;
            do {
                uninstall = shadowOf(application()).getNextStartedActivity();
            } while (!Intent.ACTION_DELETE.equals(uninstall.getAction()));
            assertEquals("package:com.example.bad", uninstall.getDataString());
            assertNull(shadowOf(application()).getNextStartedActivity());
            service.destroy();
        }
    }

    private static void drainExecutor() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        get(Executor.class).execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }
}
