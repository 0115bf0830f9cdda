package net.quaritor.mobicontrol.configuration;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * Command that allows enabling retrying RC detection.
 * <br>
 * Resets the failed RC detection state; arguments are ignored.
 */
public class ResetFailedRcDetectionFlagCommand implements ScriptCommand {
    public static final String NAME = "_resetfailedrcdetectionflag";
    private final Context context;

    /**
     * Creates reset rc flag command.
     *
     * @param context application context
     */
    @Inject
    public ResetFailedRcDetectionFlagCommand(final Context context) {
        this.context = context;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        // A new detector is built on every run; arguments are ignored and the result is always OK.
        final SupportedRcConfigurationDetector detector = new SupportedRcConfigurationDetector(context);
        detector.resetFailedDetectionState();
        return CommandResult.OK;
    }
}
