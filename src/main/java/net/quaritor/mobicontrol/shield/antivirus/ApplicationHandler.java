package net.quaritor.mobicontrol.shield.antivirus;

import com.google.inject.Inject;
import com.obdator.engine.MalwareFoundItem;
import com.obdator.engine.MalwareFoundItemApp;
import com.obdator.engine.QuarantineDelegate;
import com.obdator.engine.QuarantineItem;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.shield.quarantine.QuarantineProcessor;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Deals with an infected application as the antivirus policy says: quarantines it (a copy is kept
 * and the application uninstalled), uninstalls it, or else asks the user to. White listed
 * applications are left alone. The server is told of each.
 */
public class ApplicationHandler {
    private final AntivirusConfigStorage configStorage;
    private final QuarantineProcessor quarantineProcessor;
    private final MalwareApplicationNotifier notifier;
    private final AntivirusNotificationManager notificationManager;
    private final ApplicationInstallationService installationService;
    private final Logger logger;
    private AntivirusConfig config;

    @Inject
    public ApplicationHandler(@NotNull final AntivirusConfigStorage configStorage,
                              @NotNull final QuarantineProcessor quarantineProcessor,
                              @NotNull final MalwareApplicationNotifier notifier,
                              @NotNull final AntivirusNotificationManager notificationManager,
                              @NotNull final ApplicationInstallationService installationService,
                              @NotNull final Logger logger) {
        Assert.notNull(configStorage, "configStorage parameter can't be null.");
        this.configStorage = configStorage;
        this.quarantineProcessor = quarantineProcessor;
        this.notifier = notifier;
        this.notificationManager = notificationManager;
        this.installationService = installationService;
        this.logger = logger;
    }

    /**
     * Reads the antivirus policy again.
     */
    public synchronized void refreshWhitelist() {
        config = configStorage.get();
    }

    public void neutralize(@Nullable final MalwareFoundItemApp application) {
        if (application == null || isWhitelisted(application.getPackageName())) {
            logger.debug("[ApplicationHandler][neutralize] - nothing to do for %s", application);
            return;
        }
        logger.info("[ApplicationHandler][neutralize] - %s", application);
        notifier.sendDetectedNotification(application);
        if (getConfig().isQuarantineInfectedApplication()) {
            quarantineProcessor.startQuarantine(application, new QuarantineDelegate() {
                @Override
                public void uninstallApp(final String packageName, final QuarantineItem app) {
                    uninstall(packageName);
                }

                @Override
                public void quarantineComplete(final int totalQuarantined) {
                    if (totalQuarantined > 0) {
                        notifier.sendQuarantineNotification(application);
                    }
                }

                @Override
                public boolean quarantineFailure(final MalwareFoundItem item, final Exception reason) {
                    logger.error(reason, "[ApplicationHandler][quarantineFailure] - %s", item);
                    return true;
                }
            });
        } else if (getConfig().isDeleteInfectedApplication()) {
            uninstall(application.getPackageName());
        } else {
            notificationManager.addMalwareNotification(application.getDisplayName(), application.getPackageName());
        }
    }

    private synchronized AntivirusConfig getConfig() {
        if (config == null) {
            refreshWhitelist();
        }
        return config;
    }

    private boolean isWhitelisted(final String packageName) {
        for (final MalwareApplication application : getConfig().getApplicationsWhitelist()) {
            if (application.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    private void uninstall(final String packageName) {
        try {
            installationService.uninstallApplication(packageName);
        } catch (final ApplicationServiceException e) {
            logger.error(e, "[ApplicationHandler][uninstall] - %s", packageName);
        }
    }
}
