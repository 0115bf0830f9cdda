/*
 * Runs script commands through DefaultCommandExecutor with the injected command map, passing
 * commands it does not know to the UnsupportedCommandHandler bound under @Rc.
 */
package net.quaritor.mobicontrol.remotecontrol;

import com.google.inject.Inject;

import java.util.Map;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.Commands;
import net.quaritor.mobicontrol.script.DefaultCommandExecutor;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.UnsupportedCommandHandler;

/**
 * Script executor for remote control, using the remote control unsupported command handler.
 */
public class RemoteControlScriptExecutor extends DefaultCommandExecutor {

    @Inject
    public RemoteControlScriptExecutor(@Commands Map<String, ScriptCommand> commands,
                                       @Rc UnsupportedCommandHandler unsupportedCommandHandler,
                                       final Logger logger) {
        // The @Rc qualifier picks which handler binding Guice injects here.
        super(commands, unsupportedCommandHandler, logger);
    }
}
