package net.quaritor.mobicontrol.bootstrap;

import com.google.inject.Injector;

/**
 * Receives the injector once it is built.
 */
public interface InjectorCallback {
    void onInjector(Injector injector);
}
