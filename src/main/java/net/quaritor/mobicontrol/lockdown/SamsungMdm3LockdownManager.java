/*
 * Shows and hides system UI through the Samsung KioskMode and RestrictionPolicy APIs, driven by
 * three flags in LockdownStorage. disableSystemUi always blocks the task manager and, per flag,
 * hides the system bar and blocks status bar expansion and settings changes; enableSystemUi lifts
 * each of these that is currently in effect. Neither override calls super, so the voice dialer
 * step from SamsungMdm2LockdownManager does not run on this path. clearHistoryAndStartKiosk wipes
 * recent tasks through KioskMode and then opens the default home screen.
 */
package net.quaritor.mobicontrol.lockdown;

import android.app.enterprise.RestrictionPolicy;
import android.app.enterprise.kioskmode.KioskMode;
import android.content.Context;
import android.content.pm.PackageManager;

import javax.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationControlSettingsStorage;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.featurecontrol.feature.application.DisableVoiceDialerFeature;
import net.quaritor.mobicontrol.lockdown.kiosk.NotificationLockService;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Lockdown manager implementation for Samsung mdm version 3.
 * Uses Samsung kiosk mode and restriction policy
 */
public class SamsungMdm3LockdownManager extends SamsungMdm2LockdownManager {
    /**
     * Package entry that stops enableSystemUi from re-allowing settings changes when it is listed
     * in the device container's application control settings.
     */
    private static final String SETTINGS_MACRO = "%settings%";

    private final ApplicationControlSettingsStorage programControlSettings;

    private final KioskMode kioskMode;

    private final RestrictionPolicy restrictionPolicy;

    @Inject
    public SamsungMdm3LockdownManager(@NotNull final Context context,
                                      @NotNull final ApplicationManager applicationManager,
                                      @NotNull final ApplicationControlManager applicationControlManager,
                                      @NotNull final LockdownStorage lockdownStorage,
                                      @NotNull final PackageManager packageManager,
                                      @NotNull final RecentHistoryCleaner recentHistoryCleaner,
                                      @NotNull final NotificationLockService notificationLockService,
                                      @NotNull final RestrictionPolicy restrictionPolicy,
                                      @NotNull final DisableVoiceDialerFeature disableVoiceDialerFeature,
                                      @NotNull final ApplicationControlSettingsStorage programControlSettings,
                                      @NotNull final Logger logger) {
        super(context, applicationManager, lockdownStorage, packageManager, recentHistoryCleaner,
                disableVoiceDialerFeature, applicationControlManager, notificationLockService, logger);

        this.programControlSettings = programControlSettings;
        // Obtained after super returns because it uses getContext from the parent.
        this.kioskMode = KioskMode.getInstance(getContext());
        this.restrictionPolicy = restrictionPolicy;
    }

    @Override
    public void clearHistoryAndStartKiosk() {
        getLogger().debug("[SamsungMdm3LockdownManager][clearHistoryAndStartKiosk]");
        // Recent tasks are wiped before the home activity starts, so the kiosk opens with an empty
        // recent list.
        kioskMode.wipeRecentTasks();

        startDefaultHomeActivity();
    }

    @Override
    public void disableSystemUi() {
        getLogger().debug("[%s][disableSystemUi] Dump system UI storage values {shouldHideSystemBar:%s, shouldDisableStatusBarExpansion:%s, shouldDisableSettingsChanges:%s}",
                getClass(),
                getLockdownStorage().shouldHideSystemBar(),
                getLockdownStorage().shouldDisableStatusBarExpansion(),
                getLockdownStorage().shouldDisableSettingsChanges());

        // The task manager is blocked whatever the flags say; the other restrictions are applied
        // only when their flag is set, so a false flag leaves that setting as it was.
        kioskMode.allowTaskManager(false);

        if (getLockdownStorage().shouldHideSystemBar()) {
            kioskMode.hideSystemBar(true);
        }
        if (getLockdownStorage().shouldDisableStatusBarExpansion()) {
            restrictionPolicy.allowStatusBarExpansion(false);
        }
        if (getLockdownStorage().shouldDisableSettingsChanges()) {
            restrictionPolicy.allowSettingsChanges(false);
        }

    }

    @Override
    public void enableSystemUi() {
        // Each later restriction is checked before it is lifted, so if none is in effect, only the
        // task manager setting changes.
        kioskMode.allowTaskManager(true);

        if (kioskMode.isSystemBarHidden()) {
            kioskMode.hideSystemBar(false);
        }
        if (!restrictionPolicy.isStatusBarExpansionAllowed()) {
            restrictionPolicy.allowStatusBarExpansion(true);
        }
        // Example: if the device container lists %settings%, settings changes stay blocked after
        // lockdown ends; otherwise they are re-allowed only when they are currently disallowed.
        if (!(programControlSettings.getContainerSettings(Container.forDevice())).containsPackageName(SETTINGS_MACRO)
                && !restrictionPolicy.isSettingsChangesAllowed(false)) {
            restrictionPolicy.allowSettingsChanges(true);
        }
    }
}
