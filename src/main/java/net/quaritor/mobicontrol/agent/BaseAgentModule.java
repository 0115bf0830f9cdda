/*
 * Guice bindings for the agent, making AgentManager and McSetupFinder singletons. Three script
 * command names are registered on the script command binder, each mapped to a single shared
 * command instance.
 */
package net.quaritor.mobicontrol.agent;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.agent.command.ForegroundModeCommand;
import net.quaritor.mobicontrol.agent.command.McPingCommand;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.script.command.NoopCommand;

/**
 * Base Guice module which sets up bindings for agent entities within the runtime.
 */
public abstract class BaseAgentModule extends FeatureModule {

	@Override
	protected void configure() {
		bind(AgentManager.class).in(Singleton.class);
		bind(McSetupFinder.class).in(Singleton.class);

        getScriptCommandBinder().addBinding("mc_ping")
                .to(McPingCommand.class)
                .in(Singleton.class);
        // The "__enroll" name is bound to NoopCommand instead of an enrollment command class.
        getScriptCommandBinder().addBinding("__enroll")
                .to(NoopCommand.class)
                .in(Singleton.class);

        getScriptCommandBinder().addBinding("foregroundmode")
                .to(ForegroundModeCommand.class)
                .in(Singleton.class);

	}
}
