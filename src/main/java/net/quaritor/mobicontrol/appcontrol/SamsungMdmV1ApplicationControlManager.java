/*
 * Samsung MDM v1 variant of the Samsung application control manager, used where the platform
 * offers no settings-change restriction. Disabling settings therefore does nothing. Enabling
 * settings only makes sure the system settings app can be launched, using the base class's launch
 * check and enable helpers.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.ApplicationPolicy;
import android.content.Context;

import javax.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class SamsungMdmV1ApplicationControlManager extends BaseSamsungMdmApplicationControlManager {

    @Inject
    protected SamsungMdmV1ApplicationControlManager(@NotNull Context context,
                                                     @NotNull ApplicationPolicy appPolicy,
                                                     @NotNull Logger logger) {
        super(context, appPolicy, logger);
    }

    @Override
    protected void doDisableSettingsApplication() {
        // no settings protection option
    }

    @Override
    protected void doEnableSettingsApplication() {
        // no settings protection option, but we can enable settings component just in case
        if (!doCheckApplicationLaunchEnabled("com.android.settings")) {
            // Re-enables launch only when it is currently disabled, so an already enabled settings
            // app triggers no policy call.
            doEnableApplicationLaunch("com.android.settings");
        }
    }

}
