/*
 * Script command that creates a DebugReport titled with the agent_debug_report resource string and
 * dumps it. It never reads its arguments.
 */
package net.quaritor.mobicontrol.agent.command;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.debug.DebugReport;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

public class SendDebugReportCommand implements ScriptCommand {

    public static final String NAME = "sendreport";

    private final Logger logger;
    private final Context context;

    @Inject
    public SendDebugReportCommand(Logger logger, Context context) {
        this.logger = logger;
        this.context = context;
    }

    @Override
    public CommandResult execute(String[] arguments) {
        DebugReport debugReport = new DebugReport(context.getString(R.string.agent_debug_report));
        // The result is ok whenever dump() returns normally; nothing from the dump is inspected
        // before logging and returning.
        debugReport.dump();
        logger.info("[SendDebugReportCommand] Debug Report was sent to the FTP server");
        return CommandResult.ok();
    }
}
