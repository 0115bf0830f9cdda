package net.quaritor.mobicontrol.appcontrol;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Map;

/**
 *  Macro to package resolution -
 *  Each macro can be resolved into different package values based on OEM.
 *  Different OEMs may use different package names for the same application.
 */
public final class ApplicationMacroResolver {

    /**
     * Keys include the percent signs and must match exactly.
     */
    private static final Map<String, ImmutableSet<String>> APP_MACROS = ImmutableMap.of(
            "%browser%", ImmutableSet.of(
                    "com.android.browser",
                    "com.google.android.browser",
                    "com.sec.android.app.sbrowser"),

            "%play%", ImmutableSet.of(
                    "com.android.vending",
                    "com.google.android.finsky"),

            "%youtube%", ImmutableSet.of(
                    "com.google.android.youtube"),

            "%settings%", ImmutableSet.of(
                    "com.android.settings"));

    private ApplicationMacroResolver() {
    }

    /**
     * Example: "%play%" gives both store packages, while "com.example" gives a one-element set
     * holding itself. A null argument throws from ImmutableSet.of.
     */
    public static Collection<String> resolvePackageName(final String packageName) {
        return APP_MACROS.containsKey(packageName)
                ? APP_MACROS.get(packageName)
                : ImmutableSet.of(packageName);
    }
}
