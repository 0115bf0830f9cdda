/*
 * Enables or disables application launch through the Android PackageManager. The target is either
 * a whole package or, when the name contains a slash, a single component in flattened
 * package/class form. The constructor hands the base class the polling blacklist processor and a
 * one-element set holding this app's own package name. Each method here overrides a launch hook of
 * the base class. An IllegalArgumentException from the package manager is logged as a warning and
 * not rethrown, so an unknown name does not raise an error.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingBlacklistProcessor;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Application control implementation backed by the package manager.
 */
public class PlusApplicationControlManager extends ApplicationControlManagerWithSettingsControl {
    private final PackageManager packageManager;

    @Inject
    public PlusApplicationControlManager(@NotNull final Context context,
                                         @NotNull final PackageManager packageManager,
                                         @NotNull final PollingBlacklistProcessor pollingBlacklistProcessor,
                                         @NotNull final Logger logger) {
        super(pollingBlacklistProcessor, logger, ImmutableSet.of(context.getPackageName()));
        this.packageManager = packageManager;
    }

    @Override
    protected void doEnableApplicationLaunch(@NotNull final String nameEntered) throws ApplicationControlManagerException {
        getLogger().debug("[PlusApplicationControlManager][enableApplicationLaunch] enabling the application: %s", nameEntered);
        try {
            // Trimming comes before both the slash test and the lookup, so " com.example.app " and
            // "com.example.app" are handled alike.
            final String nameUsed = nameEntered.trim();
            // A name such as "com.example/.MainActivity" enables only that component; a plain
            // package name enables the whole package.
            if (isActivity(nameUsed)) {
                final ComponentName componentName = ComponentName.unflattenFromString(nameUsed);
                // DONT_KILL_APP keeps the running app alive while the component is enabled.
                // Disabling below passes 0 instead.
                packageManager.setComponentEnabledSetting(componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            } else {
                packageManager.setApplicationEnabledSetting(nameUsed, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
            }
            getLogger().debug(
                    "[PlusApplicationControlManager][doEnableApplicationLaunch] the application %s is enabled", nameUsed);
        } catch (final IllegalArgumentException e) {
            getLogger().warn("[PlusApplicationControlManager][doEnableApplicationLaunch] Failed to enable application launch : " + nameEntered);
        }
    }

    @Override
    protected void doDisableApplicationLaunch(@NotNull final String nameEntered) throws ApplicationControlManagerException {
        getLogger().debug("[PlusApplicationControlManager][doDisableApplicationLaunch] disabling the application: %s", nameEntered);
        try {
            final String nameUsed = nameEntered.trim();
            if (isActivity(nameUsed)) {
                final ComponentName componentName = ComponentName.unflattenFromString(nameUsed);
                // Flags 0 here, unlike the enable path, so the app may be killed when the
                // component is disabled.
                packageManager.setComponentEnabledSetting(componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        0);
            } else {
                packageManager.setApplicationEnabledSetting(nameUsed, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
            }
            getLogger().debug(
                    "[PlusApplicationControlManager][doDisableApplicationLaunch] application %s is disabled", nameUsed);
        } catch (final IllegalArgumentException e) {
            getLogger().warn("[PlusApplicationControlManager][doDisableApplicationLaunch] Failed to disable application launch :" + nameEntered);
        }

    }

    @Override
    protected boolean doCheckApplicationLaunchEnabled(final String packageName) {
        // Starts false so that a package the package manager rejects reads as not enabled.
        boolean enabled = false;
        try {
            // Only the package-level setting is checked, and any state other than DISABLED,
            // including DEFAULT, counts as enabled. A component disabled by the methods above
            // leaves this result unchanged.
            enabled = packageManager.getApplicationEnabledSetting(packageName)
                    != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        } catch (final IllegalArgumentException e) {
            //we will assume nothing about the state of the package
        }
        return enabled;
    }

    private boolean isActivity(final String name) {
        return name.contains("/");
    }

}
