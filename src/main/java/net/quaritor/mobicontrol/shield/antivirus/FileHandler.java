package net.quaritor.mobicontrol.shield.antivirus;

import com.google.inject.Inject;
import com.obdator.engine.MalwareFoundItem;
import com.obdator.engine.MalwareFoundItemFile;
import com.obdator.engine.QuarantineDelegate;
import com.obdator.engine.QuarantineItem;

import java.io.File;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.shield.quarantine.QuarantineProcessor;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Deals with an infected file as the antivirus policy says: moves it into the quarantine or
 * deletes it. White listed files (by path or hash) are left alone. The server is told of each.
 */
public class FileHandler {
    private final AntivirusConfigStorage configStorage;
    private final QuarantineProcessor quarantineProcessor;
    private final MalwareFileNotifier notifier;
    private final Logger logger;
    private AntivirusConfig config;

    @Inject
    public FileHandler(@NotNull final AntivirusConfigStorage configStorage,
                       @NotNull final QuarantineProcessor quarantineProcessor,
                       @NotNull final MalwareFileNotifier notifier,
                       @NotNull final Logger logger) {
        Assert.notNull(configStorage, "configStorage parameter can't be null.");
        this.configStorage = configStorage;
        this.quarantineProcessor = quarantineProcessor;
        this.notifier = notifier;
        this.logger = logger;
    }

    /**
     * Reads the antivirus policy again.
     */
    public synchronized void refreshWhitelist() {
        config = configStorage.get();
    }

    public void neutralize(@Nullable final MalwareFoundItemFile file) {
        if (file == null || isWhitelisted(file)) {
            logger.debug("[FileHandler][neutralize] - nothing to do for %s", file);
            return;
        }
        logger.info("[FileHandler][neutralize] - %s", file);
        notifier.sendDetectedNotification(file);
        if (getConfig().isQuarantineInfectedFile()) {
            quarantineProcessor.startQuarantine(file, new QuarantineDelegate() {
                @Override
                public void uninstallApp(final String packageName, final QuarantineItem app) {
                    // A file has nothing to uninstall.
                }

                @Override
                public void quarantineComplete(final int totalQuarantined) {
                    if (totalQuarantined > 0) {
                        notifier.sendQuarantineNotification(file);
                    }
                }

                @Override
                public boolean quarantineFailure(final MalwareFoundItem item, final Exception reason) {
                    logger.error(reason, "[FileHandler][quarantineFailure] - %s", item);
                    return true;
                }
            });
        } else if (getConfig().isDeleteInfectedFile() && !new File(file.getFilePath()).delete()) {
            logger.error("[FileHandler][neutralize] - can't delete %s", file.getFilePath());
        }
    }

    private synchronized AntivirusConfig getConfig() {
        if (config == null) {
            refreshWhitelist();
        }
        return config;
    }

    private boolean isWhitelisted(final MalwareFoundItemFile file) {
        for (final MalwareFile whitelisted : getConfig().getFilesWhitelist()) {
            if (whitelisted.getFilePath().equals(file.getFilePath()) || !whitelisted.getFileHash().isEmpty()
                    && whitelisted.getFileHash().equalsIgnoreCase(file.getFileHash())) {
                return true;
            }
        }
        return false;
    }
}
