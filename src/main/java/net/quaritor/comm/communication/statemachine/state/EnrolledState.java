/*
 * Runs once enrollment has finished. activate tears down the enrollment connection in the shared
 * machine context (guarded socket, server, plain socket), and onActivateFinished clears the socket
 * and then either starts a normal connection or goes idle, depending on whether the agent now has
 * a connection configuration.
 */
package net.quaritor.comm.communication.statemachine.state;

import com.google.common.base.Optional;

import java.io.IOException;
import java.net.Socket;

import net.quaritor.comm.communication.net.GuardedSocket;
import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.communication.statemachine.StateMachineInternal;
import net.quaritor.mobicontrol.agent.AgentManager;

/**
 * State executed after successful enrollment.
 */
public class EnrolledState extends BaseConnectionMachineState {

    /**
     * Consulted only to decide which state follows enrollment.
     */
    private final AgentManager agentManager;

    public EnrolledState(StateMachineInternal machine, AgentManager agentManager) {
        super(machine);
        this.agentManager = agentManager;
    }

    @Override
    public void activate() {
		try {
			Optional<GuardedSocket> socket = getStateMachine().getContext().getGuardedSocket();
			
			if(socket.isPresent()) {
                socket.get().close();
                getStateMachine().getContext().setGuardedSocket(null);
            }

			getStateMachine().getContext().setServer(null);
			
			Optional<Socket> tempSocket = getStateMachine().getContext().getSocket();
			// Unlike DisconnectingState, this closes the plain socket without first checking
			// isClosed.
			if (tempSocket.isPresent()) {
				tempSocket.get().close();
				getStateMachine().getContext().setSocket(null);
			}

		} catch (IOException e) {
			getLogger().debug("[EnrolledState][activate] Failed to properly close socket", e);
		}
	}


	@Override
	protected void onActivateFinished() {
		getStateMachine().getContext().setSocket(null);
        // A configuration obtained through enrollment lets the agent connect right away; without
        // one the machine waits in DISCONNECTED for a later connect event.
        if (agentManager.hasConnectionConfiguration()) {
            getStateMachine().switchTo(StateId.CONNECTING);
        } else {
            getStateMachine().switchTo(StateId.DISCONNECTED);
        }
    }

}
