/*
 * Samsung MDM v2 variant of the application control manager that blocks or allows changes to
 * device settings through RestrictionPolicy. Everything else is inherited from the Samsung base
 * class, which gets the context, application policy and logger. The restriction policy is kept
 * here for the two settings hooks. Each hook logs the boolean the platform returns and does not
 * pass it on.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.RestrictionPolicy;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class SamsungMdmV2ApplicationControlManager extends BaseSamsungMdmApplicationControlManager{

    /**
     * Used only by the settings hooks; the application policy is held by the base class.
     */
    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public SamsungMdmV2ApplicationControlManager(@NotNull Context context,
                                                 @NotNull ApplicationPolicy appPolicy,
                                                 @NotNull RestrictionPolicy restrictionPolicy,
                                                 @NotNull Logger logger) {
        super(context, appPolicy, logger);

        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    protected void doEnableSettingsApplication() {
        // Passing true allows settings changes again; the result is only logged, so a refused call
        // leaves no trace beyond the debug line.
        boolean result = restrictionPolicy.allowSettingsChanges(true);

        getLogger().debug("[SamsungMdmV2ApplicationControlManager][doEnableSettingsApplication] Enabled settings: %s", result);
    }

    @Override
    protected void doDisableSettingsApplication() {
        // Passing false blocks settings changes; like enabling, the outcome is logged and not
        // returned.
        boolean result = restrictionPolicy.allowSettingsChanges(false);

        getLogger().debug("[SamsungMdmV2ApplicationControlManager][doDisableSettingsApplication] Disable settings: %s", result);
    }
}
