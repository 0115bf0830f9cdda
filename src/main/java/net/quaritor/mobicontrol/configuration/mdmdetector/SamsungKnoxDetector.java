/*
 * Looks for a supported Knox level. It first loads two Knox classes, then reflectively reads the
 * version from the "knox_enterprise_policy" system service. That version is parsed and matched
 * against the KNOX_VERSIONS ranges. A match yields a one-element set. Missing classes, a version
 * outside every range, or any exception during detection yield an empty set.
 */
package net.quaritor.mobicontrol.configuration.mdmdetector;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.google.android.collect.Lists;
import com.google.common.base.Optional;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.version.Version;
import net.quaritor.mobicontrol.version.VersionParser;
import net.quaritor.mobicontrol.version.VersionRange;

public class SamsungKnoxDetector {

    //We support KNOX starting from 1.0.2
    private static final Version MINIMAL_KNOX_VERSION = Version.of(1, 0, 2);

    /**
     * Checked in order, and the first range containing the parsed version wins. Its single entry
     * maps the range starting at MINIMAL_KNOX_VERSION to SAMSUNG_KNOX1.
     */
    private static final List<Pair<VersionRange, Mdm>> KNOX_VERSIONS =
            Lists.newArrayList(
                    // minimal supported version is Knox v1.0.2
                    Pair.create(VersionRange.between(MINIMAL_KNOX_VERSION, Version.of(2)), Mdm.SAMSUNG_KNOX1)
            );

    private final Context context;

    public SamsungKnoxDetector(final Context context) {
        this.context = context;
    }


    public Set<Mdm> detectKnox() {
        // The catch below takes every Exception, including the reflective ones declared by
        // getKnoxSdkVer, and turns it into an empty set. Errors are not caught.
        try {
            Class.forName("com.sec.enterprise.knox.EnterpriseKnoxManager");
            Class.forName("com.sec.enterprise.knox.license.KnoxEnterpriseLicenseManager");
            Log.i("soti", "Some version of Knox api is present");
            final Optional<Mdm> knoxMdm = getKnoxSdkVer();
            if (knoxMdm.isPresent()) {
                Log.i("soti", "Using Knox version " + knoxMdm.get());

                // Reached only on a range match; an absent Optional falls through to the empty
                // set.
                return EnumSet.of(knoxMdm.get());
            }
        } catch (Exception e) {
            Log.e("soti", "knox api is NOT present " + e);
        }

        return Collections.emptySet();
    }

    @SuppressWarnings({"unchecked"})
    private Optional<Mdm> getKnoxSdkVer() throws InvocationTargetException, IllegalAccessException,
            NoSuchMethodException, ClassNotFoundException {

        final Class<?> clzz = Class.forName("com.sec.enterprise.knox.EnterpriseKnoxManager");
        // If the service lookup returns null, invoking the instance method throws
        // NullPointerException, which ends up in the catch in detectKnox.
        final Object knoxManager = context.getSystemService("knox_enterprise_policy");
        final Method getVersionMethod = clzz.getMethod("getVersion");
        // A null return from getVersion also throws NullPointerException here, handled the same
        // way.
        final String version = getVersionMethod.invoke(knoxManager).toString();
        // The parsed Version, not the raw string, is what the ranges compare against.
        final Version currentVersion = VersionParser.parse(version, "_");

        Log.i("soti", "Detected Knox Version: " + currentVersion + ", minimal supported: " + MINIMAL_KNOX_VERSION);

        Optional<Mdm> mdmApi = Optional.absent();
        for (Pair<VersionRange, Mdm> versions : KNOX_VERSIONS) {
            if (versions.first.contains(currentVersion)) {
                mdmApi = Optional.of(versions.second);
                break;
            }
        }

        return mdmApi;
    }
}
