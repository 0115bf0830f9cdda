package net.quaritor.mobicontrol.ui.background;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.common.base.Optional;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import edu.umd.cs.findbugs.annotations.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

/**
 * WALKTHROUGH:
 * Create the instance of the fragment and bind tag and the callbacks
 * 		workerFragment.bindListener(tag, new BaseWorkerCallbacks() {
 *			@Override
 *			public void onAfterExecution(String tag, @NotNull Bundle data) {
 *				// handle the state of the activity and data
 *				
 *			}
 *		});
 * Submit a task with the tag. You can unbind the listener inside onAfterExecution
 * 	workerFragment.submitTask(tag, new WorkerTask() {
 * 		@Override
 * 		public void execute(@NotNull Bundle data) throws WorkerException {
 * 			// some action
 * 			publishProgress(data);
 * 		}
 * 	});
 * 
 * OR submit oneshot task
 *  workerFragment.submitOneshot(new WorkerTask() {
 * 		@Override
 * 		public void execute(@NotNull Bundle data) throws WorkerException {
 * 			//do some action
 * 			publishProgress(data);
 * 		}
 * 	}, new BaseWorkerCallbacks()); 
 * 
 * OR SUBMIT WITH EXTRAS if needed
 */

/**
 * Fragment is intended to perform various heavy lifting tasks in the background thread.
 * This fragment solves several common problems typical to page module structure, namely:
 * <li>
 * <ul>
 * Manages device state changes such as screen orientation changes (delete/load data correctly)
 * </ul><ul>
 * Runs tasks in a managed manner (unbind idle states when the task is complete)
 * </ul><ul>
 * Allows to inject/modify/publish data between a task and its callbacks
 * </ul><ul>
 * Allows to restore execution state resiliently (until task completion, unless WorkerFragment gets garbage collected)
 * </ul>
 * </li>
 */
public class WorkerFragment extends Fragment implements ProgressHandler {

	public static final String TAG = "worker";
	
	private static final int MAX_THREADS = 2;
	
	/**
	 * Both maps are synchronized because worker threads read them while the UI thread binds and
	 * unbinds listeners.
	 */
	private final Map<String, WorkerCallbacks> registeredCallbacks = Collections.synchronizedMap(new HashMap<String, WorkerCallbacks>());
	private final Multimap<String, Runnable> pendingCallbacks = Multimaps.synchronizedListMultimap(ArrayListMultimap.<String, Runnable>create());
	private ExecutorService executorService;
	private Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained fragment survives activity recreation, so running tasks, bound tags and
		// queued callbacks outlive a screen rotation.
		setRetainInstance(true);
		// The handler is created on the thread that runs onCreate, so every posted callback runs
		// there and not on a worker thread.
		handler = new Handler();
		// At most MAX_THREADS tasks (two) run at once; further submissions wait in the executor's
		// queue.
		executorService = Executors.newFixedThreadPool(MAX_THREADS);
	}

	@Override
	public void onDestroy() {
		executorService.shutdown();
		super.onDestroy();
	}

	public void bindListener(String tag, WorkerCallbacks listener) {
		bindListener(tag, listener, true);
	}
	
	/**
	 * A new listener replaces any earlier one for the same tag. Pending callbacks then run
	 * synchronously on the calling thread, in the order they were queued.
	 */
	public void bindListener(String tag, WorkerCallbacks listener, boolean runPendingCallbacks) {
		registeredCallbacks.put(tag, listener);
		if (runPendingCallbacks) {
			firePendingCallbacksFor(tag);
		}
	}

	public void unbindListener(String tag) {
		registeredCallbacks.remove(tag);
	}
	
	public void firePendingCallbacksFor(String tag) {
		// Entries are removed before they run, so each queued callback fires at most once; an
		// unknown tag yields an empty collection and nothing runs.
		Collection<Runnable> procedures = pendingCallbacks.removeAll(tag);
		for (Runnable pendingCallback : procedures) {
			pendingCallback.run();
		}
	}
	
	public void submitTask(String tag, WorkerTask task, @Nullable Bundle data) {
		executorService.submit(new WorkerTaskWrapper(tag, data, task));
	}
	
	public void submitTask(String tag, WorkerTask task) {
		executorService.submit(new WorkerTaskWrapper(tag, null, task));
	}
	
	public void submitOneshot(WorkerTask task, @NotNull final WorkerCallbacks callbacks) {
		final WorkerCallbacks wrapper = new WorkerCallbacks() {
			
			@Override
			public void onBeforeExecution(String tag, @NotNull Bundle data) {
				callbacks.onBeforeExecution(tag, data);
			}
			
			@Override
			public void onAfterExecution(String tag, @NotNull Bundle data) {
				// The listener is unbound before the caller is notified, so a oneshot tag receives
				// nothing after its final callback.
				unbindListener(tag);
				callbacks.onAfterExecution(tag, data);
			}
			
			@Override
			public void onSuccess(String tag, @NotNull Bundle data) {
				callbacks.onSuccess(tag, data);
			}
			
			@Override
			public void onFailure(String tag, WorkerException ex) {
				callbacks.onFailure(tag, ex);
			}

			@Override
			public void onProgress(String tag, Bundle data) {
				callbacks.onProgress(tag, data);
			}
		};
		// The task's string form becomes the tag, so two tasks with equal strings share one
		// listener slot.
		String tag = task.toString();
		bindListener(tag, wrapper);
		submitTask(tag, task);
	}

	/**
	 * The worker blocks on the latch until onBeforeExecution has run on the handler thread. A
	 * listener exception is only logged, so the countdown always happens and the worker never
	 * waits forever.
	 */
	private void fireBeforeExecution(final String tag, final Bundle data, final CountDownLatch latch) {
		final Optional<WorkerCallbacks> callbacks = Optional.fromNullable(registeredCallbacks.get(tag));
		if (callbacks.isPresent()) {			
			Runnable proc = new Runnable() {
				
				@Override
				public void run() {
					try {
						callbacks.get().onBeforeExecution(tag, data);					
					} catch (Exception ex) {
						Log.w("soti", "[WorkerFragment][fireBeforeExecution] Failed", ex);
					}
					latch.countDown();
				}
			};
			handler.post(proc);
		} else {
			// nobody to notify, so the worker must not wait
			latch.countDown();
		}
	}
	
    @Override
    public void onProgress(final String tag, final Bundle data) {
        final Optional<WorkerCallbacks> callbacks = Optional.fromNullable(registeredCallbacks.get(tag));
        if (callbacks.isPresent()) {            
            Runnable proc = new Runnable() {
                
                @Override
                public void run() {
                    try {
                        callbacks.get().onProgress(tag, data);                  
                    } catch (Exception ex) {
                        Log.w("soti", "[WorkerFragment][fireBeforeExecution] Failed", ex);
                    }
                }
            };
            handler.post(proc);
        }
    }
	
	/**
	 * With no listener bound, the callback is queued under the tag until bindListener or
	 * firePendingCallbacksFor runs it.
	 */
	private void fireAfterExecution(String tag, Bundle data) {
		Optional<WorkerCallbacks> callbacks = Optional.fromNullable(registeredCallbacks.get(tag));
		Runnable proc = getOnAfterExecution(tag, data, callbacks);
		if (callbacks.isPresent()) {			
			handler.post(proc);
		} else {
			pendingCallbacks.put(tag, proc);
		}
	}
	
	private void fireOnSuccess(String tag, Bundle data) {
		Optional<WorkerCallbacks> callbacks = Optional.fromNullable(registeredCallbacks.get(tag));
		Runnable proc = getOnSuccess(tag, data, callbacks);
		if (callbacks.isPresent()) {			
			handler.post(proc);			
		} else {
			pendingCallbacks.put(tag, proc);
		}
	}
	
	private void fireOnFailure(String tag, WorkerException exception) {
		Optional<WorkerCallbacks> callbacks = Optional.fromNullable(registeredCallbacks.get(tag));
		Runnable proc = getOnFailure(tag, exception, callbacks);
		if (callbacks.isPresent()) {			
			handler.post(proc);
		} else {
			pendingCallbacks.put(tag, proc);
		}
	}

	private Runnable getOnAfterExecution(final String tag, final Bundle data, final Optional<WorkerCallbacks> callback) {
		return new Runnable() {

			@Override
			public void run() {
				// A queued callback captured no listener, so it looks one up when it runs; if none
				// is bound by then, the event is dropped.
				Optional<WorkerCallbacks> optional;
				if (callback.isPresent()) {
					optional = callback;
				} else {
					optional = Optional.fromNullable(registeredCallbacks.get(tag));
				}
				if (optional.isPresent()) {
					optional.get().onAfterExecution(tag, data);
				}
			}
		};
	}
	
	private Runnable getOnSuccess(final String tag, final Bundle data, final Optional<WorkerCallbacks> callback) {
		return new Runnable() {

			@Override
			public void run() {
				Optional<WorkerCallbacks> optional;
				if (callback.isPresent()) {
					optional = callback;
				} else {
					optional = Optional.fromNullable(registeredCallbacks.get(tag));
				}
				if (optional.isPresent()) {
					optional.get().onSuccess(tag, data);
				}
			}
		};
	}
	
	private Runnable getOnFailure(final String tag, final WorkerException exception, final Optional<WorkerCallbacks> callback) {
		return new Runnable() {

			@Override
			public void run() {
				Optional<WorkerCallbacks> optional;
				if (callback.isPresent()) {
					optional = callback;
				} else {
					optional = Optional.fromNullable(registeredCallbacks.get(tag));
				}
				if (optional.isPresent()) {
					optional.get().onFailure(tag, exception);
				}
			}
		};
	}

	public boolean hasPendingCallbacksFor(String tag) {
		return pendingCallbacks.containsKey(tag);
	}
	
	private class WorkerTaskWrapper implements Runnable {
		private final String tag;
		private final Bundle data;
		private final WorkerTask task;
		
		private WorkerTaskWrapper(String tag, @Nullable Bundle data, WorkerTask task) {
			this.tag = tag;
			// A null bundle becomes an empty one, so the task and every callback receive the same
			// non-null bundle instance.
			this.data = data == null ? new Bundle() : data;
			this.task = task;
			// The tag and handler are set at submission, so resubmitting the same task instance
			// redirects its progress to the new tag.
			this.task.setProgressHandler(tag, WorkerFragment.this);
		}
		
		@Override
		public void run() {
			CountDownLatch latch = new CountDownLatch(1);
			fireBeforeExecution(tag, data, latch);
			try {
				// If interrupted while waiting, the task runs anyway without waiting for
				// onBeforeExecution.
				latch.await();
			} catch (InterruptedException e) {}
			try {
				task.execute(data);
				fireOnSuccess(tag, data);
			} catch (Exception ex) {
				fireOnFailure(tag, new WorkerException(ex));
			}
			// Runs after either outcome; posted after success or failure on the same handler, so
			// listeners see that result first.
			fireAfterExecution(tag, data);
		}
	}
}
