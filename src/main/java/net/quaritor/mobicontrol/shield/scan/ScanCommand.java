/*
 * Script command "malwarescan" that starts a malware scan on demand. It ignores its arguments and
 * forwards to ScanProcessor.requestScan.
 */
package net.quaritor.mobicontrol.shield.scan;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

public class ScanCommand implements ScriptCommand {
    public static final String NAME = "malwarescan";

    private final ScanProcessor scanProcessor;
    private final Logger logger;

    /**
     * Creates scan command instance.
     *
     * @param scanProcessor object injected.
     * @param logger object injected
     */
    @Inject
    public ScanCommand(final ScanProcessor scanProcessor, final Logger logger) {
        this.scanProcessor = scanProcessor;
        this.logger = logger;
    }

    /**
     * Always reports success once requestScan returns, so the result shows only that the request
     * was made, not that a scan finished or found anything.
     */
    @Override
    public CommandResult execute(final String[] arguments) {

        logger.debug("[ScanCommand][execute] - begin");

        scanProcessor.requestScan();

        logger.debug("[ScanCommand][execute] - end");

        return CommandResult.ok();
    }

}
