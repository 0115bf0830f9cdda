/*
 * Carries the application's lifecycle onto a message bus once a dependency injector exists.
 * onCreate applies the strict mode settings and starts building the injector asynchronously; when
 * the injector is ready, the bus is fetched from it and the startup destinations are sent.
 * Terminate and rollback later reuse that bus and wait for the injector first. Configuration
 * changes are instead dropped while the injector is still being built.
 */
package net.quaritor.mobicontrol;

import android.app.Application;
import android.content.res.Configuration;

import com.google.inject.Injector;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.bootstrap.ApplicationStrictMode;
import net.quaritor.mobicontrol.bootstrap.InjectorBootstrapper;
import net.quaritor.mobicontrol.bootstrap.InjectorCallback;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Senders;
import net.quaritor.mobicontrol.orientation.OrientationMessage;
import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

public class ApplicationStateWrapper {
    private final Application application;
    private final InjectorBootstrapper injectorBootstrapper;
    private final Provider<Injector> injectorProvider;
    private final ApplicationStrictMode applicationStrictMode;
    /**
     * Written only inside the injector callback and read by the lifecycle methods, possibly on
     * other threads, so it is volatile; it stays null until that callback has run.
     */
    private volatile MessageBus messageBus;

    public ApplicationStateWrapper(@NotNull final Application application,
                                   @NotNull final InjectorBootstrapper injectorBootstrapper,
                                   @NotNull final Provider<Injector> injectorProvider,
                                   @NotNull final ApplicationStrictMode applicationStrictMode) {
        this.application = application;
        this.injectorBootstrapper = injectorBootstrapper;
        this.injectorProvider = injectorProvider;
        this.applicationStrictMode = applicationStrictMode;
    }

    public Application getApplication() {
        return application;
    }

    public Injector getInjector() {
        return injectorBootstrapper.getInjectorSync(); // block invocation until injector instance ready
    }

    public boolean hasInjector() {
        return injectorBootstrapper.isDone();
    }

    public void getInjectorAsync(final InjectorCallback injectorCallback) {
        Assert.notNull(injectorCallback, "injectorCallback parameter can't be null.");
        injectorBootstrapper.getInjectorAsync(injectorCallback);
    }

    public void onCreate() {
        applicationStrictMode.configure();
        injectorBootstrapper.initializeInjectorAsync(injectorProvider, new InjectorCallback() {
            @Override
            public void onInjector(final Injector injector) {
                messageBus = injector.getInstance(MessageBus.class);
                // The startup phases are sent in the fixed order pre_startup, startup,
                // post_startup, each with its own sender from Senders.continueOnFailure().
                messageBus.sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.lifecycle.pre_startup"), Senders.continueOnFailure());
                messageBus.sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.lifecycle.startup"), Senders.continueOnFailure());
                messageBus.sendMessageSilently(Message.forDestination("net.quaritor.mobicontrol.lifecycle.post_startup"), Senders.continueOnFailure());
            }
        });
    }

    public void onTerminate() {
        // block invocation until injector instance is ready
        injectorBootstrapper.waitForInjector();
        // Unlike startup, the shutdown phases are sent as plain destination strings with no sender
        // argument, again in pre, main, post order.
        messageBus.sendMessageSilently("net.quaritor.mobicontrol.lifecycle.pre_shutdown");
        messageBus.sendMessageSilently("net.quaritor.mobicontrol.lifecycle.shutdown");
        messageBus.sendMessageSilently("net.quaritor.mobicontrol.lifecycle.post_shutdown");
    }

    public void onConfigurationChanged(final Configuration newConfig) {
        // A change arriving before the injector is done is dropped, not queued, because messageBus
        // may still be null at that point.
        if (injectorBootstrapper.isDone()) {
            messageBus.sendMessageSilently(OrientationMessage.fromConfiguration(newConfig));
        }
    }

    public void onRollback() {
        // block invocation until injector instance is ready
        injectorBootstrapper.waitForInjector();
        // Rollback is a single message to the feature destination with action rollback, sent after
        // the same blocking wait that onTerminate uses.
        messageBus.sendMessageSilently(Message.forDestinationAndAction("net.quaritor.mobicontrol.feature", "rollback"));
    }
}
