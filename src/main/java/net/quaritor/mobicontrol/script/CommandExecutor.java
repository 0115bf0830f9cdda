/*
 * Runs a parsed list of script commands, optionally resuming from and recording progress in the
 * recorder.
 */
package net.quaritor.mobicontrol.script;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommandExecutor {

    @NotNull
    CommandResult execute(List<ScriptCommandDescriptor> scriptCommands, @Nullable ExecutionRecorder recorder);

}
