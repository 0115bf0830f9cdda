/*
 * Turns the base class's enable and disable hooks into calls on the Samsung ApplicationPolicy
 * passed in at construction. Each hook changes both whether the package may launch and whether it
 * may be installed, in that order. The context's own package name goes to the base class as a
 * one-element set.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.ApplicationPolicy;
import android.content.Context;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Controls launching and installation of applications using Samsung API
 * (<i>android.app.enterprise.ApplicationPolicy</i>)
 */
public abstract class BaseSamsungMdmApplicationControlManager extends BaseApplicationControlManager {
    private final ApplicationPolicy appPolicy;

    @Inject
    public BaseSamsungMdmApplicationControlManager(@NotNull final Context context, @NotNull final ApplicationPolicy appPolicy,
                                                   @NotNull final Logger logger) {
        super(logger, ImmutableSet.of(context.getPackageName()));
        this.appPolicy = appPolicy;
    }

    @Override
    public void doEnableApplicationLaunch(@NotNull final String packageName) {
        // Only the debug log records the boolean from the enable call, so a false result raises no
        // error, and the result of the installation call is not read at all.
        final boolean success = appPolicy.setEnableApplication(packageName);
        appPolicy.setApplicationInstallationEnabled(packageName);
        getLogger().debug("[BaseSamsungMdmApplicationControlManager][doEnableApplicationLaunch] Enabled %s: %s", packageName, success);
    }

    @Override
    public void doDisableApplicationLaunch(@NotNull final String packageName) {
        // Works like the enable path: disabling launch also disables installation of the same
        // package, and only the debug log shows a failure.
        final boolean success = appPolicy.setDisableApplication(packageName);
        appPolicy.setApplicationInstallationDisabled(packageName);
        getLogger().debug("[BaseSamsungMdmApplicationControlManager][doDisableApplicationLaunch] Disabled %s: %s", packageName, success);
    }

    @Override
    protected boolean doCheckApplicationLaunchEnabled(final String packageName) {
        boolean result = false;
        try {
            result = appPolicy.getApplicationStateEnabled(packageName);
        } catch (IllegalArgumentException e) {
            result = false;
        }
        return result;
    }
}
