/*
 * Maps control modes to fixed integer codes (None 0, Whitelist 2, Blacklist 3) and looks them up
 * by code.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.common.base.Optional;

/**
 * Defines the application control modes and their numeric values.
 */
public enum ProgramControlMode {
    None(0),
    Blacklist(3),
    Whitelist(2);

    private final int modeValue;

    ProgramControlMode(int modeVal) {
        modeValue = modeVal;
    }

    /**
     * Searches values() in order; an unlisted code such as 1 gives absent instead of throwing.
     */
    public static Optional<ProgramControlMode> fromInt(int val) {
        for (final ProgramControlMode mode : values()) {
            if (mode.getValue() == val) {
                return Optional.of(mode);
            }
        }

        return Optional.absent();
    }

    public int getValue() {
        return modeValue;
    }
}
