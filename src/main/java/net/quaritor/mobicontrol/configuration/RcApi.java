package net.quaritor.mobicontrol.configuration;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.util.EnumUtils;

import org.jetbrains.annotations.Nullable;

/**
 * RC API defines Remote Control agent levels.<br>
 * The class provides enumeration of RC API values.
 */
public enum RcApi {
    // RC levels
    /**
     * No RC API supported on a device.
     */
    NONE(0, "n/a"),

    /**
     * Samsung RC V1 API.
     */
    SAMSUNG_RC_V1(810, "RC1"),

    /**
     * RC plus API.
     */
    ANDROID_RC_PLUS(811, "RC+"),

    /**
     * Generic RC API supported on generic Android devices.
     */
    ANDROID_GENERIC(910, "Generic")
    ;

    /**
     * The id values are distinct across constants, and NONE uses 0.
     */
    private final int id;
    private final String displayString;

    RcApi(final int id, final String displayString) {
        this.id = id;
        this.displayString = displayString;
    }

    /**
     * Gets RC level ID.
     *
     * @return RC level id
     */
    public int getRcId() {
        return id;
    }

    /**
     * Gets a displayable name for the RC API.
     * @return a displayable name
     */
    public String getDisplayString() {
        return displayString;
    }

    /**
     * Matches the constant name that saveRcConfiguration writes, not the display string.
     */
    public static Optional<RcApi> forName(@Nullable String rcApiString) {
        return EnumUtils.forName(RcApi.class, rcApiString);
    }
}
