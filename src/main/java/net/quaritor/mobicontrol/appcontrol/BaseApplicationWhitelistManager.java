/*
 * Finds the apps on the device that have a launcher activity and blocks the ones not on a given
 * whitelist, recording them in settings storage so that removeWhitelist can later unblock exactly
 * that set. The list of device apps comes from PackageManager minus known launcher packages.
 * Whitelist entries are expanded by ApplicationMacroResolver, and this app's own package is always
 * added to them. Subclasses supply the actual blockApplication and unblockApplication calls, and
 * the bulk helpers wrap those calls with timing logs. A package installed later can be blocked and
 * recorded one at a time through blockNewlyAddedNotWhitelistedApplications.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.annotation.VisibleForTesting;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.F;
import net.quaritor.mobicontrol.util.func.functions.F2;

import org.jetbrains.annotations.NotNull;

public abstract class BaseApplicationWhitelistManager {

    private final ApplicationWhitelistSettingsStorage whitelistSettingsStorage;
    private final Logger logger;
    private final Context context;
    private final ApplicationManager applicationManager;

    protected BaseApplicationWhitelistManager(ApplicationWhitelistSettingsStorage whitelistSettingsStorage, Logger logger, Context context, ApplicationManager applicationManager) {
        this.whitelistSettingsStorage = whitelistSettingsStorage;
        this.logger = logger;
        this.context = context;
        this.applicationManager = applicationManager;
    }

    public void applyWhitelist(@NotNull ApplicationList applicationList) throws ApplicationWhitelistManagerException {
        final long startTime = System.currentTimeMillis();

        logger.debug("[%s][applyWhitelist] - begin", getClass().getName());
        // Blocking runs only when isWhiteListEnabled() returns false. Otherwise the method just
        // logs its begin, end and duration.
        if (!whitelistSettingsStorage.isWhiteListEnabled()) {
            final Collection<String> packagesToBlacklist = getPackagesToBlacklist(applicationList);

            // Storage is updated before any package is blocked. If a block throws partway through,
            // the whole set is already stored, so a later removeWhitelist also tries to unblock
            // the packages that were never blocked.
            whitelistSettingsStorage.updateBlockedApps(packagesToBlacklist);

            // The returned set of blocked packages is not used here, because storage already holds
            // the full list.
            blockApplications(packagesToBlacklist);
        }

        final long endTime = System.currentTimeMillis();
        logger.debug("[%s][applyWhitelist] - end {duration=%s}", getClass().getName(),(endTime - startTime));
    }

    public void removeWhitelist() throws ApplicationWhitelistManagerException {
        logger.debug("[%s][removeWhitelist] - begin", getClass().getName());

        // These are the packages last written by applyWhitelist or added one by one by
        // blockNewlyAddedNotWhitelistedApplications.
        final Collection<String> packagesToUnblock = whitelistSettingsStorage.getBlockedApps();

        // Storage is cleared only after every unblock. If one throws, the packages stay stored
        // and a later removeWhitelist retries them.
        unblockApplications(packagesToUnblock);

        whitelistSettingsStorage.clearBlockedSection();

        logger.debug("[%s][removeWhitelist] - end", getClass().getName());
    }

    @VisibleForTesting
    Collection<String> getApplicationsOnDevice() {
        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> installedApps = getAllApplications(pm);

        // Launcher packages are put in a HashSet so that each filter check is a hash lookup. A
        // home screen app is never offered for blocking.
        final Set<String> launchers = new HashSet<>(applicationManager.getNonSotiLaunchers());

        // Each launcher activity is mapped to its package name, and packages in the launcher set
        // are dropped. For example, with activities from packages a, b and L, where L is a
        // launcher, the result is [a, b].
        return FIterable.of(installedApps)
                .map(new ConvertResolveToPackages())
                .filter(new NotIncludedInto(launchers))
                .toList();
    }

    protected abstract void blockApplication(String packageName) throws ApplicationWhitelistManagerException;

    protected abstract void unblockApplication(String packageName) throws ApplicationWhitelistManagerException;

    protected Logger getLogger() {
        return logger;
    }

    /**
     * Blocks packages in iteration order. The first exception stops the loop and propagates, so
     * later packages are not attempted and no average is logged. Only on success is every package
     * returned, as a set.
     */
    protected Collection<String> blockApplications(Collection<String> packageNames) throws ApplicationWhitelistManagerException {
        logger.debug("[%s][blockApplications] - begin {size=%s}", getClass().getName(), packageNames.size());

        final List<Integer> itemOperationPeriods = new ArrayList<>();
        final Set<String> blocked = new HashSet<>();

        for (String packageName : packageNames) {
            final long startTime = System.currentTimeMillis();
            blockApplication(packageName);
            final long endTime = System.currentTimeMillis();

            // Each duration in milliseconds is narrowed to int. The isEmpty check below keeps
            // calculateAverageTime from dividing by zero when the input collection is empty.
            itemOperationPeriods.add((int) (endTime - startTime));
            blocked.add(packageName);
        }

        if (!itemOperationPeriods.isEmpty()) {
            logger.debug("[%s][blockApplications] Average time to block application: %s ms",
                    getClass().getName(), calculateAverageTime(itemOperationPeriods));
        }

        logger.debug("[%s][blockApplications] - end", getClass().getName());

        return blocked;
    }

    /**
     * Follows the same pattern as blockApplications: the first exception aborts the loop, leaving
     * the remaining packages still blocked.
     */
    protected void unblockApplications(Collection<String> blockedApps) throws ApplicationWhitelistManagerException {
        logger.debug("[%s][unblockApplications] - begin {size=%s}", getClass().getName(), blockedApps.size());

        final List<Integer> itemOperationPeriods = new ArrayList<>();

        for (String packageName : blockedApps) {
            final long startTime = System.currentTimeMillis();
            unblockApplication(packageName);
            final long endTime = System.currentTimeMillis();

            itemOperationPeriods.add((int) (endTime - startTime));
        }

        if (!itemOperationPeriods.isEmpty()) {
            logger.debug("[%s][unblockApplications] Average time to unblock application: %s ms",
                    getClass().getName(), calculateAverageTime(itemOperationPeriods));
        }

        logger.debug("[%s][unblockApplications] - end", getClass().getName());
    }

    /**
     * Takes the integer mean of the durations: it sums them, then divides, truncating toward zero.
     * For example, 3 ms and 4 ms give 7 / 2 = 3. Callers must pass a non-empty list.
     */
    private static int calculateAverageTime(List<Integer> itemOperationPeriods) {
        return FIterable.of(itemOperationPeriods)
                .reduce(0, new F2<Integer, Integer, Integer>() {
                    @Override
                    public Integer f(Integer first, Integer second) {
                        return first + second;
                    }
                }) / itemOperationPeriods.size();
    }

    public void blockNewlyAddedNotWhitelistedApplications(String packageName) throws ApplicationWhitelistManagerException {
        logger.debug("[%s][blockNewlyAddedNotWhitelistedApplications] - begin - packageName: %s",
                getClass().getName(), packageName);

        // The package is recorded only after blockApplication returns. If it throws, storage does
        // not list it, and removeWhitelist will not try to unblock it.
        blockApplication(packageName);

        whitelistSettingsStorage.addBlockedApp(packageName);

        logger.debug("[%s][blockNewlyAddedNotWhitelistedApplications] - end", getClass().getName());
    }

    private static List<ResolveInfo> getAllApplications(PackageManager pm) {
        // An ACTION_MAIN intent with CATEGORY_LAUNCHER matches activities that appear in the app
        // drawer, so packages with no launcher entry are never considered.
        final Intent visibleAppFilter = new Intent(Intent.ACTION_MAIN);
        visibleAppFilter.addCategory(Intent.CATEGORY_LAUNCHER);

        return pm.queryIntentActivities(visibleAppFilter, 0);
    }

    private Collection<String> getPackagesToBlacklist(ApplicationList applicationList) {
        final Collection<String> allPackages = getApplicationsOnDevice();

        // Each whitelist entry may resolve to several package names, and flatMap merges them all
        // into one set.
        final Set<String> whitelist = FIterable
                .of(applicationList.getPackageNames())
                .flatMap(resolvePackageNames())
                .toSet();

        // The agent's own package is whitelisted unconditionally, so applying a whitelist never
        // blocks this app.
        whitelist.add(context.getPackageName());

        // Device packages minus the whitelist. For example, device [a, b, self] with whitelist
        // entry a gives whitelist {a, self} and returns [b].
        return FIterable.of(allPackages)
                .filter(notIncludedInto(whitelist))
                .toList();
    }

    private static F<Boolean, String> notIncludedInto(Collection<String> packages) {
        return new NotIncludedInto(packages);
    }

    private static F<Collection<String>, String> resolvePackageNames() {
        return new F<Collection<String>, String>() {
            @Override
            public Collection<String> f(String packageName) {
                return ApplicationMacroResolver.resolvePackageName(packageName);
            }
        };
    }

    private static final class ConvertResolveToPackages implements F<String, ResolveInfo> {
        @Override
        public String f(ResolveInfo resolveInfo) {
            return resolveInfo.activityInfo.packageName;
        }
    }

    /**
     * Predicate that is true when a package name is absent from the given collection. It is used
     * both for the launcher exclusion and for the whitelist subtraction.
     */
    private static final class NotIncludedInto implements F<Boolean, String> {
        private final Collection<String> filteredPackages;

        private NotIncludedInto(Collection<String> filteredPackages) {
            this.filteredPackages = filteredPackages;
        }

        @Override
        public Boolean f(String packageName) {
            return !filteredPackages.contains(packageName);
        }
    }
}
