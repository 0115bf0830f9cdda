/*
 * Exception the application services throw for manager, container and runtime failures, always
 * carrying the original failure as its cause.
 */
package net.quaritor.mobicontrol.appcontrol;

import net.quaritor.mobicontrol.MobiControlException;

public class ApplicationServiceException extends MobiControlException {

    public ApplicationServiceException(final Throwable e) {
        super(e);
    }

    public ApplicationServiceException(final String message, final Throwable e) {
        super(message, e);
    }
}
