/*
 * Applies or lifts an application blacklist by walking the package names of an ApplicationList.
 * For each name it asks the injected ApplicationControlManager to disable or enable launch, one
 * package at a time. An ApplicationControlManagerException stops the loop at that package and is
 * rethrown wrapped in ApplicationBlacklistManagerException. Packages earlier in the list keep
 * their new state, and later ones are left as they were.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Default implementation for ApplicationBlackListManager, which delegates to ApplicationControlManager, to enable/disable applications.
 */
public class DefaultApplicationBlackListManager implements ApplicationBlackListManager {

    private final ApplicationControlManager applicationControlManager;
    private final Logger logger;

    /**
     * Constructs {@link DefaultApplicationBlackListManager}.
     * 
     * @param applicationControlManager
     *            {@link ApplicationControlManager} implementation to be used.
     * @param logger
     *            {@link Logger} implementation for logging.
     */
    @Inject
    public DefaultApplicationBlackListManager(@NotNull final ApplicationControlManager applicationControlManager, @NotNull final Logger logger) {
        this.applicationControlManager = applicationControlManager;
        this.logger = logger;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void applyBlacklist(@NotNull final ApplicationList applicationList) throws ApplicationBlacklistManagerException {
        logger.debug("[DefaultApplicationBlackListManager][applyBlacklist] begin");
        try {
            // Nothing is rolled back: if the third package fails, the first two stay disabled when
            // the wrapped exception leaves this method.
            for (final String packageName : applicationList.getPackageNames()) {
                applicationControlManager.disableApplicationLaunch(packageName);
            }
        } catch (final ApplicationControlManagerException e) {
            throw new ApplicationBlacklistManagerException("Failed to apply blacklist", e);
        }
        // This end message is logged only when every package went through; a failure skips it.
        logger.debug("[DefaultApplicationBlackListManager][applyBlacklist] end");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeBlacklist(@NotNull final ApplicationList applicationList) throws ApplicationBlacklistManagerException {
        logger.debug("[DefaultApplicationBlackListManager][removeBlacklist] begin");
        try {
            // Same loop as applyBlacklist but enabling launch, and it also stops at the first
            // failure without undoing earlier packages.
            for (final String packageName : applicationList.getPackageNames()) {
                this.applicationControlManager.enableApplicationLaunch(packageName);
            }
        } catch (final ApplicationControlManagerException e) {
            throw new ApplicationBlacklistManagerException("Failed to remove blacklist", e);
        }
        logger.debug("[DefaultApplicationBlackListManager][removeBlacklist] end");
    }

    /**
     * Gets logger.
     * 
     * @return {@link Logger} object.
     */
    public Logger getLogger() {
        return this.logger;
    }
}
