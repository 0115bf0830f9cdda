/*
 * Supplies the StateFactory for the enrolled state by wrapping the injected AgentManager in a new
 * EnrolledStateFactory on every get(); the agent manager is the only dependency passed on.
 */
package net.quaritor.comm.communication.module.providers;

import javax.inject.Inject;
import javax.inject.Provider;

import net.quaritor.comm.communication.statemachine.StateFactory;
import net.quaritor.comm.communication.statemachine.state.EnrolledStateFactory;
import net.quaritor.mobicontrol.agent.AgentManager;

/**
 * The type Enrolled state provider.
 */
public class EnrolledStateProvider implements Provider<StateFactory> {

    private AgentManager agentManager;


    @Inject
    public EnrolledStateProvider(AgentManager agentManager){this.agentManager= agentManager; }

    @Override
    public StateFactory get() {
        return new EnrolledStateFactory(agentManager);

    }

}
