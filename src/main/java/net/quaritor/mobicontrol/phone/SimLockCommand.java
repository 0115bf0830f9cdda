/*
 * Script command that sets, changes or removes the SIM PIN lock through SimLockService. The first
 * positional argument chooses the action, case-insensitively, and the following arguments carry
 * the PINs. set and remove take one PIN, while change takes the old PIN and then the new one. With
 * fewer than two positionals the command fails before any action is chosen.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.command.Parameters;

public class SimLockCommand implements ScriptCommand {
    private static final int EXPECTED_PARAMETSER_FOR_CHANGE = 3;
    public static final String NAME = "sim_lock";
    private final SimLockService simLockPolicy;
    private final Logger logger;

    @Inject
    public SimLockCommand(final SimLockService simLockPolicy, final Logger logger) {
        this.simLockPolicy = simLockPolicy;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        final Parameters parameters = new Parameters(arguments);
        final CommandResult result;

        // Every action needs at least two positionals, so once this check passes, the set and
        // remove branches can read index 1 without another check.
        if (parameters.positional().size() < 2) {
            logger.warn("[SimLockCommand][execute] Invalid number of parameters");
            result = CommandResult.failed();
        } else {
            if ("set".equalsIgnoreCase(parameters.positional().get(0))) {
                final String pin = parameters.positional().get(1);
                simLockPolicy.setSimLock(pin);
            } else if ("change".equalsIgnoreCase(parameters.positional().get(0))) {
                // change needs a third positional; with only two, as in "change 1234", it logs a
                // warning and makes no policy call.
                if (parameters.positional().size() < EXPECTED_PARAMETSER_FOR_CHANGE) {
                    logger.warn("[SimLockCommand][execute] Invalid number of parameters for SIM PIN change");
                } else {
                    final String oldPin = parameters.positional().get(1);
                    final String newPin = parameters.positional().get(2);
                    simLockPolicy.changeSimLock(oldPin, newPin);
                }
            } else if ("remove".equalsIgnoreCase(parameters.positional().get(0))) {
                final String oldPin = parameters.positional().get(1);
                simLockPolicy.removeSimLock(oldPin);
            }
            result = CommandResult.ok();
        }
        return result;
    }
}
