/*
 * Shares all of its connected-state behaviour with BaseConnectedState, built from the same
 * incoming queue, outgoing connection, processor and context. The only change is that once
 * activation finishes it moves the machine to ENROLLED, which tears down the enrollment
 * connection.
 */
package net.quaritor.comm.communication.statemachine.state;

import android.content.Context;

import net.quaritor.comm.communication.processing.IncomingMessageProcessor;
import net.quaritor.comm.communication.processing.MCIncomingMessageQueue;
import net.quaritor.comm.communication.processing.OutgoingConnection;
import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.communication.statemachine.StateMachineInternal;

/**
 * State which is executed for enrollment after successful connect to enrollment server.
 */
public class EnrollingConnectedState extends BaseConnectedState {

    public EnrollingConnectedState(StateMachineInternal machine, MCIncomingMessageQueue queue,
                                   OutgoingConnection connection, IncomingMessageProcessor processor,
                                   Context context) {
        super(machine, queue, connection, processor, context);
    }

    @Override
    protected void onActivateFinished() {
        // ENROLLED closes the enrollment sockets and then chooses between CONNECTING and
        // DISCONNECTED.
        getStateMachine().switchTo(StateId.ENROLLED);
    }

}
