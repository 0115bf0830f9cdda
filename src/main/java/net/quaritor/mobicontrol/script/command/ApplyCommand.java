/*
 * Script command "apply <handler> [args...]". The first argument picks an ApplyCommandHandler from
 * the injected map, and the remaining arguments are passed on to it. Admin mode is left before the
 * handler runs. Unknown handler names are passed to the on-missing handler, and both unknown names
 * and handler exceptions give a failed result.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Map;

import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

import org.jetbrains.annotations.NotNull;

/**
 * Apply command implementation.
 */
public class ApplyCommand implements ScriptCommand {

    public static final String NAME = "apply";

    private final AdminModeDirector adminModeDirector;
    /**
     * Handler names as given in the script, mapped to the handlers that run them. The lookup uses
     * exact map keys, so it is case sensitive as far as the map is.
     */
    private final Map<String, ApplyCommandHandler> applyCommandHandlerMapping;
    private final OnMissingApplyCommandHandler onMissingApplyCommandHandler;
    private final Logger logger;

    @Inject
    public ApplyCommand(
            @NotNull final AdminModeDirector adminModeDirector,
            @NotNull @ApplyHandlers final Map<String, ApplyCommandHandler> applyCommandHandlerMapping,
            @NotNull final OnMissingApplyCommandHandler onMissingApplyCommandHandler,
            @NotNull final Logger logger) {

        this.adminModeDirector = adminModeDirector;
        this.applyCommandHandlerMapping = applyCommandHandlerMapping;
        this.onMissingApplyCommandHandler = onMissingApplyCommandHandler;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] args) {
        logger.debug("Received 'apply' command: %s", Arrays.toString(args));

        final CommandResult result;
        if (args.length < 1) { // If not enough parameters
            logger.error("Not enough parameters for %s command", NAME);
            result = CommandResult.failed();
        } else {
            final String applyCommandHandlerName = args[0];
            // Computed before the lookup, so it is also built when the handler name turns out to
            // be unknown.
            final String[] applyArgs = toApplyCommandHandlerArgs(args);
            if (applyCommandHandlerMapping.containsKey(applyCommandHandlerName)) {
                result = applyInternal(applyCommandHandlerName, applyArgs);
            } else {
                logger.error("%s argument '%s' is not supported", NAME, applyCommandHandlerName);
                // An unknown name is reported to the on-missing handler, and the command still
                // fails.
                onMissingApplyCommandHandler.handleMissing(applyCommandHandlerName);
                result = CommandResult.failed();
            }
        }

        return result;
    }

    private CommandResult applyInternal(final String applyCommandHandlerName, final String[] applyArgs) {
        CommandResult result;
        try {
            // Leaves admin mode before any handler runs, so the handler always starts in user
            // mode.
            if (adminModeDirector.isAdminMode()) {
                adminModeDirector.enterUserMode();
            }
            final ApplyCommandHandler commandHandler = applyCommandHandlerMapping.get(applyCommandHandlerName);
            result = commandHandler.apply(applyArgs);
        } catch (ApplyCommandHandlerException e) {
            logger.error("Failed executing %s command for %s, err=%s", NAME, applyCommandHandlerName, e);
            result = CommandResult.failed();
        }
        return result;
    }

    /**
     * Extracts arguments that specified for apply command from the command arguments. Required because first argument is apply command handler id.
     *
     * @param args Arguments from apply command call.
     * @return Arguments which should be send to apply command handler.
     */
    private static String[] toApplyCommandHandlerArgs(final String[] args) {
        // Drops the handler name. For ["wifi", "a", "b"] it returns ["a", "b"], and for ["wifi"]
        // an empty array. The caller has already checked there is at least one element, so the
        // length is never negative.
        final String[] applyArgs = new String[args.length - 1];
        System.arraycopy(args, 1, applyArgs, 0, applyArgs.length);
        return applyArgs;
    }
}
