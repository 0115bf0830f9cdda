/*
 * Template base for launching control of apps. Each public method expands the given package name
 * through ApplicationMacroResolver and calls the subclass do* hooks once for each resolved name.
 * The settings package goes to dedicated hooks that take no name. The exceptions set passed in at
 * construction is consulted only when disabling, so names in it are never disabled but can still
 * be enabled.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.common.collect.ImmutableSet;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public abstract class BaseApplicationControlManager implements ApplicationControlManager {

    private final Logger logger;
    /**
     * Names that disableApplicationLaunch skips. The set is immutable and fixed for the manager's
     * lifetime.
     */
    private final ImmutableSet<String> packageNameExceptions;

    protected BaseApplicationControlManager(@NotNull final Logger logger,
                                            @NotNull final ImmutableSet<String> packageNameExceptions) {
        this.logger = logger;
        this.packageNameExceptions = packageNameExceptions;
    }

    @Override
    public boolean isApplicationLaunchEnabled(@NotNull final String packageName) {
        logger.debug("[%s][isApplicationLaunchEnabled] - begin - packageName: %s",
                getClass().getSimpleName(), packageName);
        // Returns true on the first resolved name whose launch is enabled, which also skips the
        // end log line. If the resolver yields no names, the result is false.
        for (final String resolvedPackageName : ApplicationMacroResolver.resolvePackageName(packageName)) {
            if (doCheckApplicationLaunchEnabled(resolvedPackageName)) {
                return true;
            }
        }

        logger.debug("[%s][isApplicationLaunchEnabled] - end", getClass().getSimpleName());
        return false;
    }

    @Override
    public void enableApplicationLaunch(@NotNull final String packageName) throws ApplicationControlManagerException {
        logger.debug("[%s][enableApplicationLaunch] - begin - packageName: %s",
                getClass().getSimpleName(), packageName);
        // If a hook throws, the loop stops there, and names handled earlier in the loop stay
        // enabled.
        for (final String resolvedPackageName : ApplicationMacroResolver.resolvePackageName(packageName)) {
            if (isSettingsPackageName(resolvedPackageName)) {
                doEnableSettingsApplication();
            } else {
                doEnableApplicationLaunch(resolvedPackageName);
            }
        }
        logger.debug("[%s][enableApplicationLaunch] - end", getClass().getSimpleName());
    }

    @Override
    public void disableApplicationLaunch(@NotNull final String packageName) throws ApplicationControlManagerException {

        logger.debug("[%s][disableApplicationLaunch] - begin - packageName: %s",
                getClass().getSimpleName(), packageName);
        for (final String resolvedPackageName : ApplicationMacroResolver.resolvePackageName(packageName)) {
            // An excepted name is skipped silently, with no log line or exception. This holds for
            // "com.android.settings" too when it is in the set.
            if (isAllowedPackageName(resolvedPackageName)) {
                if (isSettingsPackageName(resolvedPackageName)) {
                    doDisableSettingsApplication();
                } else {
                    doDisableApplicationLaunch(resolvedPackageName);
                }
            }
        }
        logger.debug("[%s][disableApplicationLaunch] - end", getClass().getSimpleName());
    }

    protected boolean isAllowedPackageName(final String packageName) {
        return !packageNameExceptions.contains(packageName);
    }

    protected Logger getLogger() {
        return logger;
    }

    protected abstract boolean doCheckApplicationLaunchEnabled(final String packageName);

    protected abstract void doDisableApplicationLaunch(@NotNull final String packageName) throws ApplicationControlManagerException;

    protected abstract void doDisableSettingsApplication();

    protected abstract void doEnableApplicationLaunch(@NotNull final String packageName) throws ApplicationControlManagerException;

    protected abstract void doEnableSettingsApplication();

    /**
     * The check is an exact, case-sensitive match, so only this package is routed to the settings
     * hooks.
     */
    private boolean isSettingsPackageName(final String packageName) {
        return "com.android.settings".equals(packageName);
    }
}
