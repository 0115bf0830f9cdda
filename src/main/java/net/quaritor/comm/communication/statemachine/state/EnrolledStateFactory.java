/*
 * Builds EnrolledState instances for the state machine, passing every instance the same
 * AgentManager that was given to this factory.
 */
package net.quaritor.comm.communication.statemachine.state;

import net.quaritor.comm.communication.statemachine.State;
import net.quaritor.comm.communication.statemachine.StateFactory;
import net.quaritor.comm.communication.statemachine.StateMachineInternal;
import net.quaritor.mobicontrol.agent.AgentManager;

/**
 * Factory for creating {@link EnrolledState}.
 */
public class EnrolledStateFactory implements StateFactory {

    private final AgentManager agentManager;

    public EnrolledStateFactory(AgentManager agentManager) {
        this.agentManager = agentManager;
    }

    @Override
    public State newStateInstance(StateMachineInternal machine) {
        // A new state object is made on each call; only the AgentManager is shared.
        return new EnrolledState(machine, agentManager);
    }

}
