/*
 * Checked failure thrown when a package cannot be found for signature hashing; it keeps the
 * underlying cause.
 */
package net.quaritor.mobicontrol.signature;

import net.quaritor.mobicontrol.MobiControlException;

public class SignatureNotFoundException extends MobiControlException {

    public SignatureNotFoundException(final String message, final Throwable e) {
        super(message, e);
    }

}
