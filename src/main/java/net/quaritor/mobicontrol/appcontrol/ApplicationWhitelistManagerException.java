/*
 * Failure raised by application whitelist handling; always built with both a message and an
 * underlying cause.
 */
package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.MobiControlException;

public class ApplicationWhitelistManagerException extends MobiControlException {

    public ApplicationWhitelistManagerException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
