package net.quaritor.mobicontrol.script.command;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * The SHA-1 hash could not be made.
 */
public class SHA1GeneratorException extends MobiControlException {

    public SHA1GeneratorException(final Throwable cause) {
        super(cause);
    }
}
