/*
 * Checked wrapper that carries a runtime failure from caller verification up to callers.
 */
package net.quaritor.mobicontrol.security;

import net.quaritor.mobicontrol.MobiControlException;

public class VerificationServiceException extends MobiControlException {

    public VerificationServiceException(RuntimeException ex) {
        super(ex);
    }
}
