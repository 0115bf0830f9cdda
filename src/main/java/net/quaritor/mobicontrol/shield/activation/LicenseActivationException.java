package net.quaritor.mobicontrol.shield.activation;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Thrown when a licence key is missing or the engine refuses to activate it.
 */
public class LicenseActivationException extends MobiControlException {

    public LicenseActivationException(final String message) {
        super(message);
    }

    public LicenseActivationException(final Throwable cause) {
        super(cause);
    }
}
