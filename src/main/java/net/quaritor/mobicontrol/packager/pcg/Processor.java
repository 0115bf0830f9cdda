/*
 * Processor types a header may name; forName resolves a header string through EnumUtils into an
 * Optional that PackageHeader checks for presence.
 */
package net.quaritor.mobicontrol.packager.pcg;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.util.EnumUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Enum to identify device processor.
 */
public enum Processor {
    ARM, X86, ALL;

    @NotNull
    public static Optional<Processor> forName(@Nullable String name) {
        return EnumUtils.forName(Processor.class, name);
    }
}
