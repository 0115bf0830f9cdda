/*
 * Script command that applies advanced settings through AdvancedSettingsProcessor, ignores its
 * arguments and reports success. Nothing is caught, so any runtime exception from apply propagates
 * to the caller.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.advsettings.AdvancedSettingsProcessor;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

public class SetAdvancedSettingsCommand implements ScriptCommand {

    public static final String NAME = "__setadvsetting";

    private final AdvancedSettingsProcessor processor;

    @Inject
    public SetAdvancedSettingsCommand(AdvancedSettingsProcessor processor) {
        this.processor = processor;
    }

    @Override
    public CommandResult execute(String[] arguments) {
        processor.apply();
        return CommandResult.ok();
    }
}
