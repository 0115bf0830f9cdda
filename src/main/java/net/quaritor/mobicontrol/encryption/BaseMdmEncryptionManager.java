/*
 * Abstract base for platform EncryptionManager implementations. It holds an injected MiscPolicy
 * and Logger and exposes them through getters, and implements none of the interface's methods
 * itself.
 */
package net.quaritor.mobicontrol.encryption;

import android.app.enterprise.MiscPolicy;

import javax.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

public abstract class BaseMdmEncryptionManager implements EncryptionManager {

    private final Logger logger;
    private final MiscPolicy misc;

    @Inject
    public BaseMdmEncryptionManager(MiscPolicy misc, Logger logger) {
        this.logger = logger;
        this.misc = misc;
    }

    public Logger getLogger() {
        return logger;
    }

    public MiscPolicy getMisc() {
        return misc;
    }
}
