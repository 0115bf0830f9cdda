/*
 * Adapts the base keystore lock manager to a device SecurityPolicy, sending unlock and reset
 * through its credential storage calls. The constructor hands every shared collaborator to the
 * base class and keeps only the policy for itself.
 */
package net.quaritor.mobicontrol.device.security;

import android.app.enterprise.SecurityPolicy;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.device.Platform;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;

import org.jetbrains.annotations.NotNull;

public class SamsungKeyStoreLockManager extends BaseSystemKeyStoreLockManager {

    private final SecurityPolicy securityPolicy;

    @Inject
    public SamsungKeyStoreLockManager(
            @NotNull final Context context,
            @Platform final int platformVersion,
            @NotNull final SecurityPolicy securityPolicy,
            @NotNull final PendingActionManager pendingActionManager,
            @NotNull final KeyStoreStatusManager keyStoreStatusManager,
            @NotNull final MessageBus messageBus,
            @NotNull final Logger logger) {

        super(context, platformVersion, pendingActionManager, keyStoreStatusManager, messageBus, logger);
        this.securityPolicy = securityPolicy;
    }

    @Override
    public boolean unlockWithPassword(final String password) {
        // Returns true at once if the keystore is already unlocked. Otherwise, in the
        // REQUIRE_STORAGE_PASSWORD state the password unlocks existing storage, and in any other
        // state it is set as the new storage password.
        return isKeyStoreUnlocked() || (getKeyStoreState() == KeyStoreState.REQUIRE_STORAGE_PASSWORD
                ? securityPolicy.unlockCredentialStorage(password)
                : securityPolicy.setCredentialStoragePassword(password));
    }

    @Override
    public boolean resetKeyStore() {
        return securityPolicy.resetCredentialStorage();
    }
}
