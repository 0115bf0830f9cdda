/*
 * Adds one step to the enterprise lockdown manager: after the inherited code shows or hides system
 * UI, the voice dialer restriction is applied again. Both overrides call super first and then
 * doApplyDisableVoiceDialer, so the feature's state is set last.
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableVoiceDialerFeature;
import net.quaritor.mobicontrol.lockdown.kiosk.NotificationLockService;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Lockdown manager implementation for Samsung mdm version 2.
 * Reapplies Voice Dialer feature whenever system UI is enabled or disabled
 */
public class SamsungMdm2LockdownManager extends EnterpriseLockdownManager {
    private final DisableVoiceDialerFeature disableVoiceDialerFeature;

    @Inject
    public SamsungMdm2LockdownManager(final Context context,
                                      final ApplicationManager applicationManager,
                                      final LockdownStorage lockdownStorage,
                                      final PackageManager packageManager,
                                      final RecentHistoryCleaner recentHistoryCleaner,
                                      final DisableVoiceDialerFeature disableVoiceDialerFeature,
                                      final ApplicationControlManager applicationControlManager,
                                      final NotificationLockService notificationLockService,
                                      final Logger logger) {
        // The parameter order differs from the super constructor; applicationControlManager moves
        // to third place when forwarded.
        super(context, applicationManager, applicationControlManager, lockdownStorage, packageManager, recentHistoryCleaner, notificationLockService, logger);

        this.disableVoiceDialerFeature = disableVoiceDialerFeature;
    }

    @Override
    public void enableSystemUi() {
        super.enableSystemUi();
        doApplyDisableVoiceDialer();
    }

    @Override
    public void disableSystemUi() {
        super.disableSystemUi();
        doApplyDisableVoiceDialer();
    }

    private void doApplyDisableVoiceDialer() {
        try {
            // A failure is logged and swallowed, so enableSystemUi and disableSystemUi still
            // return normally after the inherited change has been made.
            disableVoiceDialerFeature.apply();
        } catch (DeviceFeatureException e) {
            // The logger comes from the parent, since this class keeps no logger of its own.
            getLogger().error("Error applying Voice Dialer Feature", e);
        }
    }
}
