package net.quaritor.mobicontrol.configuration;

import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each constant carries the model string that forName matches, not its constant name.
 */
public enum DeviceModel {
    SGH_I717("SAMSUNG-SGH-I717");

    private final String name;

    DeviceModel(final String name) {
        this.name = name;
    }

    /**
     * Tests this instance corresponds to a given name.
     *
     * @param name name to test
     * @return <i>true</i> if this instance's name is equal to a given one
     */
    private boolean isNameMatches(final String name) {
        // Case-insensitive; a null name never matches, because equalsIgnoreCase returns false for
        // null.
        return this.name.equalsIgnoreCase(name);
    }

    /**
     * Returns enumeration for a given model name.
     *
     * @param name device model name
     * @return enumeration value if found or absent if enum is not found
     */
    @NotNull
    public static Optional<DeviceModel> forName(@Nullable final String name) {
        // Linear scan; null and unknown names give absent.
        for (final DeviceModel m : DeviceModel.values()) {
            if (m.isNameMatches(name)) {
                return Optional.of(m);
            }
        }
        return Optional.absent();
    }
}
