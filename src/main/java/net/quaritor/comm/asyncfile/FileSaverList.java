/*
 * Registry of active FileSaver instances keyed by temporary file name. The given map is wrapped in
 * a synchronized view so the storage facade and the writer threads can add and remove entries
 * concurrently.
 */
package net.quaritor.comm.asyncfile;

import java.util.Collections;
import java.util.Map;

import net.quaritor.mobicontrol.util.func.functions.Procedure;

public class FileSaverList {
	private final Map<String, FileSaver> savers;

	public FileSaverList(Map<String, FileSaver> savers) {
		this.savers = Collections.synchronizedMap(savers);
	}

	public boolean exists(String key) {
		return savers.containsKey(key);
	}

	public FileSaver getSaver(String key) {
		return savers.get(key);
	}

	public void addSaver(String key, FileSaver saver) {
		savers.put(key, saver);
	}

	public void clear() {
		savers.clear();
	}

	public void remove(String key) {
		savers.remove(key);
	}

	public void iterateOverValues(Procedure<FileSaver> proc) {
		// Iterating a view of a synchronized map requires holding its lock, so other list
		// operations wait while proc runs.
		synchronized (savers) {
			for (FileSaver saver : savers.values()) {
				proc.execute(saver);
			}
		}
	}
}
