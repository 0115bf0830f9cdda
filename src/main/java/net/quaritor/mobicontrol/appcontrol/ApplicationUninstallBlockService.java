/*
 * Blocks and unblocks uninstallation of managed apps and keeps two persisted package lists in step
 * with what it has locked. uninstallBlockedPreference records blocks set by the disable calls, so
 * that enable can lift exactly those. uninstallBlockedPermanentPreference holds packages blocked
 * through BLOCK_UNINSTALL messages; enable never lifts these, the feature apply message reapplies
 * them, and a package-uninstalled message removes them. The public methods and bus handlers only
 * read message data and queue a task, while the *Internal methods and the synchronized helpers do
 * the work. Candidates must be in the managed-installed list and must not be the agent's own
 * package.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.RunOnPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;

import org.jetbrains.annotations.NotNull;

/**
 * Services app uninstall blocking features: either "for a period of time" or forever.
 * Public entry points submit their work to the execution pipeline and return immediately.
 */
@Subscriber
public class ApplicationUninstallBlockService {

    private static final String TAG = "ApplicationUninstallBlockService";

    private final ApplicationManager applicationManager;
    private final ApplicationLockManager applicationLockManager;
    private final ApplicationInstallationInfoManager applicationInstallationInfoManager;
    private final Context context;
    private final Logger logger;
    private final ExecutionPipeline executionPipeline;
    /**
     * Temporary block list: a package is added when this service disables its uninstall and
     * removed when it re-enables it. A bulk enable also clears the whole list.
     */
    private final BaseListedItemsPreference uninstallBlockedPreference;
    /**
     * Permanent block list: its entries override both the enable and disable paths and stay until
     * a PACKAGE_UNINSTALLED message for that package arrives.
     */
    private final BaseListedItemsPreference uninstallBlockedPermanentPreference;

    @Inject
    public ApplicationUninstallBlockService(@NotNull final Context context, @NotNull final ApplicationManager applicationManager,
                                            @NotNull final ApplicationLockManager applicationLockManager,
                                            @NotNull final ApplicationInstallationInfoManager applicationInstallationInfoManager,
                                            @NotNull final Logger logger,
                                            @NotNull final ExecutionPipeline executionPipeline,
                                            @NotNull final UninstallBlockedPreference uninstallBlockedPreference,
                                            @NotNull final UninstallBlockedPermanentPreference uninstallBlockedPermanentPreference) {
        this.applicationManager = applicationManager;
        this.applicationLockManager = applicationLockManager;
        this.applicationInstallationInfoManager = applicationInstallationInfoManager;
        this.context = context;
        this.logger = logger;
        this.executionPipeline = executionPipeline;
        this.uninstallBlockedPreference = uninstallBlockedPreference;
        this.uninstallBlockedPermanentPreference = uninstallBlockedPermanentPreference;
    }

    @RunOnPipeline
    public void enableManagedAppsUninstall() {
        executionPipeline.submit(new SimpleTask<Void, Exception>() {
            @Override
            protected void executeInternal() {
                enabledManagedAppsUninstallInternal();
            }
        });
    }

    @RunOnPipeline
    public void disableManagedAppsUninstall() {
        executionPipeline.submit(new SimpleTask<Void, Exception>() {
            @Override
            protected void executeInternal() {
                disableManagedAppsUninstallInternal();
            }
        });
    }

    @RunOnPipeline
    public void disableManagedAppUninstall(@NotNull final String packageName) {
        executionPipeline.submit(new SimpleTask<Void, Exception>() {
            @Override
            protected void executeInternal() {
                disableManagedAppUninstallInternal(packageName);
            }
        });
    }

    /**
     * Runs on the feature apply message; the message content itself is not used.
     */
    @Subscribe(@To(action = "apply", value = "net.quaritor.mobicontrol.feature"))
    @RunOnPipeline
    public void onApplyPermanentUninstallBlocks(@NotNull final Message message) {
        logger.debug("[%s][onApplyPermanentUninstallBlocks] - begin", TAG);
        executionPipeline.submit(new SimpleTask<Void, Exception>() {
            @Override
            protected void executeInternal() {
                applyPermanentUninstallationBlocksInternal();
            }
        });
        logger.debug("[%s][onApplyPermanentUninstallBlocks] - end", TAG);
    }

    @Subscribe(@To(action = "", value = "net.quaritor.mobicontrol.PACKAGE_UNINSTALLED"))
    @RunOnPipeline
    public void onPackageRemoved(@NotNull final Message message) {
        // Read on the calling thread before queuing, so the task captures only this string.
        final String packageName = message.getExtraData().getString("package");
        logger.debug("[ApplicationUninstallBlockService][onPackageRemoved] - packageName: %s", packageName);
        executionPipeline.submit(new SimpleTask<Void, Exception>() {
            @Override
            protected void executeInternal() {
                // Removing the entry means a later reinstall under the same name is not re-blocked
                // by the next feature apply.
                uninstallBlockedPermanentPreference.remove(packageName);
            }
        });
    }

    @Subscribe(@To("net.quaritor.mobicontrol.BLOCK_UNINSTALL"))
    @RunOnPipeline
    public void onPackageBlockUninstallPersist(@NotNull final Message message) {
        logger.debug("[%s][onPackageBlockUninstallPersist] - begin", TAG);
        final String packageName = message.getExtraData().getString("package");
        logger.debug("[ApplicationUninstallBlockService][onPackageBlockUninstallPersist] - packageName: %s", packageName);
        executionPipeline.submit(new SimpleTask<Void, Exception>() {
            @Override
            protected void executeInternal() {
                // Persisting the package lets applyPermanentUninstallationBlocksInternal reapply
                // the block later. It also makes enableManagedAppsUninstall skip this package and
                // keeps disableManagedAppUninstall from adding it to the temporary list.
                uninstallBlockedPermanentPreference.add(packageName);
                applicationLockManager.disableApplicationUninstallation(packageName);
            }
        });
        logger.debug("[%s][onPackageBlockUninstallPersist] - end", TAG);
    }

    /**
     * Does nothing at all when no managed installs are recorded, not even clearing the temporary
     * list. Otherwise it reverts each matching non-agent app and then empties the temporary list.
     */
    private void enabledManagedAppsUninstallInternal() {
        final List<String> managedInstalledApps = applicationInstallationInfoManager.getManagedInstalledList();
        if (!managedInstalledApps.isEmpty()) {
            final List<ApplicationInfo> applicationInfoList = applicationManager.getApplicationsInfo();
            for (final ApplicationInfo applicationInfo : applicationInfoList) {
                if (!isAgentApplication(applicationInfo.getPackageName()) && managedInstalledApps.contains(applicationInfo.getPackageName())) {
                    enableManagedAppsUninstall(applicationInfo);
                }
            }
            // Clears every entry, including packages absent from the app info list and packages
            // that failed the checks in enableManagedAppsUninstall.
            uninstallBlockedPreference.removeAll();
        }
    }

    /**
     * Covers the same candidates as the bulk enable, but leaves the temporary list to grow one
     * package at a time in disableManagedAppUninstall.
     */
    private void disableManagedAppsUninstallInternal() {
        final List<String> managedInstalledApps = applicationInstallationInfoManager.getManagedInstalledList();
        if (!managedInstalledApps.isEmpty()) {
            final List<ApplicationInfo> applicationInfoList = applicationManager.getApplicationsInfo();
            for (final ApplicationInfo applicationInfo : applicationInfoList) {
                if (!isAgentApplication(applicationInfo.getPackageName()) && managedInstalledApps.contains(applicationInfo.getPackageName())) {
                    disableManagedAppUninstall(applicationInfo);
                }
            }
        }
    }

    /**
     * Here the managed and agent checks come from getMdmInstalledApplicationInfo. An app whose
     * info already reports uninstall disabled is skipped before the helper is reached.
     */
    private void disableManagedAppUninstallInternal(final String packageName) {
        final Optional<ApplicationInfo> applicationInfo = getMdmInstalledApplicationInfo(packageName);
        logger.debug("[%s][disableManagedAppUninstallInternal] App info=%s", getClass().getSimpleName(), applicationInfo);
        if (applicationInfo.isPresent() && applicationInfo.get().isUninstallationEnabled()) {
            disableManagedAppUninstall(applicationInfo.get());
        }
    }

    /**
     * Lifts a block only when all three conditions hold: the info reports uninstall disabled, the
     * package is not permanently blocked, and it is on the temporary list. Blocks set outside this
     * service therefore stay. Synchronized on this instance, like disableManagedAppUninstall, so a
     * lock change and its list update don't interleave with the other helper.
     */
    private synchronized void enableManagedAppsUninstall(@NotNull final ApplicationInfo applicationInfo) {
        if (!applicationInfo.isUninstallationEnabled() && !isPermanentlyBlocked(applicationInfo.getPackageName()) && isBlocked(applicationInfo.getPackageName())) {
            logger.debug("\t [%s] Enabling uninstall of %s", TAG, applicationInfo.getPackageName());
            applicationLockManager.enableApplicationUninstallation(applicationInfo.getPackageName());
            uninstallBlockedPreference.remove(applicationInfo.getPackageName());
        }
    }

    /**
     * Blocks only when the package is installed, not permanently blocked and its info reports
     * uninstall enabled. Example: managed package P, uninstall enabled, no permanent entry, gets
     * locked and added to the temporary list. A later enableManagedAppsUninstall can then unlock P
     * once P's info reports uninstall disabled.
     */
    private synchronized void disableManagedAppUninstall(@NotNull final ApplicationInfo applicationInfo) {
        if (applicationInstallationInfoManager.isApplicationInstalled(applicationInfo.getPackageName()) && !isPermanentlyBlocked(applicationInfo.getPackageName()) && applicationInfo.isUninstallationEnabled()) {
            logger.debug("\t [%s] Disabling uninstall of %s", TAG, applicationInfo.getPackageName());
            applicationLockManager.disableApplicationUninstallation(applicationInfo.getPackageName());
            uninstallBlockedPreference.add(applicationInfo.getPackageName());
        }
    }

    /**
     * Locks each permanently listed package that is still installed. Packages that are no longer
     * installed are skipped but stay in the list, and the temporary list is not touched.
     */
    private void applyPermanentUninstallationBlocksInternal() {
        final List<String> packagesToBlockUninstall = uninstallBlockedPermanentPreference.read();
        for (final String packageName : packagesToBlockUninstall) {
            if (applicationInstallationInfoManager.isApplicationInstalled(packageName)) {
                logger.debug("\t [%s][onApplyPermanentUninstallBlocks] Disabling uninstall of %s", TAG, packageName);
                applicationLockManager.disableApplicationUninstallation(packageName);
            }
        }
    }

    /**
     * Case-insensitive match against the agent's own package name, so the bulk and single-package
     * paths never change the agent's uninstall state.
     */
    private boolean isAgentApplication(final String packageName) {
        return packageName.equalsIgnoreCase(context.getPackageName());
    }

    private boolean isBlocked(final String packageName) {
        return uninstallBlockedPreference.hasItem(packageName);
    }

    private boolean isPermanentlyBlocked(final String packageName) {
        return uninstallBlockedPermanentPreference.hasItem(packageName);
    }

    /**
     * Absent when the package is the agent, is not in the managed-installed list, or the manager
     * returned null for it; Optional.fromNullable covers the null case.
     */
    private Optional<ApplicationInfo> getMdmInstalledApplicationInfo(final String packageName) {
        final ApplicationInfo applicationInfo = applicationManager.getApplicationInfo(packageName);
        final List<String> managedInstalledApps = applicationInstallationInfoManager.getManagedInstalledList();
        final Optional<ApplicationInfo> optional;
        if (!isAgentApplication(packageName) && managedInstalledApps.contains(packageName)) {
            optional = Optional.fromNullable(applicationInfo);
        } else {
            logger.debug("[%s][getMdmInstalledApplicationInfo] Pkg{%s} not MDM installed!", TAG, packageName);
            optional = Optional.absent();
        }
        return optional;
    }
}
