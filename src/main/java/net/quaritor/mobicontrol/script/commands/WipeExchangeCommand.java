/*
 * Implements a script command that asks NitrodeskExchangeProcessorService to perform a wipe and
 * reports the shared OK result when that call returns; arguments are ignored.
 */
package net.quaritor.mobicontrol.script.commands;

import android.os.RemoteException;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.email.exchange.processor.NitrodeskExchangeProcessorService;
import net.quaritor.mobicontrol.email.nitrodesk.NitrodeskExchangeManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * Performs a wipe of the Nitrodesk email profile data.
 */
@Deprecated
public class WipeExchangeCommand implements ScriptCommand {
	public static final String NAME = "__wipeexchange";

	private final NitrodeskExchangeProcessorService processorService;
	private final Logger logger;

	@Inject
	public WipeExchangeCommand(final NitrodeskExchangeProcessorService processorService,
			final Logger logger) {
		this.processorService = processorService;
		this.logger = logger;
	}

	@Override
	public CommandResult execute(final String[] arguments) {
		try {
			processorService.performWipe();
			return CommandResult.OK;
		} catch (final NitrodeskExchangeManager.TDNotInstalledException e) {
			logger.error("[%s][execute] failed : %s", getClass(),
					e.getMessage());
        } catch (final RemoteException e) {
            logger.error("[%s][execute] failed : %s", getClass(),
					e.getMessage());
		}
        // Reached only after one of the two caught exceptions.
        return CommandResult.FAILED;
	}
}
