/*
 * Detector for the LG vendor that picks its MDM level from the version string reported by the
 * device's vendor MDM class. Compatibility needs the system certificate and a loadable class. The
 * active and supported sets both come from detectMdm, which reads the version through reflection
 * on every call and ignores the certificate.
 */
package net.quaritor.mobicontrol.configuration.mdmdetector;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.version.Version;
import net.quaritor.mobicontrol.version.VersionParser;

import org.jetbrains.annotations.NotNull;

/**
 * MDM detector for LG devices.
 */
public class LgDetector extends BaseMdmDetector {

    private static final String MDM_CLASS_NAME = "com.lge.mdm.LGMDMManager";

    public LgDetector() {
        super(Vendor.LG);
    }

    @Override
    public boolean isCompatibleWithDevice(final boolean hasSystemCertificate) {
        return checkCompatibilityByClass(hasSystemCertificate, MDM_CLASS_NAME);
    }

    @NotNull
    @Override
    public Set<Mdm> getActiveMdms(final boolean hasSystemCertificate) {
        // A single-element set that holds GENERIC when no version range matches.
        return EnumSet.of(detectMdm());

    }

    @NotNull
    @Override
    public Set<Mdm> getSupportedMdms(final boolean hasSystemCertificate) {
        return detectMdm().listSupportedMdms();
    }

    private Mdm detectMdm() {
        // The version string is split on literal dots; the backslash escapes the regex
        // metacharacter.
        final Version version = VersionParser.parse(getLgMdmVersion(), "\\.");

        // Ranges are tested in order, and the third branch returns the same LG_MDM2 as the second,
        // so versions of 3 and above are treated like the 2.x range.
        return version.between(Version.of(1), Version.of(2))
                ? Mdm.LG_MDM1
                : version.between(Version.of(2), Version.of(3))
                ? Mdm.LG_MDM2
                : version.greaterOrEqual(Version.of(3))
                ? Mdm.LG_MDM2
                : Mdm.GENERIC;
    }

    @NotNull
    private String getLgMdmVersion() {
        try {
            final Class<?> clazz = Class.forName(MDM_CLASS_NAME);
            // getDeclaredMethod plus setAccessible reaches getInstance even if it is not public;
            // it is invoked with a null receiver, so it must be static.
            final Method getInstance = clazz.getDeclaredMethod("getInstance");
            getInstance.setAccessible(true);
            final Object instance = getInstance.invoke(null);

            // getMethod finds only public methods, including inherited ones.
            final Method getMdmVersion = clazz.getMethod("getMDMVersion");

            return (String) getMdmVersion.invoke(instance);

        } catch (ClassNotFoundException ignored) {
            Log.e("soti", "Exception: " + ignored.getMessage());

        } catch (NoSuchMethodException e) {
            Log.e("soti", "Exception: " + e.getMessage());

        } catch (InvocationTargetException e) {
            Log.e("soti", "Exception: " + e.getMessage());

        } catch (IllegalAccessException e) {
            Log.e("soti", "Exception: " + e.getMessage());
        }

        // Reached after any of the four caught exceptions, each logged with its message.
        return "";
    }
}
