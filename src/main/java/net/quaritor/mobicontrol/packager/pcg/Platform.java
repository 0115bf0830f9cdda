/*
 * Device platforms a header may name; forName resolves a header string through EnumUtils into an
 * Optional, which PackageHeader checks for presence.
 */
package net.quaritor.mobicontrol.packager.pcg;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.util.EnumUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Enum to identify device platform.
 */
public enum Platform {
    Android, ALL;

    @NotNull
    public static Optional<Platform> forName(@Nullable String name) {
        return EnumUtils.forName(Platform.class, name);
    }
}
