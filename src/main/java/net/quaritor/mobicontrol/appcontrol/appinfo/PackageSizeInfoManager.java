package net.quaritor.mobicontrol.appcontrol.appinfo;

import net.quaritor.mobicontrol.appcontrol.ActivityManagerException;

/**
 * Reports the storage used by a package.
 */
public interface PackageSizeInfoManager {
    ApplicationSizeInfo getPackageInfo(String packageName) throws ActivityManagerException;
}
