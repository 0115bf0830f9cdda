/*
 * Runs parsed script commands in order, looking each name up in the injected command map and
 * sending unknown names to the unsupported-command handler. When a recorder is given, the executor
 * writes the 1-based index of each command before running it and skips commands already recorded,
 * so an interrupted script can resume. The record is cleared only when the whole list finishes
 * without a stop.
 */
package net.quaritor.mobicontrol.script;

import com.google.inject.Inject;

import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultCommandExecutor implements CommandExecutor {

    private final Map<String, ScriptCommand> commands;
    private final Logger logger;
    private final UnsupportedCommandHandler unsupportedCommandHandler;

    @Inject
    public DefaultCommandExecutor(final @Commands Map<String, ScriptCommand> commands,
                                  final UnsupportedCommandHandler unsupportedCommandHandler, final Logger logger) {
        this.commands = commands;
        this.logger = logger;
        this.unsupportedCommandHandler = unsupportedCommandHandler;
    }

    @NotNull
    @Override
    public synchronized CommandResult execute(final List<ScriptCommandDescriptor> scriptCommands, @Nullable ExecutionRecorder recorder) {
        if (scriptCommands.isEmpty()) {
            logger.warn("[DefaultCommandExecutor][execute] - received empty script message!");
        }
        CommandResult commandResult = CommandResult.failed();
        int counter = 0;
        for (final ScriptCommandDescriptor desc : scriptCommands) {
            int lastSuccessfulCommandIndex = getPosition(recorder);
            counter++;
            if (lastSuccessfulCommandIndex > counter - 1) {
                continue;
            }
            writePosition(recorder, counter);

            if (commands.containsKey(desc.getName())) {
                commandResult = executeScriptCommand(desc);
                // For classes marked ExcludeFromLogs only the name is logged, which keeps
                // arguments out of the log.
                if (commands.get(desc.getName()).getClass().isAnnotationPresent(ExcludeFromLogs.class)) {
                    logger.debug("[DefaultCommandExecutor][execute]script command: %s, result: %s", desc.getName(), commandResult);
                } else {
                    logger.debug("[DefaultCommandExecutor][execute]script command: %s, result: %s", desc, commandResult);
                }

                // Returning here leaves the recorder's position in place instead of resetting it.
                if (commandResult.shouldStopExecution()) {
                    return commandResult;
                }
            } else
                commandResult = unsupportedCommandHandler.handle(desc);
        }
        resetRecord(recorder);
        return commandResult;
    }

    private void resetRecord(ExecutionRecorder recorder) {
        if (recorder != null) {
            recorder.resetRecord();
        }
    }

    private void writePosition(ExecutionRecorder recorder, int counter) {
        if (recorder != null) {
            recorder.writePosition(counter);
        }
    }

    private int getPosition(ExecutionRecorder recorder) {
        return recorder == null ? -1 : recorder.getPosition();
    }

    /**
     * Any exception a command throws becomes FAILED, which does not stop the script.
     */
    private CommandResult executeScriptCommand(final ScriptCommandDescriptor desc) {
        final ScriptCommand cmd = commands.get(desc.getName());
        CommandResult result;
        try {
            result = cmd.execute(desc.getArguments());
        } catch (Exception ex) {
            logger.error("[DefaultCommandExecutor][executeScriptCommand] Failed to exec script command: "
                    + (cmd.getClass().isAnnotationPresent(ExcludeFromLogs.class) ? desc.getName() : desc), ex);
            result = CommandResult.FAILED;
        }
        return result;
    }
}
