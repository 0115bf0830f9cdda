/*
 * Names the states the connection state machine can be in, flags the one it begins in, and maps
 * names back to values.
 */
package net.quaritor.comm.communication.statemachine;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.util.EnumUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Enum to store all the states the State Machine can transition to.
 */
public enum StateId {
    CONNECTING_TO_ENROLLMENT_SERVER,
    ENROLLING,
    CONNECTED,
    /**
     * The only constant built with true, so the machine starts in DISCONNECTED; reordering
     * constants changes the ordinals sent in state broadcasts.
     */
    DISCONNECTED(true),
    CONNECTING,
    DISCONNECTING,
    WAITING,
    ENROLLED;

    private boolean isStarting;

    private StateId() {
        this(false);
    }

    private StateId(boolean isStarting) {
        this.isStarting = isStarting;
    }

    @NotNull
    public static Optional<StateId> forName(@Nullable String name) {
        return EnumUtils.forName(StateId.class, name);
    }

    public boolean isStartingState() {
        return isStarting;
    }

    public static String[] disconnectingOrDisconnected() {
        return new String[]{DISCONNECTING.name(), DISCONNECTED.name()};
    }
}
