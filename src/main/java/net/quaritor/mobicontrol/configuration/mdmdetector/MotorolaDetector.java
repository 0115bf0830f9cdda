/*
 * Picks the device's MX API level by reflectively probing one handler class for marker methods,
 * newest level first. getActiveMdms and getSupportedMdms run the same four probes in the order
 * MX13, MX12, MX11, MX10. Each keeps the first result that is not GENERIC, and falls back to
 * GENERIC when nothing matches. Compatibility is left to the base class vendor check. Each probe
 * logs its attempt and outcome at debug level.
 */
package net.quaritor.mobicontrol.configuration.mdmdetector;

import android.util.Log;

import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

import org.jetbrains.annotations.NotNull;

public class MotorolaDetector extends BaseMdmDetector {
    /**
     * Every probe loads this class, so if it is absent all four probes report GENERIC.
     */
    private static final String MOTO_HANDLER_CLASS_NAME = "com.motorolasolutions.emdk.multiuser.IMultiUserManager";

    public MotorolaDetector() {
        super(Vendor.MOTOROLA);
    }

    @Override
    public boolean isCompatibleWithDevice(final boolean isSystemApp) {
        return checkCompatibilityByVendor(isSystemApp);
    }

    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("NP_NULL_ON_SOME_PATH_FROM_RETURN_VALUE")
    @NotNull
    public Set<Mdm> getActiveMdms(final boolean isSystemApp) {
        // All four probes run as arguments before findFirst sees them, so every reflection lookup
        // happens even when MX13 matches. Argument order sets priority: a device exposing both
        // closeActiveUserApplications and getActiveUser yields MOTOROLA_MX134.
        final Mdm activeMdmApi = FIterable.of(checkMx13ApiPresence(),
                checkMx12ApiPresence(),
                checkMx11ApiPresence(),
                checkMx10ApiPresence())
                .findFirst(notNone())
                .or(Mdm.GENERIC);
        // The active set holds exactly one level, GENERIC when no probe matched.
        return EnumSet.of(activeMdmApi);
    }

    @Override
    @NotNull
    public Set<Mdm> getSupportedMdms(final boolean isSystemApp) {
        // Repeats the probe chain from getActiveMdms, so both methods give consistent answers only
        // while the two lists stay in the same order.
        final Mdm activeMdmApi = FIterable.of(checkMx13ApiPresence(),
                checkMx12ApiPresence(),
                checkMx11ApiPresence(),
                checkMx10ApiPresence())
                .findFirst(notNone())
                .or(Mdm.GENERIC);
        // The supported set is whatever the detected level lists, not a union of every probe that
        // succeeded.
        return activeMdmApi.listSupportedMdms();
    }

    private static Mdm checkMx10ApiPresence() {
        return verifyMethodPresence(MOTO_HANDLER_CLASS_NAME, "getActiveUser") ? Mdm.MOTOROLA_MX10 : Mdm.GENERIC;
    }

    private static Mdm checkMx11ApiPresence() {
        return verifyMethodPresence(MOTO_HANDLER_CLASS_NAME, "getServerCredentials") ? Mdm.MOTOROLA_MX11 : Mdm.GENERIC;
    }

    private static Mdm checkMx12ApiPresence() {
        return verifyMethodPresence(MOTO_HANDLER_CLASS_NAME, "enableDataSeparation") ? Mdm.MOTOROLA_MX12 : Mdm.GENERIC;
    }

    private static Mdm checkMx13ApiPresence() {
        return verifyMethodPresence(MOTO_HANDLER_CLASS_NAME, "closeActiveUserApplications") ? Mdm.MOTOROLA_MX134 : Mdm.GENERIC;
    }

    @SuppressWarnings("unchecked")
    private static boolean verifyMethodPresence(final String handlerClassName, final String methodName, final Class... args) {
        Log.d("soti", String.format("[MotorolaDetector][verifyMethodPresence] - %s.%s", handlerClassName, methodName));
        // Only the two caught exceptions turn this false. Any other exception thrown while loading
        // the class or looking up the method reaches the caller.
        boolean methodFound = true;
        try {
            final Class<?> mdmHandlerClass = Class.forName(handlerClassName);
            mdmHandlerClass.getMethod(methodName, args);
            Log.d("soti", String.format("[MotorolaDetector][verifyMethodPresence] - %s.%s - detected!", handlerClassName, methodName));
        } catch (ClassNotFoundException e) {
            Log.d("soti", String.format("[MotorolaDetector][verifyMethodPresence] - %s.%s - failed! - no class found", handlerClassName, methodName));
            methodFound = false;
        } catch (NoSuchMethodException e) {
            Log.d("soti", String.format("[MotorolaDetector][verifyMethodPresence] - %s.%s - failed! - no method found", handlerClassName, methodName));
            methodFound = false;
        }
        return methodFound;
    }

    /**
     * GENERIC doubles as each probe's 'not found' marker, so this predicate skips failed probes.
     */
    private static Predicate<Mdm> notNone() {
        return new Predicate<Mdm>() {
            @Override
            public Boolean f(final Mdm arg) {
                return arg != Mdm.GENERIC;
            }
        };
    }
}
