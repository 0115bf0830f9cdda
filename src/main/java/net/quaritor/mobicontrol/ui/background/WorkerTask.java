package net.quaritor.mobicontrol.ui.background;

import android.os.Bundle;

import org.jetbrains.annotations.NotNull;

/**
 * The abstract class for any operation that is supposed to run in the background process off the UI thread. 
 * It can publish its current progress into supplied bundle and may throw {@link WorkerException}
 * when the operation fails. 
 *
 */
public abstract class WorkerTask {
	
	private ProgressHandler progressHandler;
	private String tag;
	
	/**
	 * Set by WorkerFragment when the task is submitted.
	 */
	void setProgressHandler(String tag, ProgressHandler handler) {
		this.tag = tag;
		progressHandler = handler;
	}
	
	/**
	 * Progress published before the task is submitted has no handler and is silently dropped.
	 */
	protected void publishProgress(@NotNull Bundle data) {
		if (progressHandler != null) {
			progressHandler.onProgress(tag, data);
		}
	}
	
	public abstract void execute(@NotNull Bundle data) throws WorkerException;
}
