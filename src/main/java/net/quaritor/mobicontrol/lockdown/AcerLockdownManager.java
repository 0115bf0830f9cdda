/*
 * Extends the enterprise lockdown behavior by also changing the launch setting of one fixed
 * component whenever the system UI is switched. After the parent's own step, locking the system UI
 * enables launching that component and restoring the UI disables it again.
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.lockdown.kiosk.NotificationLockService;
import net.quaritor.mobicontrol.logging.Logger;

public class AcerLockdownManager extends EnterpriseLockdownManager {
    private final Logger logger;

    @Inject
    public AcerLockdownManager(Context context, ApplicationManager applicationManager, ApplicationControlManager applicationControlManager, LockdownStorage lockdownStorage, PackageManager packageManager, RecentHistoryCleaner recentHistoryCleaner, NotificationLockService notificationLockService, Logger logger) {
        // Every dependency is passed straight to the parent, which holds and uses them.
        super(context,  applicationManager, applicationControlManager, lockdownStorage, packageManager,recentHistoryCleaner,notificationLockService, logger);
        this.logger = logger;
    }

    @Override
    public void disableSystemUi() {
        super.disableSystemUi();
        enableApplicationLaunch("com.acer.android.acerring/.AcerRing");
    }

    @Override
    public void enableSystemUi() {
        super.enableSystemUi();
        disableApplicationLaunch("com.acer.android.acerring/.AcerRing");
    }
}
