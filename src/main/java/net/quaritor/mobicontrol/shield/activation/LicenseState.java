/*
 * Lists license lifecycle states, each with a fixed int code used in stored settings and
 * snapshots. The of method maps a code back to a state.
 */
package net.quaritor.mobicontrol.shield.activation;

import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;

public enum LicenseState {
    NONE(0),
    PENDING_ACTIVATION(1),
    ACTIVE(2),
    ACTIVATING_ERROR_DISABLE_ACTIVATION_KEY(3),
    ACTIVATING_ERROR_INVALID_ACTIVATION_KEY(4),
    ACTIVATING_ERROR_TOO_MANY_ACTIVATION(5),
    ACTIVATING_ERROR_UNEXPECTED_ERROR(6),
    ACTIVATING_ERROR_LICENSE_CHECK_FAILURE(7),
    ACTIVATING_ERROR_LICENSE_EXPIRED(8),
    ACTIVATING_UNKNOWN_ERROR(9),

    /**
     * Deactivation states start at 20, leaving 10–19 unassigned, so those codes map to absent.
     */
    PENDING_DEACTIVATION(20),
    DEACTIVATED(21),
    DEACTIVATING_ERROR_REASON(22);

    private final int value;

    LicenseState(final int state) {
        this.value = state;
    }

    public int getValue() {
        return value;
    }

    @NotNull
    public static Optional<LicenseState> of(int value) {
        // Linear scan of all constants; the first match wins and unmatched codes return absent
        // instead of throwing.
        for (LicenseState licenseState: LicenseState.values()) {
            if (licenseState.getValue() == value) {
                return Optional.of(licenseState);
            }
        }
        return Optional.absent();
    }
}
