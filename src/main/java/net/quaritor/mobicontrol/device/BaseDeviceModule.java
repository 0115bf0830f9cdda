/*
 * Guice bindings shared by device modules. They cover the running SDK level, the singleton wake-up
 * and key-store services, the script command names mapped to their command classes, and the worker
 * for the credential-storage-unlock pending action.
 */
package net.quaritor.mobicontrol.device;

import android.os.Build;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.device.security.KeyStorePendingActionFragment;
import net.quaritor.mobicontrol.device.security.KeyStoreStatusManager;
import net.quaritor.mobicontrol.device.wakeup.WakeUpProcessor;
import net.quaritor.mobicontrol.device.wakeup.WakeUpScheduleCommand;
import net.quaritor.mobicontrol.featurecontrol.command.MobileDataEnableCommand;
import net.quaritor.mobicontrol.featurecontrol.command.RadioEnableCommand;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;
import net.quaritor.mobicontrol.script.command.SendIntentCommand;
import net.quaritor.mobicontrol.script.command.TurnOffCommand;

public abstract class BaseDeviceModule extends FeatureModule
{
	@Override
	protected void configure()
	{
		// Supplies the running SDK level wherever an int or Integer is marked @Platform, for
		// example the androidPlatform argument of the wipe managers.
		bind(Integer.class).annotatedWith(Platform.class).toInstance(Build.VERSION.SDK_INT);
		bind(WakeUpProcessor.class).in(Singleton.class);

		bind(KeyStoreStatusManager.class).in(Singleton.class);

		// Each key is the script command name. The Singleton scope means one command instance
		// serves every invocation of that name.
		getScriptCommandBinder().addBinding("lock").to(LockCommand.class).in(Singleton.class);
		getScriptCommandBinder().addBinding("sendintent").to(SendIntentCommand.class).in(Singleton.class);
		getScriptCommandBinder().addBinding("setradioenable").to(RadioEnableCommand.class).in(Singleton.class);
		getScriptCommandBinder().addBinding("setmobiledata").to(MobileDataEnableCommand.class).in(Singleton.class);
		getScriptCommandBinder().addBinding("__wake_schedule").to(WakeUpScheduleCommand.class).in(Singleton.class);
		getScriptCommandBinder().addBinding("reset").to(ResetCommand.class).in(Singleton.class);
		getScriptCommandBinder().addBinding("turnoff").to(TurnOffCommand.class).in(Singleton.class);

		// No scope is given here, so Guice can create a new worker instance for each injection.
		getPendingActionWorkerBinder().addBinding(PendingActionType.CREDENTIAL_STORAGE_UNLOCK)
			.to(KeyStorePendingActionFragment.class);
	}

}
