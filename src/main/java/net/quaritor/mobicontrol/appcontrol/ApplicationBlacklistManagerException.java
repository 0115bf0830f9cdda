/*
 * Thrown by a blacklist manager when applying or removing a blacklist fails; it carries a message
 * and its cause.
 */
package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.MobiControlException;

public class ApplicationBlacklistManagerException extends MobiControlException {
    public ApplicationBlacklistManagerException(final String message, final Throwable e) {
        super(message, e);
    }
}
