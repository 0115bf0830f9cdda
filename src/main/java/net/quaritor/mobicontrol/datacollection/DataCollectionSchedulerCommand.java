package net.quaritor.mobicontrol.datacollection;

import javax.inject.Inject;

import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * Allows to reload data collection schedules. Also stops all scheduled activities of the previous data
 * collection/monitoring scheduler.<br>
 * <br>
 * Format: __reloadcollectionschedules<br>
 * No parameters
 */
public class DataCollectionSchedulerCommand implements ScriptCommand {

    public final static String NAME = "__reloadcollectionschedules";

    private final DataCollectionEngine engine;

    @Inject
    public DataCollectionSchedulerCommand(final DataCollectionEngine dataCollectionEngine) {
        engine = dataCollectionEngine;
    }

    @Override
    public CommandResult execute(final String[] args) {
        // Arguments are ignored, and the result is always ok because restart reports no failure.
        engine.restart();

        return CommandResult.ok();
    }
}
