package net.quaritor.pocketcontroller.remotecontrol.stubs;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.remotecontrol.InputInjection;

/**
 * Guice Module implementation containing stub bindings for Remote Control.
 */
public class NoRcModule extends AbstractModule {
	@Override
	protected void configure() {
		// Wherever InputInjection is requested, the injector supplies one shared NoInputInjection.
		bind(InputInjection.class).to(NoInputInjection.class).in(Singleton.class);
	}
}
