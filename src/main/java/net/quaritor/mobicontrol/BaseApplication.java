/*
 * Holds one process-wide ApplicationStateWrapper in a static field and exposes its injector
 * through static accessors. The first onCreate asks the subclass for the wrapper via
 * createStateWrapper and starts it under a shared lock; any later call finds the field set and
 * skips that step. Lifecycle callbacks and rollbackAndRestart are forwarded to that wrapper, and
 * each static accessor first asserts that the wrapper exists, so calling one before onCreate
 * fails.
 */
package net.quaritor.mobicontrol;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.bootstrap.InjectorCallback;
import net.quaritor.mobicontrol.util.Assert;

/**
 * In AndroidManifest.xml you must change 'android:name' attribute of '<application>' element so it will be
 * pointing to appropriate state wrapper factory implementation that inherits from this base class.
 */
public abstract class BaseApplication extends Application {
    /**
     * Guards both the one-time write of state in onCreate and every read through getState.
     */
    private static final Object STATE_LOCK = new Object();
    /**
     * Milliseconds rollbackAndRestart pauses after sending the shutdown messages and before
     * calling System.exit.
     */
    private static final int PRE_TERMINATE_PROCESS_TIMEOUT = 2000;
    private static ApplicationStateWrapper state;

    @Deprecated
    public static Context getContext() {
        assertState();
        return getState().getApplication();
    }

    public static Injector getInjector() {
        assertState();
        return getState().getInjector();
    }

    public static void getInjectorAsync(final InjectorCallback injectorCallback) {
        assertState();
        Assert.notNull(injectorCallback, "injectorCallback parameter can't be null.");
        getState().getInjectorAsync(injectorCallback);
    }

    public static boolean hasInjector() {
        assertState();
        return getState().hasInjector();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("soti", String.format("[%s][onCreate] - begin", getClass()));
        synchronized (STATE_LOCK) {
            // The null check limits initialization to once per process; because state.onCreate
            // runs while the lock is held, any accessor calling getState waits until the injector
            // build has been started.
            if (state == null) {
                Log.d("soti", String.format("[%s][onCreate] - initializing application...", getClass()));
                state = createStateWrapper();
                state.onCreate();
            }
        }
        Log.d("soti", String.format("[%s][onCreate] - end", getClass()));
    }

    private static ApplicationStateWrapper getState() {
        synchronized (STATE_LOCK) {
            return state;
        }
    }

    @Override
    public void onTerminate() {
        // WARNING: Never rely on onTerminate() to be called by the Android OS,
        // since in most cases it won't be called on real devices.
        // This method is more useful for emulators.
        Log.d("soti", String.format("[%s][onTerminate] - terminating app...", getClass()));
        super.onTerminate();
        getState().onTerminate();
        Log.d("soti", String.format("[%s][onTerminate] - terminating app - done", getClass()));
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getState().onConfigurationChanged(newConfig);
    }

    public static void rollbackAndRestart() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on a new thread because onRollback and onTerminate both block until the
                    // injector is ready; the order is the rollback message, the shutdown messages,
                    // a 2000 ms pause, then exit.
                    getState().onRollback();
                    // graceful process termination
                    getState().onTerminate();
                    Thread.sleep(PRE_TERMINATE_PROCESS_TIMEOUT);
                } catch (InterruptedException e) {
                    // getClass here returns the anonymous Runnable's class, not the application
                    // subclass.
                    Log.e("soti", String.format("[%s] [rollbackAndRestart] - graceful termination failed!", getClass()), e);
                    Thread.currentThread().interrupt();
                }
                Log.i("soti", String.format("[%s] [rollbackAndRestart] - terminating process now...", getClass()));
                System.exit(0);
            }
        }).start();
    }

    private static void assertState() {
        Assert.state(getState() != null, "application state can't be null");
    }

    protected abstract ApplicationStateWrapper createStateWrapper();
}
