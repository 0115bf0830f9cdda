/*
 * Script command that restarts the alert engine, ignores its arguments and reports success. The
 * constructor rejects a null engine through Assert.notNull.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.alert.AlertEngine;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.util.Assert;

public class ReloadAlertSchedulesCommand implements ScriptCommand {

    public static final String NAME = "__reloadalertschedules";

    private final AlertEngine alertEngine;

    @Inject
    public ReloadAlertSchedulesCommand(AlertEngine alertEngine) {
        Assert.notNull(alertEngine, "alertEngine should not be null");
        this.alertEngine = alertEngine;
    }

    @Override
    public CommandResult execute(String[] arguments) {
        // Nothing is caught here, so any runtime exception from restart reaches the caller.
        this.alertEngine.restart();
        return CommandResult.ok();
    }
}
