/*
 * Performs whitelist blocking for the base whitelist manager by turning its block and unblock
 * requests into launch disable and enable calls on the injected ApplicationControlManager. The
 * settings storage, context and application manager are only passed on to the base class. This
 * class carries out the action for each package and converts control failures into
 * ApplicationWhitelistManagerException naming that package.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Whitelisting is implemented via {@link ApplicationControlManager}.
 */
public class EnterpriseApplicationWhitelistManager extends BaseApplicationWhitelistManager {

    private final ApplicationControlManager applicationControlManager;

    /**
     * Construct ApplicationWhitelistManager.
     * 
     * @param context
     *            application context.
     * @param applicationManager
     *            application manager instance.
     * @param applicationControlManager
     *            manager instance will be used to enable or disable an application.
     * @param settingsStorage
     *            whitelist settings.
     * @param logger
     *            The {@link Logger}
     */
    @Inject
    public EnterpriseApplicationWhitelistManager(@NotNull final Context context,
                    @NotNull final ApplicationManager applicationManager,
                    @NotNull final ApplicationControlManager applicationControlManager,
                    @NotNull final ApplicationWhitelistSettingsStorage settingsStorage,
                    @NotNull final Logger logger) {
        super(settingsStorage, logger, context, applicationManager);
        this.applicationControlManager = applicationControlManager;
    }

    @Override
    protected void blockApplication(final String packageName) throws ApplicationWhitelistManagerException {
        getLogger().debug("[%s][blockApplication] - begin - packageName: %s", getClass().getName(), packageName);
        try {
            // A failure here is rethrown with the package in its message, e.g. "Failed to block
            // application com.example.app", keeping the original exception as the cause; the end
            // log line is then skipped.
            applicationControlManager.disableApplicationLaunch(packageName);
        } catch (ApplicationControlManagerException e) {
            throw new ApplicationWhitelistManagerException("Failed to block application " + packageName, e);
        }
        getLogger().debug("[%s][blockApplication] - end", getClass().getName());
    }

    @Override
    protected void unblockApplication(final String packageName) throws ApplicationWhitelistManagerException {
        getLogger().debug("[%s][unblockApplication] - begin - packageName: %s", getClass().getName(), packageName);
        try {
            // Same pattern as blockApplication, enabling launch instead of disabling it, with the
            // matching "Failed to unblock application" message on failure.
            applicationControlManager.enableApplicationLaunch(packageName);
        } catch (ApplicationControlManagerException e) {
            throw new ApplicationWhitelistManagerException("Failed to unblock application " + packageName, e);
        }
        getLogger().debug("[%s][unblockApplication] - end", getClass().getName());
    }

}
