/*
 * Extends the version 3 manager by also turning Samsung multi-window mode off when system UI is
 * disabled and back on when it is enabled. The parent runs first in both directions, and on a
 * device whose KioskMode lacks allowMultiWindowMode an error is logged instead of the call
 * failing.
 */
package net.quaritor.mobicontrol.lockdown;

import android.app.enterprise.RestrictionPolicy;
import android.app.enterprise.kioskmode.KioskMode;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationControlSettingsStorage;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableVoiceDialerFeature;
import net.quaritor.mobicontrol.lockdown.kiosk.NotificationLockService;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

public class SamsungMdm4LockdownManager extends SamsungMdm3LockdownManager {
    /**
     * A separate reference because the parent's KioskMode field is private; it is obtained from
     * the same context through getInstance.
     */
    private final KioskMode kioskMode;

    @Inject
    public SamsungMdm4LockdownManager(@NotNull final Context context,
                                      @NotNull final ApplicationManager applicationManager,
                                      @NotNull final ApplicationControlManager applicationControlManager,
                                      @NotNull final Logger logger,
                                      @NotNull final LockdownStorage lockdownStorage,
                                      @NotNull final PackageManager packageManager,
                                      @NotNull final RecentHistoryCleaner recentHistoryCleaner,
                                      @NotNull final NotificationLockService notificationLockService,
                                      @NotNull final RestrictionPolicy restrictionPolicy,
                                      @NotNull final DisableVoiceDialerFeature disableVoiceDialerFeature,
                                      @NotNull final ApplicationControlSettingsStorage programControlSettings) {
        // The arguments are reordered to match the parent constructor, with the logger moved from
        // fourth place to last.
        super(context, applicationManager, applicationControlManager, lockdownStorage, packageManager,
                recentHistoryCleaner, notificationLockService, restrictionPolicy, disableVoiceDialerFeature, programControlSettings, logger);
        this.kioskMode = KioskMode.getInstance(getContext());
    }

    @Override
    public void disableSystemUi() {
        // super runs first, so the version 3 restrictions are in place even when the multi-window
        // call fails.
        super.disableSystemUi();

        try {
            kioskMode.allowMultiWindowMode(false);
            getLogger().debug("[SamsungMdm4LockdownManager][disableSystemUi] multiWindowMode disabled");
        } catch (NoSuchMethodError e) {
            getLogger().error("[SamsungMdm4LockdownManager][disableSystemUi] This device does not support allowMultiWindowMode");
        }
    }

    @Override
    public void enableSystemUi() {
        super.enableSystemUi();
        // Multi-window is re-allowed only after the parent has lifted its restrictions; a missing
        // method is logged the same way as in disableSystemUi.
        try {
            kioskMode.allowMultiWindowMode(true);
            getLogger().debug("[SamsungMdm4LockdownManager][enableSystemUi] multiWindowMode enabled");
        } catch (NoSuchMethodError e) {
            getLogger().error("[SamsungMdm4LockdownManager][enableSystemUi] This device does not support allowMultiWindowMode");
        }

    }
}
