/*
 * Supplies the list of packages installed under management, falling back on the Samsung MDM record
 * when the base class has nothing stored. When both the returned list and the stored list are
 * empty, it scans every installed package. It asks ApplicationPolicy whether each one came from
 * the MDM install source, adds the matches to both the stored list and the result, and then
 * commits the stored list. The class is marked as a message bus subscriber; its handlers live in
 * the base class.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.ApplicationPolicy;
import android.app.enterprise.ManagedAppInfo;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Subscriber;

import org.jetbrains.annotations.NotNull;

@Subscriber
public class SamsungInstallationInfoManager extends DefaultInstallationInfoManager {

    private final ApplicationPolicy applicationPolicy;

    @Inject
    public SamsungInstallationInfoManager(@NotNull Context context,
                                          @NotNull ApplicationPolicy applicationPolicy,
                                          @NotNull Logger logger) {
        super(context, logger);

        this.applicationPolicy = applicationPolicy;
    }

    @Override
    public List<String> getManagedInstalledList() {
        List<String> result = super.getManagedInstalledList();

        // The rebuild runs only when both the returned list and the stored list are empty, so a
        // list that is already populated is never rescanned.
        if (result.isEmpty() && isManagedInstalledListEmpty()) {
            // rebuild the list from packages the Samsung MDM reports as MDM-installed
            List<PackageInfo> packageInfoList = PackageManagerHelper.getInstalledPackages(getContext().getPackageManager(), getLogger());

            // A SecurityException stops the scan part-way, for example when admin rights are
            // missing; packages added before it stay in the list and are still committed below.
            try {
                for (PackageInfo packageInfo : packageInfoList) {
                    if (isAppSamsungMdmInstalled(packageInfo.packageName)) {
                        addToManagedInstalledList(packageInfo.packageName);
                        result.add(packageInfo.packageName);
                    }
                }
            } catch (SecurityException ex) {
                getLogger().warn("[SamsungInstallationInfoManager][getManagedInstalledList] No admin? " + ex.getMessage());
            }

            // The list is committed only when at least one package was added, so a scan that finds
            // nothing writes nothing.
            if (!isManagedInstalledListEmpty()) {
                commitManagedInstalledList();
            }
        }

        return result;
    }

    /**
     * Reports whether Samsung MDM recorded the package as installed by MDM.
     */
    private boolean isAppSamsungMdmInstalled(String packageName) {
        boolean success = false;

        ManagedAppInfo[] managedAppInfoArray = applicationPolicy.getManagedApplicationStatus(packageName);

        // A null or empty status array counts as not MDM-installed, and only the first entry is
        // examined; any positive mIsInstallSourceMDM counts as MDM-installed.
        if ((managedAppInfoArray != null) && (managedAppInfoArray.length > 0) && (managedAppInfoArray[0].mIsInstallSourceMDM > 0)) {
            success = true;
        }

        return success;
    }
}
