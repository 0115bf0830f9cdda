package com.obdator.engine;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the engine SDK's quarantine (com.obdator, outside code): a folder holding copies of
 * the infected applications and files, with an index of them.
 */
public final class Quarantine {
    private static final String INDEX = "quarantine.json";
    private static final Gson GSON = new Gson();

    private static String path;
    private static List<QuarantineItem> items = new ArrayList<>();

    private Quarantine() {
    }

    public static synchronized String getQuarantinePath() {
        return path;
    }

    public static synchronized void setQuarantinePath(final String quarantinePath) {
        path = quarantinePath;
        refresh();
    }

    /**
     * Reads the index of the quarantine folder.
     */
    public static synchronized void refresh() {
        items = new ArrayList<>();
        final File index = path == null ? null : new File(path, INDEX);
        if (index != null && index.isFile()) {
            try {
                items.addAll(Arrays.asList(GSON.fromJson(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8), QuarantineItem[].class)));
            } catch (final IOException e) {
                Logging.w("Quarantine index can't be read", e);
            }
        }
    }

    public static synchronized int size() {
        return items.size();
    }

    public static synchronized QuarantineItem get(final int index) {
        return items.get(index);
    }

    /**
     * Deletes every quarantined copy.
     */
    public static synchronized void clear() {
        for (final QuarantineItem item : items) {
            new File(item.getQuarantineFilePath()).delete();
        }
        items.clear();
        save();
    }

    public static void startQuarantine(final Context context, final QuarantineDelegate delegate, final List<MalwareFoundItem> found) {
        int total = 0;
        for (final MalwareFoundItem item : found) {
            try {
                final QuarantineItem quarantined = store(context, item);
                if (item instanceof MalwareFoundItemApp) {
                    delegate.uninstallApp(quarantined.getPackageName(), quarantined);
                } else if (!new File(quarantined.getOriginalFilePath()).delete()) {
                    throw new IOException("Can't delete " + quarantined.getOriginalFilePath());
                }
                total++;
            } catch (final IOException e) {
                delegate.quarantineFailure(item, e);
            }
        }
        delegate.quarantineComplete(total);
    }

    /**
     * Items that are restored leave the quarantine; an application counts as restored once it is
     * installed again.
     */
    public static void startRestore(final Context context, final RestoreDelegate delegate, final List<QuarantineItem> restored) {
        delegate.restoreStart();
        int total = 0;
        for (final QuarantineItem item : restored) {
            delegate.restoreProgressUpdate(item.getMalwareFoundType(), item.getPackageDisplayName(), 100 * total / restored.size());
            try {
                if (item.getMalwareFoundType() == MalwareFoundType.InstalledApp) {
                    delegate.installApp(item.getQuarantineFilePath(), item);
                    if (!Scanner.packageInstalled(context, item.getPackageName())) {
                        continue;
                    }
                } else {
                    Files.copy(new File(item.getQuarantineFilePath()).toPath(), new File(item.getOriginalFilePath()).toPath(),
                            StandardCopyOption.REPLACE_EXISTING);
                }
                remove(item);
                total++;
            } catch (final IOException e) {
                delegate.restoreFailure(item, e);
            }
        }
        delegate.restoreComplete(total);
    }

    private static synchronized QuarantineItem store(final Context context, final MalwareFoundItem item) throws IOException {
        if (path == null) {
            setQuarantinePath(context.getDir("quarantine", Context.MODE_PRIVATE).getPath());
        }
        final File folder = new File(path);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Can't create " + folder);
        }
        final QuarantineItem quarantined;
        if (item instanceof MalwareFoundItemApp) {
            final MalwareFoundItemApp app = (MalwareFoundItemApp) item;
            final String apk;
            try {
                apk = context.getPackageManager().getApplicationInfo(app.getPackageName(), 0).sourceDir;
            } catch (final PackageManager.NameNotFoundException e) {
                throw new IOException(e);
            }
            quarantined = new QuarantineItem(MalwareFoundType.InstalledApp, app.getPackageName(), app.getDisplayName(), apk,
                    new File(folder, UUID.randomUUID() + ".apk").getPath(), item.getMalwareName());
        } else {
            final String file = ((MalwareFoundItemFile) item).getFilePath();
            quarantined = new QuarantineItem(MalwareFoundType.File, null, new File(file).getName(), file,
                    new File(folder, UUID.randomUUID().toString()).getPath(), item.getMalwareName());
        }
        Files.copy(new File(quarantined.getOriginalFilePath()).toPath(), new File(quarantined.getQuarantineFilePath()).toPath());
        items.add(quarantined);
        save();
        return quarantined;
    }

    private static synchronized void remove(final QuarantineItem item) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getQuarantineFilePath().equals(item.getQuarantineFilePath())) {
                new File(items.remove(i).getQuarantineFilePath()).delete();
            }
        }
        save();
    }

    private static void save() {
        if (path != null) {
            try {
                Files.write(new File(path, INDEX).toPath(), GSON.toJson(items).getBytes(StandardCharsets.UTF_8));
            } catch (final IOException e) {
                Logging.w("Quarantine index can't be written", e);
            }
        }
    }
}
