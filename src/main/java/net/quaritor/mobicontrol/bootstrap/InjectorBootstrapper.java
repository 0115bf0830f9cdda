/*
 * Builds an Injector once on a background executor and hands it out either by blocking or through
 * a callback. initializeInjectorAsync must run first and only once, because it stores the Future
 * that isDone, getInjectorSync and getInjectorAsync read. That field is guarded by this object's
 * lock. The build, its first callback and later async deliveries all run as tasks on the same
 * executor.
 */
package net.quaritor.mobicontrol.bootstrap;

import android.util.Log;

import com.google.inject.Injector;
import com.google.inject.Provider;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.quaritor.mobicontrol.util.Assert;

public class InjectorBootstrapper {

    private Future<Injector> injectorFuture;

    private final ExecutorService executor;

    public InjectorBootstrapper(final ExecutorService executor) {
        Assert.notNull(executor, "executor parameter can't be null.");
        this.executor = executor;
    }

    public static InjectorBootstrapper createDefault() {
        // With one worker thread, tasks run in the order they are submitted, so a getInjectorAsync
        // task queued after initialization finds the build already finished.
        return new InjectorBootstrapper(Executors.newSingleThreadExecutor());
    }

    public synchronized boolean isDone() {
        return injectorFuture.isDone();
    }

    public void waitForInjector() {
        getInjectorSync();
    }

    /**
     * Blocks, without holding this object's lock, until the injector is ready. A failed build comes
     * back as an IllegalStateException wrapping the ExecutionException.
     */
    public Injector getInjectorSync() {
        final Future<Injector> future;
        synchronized (this) {
            future = injectorFuture;
        }
        Assert.state(future != null, "injectorFuture != null");
        try {
            return future.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that get() cleared before turning the interrupt into an
            // unchecked exception.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void getInjectorAsync(final InjectorCallback callback) {
        Assert.notNull(callback, "callback parameter can't be null.");
        Assert.state(injectorFuture != null, "injectorFuture != null");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor, so the caller never blocks; if the build failed,
                // IllegalStateException is thrown on the worker and the callback is not invoked.
                final Injector injector = getInjectorSync();
                callback.onInjector(injector);
            }
        });
    }

    public synchronized void initializeInjectorAsync(final Provider<Injector> injectorProvider,
                                                     final InjectorCallback injectorCallback) {
        Assert.notNull(injectorProvider, "injectorProvider parameter can't be null.");
        Assert.notNull(injectorCallback, "injectorCallback parameter can't be null.");
        // A second initialization fails this check instead of replacing the stored Future.
        Assert.state(injectorFuture == null, "injectorFuture == null");
        injectorFuture = executor.submit(new Callable<Injector>() {
            @Override
            public Injector call() {
                try {
                    final long begin = System.currentTimeMillis();
                    Log.i("soti", "[InjectorBootstrapper][initializeInjectorAsync]$[run] - begin " + begin);
                    final Injector injector = injectorProvider.get();
                    final long end = System.currentTimeMillis();
                    Log.i("soti", "[InjectorBootstrapper][initializeInjectorAsync]$[run] - end " + (end - begin));
                    // The callback runs before the Future completes, so threads waiting in
                    // getInjectorSync are released only after it returns.
                    injectorCallback.onInjector(injector);
                    return injector;

                } catch (Exception e) {
                    // Any exception from the provider or the callback is wrapped, so get() throws
                    // an ExecutionException whose cause is this IllegalStateException.
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
