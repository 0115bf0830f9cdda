package net.quaritor.mobicontrol.shield.quarantine;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.util.concurrent.Callable;

import net.quaritor.mobicontrol.agent.AgentDevice;
import net.quaritor.mobicontrol.policies.PolicyDevice;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusConfigStorage;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusLicenseStorage;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusManager;
import net.quaritor.mobicontrol.shield.antivirus.ApplicationRestoreActivity;
import net.quaritor.mobicontrol.shield.scan.ScanManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static net.quaritor.mobicontrol.agent.AgentDevice.application;
import static net.quaritor.mobicontrol.agent.AgentDevice.await;
import static net.quaritor.mobicontrol.agent.AgentDevice.get;
import static net.quaritor.mobicontrol.agent.AgentDevice.set;
import static net.quaritor.mobicontrol.shield.ShieldDevice.definitions;
import static net.quaritor.mobicontrol.shield.ShieldDevice.file;
import static net.quaritor.mobicontrol.shield.ShieldDevice.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The quarantine, from the agent's start with the deployment-server stand-in, behind the
 * antivirus licence.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentDevice.NewProcessApplication.class)
public class QuarantineTest {
    private static final int APPLICATION_QUARANTINE = 346;
    private static final int FILE_QUARANTINE = 347;
    private static final int FILE_RESTORE = 250;
    private static final String BAD = "com.example.bad";

    @Test
    public void foundMalwareIsQuarantinedAnApplicationRestoredAndTheQuarantineCleared() throws Exception {
        try (PolicyDevice device = PolicyDevice.connect()) {
            set("Antivirus", "QuarInfApps", "1");
            set("Antivirus", "QuarInfFiles", "1");
            set("Antivirus", "QuarLoc", new File(application().getFilesDir(), "quarantine").getPath());
            final File infected = file(new File(Environment.getExternalStorageDirectory(), "Download"), "game.bin", "infected file");
            definitions(1, infected, installApp(BAD, "infected application"));
            get(AntivirusManager.class).apply(get(AntivirusConfigStorage.class).get());

            get(ScanManager.class).scan();
            assertTrue(device.awaitNotice(APPLICATION_QUARANTINE).contains(BAD));
            assertEquals(infected.getPath() + ": Test.Malware.0", device.awaitNotice(FILE_QUARANTINE));
            assertFalse(infected.exists());
            assertEquals(1, get(QuarantineManager.class).findApplications().size());

            // The user uninstalls the application, and later restores it from the quarantine.
            shadowOf(application().getPackageManager()).removePackage(BAD);
            final ApplicationRestoreActivity activity = Robolectric.buildActivity(ApplicationRestoreActivity.class,
                    new Intent().putExtra("applicationPackage", BAD)).setup().get();
            final ShadowActivity shadow = shadowOf(activity);
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return shadow.peekNextStartedActivityForResult() != null;
                }
            });
            final ShadowActivity.IntentForResult install = shadow.getNextStartedActivityForResult();
            assertEquals("application/vnd.android.package-archive", install.intent.getType());
            installApp(BAD, "infected application");
            shadow.receiveResult(install.intent, Activity.RESULT_OK, null);
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return activity.isFinishing();
                }
            });
            assertTrue(get(QuarantineManager.class).findApplications().isEmpty());

            // Clearing runs behind activation, with the key that an accepted activation stores.
            get(AntivirusLicenseStorage.class).setLicenseKey("KEY-1");
            get(QuarantineProcessor.class).handleScheduleInternal();
            assertEquals(infected.getPath() + ": Test.Malware.0", device.awaitNotice(FILE_RESTORE));
            assertTrue(get(QuarantineManager.class).findFiles().isEmpty());
        }
    }
}
