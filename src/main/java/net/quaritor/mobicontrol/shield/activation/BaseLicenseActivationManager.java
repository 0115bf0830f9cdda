/*
 * Gates license activation on a stored key. activateLicenseIfNeeded reads the key from the
 * storage, throws when none is stored, and otherwise calls the subclass's activateLicense at most
 * once per successful run on this instance. That is tracked by an in-memory flag, so a new
 * instance activates again whatever state is stored. Subclasses supply the actual activation and
 * deactivation, and clean removes the stored key and state through the storage.
 */
package net.quaritor.mobicontrol.shield.activation;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.logging.Logger;

public abstract class BaseLicenseActivationManager {

    private final BaseLicenseStorage storage;
    private final Logger logger;
    /**
     * Set only after activateLicense returns without throwing, so a failed activation is retried
     * on the next call; the flag is never persisted or reset.
     */
    private boolean activated;

    protected BaseLicenseActivationManager(final BaseLicenseStorage storage, final Logger logger) {
        this.storage = storage;
        this.logger = logger;
    }

    /**
     * Synchronized so two concurrent callers cannot both see the flag unset and activate twice.
     */
    public synchronized void activateLicenseIfNeeded() throws LicenseActivationException {
        logger.debug("[%s][activateLicenseIfNeeded] - begin", me());
        Optional<String> activationKey = storage.getLicenseKey();

        if (!activationKey.isPresent()) {
            throw new LicenseActivationException("No license is presented");
        }

        logger.debug("[%s][activateLicenseIfNeeded] - is Active: %s", me(), isLicenseAvailable());
        // The engine is called with the key already in storage, so activation only repeats a
        // previously saved key.
        if (!activated) {
            logger.debug("[%s][activateLicenseIfNeeded] - Start License became reactive", me());
            activateLicense(activationKey.get());
            activated = true;
            logger.debug("[%s][activateLicenseIfNeeded] - End License became reactive", me());
        }

        logger.debug("[%s][activateLicenseIfNeeded] - License already is activated", me());

        logger.debug("[%s][activateLicenseIfNeeded] - end", me());
    }

    abstract public void activateLicense(final String activationKey) throws LicenseActivationException;

    abstract public void deactivateLicense() throws LicenseDeactivationException;

    public void clean() {
        storage.clean();
    }

    /**
     * True whenever a key is stored, regardless of the recorded LicenseState.
     */
    public boolean isLicenseAvailable() {
        return storage.getLicenseKey().isPresent();
    }

    private String me() {
        return getClass().getSimpleName();
    }

}
