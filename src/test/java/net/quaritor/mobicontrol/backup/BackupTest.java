package net.quaritor.mobicontrol.backup;

import android.content.Intent;
import android.os.Environment;

import java.io.File;

import net.quaritor.mobicontrol.agent.AgentDevice;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static net.quaritor.mobicontrol.agent.AgentDevice.application;
import static net.quaritor.mobicontrol.agent.AgentDevice.get;
import static net.quaritor.mobicontrol.agent.AgentDevice.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The agent's backup service, bound as an installer binds it, backs up and restores the database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentDevice.NewProcessApplication.class)
public class BackupTest {

    private static String setting() {
        return get(SettingsStorage.class).getValue(StorageKey.forSectionAndKey("Backup", "Key")).getString().orNull();
    }

    @Test
    public void theBackupServiceBacksUpAndRestoresTheDatabase() throws Exception {
        set("Backup", "Key", "before");
        final BackupManager service = Robolectric.buildService(BackupManager.class).create().get();
        assertNull(service.onBind(new Intent("other")));
        final BackupService binder = BackupService.Stub.asInterface(service.onBind(new Intent(BackupRestore.BACKUP_SERVICE_ACTION)));
        final BackupRestore installer = new BackupRestore(application(), binder, get(Logger.class));

        installer.startBackupService();
        set("Backup", "Key", "after");
        installer.startRestoreService();
        assertEquals("before", setting());
        // The copy stays in the installer's own folder, out of shared storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "mc_backup.db").exists());
    }
}
