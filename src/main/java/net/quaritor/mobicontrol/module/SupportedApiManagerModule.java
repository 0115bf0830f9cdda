/*
 * Guice module that exposes the agent configuration manager and the agent configuration handed to
 * its constructor, so injected code receives those exact objects.
 */
package net.quaritor.mobicontrol.module;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.configuration.AgentConfiguration;
import net.quaritor.mobicontrol.configuration.AgentConfigurationManager;

import org.jetbrains.annotations.NotNull;

public class SupportedApiManagerModule extends AbstractModule {
    private final AgentConfigurationManager agentConfigurationManager;
    private final AgentConfiguration agentConfiguration;

    public SupportedApiManagerModule(@NotNull AgentConfigurationManager agentConfigurationManager,
                                     @NotNull AgentConfiguration agentConfiguration) {
        this.agentConfigurationManager = agentConfigurationManager;
        this.agentConfiguration = agentConfiguration;
    }

    @Override
    protected void configure() {
        // Instance bindings make Guice return these very objects on every injection instead of
        // constructing new ones.
        bind(AgentConfigurationManager.class).toInstance(agentConfigurationManager);
        bind(AgentConfiguration.class).toInstance(agentConfiguration);
    }
}
