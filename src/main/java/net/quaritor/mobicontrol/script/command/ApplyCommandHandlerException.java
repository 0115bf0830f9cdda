package net.quaritor.mobicontrol.script.command;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * An apply handler failed.
 */
public class ApplyCommandHandlerException extends MobiControlException {

    public ApplyCommandHandlerException(final String message) {
        super(message);
    }

    public ApplyCommandHandlerException(final Throwable cause) {
        super(cause);
    }
}
