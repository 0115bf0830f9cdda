package net.quaritor.mobicontrol.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Executor;

/**
 * The runnable broadcast receiver runs a background job when a specific
 * broadcast was detected. The executor actually handles the delegation on a
 * separate thread.
 */
public class RunnableBroadcastReceiver extends BroadcastReceiver {

	private Executor executor;
	private Runnable runnable;

	/**
	 * Initializes a new instance of the
	 * {@link RunnableBroadcastReceiver} class.
	 *
	 * @param executor the job executor.
	 * @param runnable the job runnable.
	 */
	public RunnableBroadcastReceiver(final Executor executor, final Runnable runnable) {
		this.executor = executor;
		this.runnable = runnable;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Returns at once. The runnable runs on the executor and gets neither the context nor the
		// intent. Each broadcast submits the same runnable instance again.
		executor.execute(runnable);
	}
}
