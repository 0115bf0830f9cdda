package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.apk.ApkManifestReader;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * A convenient class that reads the package name from an apk file.
 */
public class PackageFileHelper {

    private final ApkManifestReader apkManifestReader;
    private final Logger logger;

    @Inject
    PackageFileHelper(@NotNull ApkManifestReader apkManifestReader,
                      @NotNull Logger logger) {
        this.apkManifestReader = apkManifestReader;
        this.logger = logger;
    }

    /**
     * Both checks are needed: a file that exists but cannot be read would still fail in the
     * manifest reader.
     */
    private boolean isPackageFileAvailable(final String packageFileName) {
        File fileConnection = new File(packageFileName);
        return fileConnection.exists() && fileConnection.canRead();
    }

    /**
     * Reads the package name from the apk file.
     *
     * @param packageFileName path to apk file.
     * @return the package name, null if not found.
     */
    public String readPackageName(final String packageFileName) {
        // Missing or unreadable files are logged and return null before the manifest reader is
        // called. Otherwise the reader's result is returned unchanged.
        if (!isPackageFileAvailable(packageFileName)) {
            logger.error("[PackageFileHelper][readPackageName] Failed reading package '%s' from disk", packageFileName);
            return null;
        }
        return apkManifestReader.getPackageName(packageFileName);
    }

}
