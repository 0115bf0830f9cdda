/*
 * Finds the primary enterprise SDK level. It reflectively builds EnterpriseDeviceManager with the
 * stored context, calls getEnterpriseSdkVer, parses the result and maps it through an ordered
 * version-range table. Failures map to fixed levels instead of propagating. A missing class gives
 * COMPATIBILITY, a missing method or constructor gives SAMSUNG_MDM1, and construction, access or
 * invocation failures give SAMSUNG_MDM2.
 */
package net.quaritor.mobicontrol.configuration.mdmdetector;

import android.content.Context;
import android.util.Pair;

import com.google.android.collect.Lists;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.version.Version;
import net.quaritor.mobicontrol.version.VersionParser;
import net.quaritor.mobicontrol.version.VersionRange;

public class SamsungMdmDetector {

    /**
     * Checked in order, and the first range containing the version wins. Both the 4.0.1–5 range
     * and the range above 5 map to SAMSUNG_MDM401, so no newer level is ever chosen.
     */
    private static final List<Pair<VersionRange, Mdm>> MDM_VERSIONS =
            Lists.newArrayList(Pair.create(VersionRange.between(Version.of(2), Version.of(2, 1)), Mdm.SAMSUNG_MDM2),
                    Pair.create(VersionRange.between(Version.of(2, 1), Version.of(3)), Mdm.SAMSUNG_MDM21),
                    Pair.create(VersionRange.between(Version.of(3), Version.of(4)), Mdm.SAMSUNG_MDM3),
                    Pair.create(VersionRange.between(Version.of(4), Version.of(4, 0, 1)), Mdm.SAMSUNG_MDM4),
                    Pair.create(VersionRange.between(Version.of(4, 0, 1), Version.of(5)), Mdm.SAMSUNG_MDM401),
                    Pair.create(VersionRange.greaterThan(Version.of(5)), Mdm.SAMSUNG_MDM401));

    private final Context context;

    public SamsungMdmDetector(final Context context) {
        this.context = context;
    }

    public Mdm detectPrimaryMdm() {
        // Stays as the result when the class is missing, since that catch leaves mdmApi unchanged.
        Mdm mdmApi = Mdm.COMPATIBILITY;
        try {
            final Class<?> clz = Class.forName("android.app.enterprise.EnterpriseDeviceManager");

            final Method getEnterpriseSdkVerMethod = clz.getMethod("getEnterpriseSdkVer");

            // getMethod throws rather than returning null, so once this line is reached the
            // condition holds.
            if (getEnterpriseSdkVerMethod != null) {
                mdmApi = getEnterpriseSdkVer(clz, getEnterpriseSdkVerMethod);
            }
        } catch (InvocationTargetException | InstantiationException e) {
            mdmApi = Mdm.SAMSUNG_MDM2;
        } catch (NoSuchMethodException e) {
            // Also reached when getConstructor in getEnterpriseSdkVer finds no public Context
            // constructor, not only when getEnterpriseSdkVer itself is absent.
            mdmApi = Mdm.SAMSUNG_MDM1;
        } catch (ClassNotFoundException e) {
        } catch (IllegalAccessException e) {
            mdmApi = Mdm.SAMSUNG_MDM2;
        }

        return mdmApi;
    }

    @SuppressWarnings({"unchecked"})
    private Mdm getEnterpriseSdkVer(final Class<?> clz,
                                    final Method getEnterpriseSdkVerMethod) throws InvocationTargetException, IllegalAccessException,
            InstantiationException, NoSuchMethodException {
        // Needs a public constructor taking a single Context; the instance is built only to read
        // the version.
        final Constructor<?> ctor = clz.getConstructor(Context.class);
        final Object obj = ctor.newInstance(context);
        final String version = getEnterpriseSdkVerMethod.invoke(obj).toString();
        final Version currentVersion = VersionParser.parse(version, "_");

        return selectMdmApi(currentVersion);
    }

    /**
     * A version inside no range keeps SAMSUNG_MDM1. Example: 3.5 falls in the 3–4 range and gives
     * SAMSUNG_MDM3, while 1.5 matches nothing and gives SAMSUNG_MDM1.
     */
    Mdm selectMdmApi(final Version currentVersion) {
        Mdm mdmApi = Mdm.SAMSUNG_MDM1;
        for (Pair<VersionRange, Mdm> versions : MDM_VERSIONS) {
            if (versions.first.contains(currentVersion)) {
                mdmApi = versions.second;
                break;
            }
        }
        return mdmApi;
    }
}
