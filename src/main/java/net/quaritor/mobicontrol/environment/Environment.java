/*
 * Contract for looking up the app's storage locations, checking whether external storage is
 * mounted, and expanding folder placeholders in paths. getMapping pairs each placeholder with a
 * folder, getRealPath performs the expansion, and getMobiControlFolders returns a subset of the
 * placeholders.
 */
package net.quaritor.mobicontrol.environment;

import java.io.File;
import java.util.Map;
import java.util.Set;

public interface Environment {
    File getExternalStorageDirectoryFile();

    boolean isMediaMounted();

    String getExternalStorageDirectory();

    boolean isExternalStorageMounted();

    String getAppDataFolder(final String folderName);

    String getAppDataFolder();

    String getAppLogFolder();

    String getAppContentFolder();

    String getAppDataSharedFolder();

    String getAppDataPkgFolder();

    String getPackageTempFolder();

    String getAppDataKioskFolder();

    String getAppDataTmpFolder();

    String getStorageFolder();

    String getScriptFolder();

    /**
     * Replaces placeholders found in s with their mapped folders.
     */
    String getRealPath(String s);

    String getKnoxLogFolder();

    Map<String, String> getMapping();

    String getAppCatalogCacheFolder();

    String getSharedPreferenceFolder();

    Set<String> getMobiControlFolders();
}
