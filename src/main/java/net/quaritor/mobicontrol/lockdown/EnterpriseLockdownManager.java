/*
 * Blocks and unblocks home launcher apps through the application control manager around lockdown.
 * Launchers already stored are merged with launchers reported by the application manager, the
 * union is saved back to storage, and that saved list is what enableLaunchers later reverses.
 * Failures on single packages are logged and skipped so one package does not stop the rest.
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.common.collect.ImmutableCollection;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Iterator;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationControlManagerException;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.lockdown.kiosk.NotificationLockService;
import net.quaritor.mobicontrol.logging.Logger;

public class EnterpriseLockdownManager extends BaseLockdownManager {

    private final ApplicationManager applicationManager;
    private final LockdownStorage lockdownStorage;

    @Inject
    public EnterpriseLockdownManager(Context context,
                                     ApplicationManager applicationManager,
                                     ApplicationControlManager applicationControlManager,
                                     LockdownStorage lockdownStorage,
                                     PackageManager packageManager,
                                     RecentHistoryCleaner recentHistoryCleaner,
                                     NotificationLockService notificationLockService,
                                     Logger logger) {
        super(context, lockdownStorage, packageManager, recentHistoryCleaner, applicationControlManager, notificationLockService, logger);
        this.applicationManager = applicationManager;
        this.lockdownStorage = lockdownStorage;
    }

    @Override
    public void disableLaunchers() {
        // Example: stored [a, b] and reported [b, c] give [a, b, c]; stored entries come first and
        // reported ones already stored are skipped, while duplicates inside the stored list are
        // kept as they are.
        ImmutableCollection<String> launchers = lockdownStorage.getLaunchers();

        ImmutableCollection<String> nonSotiLaunchers = applicationManager.getNonSotiLaunchers();
        final ArrayList<String> allLaunchers = new ArrayList<String>();

        Iterator<String> iterator = launchers.iterator();
        while (iterator.hasNext()) {
            String packageId = iterator.next();
            allLaunchers.add(packageId);
        }

        iterator = nonSotiLaunchers.iterator();
        while (iterator.hasNext()) {
            String packageId = iterator.next();
            if (!launchers.contains(packageId)) {
                allLaunchers.add(packageId);
            }

        }

        // The union is saved before any package is disabled, so even if disabling fails part-way
        // every targeted launcher is recorded for enableLaunchers.
        lockdownStorage.setLaunchers(allLaunchers);

        iterator = allLaunchers.iterator();
        while (iterator.hasNext()) {
            String packageName = iterator.next();
            disableApplicationLaunch(packageName);
        }
        // Runs after all launchers are disabled, on every call.
        deviceSpecificFix();
    }

    @Override
    public void enableLaunchers() {
        // Re-enables every launcher recorded by disableLaunchers. When the application manager
        // reports no other launchers, two stock launcher packages are also enabled directly; an
        // exception from either of those is caught below and ends the method, whereas failures in
        // the loop are caught inside enableApplicationLaunch.
        try {
            ImmutableCollection<String> launchersList = lockdownStorage.getLaunchers();
            for (String packageName : launchersList) {
                enableApplicationLaunch(packageName);
            }

            if (applicationManager.getNonSotiLaunchers().isEmpty()) {
                getApplicationControlManager().enableApplicationLaunch("com.sec.android.app.twlauncher");
                getApplicationControlManager().enableApplicationLaunch("com.android.launcher");
            }
        } catch (ApplicationControlManagerException e1) {
            getLogger().error("Exception ", e1);
        }
    }

    /**
     * The error is logged and swallowed so the loop in enableLaunchers moves on to the next
     * package.
     */
    protected void enableApplicationLaunch(String launcherPackage) {
        try {
            getApplicationControlManager().enableApplicationLaunch(launcherPackage);
        } catch (ApplicationControlManagerException e) {
            getLogger().error("[EnterpriseLockdownManager][enableApplicationLaunch] Error enabling application launch: ",
                    launcherPackage, e);
        }
    }

    protected void disableApplicationLaunch(String packageToDisable) {
        // Failures are logged at debug level and swallowed so the loop in disableLaunchers keeps
        // going.
        try {
            getApplicationControlManager().disableApplicationLaunch(packageToDisable);
        } catch (ApplicationControlManagerException e) {
            getLogger().debug("[EnterpriseLockdownManager][disableApplicationLaunch] Error enabling recovery launchers %s",
                    packageToDisable);
        }
    }

    // Clears the stock launcher's data on the Samsung SCH-I815
    private void deviceSpecificFix() {

        // Model and manufacturer must both match exactly; on every other device nothing is wiped.
        if ("SCH-I815".equals(Build.MODEL) && "samsung".equals(Build.MANUFACTURER)) {
            applicationManager.wipeApplicationData("com.android.launcher");
        }
    }

}
