/*
 * Controls app launch through one shared blacklist profile named Generic, kept in the
 * PollingBlacklistProcessor supplied by the base class. Disabling adds a package to that profile
 * and applies it again. Checking looks the package up in the profile, and enabling drops the whole
 * profile.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingBlacklistProcessor;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class GenericApplicationControlManager extends ApplicationControlManagerWithSettingsControl {
    private static final String GENERIC_BLACKLIST = "Generic";

    @Inject
    public GenericApplicationControlManager(@NotNull final PollingBlacklistProcessor pollingBlacklistProcessor, @NotNull final Context context,
                                            @NotNull final Logger logger) {
        // A one-element set holding the context's own package name goes to the base class together
        // with the processor.
        super(pollingBlacklistProcessor, logger, ImmutableSet.of(context.getPackageName()));
    }

    @Override
    public void doDisableApplicationLaunch(@NotNull final String packageName) {
        getLogger().debug("[%s][disableApplicationLaunch] - begin - packageName: %s", getClass().getName(), packageName);

        // Each call adds this package to the shared profile, so the packages blocked before stay blocked.
        final PollingBlacklistProcessor pollingBlacklistProcessor = getPollingBlacklistProcessor();
        final BlackListProfile profile = pollingBlacklistProcessor.getProfile(GENERIC_BLACKLIST);
        profile.addBlockedComponent(packageName);
        pollingBlacklistProcessor.applyProfile(profile);

        getLogger().debug("[%s][disableApplicationLaunch] - end", getClass().getName());
    }

    @Override
    public void doEnableApplicationLaunch(@NotNull final String packageName) {
        getLogger().debug("[%s][enableApplicationLaunch] - begin - packageName: %s", getClass().getName(), packageName);

        // Removing the profile clears every package added by doDisableApplicationLaunch, not only
        // packageName.
        getPollingBlacklistProcessor().removeProfile(GENERIC_BLACKLIST);

        getLogger().debug("[%s][enableApplicationLaunch] - end", getClass().getName());
    }

    @Override
    protected boolean doCheckApplicationLaunchEnabled(final String packageName) {
        getLogger().debug("[%s][doCheckApplicationLaunchEnabled", getClass().getName(), packageName);
        // Launch counts as enabled exactly when the processor does not report the package as
        // blocked under the Generic profile.
        return !getPollingBlacklistProcessor().isPackageBlocked(GENERIC_BLACKLIST, packageName);
    }
}
