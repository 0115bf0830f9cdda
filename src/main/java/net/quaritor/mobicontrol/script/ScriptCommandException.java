package net.quaritor.mobicontrol.script;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Exception class used to process exceptions that occur during execution of scripts commands.
 */
public class ScriptCommandException extends MobiControlException {

    /**
     * Thrown from ScriptCommand.execute; the executor logs it and reports FAILED.
     */
    public ScriptCommandException(final String message) {
        super(message);
    }

    public ScriptCommandException(final Throwable e) {
        super(e);
    }

    public ScriptCommandException(final String message, final Throwable e) {
        super(message, e);
    }
}
