package net.quaritor.mobicontrol.encryption;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Encrypting or decrypting failed or isn't possible.
 */
public class EncryptionException extends MobiControlException {

    public EncryptionException(final String message) {
        super(message);
    }

    public EncryptionException(final Throwable cause) {
        super(cause);
    }

    public EncryptionException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
