package net.quaritor.mobicontrol.tnc;

/**
 * State of the terms and conditions set by the server, as stored in Info/TCFlag.
 */
public enum TcState {
    NO_TC(0),
    PENDING_FOR_ACCEPTANCE(1),
    ACCEPTED(2),
    REJECTED(3);

    private final int value;

    TcState(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * True when the agent may go on without the user's decision.
     */
    public boolean isPermissive() {
        return this == NO_TC || this == ACCEPTED;
    }

    /**
     * An unknown value gives NO_TC.
     */
    public static TcState of(final int value) {
        for (final TcState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return NO_TC;
    }
}
