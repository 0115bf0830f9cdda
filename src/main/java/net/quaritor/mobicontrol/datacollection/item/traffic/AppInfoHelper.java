/*
 * Maps a uid to an application id for traffic records. Uids below 10000 all become "system". Other
 * uids list the packages that share them, joined by commas, with Google packages collapsed to a
 * common prefix. The result is capped at 120 characters.
 */
package net.quaritor.mobicontrol.datacollection.item.traffic;

import android.content.pm.PackageManager;

import com.google.inject.Inject;

import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.util.func.collections.Joiner;

/**
 * Helper to retrieve information about the currently installed applications
 */
public class AppInfoHelper {

    private static final int MAX_SYSTEM_IDS = 10000;
    private static final String SYSTEM_PACKAGE = "system";
    private static final String GOOGLE_APPS = "com.google.android";
    private static final int MAX_DS_APP_ID_LENGTH = 120;
    private final PackageManager packageManager;

    @Inject
    public AppInfoHelper(final PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    /**
     * retrieves the application identifier for the app uid.
     *
     * @param uid the uid to find applications for
     * @return id of the app.
     */
    public String getApplicationId(final int uid) {
        String simpleAppId = getAllPackagesForUid(uid);
        // Longer strings are cut to exactly 120 characters; a string of length 120 is returned
        // with the same content.
        if (simpleAppId.length() >= MAX_DS_APP_ID_LENGTH) {
            simpleAppId = simpleAppId.substring(0, MAX_DS_APP_ID_LENGTH);
        }
        return simpleAppId;
    }


    private String getAllPackagesForUid(final int appUid) {

        String retval;
        final Set<String> pkgs = new HashSet<String>();

        if (appUid < MAX_SYSTEM_IDS) {
            retval = SYSTEM_PACKAGE;
        } else {
            final String[] packages = packageManager.getPackagesForUid(appUid);
            // PackageManager returns null when no package owns the uid; the empty array then makes
            // the join produce an empty string.
            for (final String pack : packages == null ? new String[0] : packages) {
                if (pack.startsWith(GOOGLE_APPS)) {
                    // On a uid shared by several packages, each Google package adds only the
                    // prefix, which the set keeps once. Example: com.google.android.gms and
                    // com.google.android.gsf on one uid give "com.google.android". The join order
                    // follows the HashSet and is not fixed.
                    if (packages.length > 1) {
                        pkgs.add(GOOGLE_APPS);
                    } else {
                        pkgs.add(pack);
                    }
                } else {
                    pkgs.add(pack);
                }
            }
            retval = Joiner.on(",").join(pkgs);
        }
        return retval;

    }
}
