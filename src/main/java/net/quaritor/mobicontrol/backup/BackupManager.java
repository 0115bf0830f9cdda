/*
 * Bound service that exposes the backup binder. Members are injected in onCreate, before any bind,
 * and onBind hands out a new BackupServiceImpl only for the two backup actions; any other action
 * gets null, so that bind yields no interface.
 */
package net.quaritor.mobicontrol.backup;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import javax.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.storage.DatabaseBackupManager;

public class BackupManager extends Service {

    @Inject
    private DatabaseBackupManager databaseBackupManager;

    @Inject
    private Logger logger;

    @Override
    public void onCreate() {
        super.onCreate();
        BaseApplication.getInjector().injectMembers(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        IBinder binder = null;
        if (BackupRestore.BACKUP_SERVICE_ACTION.equals(intent.getAction()) || BackupRestore.INSTALLER_BACKUP_SERVICE_ACTION.equals(intent.getAction())) {
            binder = new BackupServiceImpl(databaseBackupManager, logger);
        }
        return binder;
    }
}
