/*
 * Script command that resets the phone usage counters named in its positional arguments. Each of
 * calls, sms and data is checked separately with a case-insensitive match, and each one present
 * triggers the matching PhoneLimitsProcessor reset, in the order calls, SMS, data. A repeated word
 * still resets only once and an unknown word is ignored. The command reports success whatever it
 * receives, including no arguments.
 */
package net.quaritor.mobicontrol.phone;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.command.Parameters;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.F;

public class ResetPhoneLimits implements ScriptCommand {

    public static final String NAME = "reset_phone_limits";
    private static final String CALLS = "calls";
    private static final String DATA = "data";
    private static final String SMS = "sms";
    private final PhoneLimitsProcessor processor;
    private final Logger logger;

    @Inject
    public ResetPhoneLimits (PhoneLimitsProcessor processor, Logger logger){
        this.processor = processor;
        this.logger = logger;
    }

    @Override
    public CommandResult execute(String[] arguments) {
        final Parameters params = new Parameters(arguments);
        FIterable<String> positionals = FIterable.of(params.positional());

        if (positionals.any(caseInsensitive(CALLS))){
            logger.debug("[ResetPhoneLimits][execute] Resetting calls count");
            processor.resetCallsCount();
        }

        if (positionals.any(caseInsensitive(SMS))){
            logger.debug("[ResetPhoneLimits][execute] Resetting sms count");
            processor.resetSmsCount();
        }

        if (positionals.any(caseInsensitive(DATA))){
            logger.debug("[ResetPhoneLimits][execute] Resetting data count");
            processor.resetDataCount();
        }

        return CommandResult.ok();
    }

    /**
     * Builds a predicate for FIterable.any that compares the fixed word with each argument while
     * ignoring case, so "CALLS" and "Calls" both match.
     */
    private F<Boolean, String> caseInsensitive(final String item){
        return new F<Boolean, String>() {
            @Override
            public Boolean f(String s) {
                return item.equalsIgnoreCase(s);
            }
        };
    }
}
