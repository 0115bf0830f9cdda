/*
 * Keeps an in-memory list of ApplicationInfo for the device's installed apps. The list is filled
 * in the background after startup and kept up to date from bus messages. On the post-startup
 * message, the injected Executor loads the full list from ApplicationService. Package-installed
 * and package-uninstalled messages then add or remove single entries, using the name in the
 * message's package extra. Readers get a read-only view of a copy-on-write list, and until the
 * startup load finishes that view may be empty.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.common.base.Optional;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import javax.inject.Inject;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

/**
 * Collects application list installed on device and provides it by the query.
 * 
 */
@Subscriber
public class DeviceApplicationsListCollector implements ApplicationListCollector {

    /**
     * Copy-on-write list: each add or remove copies the array, which suits rare changes and
     * frequent reads from other threads.
     */
    private final CopyOnWriteArrayList<ApplicationInfo> applicationInfoList;
    private final ApplicationService applicationService;

    @VisibleForTesting
    static final String PACKAGE = "package";
    private final Executor executor;

    private final Logger logger;

    /**
     * Construct DeviceApplicationsListCollector.
     * 
     * @param applicationService
     *            Application list information provider.
     * @param executor Executor instance to use for application list initialization
     */
    @Inject
    DeviceApplicationsListCollector(final ApplicationService applicationService, final Executor executor, final Logger logger) {
        this.applicationService = applicationService;
        this.executor = executor;
        this.logger = logger;
        applicationInfoList = new CopyOnWriteArrayList<ApplicationInfo>();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ApplicationInfo> getInstalledApplications() throws ApplicationListCollectorException {
        // The view is live, so later additions and removals show up in it, while each iteration
        // works on a stable snapshot.
        return Collections.unmodifiableList(applicationInfoList);
    }

    @Subscribe(@To(value = "net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void initializeAppliationList(final Message msg) {
        // The load runs on the executor so the bus thread returns at once; a failure is only
        // logged and leaves the list as it was.
        executor.execute(new Runnable() {

            @Override
            public void run() {
                logger.info("[DeviceApplicationsListCollector][run] Preparing application list");
                try {
                    // addAllAbsent skips any entry equal to one already in the list, so packages
                    // added by install messages before the load are not doubled.
                    applicationInfoList.addAllAbsent(applicationService.getApplicationsInfo());
                    logger.info("[DeviceApplicationsListCollector][run] Filled application list");
                } catch (ApplicationServiceException e) {
                    logger.error("[DeviceApplicationsListCollector][run] Failed to get application list", e);
                }

            }
        });
    }

    @Subscribe(@To(value = "net.quaritor.mobicontrol.PACKAGE_UNINSTALLED"))
    public void onPackageRemoved(final Message msg) {
        String packageName = msg.getExtraData().getString(PACKAGE);
        logger.debug("[DeviceApplicationsListCollector][onPackageAdded] Removing package %s", packageName);
        removePackageFromList(packageName);

    }

    @Subscribe(@To(value = "net.quaritor.mobicontrol.PACKAGE_INSTALLED"))
    public void onPackageAdded(final Message msg) {
        String packageName = msg.getExtraData().getString(PACKAGE);
        logger.debug("[DeviceApplicationsListCollector][onPackageAdded] Adding package %s", packageName);
        addPackageToList(packageName);

    }

    protected Logger getLogger() {
        return logger;
    }

    private void removePackageFromList(String packageName) {
        // Finds the first entry whose package name matches and removes that entry; an unknown name
        // changes nothing.
        Optional<ApplicationInfo> info = FIterable.of(applicationInfoList).findFirst(packageNameMatcher(packageName));
        if (info.isPresent()) {
            applicationInfoList.remove(info.get());
        }

    }

    private void addPackageToList(String packageName) {
        try {
            ApplicationInfo info = applicationService.getApplicationInfo(packageName);
            // A null ApplicationInfo is logged as a warning and not added; a service exception is
            // logged and also adds nothing.
            if (info != null) {
                applicationInfoList.addIfAbsent(info);
            } else {
                logger.warn("[DeviceApplicationsListCollector][addPackageToList] - cannot find applicationInfo for %s", packageName);
            }
        } catch (ApplicationServiceException e) {
            logger.error("[DeviceApplicationsListCollector][addPackageToList] Failed to get ApplicationInfo for " + packageName, e);
        }
    }

    /**
     * Matches with String.equals on the package name, so the comparison is exact and
     * case-sensitive.
     */
    private static Predicate<ApplicationInfo> packageNameMatcher(final String packageName) {
        return new Predicate<ApplicationInfo>() {

            @Override
            public Boolean f(final ApplicationInfo appInfo) {
                return packageName.equals(appInfo.getPackageName());
            }
        };

    }

}
