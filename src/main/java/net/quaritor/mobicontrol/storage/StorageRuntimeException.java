package net.quaritor.mobicontrol.storage;

import net.quaritor.mobicontrol.MobiControlRuntimeException;

/**
 * A storage operation failed.
 */
public class StorageRuntimeException extends MobiControlRuntimeException {

    public StorageRuntimeException(final String message) {
        super(message);
    }

    public StorageRuntimeException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
