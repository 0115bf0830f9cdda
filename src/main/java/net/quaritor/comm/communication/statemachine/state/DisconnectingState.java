/*
 * Releases connection resources and then hands control to DISCONNECTED. activate closes the
 * guarded socket and clears it, clears the server, and closes and clears the plain socket held in
 * the shared machine context; onActivateFinished clears the socket reference again and switches
 * state.
 */
package net.quaritor.comm.communication.statemachine.state;

import com.google.common.base.Optional;

import java.io.IOException;
import java.net.Socket;

import net.quaritor.comm.communication.net.GuardedSocket;
import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.communication.statemachine.StateMachineInternal;

/**
 * State executed to disconnect from Agent.
 * It closes socket and tries to reset resources.
 */
public class DisconnectingState extends BaseConnectionMachineState {

    public DisconnectingState(StateMachineInternal machine) {
        super(machine);
    }

	@Override
	public void activate() {
		try {
			Optional<GuardedSocket> socket = getStateMachine().getContext().getGuardedSocket();
			
			// An IOException from this close skips every later step, so the server and plain
			// socket stay set; that failure is only logged.
			if(socket.isPresent()) {
                socket.get().close();
                getStateMachine().getContext().setGuardedSocket(null);
            }
			
			getStateMachine().getContext().setServer(null);

			Optional<Socket> tempSocket = getStateMachine().getContext().getSocket();
			// A socket that is already closed is not closed again, and its reference is left for
			// onActivateFinished to clear.
			if (tempSocket.isPresent() && !tempSocket.get().isClosed()) {
				tempSocket.get().close();
				getStateMachine().getContext().setSocket(null);
			}

		} catch (IOException e) {
			getLogger().debug("[DisconnectingState][activate] Failed to properly close socket", e);
		}
	}

	@Override
    protected void onActivateFinished() {
		// Clearing here as well means the context holds no socket on entering DISCONNECTED, even
		// when activate stopped early.
		getStateMachine().getContext().setSocket(null);
        getStateMachine().switchTo(StateId.DISCONNECTED);
    }

}
