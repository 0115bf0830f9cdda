/*
 * Plain application manager: wiping data and removing managed info are unsupported and always
 * report false, and application info is built from the Android package manager with its flag set
 * to false.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

public class GenericApplicationManager extends BaseApplicationManager {
    @Inject
    public GenericApplicationManager(final Context context, final Logger logger) {
        super(context, logger);
    }

    /**
     * Callers see every wipe request as failed.
     */
    @Override
    public boolean wipeApplicationData(final String packageName) {
        return false;
    }

    @Override
    public boolean removeManagedInfoForApplication(final String packageName) {
        return false;
    }

    @Override
    public ApplicationInfo createApplicationInfo(final PackageInfo packageInfo) {
        return new ApplicationInfo(getAndroidPackageManager(), packageInfo, false);
    }
}
