package net.quaritor.mobicontrol.discovery;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.inject.Inject;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;
import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.Nullable;

/**
 * Helper class for installer context information
 *
 */
public class DiscoveryManager {

    private final Context context;
    private final Logger logger;

    /**
     * Default Constructor
     * @param context Android context of Activity
     */
    @Inject
    public DiscoveryManager(final Context context, final Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    /**
     * @return true if this is Installer App
     */
    public boolean isThisInstaller() {
        // The check is case-insensitive. Any package whose name contains "installer" counts.
        return context.getPackageName().toLowerCase().contains("installer");
    }

    /**
     * @return true if agent installed in the same distr
     */
    public boolean isAgentInstalled() {
        // An empty result means no matching agent package was found.
        return !getInstalledAgentBundleId().equals("");
    }

    /**
     * Get Bundle Id of this product: the first three segments of the package name.
     * @return Bundle Id based on package name of this Application, or null if it has fewer than three segments.
     */
    @Nullable
    public String getCurrentPackageBundleId() {
        final String packageName = context.getPackageName().toLowerCase();

        return getFirstPartOfBundleId(packageName);
    }

    /**
     * Get Bundle Id as found from installed packages.
     * @return Any installed Agent bundle id whose package name contain this company's bundle id portion, whichever which comes first.
     */
    public String getInstalledAgentBundleId() {
        // With fewer than three name segments there is nothing to match, so the result is empty.
        final String productName = getCurrentPackageBundleId();
        String result = "";
        if (productName == null) {
            return result;
        }
        final List<PackageInfo> packages = PackageManagerHelper.getInstalledPackages(context.getPackageManager(), logger);
        for (final PackageInfo pack : packages) {
            final String packageName = pack.packageName;

            // This is a case-insensitive substring match, not a prefix match. Installer packages
            // are skipped. The package name is returned in its original case.
            if (packageName.toLowerCase().contains(productName) &&
                    !packageName.toLowerCase().contains("installer")) {
                result = pack.packageName;
                break;  //get only first matching package.
            }
        }

        return result;
    }

    @Nullable
    private static String getFirstPartOfBundleId(final String in) {
        // Captures the first three dot-separated word segments. "net.quaritor.mobicontrol.foo" gives
        // "net.quaritor.mobicontrol", while "net.quaritor" does not match.
        final Pattern pattern = Pattern.compile("(([\\w]+\\.){2}([\\w]+))(.*)");

        final Matcher matcher = pattern.matcher(in);

        return matcher.matches() ? matcher.group(1) : null;
    }
}
