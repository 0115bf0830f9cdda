/*
 * Guice provider that builds a new SpeedLbsProviderClient on each get call from the five
 * dependencies injected into the provider. Each client starts uninitialized and loads its profiles
 * on its first fix, so separately provided clients keep separate countdown and mode state. The
 * speed switcher is not set here and must be assigned on the returned client.
 */
package net.quaritor.mobicontrol.lockdown.speed;

import com.google.inject.Inject;
import com.google.inject.Provider;

import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.lockdown.LockdownTemplateService;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.schedule.TimeService;
import net.quaritor.mobicontrol.script.ScriptFile;
import net.quaritor.mobicontrol.script.ScriptFileExecutor;

public class SpeedLockdownClientProvider implements Provider<SpeedLbsProviderClient> {
	private final TimeService timeService;
	private final LockdownTemplateService lockdownTemplateService;
	private final Logger logger;
	private final Environment environment;
	private final ScriptFileExecutor scriptFileExecutor;


	@Inject
	public SpeedLockdownClientProvider(final TimeService timeService,
	 								   final LockdownTemplateService lockdownTemplateService,
									   final Logger logger,
									   final Environment environment,
									   @ScriptFile final ScriptFileExecutor scriptFileExecutor) {

		this.timeService=timeService;
		this.lockdownTemplateService=lockdownTemplateService;
		this.logger=logger;
		this.environment=environment;
		this.scriptFileExecutor=scriptFileExecutor;
	}
	
	@Override
	public SpeedLbsProviderClient get() {
		// Arguments are reordered to match the client constructor, which takes the time service
		// first and the template service last.
		return new SpeedLbsProviderClient(timeService,logger,environment,scriptFileExecutor,lockdownTemplateService);
	}
}
