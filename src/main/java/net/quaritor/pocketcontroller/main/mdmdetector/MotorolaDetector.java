/*
 * Reports MDM capabilities for the Motorola vendor. Compatibility is decided by the base class's
 * vendor check, and the active set is fixed at MOTOROLA_MX10. The supported set comes from that
 * constant's own list. Reflection helpers probe one class name built in API for single named
 * methods, mapping each hit to an Mdm level and a miss to GENERIC.
 */
package net.quaritor.pocketcontroller.main.mdmdetector;

import android.util.Log;

import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.configuration.mdmdetector.BaseMdmDetector;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

import org.jetbrains.annotations.NotNull;

public class MotorolaDetector extends BaseMdmDetector {

    /**
     * Registers this detector under Vendor.MOTOROLA through the base constructor.
     */
    public MotorolaDetector() {
        super(Vendor.MOTOROLA);
    }

    @Override
    public boolean isCompatibleWithDevice(final boolean isSystemCertificateDetected) {
        return checkCompatibilityByVendor(isSystemCertificateDetected);
    }

    /**
     * Returns a new EnumSet holding only MOTOROLA_MX10 whatever the flag says, and does no
     * probing.
     */
    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("NP_NULL_ON_SOME_PATH_FROM_RETURN_VALUE")
    @NotNull
    public Set<Mdm> getActiveMdms(final boolean isSystemCertificateDetected) {
        return EnumSet.of(Mdm.MOTOROLA_MX10);
    }

    @Override
    @NotNull
    public Set<Mdm> getSupportedMdms(boolean isSystemCertificateDetected) {
        return Mdm.MOTOROLA_MX10.listSupportedMdms();
    }

    /**
     * Each checkMx helper probes one public no-argument method on the multi-user manager class and
     * yields its Mdm level, or GENERIC when the class or method is absent.
     */
    private static Mdm checkMx10ApiPresence() {
        return verifyMethodPresence(API.CLASS_IMULTI_USER_MANAGER, API.METHOD_GET_ACTIVE_USER)
                ? Mdm.MOTOROLA_MX10 : Mdm.GENERIC;
    }

    private static Mdm checkMx11ApiPresence() {
        return verifyMethodPresence(API.CLASS_IMULTI_USER_MANAGER, API.METHOD_GET_SERVER_CREDENTIALS)
                ? Mdm.MOTOROLA_MX11 : Mdm.GENERIC;
    }

    private static Mdm checkMx12ApiPresence() {
        return verifyMethodPresence(API.CLASS_IMULTI_USER_MANAGER, API.METHOD_ENABLE_DATA_SEPARATION)
                ? Mdm.MOTOROLA_MX12 : Mdm.GENERIC;
    }

    private static Mdm checkMx13ApiPresence() {
        return verifyMethodPresence(API.CLASS_IMULTI_USER_MANAGER, API.METHOD_CLOSE_ACTIVE_USER_APPLICATIONS)
                ? Mdm.MOTOROLA_MX134 : Mdm.GENERIC;
    }

    /**
     * Returns false only for a missing class or method; other errors thrown by Class.forName or
     * getMethod are not caught and reach the caller. With no args, getMethod looks for a public
     * method taking no parameters, inherited ones included. A class that is found is also
     * initialized by Class.forName.
     */
    private static boolean verifyMethodPresence(String clas, String method, Class<?>... args) {
        Log.d(TAG, String.format("[MotorolaDetector][verifyMethodPresence] - %s.%s", clas, method));
        boolean result = true;
        try {
            Class<?> currentClass = Class.forName(clas);
            currentClass.getMethod(method, args);
            Log.d(TAG, String.format("[MotorolaDetector][verifyMethodPresence] - %s.%s - detected!", clas, method));
        } catch (ClassNotFoundException e) {
            Log.d(TAG, String.format("[MotorolaDetector][verifyMethodPresence] - %s.%s - failed! - no class found", clas, method));
            result = false;
        } catch (NoSuchMethodException e) {
            Log.d(TAG, String.format("[MotorolaDetector][verifyMethodPresence] - %s.%s - failed! - no method found", clas, method));
            result = false;
        }
        return result;
    }

    /**
     * Passes any Mdm except GENERIC, the value the checkMx helpers return on a miss.
     */
    private static Predicate<Mdm> notNone() {
        return new Predicate<Mdm>() {
            @Override
            public Boolean f(final Mdm mdm) {
                return mdm != Mdm.GENERIC;
            }
        };
    }

    private static final String TAG = "soti";

    @SuppressWarnings("CanBeFinal")
    private static class API {
        private static String MOTOROLA_PREFIX = "com.motorolasolutions.emdk.multiuser";
        /**
         * Built from MOTOROLA_PREFIX during static initialization, so the prefix must stay
         * declared above it.
         */
        private static String CLASS_IMULTI_USER_MANAGER = MOTOROLA_PREFIX + ".IMultiUserManager";

        private static String METHOD_GET_ACTIVE_USER = "getActiveUser";
        private static String METHOD_GET_SERVER_CREDENTIALS = "getServerCredentials";
        private static String METHOD_ENABLE_DATA_SEPARATION = "enableDataSeparation";
        private static String METHOD_CLOSE_ACTIVE_USER_APPLICATIONS = "closeActiveUserApplications";
    }



}
