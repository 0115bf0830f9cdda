package net.quaritor.mobicontrol.multiuser;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * Tells the agent's screens whether they run as the device's primary user; enrollment is only
 * possible there.
 */
public class MultiUserService {
    private final McMultiUserManager multiUserManager;

    @Inject
    public MultiUserService(@NotNull final McMultiUserManager multiUserManager) {
        Assert.notNull(multiUserManager, "multiUserManager parameter can't be null.");
        this.multiUserManager = multiUserManager;
    }

    public boolean isCurrentUserPrimary() {
        return multiUserManager.isCurrentUserPrimary();
    }
}
