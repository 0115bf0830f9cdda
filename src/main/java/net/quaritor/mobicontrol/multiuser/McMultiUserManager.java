package net.quaritor.mobicontrol.multiuser;

/**
 * The device's users as the agent sees them.
 */
public interface McMultiUserManager {
    /**
     * True when the agent runs as the device's primary (owner) user.
     */
    boolean isCurrentUserPrimary();
}
