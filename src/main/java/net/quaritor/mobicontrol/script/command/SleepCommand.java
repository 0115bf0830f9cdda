/*
 * Blocks the calling thread for a number of seconds given as the first script argument. The value
 * is parsed as an integer and converted to milliseconds, and an unparsable value is logged and
 * sleeps for zero. An interruption is logged, and the command still returns ok.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Locale;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.util.DateTimeUtils;

/**
 * Script command that will put the script on hold for specified time.
 */
public class SleepCommand implements ScriptCommand {
	public static final String NAME = "sleep";

	private final Logger logger;

	@Inject
	SleepCommand(Logger logger) {
		this.logger = logger;
	}

	public long getSleepTime(String sleepTimeParameter) {
		long delayTime = 0;
		try {
			// A decimal such as "1.5", an empty string or a value beyond the int range fails to
			// parse, and delayTime stays 0.
			delayTime = Integer.parseInt(sleepTimeParameter);
		} catch (NumberFormatException ee) {
			logger.error("Exception", ee);
		}

		return DateTimeUtils.convertSecondsToMilliseconds(delayTime);
	}

	@Override
	public CommandResult execute(String[] arguments) {
		int len = arguments.length;
		if (len < 1) {
			logger.error("Not enough params %s", Arrays.toString(arguments));
			return CommandResult.failed();
		}

		// Lower-casing does not change digits, so a value such as "10s" still fails to parse.
		String sleepTimeParameter = arguments[0].toLowerCase(Locale.ENGLISH);
		long delayTime = getSleepTime(sleepTimeParameter);
		try {
			// Thread.sleep throws IllegalArgumentException for a negative value such as "-3", and
			// it is not caught here.
			Thread.sleep(delayTime);
		} catch (InterruptedException e) {
			// An interrupted sleep ends early, but the command still reports ok.
			logger.error("Exception", e);
		}
		return CommandResult.ok();
	}
}
