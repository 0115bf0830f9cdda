package net.quaritor.mobicontrol.remotecontrol;

import org.jetbrains.annotations.Nullable;

/**
 * The application's rule for opening a remote-control session; without a binding none is asked.
 */
public interface RemoteControlAccessPolicy {

    /**
     * @return the password the desktop must give, or null when none is needed.
     */
    @Nullable
    String getPassword();
}
