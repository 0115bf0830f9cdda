/*
 * Base for application-control managers that block and unblock the system Settings app through the
 * polling blacklist processor. Disabling registers a blacklist profile named SettingsApp that
 * blocks the com.android.settings component. Enabling removes the profile under that same name.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.common.collect.ImmutableSet;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingBlacklistProcessor;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public abstract class ApplicationControlManagerWithSettingsControl extends BaseApplicationControlManager {

    @VisibleForTesting
    static final String SETTINGS_BLACKLIST = "SettingsApp";
    private final PollingBlacklistProcessor pollingBlacklistProcessor;

    protected ApplicationControlManagerWithSettingsControl(@NotNull final PollingBlacklistProcessor pollingBlacklistProcessor,
                                                           @NotNull final Logger logger,
                                                           @NotNull final ImmutableSet<String> packageNameExceptions) {
        super(logger, packageNameExceptions);
        this.pollingBlacklistProcessor = pollingBlacklistProcessor;
    }

    @NotNull
    public PollingBlacklistProcessor getPollingBlacklistProcessor() {
        return pollingBlacklistProcessor;
    }

    @Override
    protected void doDisableSettingsApplication() {
        pollingBlacklistProcessor.applyProfile(BlackListProfile.create(SETTINGS_BLACKLIST).addBlockedComponent("com.android.settings"));
    }

    @Override
    protected void doEnableSettingsApplication() {
        // Only the profile name is needed to remove it; other profiles on the processor are
        // untouched.
        pollingBlacklistProcessor.removeProfile(SETTINGS_BLACKLIST);
    }
}
