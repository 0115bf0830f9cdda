/*
 * Looks up an enum constant by exact, case-sensitive name, returning absent instead of throwing
 * when the name is null or matches no constant.
 */
package net.quaritor.mobicontrol.util;

import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EnumUtils {

    private EnumUtils() {
    }

    public static <T extends Enum<T>> Optional<T> forName(@NotNull Class<T> enumClass, @Nullable String name) {

        final Optional<T> value;
        if (name == null) {
            value = Optional.absent();
        } else {
            try {
                value = Optional.of(Enum.valueOf(enumClass, name));
            } catch (IllegalArgumentException e) {
                return Optional.absent();
            }
        }

        return value;
    }
}
