/*
 * Blocks uninstallation of managed applications through ApplicationUninstallBlockService while its
 * boolean restriction is on. setFeatureState stores the state and asks the service to block or
 * allow uninstalling managed apps as a whole. While the restriction is on, each package-installed
 * bus message also blocks uninstall of that single package. The block runs at once when the
 * message action is "mdm". For any other action it runs on a timer thread after a fixed delay, and
 * only if the restriction still holds by then.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.application;

import com.google.inject.Inject;

import java.util.Timer;
import java.util.TimerTask;

import net.quaritor.mobicontrol.appcontrol.ApplicationUninstallBlockService;
import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.settings.SettingsStorage;

import org.jetbrains.annotations.NotNull;

/**
 * Disable / Enable the Uninstallation of Applications.
 */
@Subscriber
public class EnterpriseMdmDisableAppsUninstallFeature extends BooleanBaseFeature {

    /**
     * Delay in milliseconds before the timer task runs for installs whose message action is not
     * "mdm".
     */
    private static final int FEATURE_CONFLICT_CHECK_DELAY = 2500; // 2.5 sec delay for conflict detection

    private final ApplicationUninstallBlockService applicationUninstallBlockService;

    /**
     * Volatile because timer threads read it through isFeatureEnabled; it starts false and is the
     * only source for that method.
     */
    private volatile boolean featureRestrictionState;

    @Inject
    public EnterpriseMdmDisableAppsUninstallFeature(@NotNull final SettingsStorage settingsStorage,
                                                    @NotNull final ApplicationUninstallBlockService applicationUninstallBlockService,
                                                    @NotNull final Logger logger) {
        super(settingsStorage, createKey("PreventUninstallApps"), logger);

        this.applicationUninstallBlockService = applicationUninstallBlockService;
    }

    @Override
    public boolean isFeatureEnabled() {
        return featureRestrictionState;
    }

    @Override
    protected void setFeatureState(final boolean expectedState) throws DeviceFeatureException {
        getLogger().debug("[EnterpriseMdmDisableAppsUninstallFeature][setFeatureState] - expected=%s", expectedState);

        // Stored before the service call, so isFeatureEnabled reports the requested state even if
        // that call throws.
        featureRestrictionState = expectedState;
        if (expectedState) {
            getLogger().debug("[EnterpriseMdmDisableAppsUninstallFeature] Disabling Apps uninstallation ..");
            applicationUninstallBlockService.disableManagedAppsUninstall();
        } else {
            getLogger().debug("[EnterpriseMdmDisableAppsUninstallFeature] Enabling Apps uninstallation ..");
            applicationUninstallBlockService.enableManagedAppsUninstall();
        }
    }

    @Subscribe(@To("net.quaritor.mobicontrol.PACKAGE_INSTALLED"))
    public void onPackageInstalled(final Message message) {
        if (isFeatureEnabled()) {
            // Package name comes from the message's "package" extra and is handed to the service
            // as read.
            final String packageName = message.getExtraData().getString("package");
            if ("mdm".equals(message.getAction()) && isFeatureEnabled()) {
                doHandleAppUninstallInternal(packageName);
            } else {
                // handle after a delay, if the feature is still enabled then
                new Timer().schedule(new TimerTask() {

                    @Override
                    public void run() {
                        if (isFeatureEnabled()) {
                            doHandleAppUninstallInternal(packageName);
                        }
                    }

                }, FEATURE_CONFLICT_CHECK_DELAY);
            }
        }
    }

    /**
     * Synchronized so that single-package blocks from the bus thread and from timer threads reach
     * the service one at a time.
     */
    private synchronized void doHandleAppUninstallInternal(final String packageName) {
        applicationUninstallBlockService.disableManagedAppUninstall(packageName);
    }
}
