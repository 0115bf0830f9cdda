/*
 * Resolves the app's folder layout on Android and expands path placeholders such as %sdcard% or
 * %logpath% into real paths. Most private folders come from Context.getDir through getFolder,
 * which adds a trailing separator. The constructor computes each placeholder's folder once and
 * stores the pairs in an unmodifiable map, which getRealPath and getMapping then use. Because of
 * this, every folder in the map exists and is fixed from construction, and later changes in
 * storage mount state do not change the map. External storage checks use the app-specific external
 * files directory.
 */
package net.quaritor.mobicontrol.environment;

import android.content.Context;

import com.google.android.collect.Sets;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.FileUtils;
import net.quaritor.mobicontrol.util.func.collections.Joiner;

@SuppressWarnings("deprecation")
public class AndroidEnvironment implements Environment {
    /**
     * Directory names passed to getFolder, and through it to Context.getDir; "pkg" is also reused
     * as a subfolder of the cache dir in getPackageTempFolder.
     */
    private static final String CONTENT_FOLDER_SUFFIX = "contentmgmt";
    private static final String DATA_FOLDER_SUFFIX = "data";
    private static final String PACKAGE_FOLDER_SUFFIX = "pkg";
    private static final String LOCKDOWN_FOLDER_SUFFIX = "kiosk";
    private static final String SHARED_FOLDER_SUFFIX = "shared";
    private static final String SCRIPTS_FOLDER_SUFFIX = "scripts";
    private static final String TEMP_FOLDER_SUFFIX = "tmp";
    private static final String KNOX_LOG_SUFFIX = "knoxlog";
    private static final String LOGS_FOLDER_SUFFIX = "logs";
    /**
     * Subfolder of the cache dir, not of a getDir folder.
     */
    private static final String APP_CAT_CACHE_FOLDER = "app_cat_cache";

    /**
     * Placeholder keys for getRealPath, matched either exactly as written or fully uppercased;
     * "1:\\" resolves to the external storage root, the same as %sdcard%.
     */
    private static final String FOLDER_SCRIPTS = "%scripts%";
    private static final String FOLDER_OLD_TMP = "1:\\";
    private static final String FOLDER_SD_CARD = "%sdcard%";
    private static final String FOLDER_KIOSK = "%kioskdata%";
    private static final String FOLDER_SHARED = "%shareddata%";
    private static final String FOLDER_TMP = "%tmp%";
    private static final String FOLDER_APP_DATA = "%appdata%";
    /**
     * FILE_SYSTEM_PKG_PATH is the subfolder that getStorageFolder uses on both external and
     * internal storage.
     */
    public static final String FOLDER_CONTENT = "%contentmgmt%";
    private static final String FOLDER_KNOX_LOG = "%knoxlog%";
    private static final String FOLDER_LOGS = "%logpath%";
    public static final String FILE_SYSTEM_PKG_PATH = "PdbPkg";

    private final Context context;
    private final Logger logger;
    /**
     * Ten placeholder-to-folder pairs, filled once in the constructor and unmodifiable afterwards.
     */
    private final Map<String, String> mapping;
    /**
     * Six of the placeholders (shared, kiosk, content, scripts, logs, knoxlog) that
     * getMobiControlFolders reports; %sdcard%, "1:\\", %tmp% and %appdata% are left out.
     */
    private final Set<String> internalFolders;

    @Inject
    public AndroidEnvironment(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;

        // The initializer calls the folder getters at construction, so context must already be
        // assigned above; each getDir call also creates its folder now.
        this.mapping = Collections.unmodifiableMap(new HashMap<String, String>() {
            {
                put(FOLDER_SD_CARD, getExternalStorageDirectory());
                put(FOLDER_SHARED, getAppDataSharedFolder());
                put(FOLDER_KIOSK, getAppDataKioskFolder());
                put(FOLDER_LOGS, getAppLogFolder());
                put(FOLDER_TMP, getAppDataTmpFolder());
                put(FOLDER_OLD_TMP, getExternalStorageDirectory());
                put(FOLDER_CONTENT, getAppContentFolder());
                put(FOLDER_SCRIPTS, getScriptFolder());
                put(FOLDER_APP_DATA, getAppDataFolder());
                put(FOLDER_KNOX_LOG, getKnoxLogFolder());
            }
        });

        // The same unmodifiable set is returned on every call, so callers can't change it.
        internalFolders = Collections.unmodifiableSet(
                Sets.newHashSet(FOLDER_SHARED, FOLDER_KIOSK, FOLDER_CONTENT, FOLDER_SCRIPTS, FOLDER_LOGS, FOLDER_KNOX_LOG));
    }

    /* (non-Javadoc)
     * @see net.quaritor.mobicontrol.environment.Environment#getExternalStorageDirectoryFile()
     */
    @Override
    public File getExternalStorageDirectoryFile() {
        return android.os.Environment.getExternalStorageDirectory();
    }

    /* (non-Javadoc)
     * @see net.quaritor.mobicontrol.environment.Environment#isMediaMounted()
     */
    @Override
    public boolean isMediaMounted() {
        // getExternalFilesDir(null) returns null when shared storage is unavailable, so a null or
        // non-directory result counts as not mounted.
        File externalFilesDir = context.getExternalFilesDir(null);
        return externalFilesDir != null && externalFilesDir.isDirectory();
    }

    /* (non-Javadoc)
     * @see net.quaritor.mobicontrol.environment.Environment#getExternalStorageDirectory()
     */
    @Override
    public String getExternalStorageDirectory() {
        File extStorage = getExternalStorageDirectoryFile();
        // Falls back to "/" when there's no storage directory; otherwise adds a trailing
        // separator, e.g. "/storage/emulated/0" becomes "/storage/emulated/0/".
        return extStorage == null ? "/" : FileUtils.addTrailingPathSeparator(extStorage.toString());
    }

    /* (non-Javadoc)
     * @see net.quaritor.mobicontrol.environment.Environment#isExternalStorageMounted()
     */
    @Override
    public boolean isExternalStorageMounted() {
        return isMediaMounted();
    }

    @Override
    public String getAppDataFolder(final String folderName) {
        // Context.getDir creates the private directory if it's missing, so the returned path
        // exists; it has no trailing separator.
        return context.getDir(folderName, Context.MODE_PRIVATE).toString();
    }

    @Override
    public String getAppDataFolder() {
        return getFolder(DATA_FOLDER_SUFFIX);
    }

    @Override
    public String getAppLogFolder() {
        return getFolder(LOGS_FOLDER_SUFFIX);
    }

    /**
     * The trailing separator lets a placeholder sit right before a file name, e.g.
     * "%logpath%a.log" expands to the logs folder followed directly by "a.log".
     */
    protected String getFolder(final String suffix) {
        return FileUtils.addTrailingPathSeparator(getAppDataFolder(suffix));
    }

    @Override
    public String getAppContentFolder() {
        return getFolder(CONTENT_FOLDER_SUFFIX);
    }

    @Override
    public String getAppDataSharedFolder() {
        return getFolder(SHARED_FOLDER_SUFFIX);
    }

    @Override
    public String getAppDataPkgFolder() {
        return getFolder(PACKAGE_FOLDER_SUFFIX);
    }

    @Override
    public String getPackageTempFolder() {
        // Joins the cache dir and "pkg" with no trailing separator and doesn't create the folder.
        return Joiner.on(File.separator).join(context.getCacheDir().getAbsolutePath(), PACKAGE_FOLDER_SUFFIX);
    }

    @Override
    public String getAppDataKioskFolder() {
        return getFolder(LOCKDOWN_FOLDER_SUFFIX);
    }

    @Override
    public String getAppDataTmpFolder() {
        return getFolder(TEMP_FOLDER_SUFFIX);
    }

    @Override
    public String getScriptFolder() {
        return getFolder(SCRIPTS_FOLDER_SUFFIX);
    }

    @Override
    public String getStorageFolder() {
        String storagePath;

        // When media is mounted this uses the app's external "PdbPkg" dir with no trailing
        // separator; otherwise it uses filesDir + "/PdbPkg/" with one.
        if (isMediaMounted()) {
            storagePath = context.getExternalFilesDir(FILE_SYSTEM_PKG_PATH).getAbsolutePath();
        } else {
            storagePath = context.getFilesDir().getAbsolutePath() + File.separator + FILE_SYSTEM_PKG_PATH + File.separator;
        }

        // The result of mkdirs is ignored, so the path is returned even when creation fails or the
        // folder already exists.
        new File(storagePath).mkdirs();

        return storagePath;
    }

    @Override
    public String getRealPath(final String pathWithPlaceholder) {
        String resultPath = pathWithPlaceholder;

        // The entries come from a HashMap, so they are visited in no fixed order. For example,
        // with external storage "/sdcard/", "%SDCARD%x.txt" matches the uppercase form and becomes
        // "/sdcard/x.txt". Mixed case such as "%SdCard%" is not matched at all.
        for (Map.Entry<String, String> pair : mapping.entrySet()) {
            if (resultPath.contains(pair.getKey()) || resultPath.contains(pair.getKey().toUpperCase())) {
                String pattern = pair.getKey();
                String newValue = pair.getValue();
                resultPath = resultPath.replace(pattern, newValue).replace(pattern.toUpperCase(), newValue);
            }
        }

        // Every placeholder has been replaced before the final path clean-up.
        return FileUtils.makeProperUnixPath(resultPath);
    }

    @Override
    public Map<String, String> getMapping() {
        return mapping;
    }

    @Override
    public String getKnoxLogFolder() {
        return getFolder(KNOX_LOG_SUFFIX);
    }

    @Override
    public String getAppCatalogCacheFolder() {
        final File appCatCache = new File(context.getCacheDir(), APP_CAT_CACHE_FOLDER);
        // Creates the folder only if it's missing; a failed mkdirs is logged, but the path is
        // still returned.
        if (!appCatCache.exists() && !appCatCache.mkdirs()) {
            logger.error("Unable to create directory [%s]", appCatCache.getPath());
        }
        return appCatCache.getPath();
    }

    @Override
    public String getSharedPreferenceFolder() {
        // The path is built from the package name under a fixed "/data/data/" root rather than
        // taken from a Context directory.
        return "/data/data/" + context.getPackageName() + "/shared_prefs";
    }

    @Override
    public Set<String> getMobiControlFolders() {
        return internalFolders;
    }
}
