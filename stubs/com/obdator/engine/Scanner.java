package com.obdator.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine SDK's scanner (com.obdator, outside code): an application or a file is
 * malware when the definitions list the MD5 of its file and the ignore list does not name it.
 */
public final class Scanner {

    private Scanner() {
    }

    public static boolean packageInstalled(final Context context, final String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (final PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Scans the package's file; a finding goes into MalwareFoundAppList.
     */
    public static boolean scanPackage(final Context context, final String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        final ApplicationInfo info;
        try {
            info = packageManager.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            return false;
        }
        if (MalwareIgnoreList.isAppIgnored(context, packageName)) {
            return false;
        }
        final DefinitionMetadata definition = Definitions.match(context, HashUtils.hashFile2MD5(info.sourceDir));
        if (definition != null) {
            MalwareFoundAppList.add(context, new MalwareFoundItemApp(packageName, String.valueOf(packageManager.getApplicationLabel(info)), definition));
        }
        return definition != null;
    }

    /**
     * Scans the file; a finding goes into MalwareFoundFileList and is returned.
     */
    static MalwareFoundItemFile scanFile(final Context context, final String filePath) {
        final String hash = HashUtils.hashFile2MD5(filePath);
        if (MalwareIgnoreList.indexOfFileByNameOrHash(context, filePath, hash) >= 0) {
            return null;
        }
        final DefinitionMetadata definition = Definitions.match(context, hash);
        if (definition == null) {
            return null;
        }
        final MalwareFoundItemFile item = new MalwareFoundItemFile(filePath, hash, definition);
        MalwareFoundFileList.add(context, item);
        return item;
    }

    /**
     * Updates the definitions, then scans the installed applications and the files of the external
     * storage. The found lists hold this scan's findings.
     */
    public static void scan(final Context context, final ScannerListener listener) {
        listener.scanStarting();
        listener.scanProgressUpdate(ScannerListener.ScanProgressEventType.UpdatingDefs, 0, null);
        try {
            Definitions.updateDefinitions(context);
        } catch (final Exception e) {
            if (!listener.defUpdateFailed(e)) {
                listener.scanProgressUpdate(ScannerListener.ScanProgressEventType.ScanCanceled, 0, null);
                return;
            }
        }
        MalwareFoundAppList.clear(context);
        MalwareFoundFileList.clear(context);
        int threats = 0;
        final List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (final PackageInfo info : packages) {
            listener.scanProgressUpdate(ScannerListener.ScanProgressEventType.ScanningInstalledApps, 0, info.packageName);
            final boolean malware = scanPackage(context, info.packageName);
            threats += malware ? 1 : 0;
            listener.packageScanned(info.packageName, malware,
                    malware ? MalwareFoundAppList.getByPackageName(context, info.packageName).getDefinitionID() : null);
        }
        listener.scanProgressUpdate(ScannerListener.ScanProgressEventType.ScanningFiles, 50, null);
        final List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files);
        for (final File file : files) {
            final MalwareFoundItemFile item = scanFile(context, file.getPath());
            threats += item != null ? 1 : 0;
            listener.fileScanned(file.getPath(), item != null, item != null ? item.getDefinitionID() : null);
        }
        listener.scanComplete(threats, packages.size(), files.size());
    }

    private static void collect(final File folder, final List<File> files) {
        final File[] children = folder == null ? null : folder.listFiles();
        if (children != null) {
            for (final File child : children) {
                if (child.isDirectory()) {
                    collect(child, files);
                } else {
                    files.add(child);
                }
            }
        }
    }
}
