package net.quaritor.mobicontrol.snapshot;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * A snapshot item failed to read its value.
 */
public class SnapshotItemException extends MobiControlException {

    public SnapshotItemException(final String message) {
        super(message);
    }

    public SnapshotItemException(final Throwable cause) {
        super(cause);
    }

    public SnapshotItemException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
