package net.quaritor.mobicontrol.script;

import org.jetbrains.annotations.NotNull;

/**
 * Implementations must always return a non-null result.
 */
public interface UnsupportedCommandHandler {

    /**
     * Handles received unsupported command.
     *
     * @param unsupportedCommand Unsupported script command.
     * @return Result of processing unsupported command.
     */
    @NotNull
    CommandResult handle(final ScriptCommandDescriptor unsupportedCommand);
}
