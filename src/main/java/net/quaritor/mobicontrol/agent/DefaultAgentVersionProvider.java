package net.quaritor.mobicontrol.agent;

/**
 * Default implementation of {@link com.google.inject.Provider} to provide {@link net.quaritor.mobicontrol.agent.AgentVersion}.
 */
public class DefaultAgentVersionProvider extends BaseAgentVersionProvider {
}
