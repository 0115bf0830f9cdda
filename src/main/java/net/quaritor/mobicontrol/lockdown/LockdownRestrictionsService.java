/*
 * Applies and removes lockdown restrictions: disabling launchers and system UI, and installing a
 * blacklist profile named "Lockdown" through the polling blacklist processor. startRestrictions
 * and stopRestrictions queue their work on the execution pipeline, while refreshRestrictions,
 * startPrevention and stopPrevention run directly in the caller. The blacklist is built from the
 * injected blocked packages and allowed settings components. Then each menu item with a launch
 * scheme has its application launch enabled, and its target is added as an allowed component so
 * the menu entry stays launchable. stopPrevention removes the profile by the same name that
 * startPrevention applies.
 */
package net.quaritor.mobicontrol.lockdown;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ApplicationControlManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationControlManagerException;
import net.quaritor.mobicontrol.appcontrol.BlackListProfile;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.PollingBlacklistProcessor;
import net.quaritor.mobicontrol.lockdown.template.LockdownMenuItem;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.RunOnPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;

import org.jetbrains.annotations.NotNull;

public class LockdownRestrictionsService {
    /**
     * One name under which the blacklist profile is created, fetched and removed. All three
     * operations must use it to refer to the same profile.
     */
    private static final String PROFILE_LOCKDOWN = "Lockdown";

    private final LockdownManager lockdownManager;
    private final ExecutionPipeline executionPipeline;
    private final PollingBlacklistProcessor pollingBlacklistProcessor;
    private final ApplicationControlManager applicationControlManager;
    /**
     * Injected by name. Each entry becomes an allowed component of the lockdown blacklist.
     */
    private final List<String> allowedSettingsComponents;
    /**
     * Injected by name. Each entry becomes a blocked component of the lockdown blacklist.
     */
    private final List<String> blockedPackages;
    private final Logger logger;

    @Inject
    public LockdownRestrictionsService(@NotNull final LockdownManager lockdownManager,
                                       @NotNull final ExecutionPipeline executionPipeline,
                                       @NotNull final PollingBlacklistProcessor pollingBlacklistProcessor,
                                       @NotNull final ApplicationControlManager applicationControlManager,
                                       @Named("allowed Components") @NotNull final List<String> allowedSettingsComponents,
                                       @Named("Blocked Packages") @NotNull final List<String> blockedPackages,
                                       @NotNull Logger logger) {
		this.lockdownManager = lockdownManager;
		this.executionPipeline = executionPipeline;
        this.pollingBlacklistProcessor = pollingBlacklistProcessor;
        this.applicationControlManager = applicationControlManager;
        this.allowedSettingsComponents = allowedSettingsComponents;
        this.blockedPackages = blockedPackages;
        this.logger = logger;
	}

	/**
	 * Start restrictions.
     * @param lockdownProfile - lockdown profile.
	 */
	@RunOnPipeline
	public void startRestrictions(final LockdownProfile lockdownProfile) throws LockDownException {
		logger.debug("[LockdownRestrictionsService][startRestrictions]");

        executionPipeline.submit(new SimpleTask<Void, LockDownException>() {
            @Override
            protected void executeInternal() throws LockDownException {
                doStartRestrictions(lockdownProfile);
            }
        });
    }

	/**
	 * Stop restrictions.
     * @param lockdownProfile - lockdown profile.
	 */
	@RunOnPipeline
	public void stopRestrictions(final LockdownProfile lockdownProfile) {
        executionPipeline.submit(new SimpleTask<Void, LockDownException>() {
            @Override
            protected void executeInternal() throws LockDownException {
                doStopRestrictions(lockdownProfile);
            }
        });
    }

    /**
     * Runs directly, not on the pipeline. It disables system UI again, fetches the existing
     * profile by name, adds the current menu items' launch targets as allowed components, and
     * reapplies it, instead of rebuilding it from the injected lists.
     */
    public void refreshRestrictions(final LockdownProfile profile) {
        logger.debug("[LockdownRestrictionsService][refreshRestrictions]");
        lockdownManager.disableSystemUi();
        BlackListProfile blackListProfile = pollingBlacklistProcessor.getProfile(PROFILE_LOCKDOWN);
        removeBlacklistsForMenuItems(profile, blackListProfile);
        pollingBlacklistProcessor.applyProfile(blackListProfile);
    }

    /**
     * Builds a fresh profile in three passes: blocked packages, then allowed settings components,
     * then menu-item launch targets. Example: blocked [a, b], allowed [s] and one launch item
     * whose scheme-specific part is x give blocked a and b, and allowed s and x.
     */
    public void startPrevention(final LockdownProfile profile) throws LockDownException {
        BlackListProfile blackListProfile = BlackListProfile.create(PROFILE_LOCKDOWN);
        for (String packageName : blockedPackages) {
            blackListProfile.addBlockedComponent(packageName);
        }

        for (String allowedSettingsComponent : allowedSettingsComponents) {
            blackListProfile.addAllowedComponents(allowedSettingsComponent);
        }
        removeBlacklistsForMenuItems(profile, blackListProfile);
        pollingBlacklistProcessor.applyProfile(blackListProfile);
    }

    /**
     * Removes the profile by PROFILE_LOCKDOWN, the same name startPrevention creates it under.
     */
    public void stopPrevention(final LockdownProfile profile) {
        pollingBlacklistProcessor.removeProfile(PROFILE_LOCKDOWN);
    }

    /**
     * Remove all packages from blacklist which matches to Lockdown menu items.
     *
     * @param lockdownProfile - Lockdown profile.
     * @param blackListProfile - Black list profile.
     */
    private void removeBlacklistsForMenuItems(LockdownProfile lockdownProfile, BlackListProfile blackListProfile) {
        // A null profile leaves the blacklist unchanged and enables no applications.
        if (lockdownProfile != null) {
            for (LockdownMenuItem lockdownMenuItem : lockdownProfile.getMenuItemsList()) {
                // Only items whose URI scheme is "launch", in any letter case, are handled. Items
                // with other schemes leave the blacklist untouched.
                if ("launch".equalsIgnoreCase(lockdownMenuItem.getUriScheme())) {
                    // A failure to enable the app's launch is logged and does not stop the loop.
                    // The item's scheme-specific part is still added as allowed.
                    try {
                        applicationControlManager.enableApplicationLaunch(lockdownMenuItem.getPackageName());
                    } catch (ApplicationControlManagerException e) {
                        logger.error("[BaseLockdownManager$KioskStarterThread][removeBlacklistsForMenuItems] Failed to disable app", e);
                    }
                    blackListProfile.addAllowedComponents(lockdownMenuItem.getSchemeSpecificPart());
                }
            }
        }
    }

    private void doStartRestrictions(LockdownProfile profile) throws LockDownException {
        logger.debug("[LockdownRestrictionsService][doStartRestrictions] begin");
        // Launchers and system UI are disabled before the blacklist is applied. If
        // disableLaunchers throws LockDownException, neither the system UI step nor the blacklist
        // runs.
        lockdownManager.disableLaunchers();
        lockdownManager.disableSystemUi();
        startPrevention(profile);
        logger.debug("[LockdownRestrictionsService][doStartRestrictions] finished");
    }

    private void doStopRestrictions(LockdownProfile profile) throws LockDownException {
        logger.debug("[LockdownRestrictionsService][doStopRestrictions] begin");
        // Runs in the reverse order of start: the blacklist is removed first, then launchers and
        // system UI are re-enabled. An exception from enableLaunchers leaves system UI disabled.
        stopPrevention(profile);
        lockdownManager.enableLaunchers();
        lockdownManager.enableSystemUi();
        logger.debug("[LockdownRestrictionsService][doStopRestrictions] finished");
    }
}
