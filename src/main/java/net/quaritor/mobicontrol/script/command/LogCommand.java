/*
 * Writes a script-supplied message to the local event journal and sends it to the backend over the
 * message bus at a matching level. The first argument picks the level from its second character,
 * and the second argument is the message text. A message containing "%FILESYNC%" also sends a
 * file-sync end message and is replaced by fixed text before it is logged. Bus failures are logged
 * and never turn into a failed result.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import java.util.Arrays;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.ScriptCommand;

/**
 * Script command that will add parameter to the backend log.
 */
public class LogCommand implements ScriptCommand {
	public static final String NAME = "log";

	private final Logger logger;
	private final EventJournal journal;
	private final MessageBus messageBus;

	@Inject
	LogCommand(Logger logger, EventJournal journal, MessageBus messageBus) {
		this.logger = logger;
		this.journal = journal;
		this.messageBus = messageBus;
	}

	@Override
	public CommandResult execute(String[] arguments) {
		int len = arguments.length;
		// Two arguments are required, so a lone message with no type argument fails.
		if (len < 2) {
			logger.error("Not enough params %s", Arrays.toString(arguments));
			return CommandResult.failed();
		}

		// Lower-cased so that "-E" and "-e" select the same level.
		String typeArgument = arguments[0].toLowerCase();

		char type = 'i'; // default log type
		// For example, "-w" gives 'w', while "w" or "-" keeps the default 'i'. Only the second
		// character counts, so "-warn" also means warning.
		if (typeArgument.length() >= 2 && typeArgument.charAt(0) == '-') {
			type = typeArgument.charAt(1);
		}
		String message = arguments[1];

		// The marker is matched anywhere in the text, and the whole message is replaced, not just
		// the marker.
		if (message.contains("%FILESYNC%")) {
			updateLastFileSyncTime();
			message = "Files were synchronized";
		}

		switch (type) {
		case 'e':
			journal.errorEvent(message);
			sendMessage(message, LogLevel.ERROR);
			break;
		case 'w':
			journal.warningEvent(message);
			sendMessage(message, LogLevel.WARN);
			break;
		// info is default
		case 'i':
		// Any unknown letter, such as in "-x", is logged as info.
		default:
			journal.infoEvent(message);
			sendMessage(message, LogLevel.INFO);
			break;
		}

		return CommandResult.ok();
	}

	/**
	 * A send failure is logged and swallowed, so the journal entry and backend message still
	 * follow.
	 */
	private void updateLastFileSyncTime() {
		try {
			messageBus.sendMessage(Message.forDestinationAndAction("net.quaritor.mobicontrol.FILE_SYNC", "end"));
		} catch (MessageBusException e) {
			logger.error("exception", e);
		}
	}

	/**
	 * The message goes to the backend as a custom-message event with the same level as the journal
	 * entry. A bus failure is only logged.
	 */
	private void sendMessage(String argument, LogLevel err) {
		try {
			messageBus.sendMessage(DsMessage.make(argument, McEvent.CUSTOM_MESSAGE, err));
		} catch (MessageBusException e) {
			logger.error("Error sending Message to DS during log command", e);
		}
	}
}
