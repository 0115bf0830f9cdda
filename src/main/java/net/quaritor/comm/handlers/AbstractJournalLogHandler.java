/*
 * Base for handlers that write to an EventJournal. Subclasses call infoEvent or warningEvent with
 * a message id and values, and each call is forwarded unchanged to the injected journal.
 */
package net.quaritor.comm.handlers;

import net.quaritor.mobicontrol.event.EventJournal;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractJournalLogHandler<T> implements Handler<T> {

	private final EventJournal journal;

	public AbstractJournalLogHandler(@NotNull final EventJournal journal) {
		this.journal = journal;
	}

	protected void infoEvent(final int messageId, final Object... values) {
		journal.infoEvent(messageId, values);
	}

	protected void warningEvent(final int messageId, final Object... values) {
		journal.warningEvent(messageId, values);
	}
}
