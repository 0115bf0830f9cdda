/*
 * Routes incoming file-block messages to one FileSaver per temporary file name. The saver is
 * created on the first block of a file and reused for later blocks, so each file is written by its
 * own background thread. The saver list is shared with every FileSaver, and each saver removes its
 * own entry when its writer ends. Both public methods are synchronized, so a lookup and the
 * insertion of a new saver cannot interleave between callers.
 */
package net.quaritor.comm.asyncfile;

import android.content.Context;

import com.google.inject.Inject;

import java.util.HashMap;

import net.quaritor.comm.CommFileBlockMsg;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.func.functions.Procedure;

public class AsyncFileStorage {

	private final Context context;
	private final Environment environment;
	private final SettingsStorage storage;
	private final EventJournal journal;
	private final Logger logger;

	private final FileSaverList savers;
	private final MessageBus messageBus;
	private final OutgoingConnection outgoingConnection;

	@Inject
	public AsyncFileStorage(Context context,
	                        Environment environment,
	                        SettingsStorage storage,
	                        EventJournal journal,
	                        Logger logger,
	                        MessageBus messageBus,
	                        OutgoingConnection outgoingConnection) {
		this.context = context;
		this.environment = environment;
		this.storage = storage;
		this.journal = journal;
		this.logger = logger;
		this.messageBus = messageBus;
		this.outgoingConnection = outgoingConnection;
		// Starts empty. The same list instance is handed to every saver so savers can drop
		// themselves from it.
		savers = new FileSaverList(new HashMap<String, FileSaver>());

	}

	/**
	 * Adds part of the file to the {@link FileSaver} if it already exists or creates new one otherwise
	 *
	 * @param message file block to store
	 * @throws AsyncFileStorageException
	 */
	public synchronized void add(CommFileBlockMsg message) throws AsyncFileStorageException {
		// All blocks of one transfer carry the same temporary name. That name is both the list key
		// and the target path given to a new saver.
		String key = message.getTmpFileName();

		final FileSaver saver;
		if (savers.exists(key)) {
			saver = savers.getSaver(key);
		} else {
			// The constructor already starts the writer thread. If external storage is missing, it
			// instead leaves the saver in a failed state, and the addFileChunk call below then
			// throws.
			saver = new FileSaver(context, environment, storage, journal, key, logger, messageBus, savers, key, outgoingConnection);
			savers.addSaver(key, saver);
		}

		saver.addFileChunk(message);
	}

	/**
	 * Interrupt all running threads and clear list of file savers
	 */
	public synchronized void clear() {
		// This only interrupts the writer threads. A thread blocked waiting on its queue ends with
		// an InterruptedException and records it as its failure.
		savers.iterateOverValues(new Procedure<FileSaver>() {
			@Override
			public void execute(FileSaver fileSaver) {
				fileSaver.interrupt();
			}
		});
		savers.clear();
	}

}
