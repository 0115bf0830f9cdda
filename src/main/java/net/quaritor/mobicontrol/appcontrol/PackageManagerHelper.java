package net.quaritor.mobicontrol.appcontrol;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * A set of helper methods to deal with the PackageManager.
 */
public final class PackageManagerHelper {

    /**
     * Only static helpers; not meant to be instantiated.
     */
    private PackageManagerHelper() {
    }

    /**
     * Gets list of package info {@link PackageInfo} for all installed packages
     * via {@link PackageManager#getInstalledPackages(int)}; empty if the package manager fails.
     */
    public static List<PackageInfo> getInstalledPackages(final PackageManager pm, final Logger logger) {
        // Any RuntimeException from the package manager is logged and turned into an empty list,
        // so callers never get null.
        try {
            return pm.getInstalledPackages(0);
        } catch (final RuntimeException e) {
            logger.error("Exception:", e);
        }

        return Collections.emptyList();
    }

    /**
     * Gets list of package info {@link PackageInfo} for all installed packages, requested with the given flags
     * via {@link PackageManager#getPackageInfo(String, int)}.
     */
    public static List<PackageInfo> getInstalledPackages(final PackageManager pm, final Logger logger, final int flags) {
        // Flags 0 reuses the plain listing. Any other value re-queries each package with those
        // flags.
        if (flags == 0) {
            return getInstalledPackages(pm, logger);
        } else {
            final List<PackageInfo> packageInfo = getInstalledPackages(pm, logger);
            final List<PackageInfo> newPackInfo = new ArrayList<PackageInfo>();
            for (final PackageInfo pack : packageInfo) {
                try {
                    final PackageInfo p = pm.getPackageInfo(pack.packageName, flags);
                    newPackInfo.add(p);
                } catch (PackageManager.NameNotFoundException e) {
                    logger.error("packageinfo: exception", e);
                }
            }
            return newPackInfo;
        }
    }

}
