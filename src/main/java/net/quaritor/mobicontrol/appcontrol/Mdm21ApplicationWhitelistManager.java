/*
 * Turns an application list into entries on the enterprise ApplicationPolicy: the agent's own
 * package and every listed package, after macro resolution, go on the whitelist, then a catch-all
 * pattern goes on the blacklist. Removal takes the catch-all off the blacklist first, then removes
 * each whitelist entry recorded under the agent's admin package. Both paths then call the base
 * class. Blocking and unblocking single apps go through the application control manager's launch
 * disable and enable.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.AppControlInfo;
import android.app.enterprise.ApplicationPolicy;
import android.content.ComponentName;
import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Manipulates {@link ApplicationPolicy} when whitelisting applications
 * on AppControl (Force running only specific app) feature.
 */
public class Mdm21ApplicationWhitelistManager extends BaseApplicationWhitelistManager {

    /**
     * The same pattern is added on apply and removed on removal; the two must match for removal to
     * take it off.
     */
    public static final String ALL_PACKAGES = ".*";
    private final ComponentName deviceAdmin;
    private final ApplicationPolicy appPolicy;
    private final ApplicationControlManager applicationControlManager;

    @Inject
    public Mdm21ApplicationWhitelistManager(final ApplicationWhitelistSettingsStorage settings,
                                            final Logger logger, final Context context,
                                            final ApplicationManager applicationManager,
                                            @Admin final ComponentName deviceAdmin,
                                            final ApplicationPolicy appPolicy,
                                            final ApplicationControlManager applicationControlManager) {
        super(settings, logger, context, applicationManager);
        this.deviceAdmin = deviceAdmin;
        this.appPolicy = appPolicy;
        this.applicationControlManager = applicationControlManager;
    }

    @Override
    public void applyWhitelist(@NotNull final ApplicationList applicationList) throws ApplicationWhitelistManagerException {
        try {
            // Policy lists are written before the base class applies the rest; a whitelist failure
            // from either is rethrown with a wrapping message, while runtime errors from the
            // policy pass through unwrapped.
            whitelistPackages(applicationList.getPackageNames());
            super.applyWhitelist(applicationList);
        } catch (final ApplicationWhitelistManagerException e) {
            throw new ApplicationWhitelistManagerException("Failed to whitelist applications", e);
        }
    }

    @Override
    public void removeWhitelist() throws ApplicationWhitelistManagerException {
        // The policy entries are cleared before the base-class removal runs.
        removeWhitelistedPackages();
        super.removeWhitelist();
    }

    @Override
    protected void blockApplication(final String packageName) {
        getLogger().debug("[Mdm21ApplicationWhitelistManager][blockApplication] Blocking %s", packageName);
        try {
            // Failures are logged at debug level and swallowed, so callers go on to the next
            // package.
            applicationControlManager.disableApplicationLaunch(packageName);
        } catch (ApplicationControlManagerException e) {
            getLogger().debug("[Mdm21ApplicationWhitelistManager][blockApplication] Error trying block %s, err=%s", packageName, e);
        }
    }

    @Override
    protected void unblockApplication(final String packageName) {
        getLogger().debug("[Mdm21ApplicationWhitelistManager][unblockApplication] Unblocking %s", packageName);
        try {
            applicationControlManager.enableApplicationLaunch(packageName);
        } catch (ApplicationControlManagerException e) {
            getLogger().debug("[Mdm21ApplicationWhitelistManager][unblockApplication] Error trying unblock %s, err=%s", packageName, e);
        }
    }

    private void whitelistPackages(final List<String> packageNames) {
        // The agent's own package is whitelisted first, so it is on the whitelist even when the
        // list is empty.
        appPolicy.addAppPackageNameToWhiteList(deviceAdmin.getPackageName());
        getLogger().debug("[Mdm21ApplicationWhitelistManager][whitelistPackages] Added package %s", deviceAdmin.getPackageName());

        for (final String packageName : packageNames) {
            // One configured name may expand to several package names, and each is whitelisted
            // separately.
            for (String resolvedPackageName : ApplicationMacroResolver.resolvePackageName(packageName)) {
                appPolicy.addAppPackageNameToWhiteList(resolvedPackageName);
                getLogger().debug("[Mdm21ApplicationWhitelistManager][whitelistPackages] Added package %s", resolvedPackageName);
            }
        }
        // The catch-all blacklist entry is added only after every whitelist entry.
        appPolicy.addAppPackageNameToBlackList(ALL_PACKAGES);
        getLogger().debug("[Mdm21ApplicationWhitelistManager][whitelistPackages] Added package %s to Blacklist", ALL_PACKAGES);
    }

    private void removeWhitelistedPackages() {
        // The blacklist pattern is removed even when no whitelist entry for this admin is found.
        appPolicy.removeAppPackageNameFromBlackList(ALL_PACKAGES);
        getLogger().debug("[Mdm21ApplicationWhitelistManager][removeWhitelistedPackages] Removed package %s from Blacklist", ALL_PACKAGES);

        final Optional<AppControlInfo> appControlInfoOptional = getAgentWhitelistedInfo();
        if (appControlInfoOptional.isPresent()) {
            // Removes everything the policy holds for this admin, including the agent's own
            // package, not only the names in the current list.
            List<String> agentWhitelistedPackages = appControlInfoOptional.get().entries;
            for (final String packageName : agentWhitelistedPackages) {
                appPolicy.removeAppPackageNameFromWhiteList(packageName);
                getLogger().debug("[Mdm21ApplicationWhitelistManager][removeWhitelistedPackages] Removed package %s from Whitelist", packageName);
            }
        } else {
            getLogger().warn("[Mdm21ApplicationWhitelistManager][removeWhitelistedPackages] No Whitelisted package exists before!");
        }
    }

    private Optional<AppControlInfo> getAgentWhitelistedInfo() {
        // A null or empty result means no whitelist exists, and absent is returned.
        final List<AppControlInfo> allAppControlInfos = appPolicy.getAppPackageNamesAllWhiteLists();

        if (allAppControlInfos != null && !allAppControlInfos.isEmpty()) {
            return FIterable.of(allAppControlInfos).findFirst(new Predicate<AppControlInfo>() {
                @Override
                public Boolean f(final AppControlInfo info) {
                    // Matches the admin package ignoring case and skips null entries and entries
                    // without an admin package; the first match wins.
                    return info != null
                            && info.adminPackageName != null
                            && info.adminPackageName.equalsIgnoreCase(deviceAdmin.getPackageName());
                }
            });
        }

        return Optional.absent();
    }
}
