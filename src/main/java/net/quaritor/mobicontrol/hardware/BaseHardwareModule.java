/*
 * Registers the shared hardware bindings with Guice: four signal strength providers collected into
 * one injectable Set, plus single instances of battery, telephony and network information.
 * Subclasses inherit these bindings and, if they override configure, must call super.configure()
 * to keep them.
 */
package net.quaritor.mobicontrol.hardware;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import net.quaritor.mobicontrol.hardware.signal.CdmaSignalStrength;
import net.quaritor.mobicontrol.hardware.signal.GsmSignalStrength;
import net.quaritor.mobicontrol.hardware.signal.LteSignalStrength;
import net.quaritor.mobicontrol.hardware.signal.SignalStrengthProvider;
import net.quaritor.mobicontrol.hardware.signal.TdscdmaSignalStrength;
import net.quaritor.mobicontrol.network.DefaultNetworkInfo;
import net.quaritor.mobicontrol.network.NetworkInfo;

public abstract class BaseHardwareModule extends AbstractModule {
	@Override
	protected void configure() {
		// DefaultTelephonyInfo receives this set and uses the first provider that yields a
		// percentage, so the order of these bindings decides which radio type is tried first.
		final Multibinder<SignalStrengthProvider> featuresBinder = Multibinder.newSetBinder(binder(), SignalStrengthProvider.class);
		featuresBinder.addBinding().to(LteSignalStrength.class).in(Singleton.class);
		featuresBinder.addBinding().to(GsmSignalStrength.class).in(Singleton.class);
		featuresBinder.addBinding().to(TdscdmaSignalStrength.class).in(Singleton.class);
		featuresBinder.addBinding().to(CdmaSignalStrength.class).in(Singleton.class);

		bind(BatteryInfo.class).in(Singleton.class);
		bind(TelephonyInfo.class).to(DefaultTelephonyInfo.class).in(Singleton.class);
		bind(NetworkInfo.class).to(DefaultNetworkInfo.class).in(Singleton.class);
	}
}
